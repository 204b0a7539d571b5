/*
 * Builds a GET URL by joining a base URL, a method path, a JSON fragment, a platform part and a
 * method name, and returns the response text. Unlike the other services it is an instance method
 * with an instance logger, so callers create an object first.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetProductOverviewImages {

	public String callWebErvice(String baseUrl, String methodPath,
			String jsonString, String platif, String myMethod)
			throws IOException {
		String responceObject = null;

		InputStream is = null;
		HttpURLConnection conn = null;

		try {

			// quotes in the JSON part are escaped as %22 for the URL
			String encodedUrl = baseUrl
					+ methodPath + jsonString.replace("\"", "%22") + platif
					+ myMethod;

			// Only double quotes are escaped, and the pieces are joined with no separators, so
			// each piece must already carry its own slashes and query punctuation; for example, a
			// jsonString of {"a":1} becomes {%22a%22:1}.
			URL url = new URL(encodedUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.debug("Requested Url : " + encodedUrl + " :: Response code : " + conn.getResponseCode());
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

	/**
	 * Instance fields are initialised at construction, so log is set before callWebErvice can use
	 * it even though it is declared below the method.
	 */
	private final Logger log = LoggerFactory.getLogger(GetProductOverviewImages.class);

}
