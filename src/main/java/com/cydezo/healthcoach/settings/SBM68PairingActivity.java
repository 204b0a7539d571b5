/*
 * Shows a pairing instruction screen titled Settings_Device_SBM68 and, when Next is tapped, opens
 * SBM68DeviceSettingsScreen. It reuses the sbm67_activity_pairing layout but leaves its image view
 * untouched. onCreate stores the "From" code and the "device" object from the launching intent,
 * and onClick forwards both unchanged, so the fields carry data between the two screens.
 * onRequestPermissionsResult handles request code 5 by logging each result and alerting the user
 * about four permissions denied without a rationale. onPause closes any visible progress dialog.
 */
package com.cydezo.healthcoach.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.navigation.UnitFragment;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

public class SBM68PairingActivity extends BaseActivity implements OnClickListener  {

    /**
     * One greater than UnitFragment.TAG_ID, so changing that base value shifts this identifier
     * too.
     */
    public static final int TAG_ID = UnitFragment.TAG_ID + 1;
    /**
     * Holds "SBM68PairingActivity" and is used only by the permission alerts' dismiss listeners.
     */
    private String TAG = SBM68PairingActivity.class.getSimpleName();
    private TextView tvNext = null;
    /**
     * Checked for null in onPause, which is the only place this class reads it.
     */
    private GIFHorizontalProgressDialog mProgressDialog = null;
    /**
     * Null when the launching intent carries no extras; onClick passes it on either way.
     */
    private Device mDevice = null;
    /**
     * Defaults to 0 and is replaced by the "From" extra when extras exist.
     */
    private int from = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Same layout as the SBM67 screen; unlike that screen, this class does not set a
        // background on sbm_setting_screen.
        setContentView(R.layout.sbm67_activity_pairing);

        // Keeps this screen in portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();

        // Without extras, from stays 0 and mDevice stays null, yet onClick still sends both to the
        // next screen.
        if(extras != null)
        {
            // A missing "From" key also gives 0, so it cannot be told apart from an explicit 0.
            from = extras.getInt("From");
            // The cast expects a Device under "device"; any other Serializable type there throws
            // ClassCastException.
            mDevice = (Device) extras.getSerializable("device");
        }

        // Sets up the toolbar with the SBM68 title string, white colours and the ivBack back view;
        // the trailing flags are interpreted by the inherited displayToolbar.
        displayToolbar(
                R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title,
                R.id.ivBack,
                R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_SBM68,
                true,
                true,
                false
        );
        tvNext = (TextView) findViewById(R.id.tvNext);
        // Only Next registers this listener, so onClick does not inspect the view.
        tvNext.setOnClickListener(this);
    }







    /**
     * Receives the outcome of a permission request; code 5 is handled here and others go to the
     * base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Show a hint for each permission that was denied permanently
        if(null != grantResults && null != permissions && 0 != grantResults.length && 0 != permissions.length)
        {
            // Other codes reach super only when both arrays are non-empty; empty or null arrays
            // skip the method entirely.
            if(5 == requestCode)
            {
                for(int iCounter = 0; iCounter < permissions.length; iCounter++)
                {
                    // Stops grantResults from being indexed past its end when it is shorter than
                    // permissions.
                    if(iCounter < grantResults.length)
                    {
                        // Empty or null names are skipped, so the equals checks below never run on
                        // null.
                        if(TextUtils.isEmpty(permissions[iCounter]))
                            continue;

                        if(PackageManager.PERMISSION_GRANTED == grantResults[iCounter])
                        {
                            Log.d("Permissions", "Permission Granted: " + permissions[iCounter]);
                        }
                        else if(PackageManager.PERMISSION_DENIED == grantResults[iCounter])
                        {
                            Log.d("Permissions", "Permission Denied: " + permissions[iCounter]);

                            // For every matching denial a separate alert is shown. For example,
                            // denying RECEIVE_SMS and READ_CALL_LOG together with no rationale
                            // stacks two dialogs, one for each.
                            if(!shouldShowRequestPermissionRationale(permissions[iCounter]))
                            {
                                // Only READ_PHONE_STATE, RECEIVE_SMS, READ_CONTACTS and
                                // READ_CALL_LOG produce an alert; other denials are only logged.
                                if(permissions[iCounter].equals(Manifest.permission.READ_PHONE_STATE))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
                                    builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    // Back and outside taps cannot close the alert; only OK, whose
                                    // null listener just dismisses it.
                                    builder.setCancelable(false);
                                    AlertDialog dialog = builder.create();
                                    // Only logs on dismiss; no follow-up action is taken.
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog)
                                        {
                                            Log.d(TAG, "read phone state permission enable dialog display");
                                        }
                                    });
                                    dialog.show();
                                }
                                else if(permissions[iCounter].equals(Manifest.permission.RECEIVE_SMS))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(R.string.permission_denied_message_receive_sms));
                                    builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    builder.setCancelable(false);
                                    AlertDialog dialog = builder.create();
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog)
                                        {
                                            Log.d(TAG, "receive SMS permission enable dialog display");
                                        }
                                    });
                                    dialog.show();
                                }
                                else if(permissions[iCounter].equals(Manifest.permission.READ_CONTACTS))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(R.string.permission_request_read_contacts));
                                    builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    builder.setCancelable(false);
                                    AlertDialog dialog = builder.create();
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog)
                                        {
                                            Log.d(TAG, "read contacts permission enable dialog display");
                                        }
                                    });
                                    dialog.show();
                                }
                                else if(permissions[iCounter].equals(Manifest.permission.READ_CALL_LOG))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(R.string.permission_request_read_call_log));
                                    builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    builder.setCancelable(false);
                                    AlertDialog dialog = builder.create();
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog)
                                        {
                                            Log.d(TAG, "read call logs permission enable dialog display");
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        // Plain pass-through with no extra behaviour.
        super.onBackPressed();

    }
    @Override
    public void onClick(View v) {
        // Passes on the values stored by onCreate, even when they are still null or 0.
        Intent i = new Intent(SBM68PairingActivity.this, SBM68DeviceSettingsScreen.class);
        i.putExtra("device", mDevice);
        i.putExtra("From",from);
        startActivity(i);


    }
    @Override
    protected void onResume() {
        // Nothing is refreshed on resume.
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Dismisses only a dialog that exists and is showing.
        if(null != mProgressDialog && mProgressDialog.isVisible())
        {
            mProgressDialog.dismiss();
        }
    }


}
