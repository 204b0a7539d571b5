/*
 * Shows a pairing instruction screen titled Settings_Device_SBM69 and, when Next is tapped, opens
 * SBM69DeviceSettingsScreen. It uses the sbm67_activity_pairing layout and sets its image view to
 * the sbm67_img drawable. onCreate stores the "From" code and the "device" object from the
 * launching intent, and onClick forwards both unchanged into the next intent.
 * onRequestPermissionsResult handles request code 5, logging each result and alerting the user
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.sas80.AddActivitySensroSAS8x;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

public class SBM69PairingActivity extends BaseActivity implements OnClickListener  {

    /**
     * One greater than AddActivitySensroSAS8x.TAG_ID, so this value follows any change to that
     * constant.
     */
    public static final int TAG_ID = AddActivitySensroSAS8x.TAG_ID + 1;
    /**
     * Holds "SBM69PairingActivity" and is used only in the permission alerts' dismiss listeners.
     */
    private String TAG = SBM69PairingActivity.class.getSimpleName();
    private TextView tvNext = null;
    /**
     * Only onPause reads it, and it checks for null first.
     */
    private GIFHorizontalProgressDialog mProgressDialog = null;
    private ImageView sbm_setting_screen=null;
    /**
     * Set from the "device" extra. It stays null without extras, and onClick passes it on
     * regardless.
     */
    private Device mDevice = null;
    /**
     * Set from the "From" extra and 0 otherwise; onClick forwards it to the settings screen.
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

        // Without extras, the defaults of 0 and null remain and are still forwarded by onClick.
        if(extras != null)
        {
            // getInt gives 0 for a missing "From" key, the same as an explicit 0.
            from = extras.getInt("From");
            // Throws ClassCastException if "device" holds a Serializable that is not a Device.
            mDevice = (Device) extras.getSerializable("device");
        }

        // Sets up the toolbar with the SBM69 title string, white colours and the ivBack back view;
        // the meaning of the trailing flags belongs to the inherited displayToolbar.
        displayToolbar(
                R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title,
                R.id.ivBack,
                R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_SBM69,
                true,
                true,
                false
        );

        // The layout must provide sbm_setting_screen, since the next line calls it without a null
        // check.
        sbm_setting_screen=findViewById(R.id.sbm_setting_screen);

        // Shows the same sbm67_img drawable as the SBM67 screen.
        sbm_setting_screen.setBackgroundResource(R.drawable.sbm67_img);
        tvNext = (TextView) findViewById(R.id.tvNext);
        // Only Next uses this listener, so onClick ignores its view argument.
        tvNext.setOnClickListener(this);
    }







    /**
     * Handles the outcome of permission request code 5 and hands every other code to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Show a hint for each permission that was denied permanently
        if(null != grantResults && null != permissions && 0 != grantResults.length && 0 != permissions.length)
        {
            // The else branch runs only after both arrays have passed the non-empty check;
            // otherwise the method does nothing.
            if(5 == requestCode)
            {
                for(int iCounter = 0; iCounter < permissions.length; iCounter++)
                {
                    // Keeps the index inside grantResults when it is shorter than permissions.
                    if(iCounter < grantResults.length)
                    {
                        // Skipping empty or null names keeps the equals calls below off null.
                        if(TextUtils.isEmpty(permissions[iCounter]))
                            continue;

                        if(PackageManager.PERMISSION_GRANTED == grantResults[iCounter])
                        {
                            Log.d("Permissions", "Permission Granted: " + permissions[iCounter]);
                        }
                        else if(PackageManager.PERMISSION_DENIED == grantResults[iCounter])
                        {
                            Log.d("Permissions", "Permission Denied: " + permissions[iCounter]);

                            // Each matching denial opens its own dialog. For example,
                            // READ_PHONE_STATE and READ_CONTACTS denied together with no rationale
                            // stack two alerts, while a denied CAMERA would only be logged.
                            if(!shouldShowRequestPermissionRationale(permissions[iCounter]))
                            {
                                // Only READ_PHONE_STATE, RECEIVE_SMS, READ_CONTACTS and
                                // READ_CALL_LOG lead to an alert.
                                if(permissions[iCounter].equals(Manifest.permission.READ_PHONE_STATE))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
                                    builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    // The alert cannot be cancelled by back or outside taps; only
                                    // OK, whose null listener simply dismisses it.
                                    builder.setCancelable(false);
                                    AlertDialog dialog = builder.create();
                                    // Only logs when the alert closes; nothing else is triggered.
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
        // Sends on the values captured in onCreate, including the defaults of null and 0 when no
        // extras arrived.
        Intent i = new Intent(SBM69PairingActivity.this, SBM69DeviceSettingsScreen.class);
        i.putExtra("device", mDevice);
        i.putExtra("From",from);
        startActivity(i);


    }
    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; the view setup happens once in onCreate.
        super.onResume();

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Dismisses only a dialog that exists and is currently visible.
        if(null != mProgressDialog && mProgressDialog.isVisible())
        {
            mProgressDialog.dismiss();
        }
    }



}
