package com.obbetia.connect.healthmanager.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Years;

public class Utilities {
    // --- Sleep Step values ---
    public static final int DEEPSLEEP = 60;
    public static final int LIGHTSLEEP = 120;
    public static String convertLiterIntoGlass;
    private static final Logger log = LoggerFactory.getLogger(Utilities.class);
    private static final String TAG = "Utilities";
    //EventBus instance(otto)
    //will pass instance of this all around so that all subscribed can be notified for the episode events.
    //This eventBus can only have a single instance.
    private static Bus eventBus = null;

    public static Bus getEventBusInstance() {
        if (eventBus == null) {
            eventBus = new Bus(ThreadEnforcer.ANY);
        }

        return eventBus;
    }

    public static void registerForEvents(Object thisObject) {
        getEventBusInstance().register(thisObject);
    }

    public static void unRegisterForEvents(Object thisObject) {
        getEventBusInstance().unregister(thisObject);
    }

    public static String getRecordNumber(int _mRecordNumber) {
        String mRecordNumberLabel = "";
        String mPrefixString = "";

        _mRecordNumber++;

        //Android Records will always be of 6 length
        int mLengthToBeFilled = 6 - String.valueOf(_mRecordNumber).length();

        for (int i = 0; i < mLengthToBeFilled; i++) {
            mPrefixString += "0";
        }

        mRecordNumberLabel = mPrefixString + _mRecordNumber;

        return mRecordNumberLabel;
    }

    public static String getVersionNumber(int _mVersionNumber) {
        String mVersionNumberLabel = "";
        String mPrefixString = "";

        //Version number is padded to 3 digits and prefixed with "AN"
        int mPrincipleVersionFill = 3 - String.valueOf(_mVersionNumber).length();

        for (int i = 0; i < mPrincipleVersionFill; i++) {
            mPrefixString += "0";
        }

        mVersionNumberLabel = "AN" + mPrefixString + _mVersionNumber;

        return mVersionNumberLabel;
    }

    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(encodeByte));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    //WriteToTempFile
    public static void writeToTempFile(String txtToWrite) {
        try {
            txtToWrite += '\n';

            File sdcard = Environment.getExternalStorageDirectory();

            //Get the text file
            File file = new File(sdcard.getPath() + File.separator + "Temp.txt");

            if (!file.exists()) {
                file.createNewFile();
            }

            //true = append file
            FileOutputStream fileWriteStream = new FileOutputStream(file, true);
            try {
                fileWriteStream.write(txtToWrite.getBytes());
                fileWriteStream.flush();
            } finally {
                //Close the output stream
                fileWriteStream.close();
            }
        } catch (Exception e) {
            log.error(TAG + "_writeToTempFile :" + e.getMessage());
        }
    }

    /**
     * copyDatabaseToSdCard
     *
     * @param context
     * @param databaseName
     * @param connectFolderName
     */
    public static void copyDatabaseToSdCard(Context context, String databaseName, String connectFolderName) {
        try {
            File directory = new File(context
                    .getExternalFilesDir(null)
                    + File.separator + connectFolderName);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File db_src = context.getDatabasePath(databaseName + ".db");

            if (directory.canWrite()) {
                FileInputStream fis = new FileInputStream(db_src);
                try {
                    String currentDbPath = databaseName + ".db";
                    File db_name = new File(directory, currentDbPath);

                    if (db_src != null) {
                        if (db_src.exists()) {
                            OutputStream output = new FileOutputStream(db_name);
                            try {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = fis.read(buffer)) > 0) {
                                    output.write(buffer, 0, length);
                                }

                                output.flush();
                            } finally {
                                output.close();
                            }
                        }
                    }
                } finally {
                    fis.close();
                }

            }
        } catch (Exception exception) {
            log.error(TAG + "_copyDatabaseToSdCard :" + exception.getMessage());
        }
    }

    /**
     * copySdCardToDatabase
     *
     * @param context
     * @param databaseName
     * @param connectFolderName
     */
    public static void copySdCardToDatabase(Context context, String databaseName, String connectFolderName) {
        try {
            File db_src = new File(context.getExternalFilesDir(null)
                    + File.separator + connectFolderName + File.separator + databaseName
                    + ".db");

            File directory = context.getDatabasePath(databaseName + ".db").getParentFile();
            if (!directory.exists()) {
                directory.mkdirs();
            }

            if (directory.canWrite()) {
                FileInputStream fis = new FileInputStream(db_src);
                try {
                    String currentDbPath = databaseName + ".db";
                    File db_name = new File(directory, currentDbPath);

                    if (directory != null) {
                        if (directory.exists()) {
                            OutputStream output = new FileOutputStream(db_name);
                            try {
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = fis.read(buffer)) > 0) {
                                    output.write(buffer, 0, length);
                                }
                                output.flush();
                            } finally {
                                output.close();
                            }
                        }
                    }
                } finally {
                    fis.close();
                }
            }
        } catch (Exception exception) {
            log.error(TAG + "_copySdCardToDatabase :" + exception.getMessage());
        }
    }

    /**
     * getDeviceInfo
     */

    public static String getDeviceInfo(Context context) {
        String deviceInfo = "Manufacturer:" + android.os.Build.MANUFACTURER;
        deviceInfo += "#Model:" + android.os.Build.MODEL;
        deviceInfo += "#Android Version:" + android.os.Build.VERSION.RELEASE;
        deviceInfo += "#App Culture:" + Locale.getDefault().toString().replace("_", "-");
        deviceInfo += "#Device Culture:" + Utilities.getDefaultLocale();
        deviceInfo += "#Wi-fi:" + Utilities.haveWifi(context);
        deviceInfo += "#Mobile Data:" + Utilities.haveMobileDataConnection(context);
        return deviceInfo;
    }

    /**
     * Check whether valid mobile data connection available
     *
     * @param context
     * @return
     */
    public static boolean haveMobileDataConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (netInfo != null && netInfo.isConnected());
    }

    // Check whether vaild WiFi data connection available
    public static boolean haveWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Return Default locale(language-country)
     */
    public static String getDefaultLocale() {
        Process process = null;
        String defaultLocale;
        try {
            String[] LANGUAGE = {"getprop", "persist.sys.language"};
            String[] COUNTRY = {"getprop", "persist.sys.country"};

            process = Runtime.getRuntime().exec(LANGUAGE);
            String language = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.destroy();

            process = Runtime.getRuntime().exec(COUNTRY);
            BufferedReader countryReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            defaultLocale = language + "-" + countryReader.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            defaultLocale = "";
        }
        if (process != null) {
            process.destroy();
        }
        return defaultLocale;
    }

    public static int getBMRKCal(double data) throws ParseException {
        double calRestingKacl;
        if (Constants.METRIC_FORMAT
                .equals(Constants.METRIC)) {
            Date currentDate = new Date();
            DateTime dateTimeStart = new DateTime(Constants.DOB);
            DateMidnight startDateMidnight = dateTimeStart.toDateMidnight();
            DateTime dateTimeEnd = new DateTime(currentDate);
            int age = Years.yearsBetween(startDateMidnight, dateTimeEnd)
                    .getYears();
            if (Constants.Gender == 1) {
                calRestingKacl = 66.473 + (13.751 * data)
                        + (5.0033 * Constants.HeightCM)
                        - (6.755 * age);
            } else if (Constants.Gender == 2) {
                calRestingKacl = 655.0955 + (9.463 * data)
                        + (1.8496 * Constants.HeightCM)
                        - (4.6756 * age);
            } else {
                calRestingKacl = 0;
            }
        } else {
            Date currentDate = new Date();
            DateTime dateTimeStart = new DateTime(Constants.DOB);
            DateMidnight startDateMidnight = dateTimeStart.toDateMidnight();
            DateTime dateTimeEnd = new DateTime(currentDate);
            int age = Years.yearsBetween(startDateMidnight, dateTimeEnd)
                    .getYears();
            if (Constants.Gender == 1) {
                data = data * 2.205;
                calRestingKacl = 66.473 + (6.23 * data)
                        + (12.7 * (Constants.HeightCM / 2.54))
                        - (6.755 * age);
            } else if (Constants.Gender == 2) {
                data = data * 2.205;
                calRestingKacl = 655.0955 + (4.35 * data)
                        + (4.7 * (Constants.HeightCM / 2.54))
                        - (4.6756 * age);
            } else {
                calRestingKacl = 0;
            }
        }

        //These are already Kacl values. Do not make any changes to this.
        int finalValue = (int) calRestingKacl;
        return finalValue;
    }

    /***
     * This function is used to get the total minutes passed for the time that is expected to be in the format xx:xx
     * Ex: 5:00 (5 AM) will return 300 (number of minutes)
     *
     * @param TimeValue the time string in the format hh:mm
     * @return total minutes
     */
    public static int convertTimeIntoMinutes(String TimeValue) {
        int totalMinutes = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault()); //Catch formatted time is HH:mm
        int hours, minutes;
        Date date;

        if (TimeValue != null && TimeValue.length() > 0) {
            try {
                date = sdf.parse(TimeValue);
            } catch (Exception ex) {
                ex.printStackTrace();
                return totalMinutes;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            //Convert hours to minutes. For example, at 5 AM total minutes passed is 300
            hours = cal.get(Calendar.HOUR_OF_DAY) * 60;
            minutes = cal.get(Calendar.MINUTE);

            totalMinutes = hours + minutes;
        }

        return totalMinutes;
    }

    /***
     * This function is used to get the time(xx:xx) for the time that is expected to be in the format int(minutes)
     * Ex: 300 will return 5:00(5 AM)
     * If prependZeroToSingleDigitHour is TRUE then Ex: 300 will return 05:00(5 AM)
     *                               FALSE then Ex: 300 will return  5:00(5 AM)
     *
     * @param Minutes                     is in format int(minutes)
     * @param PrependZeroToSingleDigitHour
     * @return time(xx:xx)
     */
    public static String convertMinutesIntoTime(int Minutes, boolean PrependZeroToSingleDigitHour) {
        int hours, minutes;
        hours = Minutes / 60;
        minutes = Minutes % 60;

        //If hours are more than 23 it means its of next day. Thus subtract to find the
        //hour value in 0-23 format
        while (hours > 23) {
            hours -= 24;
        }

        String hourString = String.valueOf(hours);
        String mintuteString = String.valueOf(minutes);

        if (hourString.length() != 2) {
            if (PrependZeroToSingleDigitHour == true) {
                //Add leading zero for single digit hours, ex 05:00
                hourString = "0" + hourString;
            }
        }

        if (mintuteString.length() != 2) {
            //Add leading zero for single digit minutes, ex 05:05
            mintuteString = "0" + mintuteString;
        }

        return hourString + ":" + mintuteString;
    }

    /**
     * @param mASMeasurementDetail ASMeasurementDetail List
     * @param date                 measurement date
     * @return measurements to upload
     */
    public static ASMeasurement getASMeasurementsToInsert(ArrayList<ASMeasurementDetail> mASMeasurementDetail, String date) {
        ASMeasurement mASMeasurement = new ASMeasurement();
        for (ASMeasurementDetail item : mASMeasurementDetail) {
            if (item.getMeasurementDate().equals(date)) {
                mASMeasurement.setTotalStepsWalked(mASMeasurement.getTotalStepsWalked() + item.getStepWalked());
                mASMeasurement.setTotalStepsRun(mASMeasurement.getTotalStepsRun() + item.getStepRun());
                mASMeasurement.setTotalIntensiveDuration(mASMeasurement.getTotalIntensiveDuration() + item.getIntensiveDuration());
                mASMeasurement.setTotalNormalDuration(mASMeasurement.getTotalNormalDuration() + item.getNormalDuration());
            }
        }

        int mTotalSteps = mASMeasurement.getTotalStepsRun() + mASMeasurement.getTotalStepsWalked();
        int mTotalDuration = mASMeasurement.getTotalNormalDuration() + mASMeasurement.getTotalIntensiveDuration();

        mASMeasurement.setASMeasurementId(mASMeasurementDetail.get(0).getASMeasurementId());
        mASMeasurement.setDeviceId(mASMeasurementDetail.get(0).getDeviceId());
        mASMeasurement.setSmileLevel(getSmileRewadBasedOnTotalStepsWalked(mTotalSteps,
                Constants.currentUserActivitySensorSettings.getGoalSteps()));
        mASMeasurement.setTotalSteps(mTotalSteps);
        mASMeasurement.setTotalDuration(mTotalDuration);
        mASMeasurement.setASMeasurementId(mASMeasurementDetail.get(0).getASMeasurementID());
        mASMeasurement.setUserId(mASMeasurementDetail.get(0).getUserId());
        mASMeasurement.setTotalNormalDistanceKm(getDistanceBasedOnStepsWalked(mASMeasurement.getTotalStepsWalked(),
                Constants.currentUserActivitySensorSettings.getStrideWalkCM()));
        mASMeasurement.setTotalIntensiveDistanceKm(getDistanceBasedOnStepsWalked(mASMeasurement.getTotalStepsRun(),
                Constants.currentUserActivitySensorSettings.getStrideRunCM()));
        mASMeasurement.setTotalDistanceKm(mASMeasurement.getTotalNormalDistanceKm() + mASMeasurement.getTotalIntensiveDistanceKm());
        mASMeasurement.setTotalNormalDistanceMiles(Utilities.convertKmToMiles(mASMeasurement.getTotalNormalDistanceKm()));
        mASMeasurement.setTotalIntensiveDistanceMiles(Utilities.convertKmToMiles(mASMeasurement.getTotalIntensiveDistanceKm()));
        mASMeasurement.setTotalDistanceMiles(Utilities.convertKmToMiles(mASMeasurement.getTotalDistanceKm()));
        mASMeasurement.setStrideWalkCm(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
        mASMeasurement.setStrideRunCm(Constants.currentUserActivitySensorSettings.getStrideRunCM());
        mASMeasurement.setMeasurementDate(date);
        mASMeasurement.setFatBurntGram(0);
        mASMeasurement.setFatBurntOunce(0);
        mASMeasurement.setGoalUnit(Constants.currentUserActivitySensorSettings.getGoalUnit());
        if (Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
            mASMeasurement.setCalorieGoal(Constants.currentUserActivitySensorSettings.getCalorieGoal());
        mASMeasurement.setGoal(Constants.currentUserActivitySensorSettings.getGoalSteps());
        mASMeasurement.setBMR(Constants.currentUserActivitySensorSettings.getBMR());
        long exercise = (long) (mASMeasurement.getBMR() * 100 * 1440 / 18.0) * 125L;
        float actFloat = (Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep()
                * mASMeasurement.getTotalSteps()) + exercise;//Calories burnt per Steps
        actFloat = actFloat / 1000000;//get correct Kcalories value
        mASMeasurement.setDailyCalConsumption(actFloat);
        mASMeasurement.setComment(mASMeasurementDetail.get(0).getComment());
        return mASMeasurement;
    }

    /***
     * This function will return the Smile level for the total steps walked and goal set for the user
     *
     * @param TotalStepsWalked The total steps walked by the user
     * @param GoalSteps        The goal set by the user
     * @return the smile Level int value. Ex: 1- Level1.
     */
    public static int getSmileRewadBasedOnTotalStepsWalked(int TotalStepsWalked, int GoalSteps) {
        int level = Enumeration.SmileReward.Level0.getValue();
        int smile_level = GoalSteps / 3;

        //User <33% of the goal
        if (TotalStepsWalked < smile_level)
            level = Enumeration.SmileReward.Level0.getValue();
            //User reached 33% (included) to 66% (included) of the goal
        else if ((TotalStepsWalked >= smile_level)
                && (TotalStepsWalked <= (2 * smile_level)))
            level = Enumeration.SmileReward.Level1.getValue();
            //User reached more than 66% up to 100% (included) of the goal
        else if ((TotalStepsWalked > (2 * smile_level))
                && (TotalStepsWalked <= GoalSteps))
            level = Enumeration.SmileReward.Level2.getValue();
            //User reached more than 100 % of the goal
        else if (TotalStepsWalked > (GoalSteps))
            level = Enumeration.SmileReward.Level3.getValue();

        return level;
    }

    /**
     * @param data weight in kg
     * @return BMR
     */
    public static int calculateBMR(double data) throws ParseException {
        double calRestingKacl;

        Date currentDate = new Date();
        DateTime dateTimeStart = new DateTime(Constants.DOB);
        DateMidnight startDateMidnight = dateTimeStart.toDateMidnight();
        DateTime dateTimeEnd = new DateTime(currentDate);
        int age = Years.yearsBetween(startDateMidnight, dateTimeEnd).getYears();

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            if (Constants.Gender == 1) {
                calRestingKacl = 66.473 + (13.751 * data) + (5.0033 * Constants.HeightCM) - (6.755 * age);
            } else if (Constants.Gender == 2) {
                calRestingKacl = 655.0955 + (9.463 * data) + (1.8496 * Constants.HeightCM) - (4.6756 * age);
            } else {
                calRestingKacl = 0;
            }
        } else {
            if (Constants.Gender == 1) {
                data = data * 2.205;
                calRestingKacl = 66.473 + (6.23 * data) + (12.7 * (Constants.HeightCM / 2.54)) - (6.755 * age);
            } else if (Constants.Gender == 2) {
                data = data * 2.205;
                calRestingKacl = 655.0955 + (4.35 * data) + (4.7 * (Constants.HeightCM / 2.54)) - (4.6756 * age);
            } else {
                calRestingKacl = 0;
            }
        }
        return (int) calRestingKacl;
    }

    /**
     * @return App Uncaught exception log.
     */
    public static String getUncaughtExceptionLog() {
        String log = "";
        File file = null;

        //Get the text file name
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            String filePath = sdcard + File.separator;

            File mDirectory = new File(filePath + "HealthManager" + File.separator);
            file = new File(mDirectory, "crash_report.txt");

            //Get the text from the text file,
            if (file.exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line = "";

                    while ((line = br.readLine()) != null) {
                        log += line;
                    }
                    br.close();
                    file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }

        return log;
    }

    /**
     * @return Device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * @return Device Version
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @param s To capitalize this String
     * @return Capitalized String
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

    /**
     * @param context App Context
     * @return Application Version
     */
    public static String getCurrentApplicationVersion(Context context) {
        String version = "";
        PackageManager manager = context.getPackageManager();
        PackageInfo info;

        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return version;
    }

    /**
     * @param context            AppContext
     * @param GlucoseSugarLevel, reading from WW File
     * @param unit,              unit of the reading
     * @return Readable string for the Glucose Sugar Level
     */
    public static String getLocalizedTextForGlucoseSugarLevel(
            Context context, double GlucoseSugarLevel, String unit) {
        String sugarLevel = "";
        if (unit.equals("mg_dL")) {
            if (GlucoseSugarLevel < 20.0) {
                sugarLevel = context.getString(R.string.Glucose_SugarLevel_Low);
            } else if (GlucoseSugarLevel > 630.0) {
                sugarLevel = context.getString(R.string.Glucose_SugarLevel_High);
            } else {
                sugarLevel = String.valueOf(Math.round(GlucoseSugarLevel));
            }
        } else {
            GlucoseSugarLevel = Math.round(GlucoseSugarLevel * 10.0) / 10.0;
            if (GlucoseSugarLevel < 1.1) {
                sugarLevel = context.getString(R.string.Glucose_SugarLevel_Low);
            } else if (GlucoseSugarLevel > 35.0) {
                sugarLevel = context.getString(R.string.Glucose_SugarLevel_High);
            } else {
                sugarLevel = String.format(Locale.getDefault(), "%,.1f", GlucoseSugarLevel);
            }
        }
        return sugarLevel;
    }

    /**
     * @param languageCode like en-US/en_US/en
     * @return Locale for the Language code
     */
    public static Locale getLocale(String languageCode) {
        String[] languageAndCountryCode = null;

        //If code contain - or _ then separate into languageCode,CountryCode
        if (languageCode.contains("-")) {
            languageAndCountryCode = languageCode.split("-");
        } else if (languageCode.contains("_")) {
            languageAndCountryCode = languageCode.split("_");
        }

        //Extract language,country if exist
        if (languageAndCountryCode != null && languageAndCountryCode.length > 0) {
            return new Locale(languageAndCountryCode[0], languageAndCountryCode[1]);
        }

        return new Locale(languageCode);
    }

    /**
     * Sets the default locale and the resources configuration.
     *
     * @param languageCode like en-US/en_US
     * @param context      App Context
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(String languageCode, Context context) {
        Locale locale = getLocale(languageCode);
        if (locale != null) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Sets the default locale and the resources configuration.
     *
     * @param locale  Locale to set
     * @param context App Context
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Locale locale, Context context) {
        if (locale != null) {
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    public static int getStringWidth(String data) {
        int width = 0;
        if (data != null && data.length() > 0) {
            Rect bounds = new Rect();
            Paint textPaint = new Paint();
            textPaint.setTextSize(12);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.getTextBounds(data, 0, data.length(), bounds);
            width = bounds.width();
        }
        return width;
    }

    /**
     * @param CurrentWeight,       current weight in kg/(lbs)
     * @param Impedance,           current Impedance in ohms
     * @param mLatestScaleReading, Latest Scale Reading
     * @return Boolean True if needed to show Battery level dialog \ false if not needed to show
     */
    public static boolean isBatteryLevelDialogNeedToShow(float CurrentWeight, int Impedance, ScaleMeasurement mLatestScaleReading) {
        boolean isBatteryLevelDialogNeedToShow = false;

        //Criteria to show battery level dialog box
        //Condition 1 - Check whether battery level is between 6% - 75% for current time
        //Condition 2 - Check whether the values need to be shown
        //Condition 2.1 - Check if current weight is non zero and impedance is zero
        //Condition 2.2 - Check whether impedance rose by at least 300 compared to the latest reading
        //Criteria to show battery level dialog box end

        if (Constants.currentBatteryLevel >= 6.0f && Constants.currentBatteryLevel <= 75.0f) {
            if (mLatestScaleReading != null
                    && ((Impedance == 0 && CurrentWeight > 0)
                    || (Impedance - mLatestScaleReading.getImpedance() >= 300 && Impedance > 1000))) {
                isBatteryLevelDialogNeedToShow = true;
            }
        }

        return isBatteryLevelDialogNeedToShow;
    }


    /**
     * @param mActivity to calculate the screen height
     * @return Height factor
     */
    public static float getMultiplicationFactorForHeight(Activity mActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float heightFactor = metrics.heightPixels / 320f;
        if (heightFactor <= 1.5) {
            heightFactor = 1.47f;
        }

        return heightFactor;
    }

    /**
     * @param mValue_MMOL for which mg/dl value is needed
     * @return mgdl value for the mmol value
     */
    public static int convertMGDLFromMMOL(double mValue_MMOL) throws ParseException {
        int mg_value = 0;

        mValue_MMOL *= 18.0;
        mg_value = (int) Math.round(mValue_MMOL);
        return mg_value;
    }

    /**
     * @param request_data
     * @return
     * @throws IOException
     */
    public static String readInputStream(InputStream request_data) throws IOException {
        BufferedReader bin = new BufferedReader(new InputStreamReader(
                request_data), 2048);

        StringBuffer sb = new StringBuffer("");
        String line = "";
        while ((line = bin.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    public static int compareDate(Date inputDate) {
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar currentDayCalender = Calendar.getInstance();
        currentDayCalender.setTime(currentDate);
        currentDayCalender.set(Calendar.HOUR_OF_DAY, 0);
        currentDayCalender.set(Calendar.MINUTE, 0);
        currentDayCalender.set(Calendar.SECOND, 0);
        currentDayCalender.set(Calendar.MILLISECOND, 0);
        return inputDate.compareTo(currentDayCalender.getTime());
    }

    public static int compareTime(Date inputDate) {
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar currentDayCalender = Calendar.getInstance();
        currentDayCalender.setTime(currentDate);
        currentDayCalender.set(Calendar.SECOND, 0);
        currentDayCalender.set(Calendar.MILLISECOND, 0);
        return inputDate.compareTo(currentDayCalender.getTime());
    }

    public static String getCurrentDate() {
        String date = "";
        SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
        Calendar c = Calendar.getInstance();
        date = df.format(c.getTime());

        return date;
    }

    public static boolean isFutureDate(String mCurrentDate, String selectedDate) {
        SimpleDateFormat fm = new SimpleDateFormat("yy-MM-dd");
        Date currentDate = new Date();
        Date sDate = new Date();
        try {
            currentDate = fm.parse(mCurrentDate);
            sDate = fm.parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (sDate.after(currentDate)) {
            return true;
        }
        return false;
    }

    public static boolean isValidDate(String inDate, String pattern) {
        if (inDate == null) {
            return false;
        }
        //set the format to use as a constructor argument
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        dateFormat.setLenient(false);
        try {
            //parse the inDate parameter
            Date dateis = dateFormat.parse(inDate);
            System.out.println(dateis);
        } catch (ParseException pe) {
            pe.printStackTrace();
            return false;
        }
        return true;
    }

    public static Date getDOB() {
        Date mDOB = new Date();
        try {
            if (Constants.DOB != null && !Constants.DOB.equals("")
                    && Constants.DOB.length() > 0) {

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                        Locale.getDefault());
                mDOB = df.parse(Constants.DOB);
            }
        } catch (Exception ex) {
            log.error(TAG + "_getDOB :" + ex.getMessage());
        }
        return mDOB;
    }

    public static int getAge() {
        Date currentDate = new Date();
        Date dob = getDOB();
        DateTime dateTimeStart = new DateTime(dob);
        DateMidnight startDateMidnight = dateTimeStart.toDateMidnight();
        DateTime dateTimeEnd = new DateTime(currentDate);
        return Years.yearsBetween(startDateMidnight, dateTimeEnd).getYears();
    }

    public static int calculateMifflinBMRWithWeightKG(double WeightInKg, boolean is_Weightage) {
        double mifflinBMR;
        int age = getAge();

        if (Constants.Gender == 1) {
            mifflinBMR = (10.0 * WeightInKg) + (6.25 * Constants.HeightCM) - (5 * age) + 5;
        } else {
            mifflinBMR = (10.0 * WeightInKg) + (6.25 * Constants.HeightCM) - (5 * age) - 161;
        }

        double timeToCalculate;
        if (is_Weightage) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            Calendar tmp = Calendar.getInstance();
            int Hour = tmp.get(Calendar.HOUR_OF_DAY);
            int Minute = tmp.get(Calendar.MINUTE);
            int MinutesForTheDayTillNow = (Hour * 60) + Minute;
            timeToCalculate = (MinutesForTheDayTillNow / 1440.0);
        } else {
            timeToCalculate = 1;
        }

        double total = (mifflinBMR * timeToCalculate);
        return (int) Math.round(total);
    }

    /**
     * @param mActivityLevel,       user activity level (1-5)
     * @param PhysicalActivityLevel, value multiplied by the PAL of the activity level
     * @return AMR Average Metabolisum Rate
     */
    public static int calculateAMRPalWithActivityLevel(int mActivityLevel, double PhysicalActivityLevel) {
        double AMR = (PhysicalActivityLevel * getPALForActivityLevel(mActivityLevel));

        return (int) Math.ceil(AMR);
    }

    public static double getPALForActivityLevel(int mActivityLevel) {
        double mPhysicalActivityLevel = 0.0;

        switch (mActivityLevel) {
            case 1:
                mPhysicalActivityLevel = 1.15;
                break;
            case 2:
                mPhysicalActivityLevel = Constants.Gender == 1 ? 1.4 : 1.35;
                break;
            case 3:
                mPhysicalActivityLevel = Constants.Gender == 1 ? 1.5 : 1.45;
                break;
            case 4:
                mPhysicalActivityLevel = Constants.Gender == 1 ? 1.85 : 1.7;
                break;
            case 5:
                mPhysicalActivityLevel = Constants.Gender == 1 ? 2.1 : 2.0;
                break;
        }

        return mPhysicalActivityLevel;
    }

    /**
     * @return int TotoalCaloriesBurned
     */
    public static int calculateCaloriesBurned() {
        int TotalCaloriesBurnedInKcal = 0;
        return TotalCaloriesBurnedInKcal;
    }

    /**
     * @param kg                to be converted to pound
     * @param isLongPoundsRange true to clamp to the long range (11 - 441 lbs), false for the short range (3.3 - 46.5 lbs)
     * @return converted lb pounds
     */
    public static double convertKgToPound(double kg, boolean isLongPoundsRange) {
        double lbs;
        if (kg != 0.0) {
            float mLbs = (float) (kg * 2.20462);
            if (isLongPoundsRange) {
                lbs = mLbs;
                //Maximum kg to Lbs in long range
                if (mLbs > 441.0) {
                    lbs = 441.0;
                }
                //Minimum kg to Lbs in long range
                if (lbs < 11.0) {
                    lbs = 11.0;
                }
            } else {
                lbs = mLbs;
                //Maximum kg to Lbs in short range
                if (lbs > 46.5) {
                    lbs = 46.5;
                }
                //Minimum kg to Lbs in short range
                if (lbs < 3.3) {
                    lbs = 3.3;
                }
            }
        } else {
            return 0.0;
        }

        return lbs;
    }

    /**
     * @param km to be converted to miles
     * @return converted Miles
     */
    public static double convertKmToMiles(double km) {
        double miles;
        if (km != 0.0) {
            miles = 0.621371192 * km;
        } else {
            return 0.0;
        }

        return miles;
    }

    /**
     * @param value mg/dL to be converted to mmol/L
     * @return converted mmol/L
     */
    public static double convertMMOLFromMGDL(double value) {
        double mmoll;
        value = ((int) value);
        mmoll = value / 18.0;
        return mmoll;
    }

    /**
     * @param miles to be converted to KM
     * @return converted KM
     */
    public static double convertMilesToKm(double miles) {
        double km;
        if (miles != 0.0) {
            km = 1.609344 * miles;
        } else {
            return 0.0;
        }

        return km;
    }

    /**
     * @param StepsWalked,          total steps walked by the user
     * @param StrideLengthWalk(cm), Stride walk length of the user
     * @return Distance in KM
     */
    public static double getDistanceBasedOnStepsWalked(int StepsWalked, int StrideLengthWalk) {
        double Distance = 0.0;
        if (StepsWalked != 0) {
            if (StrideLengthWalk != 0) {
                Distance = StrideLengthWalk / 100.0;
            }
            Distance = (StepsWalked * Distance) / 1000.0;
        }

        return Distance;
    }
}
