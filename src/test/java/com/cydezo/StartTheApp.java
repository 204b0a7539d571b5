/*
 * Robolectric tests that start the app from its splash screen, with the local cloud server
 * listening on port 443 for the whole class. The first test starts a fresh install; each later
 * test starts the app once, inserts a User row through DatabaseManager, then builds a second
 * splash screen and has AppDriver follow it to the last activity reached.
 */
package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.core.util.Constants;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import example.cloud.CloudServer;

/** The README's start: launches the app from its launcher and writes a PNG of each screen reached. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTheApp {
    /**
     * One server serves every test in the class, so it is started once here and stopped once after
     * the last test.
     */
    @BeforeClass
    public static void startTheCloud() throws Exception {
        CloudServer.start(443);
    }

    @AfterClass
    public static void stopTheCloud() {
        CloudServer.stop();
    }

    @Test
    public void startsAtTheWelcomeScreenOnAFreshInstall() throws Exception {
        AppDriver app = new AppDriver();
        Activity last = app.start(InitialSplashScreen.class);
        app.writeScreens("start-");
        assertEquals(WelcomeScreenNew.class, last.getClass());
        assertTrue(last.getDatabasePath("HealthForYou.db").exists());
    }

    @Test
    public void opensTheMainScreenForAStoredUser() throws Exception {
        // This first start is what lets the insert below find the database with a User table, as
        // the fresh-install test shows the database file exists after a start.
        new AppDriver().start(InitialSplashScreen.class);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("INSERT INTO User (FirstName, Gender, DOB, HeightCM, IsGuestUser, IsLastActive, IsGDPRAccepted,"
                + " IsDeleted, Source) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"Ann", 1, 19800315, 170, 1, 1, 1, 0, "AN019"});
        // Each openDatabase here is paired with closeDatabase before the app is started again.
        DatabaseManager.getInstance().closeDatabase();

        AppDriver app = new AppDriver();
        // Built directly rather than through start, so the splash screen opens against the
        // database that already holds the stored user.
        Activity last = app.follow(Robolectric.buildActivity(InitialSplashScreen.class).setup().visible().get());
        app.writeScreens("user-");
        assertEquals(TabbedActivity.class, last.getClass());
    }

    @Test
    public void aStoredAfternoonBirthDateStartsAtMidnight() throws Exception {
        new AppDriver().start(InitialSplashScreen.class);
        // The birth date is 15:30 on 15 March 1980 in local time; the check below expects
        // Constants.DOB to hold that day at 00:00:00.000, with the time of day dropped.
        long dob = new java.util.GregorianCalendar(1980, java.util.Calendar.MARCH, 15, 15, 30).getTimeInMillis();
        DatabaseManager.getInstance().openDatabase().execSQL("INSERT INTO User (FirstName, Gender, DOB, HeightCM, IsGuestUser,"
                + " IsLastActive, IsGDPRAccepted, IsDeleted, Source) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {"Ann", 1, dob, 170, 1, 1, 1, 0, "AN019"});
        DatabaseManager.getInstance().closeDatabase();

        new AppDriver().follow(Robolectric.buildActivity(InitialSplashScreen.class).setup().visible().get());
        assertEquals("1980-03-15T00:00:00.000", Constants.DOB);
    }
}
