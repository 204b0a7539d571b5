/*
 * Asks the synchronization service whether the device's sync version, Constants.syncVersion, is
 * accepted, and returns the raw response text. It builds the URL, connects with a 10-second
 * connect timeout, logs a non-200 status, reads the body, then disconnects and closes the stream
 * in finally.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CheckSyncVersionService{

	private static final Logger log = LoggerFactory.getLogger(CheckSyncVersionService.class);

	public static String callWebErvice() throws Exception {
		String responceObject = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// The version is URL-encoded as UTF-8 so characters such as spaces or '&' in it cannot
			// break the query string.
			String encodedUrl = "https://sync.service.example/BHMCWebAPI/Synchronization/GetCheckSyncVersion?deviceSyncVersion="+ URLEncoder.encode(Constants.syncVersion, "UTF-8");
			URL url = new URL(encodedUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			
			// Errors are only logged here; a 4xx or 5xx status makes getInputStream throw, so the
			// exception rather than a body reaches the caller.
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
