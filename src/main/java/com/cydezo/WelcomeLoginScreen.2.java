package com.cydezo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.GIFHorizontalProgressDialog;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeLoginScreen extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);
    public static WelcomeLoginScreen instance;
    private Button btnLogin;
    private GIFHorizontalProgressDialog progressDialog = null;
    private AlertDialog alertDialog;


    /**
     * Copies the current user's rows from User, GlucoseSettings, ASSettings, WeightSettings,
     * WaterSettings and UserProfilePicture into static fields on Constants. Only the first row of
     * each query is read. A table with no row leaves the earlier values in Constants untouched. An
     * exception in one table skips all the tables after it, and the database is still closed in
     * the finally block.
     */
    private void setDetails() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor curser = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            if (curser != null && curser.getCount() > 0) {
                curser.moveToFirst();

                // DOB is stored as epoch milliseconds and converted through a Calendar in the
                // default time zone.
                long Dob = curser.getLong(curser.getColumnIndex("DOB"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(Dob));

// Reset the hour (12-hour field), minute, second and millisecond fields to 0
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

// Get the long that represents the reset timestamp
                final long timestampInMillis = calendar.getTimeInMillis();

// Create a new Date object from the timestamp
                Date date = new Date(timestampInMillis);
                // The result is local time with no zone suffix, for example
                // "1990-05-17T00:00:00.000". Digits and separators follow the default locale.
                Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
                Constants.FIRST_NAME = curser.getString(curser.getColumnIndex("FirstName"));
                Constants.LAST_NAME = curser.getString(curser.getColumnIndex("LastName"));
                Constants.Gender = curser.getInt(curser.getColumnIndex("Gender"));
                Constants.HeightCM = curser.getInt(curser.getColumnIndex("HeightCM"));
                Constants.HeightFeet = curser.getInt(curser.getColumnIndex("HeightFeet"));
                Constants.HeightInch = curser.getInt(curser.getColumnIndex("HeightInch"));
                Constants.isPersonalisedNewsletter = curser.getInt(curser.getColumnIndex("PersonalisedNewsletter"));
                Constants.isInformationNewsLetter = curser.getInt(curser.getColumnIndex("InformationNewsLetter"));
                Constants.EMAIL_ID = curser.getString(curser.getColumnIndex("EmailId"));
                Constants.PASSWORD = curser.getString(curser.getColumnIndex("Password"));
                Constants.APP_DEVICE_ID = curser.getString(curser.getColumnIndex("DeviceId"));
            }
            curser.close();

            Cursor gsCursor = db.rawQuery("Select * from GlucoseSettings where UserId=" + Constants.USER_ID, null);
            if (gsCursor != null && gsCursor.getCount() > 0) {
                gsCursor.moveToFirst();
                // Slashes are replaced so the unit can be used where "/" is not allowed, for
                // example "mg/dL" becomes "mg_dL". A null DisplayUnit throws here, and the tables
                // after this one are then not loaded.
                Constants.DisplayUnit = gsCursor.getString(gsCursor.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
                Constants.TargetStartValue_mmol = gsCursor.getInt(gsCursor.getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetStartValue_mgdl = gsCursor.getInt(gsCursor.getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mmol = gsCursor.getInt(gsCursor.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetEndValue_mgdl = gsCursor.getInt(gsCursor.getColumnIndex("TargetEndValue_mgdl"));
            }
            gsCursor.close();

            Cursor ASCursor = db.rawQuery("Select * from ASSettings where UserId=" + Constants.USER_ID, null);
            if (ASCursor != null && ASCursor.getCount() > 0) {
                ASCursor.moveToFirst();
                Constants.GoalSteps = ASCursor.getInt(ASCursor.getColumnIndex("GoalSteps"));
                Constants.StrideWalkFt = ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkCm = ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkCm"));
                Constants.StrideRunInch = ASCursor.getInt(ASCursor.getColumnIndex("StrideRunInch"));
                Constants.StrideRunCm = ASCursor.getInt(ASCursor.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = ASCursor.getInt(ASCursor.getColumnIndex("StrideRunFt"));
                Constants.StrideRunInch = ASCursor.getInt(ASCursor.getColumnIndex("StrideRunInch"));

                // currentUserActivitySensorSettings must already be a non-null object. The code
                // fills it in place and does not create it.
                Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                Constants.currentUserActivitySensorSettings.setGoalSteps(ASCursor.getInt(ASCursor.getColumnIndex("GoalSteps")));
                Constants.currentUserActivitySensorSettings.setWeightKg(ASCursor.getInt(ASCursor.getColumnIndex("WeightKg")));
                Constants.currentUserActivitySensorSettings.setWeightPound(ASCursor.getInt(ASCursor.getColumnIndex("WeightPound")));
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkCm")));
                Constants.currentUserActivitySensorSettings.setStrideWalkFt(ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkFt")));
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(ASCursor.getInt(ASCursor.getColumnIndex("StrideWalkInch")));
                Constants.currentUserActivitySensorSettings.setStrideRunCM(ASCursor.getInt(ASCursor.getColumnIndex("StrideRunCm")));
                Constants.currentUserActivitySensorSettings.setStrideRunFt(ASCursor.getInt(ASCursor.getColumnIndex("StrideRunFt")));
                Constants.currentUserActivitySensorSettings.setStrideRunInch(ASCursor.getInt(ASCursor.getColumnIndex("StrideRunInch")));
                Constants.currentUserActivitySensorSettings.setCreatedDate(ASCursor.getString(ASCursor.getColumnIndex("CreatedDate")));
                Constants.currentUserActivitySensorSettings.setUpdatedDate(ASCursor.getString(ASCursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserActivitySensorSettings.setRevision(ASCursor.getInt(ASCursor.getColumnIndex("Revision")));
                Constants.currentUserActivitySensorSettings.setDeletedDate(ASCursor.getString(ASCursor.getColumnIndex("DeletedDate")));
                // Integer flags become booleans. Any value above 0 is true, and 0 or a negative
                // value is false.
                Constants.currentUserActivitySensorSettings.setIsDeleted(ASCursor.getInt(ASCursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserActivitySensorSettings.setGlobalTime(ASCursor.getString(ASCursor.getColumnIndex("GlobalTime")));
                Constants.currentUserActivitySensorSettings.setIsNewRecord(ASCursor.getInt(ASCursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserActivitySensorSettings.setSource(ASCursor.getString(ASCursor.getColumnIndex("Source")));
                Constants.currentUserActivitySensorSettings.setUpdatedSource(ASCursor.getString(ASCursor.getColumnIndex("UpdatedSource")));
                Constants.currentUserActivitySensorSettings.setGoalUnit(ASCursor.getInt(ASCursor.getColumnIndex("GoalUnit")));
                Constants.currentUserActivitySensorSettings.setGoalSleep(ASCursor.getInt(ASCursor.getColumnIndex("GoalSleep")));
                Constants.currentUserActivitySensorSettings.setAlarmStatus(ASCursor.getInt(ASCursor.getColumnIndex("AlarmStatus")) > 0);
                Constants.currentUserActivitySensorSettings.setAlarmHour(ASCursor.getInt(ASCursor.getColumnIndex("AlarmHour")));
                Constants.currentUserActivitySensorSettings.setAlarmMinute(ASCursor.getInt(ASCursor.getColumnIndex("AlarmMinute")));
                // A null or empty MACAddress column is always stored as "", so readers never see
                // null here.
                if (ASCursor.getString(ASCursor.getColumnIndex("MACAddress")) != null && ASCursor.getString(ASCursor.getColumnIndex("MACAddress")).length() > 0) {
                    Constants.currentUserActivitySensorSettings.setMacAddress(ASCursor.getString(ASCursor.getColumnIndex("MACAddress")));
                } else {
                    Constants.currentUserActivitySensorSettings.setMacAddress("");
                }
                Constants.currentUserActivitySensorSettings.setOver100PctGoal(ASCursor.getInt(ASCursor.getColumnIndex("Over100PctGoal")) > 0);
                Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(ASCursor.getInt(ASCursor.getColumnIndex("CalorieBurnedPerStep")));
                Constants.currentUserActivitySensorSettings.setBMR(ASCursor.getInt(ASCursor.getColumnIndex("BMR")));
                Constants.currentUserActivitySensorSettings.setCalorieGoal(ASCursor.getInt(ASCursor.getColumnIndex("CalorieGoal")));
                // Goal is filled from the same GoalSteps column as setGoalSteps above, so the two
                // always match after loading.
                Constants.currentUserActivitySensorSettings.setGoal(ASCursor.getInt(ASCursor.getColumnIndex("GoalSteps")));

            }
            if (null != ASCursor) {
                ASCursor.close();
            }
            Cursor WSCursor = db.rawQuery("Select * from WeightSettings where UserId=" + Constants.USER_ID, null);
            if (WSCursor != null && WSCursor.getCount() > 0) {
                WSCursor.moveToFirst();
                // Kilogram and pound targets are read as separate columns and are not converted
                // from one another.
                Constants.TargetWeightKG = WSCursor.getFloat(WSCursor.getColumnIndex("TargetWeightKg"));
                Constants.TargetWeightLB = WSCursor.getFloat(WSCursor.getColumnIndex("TargetWeightLb"));

                // currentUserWeightSettings is filled in place and must be non-null.
                Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWeightSettings.setTargetWeightKG(WSCursor.getFloat(WSCursor.getColumnIndex("TargetWeightKg")));
                Constants.currentUserWeightSettings.setTargetWeightLB(WSCursor.getFloat(WSCursor.getColumnIndex("TargetWeightLb")));
                Constants.currentUserWeightSettings.setCreatedDate(WSCursor.getString(WSCursor.getColumnIndex("CreatedDate")));
                Constants.currentUserWeightSettings.setUpdatedDate(WSCursor.getString(WSCursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserWeightSettings.setRevision(WSCursor.getInt(WSCursor.getColumnIndex("Revision")));
                Constants.currentUserWeightSettings.setDeletedDate(WSCursor.getString(WSCursor.getColumnIndex("DeletedDate")));
                Constants.currentUserWeightSettings.setIsDeleted(WSCursor.getInt(WSCursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserWeightSettings.setGlobalTime(WSCursor.getString(WSCursor.getColumnIndex("GlobalTime")));
                Constants.currentUserWeightSettings.setIsNewRecord(WSCursor.getInt(WSCursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserWeightSettings.setSource(WSCursor.getString(WSCursor.getColumnIndex("Source")));
                Constants.currentUserWeightSettings.setUpdatedSource(WSCursor.getString(WSCursor.getColumnIndex("UpdatedSource")));
            }
            if (null != WSCursor) {
                WSCursor.close();
            }
            Cursor WSetCursor = db.rawQuery("Select * from WaterSettings where UserId=" + Constants.USER_ID, null);
            if (WSetCursor != null && WSetCursor.getCount() > 0) {
                WSetCursor.moveToFirst();
                Constants.TargetWater = WSetCursor.getFloat(WSetCursor.getColumnIndex("TargetWater"));

                Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
                // The settings ID and unit come from Constants, not from this row, so they must
                // already be set before this method runs.
                Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
                Constants.currentUserWaterSettings.setWaterUnit(Constants.WaterUnit);
                Constants.currentUserWaterSettings.setTargetWater(WSetCursor.getInt(WSetCursor.getColumnIndex("TargetWater")));
                Constants.currentUserWaterSettings.setCreatedDate(WSetCursor.getString(WSetCursor.getColumnIndex("CreatedDate")));
                Constants.currentUserWaterSettings.setUpdatedDate(WSetCursor.getString(WSetCursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserWaterSettings.setRevision(WSetCursor.getInt(WSetCursor.getColumnIndex("Revision")));
                Constants.currentUserWaterSettings.setDeletedDate(WSetCursor.getString(WSetCursor.getColumnIndex("DeletedDate")));
                Constants.currentUserWaterSettings.setIsDeleted(WSetCursor.getInt(WSetCursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserWaterSettings.setGlobalTime(WSetCursor.getString(WSetCursor.getColumnIndex("GlobalTime")));
                Constants.currentUserWaterSettings.setIsNewRecord(WSetCursor.getInt(WSetCursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserWaterSettings.setSource(WSetCursor.getString(WSetCursor.getColumnIndex("Source")));
                Constants.currentUserWaterSettings.setUpdatedSource(WSetCursor.getString(WSetCursor.getColumnIndex("UpdatedSource")));
            }
            if (null != WSetCursor) {
                WSetCursor.close();
            }
            Cursor userImg = db.rawQuery("Select * from UserProfilePicture where UserId=" + Constants.USER_ID, null);
            if (userImg != null && userImg.getCount() > 0) {
                userImg.moveToFirst();
                Constants.ImageBlob = userImg.getBlob(userImg.getColumnIndex("ImageBlob"));
                Constants.ImageData = userImg.getString(userImg.getColumnIndex("ImageData"));

                // The blob and string forms of the picture are both kept, in Constants and in
                // currentUserProfilePicture.
                Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                Constants.currentUserProfilePicture.setImageBlob(userImg.getBlob(userImg.getColumnIndex("ImageBlob")));
                Constants.currentUserProfilePicture.setImageData(userImg.getString(userImg.getColumnIndex("ImageData")));
                Constants.currentUserProfilePicture.setDeleted(userImg.getInt(userImg.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserProfilePicture.setDeletedDate(userImg.getString(userImg.getColumnIndex("DeletedDate")));
                Constants.currentUserProfilePicture.setCreatedDate(userImg.getString(userImg.getColumnIndex("CreatedDate")));
                Constants.currentUserProfilePicture.setUpdatedDate(userImg.getString(userImg.getColumnIndex("UpdatedDate")));
                Constants.currentUserProfilePicture.setGlobalTime(userImg.getString(userImg.getColumnIndex("GlobalTime")));
                Constants.currentUserProfilePicture.setSource(userImg.getString(userImg.getColumnIndex("Source")));
                Constants.currentUserProfilePicture.setUpdatedSource(userImg.getString(userImg.getColumnIndex("UpdatedSource")));
            }
            if (null != userImg) {
                userImg.close();
            }
        } catch (Exception e) {
            log.error(TAG + " setDetails - error:", e);
            Log.e(TAG, "setDetails", e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Marks the current user as the last active one and clears the flag on every other user, so at
     * most one row keeps IsLastActive set. Any exception is logged and swallowed, and the database
     * is closed in the finally block.
     */
    private void updateUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor curser = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
            // Mark the current user as the last active one
            if (curser != null && curser.getCount() > 0) {
                if (curser.moveToFirst()) {
                    ContentValues cv = new ContentValues();
                    // SQLite stores this boolean as the integer 1, which matches the 0 written to
                    // the other rows below.
                    cv.put("IsLastActive", true);
                    db.update("User", cv, "UserId=" + Constants.USER_ID, null);
                    Log.i("User IsLast Active", "true");
                }
            }
            // This runs even when no row for the current user exists, and then no user is left
            // marked as last active. Keep it after the update above so that the current user's row
            // is excluded by the "<>" filter.
            db.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
            if (null != curser) {
                curser.close();
            }
        } catch (Exception e) {
            log.error(TAG + " updateUser - error:", e);
            Log.e(TAG, "updateUser", e);
        } finally {
            if (null != db && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Returns false when there is no active network or it is not connected. In that case the login
     * button is re-enabled through runOnUiThread, so this method can also be called off the UI
     * thread.
     */
    private boolean haveInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (btnLogin != null)
                        btnLogin.setEnabled(true);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Same as the two-argument form with the default alert title.
     */
    public void showError(final String message) {
        WelcomeLoginScreen.this.showError(message, null);
    }

    /**
     * A null or empty header falls back to the Alert_Header string resource. Call this on the UI
     * thread, since it builds and shows a dialog and touches the button.
     */
    public void showError(final String message, String header) {
        AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeLoginScreen.this);
        builder.setTitle(TextUtils.isEmpty(header) ? getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header) : header);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dismisses whatever alertDialog holds when OK is pressed, which is the most
                // recently created dialog.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        // btnLogin must be non-null here because this path has no null check, unlike haveInternet.
        btnLogin.setEnabled(true);
    }

    /**
     * Clears the guest flag and restarts this same screen, then finishes the current instance. The
     * finish() override below then sets IS_NEW_TASK.
     */
    private void startLogInScreenNew() {
        Constants.IS_GUEST = false;
        Intent intent = new Intent(this, WelcomeLoginScreen.class);
        startActivity(intent);
        finish();
    }

    /**
     * IS_NEW_TASK is set on every finish of this screen, after the superclass call, whichever path
     * triggered it.
     */
    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Dismisses only when the dialog is added or visible. Any exception thrown while dismissing is
     * logged and swallowed, so callers always continue.
     */
    private void dismissProgressDialog() {
        try {
            if (null != progressDialog && (progressDialog.isAdded() || progressDialog.isVisible())) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            log.error(TAG + " dismissProgressDialog - error:", e);
            Log.e(TAG, " dismissProgressDialog - error:", e);
        }
    }

}
