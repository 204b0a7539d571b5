/*
 * Keeps one process-wide handle to a SQLCipher database and counts its readers. initializeInstance
 * must run before getInstance, which throws otherwise; the helper and handle are static, while the
 * open counter belongs to the single instance. Reads go through openDatabaseForSelect paired with
 * closeDatabase, which closes the shared handle only when the count returns to zero.
 * clearTablesForSyncDateChange empties every table outside a fixed exclusion list in one
 * transaction.
 */
package com.gardedex.connect.HealthForYou.logger.dbmanager;

import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseManager {

    private static final String TAG = DatabaseManager.class.
            getSimpleName();
   private  final Logger log= LoggerFactory.getLogger("scale_log");

    /**
     * Count of openDatabaseForSelect calls not yet balanced by closeDatabase;
     * clearTablesForSyncDateChange also raises it by hand.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static DatabaseManager instance;
    static public DatabaseHelper mDatabaseHelper;

    private static SQLiteDatabase mDatabase;

    /**
     * Creates the singleton on the first call; later calls only store a helper if none is held
     * yet, so a non-null helper is never replaced.
     */
    public static synchronized void initializeInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        } else {
            if (mDatabaseHelper == null && helper != null) {
                mDatabaseHelper = helper;
            }
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.
                    getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /*
     *  Use this method if mDatabase instance get closed.
     */
    public synchronized SQLiteDatabase openDatabaseRead() {

        // The reopen goes through openDatabaseForSelect, which raises the counter, so this call
        // also needs a matching closeDatabase.
        if (mDatabase != null) {
            closeDatabaseInstance(true);
            mDatabase = null;
        }

        mDatabase = openDatabaseForSelect();

        return mDatabase;
    }

    public synchronized SQLiteDatabase openDatabase() {
        return getDatabaseInstance(false);
    }

    /**
     * With writable true a handle is always fetched from the helper; otherwise an open handle is
     * reused and a missing or closed one is replaced by a writable handle. A failure there is only
     * logged, so the result can be null or the previous handle.
     */
    public synchronized SQLiteDatabase getDatabaseInstance(boolean writable) {


        if (writable) {
            mDatabase = mDatabaseHelper.getWritableDatabase("WmTfYa?anLG");
        }

        else {

            if (mDatabase != null && mDatabase.isOpen()) {
           Log.d("New DB","database already open");
            }
            else {

                try {
                    Log.d("New DB","database "+(mDatabase != null ?"is not open" :"is null"));
                    mDatabase = mDatabaseHelper.getWritableDatabase("WmTfYa?anLG");

                } catch (Exception e) {
                    log.error(TAG + " getDatabaseInstance - error" + ":" + Log.getStackTraceString(e));
                }


            }
        }

        return mDatabase;
    }

    /*
     * Read only ( Increase the count of access )
     */
    public synchronized SQLiteDatabase openDatabaseForSelect() {
        // The counter is always incremented first; a readable handle is opened when this is the
        // first holder or no handle exists, otherwise the shared one is returned.
        if (mOpenCounter.incrementAndGet() == 1 || mDatabase == null) {
            // Opening new database
            log.debug(TAG + " openDatabaseForSelect" + " : " + mOpenCounter.get());
            mDatabase = mDatabaseHelper.getReadableDatabase("WmTfYa?anLG");
        }

        return mDatabase;
    }


    /*
     *  CLose when open through openDatabaseForSelect() method.
     *  Don't close it by any other way.
     */
    public synchronized void closeDatabase() {
        // Example: two selects leave the count at 2; the first close lowers it to 1 and keeps the
        // handle open, the second reaches 0 and closes it.
        if ((mOpenCounter.decrementAndGet() == 0) && mDatabase != null) {
            closeDatabaseInstance(true);

        }

    }


    /**
     * Closes the database instance.
     *
     * @param countCheck if true the database is closed, otherwise nothing is closed.
     */
    public synchronized void closeDatabaseInstance(boolean countCheck) {

        log.debug(TAG + " closeDatabaseInstance" + " : " + countCheck);
        Log.d("New\u00a0DB:", "close Database" + countCheck);
        // Closing keeps the mDatabase reference, which is why getDatabaseInstance checks isOpen
        // before reuse.
        if (countCheck) {
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }

    public static String getLastDBSyncDate() {
        String value = null;
        try {
            // Parses a fixed literal and formats it back with the same pattern; on failure the
            // error is logged and null returned.
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" +
                    ".SSS", Locale.getDefault());
            String s = dateFormatGmt.format(dateFormatGmt.parse("2020-11-13" +
                    "T00:00:00.000"));
            value = s;

        } catch (Exception e) {
            Log.e(TAG, "getLastDBSyncDate" + e);
        }
        return value;
    }
    /**
     * Returns the cleared tables' quoted names joined by commas, an empty string when none match,
     * or null after an exception. Without a passed database it opens the shared one and raises the
     * counter so the closeDatabase in finally balances it.
     */
    @SuppressWarnings(value = "all")
    public static String clearTablesForSyncDateChange(SQLiteDatabase syncDatabase) {
        Cursor tempCursor = null;
        String deletedTableNames = null;
        boolean syncDBLocallyCreated = false;
        try {
            if (syncDatabase == null) {
                syncDatabase = DatabaseManager.getInstance().openDatabase();
                DatabaseManager.getInstance().mOpenCounter.incrementAndGet();
                syncDBLocallyCreated = true;
            }

            String query = "WITH RECURSIVE Tables(name) AS (" +
                    "SELECT name FROM sqlite_master where type = 'table' and name not in (" +
                    "'AppConfig', 'AppDevices','BPInfo', 'DeviceClassInfo', 'DeviceClasses', 'Devices', " +
                    "'GlucoseInfo', 'LegalInformation', 'LookUpMaster',  'LookupDetails' , " +
                    "'ProductOverview', 'ProductOverviewDetails', 'ReleaseVersionMasterTable','ScaleInfo',  " +
                    "'android_metadata', " +
                    "'sqlite_sequence'" +
                    ") order by name)" +
                    "select * from Tables";

            tempCursor = syncDatabase.rawQuery(query, null);
            syncDatabase.beginTransaction();
            deletedTableNames = "";
            if (tempCursor != null && tempCursor.getCount() > 0) {
                tempCursor.moveToFirst();
                while (!tempCursor.isAfterLast()) {
                    // Example: tables A and B build ",'A','B'"; the substring below drops the
                    // leading comma.
                    deletedTableNames = deletedTableNames + ",'" + tempCursor.getString(tempCursor.getColumnIndex("name")) + "'";
                    syncDatabase.execSQL("DELETE FROM " + tempCursor.getString(tempCursor.getColumnIndex("name")) + ";");
                    tempCursor.moveToNext();
                }
            }
            if (deletedTableNames.length() > 1) {
                deletedTableNames = deletedTableNames.substring(1);
                // Removing these sqlite_sequence rows restarts AUTOINCREMENT numbering for the
                // emptied tables.
                syncDatabase.execSQL("DELETE FROM " + "sqlite_sequence WHERE name in (" + deletedTableNames + ");");
            }
            syncDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "clearTablesForSyncDateChange", e);
            deletedTableNames = null;
        } finally {
            if (tempCursor != null && !tempCursor.isClosed()) {
                tempCursor.close();
            }

            // Only a locally opened database has its transaction ended here; a caller-supplied one
            // must be ended by the caller.
            if (syncDBLocallyCreated && syncDatabase != null) {
                if (syncDatabase.inTransaction()) {
                    syncDatabase.endTransaction();
                }
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return deletedTableNames;
    }

}
