/*
 * Shows a data-privacy agreement page and acts on the user's answer, deciding each step from the
 * extras of the launching intent (FromDrawer, FromLogin, FromReg, and a TAG extra compared with
 * TabbedActivity.TAG). The page text comes from the newest matching LegalInformation row, or from
 * a bundled asset when no row exists. Cancel or back from the login or tabbed path asks whether to
 * delete the account, and RemoveUserTask posts the removal for non-guest users. Disagree on the
 * drawer path runs GDPRDisAgreeTask, which posts a data deletion and then calls multiUserDelete.
 * multiUserDelete removes the local user, then either switches the static Constants fields to
 * another stored user or returns to the welcome screen.
 */
package com.cydezo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleUtilities;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.overview.OverviewScreenNew;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BaseFragmentActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.Cursor;

import org.json.JSONObject;

/**
 * The two AsyncTasks and the dialogs share this activity's fields: currentAccessToken,
 * webResponse, progressDialog and the preference objects. They also read and write the static
 * Constants fields such as USER_ID, EMAIL_ID and IS_GUEST.
 */
public class DataPrivacyActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "DataPrivacyActivity";
    /**
     * One above WelcomeScreenNew.TAG_ID; onCreate passes it to
     * ApplicationMgmt.setTrackerScreenName.
     */
    public static final int TAG_ID = WelcomeScreenNew.TAG_ID + 1;
    /**
     * logoutUser returns this value to tell multiUserDelete where to go next. TABBED means another
     * stored user was switched in, WELCOME means none remained, and NONE is returned only for a
     * null context. The integer codes 1, 2 and 0 are exposed through the getter.
     */
    public enum DeleteUserForGDPREmail{
        DELETE_THAN_TABBED(1),DELETE_THAN_WELCOME(2),DELETE_THAN_NONE(0);
        int whereUserWillRedirectAfterDelete;

        DeleteUserForGDPREmail(int whereUserWillRedirectAfterDelete) {
            this.whereUserWillRedirectAfterDelete = whereUserWillRedirectAfterDelete;
        }

        public int getWhereUserWillRedirectAfterDelete() {
            return whereUserWillRedirectAfterDelete;
        }

    }
    private final Logger log = LoggerFactory.getLogger(DataPrivacyActivity.class);
    private GIFHorizontalProgressDialog progressDialog = null;
    private Button btnAccept, btnCancel,btnDisAgree;
    private WebView webViewDataPrivacy;
    public UserDetails currentUserDetail;
    private HFYSecurePreferences securePreferences = null;
    private SharedPreferences sharedPreferences = null;
    UserDataHelper mUserDataHelper = null;
    /**
     * Each background task stores the refreshed token in currentAccessToken before
     * callRemoveWebService puts it in the Authorization header. webResponse is reset to "" in each
     * task's onPreExecute, so a failed or skipped call leaves it empty.
     */
    private String currentAccessToken, webResponse;
    private Intent allInfo;
    /**
     * Sent as the delete-response extra when the user declines the delete dialog on the tabbed
     * path.
     */
    public static final String DATA_PRIVACY_CANCEL_CLICK = "0";
    private LinearLayout llAcceptCancel;
    public static final String INTENT_KEY_TAG_NAME = "TAG";
    public static final String INTENT_KEY_TAG_DELETE_API_RESPONSE = "DeleteApiResponse";
    /**
     * Set only in isDisAgree. When true, handleOnBackAndCancelButton hands back presses to the
     * platform instead of opening a dialog or the welcome screen.
     */
    private boolean isFromDrawer = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.activity_data_privacy);
        allInfo = getIntent();
        // The secure store holds the per-user keys AccessToken_<id> and SyncIntervalTime_<id>. The
        // plain preferences hold the per-user permission flags that logoutUser removes.
        securePreferences = new HFYSecurePreferences(this, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
        mUserDataHelper = new UserDataHelper();
        // initViews must run before isDisAgree and selectGDPRData, because both use the views it
        // looks up. allInfo must be set before all three.
        initViews();
        isDisAgree();
        selectGDPRData();
    }

    /**
     * With FromDrawer equal to 1, only the Disagree button is visible, the Accept/Cancel row is
     * hidden, and the toolbar back icon is shown. Otherwise the back icon stays hidden, because
     * isShowDisAgree is passed as doShowBackButton.
     */
    private void isDisAgree() {
        boolean isShowDisAgree = false;
        if (allInfo.getIntExtra("FromDrawer", 0) == 1) {
            isFromDrawer = true;
            btnDisAgree.setVisibility(View.VISIBLE);
            llAcceptCancel.setVisibility(View.GONE);
            isShowDisAgree = true;
        }
        displayToolbar(R.id.toolbar_agreement, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title,
                R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
                getResources().getString(R.string.toolbar_lbl_agreement), true,isShowDisAgree);
    }

    /**
     * Reads at most one row, the newest by CreatedDate, that is not deleted and matches the
     * current language case-insensitively. Its Type is GDPRConsent on the drawer path and GDPR
     * otherwise. The asset fallback runs only when no row is found. A row whose Info is empty
     * leaves strHTML as "", so the page shows only the icon.
     */
    private void selectGDPRData() {
        String strHTML = "";
        String learnMoreHTMLString = "";
        String [] columnList = new String[1];
        columnList[0] = "Info";
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("LegalInformation", columnList,
                "Lower(Culture)=? AND Type=? AND IsDeleted=?", new String[]{Constants.LANGUAGE.toLowerCase(),
                        allInfo.getIntExtra("FromDrawer", 0) == 1 ? "GDPRConsent" : "GDPR", "0"}, null,
                null, "CreatedDate DESC", "1");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                learnMoreHTMLString = learnMoreHTMLString + cursor.getString(cursor.getColumnIndex("Info"));
                cursor.moveToNext();
            }
            cursor.close();
        }else{
            if (cursor != null) {
                cursor.close();
            }
            strHTML = getWebviewData(getString(R.string.data_privacy_html));
        }if (!learnMoreHTMLString.isEmpty()){
            strHTML=learnMoreHTMLString;
        }
        // Every openDatabase call in this class is paired with a closeDatabase once the query or
        // delete is done.
        DatabaseManager.getInstance().closeDatabase();
        // The base URL lets the relative src icon_app_share.png load from the InfoImages asset
        // folder. The viewport meta tag turns off zoom, and the style centres images above the
        // agreement text.
        webViewDataPrivacy.loadDataWithBaseURL("file:///android_asset/InfoImages/", "<header><meta name='viewport' content='width=device-width, " +
                "initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'></header><style>img {display: block;margin-left: " +
                "auto;margin-right: auto;}</style></head><br><body> <img class='doc_image' src=\"icon_app_share.png\" style=\"width:32%;\"><br>" + strHTML,
                "text/html", "utf-8",null);
        webViewDataPrivacy.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists from API 11 on, so software rendering is applied only there,
        // together with the transparent background set above.
        if (Build.VERSION.SDK_INT >= 11) {
            webViewDataPrivacy.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

    }


    /**
     * The file name comes from a string resource, so each resource locale can point to its own
     * file under data_privacy_gdpr.
     */
    private String getWebviewData(String fileName) {
        String filePath = "data_privacy_gdpr/" + fileName;
        return getAssetsDataPrivacy(filePath);
    }

    private void initViews() {
        btnDisAgree = findViewById(R.id.btnDisAgree);
        btnAccept = findViewById(R.id.btnAccept);
        btnCancel = findViewById(R.id.btnCancel);
        webViewDataPrivacy = findViewById(R.id.webViewDataPrivacy);
        llAcceptCancel = findViewById(R.id.llAcceptCancel);

        btnAccept.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDisAgree.setOnClickListener(this);
    }

    /**
     * Colours and ids are resource ids, resolved here. The title is shown only when doShowTitle is
     * true, and the back icon only when doShowBackButton is true. The toolbar is returned after it
     * becomes the support action bar.
     */
    public Toolbar displayToolbar(int id, int backgroundColor, int titleTextViewId, int backButtonId, int titleTextColor, int backButtonColor,
                                  String toolbarTitle, final boolean doShowTitle, boolean doShowBackButton) {
        Toolbar customToolBar = findViewById(id);
        customToolBar.setBackgroundColor(getResources().getColor(backgroundColor));
        setSupportActionBar(customToolBar);
        TextView textView = customToolBar.findViewById(titleTextViewId);
        textView.setTextColor(getResources().getColor(titleTextColor));
        textView.setText(toolbarTitle);
        textView.setVisibility(doShowTitle ? View.VISIBLE : View.GONE);
        ImageView img = customToolBar.findViewById(backButtonId);
        img.setVisibility(doShowBackButton ? View.VISIBLE : View.GONE);
        // The icon goes through the overridden onBackPressed, so it behaves the same as system
        // back and the Cancel button.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The action bar's own title is cleared so that only the custom TextView title appears.
        getSupportActionBar().setTitle("");
        return customToolBar;

    }

    @Override
    public void onClick(View v) {
        // Accept checks the callers in a fixed order: tabbed, then FromLogin, then FromReg, and
        // otherwise it just finishes. For example, an intent with TAG set to TabbedActivity.TAG
        // and FromLogin equal to 1 goes to the tabbed screen.
        switch (v.getId()) {
            case R.id.btnAccept:
                if (isCallFromTabbedActivity()) {
                    startTabbedScreenWithAccept();
                } else if (allInfo.getIntExtra("FromLogin", 0) == 1) {
                    startWelcomeScreenWithAccept();
                } else if (allInfo.getIntExtra("FromReg", 0) == 1) {
                    startPersonalInfoScreen();
                } else {
                    finish();
                }
                break;
            case R.id.btnCancel:
                handleOnBackAndCancelButton();
                break;
            case R.id.btnDisAgree:
                GDPRDisAgreeConfirmationDialog();
                break;
        }
    }

    /**
     * Proceed chooses by guest status and connectivity. A guest is always deleted locally through
     * multiUserDelete, online or offline. A non-guest needs a connection to run GDPRDisAgreeTask
     * and otherwise only sees the no-internet error.
     */
    private void GDPRDisAgreeConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(R.string.lbl_data_privacy_delete_disagree);
        builder.setCancelable(false);
        builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Proceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (haveInternet(true)) {
                    if (!Constants.IS_GUEST) {
                        new GDPRDisAgreeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        multiUserDelete();
                    }
                } else {
                    if (Constants.IS_GUEST) {
                        multiUserDelete();
                    } else {
                        showError(DataPrivacyActivity.this, getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
                    }
                }
            }
        });
        builder.setNegativeButton(com.obbetia.connect.healthmanager.data.R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Deletes the User row for the current Constants.USER_ID straight from the table, without
     * going through UserDataHelper.
     */
    private void updateActiveUser() {
        DatabaseManager.getInstance().openDatabase().delete("User", "UserId=?", new String[]{String.valueOf(Constants.USER_ID)});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Passes the registration extras on to PersonalInfoScreen. The newsletter keys are renamed
     * (PersonalisedNewsletter becomes isPersonalisedNewsletter), FromReg is forced to 1, and From
     * is set to WelcomeScreenNew's simple name.
     */
    private void startPersonalInfoScreen() {
        Intent intent = new Intent(DataPrivacyActivity.this, PersonalInfoScreen.class);
        intent.putExtra("EmailID", allInfo.getStringExtra("EmailID"));
        intent.putExtra("Password", allInfo.getStringExtra("Password"));
        intent.putExtra("FirstName", allInfo.getStringExtra("FirstName"));
        intent.putExtra("LastName", allInfo.getStringExtra("LastName"));
        intent.putExtra("isPersonalisedNewsletter", allInfo.getIntExtra("PersonalisedNewsletter", 0));
        intent.putExtra("isInformationNewsLetter", allInfo.getIntExtra("InformationNewsLetter", 0));
        intent.putExtra("From", WelcomeScreenNew.class.getSimpleName());
        intent.putExtra("isGuest", allInfo.getBooleanExtra("isGuest", false));
        intent.putExtra("FromReg", 1);
        log.debug(TAG + " email is already exist : "+allInfo.getBooleanExtra("EmailExist", false));
        intent.putExtra("EmailExist", allInfo.getBooleanExtra("EmailExist", false));
        startActivity(intent);
        finish();
    }

    /**
     * Delete confirmation. A non-guest who is online gets RemoveUserTask. A guest is sent to the
     * tabbed screen with "true" only on the tabbed path, and on any other path the dialog just
     * closes. Cancel returns to the tabbed screen with "0", or otherwise to the welcome screen.
     */
    private void userDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(R.string.lbl_data_privacy_delete);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.delete_string, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!Constants.IS_GUEST) {
                    if (haveInternet(true))
                        new RemoveUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        showError(DataPrivacyActivity.this, getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
                } else {
                    if (isCallFromTabbedActivity()) {
                        startTabbedScreenWithCancel("true");
                    }
                }
            }
        });
        builder.setNegativeButton(com.obbetia.connect.healthmanager.data.R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isCallFromTabbedActivity()){
                    startTabbedScreenWithCancel(DATA_PRIVACY_CANCEL_CLICK);
                }else{
                    startWelcomeScreenWithCancel();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void multiUserDelete() {
        //Logout
        DeleteUserForGDPREmail deleteResult = logoutUser(DataPrivacyActivity.this);
        if(deleteResult!=null) {
            // The timer is stopped through a cast of the shared tabbed-activity reference. Any
            // exception is logged and the deletion carries on.
            if (ApplicationMgmt.tabbedActivity != null) {
                try {
                    ((TabbedActivity) ApplicationMgmt.tabbedActivity).stopSyncTimer();
                } catch (Exception e) {
                    log.error(TAG + " multiUserDelete unable to stop sync timer - error:" + e.getMessage(), e);
                }
            }
            if (deleteResult == DeleteUserForGDPREmail.DELETE_THAN_WELCOME) {
                Intent intent = new Intent(DataPrivacyActivity.this, WelcomeScreenNew.class);
                // CLEAR_TASK together with NEW_TASK and CLEAR_TOP starts the welcome screen on a fresh task.
                // The tabbed resources are closed after this activity finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                //stop the all the tabbed related resources.
                ApplicationMgmt.closeTabbedActivity();
            } else if (deleteResult == DeleteUserForGDPREmail.DELETE_THAN_TABBED) {
                //Refresh the screen to get the valid data from next user.
                OverviewScreenNew.isRequireToRefresh = true;
                // onBackPressed is overridden, so this goes through handleOnBackAndCancelButton.
                // On the drawer path, where Disagree is shown, isFromDrawer ends in the platform's
                // back handling, unless FromLogin or the tabbed TAG is also set, in which case the
                // delete dialog opens.
                TabbedActivity.checkAndStartSyncViaGDPR = true;
                onBackPressed();
            }
        }
    }
    /**
     * checkForMultiUser has side effects. When another user remains, it has already deleted the
     * current user and their secure keys before returning 1. Both branches remove the permission
     * flags before Constants.USER_ID is reassigned; otherwise the next user's flags would be
     * removed instead.
     */
    public DeleteUserForGDPREmail logoutUser(AppCompatActivity context){
        if(context == null){
            return DeleteUserForGDPREmail.DELETE_THAN_NONE;
        }
        if(mUserDataHelper == null)
            mUserDataHelper = new UserDataHelper();
        // 0 means no other non-guest, non-deleted user is stored, so this user's data is cleared
        // and the caller goes to the welcome screen.
        if (checkForMultiUser(context) == 0) {
            //user table
            mUserDataHelper.deleteUser(Constants.USER_ID, context);

            //securePreferences
            securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
            securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
            sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_"
                    + Constants.USER_ID).apply();
            sharedPreferences.edit().remove("needToShowLocationPermissionForUser_"
                    + Constants.USER_ID).apply();
            BaseFragmentActivity.clearConstantForCurrentUser(context);
            return DeleteUserForGDPREmail.DELETE_THAN_WELCOME;
        } else {
            sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_"+Constants.USER_ID).apply();
            sharedPreferences.edit().remove("needToShowLocationPermissionForUser_"+Constants.USER_ID).apply();

            //get Next User Details and set user data in constant.
            currentUserDetail = mUserDataHelper.getCurrentUserDetails();
            // USER_ID is switched to the next user before updateNextUser and
            // setConstantFromUserDetails run, so those steps work on the new user.
            Constants.USER_ID = currentUserDetail.getUserId();

            mUserDataHelper.updateNextUser(true);
            setConstantFromUserDetails();
            return DeleteUserForGDPREmail.DELETE_THAN_TABBED;

        }
    }
    /**
     * Set user Data into Constant
     */
    private void setConstantFromUserDetails(){
        Constants.DOB = currentUserDetail.getDOB();
        Constants.FIRST_NAME = currentUserDetail.getFirstName();
        Constants.LAST_NAME = currentUserDetail.getLastName();
        Constants.Gender = currentUserDetail.getGender();
        Constants.HeightCM = currentUserDetail.getHeightCm();
        Constants.HeightFeet = currentUserDetail.getHeightFeet();
        Constants.HeightInch = currentUserDetail.getHeightInch();
        Constants.EMAIL_ID = currentUserDetail.getEmail();
        Constants.encryptedPassword = currentUserDetail.getEncryptedPassword();
        Constants.APP_DEVICE_ID = currentUserDetail.getDeviceId();
        Constants.isPersonalisedNewsletter = currentUserDetail.getPersonalisedNewsletter();
        Constants.isInformationNewsLetter = currentUserDetail.getInformationNewsLetter();
        Constants.IS_GUEST = currentUserDetail.getIsGuestUser();
        // A null identifier is stored as "", so later string building gets an empty part instead
        // of null.
        Constants.FINAL_IDENTIFIER = currentUserDetail.getFinalIdentifier()==null?"":currentUserDetail.getFinalIdentifier();
    }
    /**
     * Looks for any other user with IsGuestUser 0 and IsDeleted not 1. For example, with current
     * user 5 and non-guest user 7 stored, user 5 is deleted and 1 is returned. If only guest user
     * 9 remains, nothing is deleted here and 0 is returned.
     */
    private int checkForMultiUser(AppCompatActivity context) {
        int userCount = 0;
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("Select * from User where IsGuestUser=0 AND  "
                + "IsDeleted !=1 AND  UserId<> " + Constants.USER_ID, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            mUserDataHelper.deleteUser(Constants.USER_ID, context);

            //securePreferences
            securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
            securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
            userCount = 1;
        } else {
            userCount = 0;
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return userCount;
    }

    /**
     * Posts the map as Gson JSON using the stored identifier and currentAccessToken in the
     * Authorization header, so a task must set the token first. A 400 response returns the error
     * body. For other failing codes, getInputStream throws an IOException that reaches the calling
     * task's catch block. Only the connect timeout is set, at 60 seconds.
     */
    public String callRemoveWebService(String url, Map<Object, Object> data) throws IOException {
        InputStream is = null;
        String result = null;
        try {
            URL getUserUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) getUserUrl.openConnection();
            conn.setConnectTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Authorization", "Android#" + Constants.FINAL_IDENTIFIER + "#" + currentAccessToken);
            conn.connect();
            Gson json = new Gson();

            DataOutputStream wr = new DataOutputStream(
                    conn.getOutputStream());

            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // declared Content-Type.
            wr.write(json.toJson(data).getBytes());
            wr.flush();
            wr.close();

            int response = conn.getResponseCode();
            if (response != 200) {
                log.debug("Requested Url : " + url + " :: Response code : " + response);
            }

            // A 400 response carries its body in the error stream
            if (conn.getResponseCode() == 400) {
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }
            // Utilities.readInputStream turns the chosen stream into the returned string. The
            // finally block closes that stream even when reading fails.
            result = Utilities.readInputStream(is);
            conn.disconnect();
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return result;
    }


    /**
     * The remove endpoint gets the email and the stored encrypted password.
     */
    private Map<Object, Object> getUserInfoMap() {
        Map<Object, Object> nameValuePairs = new HashMap<Object, Object>();
        nameValuePairs.put("Email", Constants.EMAIL_ID);
        nameValuePairs.put("Password", Constants.encryptedPassword);
        return nameValuePairs;
    }

    /**
     * The deleteUserData endpoint gets only the email.
     */
    private Map<Object, Object> getDeleteUserInfoMap() {
        Map<Object, Object> nameValuePairs = new HashMap<Object, Object>();
        nameValuePairs.put("Email", Constants.EMAIL_ID);
        return nameValuePairs;
    }

    /**
     * Builds the token-request JSON by string concatenation. true leaves out CurrentAccessToken;
     * false adds the current in-memory token as a fifth field.
     */
    private String getAccessTokenJsonData(boolean appendOrRemoveAccessToken,
                                          String finalIdentifier) {
        String data = null;
        if (appendOrRemoveAccessToken) {
            data = "{" + "\"UserName\":\"" + Constants.EMAIL_ID + "\","
                    + "\"Password\":\"" + Constants.encryptedPassword + "\","
                    + "\"FinalIdentifier\":\"" + finalIdentifier + "\","
                    + "\"LoginPlatform\":\"" + "Android" + "\"" + "}";
        } else {
            data = "{" + "\"UserName\":\"" + Constants.EMAIL_ID + "\","
                    + "\"Password\":\"" + Constants.encryptedPassword + "\","
                    + "\"FinalIdentifier\":\"" + finalIdentifier + "\","
                    + "\"LoginPlatform\":\"" + "Android" + "\","
                    + "\"CurrentAccessToken\":\"" + currentAccessToken + "\"" + "}";
        }
        return data;
    }

    /**
     * Refreshes the access token, then posts the account removal. Whatever happens, onPostExecute
     * leaves the screen with the outcome in webResponse.
     */
    private class RemoveUserTask extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            webResponse = "";
            if (progressDialog == null)
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            log.info("Remove user task ongoing");
            // The dialog instance is shared. It is shown only if neither this instance nor the
            // static isShowing flag says a dialog is already up, which prevents a second show on
            // the fragment manager.
            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(), TAG);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {

                currentAccessToken = securePreferences.getString("AccessToken_" + Constants.USER_ID);

                // The stored token goes into the request body through the shared Utilities helper,
                // and the response is parsed as AccessToken JSON.
                String accessTokenResponse = GetAccessTokenService.callWebErvice(com.cydezo.util.Utilities.getAccessTokenJsonData(true, currentAccessToken, Constants.FINAL_IDENTIFIER));
                Gson json = new Gson();
                Log.i(TAG, "Get Access Token Response received");
                AccessToken token = json.fromJson(accessTokenResponse, AccessToken.class);
                // The removal is posted only when the status is exactly "Valid". Otherwise
                // webResponse stays "" and the tabbed screen receives an empty response.
                if (token.getUserStatus().equals("Valid")) {

                    // A changed token is saved under the current user's key, so later requests use
                    // the new one.
                    if (!currentAccessToken.equals(token.getAccessToken())) {
                        securePreferences.putString("AccessToken_" + Constants.USER_ID, token.getAccessToken());
                        currentAccessToken = token.getAccessToken();
                    }

                    securePreferences.putInt("SyncIntervalTime_" + Constants.USER_ID, token.getSyncIntervalTime());
                    webResponse = callRemoveWebService("https://sync.service.example/BHMCWebAPI/user/remove/", getUserInfoMap());
                }

            } catch (Exception e) {
                // Any failure, including a null or unparsable token response, is logged here. The
                // task still returns whatever webResponse holds.
                log.error("RemoveUserTask callWebApi", e);
            }
            return webResponse;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
            // Navigation does not depend on the result. Only the tabbed path passes webResponse on
            // as an extra.
            if (isCallFromTabbedActivity()) {
                startTabbedScreenWithCancel(webResponse);
            } else {
                startWelcomeScreenWithCancel();
            }
        }
    }

    /**
     * Same token refresh as RemoveUserTask, but it posts to deleteUserData with only the email.
     * Local deletion happens only after the server reports success.
     */
    private class GDPRDisAgreeTask extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            webResponse = "";
            // Dialog setup sits inside a try block, so a failure to show it is logged and the
            // background call still runs.
            try {
                if (progressDialog == null)
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                    progressDialog.show(getFragmentManager(), TAG);
                }
            } catch (Exception exp) {
                log.error(TAG + " GDPRDisAgreeTask-error:" + exp.getMessage(), exp);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                currentAccessToken = securePreferences.getString("AccessToken_" + Constants.USER_ID);
                String accessTokenResponse = GetAccessTokenService.callWebErvice(com.cydezo.util.Utilities.getAccessTokenJsonData(true, currentAccessToken, Constants.FINAL_IDENTIFIER));
                Gson json = new Gson();
                AccessToken token = json.fromJson(accessTokenResponse, AccessToken.class);
                if (token.getUserStatus().equals("Valid")) {
                    if (!currentAccessToken.equals(token.getAccessToken())) {
                        securePreferences.putString("AccessToken_" + Constants.USER_ID, token.getAccessToken());
                        currentAccessToken = token.getAccessToken();
                    }
                    securePreferences.putInt("SyncIntervalTime_" + Constants.USER_ID, token.getSyncIntervalTime());
                    //Call - delete user API
                    BleUtilities.writeDetailLogs(DataPrivacyActivity.this, TAG + " GDPRDisAgreeTask - ", "delete user data Api call", 1, true);
                    webResponse = callRemoveWebService("https://sync.service.example/BHMCWebAPI/user/deleteUserData/", getDeleteUserInfoMap());
                } else {
                    // A non-Valid token status leaves webResponse empty, so onPostExecute skips
                    // local deletion and only logs.
                    BleUtilities.writeDetailLogs(DataPrivacyActivity.this, TAG + " GDPRDisAgreeTask - ", "Login API response:" + accessTokenResponse, 1, true);
                }
            } catch (Exception ignore) {
                log.error(TAG + " GDPRDisAgreeTask InBackground - error:" + ignore.getMessage(), ignore);
            }
            return webResponse;
        }

        /**
         * Both cancel callbacks only log; nothing in this class cancels the task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            log.info(TAG + " GDPRDisAgreeTask onCancelled ");
        }

        @Override
        protected void onCancelled(String msg) {
            log.info(TAG + " GDPRDisAgreeTask onCancelled - cause:" + msg);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Success means a non-empty body whose Status string equals "0", ignoring case. An
                // empty result skips the JSON parse. Malformed JSON or a missing Status throws,
                // and that is logged below.
                if (!TextUtils.isEmpty(result) && new JSONObject(result).getString("Status").equalsIgnoreCase("0")) {
                    multiUserDelete();
                } else {
                    BleUtilities.writeDetailLogs(DataPrivacyActivity.this, TAG + " GDPRDisAgreeTask - ", "PostExecute unable to do complete API call for delete user. response:" + result, 1, true);
                }
            } catch (Exception ignoreError) {
                BleUtilities.writeDetailLogs(DataPrivacyActivity.this, TAG + " GDPRDisAgreeTask - ", "PostExecute Error:" + ignoreError.getMessage(), 1, true);
            }
            // The dialog is dismissed after multiUserDelete, which may already have started
            // another screen and finished this one.
            if (progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * System back, the toolbar back icon and the Cancel button all share this one path.
     */
    @Override
    public void onBackPressed() {
        handleOnBackAndCancelButton();
    }

    /**
     * The login and tabbed callers get the delete dialog, the drawer caller closes normally, and
     * any other caller, such as registration, returns to the welcome screen with a cancel result.
     */
    private void handleOnBackAndCancelButton() {
        if (allInfo.getIntExtra("FromLogin", 0) == 1 || isCallFromTabbedActivity()) {
            userDialog();
        } else if (isFromDrawer) {
            super.onBackPressed();
        } else {
            startWelcomeScreenWithCancel();
        }
    }

    /**
     * ApplicationMgmt.closeWelcomeScreenNew is called before a new WelcomeScreenNew is started;
     * the accept variant skips that call. setResult reaches the caller only if this screen was
     * started for a result.
     */
    private void startWelcomeScreenWithCancel() {
        Intent intent = new Intent(DataPrivacyActivity.this, WelcomeScreenNew.class);
        setResult(WelcomeScreenNew.DATA_PRIVACY_RESULT_CANCEL, intent);
        ApplicationMgmt.closeWelcomeScreenNew();
        startActivity(intent);
        finish();
    }

    private void startWelcomeScreenWithAccept() {
        Intent intent = new Intent(DataPrivacyActivity.this, WelcomeScreenNew.class);
        setResult(WelcomeScreenNew.DATA_PRIVACY_RESULT_ACCEPT, intent);
        startActivity(intent);
        finish();
    }

    private void startTabbedScreenWithAccept() {
        Intent intent = new Intent(DataPrivacyActivity.this, TabbedActivity.class);
        setResult(WelcomeScreenNew.DATA_PRIVACY_RESULT_ACCEPT, intent);
        startActivity(intent);
        finish();

    }

    /**
     * The extra holds the removal response: the server body, "" when the token step failed, "true"
     * for a guest, or "0" when the user declined.
     */
    private void startTabbedScreenWithCancel(String deleteApiResponse) {
        Intent intent = new Intent(DataPrivacyActivity.this, TabbedActivity.class);
        intent.putExtra(INTENT_KEY_TAG_DELETE_API_RESPONSE, deleteApiResponse);
        setResult(WelcomeScreenNew.DATA_PRIVACY_RESULT_CANCEL, intent);
        startActivity(intent);
        finish();
    }

    /**
     * True only when the TAG extra is present, non-empty and exactly equal to TabbedActivity.TAG.
     * A null intent or a missing extra gives false.
     */
    private boolean isCallFromTabbedActivity() {
        return allInfo != null && !TextUtils.isEmpty(allInfo.getStringExtra(INTENT_KEY_TAG_NAME)) && allInfo.getStringExtra(INTENT_KEY_TAG_NAME).equals(TabbedActivity.TAG);
    }

    /**
     * Reads the asset line by line and drops the line breaks, so text split across lines is joined
     * with no space. On an IOException it returns whatever was read, which may be "".
     */
    private String getAssetsDataPrivacy(String strFilePath) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = getAssets().open(strFilePath);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }
}
