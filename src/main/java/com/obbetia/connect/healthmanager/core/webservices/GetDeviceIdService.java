/*
 * Looks up the server-side device ID for a device identifier, model and OS release, and returns it
 * with its surrounding quotes removed. The query parameters are UTF-8 encoded, and the identifier
 * is sent again in an Authorization header. After the GET, the body is read in full and trimmed by
 * one character at each end.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetDeviceIdService{

	private static final Logger log = LoggerFactory.getLogger(GetDeviceIdService.class);

	public static String getDeviceIdForDevice(String finalIdentifier, String phoneModel, String androidVersion, String myMathod) throws IOException {
		InputStream is = null;
		HttpURLConnection conn = null;
		try {

			// String.valueOf turns a null argument into the text "null" before encoding, so no
			// parameter throws here; for example, a null phoneModel is sent as SoftwareType=null.
			String addParam = "?finalidentifier=" + URLEncoder.encode(String.valueOf(finalIdentifier), "UTF-8") + "&SoftwareType=" + URLEncoder.encode(String.valueOf(phoneModel), "UTF-8") + "&ReleaseVersion=" + URLEncoder.encode(String.valueOf(androidVersion), "UTF-8");

			String encodedUrl = "https://sync.service.example/BHMCWebAPI/User/GetDeviceIdForDevice" + addParam;
			URL url = new URL(encodedUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			// The header value is built as Android#<identifier>#<method> from the raw identifier,
			// not the URL-encoded one.
			conn.setRequestProperty("Authorization", "Android" + "#" + finalIdentifier + "#"+myMathod);
			conn.setDoInput(true);
			conn.connect();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.debug("Requested Url : " + encodedUrl	+ " :: Response code : " + conn.getResponseCode());
			}
			is = conn.getInputStream();
			// A body shorter than two characters makes the substring below throw
			// StringIndexOutOfBoundsException; a body of "ab12" with its quotes is returned as
			// ab12.
			String response = Utilities.readInputStream(is);
			// drop the first and last character (the quotes around the returned value)
			return response.toString().substring(1, response.toString().length()-1);

		} finally {
			if(conn!=null)
				conn.disconnect();
			if (is != null)
				is.close();
		}

	}
}
