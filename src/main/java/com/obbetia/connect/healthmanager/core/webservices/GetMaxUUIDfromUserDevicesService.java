/*
 * Asks the user service for the highest UUID among the devices tied to a scale UDID, and returns
 * the raw response text. The UDID is UTF-8 URL-encoded into the query. The global identifier from
 * Constants and the caller's method name go in an Authorization header, and the GET response is
 * read whole before the connection and stream are released.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetMaxUUIDfromUserDevicesService{

	private static final Logger log = LoggerFactory.getLogger(GetMaxUUIDfromUserDevicesService.class);


	public static String callWebErvice(String scaleUdid, String myMethod) throws IOException {
		String responceObject = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// URLEncoder.encode throws NullPointerException for a null scaleUdid before any
			// connection is opened, so the finally block finds conn still null.
			String udid = URLEncoder.encode(scaleUdid, "UTF-8");

			String encodedUrl = "https://sync.service.example/BHMCWebAPI/User/GetMaxUUIDfromUserDevices?udid=" + udid;
			URL url = new URL(encodedUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			// The identifier here comes from Constants.FINAL_IDENTIFIER rather than from a
			// parameter.
			conn.setRequestProperty("Authorization","Android" + "#" + Constants.FINAL_IDENTIFIER + "#"+myMethod);
			conn.setDoInput(true);
			conn.connect();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.debug("Requested Url : "+ encodedUrl + " :: Response code : "+ conn.getResponseCode());
			}
			is = conn.getInputStream();
			responceObject = Utilities.readInputStream(is);
		} finally {
			if(conn!=null)
				conn.disconnect();
			if (is != null)
				is.close();
		}
		return responceObject;
	}
}
