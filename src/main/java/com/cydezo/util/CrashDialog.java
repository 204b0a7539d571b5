/*
 * Shows a crash notice in a fresh activity after an uncaught error and can relaunch the app.
 * openCrashDialog(context, thread, throwable) gathers device details with getDeviceInfo and packs
 * them, with the throwable and the process id, into an intent through
 * getIntentExtraForCrashReportFile; it then starts this activity and ends the crashed process.
 * onCreate reads those extras through addDetails to write a crash log, then shows a non-cancelable
 * dialog whose button restarts the app. sendEmail and addAttachments build an email with optional
 * log files; they depend on onCreate having set checkedOptions and on addDetails having set the
 * intent field.
 */
package com.cydezo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.content.pm.ActivityInfo;

import com.obbetia.connect.healthmanager.core.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;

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
     * Flags that choose what addAttachments adds: index 0 is device information, and index 1 is
     * the error log and the data transfer log; onCreate starts all of them as false.
     */
    private boolean[] checkedOptions = null;
    private File fileCrashReport = null;
    private File fileErrorLog = null;
    private File fileDataTransfer = null;
    private File fileSystemInformation = null;
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            alertDialog = new Dialog(CrashDialog.this, R.style.CustomDialog);
            alertDialog.setContentView(R.layout.alert_dialog_layout);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            alertDialog.setCancelable(false);

            // The dialog's single button, found by the buttonCancel id, acts as the OK button.
            Button buttonOk = (Button) alertDialog.findViewById(R.id.buttonCancel);

            checkedOptions = new boolean[]{false, false, false};

            // Logs the crash before the dialog is shown, so the record is written whether or not
            // the button is ever tapped.
            addDetails("OnCreate");

            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // relaunch the app
                    try {
                        // Starts the app's launcher entry afresh with CLEAR_TOP and NEW_TASK; a
                        // failure here is only printed, and finish still runs.
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });

            alertDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "onCreate error: " + Log.getStackTraceString(e));
            addDetails("OnCreateException");
            // Any failure while building the dialog is logged, the crash record is attempted
            // again, and the process ends with status 10.
            System.exit(10);
        }
    }

    public void addDetails(String isFrom) {
        try {
            // Also stores the intent in the field that addAttachments later reads for the device
            // info.
            intent = getIntent();
            if (intent == null) {
                return;
            }
            Logger logger = LoggerFactory.getLogger("crash_log");
            // The throwable arrives as a serializable extra set by
            // getIntentExtraForCrashReportFile; when it is absent, the log line still carries the
            // device info, because Log.getStackTraceString gives an empty string for null.
            Throwable throwable = (Throwable) intent.getSerializableExtra("throwable");
            if(throwable != null)
                Log.e(TAG, "Crash exception:" + Log.getStackTraceString(throwable));
            logger.error("Crash Log : " + intent.getStringExtra("deviceInfo") + " : " + Log.getStackTraceString(throwable));
        } catch (Exception e) {
            // isFrom only labels this message, for example "OnCreate" or "sendEmail", so the
            // failing caller can be told apart.
            Log.e(TAG, "addDetails isFrom:" + isFrom + " - error:" + Log.getStackTraceString(e));
            System.exit(10);
        }
    }

    public void sendEmail() {

        ArrayList<Uri> uris = new ArrayList<Uri>();
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Crash Report");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello Support," );
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});

        // Must run before addAttachments, which reads the device info from the intent field that
        // this call sets.
        addDetails("sendEmail");
        if (fileCrashReport != null) {
            uris.add(Uri.fromFile(fileCrashReport));
        }
        uris.addAll(addAttachments());

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(emailIntent, "Email:"));
    }


    public ArrayList<Uri> addAttachments() {
        String path = Environment.getExternalStorageDirectory() + File.separator;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (checkedOptions[0]){
            // Writes the device info extra to system_info.txt in a HealthManager folder on
            // external storage; if the file cannot be opened, the trace is printed and the URI is
            // still added.
            String device_info = intent.getStringExtra("deviceInfo");
            fileSystemInformation = new File(new File(path + "HealthManager" + File.separator), "system_info.txt");
            PrintWriter out = null;
            try {
                out = new PrintWriter(fileSystemInformation);
                out.println("=====================Device Information===============");
                out.println();
                out.print(device_info);
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            uris.add(Uri.fromFile(fileSystemInformation));
        }
        if (checkedOptions[1]) {
            // These two logs are attached by path, without checking that the files exist.
            fileErrorLog = new File(new File(path + "HealthManager" + File.separator), "errors.log");
            fileDataTransfer = new File(new File(path + "HealthManager" + File.separator), "data_transfer.log");
            Uri errorLogUri = Uri.fromFile(fileErrorLog);
            Uri dataTransferUri = Uri.fromFile(fileDataTransfer);
            uris.add(errorLogUri);
            uris.add(dataTransferUri);
        }
        return uris;
    }

    public static Intent getIntentExtraForCrashReportFile(Intent intent, String applicationName, String deviceInfo, Throwable throwable) {
        // The thread is passed on as null, and the five-argument form does not store it either.
        return getIntentExtraForCrashReportFile(intent, applicationName, deviceInfo, null, throwable);
    }

    public static Intent getIntentExtraForCrashReportFile(Intent intent, String applicationName, String deviceInfo, Thread thread, Throwable throwable) {

        // Reports the stack trace and the device info through ApplicationMgmt before the extras
        // are built.
        ApplicationMgmt.sendSentry("UncaughtError:: throwable:" +Log.getStackTraceString(throwable) + "\nDeviceInfo:"+deviceInfo);

        // A null intent is replaced by an empty one, so callers may pass null.
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("applicationName", applicationName);
        intent.putExtra("throwable", throwable);
        intent.putExtra("deviceInfo", deviceInfo);
        // The current process id, which openCrashDialog later reads to choose the process to kill.
        intent.putExtra("pid", Process.myPid());
        return intent;
    }

    public static String getDeviceInfo(Context context) {
        StringBuilder deviceInfo = new StringBuilder();
        try {
            // The date and the time are both formatted from this one Date, so the two lines always
            // agree.
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            deviceInfo.append("Phone Model: ").append(android.os.Build.MODEL).append('\n');
            deviceInfo.append("Android Version: ").append(android.os.Build.VERSION.RELEASE).append('\n');
            deviceInfo.append("Application Version: ").append(com.obbetia.connect.healthmanager.core.util.Utilities.getCurrentApplicationVersion(context)).append('\n');
            deviceInfo.append("Date: ").append(sdf.format(d)).append('\n');
            sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
            deviceInfo.append("Time: ").append(sdf.format(d)).append('\n');
            // Uses the default locale with underscores turned into hyphens; for example, en_US
            // becomes en-US.
            deviceInfo.append("App Culture: ").append(Locale.getDefault().toString().replace("_", "-")).append('\n');
            deviceInfo.append("Device Culture: ").append(com.obbetia.connect.healthmanager.core.util.Utilities.getDefaultLocale()).append('\n');
            deviceInfo.append("Wi-fi: ").append(com.obbetia.connect.healthmanager.core.util.Utilities.haveWifi(context)).append('\n');
            deviceInfo.append("Mobile Data: ").append(com.obbetia.connect.healthmanager.core.util.Utilities.haveMobileDataConnection(context)).append('\n');
            deviceInfo.append("Manufacturer: ").append(android.os.Build.MANUFACTURER).append('\n');
            deviceInfo.append("User: ").append(android.os.Build.USER).append('\n');
            deviceInfo.append("Board: ").append(android.os.Build.BOARD).append('\n');
            deviceInfo.append("Brand: ").append(android.os.Build.BRAND).append('\n');
            deviceInfo.append("Device: ").append(android.os.Build.DEVICE).append('\n');
            deviceInfo.append("Host: ").append(android.os.Build.HOST).append('\n');
            deviceInfo.append("Build Number: ").append(android.os.Build.ID).append('\n');
            deviceInfo.append("Product: ").append(android.os.Build.PRODUCT).append('\n');
        }catch (Exception e){
            Log.e(TAG, "getDeviceInfo - error:" + Log.getStackTraceString(e));
        }
        return deviceInfo.toString();
    }


    public static void openCrashDialog(Context context, Thread thread, Throwable throwable){
        try {
            // The intent targets this activity and carries the app name string resource as
            // applicationName.
            openCrashDialog(context, getIntentExtraForCrashReportFile(new Intent(context, CrashDialog.class), context.getResources().getString(com.dalnenor.bleapi.R.string.app_name), getDeviceInfo(context), thread, throwable));
        }catch (Exception e){
            Log.e(TAG, "openCrashDialog - error:" + Log.getStackTraceString(e));
        }
    }

    public static void openCrashDialog(Context context, Intent intent){
        try {
            // NEW_TASK is needed because the context passed in need not be an activity; setFlags
            // also replaces any flags the intent already had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The activity is requested first; then the process named by the pid extra, which
            // defaults to the current one, is killed and the VM exits with status 10.
            Process.killProcess(intent.getIntExtra("pid", Process.myPid()));
            System.exit(10);
        }catch (Exception e){
            Log.e(TAG, "openCrashDialog - error:" + Log.getStackTraceString(e));
        }
    }
}
