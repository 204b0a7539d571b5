/*
 * Runs the app's start-up screen. It plays a slide-up logo animation, then drives a chain of
 * background tasks: copying bundled image folders into internal storage, adding missing device
 * rows and a missing column to the local database, loading the active user's profile and settings
 * into static Constants fields, and finally opening either the tabbed main screen or the welcome
 * screen. Control passes strictly in sequence. The animation end starts ImagesCopyTask, its
 * onPostExecute calls updateAppVersion, that task's onPostExecute starts LastActiveUserTask, and
 * that task's result picks the next activity. Later steps read what earlier ones wrote, above all
 * Constants.USER_ID and the device rows. Most database methods open a connection through
 * DatabaseManager and close it before returning, while the two device-seeding helpers work on the
 * connection updateDevices passes in.
 */
package com.cydezo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Activity that ends itself with finish() right after it starts the next screen. After onCreate,
 * all of its work runs from the animation callback and from AsyncTasks on the thread pool. Only
 * onCreate and the onPostExecute callbacks run on the main thread.
 */
public class SplashScreen extends Activity {

    /**
     * Per-class logger. The start-up milestones go through it, such as the device line, the check
     * for a last active user, and which login path was taken, together with the catch blocks of
     * the settings loaders.
     */
    private final Logger logError = LoggerFactory.getLogger(SplashScreen.class);
    private ImageView logo = null;

    private static final String TAG = "SplashScreen";
    TextView tvAppName;
    private RelativeLayout layoutRoot;
    private SharedPreferences appSettingsPref;
    /**
     * Public static typefaces that other classes can reach through this class. Nothing in this
     * class assigns them.
     */
    public static Typeface robotoBoldCondensed,robotoCondensedRegular;
    /**
     * Created in onCreate and read from the background tasks. setASDeviceSettingsDetails skips its
     * lookups when this is still null.
     */
    private SettingsDataHelper settingsDataHelper = null;
    /**
     * Created in onCreate. updateAppVersion and setDetails create it again on the worker thread if
     * they find it null before they use it.
     */
    private CommonDataHelper commonDataHelper = null;
    /**
     * Both preference files are opened in onCreate and written in ImagesCopyTask.onPostExecute,
     * where the null checks guard a screen that never got that far.
     */
    private SharedPreferences scaleBatteriesSharedPreferences = null;
    private SharedPreferences connectionSharedPreferences = null;
    /**
     * Value that startWelcomeActivity and startTabbedActivity put under the "From" extra of the
     * next screen's intent.
     */
    public static final int FROM_SPLASH_SCREEN = 1;
    /**
     * Mutable static screen id, handed to ApplicationMgmt.setTrackerScreenName as the first step
     * after super.onCreate.
     */
    public static int TAG_ID = 10;
    /**
     * Static, unlike logError, so that the static asset-copy helpers, which have no instance, can
     * log. It writes to the logger named "api_log".
     */
    private static final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Filled only inside the try block of onCreate for the start-up log line. If one lookup
     * throws, that field and the ones after it keep their empty-string defaults.
     */
    private String deviceName = "", androidVersion = "", applicationVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        // The window feature has to be requested before setContentView. The platform rejects
        // requestWindowFeature once the content is set, so these two calls cannot swap places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        appSettingsPref = getSharedPreferences("APP_NAME", Context.MODE_PRIVATE);

        // These views must be found here, before startAnimation. Its listener uses layoutRoot,
        // logo and tvAppName without null checks.
        layoutRoot = (RelativeLayout) findViewById(R.id.layout_root);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);
        connectionSharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        settingsDataHelper = new SettingsDataHelper(SplashScreen.this);
        commonDataHelper = new CommonDataHelper(SplashScreen.this);
        // On API 23 and later, ApplicationMode is set to "AppStart" in the PermissionStatus
        // preferences. commit() writes to disk synchronously before onCreate goes on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            SharedPreferences.Editor permissionPreferencesEditor = getSharedPreferences("PermissionStatus", Context.MODE_PRIVATE).edit();
            permissionPreferencesEditor.putString("ApplicationMode", "AppStart");
            permissionPreferencesEditor.commit();
        }

        // From API 21, a status-bar colour only takes effect when the window draws the system bar
        // backgrounds and translucent status is off. So both flag changes come before
        // setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.hfy_reg));
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            SharedPreferences.Editor permissionPreferencesEditor = getSharedPreferences("PermissionStatus", Context.MODE_PRIVATE).edit();
            permissionPreferencesEditor.putString("ApplicationMode", "AppStart");
            permissionPreferencesEditor.commit();
        }

        logo = (ImageView) findViewById(R.id.imgLogo);


        // System settings constants are set before the device lookups and before any background
        // task starts, so later code can read them.
        Utilities.setSystemSettingsConstants(this);
        // The three lookups are only logged, to logcat, to the "api_log" logger and to logError.
        // Any exception is caught and logged, so a failed lookup never stops start-up.
        try {
            deviceName = com.obbetia.connect.healthmanager.core.util.Utilities.getDeviceName();
            androidVersion = com.obbetia.connect.healthmanager.core.util.Utilities.getAndroidVersion();
            applicationVersion = com.obbetia.connect.healthmanager.core.util.Utilities.getCurrentApplicationVersion(this);

            Log.d(TAG, "Device Name : " + deviceName + "  ||  Android Version : " + androidVersion + "  ||  Application Version : " + applicationVersion);
            log.debug("Device Name : " + deviceName + "  ||  Android Version : " + androidVersion + "  ||  Application Version : " + applicationVersion);
            logError.error("Device Name : " + deviceName + "  ||  Android Version : " + androidVersion + "  ||  Application Version : " + applicationVersion);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getDeviceName", e);
        } finally {
            // In finally, so the cache is cleared whether the device lookups succeeded or threw.
            Utilities.deleteCache(SplashScreen.this);
        }

        // getDimension returns the resource in pixels for the current screen. heightFactor
        // truncates 36 times that value: a factor of 1.5 gives 54, and 1.33 gives 47.88, which
        // becomes 47.
        Constants.multiplicationFactor = getResources().getDimension(R.dimen.multiplicationFactor);
        Constants.heightFactor = (int) (Constants.multiplicationFactor * 36.0);
        // This call stays last. All further start-up work hangs off the animation's end callback,
        // which needs the views and helpers set up above.
        startAnimation();



    }

    /**
     * Loads the slide_up animation, attaches a listener and starts it on the logo. Everything
     * after the splash depends on onAnimationEnd firing, because that is the only place
     * ImagesCopyTask is started.
     */
    private void startAnimation() {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_up);
        // Set the animation listener callback
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            // Called when animation starts
            @Override
            public void onAnimationStart(Animation animation) {
                // The white background and the logo appear together as the slide begins, so the
                // logo is hidden until it starts to move.
                layoutRoot.setBackground(getResources().getDrawable(com.obbetia.connect.healthmanager.core.R.color.white));
                logo.setVisibility(View.VISIBLE);
            }

            // Called when animation ends
            @Override
            public void onAnimationEnd(Animation animation) {
                // The app name is shown only once the slide has finished. The copy task then
                // starts on THREAD_POOL_EXECUTOR rather than the default serial executor, so other
                // AsyncTasks in the app do not queue it.
                tvAppName.setVisibility(View.VISIBLE);
                new ImagesCopyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Called when animation repeats
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The listener is attached before this call, so onAnimationStart is not missed.
        logo.startAnimation(slideUpAnimation);
    }


    /**
     * Second stage of start-up. On a worker thread it makes sure DatabaseManager has a helper,
     * runs updateDevices, and reads three version values from ReleaseVersionMasterTable into
     * Constants. When it finishes, it starts LastActiveUserTask.
     */
    private void updateAppVersion() {
        AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                // The database is re-initialised only when DatabaseManager has no helper. It then
                // uses the application context from ApplicationMgmt.app when that is set, and this
                // activity's application context otherwise.
                try {
                    //Initialize the database manager again if it has no database helper yet
                    if (DatabaseManager.mDatabaseHelper == null)
                        DatabaseManager.initializeInstance(DatabaseHelper.getInstance(ApplicationMgmt.app != null ? ApplicationMgmt.app.getApplicationContext() : getApplicationContext()));
                    // updateDevices opens and closes its own connection, so it finishes before
                    // this method opens the connection used for the version queries.
                    updateDevices();
                    if (commonDataHelper == null)
                        commonDataHelper = new CommonDataHelper(SplashScreen.this);
                    db = DatabaseManager.getInstance().openDatabase();
                    // Only the first row with Application 'Android' is read. With no such row,
                    // APP_VERSION_Nr and APP_TYPE_AND_VERSION keep whatever values they held
                    // before.
                    cursor = db.rawQuery("Select * from ReleaseVersionMasterTable where Application='Android'", null);

                    //Get the Application Version from DB
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Constants.APP_VERSION_Nr = cursor.getInt(cursor.getColumnIndex("VersionNr"));
                        // APP_TYPE_AND_VERSION is derived from the number just read, so it always
                        // matches APP_VERSION_Nr when a row exists.
                        Constants.APP_TYPE_AND_VERSION = com.obbetia.connect.healthmanager.core.util.Utilities.getVersionNumber(Constants.APP_VERSION_Nr);
                    }
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();

                    // ORDER BY ID LIMIT 1 picks the row with the lowest ID, whatever its
                    // Application value.
                    cursor = db.rawQuery("Select OriginalVersion from ReleaseVersionMasterTable ORDER BY ID LIMIT 1", null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Constants.APP_TYPE_AND_ORIGINAL_VERSION = (cursor.getString(cursor.getColumnIndex("OriginalVersion")));
                        // The stored value gets the prefix "AN": an OriginalVersion of "123"
                        // becomes "AN123". A null column gives "ANnull", because Java string
                        // concatenation writes null as text.
                        Constants.APP_TYPE_AND_ORIGINAL_VERSION = "AN" + Constants.APP_TYPE_AND_ORIGINAL_VERSION;
                        Log.d(TAG, "AppType : " + Constants.APP_TYPE_AND_ORIGINAL_VERSION);
                    }
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();

                    // SyncVersion also comes from the lowest-ID row. With an empty table
                    // Constants.syncVersion is left unchanged.
                    cursor = db.rawQuery("Select SyncVersion from ReleaseVersionMasterTable ORDER BY ID LIMIT 1", null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Constants.syncVersion = cursor.getString(cursor.getColumnIndex("SyncVersion"));
                        Log.d(TAG, "SyncVersion : " + Constants.syncVersion);
                    }
                } catch (Exception e) {
                    // An exception at any query skips the queries after it, and the Constants
                    // already set keep their new values. The error is only logged, and the task
                    // still returns normally.
                    log.error(TAG + " " + "updateAppVersion" + " - doInBackground error:"
                            + Log.getStackTraceString(e));
                } finally {
                    // The cursor may still be open from the last query, or from the one that
                    // threw, so it is closed here before the connection.
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();

                    if (db != null && db.isOpen())
                        DatabaseManager.getInstance().closeDatabase();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                // onPostExecute runs whether or not doInBackground caught an exception. Version
                // loading can therefore fail and the active-user check still starts.
                LastActiveUserTask lastActiveUserTask = new LastActiveUserTask();
                lastActiveUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        };
        backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * First background stage. It copies the bundled image folders off the main thread, then resets
     * per-session preferences on the main thread and hands over to updateAppVersion.
     */
    private class ImagesCopyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(final Void result) {
            // These flags are set to false on every launch, so each app session starts with the
            // battery message not yet shown and every connection status marked off.
            if (scaleBatteriesSharedPreferences != null) {
                SharedPreferences.Editor scaleBatteriesSharedPreferencesEdit = scaleBatteriesSharedPreferences.edit();
                scaleBatteriesSharedPreferencesEdit.putBoolean("ScaleBattriesMsgShowAlready", false);
                scaleBatteriesSharedPreferencesEdit.commit();
            }
            if (connectionSharedPreferences != null) {
                SharedPreferences.Editor scaleBatteriesSharedPreferencesEdit = connectionSharedPreferences.edit();
                scaleBatteriesSharedPreferencesEdit.putBoolean("ConnectionStatus", false);
                scaleBatteriesSharedPreferencesEdit.putBoolean("ConnectionStatusBP", false);
                scaleBatteriesSharedPreferencesEdit.putBoolean("ConnectionStatusGlucose", false);
                scaleBatteriesSharedPreferencesEdit.putBoolean("ConnectionStatusActivitySensor", false);
                scaleBatteriesSharedPreferencesEdit.putBoolean("pref_connection_status_pulse_oxi", false);
                // commit() writes synchronously, so the reset values are on disk before
                // updateAppVersion starts its background work.
                scaleBatteriesSharedPreferencesEdit.commit();
            }
            updateAppVersion();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // A copy failure is logged inside the copy methods and not passed back, so
            // onPostExecute runs the same way after a failed copy.
            copyAssets();
            return null;
        }
    }

    /**
     * Copy the product overview files from assets folder to the internal files folder
     */
    private void copyAssets() {
        // Copies each of the two asset folders only when its target directory does not exist yet.
        // Only the directory is checked; the files inside it are never compared with the assets.
        String tmpPath = getFilesDir().getPath() + File.separator;
        if (!new File(tmpPath + "ProductOverviewDetailImages").exists())
            copyAssetFolder(getAssets(), "ProductOverviewDetailImages", tmpPath + "ProductOverviewDetailImages");
        if (!new File(tmpPath + "ProductOverviewImages").exists())
            copyAssetFolder(getAssets(), "ProductOverviewImages", tmpPath + "ProductOverviewImages");
    }

    /**
     * Recursively copies an asset folder; entries containing a dot are copied as files.
     */
    private static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;

            (new File(toPath)).mkdirs();

            // An entry whose name contains a dot is copied as a file, and any other entry is
            // treated as a sub-folder and copied recursively. res &= keeps false once any single
            // copy fails, while the loop still tries the rest. For entries "a.png" and "sub", the
            // first goes to copyAsset and the second goes back into this method.
            for (String file : files)
                if (file.contains("."))
                    res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                else
                    res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
            // Returns true only if every file and sub-folder below it copied. Any exception,
            // including one from list or mkdirs, is caught below and gives false.
            return res;
        } catch (Exception e) {
            Log.e(TAG, "copyAssetFolder()", e);
            log.error("copyAssetFolder() - ", e);
            // Because of this catch, a failure deep in the tree is logged and reported as false to
            // the caller instead of ending the background task.
            return false;
        }
    }

    /**
     * Copies one asset to toPath and returns true on success and false on any exception. The
     * finally block closes both streams again; closing a stream that is already closed has no
     * effect, so the success path is not harmed.
     */
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            // createNewFile does nothing when the file already exists. The FileOutputStream below
            // then truncates it, so an earlier copy is overwritten, not appended to.
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            // Closing in this order, input first and then the flushed output, is also repeated in
            // finally, so a stream is closed even when copyFile throws halfway.
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copyAsset()", e);
            log.error("copyAsset() - ", e);
            return false;
        } finally {
            // Exceptions from close are swallowed here, so they cannot replace the result already
            // returned.
            try { if (in != null) in.close(); } catch (IOException e) { }
            try { if (out != null) out.close(); } catch (IOException e) { }
        }
    }

    /**
     * Streams the input to the output in 1 KB chunks until read returns -1. Only the bytes
     * actually read are written: a 2,500-byte asset is written as 1,024, 1,024 and 452. Neither
     * stream is closed here; the caller owns them.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /**
     * Third background stage. It runs checkLastActiveUser on a worker thread and, on the main
     * thread, starts the screen that matches the result.
     */
    private class LastActiveUserTask extends AsyncTask<Void, Void, Integer> {

        /**
         * These two values must equal the literals 1 and 2 returned by checkLastActiveUser.
         * Changing one side without the other makes onPostExecute start no screen at all.
         */
        public static final int START_TABBED_ACTIVITY = 1;
        public static final int START_WELCOME_ACTIVITY = 2;

        public LastActiveUserTask() {
            super();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return checkLastActiveUser();
        }
        @Override
        protected void onPostExecute(Integer result) {
            getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("IS_APP_UPGRADE", false);
            // A result of 0, which checkLastActiveUser returns when its query fails, matches
            // neither branch. In that case no screen is started and the splash stays open.
            if (result == START_TABBED_ACTIVITY) {
                logError.error("Login to Application");
                startTabbedActivity();
            } else if (result == START_WELCOME_ACTIVITY) {
                logError.error("Select Login Option");

                startWelcomeActivity();
            }
        }

    }

    /**
     * Loads the user details and checks for a last active user
     * @return 1 if a last active user exists, 2 if there is none, 0 otherwise
     */
    private int checkLastActiveUser() {
        // Stays 0 when the user query throws or yields no cursor. onPostExecute treats that as
        // neither outcome.
        int result = 0;
        String prevVersion = "0.0";
        try {
            logError.error("Check Last Active User");
            SharedPreferences sharedPref = getSharedPreferences("pref", Context.MODE_PRIVATE);
            // The previous version is read before the new one is written. Defaults to "0.0" when
            // the key is missing, so a launch that has never stored a version counts as "0.0".
            prevVersion = sharedPref.getString("VERSION", "0.0");
            SharedPreferences.Editor editor = sharedPref.edit();
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // Stores the installed versionName right away, so only the first launch after an
            // install or upgrade sees the old value. If getPackageInfo throws, nothing is written
            // and prevVersion keeps what was read.
            editor.putString("VERSION", pInfo.versionName).commit();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            log.error(TAG, "prepereItemList() " + e);
        }
        // setDetails sets Constants.USER_ID and loads every settings group first. The averages
        // recalculation below relies on that USER_ID.
        setDetails();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Same condition as getUserId_2, so the outcome here matches the user setDetails just
            // loaded. Only the first matching row is read.
            cursor = db.rawQuery("Select * from User where IsLastActive = 1 AND  IsDeleted !=1", null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    logError.error("Last Active User Available");

                    // IsGuestUser is read here as an int only to choose the log text.
                    // setUserDetails sets Constants.IS_GUEST separately.
                    if(cursor.getInt(cursor.getColumnIndex("IsGuestUser")) == 1)
                        logError.error("Last Active User : Guest User");
                    else
                        logError.error("Last Active User : Cloud User");


                    // Set before the recalculation. If reCalculateAverages throws, the catch below
                    // logs it and 1 is still returned.
                    result = 1;

                    // Averages are recalculated only when the stored version was "0.0" (none
                    // stored) or "1.3". An upgrade from "1.4" skips this step.
                    if (prevVersion.equals("0.0") || prevVersion.equals("1.3")) {
                        new ActivitySensorDataHelper(SplashScreen.this).reCalculateAverages(Constants.USER_ID);
                    }
                } else {
                    logError.error("No User Available");
                    result = 2;
                }
            }
        } catch (Exception e) {
            log.error("checkLastActiveUser() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return result;
    }

    /**
     * Starts WelcomeScreenNew with the "From" extra and finishes the splash. finish() removes it
     * from the back stack, so Back does not return here.
     */
    private void startWelcomeActivity() {
        Intent mainIntent = new Intent(SplashScreen.this, WelcomeScreenNew.class);
        mainIntent.putExtra("From", FROM_SPLASH_SCREEN);
        startActivity(mainIntent);
        finish();

    }

    /**
     * Same as startWelcomeActivity but opens TabbedActivity, the route taken when a last active,
     * non-deleted user exists.
     */
    private void startTabbedActivity() {
        Intent mainIntent = new Intent(SplashScreen.this, TabbedActivity.class);
        mainIntent.putExtra("From", FROM_SPLASH_SCREEN);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Reads the Language setting of Constants.USER_ID and applies it through the shared
     * Utilities.setLocale, also storing it in Constants.LANGUAGE. With no settings row nothing is
     * applied and the current locale stays. USER_ID has to be set before this runs.
     */
    private void changeLocale() {
        String locale = "";
        SQLiteDatabase db =DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * From Settings where UserId="+Constants.USER_ID,null);
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            Constants.LANGUAGE = cursor.getString ((cursor.getColumnIndex("Language")));
            locale = Constants.LANGUAGE;
            com.obbetia.connect.healthmanager.core.util.Utilities.setLocale(locale, SplashScreen.this);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        if (db != null && db.isOpen())
            DatabaseManager.getInstance().closeDatabase();
    }

    //First setting up all the details
    private void setDetails(){

        // USER_ID is set first because every loader after it builds its query from this value.
        // With no active user it is 0, and the loaders then look for rows with UserId 0.
        Constants.USER_ID = getUserId_2();
        // The id is also written to the UserActiveIdApp preferences as text: user 7 is stored as
        // "7".
        getSharedPreferences("UserActiveIdApp", Context.MODE_PRIVATE).edit().putString("UserActiveId", String.valueOf(Constants.USER_ID)).commit();

        // Runs the device update a second time in this chain; it already ran in updateAppVersion.
        // A second run finds the rows an earlier run inserted and only sets flags again, so it
        // adds no duplicate rows.
        updateDevices();
        if (commonDataHelper == null)
            commonDataHelper = new CommonDataHelper(SplashScreen.this);
        // The lookup helper is created lazily on this worker thread if onCreate's instance is
        // missing.
        commonDataHelper.updateLookUpDetailsForHCLanguages();
        // Each loader opens its own connection and catches or skips a missing row. One group
        // failing, say glucose, does not stop weight or water from loading.
        setUserDetails();
        setGlucoseSettingsDetails();
        setAsSettingsDetails();
        setWeightSettingsDetails();
        setWaterSettingsDetails();
        setUserProfilePictureDetails();

        // Device settings are loaded last, after the user-level settings groups.
        setASDeviceSettingsDetails();
    }

    /**
     * Loads the per-device settings of the current user for four device ids from the shared
     * Enumeration, each into its own Constants field.
     */
    private void setASDeviceSettingsDetails(){
        if(settingsDataHelper != null) {
            Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            Constants.currentUserAsDeviceSettingsForSAS82 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            Constants.currentUserAsDeviceSettingsForSAS87 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            Constants.currentUserAsDeviceSettingsForSAS88 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
        }
    }

    /**
     * Returns the UserId of the first user row with IsLastActive 1 and IsDeleted not 1. It returns
     * 0 when no row matches or the query throws.
     */
    private int getUserId_2() {
        SQLiteDatabase db = null;
        int userId = 0;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery("Select * from User where IsLastActive = 1 AND  IsDeleted !=1 ", null);

            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    userId = cursor.getInt(cursor.getColumnIndex("UserId"));
                }
            }
        } catch (Exception e) {
            log.error(TAG + " " + "getUserId()" + " - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return userId;
    }

    /**
     * Copies the current user's row into Constants. It has no try/catch, so an exception here
     * passes up through setDetails into checkLastActiveUser, whose catch leaves the result at 0.
     */
    private void setUserDetails() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = "Select * from User where UserId="+Constants.USER_ID;
        Cursor cursor = db.rawQuery(selectQuery,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // DOB is stored as epoch milliseconds. It is read as a long and turned into a Calendar
            // in the device's default time zone.
            long  dob = cursor.getLong(cursor.getColumnIndex("DOB"));
            Calendar calendar = Calendar.getInstance(); //Get current time stamp
            calendar.setTime(new Date(dob)); //Normalize calendar.
            // Calendar.HOUR_OF_DAY is the 24-hour field, so any time of day ends up at 00:00.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date date =new Date(calendar.getTimeInMillis()); //Normalized date.
            Constants.DOB =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);

            Constants.FIRST_NAME = cursor.getString(cursor.getColumnIndex("FirstName"));
            Constants.LAST_NAME = cursor.getString(cursor.getColumnIndex("LastName"));
            Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
            Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
            Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
            Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
            Constants.EMAIL_ID = cursor.getString (cursor.getColumnIndex("EmailId"));
            // The stored Password column is copied as it is into Constants.encryptedPassword. It
            // is not decoded here.
            Constants.encryptedPassword = cursor.getString(cursor.getColumnIndex("Password"));
            Constants.APP_DEVICE_ID = cursor.getString(cursor.getColumnIndex("DeviceId"));
            Constants.isPersonalisedNewsletter = cursor.getInt(cursor.getColumnIndex("PersonalisedNewsletter"));
            Constants.isInformationNewsLetter = cursor.getInt(cursor.getColumnIndex("InformationNewsLetter"));
            // IsGuestUser is read as a string, so only the text "1" marks a guest. "0", "2" or
            // "true" all give IS_GUEST false.
            String isGuestUser=cursor.getString(cursor.getColumnIndex("IsGuestUser"));
            String FinalIdentifier=cursor.getString(cursor.getColumnIndex("FinalIdentifier"));
            int isSafelogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));

            if(isGuestUser != null) {
                if(isGuestUser.equals("1"))
                    Constants.IS_GUEST =true;
                else
                    Constants.IS_GUEST =false;
                // When the guest flag is present, a null FinalIdentifier becomes an empty string.
                Constants.FINAL_IDENTIFIER=(FinalIdentifier==null)?"":FinalIdentifier;

            }
            else{
                // When the guest flag is null, the user counts as not a guest. FINAL_IDENTIFIER is
                // copied without the empty-string substitution, so it can be null here.
                Constants.IS_GUEST = false;
                //There is only one identifier per user, so it is taken from the DB as it is
                Constants.FINAL_IDENTIFIER=cursor.getString(cursor.getColumnIndex("FinalIdentifier"));

            }

        }

        // closing connection
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        if (db != null && db.isOpen())
            DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Copies the date, time and metric formats, the language and the first day of the week for
     * USER_ID into Constants. Without a row they keep their previous values.
     */
    private void setSystemSettingsDetails() {
        SQLiteDatabase db =DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from Settings where UserId="+Constants.USER_ID,null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Constants.DATE_FORMAT = cursor.getString (cursor.getColumnIndex("DateFormat"));
            Constants.TIME_FORMAT = cursor.getString (cursor.getColumnIndex("TimeFormat"));
            Constants.METRIC_FORMAT = cursor.getString (cursor.getColumnIndex("MetricFormat"));
            Constants.LANGUAGE = cursor.getString (cursor.getColumnIndex("Language"));
            Constants.FIRST_DAY_OF_WEEK = cursor.getInt (cursor.getColumnIndex("FirstDayOfWeek"));
        }

        // closing connection
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        if (db != null && db.isOpen())
            DatabaseManager.getInstance().closeDatabase();

    }
    /**
     * Loads the glucose target range for USER_ID in both unit systems. Any exception is logged,
     * and fields not yet assigned keep their old values.
     */
    private void setGlucoseSettingsDetails() {
        SQLiteDatabase db = null;
        String selectQuery = "Select * from GlucoseSettings where UserId="+Constants.USER_ID;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();

            cursor =  db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Slashes in the unit are replaced with underscores: "mg/dL" becomes "mg_dL". A
                // null DisplayUnit throws here, so the four target values below are then not
                // loaded.
                Constants.DisplayUnit =cursor.getString(cursor.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
                Constants.TargetStartValue_mmol =cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"));
                Constants.TargetStartValue_mgdl =cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"));
                Constants.TargetEndValue_mmol =cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
                Constants.TargetEndValue_mgdl =cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
            }
        } catch (Exception e) {
            logError.error(TAG + "Error - " + e);
        } finally {

            //Close connection
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Loads the activity-sensor settings for USER_ID into two places: the flat Constants fields
     * and the Constants.currentUserActivitySensorSettings object. It then fills in defaults for
     * rows that lack them.
     */
    private void setAsSettingsDetails() {
        SQLiteDatabase db = null;
        String selectQuery = "Select * from ASSettings where UserId="+Constants.USER_ID;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();

            cursor =  db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The stride and goal values here mirror the ones set on the settings object
                // below. Code reading either copy sees the same row values.
                Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
                Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
                Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
                Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
                Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
                Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
                Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));


                // The settings object is given USER_ID directly rather than a column value, so it
                // is tied to the user just loaded.
                Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
                Constants.currentUserActivitySensorSettings.setGoalSteps(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
                Constants.currentUserActivitySensorSettings.setWeightKg(cursor.getFloat(cursor.getColumnIndex("WeightKg")));
                Constants.currentUserActivitySensorSettings.setWeightPound(cursor.getFloat(cursor.getColumnIndex("WeightPound")));
                Constants.currentUserActivitySensorSettings.setStrideWalkCM(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
                Constants.currentUserActivitySensorSettings.setStrideWalkFt(cursor.getInt(cursor.getColumnIndex("StrideWalkFt")));
                Constants.currentUserActivitySensorSettings.setStrideWalkInch(cursor.getInt(cursor.getColumnIndex("StrideWalkInch")));
                Constants.currentUserActivitySensorSettings.setStrideRunCM(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
                Constants.currentUserActivitySensorSettings.setStrideRunFt(cursor.getInt(cursor.getColumnIndex("StrideRunFt")));
                Constants.currentUserActivitySensorSettings.setStrideRunInch(cursor.getInt(cursor.getColumnIndex("StrideRunInch")));
                Constants.currentUserActivitySensorSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                Constants.currentUserActivitySensorSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserActivitySensorSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                Constants.currentUserActivitySensorSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                Constants.currentUserActivitySensorSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserActivitySensorSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                Constants.currentUserActivitySensorSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserActivitySensorSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                Constants.currentUserActivitySensorSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                Constants.currentUserActivitySensorSettings.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
                Constants.currentUserActivitySensorSettings.setGoalSleep(cursor.getInt(cursor.getColumnIndex("GoalSleep")));
                Constants.currentUserActivitySensorSettings.setAlarmStatus(cursor.getInt(cursor.getColumnIndex("AlarmStatus")) > 0);
                Constants.currentUserActivitySensorSettings.setAlarmHour(cursor.getInt(cursor.getColumnIndex("AlarmHour")));
                Constants.currentUserActivitySensorSettings.setAlarmMinute(cursor.getInt(cursor.getColumnIndex("AlarmMinute")));
                // A null or empty MACAddress column is stored as "", so getMacAddress on this
                // object never returns null after a load.
                if (cursor.getString(cursor.getColumnIndex("MACAddress")) != null && cursor.getString(cursor.getColumnIndex("MACAddress")).length() > 0) {
                    Constants.currentUserActivitySensorSettings.setMacAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
                } else {
                    Constants.currentUserActivitySensorSettings.setMacAddress("");
                }
                Constants.currentUserActivitySensorSettings.setOver100PctGoal(cursor.getInt(cursor.getColumnIndex("Over100PctGoal")) > 0);
                Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(cursor.getInt(cursor.getColumnIndex("CalorieBurnedPerStep")));
                Constants.currentUserActivitySensorSettings.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
                Constants.currentUserActivitySensorSettings.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
                // setGoal is fed from GoalSteps, the same column as setGoalSteps, so the two goals
                // start equal.
                Constants.currentUserActivitySensorSettings.setGoal(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
                // Runs while the cursor is still open, on the object just filled. When it changes
                // something, it writes the object back through settingsDataHelper.
                updateActivitySensorSettingsForNewVersion();
            }

        } catch (Exception e) {
            logError.error(TAG + "Error - " + e);
        } finally {
            //Close connection
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Loads the target weight for USER_ID into Constants and into
     * Constants.currentUserWeightSettings, together with the row's sync metadata.
     */
    private void setWeightSettingsDetails() {
        SQLiteDatabase db = null;
        String selectQuery = "Select * from WeightSettings where UserId="+Constants.USER_ID;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();

            cursor =  db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Constants.TargetWeightKG =cursor.getFloat(cursor.getColumnIndex("TargetWeightKg"));
                Constants.TargetWeightLB =cursor.getFloat(cursor.getColumnIndex("TargetWeightLb"));
                Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
                Constants.currentUserWeightSettings.setTargetWeightKG(cursor.getFloat(cursor.getColumnIndex("TargetWeightKg")));
                Constants.currentUserWeightSettings.setTargetWeightLB(cursor.getFloat(cursor.getColumnIndex("TargetWeightLb")));
                Constants.currentUserWeightSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                Constants.currentUserWeightSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserWeightSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                Constants.currentUserWeightSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                Constants.currentUserWeightSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserWeightSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                Constants.currentUserWeightSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserWeightSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                Constants.currentUserWeightSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            }

        } catch (Exception e) {
            logError.error(TAG + "Error - " + e);
        } finally {
            //Close connection
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Loads the water target for USER_ID into Constants and into
     * Constants.currentUserWaterSettings, then calls the water update hook.
     */
    private void setWaterSettingsDetails() {
        SQLiteDatabase db = null;
        String selectQuery = "Select * from WaterSettings where UserId="+Constants.USER_ID;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();

            cursor =  db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Constants.TargetWater =cursor.getFloat(cursor.getColumnIndex("TargetWater"));
                Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
                // The settings id and unit come from the current Constants values, not from this
                // row. Whatever those Constants hold at this point is what the object gets.
                Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
                Constants.currentUserWaterSettings.setWaterUnit(Constants.WaterUnit);
                // TargetWater is read once as a float for Constants.TargetWater and once as an int
                // for the settings object, so the two copies can differ when the stored value has
                // a fraction.
                Constants.currentUserWaterSettings.setTargetWater(cursor.getInt(cursor.getColumnIndex("TargetWater")));
                Constants.currentUserWaterSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                Constants.currentUserWaterSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserWaterSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                Constants.currentUserWaterSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                Constants.currentUserWaterSettings.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserWaterSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                Constants.currentUserWaterSettings.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0);
                Constants.currentUserWaterSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                Constants.currentUserWaterSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                updateWaterSettingsForNewVersion();
            }

        } catch (Exception e) {
            logError.error(TAG + "Error - " + e);
        } finally {
            //Close connection
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Loads the current user's profile picture row, both the blob and the ImageData string, into
     * Constants.currentUserProfilePicture. Without a row, the object keeps what it held.
     */
    private void setUserProfilePictureDetails() {
        SQLiteDatabase db = null;
        String selectQuery = "Select * from UserProfilePicture where UserId="+Constants.USER_ID;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor =  db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
                Constants.currentUserProfilePicture.setImageBlob(cursor.getBlob(cursor.getColumnIndex("ImageBlob")));
                Constants.currentUserProfilePicture.setImageData(cursor.getString(cursor.getColumnIndex("ImageData")));
                Constants.currentUserProfilePicture.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0);
                Constants.currentUserProfilePicture.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                Constants.currentUserProfilePicture.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                Constants.currentUserProfilePicture.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                Constants.currentUserProfilePicture.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                Constants.currentUserProfilePicture.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                Constants.currentUserProfilePicture.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
            }

        } catch (Exception e) {
            logError.error(TAG + "Error - " + e);
        } finally {
            //Close connection
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void updateWeightSettingsForNewVersion(){
    }

    private void updateWaterSettingsForNewVersion(){
    }

    /**
     * Fills default activity-sensor values into Constants.currentUserActivitySensorSettings and
     * writes them back only when at least one default was applied. Two independent cases: no
     * weight, and no sleep goal.
     */
    private void updateActivitySensorSettingsForNewVersion(){
        boolean isUpdateAS = false;
        // A weight of 0 is replaced with 70 kg, and the pound value is converted from it. This
        // block runs first, so the sleep block below computes its values from the replaced weight.
        if(Constants.currentUserActivitySensorSettings.getWeightKg() == 0){
            Constants.currentUserActivitySensorSettings.setWeightKg(70);
            Constants.currentUserActivitySensorSettings.setWeightPound((float)com.obbetia.connect.healthmanager.core.util.Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(),true));
            isUpdateAS = true;
        }
        // A sleep goal of 0 resets the goal unit, sleep goal, alarm, MAC address and calorie
        // fields to fixed values.
        if(Constants.currentUserActivitySensorSettings.getGoalSleep() == 0){
            Constants.currentUserActivitySensorSettings.setGoalUnit(Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoalSleep(480);
            Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
            Constants.currentUserActivitySensorSettings.setAlarmHour(8);
            Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
            Constants.currentUserActivitySensorSettings.setMacAddress("");
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
            // Calories per step are weightKg × 693 − 4500. With the default 70 kg that is 48,510 −
            // 4,500 = 44,010.
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep((Constants.currentUserActivitySensorSettings.getWeightKg() *693f) - 4500f);
            int calculatedBMR = 0;
            try {
                // If calculateBMR throws, the BMR is saved as 0 and the other defaults are still
                // applied.
                calculatedBMR = com.obbetia.connect.healthmanager.core.util.Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.currentUserActivitySensorSettings.setBMR(calculatedBMR);
            Constants.currentUserActivitySensorSettings.setCalorieGoal(1000);
            isUpdateAS = true;
        }
        // Nothing is written when both checks found values, so a fully configured row causes no
        // database write.
        if (isUpdateAS) {
            settingsDataHelper.updateASSettingsForHC(Constants.currentUserActivitySensorSettings);
        }
    }

    /**
     * Brings the device tables up to date. It adds the AutoSleep column if missing, makes sure one
     * Devices row and one AppDevices row exist for each device model, and then calls the two
     * seeding helpers. Every step either inserts a missing row or updates flags on an existing
     * one, so a second run adds no duplicates.
     */
    private void updateDevices() {

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Selecting a column that does not exist throws, and the catch adds the column as
            // VARCHAR. Once added, the select succeeds and the ALTER is never run again.
            try {
                //        CREATE AUTOSLEEP COLUMN FOR ACTIVITY SENSOR DEVICE SETTINGS TABLE IF MISSING...
                cursor = db.rawQuery("SELECT AutoSleep FROM ASDeviceSettings", null);
            } catch (Exception e) {
                db.execSQL("Alter TABLE ASDeviceSettings add column " + "AutoSleep" + " VARCHAR");
                log.error("AutoSleep => " + e);
            } finally {
                //Close connection
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }

            // Each block below resets cursor first, so the finally of the previous block cannot
            // close a cursor twice and the outer finally only ever sees the latest one.
            cursor = null;
            try {
                // When no Devices row has this name, a full row is inserted with ShowDevice 1.
                // When the row exists, only ShowDevice is set to 1 and its other columns stay as
                // they are. The else branch further down inserts in the same way when the query
                // yields no cursor.
                cursor = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SAS82'", null);
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("DeviceID", 6);
                        cv.put("DeviceClassId", 4);
                        cv.put("DeviceName", "SAS82");
                        cv.put("NoOfSupportedUsers", 1);
                        cv.put("Sequence", 7);
                        cv.put("CreatedDate", "2018-09-05 17:33:13");
                        cv.put("ShowDevice", 1);
                        long result = db.insert("Devices", null, cv);
                    } else {

                        ContentValues cv = new ContentValues();
                        cv.put("ShowDevice", 1);
                        int result = db.update("Devices", cv, "DeviceName='SAS82'", null);


                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("DeviceID", 6);
                    cv.put("DeviceClassId", 4);
                    cv.put("DeviceName", "SAS82");
                    cv.put("NoOfSupportedUsers", 1);
                    cv.put("Sequence", 7);
                    cv.put("CreatedDate", "2018-09-05 17:33:13");
                    cv.put("ShowDevice", 1);
                    long result = db.insert("Devices", null, cv);
                }
            } catch (Exception e) {
                // Rethrowing hands the error to the outer catch, which skips every later step. A
                // failure here means the AppDevices rows and both seeding helpers are not run on
                // this call.
                throw e;
            } finally {
                //Close connection
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                cursor = null;
            }


            cursor = null;
            try {
                // For AppDevices, only a missing row is acted on: it is inserted. An existing row
                // is left completely unchanged, unlike the Devices block above.
                cursor = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SAS82'", null);
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("ID", 6);
                        cv.put("DeviceClass", 4);
                        cv.put("DeviceCategory", "SAS82");
                        cv.put("DeviceName", "SAS82");
                        cv.put("CreatedDate", "2018-09-12" + "T03:49:00+05:30");
                        cv.put("IsDeleted", 0);
                        cv.put("GlobalTime", "2018-09-12" + "T03:49:00+00:00");
                        cv.put("IsNewRecord", 0);
                        cv.put("Source", "");
                        cv.put("UpdatedSource", "");


                        long result = db.insert("AppDevices", null, cv);
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("ID", 6);
                    cv.put("DeviceClass", 4);
                    cv.put("DeviceCategory", "SAS82");
                    cv.put("DeviceName", "SAS82");
                    cv.put("CreatedDate", "2018-09-12" + "T03:49:00+05:30");
                    cv.put("IsDeleted", 0);
                    cv.put("GlobalTime", "2018-09-12" + "T03:49:00+00:00");
                    cv.put("IsNewRecord", 0);
                    cv.put("Source", "");
                    cv.put("UpdatedSource", "");

                    long result = db.insert("AppDevices", null, cv);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                //Close connection
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                cursor = null;
            }




            cursor = null;
            try {
                // Same insert-or-show pattern as the first device, with its own DeviceID, class
                // and Sequence values.
                cursor = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SBM67'", null);
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("DeviceID", 7);
                        cv.put("DeviceClassId", 1);
                        cv.put("DeviceName", "SBM67");
                        cv.put("NoOfSupportedUsers", 1);
                        cv.put("Sequence", 8);
                        cv.put("CreatedDate", "2018-09-19" + " 17:33:13");
                        cv.put("ShowDevice", 1);
                        long result = db.insert("Devices", null, cv);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("ShowDevice", 1);

                        //where column and value
                        int result = db.update("Devices", cv, "DeviceName='SBM67'", null);
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("DeviceID", 7);
                    cv.put("DeviceClassId", 1);
                    cv.put("DeviceName", "SBM67");
                    cv.put("NoOfSupportedUsers", 1);
                    cv.put("Sequence", 8);
                    cv.put("CreatedDate", "2018-09-19" + " 17:33:13");
                    cv.put("ShowDevice", 1);
                    long result = db.insert("Devices", null, cv);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                //Close connection
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                cursor = null;
            }


            cursor = null;
            try {
                // Same insert-only pattern for AppDevices as above.
                cursor = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SBM67'", null);
                if (cursor != null) {
                    if (cursor.getCount() == 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("ID", 7);
                        cv.put("DeviceClass", 1);
                        cv.put("DeviceCategory", "SBM67");
                        cv.put("DeviceName", "SBM67");
                        cv.put("CreatedDate", "2018-09-19" + "T03:49:00+05:30");
                        cv.put("IsDeleted", 0);
                        cv.put("GlobalTime", "2018-09-19" + "T03:49:00+00:00");
                        cv.put("IsNewRecord", 0);
                        cv.put("Source", "");
                        cv.put("UpdatedSource", "");

                        long result = db.insert("AppDevices", null, cv);
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("ID", 7);
                    cv.put("DeviceClass", 1);
                    cv.put("DeviceCategory", "SBM67");
                    cv.put("DeviceName", "SBM67");
                    cv.put("CreatedDate", "2018-09-19" + "T03:49:00+05:30");
                    cv.put("IsDeleted", 0);
                    cv.put("GlobalTime", "2018-09-19" + "T03:49:00+00:00");
                    cv.put("IsNewRecord", 0);
                    cv.put("Source", "");
                    cv.put("UpdatedSource", "");
                    long result = db.insert("AppDevices", null, cv);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                //Close connection
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                cursor = null;
            }

            //in app version code 15,newly added device information updating here
            newAddedDeviceInAppVersionCode15(db, cursor);

            // newly added device in version 19, here
            newAddedDeviceInAppVersionCode19(db, cursor);

        } catch (Exception e) {
            // Any error from the steps above ends up here and is only logged. The seeding helpers
            // are skipped when an earlier step failed.
            log.error(TAG + " " + "updateDevices" + " " + e.getMessage(), e);
        } finally {
            //Close connection
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            // Closes the connection whenever one was opened. Unlike the settings loaders, it does
            // not check isOpen first.
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * Seeds four device models on the caller's open connection. For each model it handles Devices
     * and then AppDevices: an existing row gets a flag update, and a missing row is inserted with
     * the values set at the top of the block. Local variables are reassigned between blocks and
     * are not reset, so each block must set every value it uses.
     */
    private void newAddedDeviceInAppVersionCode15(SQLiteDatabase db,Cursor cursor) {
        Integer deviceID = 8;
        Integer deviceClassId = 3;
        Integer Sequence = 9;
        Integer ShowDevice = 1;

        Integer IsDeleted = 0;
        Integer IsNewRecord = 0;

        String CreatedDate = "2019-05-08 03:05:10";
        String DeviceName = "SBF76";
        String CreatedDate1 = "2019-05-08"+"T03:05:00+05:30";
        String GlobalTime1 = "2019-05-08"+"T03:05:00+00:00";



        Cursor cursorSBF76Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SBF76'", null);

        ContentValues ContentValuesSBF76Devices = new ContentValues();
        // ShowDevice is put before the branch. The update branch sends only this column, and the
        // insert branch adds its columns to the same ContentValues, so an inserted row also gets
        // ShowDevice 1.
        ContentValuesSBF76Devices.put("ShowDevice", ShowDevice);

        if (cursorSBF76Devices != null && cursorSBF76Devices.getCount() != 0) {

            db.update("Devices", ContentValuesSBF76Devices, "DeviceName='SBF76'", null);


        } else {
            //Insert device details in Devices Table
            ContentValuesSBF76Devices.put("DeviceID", 8);
            ContentValuesSBF76Devices.put("DeviceClassId",deviceClassId);
            ContentValuesSBF76Devices.put("DeviceName",DeviceName);
            ContentValuesSBF76Devices.put("NoOfSupportedUsers",1);
            ContentValuesSBF76Devices.put("Sequence", Sequence);
            ContentValuesSBF76Devices.put("CreatedDate",CreatedDate);


            long resultDevices = db.insert("Devices", null, ContentValuesSBF76Devices);
        }
        if (cursorSBF76Devices != null && !cursorSBF76Devices.isClosed()) {
            cursorSBF76Devices.close();
        }



        Cursor cursorSBF76AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SBF76'", null);

        ContentValues ContentValuesSBF76AppDevices = new ContentValues();

        // An existing AppDevices row for this model is left as it is; only the insert branch
        // writes anything.
        if (cursorSBF76AppDevices != null && cursorSBF76AppDevices.getCount() != 0) {

        } else {

            ContentValuesSBF76AppDevices.put("ID", 8);
            ContentValuesSBF76AppDevices.put("DeviceClass", deviceClassId);
            ContentValuesSBF76AppDevices.put("DeviceCategory", DeviceName);
            ContentValuesSBF76AppDevices.put("DeviceName", DeviceName);
            ContentValuesSBF76AppDevices.put("CreatedDate", CreatedDate1);
            ContentValuesSBF76AppDevices.put("IsDeleted", IsDeleted);
            ContentValuesSBF76AppDevices.put("GlobalTime", GlobalTime1);
            ContentValuesSBF76AppDevices.put("IsNewRecord", IsNewRecord);
            ContentValuesSBF76AppDevices.put("Source", "");
            ContentValuesSBF76AppDevices.put("UpdatedSource", "");

            //Insert device details in AppDevices Table
            long resultDevices = db.insert("AppDevices", null, ContentValuesSBF76AppDevices);
        }
        if (cursorSBF76AppDevices != null && !cursorSBF76AppDevices.isClosed()) {
            cursorSBF76AppDevices.close();
        }





        // The shared locals are reassigned for the next model. The rest of this method reads them,
        // so they must be set before the query below.
        deviceID = 9;
        deviceClassId = 1;
        Sequence = 10;
        ShowDevice = 1;

        IsDeleted = 0;
        IsNewRecord = 0;

        CreatedDate = "2019-07-03 11:56:25";
        DeviceName = "SBM69";
        CreatedDate1 = "2019-07-03"+"T12:01:38+05:30";
        GlobalTime1 = "2019-07-03"+"T12:01:00+00:00";



        Cursor cursorSBM69Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SBM69'", null);

        ContentValues ContentValuesSBM69Devices = new ContentValues();
        ContentValuesSBM69Devices.put("ShowDevice", ShowDevice);

        if (cursorSBM69Devices != null && cursorSBM69Devices.getCount() != 0) {
            db.update("Devices", ContentValuesSBM69Devices, "DeviceName='SBM69'", null);
        } else {

            ContentValuesSBM69Devices.put("DeviceID",deviceID);
            ContentValuesSBM69Devices.put("DeviceClassId",deviceClassId);
            ContentValuesSBM69Devices.put("DeviceName",DeviceName);
            ContentValuesSBM69Devices.put("NoOfSupportedUsers",1);
            ContentValuesSBM69Devices.put("Sequence",Sequence);
            ContentValuesSBM69Devices.put("CreatedDate",CreatedDate);
            //Inserting the device details in Devices Table
            long resultDevices = db.insert("Devices", null, ContentValuesSBM69Devices);
        }
        if (cursorSBM69Devices != null && !cursorSBM69Devices.isClosed()) {
            cursorSBM69Devices.close();
        }

        Cursor cursorSBM69AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SBM69'", null);

        ContentValues ContentValuesSBM69AppDevices = new ContentValues();
        if (cursorSBM69AppDevices != null && cursorSBM69AppDevices.getCount() != 0) {

        } else {

            ContentValuesSBM69AppDevices.put("ID", deviceID);
            ContentValuesSBM69AppDevices.put("DeviceClass", deviceClassId);
            ContentValuesSBM69AppDevices.put("DeviceCategory",DeviceName);
            ContentValuesSBM69AppDevices.put("DeviceName", DeviceName);
            ContentValuesSBM69AppDevices.put("CreatedDate", CreatedDate1);

            ContentValuesSBM69AppDevices.put("IsDeleted", IsDeleted);
            ContentValuesSBM69AppDevices.put("GlobalTime", GlobalTime1);
            ContentValuesSBM69AppDevices.put("IsNewRecord", IsNewRecord);
            ContentValuesSBM69AppDevices.put("Source", "");
            ContentValuesSBM69AppDevices.put("UpdatedSource", "");

            long result = db.insert("AppDevices", null, ContentValuesSBM69AppDevices);
        }
        if (cursorSBM69AppDevices != null && !cursorSBM69AppDevices.isClosed()) {
            cursorSBM69AppDevices.close();
        }


        deviceID = 10;
        deviceClassId = 4;
        Sequence = 11;
        ShowDevice = 1;

        IsDeleted = 0;
        IsNewRecord = 0;

        CreatedDate = "2019-07-03 12:01:38";
        DeviceName = "SAS87";
        CreatedDate1 = "2019-07-03"+"T12:01:38+05:30";
        GlobalTime1 = "2019-07-03"+"T12:01:00+00:00";



        Cursor cursorSAS87Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SAS87'", null);

        ContentValues ContentValuesSAS87Devices = new ContentValues();
        ContentValuesSAS87Devices.put("ShowDevice", ShowDevice);

        if (cursorSAS87Devices != null && cursorSAS87Devices.getCount() != 0) {
            db.update("Devices", ContentValuesSAS87Devices, "DeviceName='SAS87'", null);
        } else {

            ContentValuesSAS87Devices.put("DeviceID",deviceID);
            ContentValuesSAS87Devices.put("DeviceClassId",deviceClassId);
            ContentValuesSAS87Devices.put("DeviceName",DeviceName);
            ContentValuesSAS87Devices.put("NoOfSupportedUsers",1);
            ContentValuesSAS87Devices.put("Sequence",Sequence);
            ContentValuesSAS87Devices.put("CreatedDate",CreatedDate);

            ContentValuesSAS87Devices.put("ShowDevice", ShowDevice);




            long resultDevices = db.insert("Devices", null, ContentValuesSAS87Devices);
        }
        if (cursorSAS87Devices != null && !cursorSAS87Devices.isClosed()) {
            cursorSAS87Devices.close();
        }


        Cursor cursorSAS87AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SAS87'", null);

        ContentValues ContentValuesSAS87AppDevices = new ContentValues();
        if (cursorSAS87AppDevices != null && cursorSAS87AppDevices.getCount() != 0) {

        } else {

            ContentValuesSAS87AppDevices.put("ID", deviceID);
            ContentValuesSAS87AppDevices.put("DeviceClass", deviceClassId);
            ContentValuesSAS87AppDevices.put("DeviceCategory",DeviceName);
            ContentValuesSAS87AppDevices.put("DeviceName", DeviceName);
            ContentValuesSAS87AppDevices.put("CreatedDate", CreatedDate1);
            ContentValuesSAS87AppDevices.put("IsDeleted", IsDeleted);
            ContentValuesSAS87AppDevices.put("GlobalTime",GlobalTime1);
            ContentValuesSAS87AppDevices.put("IsNewRecord", IsNewRecord);
            ContentValuesSAS87AppDevices.put("Source", "");
            ContentValuesSAS87AppDevices.put("UpdatedSource", "");

            long result = db.insert("AppDevices", null, ContentValuesSAS87AppDevices);
        }
        if (cursorSAS87AppDevices != null && !cursorSAS87AppDevices.isClosed()) {
            cursorSAS87AppDevices.close();
        }


        // The last model in this helper uses the same device name as a block in
        // newAddedDeviceInAppVersionCode19. updateDevices runs this method first, so on a fresh
        // table these values are the ones inserted.
        deviceID = 12;
        deviceClassId = 4;
        Sequence = 9;
        ShowDevice = 1;

        IsDeleted = 0;
        IsNewRecord = 0;

        CreatedDate = "2020-06-11 02:14:07";
        DeviceName = "SAS88";
        CreatedDate1 = "2020-06-11"+"T02:14:02+05:30";
        GlobalTime1 = "2020-06-11"+"T02:14:05+00:00";



        Cursor cursorSAS88Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SAS88'", null);

        ContentValues ContentValuesSAS88Devices = new ContentValues();
        ContentValuesSAS88Devices.put("ShowDevice", ShowDevice);

        if (cursorSAS88Devices != null && cursorSAS88Devices.getCount() != 0) {
            db.update("Devices", ContentValuesSAS88Devices, "DeviceName='SAS88'", null);
        } else {

            ContentValuesSAS88Devices.put("DeviceID",deviceID);
            ContentValuesSAS88Devices.put("DeviceClassId",deviceClassId);
            ContentValuesSAS88Devices.put("DeviceName",DeviceName);
            ContentValuesSAS88Devices.put("NoOfSupportedUsers",1);
            ContentValuesSAS88Devices.put("Sequence",Sequence);
            ContentValuesSAS88Devices.put("CreatedDate",CreatedDate);

            ContentValuesSAS88Devices.put("ShowDevice", ShowDevice);




            long resultDevices = db.insert("Devices", null, ContentValuesSAS88Devices);
        }
        if (cursorSAS88Devices != null && !cursorSAS88Devices.isClosed()) {
            cursorSAS88Devices.close();
        }


        Cursor cursorSAS88AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SAS88'", null);

        ContentValues ContentValuesSAS88AppDevices = new ContentValues();
        // IsDeleted 0 is put before the branch. An existing AppDevices row is set back to not
        // deleted, and an inserted row gets it through this same ContentValues.
        ContentValuesSAS88AppDevices.put("IsDeleted", IsDeleted);

        if (cursorSAS88AppDevices != null && cursorSAS88AppDevices.getCount() != 0) {

            // The update matches on DeviceName while the query above matches on DeviceCategory.
            // Rows inserted here set both to the same name, so they line up for those rows.
            db.update("AppDevices", ContentValuesSAS88AppDevices, "DeviceName='SAS88'", null);


        } else {

            ContentValuesSAS88AppDevices.put("ID", deviceID);
            ContentValuesSAS88AppDevices.put("DeviceClass", deviceClassId);
            ContentValuesSAS88AppDevices.put("DeviceCategory",DeviceName);
            ContentValuesSAS88AppDevices.put("DeviceName", DeviceName);
            ContentValuesSAS88AppDevices.put("CreatedDate", CreatedDate1);

            ContentValuesSAS88AppDevices.put("GlobalTime", GlobalTime1);
            ContentValuesSAS88AppDevices.put("IsNewRecord", IsNewRecord);
            ContentValuesSAS88AppDevices.put("Source", "");
            ContentValuesSAS88AppDevices.put("UpdatedSource", "");

            long result = db.insert("AppDevices", null, ContentValuesSAS88AppDevices);

        }

        if (cursorSAS88AppDevices != null && !cursorSAS88AppDevices.isClosed()) {
            cursorSAS88AppDevices.close();
        }
    }




    /**
     * Seeds three more device models on the caller's connection, using the same update-or-insert
     * pattern as the version-15 helper. NoOfSupportedUsers is 0 for every model here, instead of
     * the 1 used elsewhere.
     */
    private void newAddedDeviceInAppVersionCode19(SQLiteDatabase db,Cursor cursor) {
        Integer deviceClassId;
        Integer deviceID;
        Integer NoOfSupportedUsers  ;
        Integer Sequence;
        Integer ShowDevice;

        Integer IsDeleted;
        Integer IsNewRecord ;


        String CreatedDate;
        String DeviceName;
        String CreatedDate1;
        String GlobalTime1;



        deviceID = 11;
        deviceClassId = 7;
        NoOfSupportedUsers = 0;
        Sequence = 8;
        ShowDevice = 1;

        IsDeleted = 0;
        IsNewRecord = 0;

        CreatedDate = "2020-06-01 11:56:00";
        DeviceName = "SFT81";
        CreatedDate1 = "2020-06-01"+"T11:56:00+05:30";
        GlobalTime1 = "2020-06-01"+"T11:56:00+00:00";



        Cursor SFT81Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SFT81'", null);

        ContentValues ContentValuesSFT81Devices = new ContentValues();
        // Put before the branch for the same reason as in the other helper: it is the whole
        // update, and it is also part of the insert.
        ContentValuesSFT81Devices.put("ShowDevice", ShowDevice);

        if (SFT81Devices != null && SFT81Devices.getCount() != 0) {
            db.update("Devices", ContentValuesSFT81Devices, "DeviceName='SFT81'", null);
        } else {

            ContentValuesSFT81Devices.put("DeviceID",deviceID);
            ContentValuesSFT81Devices.put("DeviceClassId",deviceClassId);
            ContentValuesSFT81Devices.put("DeviceName",DeviceName);
            ContentValuesSFT81Devices.put("NoOfSupportedUsers",NoOfSupportedUsers);
            ContentValuesSFT81Devices.put("Sequence",Sequence);
            ContentValuesSFT81Devices.put("CreatedDate",CreatedDate);


            long resultDevices = db.insert("Devices", null, ContentValuesSFT81Devices);
        }
        if (SFT81Devices != null && !SFT81Devices.isClosed()) {
            SFT81Devices.close();
        }


        Cursor SFT81AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SFT81'", null);

        ContentValues ContentValuesSFT81AppDevices = new ContentValues();
        // An existing AppDevices row has IsDeleted set back to 0, and a new row takes IsDeleted
        // from this put, which is why the insert branch does not repeat it.
        ContentValuesSFT81AppDevices.put("IsDeleted", IsDeleted);

        if (SFT81AppDevices != null && SFT81AppDevices.getCount() != 0) {

            db.update("AppDevices", ContentValuesSFT81AppDevices, "DeviceName='SFT81'", null);


        } else {


            ContentValuesSFT81AppDevices.put("ID", deviceID);
            ContentValuesSFT81AppDevices.put("DeviceClass", deviceClassId);
            ContentValuesSFT81AppDevices.put("DeviceCategory",DeviceName);
            ContentValuesSFT81AppDevices.put("DeviceName", DeviceName);
            ContentValuesSFT81AppDevices.put("CreatedDate", CreatedDate1);

            ContentValuesSFT81AppDevices.put("GlobalTime", GlobalTime1);
            ContentValuesSFT81AppDevices.put("IsNewRecord", IsNewRecord);
            ContentValuesSFT81AppDevices.put("Source", "");
            ContentValuesSFT81AppDevices.put("UpdatedSource", "");

            long result = db.insert("AppDevices", null, ContentValuesSFT81AppDevices);

        }

        if (SFT81AppDevices != null && !SFT81AppDevices.isClosed()) {
            SFT81AppDevices.close();
        }








        // The version-15 helper already handled this device name in the same updateDevices call.
        // So this block normally takes its update branches, and its insert values only apply when
        // that earlier block left no row.
        deviceID = 12;
        deviceClassId = 4;
        NoOfSupportedUsers = 0;
        Sequence = 9;
        ShowDevice = 1;

        IsDeleted = 0;
        IsNewRecord = 0;

        CreatedDate = "2020-06-11 14:08:08";
        DeviceName = "SAS88";
        CreatedDate1 = "2020-06-11"+"T14:05:00+05:30";
        GlobalTime1 = "2020-06-11"+"T03:49:00+00:00";



        Cursor cursorSAS88Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SAS88'", null);

        ContentValues ContentValuesSAS88Devices = new ContentValues();
        ContentValuesSAS88Devices.put("ShowDevice", ShowDevice);

        if (cursorSAS88Devices != null && cursorSAS88Devices.getCount() != 0) {
            db.update("Devices", ContentValuesSAS88Devices, "DeviceName='SAS88'", null);
        } else {

            ContentValuesSAS88Devices.put("DeviceID",deviceID);
            ContentValuesSAS88Devices.put("DeviceClassId",deviceClassId);
            ContentValuesSAS88Devices.put("DeviceName",DeviceName);
            ContentValuesSAS88Devices.put("NoOfSupportedUsers",NoOfSupportedUsers);
            ContentValuesSAS88Devices.put("Sequence",Sequence);
            ContentValuesSAS88Devices.put("CreatedDate",CreatedDate);




            long resultDevices = db.insert("Devices", null, ContentValuesSAS88Devices);
        }
        if (cursorSAS88Devices != null && !cursorSAS88Devices.isClosed()) {
            cursorSAS88Devices.close();
        }


        Cursor cursorSAS88AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SAS88'", null);

        ContentValues ContentValuesSAS88AppDevices = new ContentValues();
        ContentValuesSAS88AppDevices.put("IsDeleted", IsDeleted);

        if (cursorSAS88AppDevices != null && cursorSAS88AppDevices.getCount() != 0) {

            db.update("AppDevices", ContentValuesSAS88AppDevices, "DeviceName='SAS88'", null);


        } else {


            ContentValuesSAS88AppDevices.put("ID", deviceID);
            ContentValuesSAS88AppDevices.put("DeviceClass", deviceClassId);
            ContentValuesSAS88AppDevices.put("DeviceCategory",DeviceName);
            ContentValuesSAS88AppDevices.put("DeviceName", DeviceName);
            ContentValuesSAS88AppDevices.put("CreatedDate", CreatedDate1);

            ContentValuesSAS88AppDevices.put("GlobalTime", GlobalTime1);
            ContentValuesSAS88AppDevices.put("IsNewRecord", IsNewRecord);
            ContentValuesSAS88AppDevices.put("Source", "");
            ContentValuesSAS88AppDevices.put("UpdatedSource", "");

            long result = db.insert("AppDevices", null, ContentValuesSAS88AppDevices);

        }

        if (cursorSAS88AppDevices != null && !cursorSAS88AppDevices.isClosed()) {
            cursorSAS88AppDevices.close();
        }


        deviceID = 13;
        deviceClassId = 3;
        NoOfSupportedUsers = 0;
        Sequence = 8;
        ShowDevice = 1;

        IsDeleted = 0;
        IsNewRecord = 0;

        CreatedDate = "2020-05-29 03:05:10";
        DeviceName = "SBF77";
        CreatedDate1 = "2020-05-20"+"T03:05:00+05:30";
        GlobalTime1 = "2020-05-20"+"T03:05:00+00:00";



        Cursor cursorSBF77Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SBF77'", null);

        ContentValues ContentValuesSBF77Devices = new ContentValues();
        ContentValuesSBF77Devices.put("ShowDevice", ShowDevice);

        if (cursorSBF77Devices != null && cursorSBF77Devices.getCount() != 0) {
            db.update("Devices", ContentValuesSBF77Devices, "DeviceName='SBF77'", null);
        } else {

            ContentValuesSBF77Devices.put("DeviceID",deviceID);
            ContentValuesSBF77Devices.put("DeviceClassId",deviceClassId);
            ContentValuesSBF77Devices.put("DeviceName",DeviceName);
            ContentValuesSBF77Devices.put("NoOfSupportedUsers",NoOfSupportedUsers);
            ContentValuesSBF77Devices.put("Sequence",Sequence);
            ContentValuesSBF77Devices.put("CreatedDate",CreatedDate);


            long resultDevices = db.insert("Devices", null, ContentValuesSBF77Devices);
        }
        if (cursorSBF77Devices != null && !cursorSBF77Devices.isClosed()) {
            cursorSBF77Devices.close();
        }


        Cursor cursorSBF77AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SBF77'", null);

        ContentValues ContentValuesSBF77AppDevices = new ContentValues();
        // For this model, the column set before the branch is IsNewRecord. An existing row has
        // IsNewRecord set to 0, while IsDeleted is written only on insert.
        ContentValuesSBF77AppDevices.put("IsNewRecord", IsNewRecord);

        if (cursorSBF77AppDevices != null && cursorSBF77AppDevices.getCount() != 0) {

            db.update("AppDevices", ContentValuesSBF77AppDevices, "DeviceName='SBF77'", null);


        } else {

            ContentValuesSBF77AppDevices.put("ID", deviceID);
            ContentValuesSBF77AppDevices.put("DeviceClass", deviceClassId);
            ContentValuesSBF77AppDevices.put("DeviceCategory",DeviceName);
            ContentValuesSBF77AppDevices.put("DeviceName", DeviceName);
            ContentValuesSBF77AppDevices.put("CreatedDate", CreatedDate1);
            ContentValuesSBF77AppDevices.put("IsDeleted", IsDeleted);
            ContentValuesSBF77AppDevices.put("GlobalTime", GlobalTime1);
            ContentValuesSBF77AppDevices.put("Source", "");
            ContentValuesSBF77AppDevices.put("UpdatedSource", "");

            long result = db.insert("AppDevices", null, ContentValuesSBF77AppDevices);

        }

        if (cursorSBF77AppDevices != null && !cursorSBF77AppDevices.isClosed()) {
            cursorSBF77AppDevices.close();
        }

    }

    /**
     * Runs the AutoSleep column check and the insert-or-show handling for two device models on one
     * connection. Any exception is logged, and the finally always closes the connection opened on
     * the first line.
     */
    private void updateDevices87() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            try {
                // The select is used only to test whether the column exists. If it throws, the
                // column is added.
                db.rawQuery("SELECT AutoSleep FROM ASDeviceSettings", null);
            } catch (Exception e) {
                db.execSQL("Alter TABLE ASDeviceSettings add column AutoSleep VARCHAR");
                log.error("AutoSleep => " + e);
            }

            Cursor cursorSAS87Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SAS87'", null);
            // As in updateDevices: insert a full row when none has this name, otherwise set
            // ShowDevice to 1.
            if (cursorSAS87Devices != null) {
                if (cursorSAS87Devices.getCount() == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("DeviceID", 8);
                    cv.put("DeviceClassId", 4);
                    cv.put("DeviceName", "SAS87");
                    cv.put("NoOfSupportedUsers", 1);
                    cv.put("Sequence", 7);
                    cv.put("CreatedDate", "2019-07-03 17:33:13");
                    cv.put("ShowDevice", 1);
                    db.insert("Devices", null, cv);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("ShowDevice", 1);
                    db.update("Devices", cv, "DeviceName='SAS87'", null);
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("DeviceID", 8);
                cv.put("DeviceClassId", 4);
                cv.put("DeviceName", "SAS87");
                cv.put("NoOfSupportedUsers", 1);
                cv.put("Sequence", 7);
                cv.put("CreatedDate", "2019-07-0 17:33:13");
                cv.put("ShowDevice", 1);
                db.insert("Devices", null, cv);
            }

            Cursor cursorSAS87AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SAS87'", null);
            // AppDevices rows are only inserted when missing. Existing rows are not touched.
            if (cursorSAS87AppDevices != null) {
                if (cursorSAS87AppDevices.getCount() == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("ID", 8);
                    cv.put("DeviceClass", 4);
                    cv.put("DeviceCategory", "SAS87");
                    cv.put("DeviceName", "SAS82");
                    cv.put("CreatedDate", "2019-07-0" + "T03:49:00+05:30");
                    cv.put("IsDeleted", 0);
                    cv.put("GlobalTime", "2019-07-0" + "T03:49:00+00:00");
                    cv.put("IsNewRecord", 0);
                    cv.put("Source", "");
                    cv.put("UpdatedSource", "");
                    db.insert("AppDevices", null, cv);
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("ID", 8);
                cv.put("DeviceClass", 4);
                cv.put("DeviceCategory", "SAS87");
                cv.put("DeviceName", "SAS82");
                cv.put("CreatedDate", "2019-07-0" + "T03:49:00+05:30");
                cv.put("IsDeleted", 0);
                cv.put("GlobalTime", "2019-07-0" + "T03:49:00+00:00");
                cv.put("IsNewRecord", 0);
                cv.put("Source", "");
                cv.put("UpdatedSource", "");
                db.insert("AppDevices", null, cv);
            }

            // Same insert-or-show handling for the second model, using the values updateDevices
            // uses for that name.
            Cursor cursorSBM67Devices = db.rawQuery("SELECT * FROM Devices WHERE DeviceName='SBM67'", null);
            if (cursorSBM67Devices != null) {
                if (cursorSBM67Devices.getCount() == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("DeviceID", 7);
                    cv.put("DeviceClassId", 1);
                    cv.put("DeviceName", "SBM67");
                    cv.put("NoOfSupportedUsers", 1);
                    cv.put("Sequence", 8);
                    cv.put("CreatedDate", "2018-09-19" + " 17:33:13");
                    cv.put("ShowDevice", 1);
                    db.insert("Devices", null, cv);
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("ShowDevice", 1);
                    db.update("Devices", cv, "DeviceName='SBM67'", null);
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("DeviceID", 7);
                cv.put("DeviceClassId", 1);
                cv.put("DeviceName", "SBM67");
                cv.put("NoOfSupportedUsers", 1);
                cv.put("Sequence", 8);
                cv.put("CreatedDate", "2018-09-19" + " 17:33:13");
                cv.put("ShowDevice", 1);
                db.insert("Devices", null, cv);
            }

            Cursor cursorSBM67AppDevices = db.rawQuery("SELECT * FROM AppDevices WHERE DeviceCategory='SBM67'", null);
            if (cursorSBM67AppDevices != null) {
                if (cursorSBM67AppDevices.getCount() == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("ID", 7);
                    cv.put("DeviceClass", 1);
                    cv.put("DeviceCategory", "SBM67");
                    cv.put("DeviceName", "SBM67");
                    cv.put("CreatedDate", "2018-09-19" + "T03:49:00+05:30");
                    cv.put("IsDeleted", 0);
                    cv.put("GlobalTime", "2018-09-19" + "T03:49:00+00:00");
                    cv.put("IsNewRecord", 0);
                    cv.put("Source", "");
                    cv.put("UpdatedSource", "");
                    db.insert("AppDevices", null, cv);
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("ID", 7);
                cv.put("DeviceClass", 1);
                cv.put("DeviceCategory", "SBM67");
                cv.put("DeviceName", "SBM67");
                cv.put("CreatedDate", "2018-09-19" + "T03:49:00+05:30");
                cv.put("IsDeleted", 0);
                cv.put("GlobalTime", "2018-09-19" + "T03:49:00+00:00");
                cv.put("IsNewRecord", 0);
                cv.put("Source", "");
                cv.put("UpdatedSource", "");
                db.insert("AppDevices", null, cv);
            }
        } catch (Exception e) {
            log.error("updateDevices", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }



    /**
     * Builds a padded date pattern from the short date format of a locale given as
     * "language-country". The input must contain a hyphen, since data[1] is read, and the locale's
     * pattern must split into three parts. For a pattern like "M/d/yy" the result is "MM/dd/yyyy".
     */
    private String generateDateFormat(String format) {
        String separator = "-";
        String[] data = format.split(separator);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, new Locale(data[0], data[1]));
        // Spaces are removed, so a pattern such as "dd. MM. yy" becomes "dd.MM.yy" before the
        // separator is chosen.
        String pattern = sdf.toPattern().replace(" ", "");
        Log.d(TAG, "Pattern :: " + pattern);

        boolean isDot = false;
        boolean isHyphen = false;
        // split takes a regular expression, so the dot is escaped to split on a literal dot. A dot
        // is checked first, then a hyphen, and anything else is treated as a slash.
        if (pattern.indexOf('.') != -1) {
            separator = "\\.";
            isDot = true;
        } else if (pattern.indexOf('-') != -1) {
            separator = "-";
            isHyphen = true;
        } else {
            separator = "/";
        }

        // The three fields are named by position. For "M/d/yy", firstElement holds "M" and
        // thirdElement holds "yy".
        String allDateElements[] = pattern.split(separator);
        String firstElement = allDateElements[0];
        String secondElement = allDateElements[1];
        String thirdElement = allDateElements[2];

        // A leading year is widened to four letters: "y" gives "yyyy" and "yy" gives "yyyy", while
        // three or more letters stay as they are. Any other single leading letter is doubled, so
        // "d" gives "dd".
        if (firstElement.contains("y") || firstElement.contains("Y")) {
            if (firstElement.length() < 2) {
                firstElement = firstElement + firstElement + firstElement + firstElement;
            } else if (firstElement.length() < 3) {
                firstElement = firstElement + firstElement;
            }
        } else {
            if (firstElement.length() < 2) {
                firstElement = firstElement + firstElement;
            }
        }

        // The middle field is only doubled when it is one letter long: "M" becomes "MM".
        if (secondElement.length() < 2)
            secondElement = secondElement + secondElement;

        // A trailing day field is doubled when it is one letter. Any other trailing field is
        // padded like a year: "yy" becomes "yyyy".
        if (thirdElement.contains("d") || thirdElement.contains("D")) {
            if (thirdElement.length() < 2) {
                thirdElement = thirdElement + thirdElement;
            }
        } else {
            if (thirdElement.length() < 2) {
                thirdElement = thirdElement + thirdElement + thirdElement + thirdElement;
            } else if (thirdElement.length() < 3) {
                thirdElement = thirdElement + thirdElement;
            }
        }
        // The escaped regex separator is turned back into a plain dot for joining. Slash patterns
        // keep "/", so "dd.MM.yy" ends as "dd.MM.yyyy".
        if (isDot) {
            separator = ".";
        } else if (isHyphen) {
            separator = "-";
        }
        String result = firstElement + separator + secondElement + separator + thirdElement;
        Log.d(TAG, "Result-> " + result);
        return result;
    }


}
