/*
 * Sends a map of fields as JSON to the fixed PostInsertUserPinMapping user endpoint and returns
 * the response body as a string. The static method needs no instance. It builds a Gson serializer
 * on each call, writes the JSON, then chooses the error or normal stream from the status code
 * before reading.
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

public class PostInsertUserPinMappingService {

    private static final Logger log = LoggerFactory.getLogger(PostInsertUserPinMappingService.class);

    /**
     * A null map is turned by Gson into the JSON literal null and still sent. Entries are written
     * in the order the map's iterator gives them.
     */
    public static String callWebService(Map<Object, Object> obj) throws IOException {

        URL serviceURL;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            serviceURL = new URL("https://sync.service.example/BHMCWebAPI/User/PostInsertUserPinMapping/");
            urlConnection = (HttpURLConnection) serviceURL.openConnection();
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Setting this header before connect() is required, since request properties cannot be
            // changed once the connection is open.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.connect();
            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            Gson gson = new Gson();
            String sendStr = gson.toJson(obj);
            printout.write(sendStr.getBytes());
            printout.flush();
            // Closing here finishes the request body, which must happen before getResponseCode
            // sends the request and waits for the reply.
            printout.close();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + "https://sync.service.example/BHMCWebAPI/User/PostInsertUserPinMapping/" + " :: Response code : " + urlConnection.getResponseCode());
            }
            // A 400 body is read from the error stream so the caller still receives the server's
            // message. Other error codes make getInputStream throw an IOException.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }
            String result = Utilities.readInputStream(inputStream);
            return result;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
