package com.obbetia.connect.healthmanager.core.json;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the product overview images named in a sync download and stores them next to the
 * copies SplashScreen takes from the assets (files dir / folder / image name).
 */
public class ProductOverviewImages {

    private static final String TAG = "ProductOverviewImages";
    private final Logger log = LoggerFactory.getLogger(ProductOverviewImages.class);

    /**
     * Loads the image at the URL; null when the server does not answer 200 or the data is no image.
     */
    public Bitmap getBitmapFromURL(String imageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        InputStream input = null;
        try {
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.debug("Requested Url : " + imageUrl + " :: Response code : " + connection.getResponseCode());
                return null;
            }
            input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } finally {
            if (input != null)
                input.close();
            connection.disconnect();
        }
    }

    /**
     * Writes the bitmap as PNG to files dir / folderName / imageName, replacing an older copy.
     */
    public void saveBitmap(Context context, Bitmap bitmap, String imageName, String folderName) {
        File folder = new File(context.getFilesDir(), folderName);
        if (!folder.exists() && !folder.mkdirs()) {
            log.error(TAG + " saveBitmap - cannot create " + folder.getPath());
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, imageName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap()", e);
            log.error("saveBitmap() - ", e);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                Log.e(TAG, "saveBitmap()", e);
            }
        }
    }
}
