/*
 * Matches the package name of each posted status bar notification against a fixed set of apps and
 * sends a social broadcast intent for the matching ones. It also checks the active notifications
 * for a phone app and broadcasts a missed-call state of true or false. One shared instance is
 * used, but getInstance replaces the static context and preferences on every call, so broadcasts
 * go through the most recent caller's context. getInstance must be called before any other method,
 * since each broadcast uses that context. Exceptions in the two handlers are swallowed without
 * logging.
 */
package com.dalnenor.bleapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

public class CustomNotificationListener {

    /**
     * Intent action strings used by the broadcasts below; receivers must register these exact
     * values.
     */
    public static final String ACTION_NOTIFICATION_EMAIL = "com.analog.notification.email";
    public static final String ACTION_NOTIFICATION_SOCIAL = "com.analog.notification.social";
    public static final String ACTION_NOTIFICATION_INCOMING = "com.analog.notification.call.coming";
    public static final String ACTION_NOTIFICATION_MISS = "com.analog.notification.call.miss";
    public static final String ACTION_SMS_PASS = "com.analog.sms.pass";

    /**
     * Package names are compared with equals, so only an exact match triggers a broadcast.
     */
    private String WhatsAppName = "com.whatsapp";

    //Facebook ->com.facebook.orca -> message  com.facebook.katana->Facebook notification
    private String FacebookMsgName = "com.facebook.orca";
    private String FacebookName = "com.facebook.katana";
    private String SkypeName = "com.skype.raider";
    private String WeChatName = "com.tencent.mm";
    private String TwitterName = "com.twitter.android";
    private String LinkedInName = "com.linkedin.android";
    private String InstagramName = "com.instagram.android";
    private String QQName = "com.tencent.mobileqqi";
    private String Phone = "com.android.phone";
    private String Phone_samsung = "com.android.server.telecom";             //samsung
    private String hangout = "com.google.android.talk";

    //SMS
    private String sms = "com.android.mms";
    private String sms_Nexus = "com.google.android.apps.messaging";
    private String sms_Sony = "com.sonyericsson.conversations";              //Sony

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    public static CustomNotificationListener sInstance;

    /**
     * Each flag is only ever set to true when its app posts a matching notification; no shown
     * method resets or reads them.
     */
    private boolean Whatsapp = false, SMS = false, Facebook = false, Skype = false, WeChat = false,  Twitter = false,  FB = false, LinkedIn, Instagram, QQ;
    /**
     * Static and overwritten on each getInstance call, so the shared instance always uses the
     * latest context passed in.
     */
    private static Context mContext;

    //Shared Preferences
    private static SharedPreferences Prefs;
    private final Logger log = LoggerFactory.getLogger(CustomNotificationListener.class);

    /**
     * Returns the same instance every time. It reassigns mContext and Prefs even when the instance
     * already exists, so a null context fails here with an exception.
     */
    public static CustomNotificationListener getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomNotificationListener();

        }
        mContext = context;
        Prefs = mContext.getSharedPreferences("Watch_Setting_Profile",
                Context.MODE_PRIVATE);
        return sInstance;
    }

    /**
     * Only WhatsApp depends on compare; the other apps need a non-null notification tag instead.
     * An unknown package does nothing, and any exception, for example a null package name, is
     * swallowed silently.
     */
    public void onNotificationPosted(StatusBarNotification sbn , boolean compare) {

        try {
            String packageName = sbn.getPackageName();
            Log.d("DebugMessage ", "Check notification Name " + packageName);
            // WhatsApp is handled only when compare is true; if compare is false, the WhatsApp
            // package matches none of the later branches.
            if (packageName.equals(WhatsAppName) && compare == true) {

                Log.d("Whatsapp TickerText => ", "Whatsapp TicketText => " + sbn.getNotification().tickerText);
                // tickerText is a CharSequence, so it is converted to a String here.
                String TickerTxt = sbn.getNotification().tickerText != null ? sbn.getNotification().tickerText.toString() : null;
                Whatsapp = true;
                // The broadcast is sent only when ticker text exists, but the detail log below is
                // written either way, with "null" appended when the text is missing.
                if (sbn.getNotification().tickerText != null) {
                    broadcast_Social_whatsapp(packageName,TickerTxt);
                }

                BleUtilities.writeDetailLogs(mContext, "Detailed Logs : ", "CustomNotificationListener Watsapp Name => " + packageName+TickerTxt, 1, true);



            } else if (packageName.equals(FacebookMsgName)) {
                // A notification without a tag is ignored for every app except WhatsApp.
                if (sbn.getTag() != null) {
                    Facebook = true;
                    broadcast_Social(packageName);
                }
            } else if (packageName.equals(FacebookName)) {
                if (sbn.getTag() != null) {
                    Facebook = true;
                    broadcast_Social(packageName);
                }
            } else if (packageName.equals(SkypeName)) {
                if (sbn.getTag() != null) {
                    Skype = true;
                    broadcast_Social(packageName);
                }
            }else if (packageName.equals(TwitterName)) {
                if (sbn.getTag() != null) {
                    Twitter = true;
                    broadcast_Social(packageName);
                }
            } else if (packageName.equals(WeChatName)) {
                if (sbn.getTag() != null) {
                    WeChat = true;
                    broadcast_Social(packageName);
                }
            } else if (packageName.equals(LinkedInName)) {
                if (sbn.getTag() != null) {
                    LinkedIn = true;
                    broadcast_Social(packageName);
                }
            } else if (packageName.equals(InstagramName)) {
                if (sbn.getTag() != null) {
                    Instagram = true;
                    broadcast_Social(packageName);
                }
            }else if (packageName.equals(QQName)) {
                if (sbn.getTag() != null) {
                    QQ = true;
                    broadcast_Social(packageName);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Only writes an empty log line; removals trigger no broadcast and clear no flags.
     */
    public void onNotificationRemoved(StatusBarNotification sbn) {

        Log.e("CUSTOMNOTIFICATION", "");



    }

    /**
     * Sends the social action with "Notification" set to false and the source package name. Unlike
     * the WhatsApp variant, no target package is set on the intent.
     */
    private void broadcast_Social(String packageName) {
        Intent i = new Intent(ACTION_NOTIFICATION_SOCIAL);
        boolean check = false;
        i.putExtra("Notification", check);
        i.putExtra("NotificationFrom", packageName);
        mContext.sendBroadcast(i);

    }

    /**
     * Adds the ticker text, and setPackage limits delivery to receivers in this app's own package.
     */
    private void broadcast_Social_whatsapp(String packageName,String TickerTxt) {
        Intent i = new Intent(ACTION_NOTIFICATION_SOCIAL);
        boolean check = false;
        i.putExtra("Notification", check);
        i.putExtra("NotificationFrom", packageName);
        i.putExtra("TickerTxt", TickerTxt);
        i.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(i);

    }

    /**
     * A false "Notification" extra on the missed-call action means no phone notification is
     * currently active.
     */
    private void broadcast_IncomingPhone_Clear() {
        boolean check = false;
        Intent i = new Intent(ACTION_NOTIFICATION_MISS);
        i.putExtra("Notification", check);
        mContext.sendBroadcast(i);

    }

    /**
     * Scans all active notifications. If any comes from either phone package, it broadcasts true;
     * otherwise it broadcasts false. An empty array therefore sends false, and a null array throws
     * inside the try and sends nothing.
     */
    public void CheckMissedCall(StatusBarNotification[] activeNotifications) {

        try {

            boolean checkPhone = false;
            for (int i = 0; i < activeNotifications.length; i++) {

                String packageName = activeNotifications[i].getPackageName();
                // Either the stock phone package or the Samsung telecom package counts as a phone
                // notification.
                if(packageName.equals(Phone) || packageName.equals(Phone_samsung)){
                    checkPhone = true;
                }

            }

            if(checkPhone == false){
                broadcast_IncomingPhone_Clear();
            }else{
                // Same action and extra as the clear broadcast but with true, so receivers tell
                // the two states apart only by this flag.
                boolean check = true;
                Intent i = new Intent(ACTION_NOTIFICATION_MISS);
                i.putExtra("Notification", check);
                mContext.sendBroadcast(i);
            }


        } catch (Exception e) {

        }

    }
}
