/*
 * Shows a crash screen after an uncaught error and sends the crash data to logs and, on request,
 * an email. The static helpers run in the failing process: getDeviceInfo builds a text summary,
 * getIntentExtraForCrashReportFile packs it with the throwable and process id into an Intent, and
 * openCrashDialog launches the given Intent and kills the process. The activity then reads those
 * extras back in addDetails, writes them to logcat and the crash_log logger, and shows a
 * non-cancelable dialog whose button relaunches the app. sendEmail gathers optional attachments
 * through addAttachments, which relies on the intent field that addDetails sets.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obbetia.connect.healthmanager.core.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CrashDialog extends Activity {
    private static final String TAG = "CrashDialog";
    private Dialog alertDialog = null;
    /**
     * Attachment flags: index 0 adds the device information file and index 1 adds the two log
     * files in addAttachments.
     */
    private boolean[] checkedOptions = null;
    /**
     * Attached by sendEmail only when non-null.
     */
    private File fileCrashReport = null;
    private File fileErrorLog = null;
    private File fileDataTransfer = null;
    private File fileSystemInformation = null;
    /**
     * Cached by addDetails from getIntent() and read by addAttachments, so addDetails has to run
     * before addAttachments.
     */
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            alertDialog = new Dialog(CrashDialog.this, R.style.CustomDialog);
            alertDialog.setContentView(R.layout.alert_dialog_layout);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so back or an outside tap cannot close it; the button is the only
            // way out, and it also finishes the activity.
            alertDialog.setCancelable(false);
            Button buttonOK = (Button) alertDialog.findViewById(R.id.buttonCancel);
            // All flags start false, so addAttachments adds no files until one is set to true.
            checkedOptions = new boolean[]{false, false, false};
            // Logs the crash as soon as the activity is created, before the dialog is shown.
            addDetails("OnCreate");
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // entry; the resulting exception, like any launch failure, is swallowed so
                    // that finish still runs.
                    try {
                        // Relaunch the application from its launcher entry
                        Intent i = getBaseContext().getPackageManager().
                                getLaunchIntentForPackage(getBaseContext().getPackageName());
                        // CLEAR_TOP removes activities above the launch activity if it is already
                        // in the task, and NEW_TASK starts it as a task root.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception ex) {
                    }
                    CrashDialog.this.finish();
                    return;
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            Log.e(TAG, "onCreate error: " + Log.getStackTraceString(ex));
            // If building the dialog fails, the crash is still logged before the process exits
            // with status 10.
            addDetails("OnCreateException");
            System.exit(10);
        }
    }

    /**
     * Returns before logging anything when there is no launching intent; any failure while logging
     * exits the process with status 10.
     */
    public void addDetails(String _method) {
        try {
            intent = this.getIntent();
            if (intent == null)
                return;

            Logger logger = LoggerFactory.getLogger("crash_log");
            // The throwable is stored as a Serializable extra by getIntentExtraForCrashReportFile;
            // a missing extra gives null, which skips the logcat line but not the logger line.
            Throwable throwable = (Throwable) intent.getSerializableExtra("throwable");
            if (throwable != null) {
                Log.e(TAG, "Crash exception:" + Log.getStackTraceString(throwable));
            }
            logger.error("Crash Log : " + intent.getStringExtra("deviceInfo") + " : " + Log.getStackTraceString(throwable));
        } catch (Exception ex) {
            Log.e(TAG, "addDetails - error:" + Log.getStackTraceString(ex));
            System.exit(10);
        }
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE message with a fixed subject, greeting and recipient,
     * attaches file URIs and lets the user pick a mail app through a chooser.
     */
    public void sendEmail() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Crash Report");
        intent.putExtra(Intent.EXTRA_TEXT, "Hello Support,");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        // Sets the intent field that addAttachments reads below, and logs the crash once more.
        addDetails("sendEmail");
        if (fileCrashReport != null) {
            uris.add(Uri.fromFile(fileCrashReport));
        }
        uris.addAll(addAttachments());
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(intent, "Email:"));
    }

    /**
     * Returns file URIs for the checked options, all inside a HealthManager folder at the root of
     * external storage; with no flag set the list is empty.
     */
    public ArrayList<Uri> addAttachments() {
        String bluetoothDirectory = Environment.getExternalStorageDirectory() + File.separator;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (checkedOptions[0] == true) {
            String deviceInformation = intent.getStringExtra("deviceInfo");
            // Overwrites system_info.txt with a header and the deviceInfo extra. If the file
            // cannot be opened, the stack trace is printed and the URI is still added.
            fileSystemInformation = new File(new File(bluetoothDirectory + "HealthManager" + File.separator), "system_info.txt");
            PrintWriter out;
            try {
                out = new PrintWriter(fileSystemInformation);
                out.println("=====================Device Information===============");
                out.println();
                out.print(deviceInformation);
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            uris.add(Uri.fromFile(fileSystemInformation));
        }
        if (checkedOptions[1] == true) {
            // These log files are only referenced here, not written or checked for existence.
            fileErrorLog = new File(new File(bluetoothDirectory + "HealthManager" + File.separator), "errors.log");
            fileDataTransfer = new File(new File(bluetoothDirectory + "HealthManager" + File.separator), "data_transfer.log");
            Uri logFile = Uri.fromFile(fileErrorLog);
            Uri datatransferFile = Uri.fromFile(fileDataTransfer);

            uris.add(logFile);
            uris.add(datatransferFile);
        }
        return uris;
    }

    /**
     * Same as the five-argument form with a null thread.
     */
    public static Intent getIntentExtraForCrashReportFile(Intent _intent, String mAppName, String deviceInfo, Throwable e) {
        return getIntentExtraForCrashReportFile(_intent, mAppName, deviceInfo, null, e);
    }

    /**
     * Fills the given Intent, or a new one when _intent is null, and returns it. deviceInfo must
     * be non-null because toString is called on it; the throwable fits a Serializable extra
     * because every Throwable is Serializable.
     */
    public static Intent getIntentExtraForCrashReportFile(Intent _intent, String mAppName, String deviceInfo, Thread t, Throwable e) {
        Intent intent;

        if (_intent == null) {
            intent = new Intent();
        } else {
            intent = _intent;
        }
        intent.putExtra("applicationName", mAppName);
        intent.putExtra("throwable", e);
        intent.putExtra("deviceInfo", deviceInfo.toString());
        // Records the id of the process that calls this method.
        intent.putExtra("pid", android.os.Process.myPid());
        return intent;
    }

    /**
     * Returns one "Label: value" line per property, each ending in a newline. An exception stops
     * the list and the lines built so far are returned, so the result can be partial but is never
     * null.
     */
    public static String getDeviceInfo(Context cx) {
        StringBuilder deviceInfo = new StringBuilder();
        try {
            Date dt = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            deviceInfo.append("Phone Model: " + Build.MODEL);
            deviceInfo.append('\n');
            deviceInfo.append("Android Version: " + Build.VERSION.RELEASE);
            deviceInfo.append('\n');
            deviceInfo.append("Application Version: " + Utilities.getCurrentApplicationVersion(cx));
            deviceInfo.append('\n');
            deviceInfo.append("Date: " + dateFormat.format(dt));
            deviceInfo.append('\n');
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("h:mm a", Locale.getDefault());
            deviceInfo.append("Time: " + dateFormat1.format(dt));
            deviceInfo.append('\n');
            // A default locale of en_US is written as en-US.
            deviceInfo.append("App Culture: " + Locale.getDefault().toString().replace("_", "-"));
            deviceInfo.append('\n');
            deviceInfo.append("Device Culture: " + Utilities.getDefaultLocale());
            deviceInfo.append('\n');
            deviceInfo.append("Wi-fi: " + Utilities.haveWifi(cx));
            deviceInfo.append('\n');
            deviceInfo.append("Mobile Data: " + Utilities.haveMobileDataConnection(cx));
            deviceInfo.append('\n');
            deviceInfo.append("Manufacturer: " + Build.MANUFACTURER);
            deviceInfo.append('\n');
            deviceInfo.append("User: " + Build.USER);
            deviceInfo.append('\n');
            deviceInfo.append("Board: " + Build.BOARD);
            deviceInfo.append('\n');
            deviceInfo.append("Brand: " + Build.BRAND);
            deviceInfo.append('\n');
            deviceInfo.append("Device: " + Build.DEVICE);
            deviceInfo.append('\n');
            deviceInfo.append("Host: " + Build.HOST);
            deviceInfo.append('\n');
            deviceInfo.append("Build Number: " + Build.ID);
            deviceInfo.append('\n');
            deviceInfo.append("Product: " + Build.PRODUCT);
            deviceInfo.append('\n');
        } catch (Exception ex) {
            Log.e(TAG, "getDeviceInfo - error:" + Log.getStackTraceString(ex));
        }

        return deviceInfo.toString();
    }

    public static void openCrashDialog(Context cx, Intent _intent) {
        try {
            // NEW_TASK is needed because cx may not be an Activity; setFlags replaces any flags
            // already on the intent.
            _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cx.startActivity(_intent);

            // startActivity only hands the request to the system, so the process is killed right
            // afterwards; System.exit(10) runs only if killProcess returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Exception ex) {

            Log.e(TAG, "openCrashDialog - error:" + Log.getStackTraceString(ex));
        }

    }
}
