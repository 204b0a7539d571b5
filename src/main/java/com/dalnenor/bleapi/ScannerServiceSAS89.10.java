package com.dalnenor.bleapi;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import java.util.Arrays;

/**
 * Holds the SMS and phone-call broadcast receivers that forward notifications
 * to the SAS89, and the binder that hands out the service.
 */
public class ScannerServiceSAS89 extends Service {

    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Must be set before either receiver handles a broadcast, since both read their on/off
     * switches from it.
     */
    private SharedPreferences sharedPreferencesNotification = null;
    /*************** Call & Text  Variables ********************/

    static boolean ring = false;
    /**
     * Static, so all receiver instances share them. ring stops repeated RINGING broadcasts for one
     * call from sending twice, and IDLE clears both.
     */
    static boolean callReceived = false;

    private static final String TAG;

    /**
     * Forwards an incoming SMS as type 1 when the "SAS89TextMessage" setting is 1. A missing
     * setting reads as 0, which means off.
     */
    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg_from = "";
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                log.debug(TAG + " : Notification Listener request(onReceive- SMSReceiver) : SAS89TextMessage : " + String.valueOf(sharedPreferencesNotification.getInt("SAS89TextMessage", 0)));
                if (sharedPreferencesNotification.getInt("SAS89TextMessage", 0) == 0x01) {
                    try {
                        // Only the first PDU supplies the sender and body, so later parts of a
                        // multipart text are not sent.
                        Object pdus[] = (Object[]) intent.getExtras().get("pdus");
                        SmsMessage[] msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        msg_from = msgs[0].getOriginatingAddress();

                        if (!TextUtils.isEmpty(msg_from)) {
                            String msg = msgs[0].getMessageBody();

                            /*************** Contact ID *****************/
                            int permissionCheck = 0;
                            // Below API 23 the check is skipped and stays 0 (PERMISSION_GRANTED),
                            // so the contact lookup always runs there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                            }
                            if (permissionCheck == 0) {
                                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(msg_from));
                                String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
                                Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        // If no contact matches, the raw number stays as the
                                        // label.
                                        msg_from = cursor.getString(0);      //0 is the index in the projection
                                    }
                                    cursor.close();
                                }
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                msg_from += " " + msg;
                            }
                            // The cut happens before filtering, so the sent text is at most 12
                            // chars and can be shorter once non-ASCII chars are removed. For
                            // example, "Anna Smith Hello" becomes "Anna Smith H".
                            if (msg_from.length() > 12)
                                msg_from = msg_from.subSequence(0, 12).toString();
                            if (!isInputValid("[A-Za-z0-9,\\s#\\-.]+", msg_from)) {
                                // Runs only when some char is outside the allowed set, and then
                                // removes only non-ASCII chars, so ASCII such as "!" stays. "José"
                                // becomes "Jos".
                                msg_from = msg_from.replaceAll("\\P{InBasic_Latin}", "");
                            }
                            log.debug(TAG + " : Notification Listener request(onReceive- SMSReceiver) :sendCallAndTextNotifications Ready to write data on SAS89");
                            sendCallAndTextNotifications(1, msg_from.length(), msg_from.toCharArray());
                        }
                    } catch (Exception e) {
                        log.error(TAG + " SmsReceiver:onReceive error :" + Log.getStackTraceString(e));
                        // Any failure still sends what was gathered so far. If it happened before
                        // the sender was read, this sends an empty, zero-length notice.
                        sendCallAndTextNotifications(1, msg_from.length(), msg_from.toCharArray());
                    }
                }
            }
        }
    }

    /**
     * Sends the caller as type 0, once per call, when the "SAS89Calls" setting is 1.
     */
    public class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                return;
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && !ring) {

                log.debug(TAG + " : Notification Listener request(onReceive- CallReceiver) : SAS89Calls : " + String.valueOf(sharedPreferencesNotification.getInt("SAS89Calls", 0)));

                if (sharedPreferencesNotification.getInt("SAS89Calls", 0) == 0x01) {
                    String name = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // Hidden or unavailable numbers stop here with no notice, and ring stays
                    // false.
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    /*************** Contact ID *****************/
                    int permissionCheck = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                    }
                    if (permissionCheck == 0) {
                        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(name));
                        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
                        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                name = cursor.getString(0);      //0 is the index in the projection
                            }
                            cursor.close();
                        }
                    }
                    if (!isInputValid("[A-Za-z0-9,\\s#\\-.]+", name)) {
                        name = name.replaceAll("\\P{InBasic_Latin}", "");
                    }
                    // Filtering comes first here, so the result is always at most 12 chars.
                    if (name.length() > 12) {
                        name = name.subSequence(0, 12).toString();


                    }

                    int CNameLength = name.toCharArray().length;

                    log.debug(TAG + " : Notification ListenerRequest(onReceive- CallReceiver) : Ready to write data on SAS89 " + " name: " + "datalength: " + CNameLength + "---CNameArray--" + Arrays.toString(name.toCharArray()));
                    sendCallAndTextNotifications(0, CNameLength, name.toCharArray());
                    // Set only after a send, so a later RINGING before IDLE is ignored.
                    ring = true;
                }
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                callReceived = true;
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                ring = false;
                callReceived = false;
            }
        }
    }

    public class MyBinder extends Binder {

        /**
         * For local binding, this hands the caller the running service instance.
         */
        ScannerServiceSAS89 getService() {
            return ScannerServiceSAS89.this;
        }


    }
}
