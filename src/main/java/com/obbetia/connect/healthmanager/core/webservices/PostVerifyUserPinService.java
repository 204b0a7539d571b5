/*
 * Sends a map of fields as JSON to the fixed PostVerifyUserPin user endpoint and returns the
 * server's response text. The static method writes the Gson-serialised map, logs any non-200
 * status, then reads the error stream for a 400 or the normal stream otherwise. Its cleanup nests
 * the disconnect in its own finally, so the connection is released even when closing the stream
 * fails.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * class to call a webservice
 * param -> Map<Object, Object>
 * return -> return response as a string
 */

public class PostVerifyUserPinService {

    private static final Logger log = LoggerFactory.getLogger(PostVerifyUserPinService.class);

    /**
     * Callers need no instance. A null map is sent as the JSON literal null, because Gson
     * serialises null that way.
     */
    public static String callWebService(Map<Object, Object> obj) throws IOException {

        URL serviceURL;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            serviceURL = new URL("https://sync.service.example/BHMCWebAPI/User/PostVerifyUserPin/");
            urlConnection = (HttpURLConnection) serviceURL.openConnection();
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Asks for a gzip-encoded reply. Like the other headers, it must be set before
            // connect() is called.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.connect();
            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            Gson gson = new Gson();
            // Each key becomes a JSON property name through its string form. For example, a map of
            // Pin to "1234" is sent as {"Pin":"1234"}.
            String sendStr = gson.toJson(obj);
            printout.write(sendStr.getBytes());
            printout.flush();
            printout.close();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + "https://sync.service.example/BHMCWebAPI/User/PostVerifyUserPin/" + " :: Response code : " + urlConnection.getResponseCode());
            }
            // A 400 body comes from the error stream. Other codes of 400 and above make
            // getInputStream throw an IOException, so no text is returned for them.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }
            String result = Utilities.readInputStream(inputStream);
            return result;
        } finally {
            // The input stream stays null if setup or writing failed.
            try {
                // If close throws here, the inner finally still disconnects. The close exception
                // then propagates and replaces any result already computed.
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

}
