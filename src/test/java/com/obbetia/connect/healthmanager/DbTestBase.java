/*
 * Base for database tests: before each test it resets the app's static database singletons by
 * reflection and opens the database for user 10. It also sets the static Constants the data
 * helpers read, such as week start, time and unit format and the source prefix. After each test it
 * closes the shared instance. Subclasses read results through value, number, rows and queued,
 * which run raw SQL on that same instance. The static fields are shared by the whole process, so
 * the reset must happen before any helper runs.
 */
package com.obbetia.connect.healthmanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.core.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Opens HealthForYou.db the way SplashScreen does (copied from the assets) for one user. */
@RunWith(RobolectricTestRunner.class)
public abstract class DbTestBase {
    /**
     * Every query helper below filters on this id, and Constants.USER_ID is set to it.
     */
    protected static final int USER = 10;
    protected Application app;

    @Before
    public void openDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's helpers are process-wide singletons; each test gets a fresh data dir.
        clear(DatabaseHelper.class, "dbHelper");
        // Both the instance and its cached database are cleared, and mDatabaseHelper below, so
        // initializeInstance builds everything anew from a fresh helper.
        clear(DatabaseManager.class, "instance");
        clear(DatabaseManager.class, "mDatabase");
        DatabaseManager.mDatabaseHelper = null;
        DatabaseManager.initializeInstance(DatabaseHelper.getInstance(app));
        // These statics are read by the helpers when building averages and sync records; a test
        // that changes one, such as FIRST_DAY_OF_WEEK, gets it reset here before the next test.
        Constants.USER_ID = USER;
        Constants.FIRST_DAY_OF_WEEK = 0;
        Constants.TIME_FORMAT = "24-hours";
        Constants.METRIC_FORMAT = Constants.METRIC;
        // Together with APP_DEVICE_ID this forms the prefix of every Source, as in
        // AN016DEV001SCM000001.
        Constants.APP_TYPE_AND_VERSION = "AN016";
        Constants.APP_DEVICE_ID = "DEV001";
    }

    @After
    public void closeDatabase() {
        // Passing true closes the shared instance, so the next test's setup opens a new one.
        DatabaseManager.getInstance().closeDatabaseInstance(true);
    }

    protected static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets a static field, private or not, to null; the name must match the declared field exactly
     * or getDeclaredField throws.
     */
    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** First column of the first row, null when there is none. */
    protected static String value(String sql, Object... args) {
        // Each argument is turned into its String form because rawQuery binds only strings;
        // SQLite's type affinity still lets numeric columns match.
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, a);
        try {
            // The cursor is closed in finally, so a failing getString does not leave it open on
            // the shared database.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    protected static double number(String sql, Object... args) {
        String v = value(sql, args);
        // NaN when there is no row, so assertEquals with a number fails instead of matching zero.
        return v == null ? Double.NaN : Double.parseDouble(v);
    }

    protected static void rows(int expected, String tableAndWhere, Object... args) {
        // The table and where text, plus the arguments, form the failure message, so a failing
        // count names the query.
        assertEquals(tableAndWhere + " " + java.util.Arrays.toString(args), expected, (int) number("select count(*) from " + tableAndWhere, args));
    }

    /** Asserts the number of sync-queue rows of the table whose queued JSON holds the given text. */
    protected static void queued(int expected, String table, String text) {
        // The text is wrapped in % for LIKE, so it matches anywhere in the queued JSON; SQLite's
        // LIKE has no default escape, so backslashes in the text are matched literally.
        assertEquals(table + " " + text, expected, (int) number("select count(*) from SynchronizationQueue where UserId=? and TableName=? and RecordData like ?",
                USER, table, "%" + text + "%"));
    }
}
