/*
 * Queries the stats service for supply and demand figures around a map point and returns them as a
 * SupplyNeedsValue. It returns null when the reply has no '|' or the request throws before
 * parsing. Each call creates its own DefaultHttpClient and blocks until the whole body is read.
 */
package com.ixrelia.fytmobile.protocals;

import android.net.Uri;
import android.util.Log;

import com.ixrelia.fytmobile.beans.SupplyNeedsValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Protocal_GpsPointSupplyValue {
	public SupplyNeedsValue get(String site, float x, float y, int range,
			boolean isSale, int type) {
		SupplyNeedsValue value = null;

		HttpClient httpclient = new DefaultHttpClient();
		String surl = "http://stats.housing.example:8081/fytstat/fst_idata_price.php?";
		if (site != null && site.length() != 0) {
			surl += "city=" + site + "&";
		}

		// A non-positive range falls back to 1000: x=1.5, y=2.5, range=0 gives
		// location=1.5|2.5|1000.
		if (range > 0) {
			surl += "location=" + x + "|" + y + "|" + range + "&";
		} else {
			surl += "location=" + x + "|" + y + "|" + 1000 + "&";
		}

		if (isSale) {
			surl += "flag=1";
		} else {
			surl += "flag=2";
		}

		// A type of -1 leaves producttype out of the query.
		if (type != -1) {
			surl += "&producttype=" + type;
		}

		StringBuffer sb = new StringBuffer();
		try {
			// The '|' separators are percent-encoded because HttpGet parses the string as a URI,
			// and '|' is not a legal URI character.
			String encoded = Uri.encode("|");
			surl = surl.replaceAll("\\|", encoded);

			HttpGet httpget = new HttpGet(surl);
			HttpResponse response = httpclient.execute(httpget);

			HttpEntity entity = response.getEntity();
			InputStream ins = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(ins));

			// Lines are joined without separators, so a reply split across lines is concatenated.
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}

			// response format: supply|needs
			String xml = sb.toString();
			if (xml != null && xml.length() != 0) {
				// Example: "12.5|30" yields supp 12.5 and needs 30. If either part fails to parse,
				// the exception is caught and the partly filled object is still returned.
				int index = xml.indexOf("|");
				if (index != -1) {
					value = new SupplyNeedsValue();

					value.supp = Float.parseFloat(xml.substring(0, index));
					value.needs = Float.parseFloat(xml.substring(index + 1));
				}
			}

			Log.v(
					getClass().getSimpleName(),
					"=========\n" + "get supply data:\n " + surl + "\n" + xml
							+ "\n" + "=================");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
}
