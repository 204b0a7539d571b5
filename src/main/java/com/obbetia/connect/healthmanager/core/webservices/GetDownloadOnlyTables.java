/*
 * Posts a request body to the synchronization endpoint for download-only tables and returns the
 * response text. Unlike the static services beside it, callWebErvice is an instance method, so
 * callers create an object first. The object keeps no per-call state, so one instance can be
 * reused.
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

public class GetDownloadOnlyTables {
    private static final Logger log = LoggerFactory.getLogger(GetDownloadOnlyTables.class);
    public String callWebErvice(String postParams) throws IOException {
        URL serviceURL;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        // The address is built in three steps: the base, then Synchronization/, then
        // DownloadDataForDownloadOnlyTables/ as the final path segment.
        String strUrl = "https://sync.service.example/BHMCWebAPI/";
        String syncUrl = strUrl + "Synchronization/";
        strUrl = syncUrl + "DownloadDataForDownloadOnlyTables/";
        try {
            serviceURL = new URL(strUrl);
            urlConnection = (HttpURLConnection) serviceURL.openConnection();
            urlConnection.setConnectTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.connect();
            DataOutputStream printout = new DataOutputStream(
                    urlConnection.getOutputStream());
            // postParams is sent as given, so it must already be the JSON text the endpoint
            // expects. A null value throws NullPointerException before any status is read.
            printout.write(postParams.getBytes());
            printout.flush();
            printout.close();
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + strUrl + " :: Response code : " + urlConnection.getResponseCode());
            }
            // A 400 body comes from the error stream. Any other status uses getInputStream, which
            // throws an IOException for codes of 400 and above.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }
            // The finally block below releases the stream and connection whether this line returns
            // or throws.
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
