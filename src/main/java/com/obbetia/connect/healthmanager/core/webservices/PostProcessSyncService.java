/*
 * Runs one synchronization call by posting prepared JSON to either the upload or the download sync
 * endpoint, chosen by a flag. The request carries an authorization header built from a constant
 * identifier and the caller's token. It returns the raw response body, reading the error stream
 * for a 400 reply. The instance holds only a logger, so one object can serve repeated calls.
 */
package com.obbetia.connect.healthmanager.core.webservices;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostProcessSyncService {

    private final Logger log = LoggerFactory.getLogger(PostProcessSyncService.class);

    /**
     * {@link PostProcessSyncService#callWebErvice(String, String, int)}
     * This function is used to call the upload (flag 0) or download (flag 1) sync service and get response in string format
     *
     * @return String
     * @throws IOException
     */
    public String callWebErvice(String strPostParamsJSON, String strToken, int nFunctionFlag) throws IOException {
        URL serviceURL;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        String strUrl = "https://sync.service.example/BHMCWebAPI/";
        String syncUrl = strUrl + "Synchronization/";
        // Flag 0 selects PostUploadDataFromCloud and flag 1 selects PostDownloadDataFromCloud. Any
        // other value leaves strUrl at the base address, so the request is posted to the API root.
        if (nFunctionFlag == 0) {
            strUrl = syncUrl + "PostUploadDataFromCloud/";
        } else if (nFunctionFlag == 1) {
            strUrl = syncUrl + "PostDownloadDataFromCloud/";
        }
        try {
            serviceURL = new URL(strUrl);
            urlConnection = (HttpURLConnection) serviceURL.openConnection();
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The header joins three parts with '#'. For token "abc" it reads Android#, then
            // Constants.FINAL_IDENTIFIER, then #abc. A null token is concatenated as the text null
            // rather than failing.
            urlConnection.setRequestProperty("Authorization", "Android#" + Constants.FINAL_IDENTIFIER + "#" + strToken);
            urlConnection.connect();
            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // The JSON is sent exactly as given, with no serialization in this class. A null
            // argument throws NullPointerException after the connection is opened, and the finally
            // block then disconnects.
            printout.write(strPostParamsJSON.getBytes());
            printout.flush();
            printout.close();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + strUrl + " :: Response code : " + urlConnection.getResponseCode());
            }
            // Only a 400 reply is read from the error stream. For other codes of 400 and above,
            // getInputStream throws an IOException to the caller.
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
