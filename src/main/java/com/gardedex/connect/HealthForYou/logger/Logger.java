/*
 * Writes leveled log messages as rows in the Logs table of a SQLCipher database.
 * initializeInstance must run first, to create the shared DatabaseHelper. Each Logger carries a
 * tag. Every debug, info, warn and error overload reduces its arguments to a message, a detail
 * string and a numeric level. InsertIntoDb passes these to a new AsyncTask, which opens or reuses
 * the static database handle and inserts one row off the caller's thread. Failures go to Android's
 * Log rather than to the caller, except a null detail argument, which throws.
 */
package com.gardedex.connect.HealthForYou.logger;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class Logger {

    public static final String TAG = Logger.class.getSimpleName();
    /**
     * Shared by every Logger, and read through getInstance when a task opens the database.
     */
    private static DatabaseHelper databaseHelper;
    public static final String DB_NAME = "Logger.db";
    public static final int DB_VERSION = 12;
    public static final String TABLE_NAME = "Logs";
    /**
     * One handle shared by all instances and tasks: openDatabase reopens it when it is null or
     * closed, and closeDatabase closes it.
     */
    private static SQLiteDatabase databaseLogger;

    /**
     * Only the first call creates the helper, so later calls keep the existing one even with
     * another Context.
     */
    public static void initializeInstance(Context context) {

        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(context, DB_NAME, DB_VERSION);
        }

    }

    public static DatabaseHelper getInstance() {

        if (databaseHelper == null) {
            // Reached from openDatabase inside doInBackground, so this exception is caught there
            // and logged, and the row is dropped.
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return databaseHelper;
    }

    String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {

        InsertIntoDb(message, LoggerType.debug.getValue());

    }

    public void debug(String message, Object arg) {

        InsertIntoDb(message, arg, LoggerType.debug.getValue());

    }

    /**
     * Arrays.toString formats the arguments, so debug("m", 1, 2) stores the detail "[1, 2]". A
     * single non-Throwable argument binds to the Object overload instead.
     */
    public void debug(String message, Object... arg) {

        InsertIntoDb(message, Arrays.toString(arg), LoggerType.debug.getValue());

    }

    public void debug(String message, Throwable arg) {

        InsertIntoDb(message, arg, LoggerType.debug.getValue());

    }

    public void info(String message) {

        InsertIntoDb(message, LoggerType.info.getValue());

    }

    public void info(String message, Object arg) {

        InsertIntoDb(message, arg, LoggerType.info.getValue());

    }

    public void info(String message, Object... arg) {

        InsertIntoDb(message, Arrays.toString(arg), LoggerType.info.getValue());

    }

    public void info(String message, Throwable arg) {

        InsertIntoDb(message, arg, LoggerType.info.getValue());

    }

    public void warn(String message) {

        InsertIntoDb(message, LoggerType.warn.getValue());

    }

    public void warn(String message, Object arg) {

        InsertIntoDb(message, arg, LoggerType.warn.getValue());

    }

    public void warn(String message, Object... arg) {

        InsertIntoDb(message, Arrays.toString(arg), LoggerType.warn.getValue());

    }

    public void warn(String message, Throwable arg) {

        InsertIntoDb(message, arg, LoggerType.warn.getValue());

    }

    public void error(String message) {

        InsertIntoDb(message, LoggerType.error.getValue());

    }

    public void error(String message, Object arg) {

        InsertIntoDb(message, arg, LoggerType.error.getValue());

    }

    public void error(String message, Object... arg) {

        InsertIntoDb(message, Arrays.toString(arg), LoggerType.error.getValue());

    }

    public void error(String message, Throwable arg) {

        InsertIntoDb(message, arg, LoggerType.error.getValue());

    }

    /**
     * These numbers are what the LoggerType column stores: 1 for debug through 4 for error.
     */
    private enum LoggerType {

        debug(1),
        info(2),
        warn(3),
        error(4);


        private int value;

        LoggerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public enum LogType {

        api_log(1),
        error(2),
        crash_log(3);

        private int value;

        LogType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public void InsertIntoDb(String log, int loggerType) {

        // With an empty detail, the stored text is the message alone.
        InsertIntoDb(log, "", loggerType);

    }

    public void InsertIntoDb(String log, Throwable detail, int loggerType) {

        // A null getMessage is stored as the text "null". A null Throwable throws
        // NullPointerException here, outside the try below.
        InsertIntoDb(log, detail.getMessage(), loggerType);

    }

    public void InsertIntoDb(String log, Object detail, int loggerType) {

        // A null detail throws NullPointerException here, before the try in the String overload.
        InsertIntoDb(log, detail.toString(), loggerType);

    }

    public void InsertIntoDb(String log, String detail, int loggerType) {

        try {

            // An AsyncTask can execute only once, so each row needs its own task.
            DatabaseLogAsync databaseAsync = new DatabaseLogAsync(log, detail, loggerType);

            databaseAsync.execute();

        } catch (Exception e) {

            // Errors from creating or starting the task are only logged and never reach the
            // caller.
            Log.e(TAG, "InsertIntoDb - error:"+e.getMessage()+", Cause:"+e.getCause());

        }


    }

    private class DatabaseLogAsync extends AsyncTask<String, Void, Void> {

        String log;

        String detail;

        int loggerType;

        DatabaseLogAsync(String log, String detail, int loggerType) {

            this.log = log;

            this.detail = detail;

            this.loggerType = loggerType;

        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                SQLiteDatabase databaseLogger = openDatabase();

                if (databaseLogger == null) return null;

                if (databaseLogger.isOpen()) {

                    String logMessage;

                    ContentValues contentLog = new ContentValues();

                    // No separator is added, so the message "Saved" with the detail "[1, 2]"
                    // becomes "Saved[1, 2]".
                    logMessage = log + detail;

                    Date date = new Date();

                    // Stored as day-month-year text, so sorting this column as a string does not
                    // give time order.
                    contentLog.put("Date", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS").format(date));

                    contentLog.put("Log", logMessage);

                    contentLog.put("LoggerType", loggerType);

                    // Only the exact tags api_log and crash_log match. A logger made from a Class
                    // carries its full class name and so gets LogType.error. A null tag throws in
                    // the switch, and the row is dropped.
                    try {
                        // The logger tag selects the log category stored in the table
                        switch (tag) {
                            case "api_log":
                                contentLog.put("LogType", LogType.api_log.getValue());
                                break;
                            case "crash_log":
                                contentLog.put("LogType", LogType.crash_log.getValue());
                                break;
                            default:
                                contentLog.put("LogType", LogType.error.getValue());
                                break;
                        }

                        databaseLogger.insert(TABLE_NAME, null, contentLog);

                    } catch (Exception ex) {

                        Log.e(TAG, "Logger insert - error:" + Log.getStackTraceString(ex));

                    } finally {
                        if (!databaseLogger.isOpen())
                            Log.d(TAG, "New DB Logger - database close");
                    }

                }

            } catch (Exception e) {

                Log.e(TAG, "Logger doInBackground  - error:"+ Log.getStackTraceString(e));

            }


            return null;
        }
    }
    /**
     * Reuses the static handle while it is open, otherwise gets a writable one from the helper
     * with the passphrase string.
     */
    private SQLiteDatabase openDatabase() {

        if (databaseLogger == null || !databaseLogger.isOpen()) {
            Log.d(TAG, "New DB Logger - database open");
            databaseLogger = getInstance().getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
        } else {
            Log.d(TAG, "New DB Logger - database already open");
        }

        return databaseLogger;
    }

    /**
     * A later insert reopens the database through openDatabase.
     */
    public static void closeDatabase() {

        if (databaseLogger != null && databaseLogger.isOpen()) {
            Log.d(TAG, "New DB Logger - database closed");
            databaseLogger.close();
        }

    }



}
