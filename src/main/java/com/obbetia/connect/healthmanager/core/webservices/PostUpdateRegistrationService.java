/*
 * Serialises a map of registration fields to JSON with Gson and posts it to a caller-supplied
 * address, returning whatever body the server sends. The single instance method opens the
 * connection, requests gzip encoding, writes the JSON, logs non-200 codes, reads either the error
 * stream or the normal stream, and releases both in finally.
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

public class PostUpdateRegistrationService {
    private final Logger log = LoggerFactory.getLogger(PostUpdateRegistrationService.class);

    /**
     * {@link PostUpdateRegistrationService#callWebErvice(String, Map)}
     * The method is called when we need to call the Update Registration Service
     *
     * @return String
     * @throws IOException
     */
    public String callWebErvice(String webServiceURL, Map<Object, Object> obj) throws IOException {
        // webServiceURL is used unchanged as the full endpoint. A malformed value throws
        // MalformedURLException, an IOException, before any connection is opened.
        String strUrl = webServiceURL;
        URL serviceURL;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            serviceURL = new URL(strUrl);
            urlConnection = (HttpURLConnection) serviceURL.openConnection();
            // 60000 ms limits only the connect phase, not the time spent reading the reply.
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.connect();
            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // A new Gson instance is made on each call. The map becomes a JSON object keyed by
            // each key's string form, for example {"Age":30}.
            Gson gson = new Gson();
            String sendStr = gson.toJson(obj);
            printout.write(sendStr.getBytes());
            printout.flush();
            printout.close();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + strUrl + " :: Response code : " + urlConnection.getResponseCode());
            }
            // A 400 reply is read from the error stream. Any other code of 400 or above makes
            // getInputStream throw an IOException, which propagates after cleanup.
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
