/*
 * Exercises core.util.Utilities: time strings to minutes, weight, distance and glucose
 * conversions, energy needs, step reward levels, the scale battery warning and database backup and
 * restore. The helpers read static Constants fields (DOB, HeightCM, Gender, METRIC_FORMAT,
 * currentBatteryLevel), so each assertion depends on the values set just before it and on their
 * order. The backup test runs against Robolectric's application and file system.
 */
package com.obbetia.connect.healthmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Unit, time and energy calculations of core.util.Utilities that the screens save and show. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void timesConvertToMinutesAndBack() {
        // 23 × 60 + 59 = 1439; a null string or one separated by a dot gives 0 rather than
        // throwing.
        assertEquals(1439, Utilities.convertTimeIntoMinutes("23:59"));
        assertEquals(0, Utilities.convertTimeIntoMinutes(null));
        assertEquals(0, Utilities.convertTimeIntoMinutes("7.30"));
        assertEquals("05:00", Utilities.convertMinutesIntoTime(300, true));
        assertEquals("5:00", Utilities.convertMinutesIntoTime(300, false));
        // 1445 minutes wraps past a day to "00:05".
        assertEquals("00:05", Utilities.convertMinutesIntoTime(1445, true));
    }

    @Test
    public void unitsConvertAndClampToTheScaleRange() throws Exception {
        // With true, 100 kg × 2.20462 = 220.462, but results are held to 11.0 to 441.0: 300 kg
        // gives 441.0, not 661.4, and 1 kg gives 11.0, not 2.2, while 0 stays 0.
        assertEquals(220.462, Utilities.convertKgToPound(100, true), 1e-3);
        assertEquals(441.0, Utilities.convertKgToPound(300, true), 0);
        assertEquals(11.0, Utilities.convertKgToPound(1, true), 0);
        // With false the same helper returns other values: 30 gives 46.5 and 1 gives 3.3.
        assertEquals(46.5, Utilities.convertKgToPound(30, false), 0);
        assertEquals(3.3, Utilities.convertKgToPound(1, false), 0);
        assertEquals(0.0, Utilities.convertKgToPound(0, true), 0);
        assertEquals(10.0, Utilities.convertMilesToKm(Utilities.convertKmToMiles(10)), 1e-6);
        assertEquals(6.21371192, Utilities.convertKmToMiles(10), 1e-9);
        // The mg/dL result is a whole number, 99 for 5.5 mmol/L.
        assertEquals(99, Utilities.convertMGDLFromMMOL(5.5));
        assertEquals(5.5, Utilities.convertMMOLFromMGDL(99.9), 1e-9);
        // 10000 × 70 / 100000 = 7.0; a zero second argument gives 0.
        assertEquals(7.0, Utilities.getDistanceBasedOnStepsWalked(10000, 70), 1e-9);
        assertEquals(0.0, Utilities.getDistanceBasedOnStepsWalked(10000, 0), 0);
    }

    @Test
    public void energyNeedsFollowSexAgeAndActivity() throws Exception {
        // Age 30, 180 cm and gender 1 feed every energy formula below.
        Constants.DOB = GewichtCalculationsTest.bornYearsAgo(30);
        Constants.HeightCM = 180;
        Constants.Gender = 1;
        Constants.METRIC_FORMAT = Constants.METRIC;
        // Both BMR entry points must agree, 1864 for 80 kg.
        assertEquals(1864, Utilities.getBMRKCal(80));
        assertEquals(1864, Utilities.calculateBMR(80));
        Constants.Gender = 2;
        assertEquals(1415, Utilities.getBMRKCal(60));
        // the imperial formulas give the same person nearly the same need
        Constants.METRIC_FORMAT = "Imperial";
        assertEquals(1415, Utilities.getBMRKCal(60), 15);
        assertEquals(1415, Utilities.calculateBMR(60), 15);
        Constants.Gender = 0;
        // A gender other than 1 or 2 gives 0.
        assertEquals(0, Utilities.getBMRKCal(80));

        Constants.Gender = 2;
        assertEquals(30, Utilities.getAge());
        // Mifflin for gender 2: 10 × 80 + 6.25 × 180 − 5 × 30 − 161 = 1614.
        assertEquals(1614, Utilities.calculateMifflinBMRWithWeightKG(80, false));
        // Level 4 multiplies by 1.7 for gender 2 (1450 × 1.7 = 2465) and by 1.85 for gender 1
        // (2682.5 rounds to 2683); level 6 gives 0.
        assertEquals(2465, Utilities.calculateAMRPalWithActivityLevel(4, 1450));
        Constants.Gender = 1;
        // With +5 in place of −161 the result is 1780.
        assertEquals(1780, Utilities.calculateMifflinBMRWithWeightKG(80, false));
        assertEquals(2683, Utilities.calculateAMRPalWithActivityLevel(4, 1450));
        assertEquals(0, Utilities.calculateAMRPalWithActivityLevel(6, 1450));
    }

    @Test
    public void smileLevelsFollowThirdsOfTheGoal() {
        // With a goal of 9000, level 1 starts at 3000 and level 2 above 6000; exactly 9000 is
        // still 2, and only 9001 reaches 3.
        int[] steps = { 2999, 3000, 6000, 6001, 9000, 9001 };
        int[] level = { 0, 1, 1, 2, 2, 3 };
        for (int i = 0; i < steps.length; i++) {
            assertEquals("steps " + steps[i], level[i], Utilities.getSmileRewadBasedOnTotalStepsWalked(steps[i], 9000));
        }
    }

    @Test
    public void batteryWarningOnlyForAHalfEmptyBatteryAndAnOddImpedance() {
        ScaleMeasurement last = new ScaleMeasurement();
        last.setImpedance(1100);
        Constants.currentBatteryLevel = 50f;
        // With the battery at 50 against a threshold of 70, an impedance of 0 or 1400 warns and
        // 1300 does not, given a last reading of 1100.
        assertTrue(Utilities.isBatteryLevelDialogNeedToShow(70f, 0, last));
        assertTrue(Utilities.isBatteryLevelDialogNeedToShow(70f, 1400, last));
        assertFalse(Utilities.isBatteryLevelDialogNeedToShow(70f, 1300, last));
        // Without a previous measurement, or at 80 percent, no warning.
        assertFalse(Utilities.isBatteryLevelDialogNeedToShow(70f, 0, null));
        Constants.currentBatteryLevel = 80f;
        assertFalse(Utilities.isBatteryLevelDialogNeedToShow(70f, 0, last));
    }

    @Test
    public void databaseBackupStaysInTheAppsOwnFolderAndComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("Backup.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "rows".getBytes());
        // The backup lands under the app's own external files folder, not the shared storage root;
        // overwriting the database and restoring brings "rows" back.
        Utilities.copyDatabaseToSdCard(app, "Backup", "Connect");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Connect/Backup.db").exists());
        assertTrue(new File(app.getExternalFilesDir(null), "Connect/Backup.db").exists());
        Files.write(db.toPath(), "lost".getBytes());
        Utilities.copySdCardToDatabase(app, "Backup", "Connect");
        assertEquals("rows", new String(Files.readAllBytes(db.toPath())));

        Files.write(app.getDatabasePath("Obbetia.db").toPath(), "rows".getBytes());
        // This overload takes no folder name and writes HealthManager/Copy.db after Obbetia.db was
        // created.
        com.cydezo.util.Utilities.copyDatabaseToSdCard(app, "Copy");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "HealthManager/Copy.db").exists());
        assertTrue(new File(app.getExternalFilesDir(null), "HealthManager/Copy.db").exists());
    }
}
