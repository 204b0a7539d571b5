/*
 * Sends a caller-built request body to the fixed LoginToAPI endpoint and returns the text the
 * server sends back. The static call sets up a JSON POST with a 60-second connect timeout, writes
 * the body, reads either the error stream or the normal stream, then closes and disconnects.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * class used to get an access token
 */
public class GetAccessTokenService {

    private static final Logger log = LoggerFactory.getLogger(GetAccessTokenService.class);

    /**
     * Declared to throw Exception, so callers must catch more broadly than for the other services
     * here. requestParams must not be null, because getBytes() is called on it directly.
     */
    public static String callWebErvice(String requestParams) throws Exception {

        URL serviceURL;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            serviceURL = new URL("https://sync.service.example/BHMCWebAPI/Common/LoginToAPI/");
            urlConnection = (HttpURLConnection) serviceURL.openConnection();
            // 60000 ms limits only connection setup; reading the reply uses the connection's own
            // read timeout.
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.connect();
            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            printout.write(requestParams.getBytes());
            printout.flush();
            printout.close();
            // Every status other than 200 is logged with the endpoint address, including 2xx codes
            // such as 201. Processing continues either way.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + "https://sync.service.example/BHMCWebAPI/Common/LoginToAPI/" + " :: Response code : " + urlConnection.getResponseCode());
            }
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }
            // If reading fails, the exception propagates after the finally block has closed the
            // stream and disconnected.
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
