/*
 * Fetches an XML update description over HTTP and copies its fields into public instance fields
 * for the caller to read. doCheck sends a GET request with three-second connect and read timeouts,
 * parses the response body into a DOM, and walks the children of the first fyt element. Any
 * failure is only printed. Fields set before the failure keep their new values, and the rest keep
 * their old ones.
 */
package cn.ixrelia.android.comm;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CheckUpdate {
	public static final String CHECK_URL="http://updates.example:8081/update/personal_android.xml";
	public String strVersion;
	/**
	 * Stays 0 unless a build element is parsed as an integer.
	 */
	public int build=0;
	public String strUpdateTime;
	public String updateurl;
	public String strMessage;	
	/**
	 * Runs synchronously on the calling thread and can block for up to the timeouts on network
	 * input and output.
	 */
	public void doCheck()
	{
		
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		    HttpConnectionParams.setSoTimeout(httpParameters, 3000);
		     
			HttpClient httpClient=new DefaultHttpClient(httpParameters);
			HttpGet httpGet=new HttpGet(CHECK_URL);
			HttpResponse httpResponse=httpClient.execute(httpGet);
			HttpEntity entity=httpResponse.getEntity();
			InputStream is=entity.getContent();
			DocumentBuilderFactory dbf = DocumentBuilderFactory 
					.newInstance(); 
			// the update file comes from the network, so no doctype or entities are allowed
			dbf.setExpandEntityReferences(false);
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// parser does not support this feature
			}
			DocumentBuilder db = dbf.newDocumentBuilder(); 
			Document doc = db.parse(is); 
			// Only the first fyt element is read. Its direct element children are matched by tag
			// name ignoring case, and unknown tags are skipped.
			Element vlist = (Element)doc.getElementsByTagName("fyt").item(0);
			Element verinfo;
			for(Node n=vlist.getFirstChild();n!=null;n=n.getNextSibling())
			{
				// Skips text and whitespace nodes that sit between elements.
				if(n.getNodeType()!=Node.ELEMENT_NODE)
					continue;
				verinfo=(Element) n;
				String tag=verinfo.getNodeName();
				if(tag.equalsIgnoreCase("version"))
				{
					// Each value is the text of the element's first child, so
					// <version>2.1</version> yields "2.1".
					strVersion=verinfo.getFirstChild().getNodeValue();
				}
				else if(tag.equalsIgnoreCase("build"))
				{
					// A non-numeric build value throws NumberFormatException, which ends the loop
					// and leaves later elements unread.
					build=Integer.parseInt(verinfo.getFirstChild().getNodeValue());
				} 
				else if(tag.equalsIgnoreCase("updatetime"))
				{
					strUpdateTime=verinfo.getFirstChild().getNodeValue();
				}
				else if(tag.equalsIgnoreCase("updateurl"))
				{
					updateurl=verinfo.getFirstChild().getNodeValue();
				}
				else if(tag.equalsIgnoreCase("message"))
				{
					strMessage=verinfo.getFirstChild().getNodeValue();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
