/*
 * Validates a user's login by POSTing the email, password, app version and platform as JSON, and
 * returns the response body. callWebErvice builds the body with createUserInfoMap and Gson and
 * writes it before asking for the status. It then reads the error stream for 400 or 500 and the
 * normal stream otherwise, and closes the connection and stream in finally.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GetValidateUserService{

	private static final Logger log = LoggerFactory.getLogger(GetValidateUserService.class);

	public static String callWebErvice(String userEmail, String userPassword) throws IOException {
		InputStream is = null;
		HttpURLConnection conn = null;

		try {
			URL url = new URL("https://sync.service.example/BHMCWebAPI/User/GetValidateUser/");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.connect();
			
			// The request body has to be written and closed before the first getResponseCode call
			// below, because reading the status sends the request and the output stream cannot be
			// obtained after that.
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());
			Gson gson = new Gson();
			byte[] jsonString = gson.toJson(createUserInfoMap(userEmail,userPassword)).getBytes();
			wr.write(jsonString);
			wr.flush();
			wr.close();
			
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.debug("Requested Url : https://sync.service.example/BHMCWebAPI/User/GetValidateUser/ :: Response code : "+ conn.getResponseCode());
			}
			// For 400 and 500 the server's error text is returned like a normal result, so callers
			// must tell success from failure by its content. Other error statuses, such as 401 or
			// 404, make getInputStream throw IOException.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST || conn.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR)
				is = conn.getErrorStream();
			else
				is = conn.getInputStream();
			String responceObject  = Utilities.readInputStream(is);
			return responceObject;
		} finally {
			if(conn!=null)
				conn.disconnect();
			if(is!=null)
				is.close();
		}
	}
	
	/**
	 * Produces a JSON object with the keys userName, password, VersionNumber and SourcePlatform.
	 * SourcePlatform is always the text Android, and VersionNumber comes from
	 * Constants.APP_VERSION_Nr.
	 */
	public static Map<Object, Object> createUserInfoMap(String userEmail, String userPassword) {
		Map<Object, Object> data= new HashMap<Object, Object>();
		data.put("userName", userEmail);
		data.put("password",userPassword);
		data.put("VersionNumber", Constants.APP_VERSION_Nr);
		data.put("SourcePlatform", "Android");
		return data;
	}
}
