/*
 * Supplies the device identifier from TelephonyManager. It is read once, when the shared instance
 * is first created, and replaced by fifteen zeros when the platform returns none.
 */
package cn.ixrelia.android.comm;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixrelia.fytmobile.fytsettings.FytApplication;

public class IMEIInfo
{
   static IMEIInfo inst = null;

   public static IMEIInfo getInstance()
   {
      if (inst == null)
         inst = new IMEIInfo();
      return inst;
   }

   public IMEIInfo()
   {
      TelephonyManager telephonyManager = (TelephonyManager) FytApplication.app
            .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
      // Needs FytApplication.app to be set before first use.
      strimei = telephonyManager.getDeviceId();
   }

   String strimei = null;

   public String imei()
   {
      if( strimei == null || strimei.length() == 0 )
         return "000000000000000";
      return strimei;
   }
}
