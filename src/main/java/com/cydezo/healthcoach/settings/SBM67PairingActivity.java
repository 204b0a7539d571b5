/*
 * Shows a pairing instruction screen titled Settings_Device_SBM67 and, when Next is tapped, opens
 * SBM67DeviceSettingsScreen. onCreate reads the "From" code and the "device" object from the
 * launching intent into fields, and onClick copies both, unchanged, into the next intent, so the
 * fields carry data from one screen to the next. onRequestPermissionsResult handles request code 5
 * by logging each result and showing an alert for four permissions that were denied without a
 * rationale. onPause closes the progress dialog if one is showing.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.scale.Bf800DeviceInformation;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

public class SBM67PairingActivity extends BaseActivity implements OnClickListener  {

    /**
     * One greater than Bf800DeviceInformation.TAG_ID, so changing that base value shifts this
     * identifier too.
     */
    public static final int TAG_ID = Bf800DeviceInformation.TAG_ID + 1;
    /**
     * Holds "SBM67PairingActivity" and is used only by the dismiss listeners of the permission
     * alerts.
     */
    private String TAG = SBM67PairingActivity.class.getSimpleName();
    private TextView tvNext = null;
    /**
     * Read only in onPause, which checks it for null before use.
     */
    private GIFHorizontalProgressDialog mProgressDialog = null;
    private ImageView sbm_setting_screen=null;
    /**
     * Comes from the "device" extra. It stays null when the intent has no extras, and onClick
     * forwards it as it is.
     */
    private Device mDevice = null;
    /**
     * Comes from the "From" extra and defaults to 0. onClick passes it on to the settings screen.
     */
    private int from = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sbm67_activity_pairing);

        // Keeps this screen in portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();

        // Without extras, from stays 0 and mDevice stays null, yet onClick still forwards both.
        if(extras != null)
        {
            // getInt returns 0 when "From" is absent, so a missing key looks the same as an
            // explicit 0.
            from = extras.getInt("From");
            // The cast expects a Device under "device"; any other Serializable type there would
            // throw ClassCastException.
            mDevice = (Device) extras.getSerializable("device");
        }

        // Sets up the toolbar with the SBM67 title string, white colours and the ivBack back view;
        // the three trailing flags are interpreted by the inherited displayToolbar.
        displayToolbar(
                R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title,
                R.id.ivBack,
                R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_SBM67,
                true,
                true,
                false
        );

        // Needs the sbm67_activity_pairing layout to contain a view with id sbm_setting_screen,
        // because the next line uses it without a null check.
        sbm_setting_screen=findViewById(R.id.sbm_setting_screen);

        sbm_setting_screen.setBackgroundResource(R.drawable.sbm67_img);
        tvNext = (TextView) findViewById(R.id.tvNext);
        // Next is the only view given this listener, so onClick does not check which view fired.
        tvNext.setOnClickListener(this);
    }







    /**
     * Runs when the system returns the result of a permission request made with code 5; other
     * codes are handed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Show a hint for each permission that was denied permanently
        if(null != grantResults && null != permissions && 0 != grantResults.length && 0 != permissions.length)
        {
            // Any other request code goes to super, but only when both arrays are non-empty,
            // because the outer check skips the whole body otherwise.
            if(5 == requestCode)
            {
                for(int iCounter = 0; iCounter < permissions.length; iCounter++)
                {
                    // Guards against grantResults being shorter than permissions, so unmatched
                    // trailing names are ignored instead of causing an index error.
                    if(iCounter < grantResults.length)
                    {
                        // Skips empty or null names, so the equals calls below never run on a null
                        // name.
                        if(TextUtils.isEmpty(permissions[iCounter]))
                            continue;

                        if(PackageManager.PERMISSION_GRANTED == grantResults[iCounter])
                        {
                            Log.d("Permissions", "Permission Granted: " + permissions[iCounter]);
                        }
                        else if(PackageManager.PERMISSION_DENIED == grantResults[iCounter])
                        {
                            Log.d("Permissions", "Permission Denied: " + permissions[iCounter]);

                            // Each matching denial shows its own non-cancelable alert. For
                            // example, with permissions [READ_CONTACTS, CAMERA], both denied and
                            // no rationale, one contacts alert appears and CAMERA is only logged.
                            // Two matching denials in one result would stack two dialogs.
                            if(!shouldShowRequestPermissionRationale(permissions[iCounter]))
                            {
                                // Only READ_PHONE_STATE, RECEIVE_SMS, READ_CONTACTS and
                                // READ_CALL_LOG get an alert; any other denied permission is only
                                // logged.
                                if(permissions[iCounter].equals(Manifest.permission.READ_PHONE_STATE))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
                                    builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    // With cancel disabled, back and outside taps do not close the
                                    // alert; only OK does, and its null listener just dismisses
                                    // it.
                                    builder.setCancelable(false);
                                    AlertDialog dialog = builder.create();
                                    // The dismiss listener only logs, so nothing else happens
                                    // after the user taps OK.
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
        // Builds the intent from the fields set in onCreate.
        Intent i = new Intent(SBM67PairingActivity.this, SBM67DeviceSettingsScreen.class);
        i.putExtra("device", mDevice);
        i.putExtra("From",from);
        startActivity(i);


    }
    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; the screen state is set once in onCreate.
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The isVisible check avoids dismissing a dialog that exists but is not showing.
        if(null != mProgressDialog && mProgressDialog.isVisible())
        {
            mProgressDialog.dismiss();
        }
    }


}
