/*
 * Changes a user's password with a GET whose query carries the identifier and both passwords, and
 * returns the raw response text. The Authorization header is built from the global identifier in
 * Constants and the caller-supplied method name. createUserInfoMap builds a map of the same three
 * values.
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
import java.util.HashMap;
import java.util.Map;

public class GetUpdatePasswordService{

	private static final Logger log = LoggerFactory.getLogger(GetUpdatePasswordService.class);

	public static String callWebErvice(String finalidentifier, String currentpassword, String newpassword, String myMethod) throws IOException {
		String responceObject = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// Only double quotes in finalidentifier are escaped as %22; its other characters go in
			// unchanged, while both passwords are fully UTF-8 URL-encoded. A null argument throws
			// NullPointerException here, before a connection exists. For example, a
			// currentpassword of "a b&c" is sent as a+b%26c.
			String encodedUrl = "https://sync.service.example/BHMCWebAPI/User/GetUpdatePassword?finalidentifier=" + finalidentifier.replace("\"", "%22") 
					+ "&currentpassword=" + URLEncoder.encode(currentpassword, "UTF-8");
			encodedUrl = encodedUrl + "&newpassword="+ URLEncoder.encode(newpassword, "UTF-8");
			URL url = new URL(encodedUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			// The header uses Constants.FINAL_IDENTIFIER, not the finalidentifier parameter placed
			// in the query.
			conn.setRequestProperty("Authorization", "Android" + "#" + Constants.FINAL_IDENTIFIER + "#"+myMethod);
			conn.setDoInput(true);
			conn.connect();
			
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// the query holds the passwords, so only the endpoint is logged
				log.debug("Requested Url : https://sync.service.example/BHMCWebAPI/User/GetUpdatePassword :: Response code : "+ conn.getResponseCode());
			}

			is = conn.getInputStream();
			// Any 4xx or 5xx status has already thrown IOException from getInputStream, so only
			// non-error responses are read here.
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
	 * The keys are finalidentifier, currentpassword and newPassword. The identifier gets the same
	 * %22 quote escaping as in the URL, while the passwords are stored unencoded.
	 */
	public static Map<Object, Object> createUserInfoMap(String finalidentifier, String currentpassword, String newpassword) {
		Map<Object, Object> data= new HashMap<Object, Object>();
		data.put("finalidentifier", finalidentifier.replace("\"", "%22"));
		data.put("currentpassword", currentpassword);
		data.put("newPassword", newpassword);
		return data;
	}

}
