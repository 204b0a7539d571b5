/*
 * Reacts to a broadcast whose data URI names this app's own package. It marks the intro tour as
 * shown and records that an upgrade happened, then clears the stored opt-out choice. Broadcasts
 * for any other package are ignored.
 */
package com.cydezo.healthcoach.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ApplicationUpgradeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String pkg = "package:" + context.getPackageName();

        // getData() must be non-null here, or toString throws before the package comparison.
        if (intent.getData().toString().equals(pkg))
        {
            Log.d("TAG", "Application Upgrade");

            SharedPreferences spPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            spPreferences.edit().putBoolean("IS_APP_TOUR_INTRODUCTION_SHOWN", true).apply();
            spPreferences.edit().putBoolean("IS_APP_UPGRADE", true).apply();
            SharedPreferences connectionPreferences = context.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
            connectionPreferences.edit().remove("isOptedOut").apply();
        }
    }
}
