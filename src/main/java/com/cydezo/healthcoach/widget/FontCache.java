/*
 * Loads fonts from the app's assets by path and keeps each one in a static map shared by all
 * callers, so a repeat request for a path reuses the loaded Typeface.
 */
package com.cydezo.healthcoach.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String path, Context context) {
        Typeface tf = fontCache.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                // Nothing is cached when loading fails, so a later call for the same path tries
                // the asset again.
                return null;
            }
            fontCache.put(path, tf);
        }
        return tf;
    }
}
