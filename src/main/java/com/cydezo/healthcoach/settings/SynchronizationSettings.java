/*
 * Lets the user edit the automatic synchronization settings for Constants.USER_ID: an on/off
 * switch, Wi-Fi, mobile data, roaming and an interval in seconds. The settings are stored in the
 * UserSyncSettings table. loadUserSyncSettings and setDefaults fill the form from that table and
 * open and close the database each time. Turning the automatic switch on calls setDefaults through
 * the change listener. The save menu item checks the interval and calls setUserSyncSettings, which
 * writes the row and copies three flags into Constants. It then returns "AutoSyncStatus" to the
 * caller with RESULT_OK.
 */
package com.cydezo.healthcoach.settings;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.BaseActivity;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SynchronizationSettings extends BaseActivity {

    private String TAG = SynchronizationSettings.class.getSimpleName();
    private Switch switchRoaming = null;
    private Switch switchWifi = null;
    private Switch switchMobileData = null;
    private Switch switchAutomatic = null;
    private EditText txtSeconds = null;
    private LinearLayout layoutSynchSettings = null;
    private ImageView ivRoaming = null;

    /**
     * Keeps its last parsed value: if the text field is empty on save, the previous value (0 at
     * first) is used for the 10-second check.
     */
    private int seconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronization_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(false);


        txtSeconds = (EditText) findViewById(R.id.txtSeconds);
        switchRoaming = (Switch) findViewById(R.id.switchRoaming);
        switchWifi = (Switch) findViewById(R.id.switchWifi);

        switchMobileData = (Switch) findViewById(R.id.switchMobileData);
        switchAutomatic = (Switch) findViewById(R.id.switchAutomatic);

        layoutSynchSettings = (LinearLayout) findViewById(R.id.layoutSyncSetting);
        // Registered before loadUserSyncSettings, so checking the switch while loading also runs
        // this listener and setDefaults.
        switchAutomatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutSynchSettings.setVisibility(View.VISIBLE);
                    // Turning automatic sync on refills the form from the stored row, or with the
                    // 30-second defaults if there is none.
                    setDefaults();
                } else {
                    layoutSynchSettings.setVisibility(View.GONE);
                }
            }
        });

        ivRoaming = (ImageView) findViewById(R.id.ivRoaming);
        ivRoaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The roaming icon only shows an explanatory dialog; it does not change the
                // switch.
                showError(getString(com.obbetia.connect.healthmanager.core.R.string.SynchronizationDetail_info_Roaming));
            }
        });


        loadUserSyncSettings();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // general_menu supplies the action_save item handled below.
        getMenuInflater().inflate(R.menu.general_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // An empty field skips parsing; non-numeric text such as "abc" shows the timer error
            // and keeps the screen open.
            if (txtSeconds.getText().length() > 0) {
                try {
                    seconds = Integer.parseInt(txtSeconds.getText().toString());
                } catch (NumberFormatException e) {
                    showError(this.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Timer));
                    return true;
                }
            }
            // With automatic sync on, only an interval of 10 seconds or more is written to the
            // database. Below that, automatic sync shows an error and stays open; with automatic
            // sync off the settings are saved and the screen closes.
            if (seconds >= 10) {
                Log.d(TAG, "AutoSyncStatus : " + switchAutomatic.isChecked());
                setUserSyncSettings();
                Intent intent = new Intent();
                intent.putExtra("AutoSyncStatus", switchAutomatic.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (switchAutomatic.isChecked()) {
                    showError(this.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Timer));
                } else {
                    setUserSyncSettings();
                    Intent intent = new Intent();
                    intent.putExtra("AutoSyncStatus", switchAutomatic.isChecked());
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Only reached after the text either parsed as an int or was empty, so the parseInt calls
     * below do not throw.
     */
    private void setUserSyncSettings() {
        String settingSeconds = txtSeconds.getText().toString();
        // An empty field is stored as 10, e.g. saving with automatic sync off and no text writes
        // SyncTimeInterval 10.
        if (settingSeconds.isEmpty())
            settingSeconds = "10";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID, null);

        ContentValues contentValues = new ContentValues();

        // The static Constants flags are updated before the write, so other code sees the new
        // choices even though roaming and the interval are stored only in the table.
        Constants.isAutomaticSyncStart = switchAutomatic.isChecked();
        Constants.isAutomaticSyncMobileDataSelected = switchMobileData.isChecked();
        Constants.isAutomaticSyncWifiSelected = switchWifi.isChecked();

        // if entry exists
        if (cursor != null && cursor.getCount() > 0) {

            contentValues.put("IsAutoSync", (switchAutomatic.isChecked()));
            contentValues.put("Wireless", (switchWifi.isChecked()));
            contentValues.put("MobileDataConnection", (switchMobileData.isChecked()));
            contentValues.put("Roaming", (switchRoaming.isChecked()));
            contentValues.put("SyncTimeInterval", Integer.parseInt(settingSeconds));
            // Updates the existing row for this user; the else branch inserts a new one that
            // includes UserId.
            db.update("UserSyncSettings", contentValues, "UserId=" + Constants.USER_ID, null);
        } else {
            contentValues.put("UserId", Constants.USER_ID);
            contentValues.put("IsAutoSync", (switchAutomatic.isChecked()));
            contentValues.put("Wireless", (switchWifi.isChecked()));
            contentValues.put("MobileDataConnection", (switchMobileData.isChecked()));
            contentValues.put("Roaming", (switchRoaming.isChecked()));
            contentValues.put("SyncTimeInterval", Integer.parseInt(settingSeconds));
            db.insert("UserSyncSettings", null, contentValues);

        }

        // The cursor is closed before closeDatabase, releasing the connection obtained from
        // openDatabase.
        if (cursor != null)
            cursor.close();
        if (db != null)
            DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Fills the form when the screen opens: a row with IsAutoSync on restores every field, a row
     * with it off hides the settings layout, and no row falls back to setDefaults.
     */
    private void loadUserSyncSettings() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex("IsAutoSync")) > 0) {
                String seconds = cursor.getString(cursor.getColumnIndex("SyncTimeInterval"));
                if (seconds.length() < 0)
                    seconds = "30";

                txtSeconds.setText(seconds);
                txtSeconds.setSelection(txtSeconds.getText().toString().length());
                // Checking an unchecked switch fires the listener, which runs setDefaults and
                // reloads the same row into the fields.
                switchAutomatic.setChecked((cursor.getInt(cursor.getColumnIndex("IsAutoSync")) > 0));
                switchWifi.setChecked((cursor.getInt(cursor.getColumnIndex("Wireless")) > 0));
                switchMobileData.setChecked((cursor.getInt(cursor.getColumnIndex("MobileDataConnection")) > 0));
                switchRoaming.setChecked((cursor.getInt(cursor.getColumnIndex("Roaming")) > 0));
            } else {
                // The switches and interval are not read from the row here; only the settings
                // layout is hidden.
                layoutSynchSettings.setVisibility(View.GONE);
            }
        } else {
            // With no stored row, the first screen shows automatic sync on, Wi-Fi on, mobile data
            // and roaming off, and 30 seconds, but nothing is written until save.
            setDefaults();
        }

        if (cursor != null)
            cursor.close();
        if (db != null)
            DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Forces the automatic switch on and fills the other fields from the stored row, or from
     * built-in values when none exists.
     */
    private void setDefaults() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String seconds = cursor.getString(cursor.getColumnIndex("SyncTimeInterval"));
            if (seconds.length() < 0)
                seconds = "30";

            txtSeconds.setText(seconds);
            txtSeconds.setSelection(txtSeconds.getText().toString().length());
            // When called from the listener the switch is already checked, so setChecked(true)
            // does not fire the listener again; from loadUserSyncSettings it fires once and the
            // nested call stops here.
            switchAutomatic.setChecked(true);
            switchWifi.setChecked((cursor.getInt(cursor.getColumnIndex("Wireless")) > 0));
            switchMobileData.setChecked((cursor.getInt(cursor.getColumnIndex("MobileDataConnection")) > 0));
            switchRoaming.setChecked((cursor.getInt(cursor.getColumnIndex("Roaming")) > 0));
        } else {
            txtSeconds.setText("30");
            // Puts the cursor after the two characters of "30".
            txtSeconds.setSelection(2);
            switchAutomatic.setChecked(true);
            switchWifi.setChecked(true);
            switchMobileData.setChecked(false);
            switchRoaming.setChecked(false);
        }

        if (cursor != null)
            cursor.close();
        if (db != null)
            DatabaseManager.getInstance().closeDatabase();
    }


    @Override
    public void finish() {
        super.finish();
        // Same shared flag as in SettingsInfoScreen, set once the activity finishes whether or not
        // anything was saved.
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Shows the message in a dialog whose single neutral OK button only dismisses it; the screen
     * stays open.
     */
    private void showError(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(message);

        builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
