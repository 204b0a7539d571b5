/*
 * Listens for posted status-bar notifications and, for a fixed set of messaging app package names,
 * relays the sender package, title and text as an ACTION_NOTIFICATION_SOCIAL broadcast delivered
 * only within this app's own package. onCreate resets the per-app flags, opens the
 * Watch_Setting_Profile preferences and registers a receiver for an SMS action and a missed-call
 * action; onDestroy unregisters it, so the two must stay paired. onNotificationPosted first
 * captures the last inbox-style text line into a field, then chooses a broadcast by package name.
 * The WhatsApp path reads that field, while the other paths use the notification's title and text
 * extras.
 */
package com.dalnenor.bleapi;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

public class NotificationListener extends NotificationListenerService {

    private CharSequence msg;
    private SharedPreferences Prefs;

    // Notification Broadcast Name
    public static final String ACTION_NOTIFICATION_MISS = "com.analog.notification.call.miss";
    /**
     * The action strings are public so that receivers elsewhere can filter on them. This class
     * sends only ACTION_NOTIFICATION_SOCIAL and listens only for ACTION_SMS_PASS plus one literal
     * action.
     */
    public static final String ACTION_NOTIFICATION_INCOMING = "com.analog.notification.call.coming";
    public static final String ACTION_NOTIFICATION_EMAIL = "com.analog.notification.email";
    public static final String ACTION_NOTIFICATION_SOCIAL = "com.analog.notification.social";

    // SMS Broadcast Name
    public static final String ACTION_SMS_PASS = "com.analog.sms.pass";

    // Application Name
    private static String packageName;
    /**
     * Compared exactly against StatusBarNotification.getPackageName(); a notification from any
     * other package is logged and then ignored.
     */
    private String WhatsAppName = "com.whatsapp";
    private String FacebookMsgName = "com.facebook.orca";
    private String FacebookName = "com.facebook.katana";
    private String SkypeName = "com.skype.raider";
    private String WeChatName = "com.tencent.mm";
    private String TwitterName = "com.twitter.android";
    private String LinkedInName = "com.linkedin.android";
    private String InstagramName = "com.instagram.android";
    private String QQName = "com.tencent.mobileqqi";
    /**
     * Per-app flags. Each branch in onNotificationPosted sets its flag true before sending, and
     * nothing in this class clears a flag after onCreate, so once set it stays true while the
     * service lives.
     */
    private boolean Whatsapp;
    private boolean Facebook;
    private boolean Skype;
    private boolean Email;
    private boolean QQ;
    private boolean Gmail;
    private boolean YahooMail;
    private boolean Line;
    private boolean FB;
    private boolean SMS;
    private boolean WeChat;
    private boolean twitter;
    private boolean Twitter = false;
    private boolean LinkedIn;
    private boolean Instagram;
    private static String TAG = NotificationListener.class.getSimpleName();
    /**
     * Last text line of the most recent notification that carried EXTRA_TEXT_LINES. It persists
     * between calls and feeds only the WhatsApp broadcast.
     */
    private String messageText;
    private final Logger log = LoggerFactory.getLogger("api_log");


    @Override
    public void onCreate() {
        // The receiver registered here is removed in onDestroy. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay paired.
        InitNotificationBar();
        BroadcastRegister();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent mIntent) {
        return super.onBind(mIntent);
    }

    @Override
    public void onDestroy() {
        stopSelf();
        BroadcastUnRegister();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Inbox-style notifications carry EXTRA_TEXT_LINES. When the array is present and
        // non-empty, its last line goes to messageText and the package goes to the static
        // packageName. Notifications without lines leave the earlier values in place.
        CharSequence[] lines = sbn.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        if (lines != null && sbn.getNotification().extras.get(Notification.EXTRA_TEXT_LINES) != null) {
            lines = (CharSequence[]) sbn.getNotification().extras.get(Notification.EXTRA_TEXT_LINES);
            if (lines != null) {
                if (lines.length > 0) {
                    messageText = lines[lines.length - 1].toString();
                    packageName = sbn.getPackageName();

                    msg = sbn.getNotification().tickerText;

                    Log.d("Notification ", "PackageName: " + packageName);

                }
            }
        }

        try {


            String NotifiCationFrom = sbn.getPackageName();
            Bundle extras = sbn.getNotification().extras;

            String title = extras.getString(Notification.EXTRA_TITLE);
            String messageTxt = "";
            if (extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
                messageTxt = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            }

            // ticker text may be a styled CharSequence rather than a String
            CharSequence ticker = sbn.getNotification().tickerText;
            String tickerTxt = ticker != null ? ticker.toString() : null;

            log.debug(TAG + " Check notification Name " + NotifiCationFrom);


            // At most one branch runs, chosen by exact package name. WhatsApp needs ticker text
            // and sends messageText cut to the part after its first colon: "Group: hi" becomes
            // "hi", while "A: b: c" becomes "b" because only the second split piece is kept. A
            // messageText without a colon is sent whole.
            if (NotifiCationFrom.equals(WhatsAppName)) {
                Whatsapp = true;
                if (tickerTxt != null)
                    broadcast_Social_whatsapp(NotifiCationFrom, tickerTxt, messageText.contains(":")?messageText.split(":")[1].trim():messageText);
                else {
                    log.debug(TAG + " onNotificationPosted - tickerTxt is null");
                }
            } else if (NotifiCationFrom.equals(FacebookMsgName)) {
                Facebook = true;
                // Every non-WhatsApp branch sets its flag just before passing it, so the
                // Notification extra is true on these paths; the WhatsApp broadcast always sends
                // false.
                broadcast_Social(NotifiCationFrom, title, messageTxt, Facebook);
            } else if (NotifiCationFrom.equals(FacebookName)) {
                Facebook = true;
                broadcast_Social(NotifiCationFrom, title, messageTxt, Facebook);
            } else if (NotifiCationFrom.equals(SkypeName)) {
                Skype = true;
                broadcast_Social(NotifiCationFrom, title, messageTxt, Skype);
            } else if (NotifiCationFrom.equals(TwitterName)) {
                Twitter = true;
                broadcast_Social(NotifiCationFrom, title, messageTxt, Twitter);
            } else if (NotifiCationFrom.equals(WeChatName)) {
                WeChat = true;
                broadcast_Social(NotifiCationFrom, title, messageTxt, WeChat);
            } else if (NotifiCationFrom.equals(LinkedInName)) {
                LinkedIn = true;
                broadcast_Social(NotifiCationFrom, title, messageTxt, LinkedIn);
            } else if (NotifiCationFrom.equals(InstagramName)) {
                Instagram = true;
                broadcast_Social(NotifiCationFrom, title, messageTxt, Instagram);
            } else if (NotifiCationFrom.equals(QQName)) {
                QQ = true;
                broadcast_Social(NotifiCationFrom, title, messageTxt, QQ);
            }

        } catch (Exception ex) {
            // Any exception while matching or broadcasting, including a null messageText on the
            // WhatsApp path, is logged, and the notification is not relayed.
            log.error(TAG + " onNotificationPosted - error:" + Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    private void broadcast_Social_whatsapp(String NotiFrom, String TickerText, String messageText) {
        // Sends TickerTxt instead of a title and fixes the Notification extra to false. setPackage
        // limits delivery to receivers inside this app.
        Intent intent = new Intent(ACTION_NOTIFICATION_SOCIAL);
        intent.putExtra("Notification", false);
        intent.putExtra("NotificationFrom", NotiFrom);
        intent.putExtra("TickerTxt", TickerText);
        intent.putExtra("messageText", messageText);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void InitNotificationBar() {
        Whatsapp = false;
        Line = false;
        Facebook = false;
        Skype = false;
        SMS = false;
        WeChat = false;
        twitter = false;
        FB = false;
        LinkedIn = false;
        Instagram = false;
        QQ = false;
        Gmail = false;
        YahooMail = false;
        Email = false;

        Prefs = getSharedPreferences("Watch_Setting_Profile", Context.MODE_PRIVATE);
    }

    private void broadcast_Social(String NotiFrom, String title, String messageText, boolean ApplicationCheck) {
        Intent intent = new Intent(ACTION_NOTIFICATION_SOCIAL);
        intent.putExtra("Notification", ApplicationCheck);
        intent.putExtra("NotificationFrom", NotiFrom);
        intent.putExtra("title", title);
        intent.putExtra("messageText", messageText);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void BroadcastRegister() {
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    private void BroadcastUnRegister() {
        unregisterReceiver(mGattUpdateReceiver);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    };

    /**
     * Builds a filter for ACTION_SMS_PASS and the literal Miss_Call_Check_Notification action; a
     * fresh filter is created on each registration.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_SMS_PASS);
        intentFilter.addAction("Miss_Call_Check_Notification");

        return intentFilter;
    }
}
