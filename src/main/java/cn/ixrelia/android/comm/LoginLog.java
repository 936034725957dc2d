/*
 * Reports a client start-up to the login service with one HTTP GET that carries the app version,
 * the device identifier and, when configured, the city code.
 */
package cn.ixrelia.android.comm;

import android.content.Context;

import com.ixrelia.fytmobile.beans.ConfigBean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class LoginLog
{
   public final static String URL="http://service.example:8081/fyt/webservice/fyt_login.php";

   /**
    * Runs synchronously on the caller's thread and waits up to five seconds each to connect and
    * for data. Any failure is printed and otherwise ignored, so callers get neither a result nor
    * an error.
    */
   public void doLogin(Context ctx)
   {
      try
      {
         BasicHttpParams httpParameters = new BasicHttpParams();
         // Set the timeout in milliseconds until a connection is established.
         int timeoutConnection = 5000;
         HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
         // Set the default socket timeout (SO_TIMEOUT)
         // in milliseconds which is the timeout for waiting for data.
         int timeoutSocket = 5000;
         HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

         HttpClient httpclient = new DefaultHttpClient(httpParameters);
         StringBuilder sb=new StringBuilder();
         sb.append(URL);
         sb.append("?");
         sb.append("flag=1");
         sb.append("&versionname=android");
         sb.append("&version=").append(ConfigBean.getVersionName(ctx,LoginLog.class));
         sb.append("&sn=").append(IMEIInfo.getInstance().imei());
         String cityjm = ConfigBean.Inst().get("cityjm");
         // The city parameter is left out only when no city code is configured. It is appended
         // without URL encoding.
         if( cityjm != null )
            sb.append("&city=").append(cityjm);
         HttpGet httpget = new HttpGet(sb.toString());
         HttpResponse response = httpclient.execute(httpget);
         HttpEntity ent = response.getEntity();
         // Only the response content stream is requested; nothing from it is used.
         ent.getContent();
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
   }
}
