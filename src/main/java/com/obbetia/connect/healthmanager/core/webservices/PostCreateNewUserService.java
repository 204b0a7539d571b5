/*
 * Serialises a map of fields to JSON with Gson and posts it to an address the caller supplies,
 * returning the response body as text. Because the caller picks the endpoint, the method works for
 * any address that accepts this JSON body. The instance holds only a logger, so repeated calls
 * share nothing else.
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

public class PostCreateNewUserService {

    /**
     * Non-static, and read only by callWebErvice for logging the status code.
     */
    private final Logger log = LoggerFactory.getLogger(PostCreateNewUserService.class);

    /**
     * {@link PostCreateNewUserService#callWebErvice(String, Map)}
     * The method is used to Call the Create New User Service
     */
    public String callWebErvice(String webServiceURL, Map<Object, Object> obj) throws IOException {
        String strUrl = webServiceURL;
        URL serviceURL;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            // An invalid address makes the URL constructor throw MalformedURLException, an
            // IOException, before any connection exists, so the finally block has nothing to
            // release.
            serviceURL = new URL(strUrl);
            urlConnection = (HttpURLConnection) serviceURL.openConnection();
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Asks the server for a gzip-encoded response in addition to the JSON content type.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.connect();
            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            Gson gson = new Gson();
            // Gson writes the map as a JSON object and uses each key's string form as the property
            // name. For example, a map of Age to 30 becomes {"Age":30}.
            String sendStr = gson.toJson(obj);
            printout.write(sendStr.getBytes());
            printout.flush();
            printout.close();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + strUrl + " :: Response code : " + urlConnection.getResponseCode());
            }

            // Only a 400 reply is read from the error stream. Other codes of 400 and above make
            // getInputStream throw an IOException.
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
