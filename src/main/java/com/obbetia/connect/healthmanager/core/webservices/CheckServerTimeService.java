/*
 * Fetches the server's current UTC time as raw response text with one GET to a fixed
 * synchronization endpoint. The single static method opens the connection, logs any non-200
 * status, reads the whole body through Utilities.readInputStream and releases the connection and
 * stream in a finally block.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckServerTimeService{

	private static final Logger log = LoggerFactory.getLogger(CheckServerTimeService.class);

	public static String callWebErvice() throws IOException {
		String responceObject = null;
		
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			String encodedUrl = "https://sync.service.example/BHMCWebAPI/"+"Synchronization/GetServerUTCTime/";
			URL url = new URL(encodedUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect step is bounded to 10 seconds; reading the body uses the
			// connection's default read timeout.
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			
			// A non-200 status is only logged; for 4xx and 5xx codes getInputStream then throws
			// IOException to the caller instead of returning a body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.debug("Requested Url : "+ encodedUrl + " :: Response code : "+ conn.getResponseCode());
			}
			is = conn.getInputStream();
			responceObject  = Utilities.readInputStream(is);
		} finally {
			if(conn!=null)
				conn.disconnect();
			if(is!=null)
				is.close();
		}
		return responceObject;
	}

}
