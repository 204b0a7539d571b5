/*
 * A feedback screen where the user ticks issue entries in a grid and types a message, then sends
 * both by e-mail. The grid lists "app", "other" and each added device. The Next label is colored
 * active only while at least one issue is selected and the text has 50 or more characters, and a
 * tap checks both again. When both pass and a network is connected, SendLogs builds an ACTION_SEND
 * intent in the background, may attach a zip of two database files, and opens a chooser. A shared
 * Constants flag set before the chooser makes onResume pop back to the overview screen.
 */
package com.cydezo.healthcoach.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.more.ZipArchive;
import com.cydezo.healthcoach.navigation.adapter.CustomCheckBoxAdapter;
import com.cydezo.healthcoach.overview.OverviewScreenNew;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.healthcoach.widget.cs_edittext.HFEditTextRobotoRegular;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.ExpandableHeightGridView;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYAppCompatActivity;
import com.cydezo.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * File Description: This class is used for displaying contact fragment HFY.
 */
public class ContactFragmentHFY extends BaseFragment {
    /**
     * Screen id one above ExportFragment's, passed to setTrackerScreenName when the view is
     * created.
     */
    public static final int TAG_ID = ExportFragment.TAG_ID+1;
    String temp;
    private CustomCheckBoxAdapter customCheckBoxAdapter;
    private HFTextviewRobotoMedium tvNext, tvLoggingActivate;
    private CheckBox chkSendLog;
    private HFEditTextRobotoRegular etFeedback;
    private ExpandableHeightGridView gvSelectIssue;
    /**
     * True after onCreate, so the first view build runs init and the first onResume clears the
     * feedback text. onResume then sets it false, so a view rebuilt from the back stack reuses the
     * existing adapter and its selections.
     */
    public boolean isRequiredToLoad;
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);;
    String SOURCE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()+"/HealthForYou";
    /**
     * Base path only; a millisecond timestamp and ".zip" are appended before it is stored in
     * Constants.destinationPath.
     */
    String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HealthForYouLogs";
    private String TAG = SettingsListViewFragment.class.getSimpleName();
    private ContactFragmentDetail contactFragmentDetail;
    private DeviceDataHelper deviceDataHelper;
    private ArrayList<String> displayedDevices = new ArrayList<>();
    private TextWatcher textWatcher;
    /**
     * Empty until a SendLogs run sets a timestamped zip path under the app files directory; while
     * empty, deletePreviousFiles does nothing.
     */
    private String DBZipDestinationPath = "";
    private AlertDialog alertDialog;
    /**
     * At most one send task is meant to run; starting a new send cancels a still-running one.
     */
    private SendLogs sendLogs;
    private GIFHorizontalProgressDialog progressDialog = null;


    /**
     * Display user device name
     */
    public static String getDeviceName() {
        // The check is case-sensitive: manufacturer "HTC" with model "HTC One" gives "HTC One",
        // while "samsung" with "SM-G991B" gives "Samsung SM-G991B".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Returns "" for null or empty input and only upper-cases the first character, leaving the
     * rest unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first load so onViewCreated builds the issue list and onResume resets the text
        // once.
        isRequiredToLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        return inflater.inflate(R.layout.fragment_contact_hfy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        displayToolbar();
        // Each view build gets a fresh timestamped path in the shared Constants field; onResume
        // writes a new one again.
        Constants.destinationPath = destinationPath + "_" + new Date().getTime() + ".zip";
        tvNext = (HFTextviewRobotoMedium) view.findViewById(R.id.tvNext);
        chkSendLog = (CheckBox) view.findViewById(R.id.chkSendLog);
        etFeedback = (HFEditTextRobotoRegular) view.findViewById(R.id.etFeedback);
        gvSelectIssue = (ExpandableHeightGridView) view.findViewById(R.id.gvSelectIssue);
        gvSelectIssue.setExpanded(true);
        tvLoggingActivate = (HFTextviewRobotoMedium) view.findViewById(R.id.tvLoggingActivate);
        tvLoggingActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail fragment is created once and reused; the isAdded check keeps it from
                // being pushed a second time while it is already on the stack.
                if (contactFragmentDetail == null) {
                    contactFragmentDetail = new ContactFragmentDetail();
                }
                if (!contactFragmentDetail.isAdded()) {
                    ((HFYAppCompatActivity) getActivity()).pushFrg(contactFragmentDetail);
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // The Next label's color is only a hint, so both rules are checked again on tap;
                // the message length counts characters, not words.
                boolean allProblemsValid = customCheckBoxAdapter.selectedProblem.size() > 0;
                boolean isFeedbackSufficientLength = etFeedback.getText().toString().length() >= 50;

                // Order picks the message: both missing comes first, then no issue, then short
                // text. For example, two issues with 30 characters shows the
                // Feedback_lbl_placeholder alert.
                if (!allProblemsValid && !isFeedbackSufficientLength) {
                    showAlertDialog(R.string.Feedback_alert_BothValidation);
                } else if (!allProblemsValid) {
                    showAlertDialog(R.string.Feedback_Alert_ProblemValidation);
                } else if (!isFeedbackSufficientLength) {
                    showAlertDialog(R.string.Feedback_lbl_placeholder);
                } else {
                    sendLogFiles();
                }
            }
        });

        // The listener does nothing; the checkbox state is read only when SendLogs builds the
        // mail.
        chkSendLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });


        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit; it uses the adapter's current selection, so it assumes init
                // has already created customCheckBoxAdapter.
                if (s.toString().length() < 50 || customCheckBoxAdapter.selectedProblem.size() <= 0)
                    setNextButton(false);
                else
                    setNextButton(true);

            }
        };
        // On later view builds init is skipped and the adapter kept from the first build is
        // attached again.
        if (isRequiredToLoad) {
            init();
        }
        etFeedback.addTextChangedListener(textWatcher);
        gvSelectIssue.setAdapter(customCheckBoxAdapter);
        // Next starts inactive on every view build until the watcher or setEnable recolors it.
        setNextButton(false);


    }

    /**
     * Alert dialog to show validation message
     * @param message Subject to show the error message
     */
    private void showAlertDialog(int message) {
        // Any alert still showing is dismissed before the new one is created, so only one is
        // visible. The OK button dismisses whichever dialog the field holds at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        builder.setMessage(getResources().getString(message));
        builder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Combines the caller's selection flag with the 50-character rule; either failing colors Next
     * inactive.
     */
    public void setEnable(boolean isSelect) {
        if (isSelect && etFeedback.getText().toString().length() >= 50)
            setNextButton(true);
        else
            setNextButton(false);
    }

    /**
     * Only the text color changes; the click listener stays active, and the tap handler does the
     * real validation.
     */
    public void setNextButton(boolean isEnable) {
        tvNext.setTextColor(isEnable ? getResources().getColor(R.color.buttonsControls_text_active) : getResources().getColor(R.color.buttonsControls_text_inactive));
    }


    /**
     * Function to initialize components.
     */
    private void init() {
        deviceDataHelper = new DeviceDataHelper(getContext());
        // Clearing first keeps repeated init calls from duplicating entries.
        displayedDevices.clear();
        // "App" and "other" go at indices 0 and 1, ahead of the devices; getDeviceInformation
        // relies on this and lists devices from index 2 on.
        displayedDevices.add(getResources().getString(R.string.Contact_lbl_app));
        displayedDevices.add(getResources().getString(R.string.Contact_lbl_other));

        getDeviceList();

        // The adapter is built after the list is complete and receives this fragment along with
        // the list.
        customCheckBoxAdapter = new CustomCheckBoxAdapter(this, displayedDevices);


    }

    /**
     * Function to display added devices
     */
    private void getDeviceList() {
        // Appends the names returned by the helper after the two fixed entries.
        displayedDevices.addAll(deviceDataHelper.getAddedDevice());
    }

    /**
     * Function to display toolbar dynamically.
     */
    private void displayToolbar() {
        // Sets up the activity's shared toolbar: a white background, no info, initials or profile
        // icons, and a back arrow that calls the activity's onBackPressed. It fails if the
        // activity has no such toolbar.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView icon = toolbar.findViewById(R.id.ivInfo);
        icon.setVisibility(View.GONE);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.nav_item_contact));
        title.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        TextView initials = toolbar.findViewById(R.id.initials);
        initials.setVisibility(View.GONE);
        ImageView profilePicIcon = toolbar.findViewById(R.id.ibProfile);
        profilePicIcon.setVisibility(View.GONE);
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Function to create zip and send mail
     */
    protected void sendLogFiles() {
        // Without a connected network only the no-internet alert is shown. Otherwise any running
        // task is cancelled and a new one runs on the thread-pool executor.
        if (haveInternet()) {
            if (sendLogs != null && sendLogs.isRunning) {
                sendLogs.cancel(true);
            }
            sendLogs = new SendLogs();
            sendLogs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            showAlertDialog(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet);
        }
    }

    /**
     * Create zip using ZipArchive class
     * @param sourceFolder Folder to zip in
     * @param destinationPath path to store zip
     */
    private boolean createZip(String sourceFolder, String databaseLocation2, String destinationPath) {


        try {
            // Both files are written to the same destination path. A failure is logged and gives
            // false, so the caller does not attach the path.
            ZipArchive.zip(sourceFolder, destinationPath, "WmTfYa?anLG");
            ZipArchive.zip(databaseLocation2, destinationPath, "WmTfYa?anLG");
            return true;

        } catch (Exception exception) {
            log.error(TAG + " createZip - error:", exception);
            return false;
        }
    }

    /**
     * Delete previous database zip file
     * @param databaseZipDestinationPath path from where it should be deleted
     */
    private void deletePreviousFiles(String databaseZipDestinationPath) {
        // The argument only gates the cleanup. Every file in the app files directory whose name
        // ends in ".zip" and contains "HealthForYouDatabaseZip_" is deleted, not just the given
        // path. Any exception, such as a null listing, is logged and ignored.
        if (!TextUtils.isEmpty(databaseZipDestinationPath)) {
            try {
                String path = getActivity().getFilesDir().getPath();
                File f = new File(path);
                File[] files = f.listFiles();

                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {

                        if (files[i].getName().endsWith(".zip") && files[i].getName().contains("HealthForYouDatabaseZip_")) {
                            files[i].delete();
                        }
                    }
                }
            } catch (Exception e) {
                log.error(TAG + " deletePreviousFiles - error:", e);
            }
        }
    }

    /**
     * Get device details
     * @return String containing device details
     */
    public String getDeviceInformation() {
        // If the package lookup fails, appVersion stays "" and the line reads just " V".
        String body = new String();
        String version = Build.VERSION.RELEASE;
        String appVersion = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuilder problem = new StringBuilder("");
        // Selected problems are joined with ", ", for example ["App", "Other"] gives "App, Other".
        if (customCheckBoxAdapter.selectedProblem != null && customCheckBoxAdapter.selectedProblem.size() > 0) {
            for (int i = 0; i < customCheckBoxAdapter.selectedProblem.size(); i++) {
                problem.append(customCheckBoxAdapter.selectedProblem.get(i));
                if (i != customCheckBoxAdapter.selectedProblem.size() - 1)
                    problem.append(", ");

            }
        }
        StringBuilder connectedDevice = new StringBuilder("");
        // Only entries from index 2 count as connected devices, so with just the two fixed entries
        // the device line is empty.
        if (displayedDevices != null && displayedDevices.size() > 2) {
            for (int i = 2; i < displayedDevices.size(); i++) {
                connectedDevice.append(displayedDevices.get(i));
                if (i != displayedDevices.size() - 1)
                    connectedDevice.append(", ");
            }
        }
        // The mail body is the intro text, a block between "---" lines with app version, Android
        // release, phone name, devices and problem types, then the closing text followed by the
        // user's message.
        body = getResources().getString(R.string.Feedback_mail_body) + "\n\n" +
                " ---\n" +
                getResources().getString(R.string.Feedback_mail_body_version_hfy) + " V" + appVersion + "\n" +
                getResources().getString(R.string.Feedback_mail_body_operatin_system) + " " + "Android " + version + "\n" +
                getResources().getString(R.string.Feedback_mail_body_smartphone) + " " + getDeviceName() + "\n" +
                getResources().getString(R.string.Feedback_mail_body_connected_device) + " " + connectedDevice.toString().trim() + "\n" +
                getResources().getString(R.string.Feedback_mail_ProblemType) + ":\n" +
                problem.toString().trim() + "\n" +
                "---\n\n" +
                getResources().getString(R.string.Feedback_mail_body_end) + "\n\n" + etFeedback.getText().toString();
        return body;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes database zips from earlier sends, for example when returning from the mail
        // chooser.
        deletePreviousFiles(DBZipDestinationPath);
        Constants.destinationPath = destinationPath + "_" + new Date().getTime() + ".zip";
        // The flag is set just before the chooser opens; on return it is cleared and fragments are
        // removed up to the overview screen, so this runs once per send.
        if (Constants.isSendFeedbackMail) {
            if (((HFYAppCompatActivity) getActivity()) != null) {
                Constants.isSendFeedbackMail = false;
                ((HFYAppCompatActivity) getActivity()).removeFrgTill(OverviewScreenNew.class.getSimpleName());
            }
        }
        // Clears the feedback only on the first resume after onCreate.
        if (isRequiredToLoad) {
            isRequiredToLoad = false;
            etFeedback.setText("");
        }
        customCheckBoxAdapter.notifyDataSetChanged();
    }

    /**
     * Used for checking network connection.
     *
     * @return true if internet is present otherwise false.
     */
    public boolean haveInternet() {
        // True only when there is an active network and it reports connected.
        NetworkInfo info = ((ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Runs in the background to build the mail intent, showing the progress dialog before and
     * hiding it after. An exception leaves intent null so no chooser opens, and cancellation goes
     * through onCancelled instead of onPostExecute.
     */
    private class SendLogs extends AsyncTask<Void, Void, Void> {
        Intent intent = null;
        /**
         * Set in onPreExecute and cleared in onPostExecute or onCancelled; callers read it to
         * decide whether to cancel.
         */
        public boolean isRunning;

        @Override
        protected void onPreExecute() {
            isRunning = true;
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A new timestamped name per run; the field is what onResume later passes to
                // deletePreviousFiles.
                DBZipDestinationPath = getActivity().getFilesDir() + "/HealthForYouDatabaseZip_" + new Date().getTime() + ".zip";
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Lets the app that receives the intent read the attached content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Text_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Text_EmailSubject));
                intent.putExtra(Intent.EXTRA_TEXT, getDeviceInformation());
                intent.setType(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Txt_DocType));
                // The database zip is attached only when the send-log box is checked and the zip
                // was written. Otherwise the mail carries text only.
                if (chkSendLog.isChecked()
                        && createZip(getActivity().getDatabasePath("HealthForYou.db").getPath(), getActivity().getDatabasePath("Logger.db").getPath(), DBZipDestinationPath)) {
                    intent.putExtra(Intent.EXTRA_STREAM, Utilities.getUri(getActivity(), DBZipDestinationPath));
                }
            } catch (Exception e) {
                log.error(TAG + " SendLogs - error:" + e.getMessage());
                intent = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cancelProgressDialog();
            // A null intent means building it threw, so nothing is started.
            if (intent != null) {
                // Set before the chooser so this fragment's next onResume navigates back to the
                // overview.
                Constants.isSendFeedbackMail = true;
                startActivity(Intent.createChooser(intent, getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Txt_Send_Email)));
            }
            isRunning = false;
        }

        @Override
        protected void onCancelled() {
            // Also called when onPause or a new send cancels the task, so the dialog is hidden and
            // the flag cleared without opening a chooser.
            isRunning = false;
            cancelProgressDialog();
            super.onCancelled();
        }
    }

    /**
     * Cancel the progress dialog
     */
    private void cancelProgressDialog() {
        try {
            // Dismisses only a visible dialog; failures are logged, not thrown.
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            log.error(TAG + " cancelProgressDialog- error:" + e.getMessage(),e);
        }
    }
    /**
     * Show loading indicator
     */
    private void showProgressDialog() {
        try {
            if (progressDialog == null) {
                // The dialog instance is obtained once and reused for later sends.
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
            progressDialog.setCancelable(false);
            Activity activity = getActivity();
            // Shown only when the activity is alive and the dialog is not already visible, which
            // avoids showing it twice.
            if (progressDialog != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()
                    && !progressDialog.isVisible()) {
                progressDialog.show(activity.getFragmentManager(), TAG);
            }
        } catch (Exception e) {
            log.error(TAG + " showProgressDialog- error:" + e.getMessage(),e);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen hides the dialog and cancels a running send, so onPostExecute does
        // not start the chooser after the screen is gone.
        cancelProgressDialog();
        if(sendLogs!=null && sendLogs.isRunning){
            sendLogs.cancel(true);
        }
        super.onPause();
    }
}
