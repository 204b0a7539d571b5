/*
 * Decides on each call whether to ask the user to rate the app, using a launch counter, the
 * first-launch time, network state and "NoThanks"/"RemindMeLater" flags kept in the private
 * "AppRater" preferences. rateApplication stores its context in a static field that the dialogs,
 * the store launch and the network check read later, so it must run before any of them. In the
 * custom dialog, a star rating of 1–3 leads to a help dialog offering support or the store, and
 * 4–5 goes straight to the store. Both Submit and Cancel set "NoThanks", which makes every later
 * rateApplication call return at once.
 */
package com.cydezo.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.cydezo.healthcoach.navigation.ContactFragmentHFY;

public class AppRater {

    private final static String TAG = AppRater.class.getSimpleName();
    private static Context context;
    private static CommonDataHelper commonDataHelper;
    private static String rateApplink = "";
    private static int selectedrating;
    private static ContactFragmentHFY contactFragmentHFY;
    private static FragmentTransaction fragmentTransaction;
    private static Context cnscontext;
    private static BleApi mBleApi;

    public static void rateApplication(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("AppRater", Context.MODE_PRIVATE);
        Log.d(TAG, "Launch AppRater : " + prefs.getBoolean("NoThanks", false));

        // Once any dialog button has stored "NoThanks", this returns before the count or the
        // static context is touched.
        if (prefs.getBoolean("NoThanks", false)) {
            return;
        }

        // Every later dialog, store launch and haveInternet call reads this static context, so it
        // must be assigned here first.
        context = mContext;
        SharedPreferences.Editor editor = prefs.edit();

        // The counter goes up by one per call, so the first call stores 1.
        long launch_count = prefs.getLong("LaunchCount", 0) + 1;
        editor.putLong("LaunchCount", launch_count);

        // A stored 0 means no first-launch time exists yet, so the first call records the current
        // time once.
        Long date_firstLaunch = prefs.getLong("FirstLaunchDate", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("FirstLaunchDate", date_firstLaunch);
        }

        commonDataHelper = new CommonDataHelper(mContext);
        // Integer.parseInt throws NumberFormatException if a config value is missing or not a
        // whole number, which ends the whole call before anything is committed.
        int reminderdays = Integer.parseInt(commonDataHelper.getRateAppValue("RateAppConfig", "ReminderDay"));
        int usecount = Integer.parseInt(commonDataHelper.getRateAppValue("RateAppConfig", "UseCount"));

        System.out.println("Reminder Day, UseCount :" + reminderdays + usecount);

        rateApplink = commonDataHelper.getRateAppValue("RateAppConfig", "AndroidRateAppLink");

        // Example with UseCount 5 and ReminderDay 3: the dialog can appear from the fifth call on,
        // if a network is connected. If "RemindMeLater" is set, it also waits until 3 × 86,400,000
        // = 259,200,000 ms have passed since the first launch, not since the reminder was chosen.
        if (launch_count >= usecount) {
            if (haveInternet()) {
                if (prefs.getBoolean("RemindMeLater", false)) {
                    // The 24L literal makes the product long, so a large day count cannot overflow
                    // int arithmetic.
                    if (System.currentTimeMillis() >= date_firstLaunch + (reminderdays * 24L * 60 * 60 * 1000)) {
                        ratingdialog(mContext, editor);
                    }
                } else {
                    ratingdialog(mContext, editor);
                }
            }
        }

        if (launch_count == 10) {
            editor.putLong("LaunchCount", 0);
        }

        Log.d(TAG, "Launch Count : " + launch_count);

        // This commit writes the counter and first-launch time. The dialogs share the same editor
        // and commit their own flags later, when a button is pressed.
        editor.commit();
    }

    /**
     * Builds the star-rating dialog on the static context rather than on the mcontext argument.
     * The editor passed in is the one from rateApplication, so button presses commit into the same
     * preferences file.
     */
    private static void ratingdialog(Context mcontext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.app_rate);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView tvsubmit = (TextView) dialog.findViewById(R.id.submit);
        final View view4 = (View) dialog.findViewById(R.id.view4);
        final SimpleRatingBar dialog_ratingbar = (SimpleRatingBar) dialog.findViewById(R.id.dialog_ratingbar);

        // Submit and its divider stay hidden until a star rating above zero is chosen.
        tvsubmit.setVisibility(View.GONE);
        view4.setVisibility(View.GONE);

        dialog_ratingbar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
                                                          @Override
                                                          public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating,
                                                                                      boolean fromUser) {
                                                              // Keeps only the integer part of the float rating by
                                                              // splitting its string form at the dot. For example,
                                                              // 3.5 becomes "3.5", then "3", then 3, and 0.0 gives
                                                              // 0, which hides Submit again.
                                                              selectedrating = Integer.parseInt(String.valueOf(rating).split("\\.")[0]);

                                                              if (selectedrating > 0) {
                                                                  tvsubmit.setVisibility(View.VISIBLE);
                                                                  view4.setVisibility(View.VISIBLE);
                                                              } else if (selectedrating <= 0) {
                                                                  tvsubmit.setVisibility(View.GONE);
                                                                  view4.setVisibility(View.GONE);
                                                              }
                                                          }
                                                      }
        );

        tvsubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any submitted rating stops future prompts.
                editor.putBoolean("NoThanks", true).commit();
                // Together, the two branches cover every integer: 1–3 opens the help dialog and
                // 4–5 opens the store.
                if (selectedrating < 4) {
                    appratingdialoghelp();
                    dialog.dismiss();
                } else if (selectedrating > 3) {
                    playStorerating();
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing with Cancel also stores "NoThanks", so the prompt is not shown again.
                editor.putBoolean("NoThanks", true).commit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offers a low-rating user three choices: contact support, go on to the store, or cancel. It
     * reads the static context, so it needs rateApplication to have run first.
     */
    public static void appratingdialoghelp() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.app_rate_help);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView contact_customer_support = (TextView) dialog.findViewById(R.id.contact_customer_support);
        TextView proceed = (TextView) dialog.findViewById(R.id.proceed);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        contact_customer_support.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The support fragment is cached in a static field and reused across calls. The
                // isAdded check keeps it from being pushed again while it is already attached.
                if (contactFragmentHFY == null) {
                    contactFragmentHFY = new ContactFragmentHFY();
                }

                if (!contactFragmentHFY.isAdded()) {
                    // If mBleApi is set, transfer mode 0 is applied and the connection is
                    // force-disconnected before the screen changes.
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.forceDisconnect();
                    }

                    ((HFYAppCompatActivity) context).pushFrg(contactFragmentHFY);
                }
                // This runs whether or not the fragment was pushed.
                dialog.dismiss();
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playStorerating();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    public static void playStorerating() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // If no app handles the market scheme, it falls back to the web page for the same
            // package id.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Builds a three-button alert that the user cannot cancel, so one of the buttons must close
     * it. OK and Cancel both set "NoThanks" and clear "RemindMeLater". The remind button sets
     * "RemindMeLater", which makes rateApplication wait for the reminder-day period.
     */
    private static void showRateDialog(Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        dialog.setMessage(Html.fromHtml(mContext.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MoreScreen_RateApp_Message)));
        dialog.setCancelable(false);

        final AlertDialog ad = dialog.create();

        ad.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MoreScreen_RateApp_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (editor != null) {
                    editor.putBoolean("NoThanks", true);
                    editor.putBoolean("RemindMeLater", false);
                    editor.commit();
                }

                dialog.dismiss();
                try {
                    Log.d(TAG, "App Link : " + rateApplink);
                    // A null or empty configured link skips the launch. Exceptions other than a
                    // missing activity are caught here and only logged.
                    if (rateApplink != null && rateApplink.length() > 0) {
                        startGooglePlay(rateApplink);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Unable to launch Google Play");
                }
            }
        });

        ad.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MoreScreen_RateApp_Remind), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("RemindMeLater", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        ad.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MoreScreen_RateApp_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (editor != null) {
                    editor.putBoolean("NoThanks", true);
                    editor.putBoolean("RemindMeLater", false);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        ad.show();
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
    }

    /**
     * The configured link is opened as-is with ACTION_VIEW. A toast appears only when
     * startMyActivity reports that no activity was found.
     */
    private static void startGooglePlay(String appLink) {
        Uri uri = Uri.parse(appLink);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (!startMyActivity(intent)) {
            Toast.makeText(context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false only for ActivityNotFoundException. Any other exception from startActivity
     * passes to the caller.
     */
    private static boolean startMyActivity(Intent intent) {
        boolean check = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            check = false;
        }
        return check;
    }

    /**
     * True only when an active network exists and is connected; getActiveNetworkInfo returns null
     * when there is no active network.
     */
    private static boolean haveInternet() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        return info != null && info.isConnected();
    }
}
