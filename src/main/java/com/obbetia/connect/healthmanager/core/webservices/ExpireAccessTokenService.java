/*
 * Posts a caller-built request body to the fixed LogoutFromAPI endpoint and returns the response
 * body as a string. The single static method opens and configures the connection, writes the body,
 * checks the status, picks which stream to read, then closes the stream and disconnects in the
 * finally block.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Web service call for Logout API
 */
public class ExpireAccessTokenService {

    /**
     * Static and shared by every call; it is used only to record non-200 status codes at debug
     * level.
     */
    private static final Logger log = LoggerFactory.getLogger(ExpireAccessTokenService.class);

    /**
     * method to call web service and get a response
     */
    public static String callWebErvice(String requestParams) throws IOException {
        URL serviceURL;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            serviceURL = new URL("https://sync.service.example/BHMCWebAPI/Common/LogoutFromAPI/");
            urlConnection = (HttpURLConnection) serviceURL.openConnection();
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The method and headers must be set before connect(), since HttpURLConnection rejects
            // request properties once it is connected.
            urlConnection.connect();
            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            printout.write(requestParams.getBytes());
            printout.flush();
            // Closing the wrapper also closes the connection's output stream, which ends the
            // request body before the status is read below.
            printout.close();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + "https://sync.service.example/BHMCWebAPI/Common/LogoutFromAPI/" + " :: Response code : " + urlConnection.getResponseCode());
            }
            // Only a 400 reply is read from the error stream. For other codes of 400 and above,
            // getInputStream throws an IOException that leaves this method after the finally block
            // has run.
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
