/*
 * Drives each data helper (weight, blood pressure, oximeter, temperature, sleep, water and
 * activity) through save, read, edit and delete, using the same calls and values as the app's
 * entry screens. Each save helper builds the record, inserts it, adds history or a sync-queue row,
 * and recalculates that day's averages. After each step the test checks the averages tables and
 * the SynchronizationQueue with raw SQL. Inserts report a duplicate by returning 0 or -1,
 * depending on the helper. Deletes are soft: the row stays with IsDeleted set and its Source kept
 * in UpdatedSource. Week rows start on Sunday unless FIRST_DAY_OF_WEEK is changed.
 */
package com.obbetia.connect.healthmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterGraphData;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Measurements of each category saved, read, edited and deleted through the data helpers with the
 * calls and values their *UpdateData screens use, with the averages and sync-queue rows that follow.
 */
public class MeasurementsTest extends DbTestBase {

    /** The averaged column each category's average tables are checked by. */
    private static String column(String table) {
        // Checks the prefixes in this order; any table matching none of them, the AS tables here,
        // falls through to StepsWalked.
        return table.startsWith("Scale") ? "AvgWeightKg" : table.startsWith("BP") ? "AvgSystolic"
                : table.startsWith("PO") ? "AvgSPO2" : table.startsWith("Temperature") ? "AvgCelsius"
                : table.startsWith("Sleep") ? "TotalSleep" : table.startsWith("Water") ? "AvgConsumedWater" : "StepsWalked";
    }

    private static void avg(double expected, String table, String where, Object... args) {
        // A missing row makes number return NaN, which fails this comparison instead of passing as
        // zero.
        assertEquals(table + " " + where + " " + java.util.Arrays.toString(args), expected, number("select " + column(table) + " from " + table + " where " + where, args), 1e-6);
    }

    /**
     * Builds the row the way the weighing screen does. The Source is the app prefix, SCM and a
     * number derived from the current maximum; for the first weighing this gives
     * AN016DEV001SCM000001.
     */
    static int save(GewichtDataHelper h, String time, double kg, String comment) {
        ContentValues v = new ContentValues();
        v.put("UserId", Constants.USER_ID);
        v.put("MeasurementDate", time.substring(0, 10));
        v.put("MeasurementTime", time);
        v.put("WeightKg", kg);
        v.put("WeightPound", kg * 2.2046);
        v.put("IsAddedManually", true);
        v.put("IsDeleted", false);
        v.put("Comment", comment);
        v.put("IncludeInGraph", true);
        v.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SCM"
                + Utilities.getRecordNumber(h.getScaleMeasurementMaxValue()));
        // A duplicate date and time returns 0, so history is written only for a real id; averages
        // are recalculated for the day either way.
        int id = h.insertScaleMeasurementRecord(v);
        if (id > 0) h.manageHistory(id);
        h.reCalculateAverages(USER, time.substring(0, 10), time.substring(0, 10));
        return id;
    }

    @Test
    public void savesReadsEditsAndDeletesAWeighing() {
        GewichtDataHelper h = new GewichtDataHelper(app);
        int morning = save(h, "2024-03-13 08:15:00", 80.0, "morning");
        int evening = save(h, "2024-03-13 19:40:00", 82.0, "evening");

        ScaleMeasurement m = h.getScaleMeasurementByMeasurementId(morning);
        assertEquals(80.0, m.getWeightKg(), 1e-6);
        assertEquals("AN016DEV001SCM000001", m.getSource());
        assertEquals("morning", h.getSelectedMeasurement(morning).get(0).getComment());
        // Daily (80 + 82) / 2 = 81; the hourly row for hour 8 holds the morning weighing alone,
        // 80.
        avg(81.0, "ScaleDailyAverages", "Date=?", "2024-03-13");
        avg(80.0, "ScaleHourlyAverages", "Date=? and Hour=?", "2024-03-13", 8);
        // With FIRST_DAY_OF_WEEK 0 the week runs Sunday 2024-03-10 to Saturday 2024-03-16.
        avg(81.0, "ScaleWeeklyAverages", "WeekStartDate=? and WeekEndDate=?", "2024-03-10", "2024-03-16");
        avg(81.0, "ScaleMonthlyAverages", "Year=? and Month=?", 2024, 3);
        avg(81.0, "ScaleYearlyAverages", "Year=?", 2024);
        queued(1, "ScaleMeasurement", "morning");
        // Same time as the morning weighing, so the insert is refused and returns 0.
        assertEquals(0, save(h, "2024-03-13 08:15:00", 80.0, "again"));

        // edit: the evening weighing moves to the next day
        ContentValues edit = new ContentValues();
        edit.put("MeasurementDate", "2024-03-14");
        edit.put("MeasurementTime", "2024-03-14 07:00:00");
        edit.put("WeightKg", 84.0);
        edit.put("WeightPound", 84.0 * 2.2046);
        edit.put("IsUpdatedManually", true);
        // The update returns the number of rows changed, exactly 1 for an existing id.
        assertEquals(1, h.updateScaleMeasurementRecord(edit, evening));
        h.manageHistory(evening);
        // Both the old and the new day are recalculated, so the 13th loses the 82 and the 14th
        // gains the 84.
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-14");
        avg(80.0, "ScaleDailyAverages", "Date=?", "2024-03-13");
        avg(84.0, "ScaleDailyAverages", "Date=?", "2024-03-14");
        // The week still holds both weighings: (80 + 84) / 2 = 82.
        avg(82.0, "ScaleWeeklyAverages", "WeekStartDate=?", "2024-03-10");

        // delete: soft delete, queued again, averages without it
        h.deleteScaleMeasurementRecord(morning);
        h.manageHistory(morning);
        h.deleteMedicationRef(morning);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-13");
        // Lookup returns null for a soft-deleted row, while the raw select below still finds it
        // with its Source copied to UpdatedSource.
        assertNull(h.getScaleMeasurementByMeasurementId(morning));
        assertEquals("AN016DEV001SCM000001", value("select UpdatedSource from ScaleMeasurements where ScaleMeasurementID=?", morning));
        // With the only reading of the 13th deleted, its daily row is removed instead of kept at
        // zero.
        rows(0, "ScaleDailyAverages where Date=?", "2024-03-13");
        avg(84.0, "ScaleMonthlyAverages", "Year=? and Month=?", 2024, 3);
        // The pattern holds a backslash before the quote, matching the escaped quotes in the
        // queued JSON text.
        queued(1, "ScaleMeasurement", "IsDeleted\\\":1");
        // The count covers only rows not deleted: the edited evening weighing.
        assertEquals(1, h.getMeasurementsCount());
    }

    /**
     * MAD is the diastolic plus a third of the pulse pressure, truncated: 80 + 40 / 3 = 93.33
     * gives 93. The period id comes from the HH:mm part of the time, for example 08:15.
     */
    static int save(BlutDruckDataHelper h, String time, int sys, int dia, int pulse) {
        ContentValues v = new ContentValues();
        v.put("UserId", USER);
        v.put("MeasurementDate", time.substring(0, 10));
        v.put("MeasurementTime", time);
        v.put("Systolic", sys);
        v.put("Diastolic", dia);
        v.put("Pulse", pulse);
        v.put("MAD", (int) (dia + (sys - dia) * 0.3333333333333333));
        v.put("IsAddedManually", true);
        v.put("DeviceClassDurationSettingId", h.getDeviceClassDurationId(time.substring(11, 16)));
        v.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA"
                + Utilities.getRecordNumber(h.getBlutDruckMeasurementMaxValue()));
        int id = h.insertBlutDruckMeasurementRecord(v);
        if (id > 0) h.manageHistory(id);
        h.reCalculateAverages(USER, time.substring(0, 10), time.substring(0, 10));
        return id;
    }

    /** A blood-pressure period as PersonalInfoScreen stores it. */
    static int period(String name, String start, String end) {
        ContentValues v = new ContentValues();
        v.put("UserId", USER);
        v.put("DeviceClassId", 1);
        v.put("Duration", name);
        v.put("StartTime", "2024-01-01T" + start);
        v.put("EndTime", "2024-01-01T" + end);
        return (int) DatabaseManager.getInstance().openDatabase().insert("DeviceClassDurationSettings", null, v);
    }

    @Test
    public void savesReadsEditsAndDeletesABloodPressure() {
        BlutDruckDataHelper h = new BlutDruckDataHelper(app);
        int morningPeriod = period("Morning", "05:00:00", "08:59:59");
        int eveningPeriod = period("Evening", "17:32:00", "20:12:59");
        // 08:15 falls inside Morning (05:00:00–08:59:59), so this reading gets morningPeriod;
        // 12:00 falls in no period and gets 0.
        int morning = save(h, "2024-03-13 08:15:00", 120, 80, 60);
        int noon = save(h, "2024-03-13 12:00:00", 140, 90, 70);
        // A second reading at the same time is refused with 0.
        assertEquals(0, save(h, "2024-03-13 08:15:00", 120, 80, 60));

        BPMeasurements m = h.getBPMeasurementByMeasurementId(morning);
        assertEquals(120, m.getSystolic());
        assertEquals(93, m.getMAD());
        assertEquals(morningPeriod, m.getDeviceClassDurationSettingId());
        assertEquals(0, h.getBPMeasurementByMeasurementId(noon).getDeviceClassDurationSettingId());
        assertEquals(eveningPeriod, h.getDeviceClassDurationId("19:00"));
        assertEquals("AN016DEV001MEA000001", m.getSource());
        // DayDuration 0 holds every reading, (120 + 140) / 2 = 130; the morningPeriod row holds
        // only the 08:15 reading.
        avg(130.0, "BPDailyAverages", "Date=? and DayDuration=?", "2024-03-13", 0);
        avg(120.0, "BPDailyAverages", "Date=? and DayDuration=?", "2024-03-13", morningPeriod);
        avg(120.0, "BPHourlyAverages", "Date=? and Hour=?", "2024-03-13", 8);
        avg(130.0, "BPWeeklyAverages", "WeekStartDate=? and WeekEndDate=? and DayDuration=?", "2024-03-10", "2024-03-16", 0);
        avg(130.0, "BPMonthlyAverages", "Year=? and Month=? and DayDuration=?", 2024, 3, 0);
        avg(130.0, "BPYearlyAverages", "Year=? and DayDuration=?", 2024, 0);
        // Each reading is queued with its period name, and one outside every period as
        // RESTOFTHEDAY.
        queued(1, "Measurements", "DeviceDuration\\\":\\\"Morning");
        queued(1, "Measurements", "DeviceDuration\\\":\\\"RESTOFTHEDAY");

        // edit: the noon reading moves to the next day
        ContentValues edit = new ContentValues();
        edit.put("MeasurementDate", "2024-03-14");
        edit.put("MeasurementTime", "2024-03-14 12:00:00");
        edit.put("Systolic", 150);
        edit.put("IsUpdatedManually", true);
        assertEquals(1, h.updateBlutDruckMeasurementRecord(edit, noon));
        h.manageHistory(noon);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-14");
        avg(120.0, "BPDailyAverages", "Date=? and DayDuration=?", "2024-03-13", 0);
        avg(150.0, "BPDailyAverages", "Date=? and DayDuration=?", "2024-03-14", 0);
        // The week keeps both readings: (120 + 150) / 2 = 135.
        avg(135.0, "BPWeeklyAverages", "WeekStartDate=? and DayDuration=?", "2024-03-10", 0);

        // delete
        h.deleteBlutDruckMeasurementRecord(morning);
        h.manageHistory(morning);
        h.deleteMedicationRef(morning);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-13");
        assertNull(h.getBPMeasurementByMeasurementId(morning));
        // The deleted row keeps its original Source in UpdatedSource.
        assertEquals("AN016DEV001MEA000001", value("select UpdatedSource from Measurements where MeasurementID=?", morning));
        rows(0, "BPDailyAverages where Date=?", "2024-03-13");
        avg(150.0, "BPMonthlyAverages", "Year=? and Month=? and DayDuration=?", 2024, 3, 0);
        queued(1, "Measurements", "IsDeleted\\\":1");
        assertEquals(1, h.getMeasurementsCount());
    }

    /**
     * The end time is the start's hour at minute 59, so 08:10:00 becomes 08:59:00. Both dates are
     * the start day at midnight. No Source is set here; the helper assigns it, as the read-back
     * shows.
     */
    static int save(PulseDataHelper h, String start, int spo2, int pulse) {
        POMeasurements p = new POMeasurements();
        p.setUserId(USER);
        p.setStartTime(start);
        p.setEndTime(start.substring(0, 14) + "59:00");
        p.setStartDate(start.substring(0, 10) + " 00:00:00");
        p.setEndDate(start.substring(0, 10) + " 00:00:00");
        p.setSPO2AvgVal(spo2);
        p.setPulseAvgVal(pulse);
        p.setComment("spo2 " + spo2);
        int id = h.insertPOMeasurement(p);
        // This helper signals a duplicate with -1 and does not queue or recalculate on its own, so
        // both are done here only for a new id.
        if (id != -1) {
            h.insertIntoSyncQ(id, ctx());
            h.reCalculateAverages(USER, start.substring(0, 10), start.substring(0, 10));
        }
        return id;
    }

    @Test
    public void savesReadsEditsAndDeletesAnOximeterReading() {
        PulseDataHelper h = new PulseDataHelper(app);
        int first = save(h, "2024-03-13 08:10:00", 96, 70);
        int second = save(h, "2024-03-13 21:10:00", 92, 80);
        assertEquals(-1, save(h, "2024-03-13 08:10:00", 96, 70));

        POMeasurements p = h.getPOMeasurementById(first);
        assertEquals(96, p.getSPO2AvgVal());
        assertEquals("AN016DEV001POM000001", p.getSource());
        // SpO2 (96 + 92) / 2 = 94 and pulse (70 + 80) / 2 = 75 on the day; hour 8 holds only the
        // first reading, 96.
        avg(94.0, "PODailyAverages", "Date=?", "2024-03-13");
        assertEquals(75.0, number("select AvgPulse from PODailyAverages where Date=?", "2024-03-13"), 1e-6);
        avg(96.0, "POHourlyAverages", "Date=? and Hour=?", "2024-03-13", 8);
        avg(94.0, "POWeeklyAverages", "WeekStartDate=? and WeekEndDate=?", "2024-03-10", "2024-03-16");
        avg(94.0, "POMonthlyAverages", "Year=? and Month=?", 2024, 3);
        avg(94.0, "POYearlyAverages", "Year=?", 2024);
        queued(1, "POMeasurements", "spo2 96");

        // edit: the second reading moves to the next day
        POMeasurements e = h.getPOMeasurementById(second);
        e.setStartTime("2024-03-14 07:00:00");
        e.setEndTime("2024-03-14 07:30:00");
        e.setStartDate("2024-03-14 00:00:00");
        e.setEndDate("2024-03-14 00:00:00");
        e.setSPO2AvgVal(98);
        assertEquals(1, h.updatePOMeasurement(e, second));
        // Edits are queued through insertIntoSyncQ the same way as new readings.
        h.insertIntoSyncQ(second, app);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-14");
        avg(96.0, "PODailyAverages", "Date=?", "2024-03-13");
        avg(98.0, "PODailyAverages", "Date=?", "2024-03-14");
        // The week keeps both readings: (96 + 98) / 2 = 97.
        avg(97.0, "POWeeklyAverages", "WeekStartDate=?", "2024-03-10");

        // delete
        h.deleteMeasurement(first);
        h.insertIntoSyncQ(first, app);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-13");
        // After a delete this lookup returns an object whose Source is null, not null itself.
        assertNull(h.getPOMeasurementById(first).getSource());
        assertEquals("AN016DEV001POM000001", value("select UpdatedSource from POMeasurements where POMeasurementID=?", first));
        rows(0, "PODailyAverages where Date=?", "2024-03-13");
        avg(98.0, "POMonthlyAverages", "Year=? and Month=?", 2024, 3);
        queued(1, "POMeasurements", "IsDeleted\\\":1");
        assertEquals(1, h.getMeasurementsCount());
    }

    /**
     * Fahrenheit is derived from Celsius as c × 1.8 + 32, and the type is fixed at 1.
     */
    static int save(TemperatureDataHelper h, String time, double celsius) {
        TemperatureMeasurements t = new TemperatureMeasurements();
        t.setUserId(USER);
        t.setMeasurementTime(time);
        t.setMeasurementDate(time.substring(0, 10) + " 00:00:00");
        t.setCelsius(celsius);
        t.setFahrenheit(celsius * 1.8 + 32);
        t.setMeasurementType(1);
        t.setComment("c" + celsius);
        int id = h.insertTempratureMeasurement(t);
        if (id != -1) {
            h.insertIntoSyncQ(id, ctx());
            h.reCalculateAverages(USER, time.substring(0, 10), time.substring(0, 10));
        }
        return id;
    }

    @Test
    public void savesReadsEditsAndDeletesATemperature() {
        TemperatureDataHelper h = new TemperatureDataHelper(app);
        // The February reading takes record number 000001, so the morning reading's Source ends in
        // 000002.
        save(h, "2024-02-20 09:00:00", 36.0);
        int morning = save(h, "2024-03-13 08:00:00", 37.0);
        int evening = save(h, "2024-03-13 20:00:00", 39.0);
        assertEquals(-1, save(h, "2024-03-13 08:00:00", 37.0));

        TemperatureMeasurements t = h.getTMMeasurementById(morning);
        assertEquals(37.0, t.getCelsius(), 1e-6);
        assertEquals("AN016DEV001TEM000002", t.getSource());
        // Daily (37 + 39) / 2 = 38; the hour-8 row holds only the 37.0 reading.
        avg(38.0, "TemperatureDailyAverages", "Date=?", "2024-03-13");
        avg(37.0, "TemperatureHourlyAverages", "Date=? and Hour=?", "2024-03-13", 8);
        avg(38.0, "TemperatureWeeklyAverages", "WeekStartDate=?", "2024-03-10");
        // This table's columns are queried as YEAR and MONTH, unlike the other monthly tables.
        avg(38.0, "TemperatureMonthlyAverages", "YEAR=? and MONTH=?", 2024, 3);
        // The February reading keeps its own monthly row.
        rows(1, "TemperatureMonthlyAverages where MONTH=?", 2);
        queued(1, "TemperatureMeasurements", "c37.0");

        // edit: the evening reading moves to the next day
        TemperatureMeasurements e = h.getTMMeasurementById(evening);
        e.setMeasurementTime("2024-03-14 07:30:00");
        e.setMeasurementDate("2024-03-14 00:00:00");
        e.setCelsius(38.5);
        e.setFahrenheit(101.3);
        assertEquals(1, h.updateTMMeasurement(e, evening));
        h.insertIntoSyncQ(evening, app);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-14");
        avg(37.0, "TemperatureDailyAverages", "Date=?", "2024-03-13");
        avg(38.5, "TemperatureDailyAverages", "Date=?", "2024-03-14");
        // The edited row's UpdatedSource ends in 000003, one after the morning reading's 000002.
        assertEquals("AN016DEV001TEM000003", value("select UpdatedSource from TemperatureMeasurements where TemperatureMeasurementID=?", evening));

        // delete
        h.deleteMeasurement(morning);
        h.insertIntoSyncQ(morning, app);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-13");
        // A deleted reading comes back as an object with id 0, not as null.
        assertEquals(0, h.getTMMeasurementById(morning).getTemperatureMeasurementID());
        rows(0, "TemperatureDailyAverages where Date=?", "2024-03-13");
        avg(38.5, "TemperatureWeeklyAverages", "WeekStartDate=?", "2024-03-10");
        queued(1, "TemperatureMeasurements", "IsDeleted\\\":1");
        // Two rows remain: the February reading and the moved evening reading.
        assertEquals(2, h.getMeasurementsCount());
    }

    /**
     * GoalSleep is read through the helper from the ASSettings row the test inserts first. The
     * detail JSON holds one entry at 23:00 of that day. A second night on the same day is refused
     * with 0.
     */
    static int save(SleepDataHelper h, String day, int minutes) {
        SleepMeasurements s = new SleepMeasurements();
        s.setUserId(USER);
        s.setDate(day + " 00:00:00");
        s.setTotalSleep(minutes);
        s.setDeepSleep(minutes);
        s.setGoalSleep(h.getGoalSleep());
        s.setComment("night " + minutes);
        s.setIncludeInGraph(true);
        s.setIsAddedManually(true);
        s.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLM"
                + Utilities.getRecordNumber(h.getSleepMeasurementMaxValue()));
        s.setSleepDetailsJson("[{\"MeasurementTime\":\"" + day + " 23:00:00\"}]");
        int id = h.insertSleepMeasurement(s);
        if (id > 0) h.manageHistory(id);
        h.reCalculateAverages(USER, day, day);
        return id;
    }

    @Test
    public void savesReadsEditsAndDeletesANight() {
        ContentValues goal = new ContentValues();
        goal.put("UserId", USER);
        goal.put("GoalSleep", 480);
        DatabaseManager.getInstance().openDatabase().insert("ASSettings", null, goal);
        SleepDataHelper h = new SleepDataHelper(app);
        int first = save(h, "2024-03-13", 420);
        int second = save(h, "2024-03-14", 360);
        assertEquals(0, save(h, "2024-03-13", 300));

        SleepMeasurements s = h.selectSleepMeasurementByMeasurementId(first);
        assertEquals(420, s.getTotalSleep());
        assertEquals(480, s.getGoalSleep());
        assertEquals("AN016DEV001SLM000001", s.getSource());
        // Only weekly, monthly and yearly rows are checked for sleep; (420 + 360) / 2 = 390 in
        // each.
        avg(390.0, "SleepWeeklyAverages", "WeekStartDate=? and WeekEndDate=?", "2024-03-10", "2024-03-16");
        avg(390.0, "SleepMonthlyAverages", "Year=? and Month=?", 2024, 3);
        avg(390.0, "SleepYearlyAverages", "Year=?", 2024);
        queued(1, "SleepMaster", "night 420");

        // edit: the second night moves four days on, into the next week
        SleepMeasurements e = h.selectSleepMeasurementByMeasurementId(second);
        e.setDate("2024-03-18 00:00:00");
        e.setDeepSleep(300);
        e.setIsUpdatedManually(true);
        e.setUpdatedSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "SLM000002");
        // Moves the night from 03-14 to 03-18 and lowers deep sleep to 300.
        assertEquals(1, h.updateSleepMeasurement(e, true, 4));
        h.manageHistory(second);
        // The range starts at the old day and ends at the new one, so both weeks and the month are
        // rebuilt.
        h.reCalculateAverages(USER, "2024-03-14 00:00:00", "2024-03-18");
        avg(420.0, "SleepWeeklyAverages", "WeekStartDate=?", "2024-03-10");
        avg(300.0, "SleepWeeklyAverages", "WeekStartDate=?", "2024-03-17");
        // (420 + 300) / 2 = 360, so the moved night now counts 300 rather than its old 360.
        avg(360.0, "SleepMonthlyAverages", "Year=? and Month=?", 2024, 3);

        // delete, then the screen rebuilds all averages
        SleepMeasurements d = new SleepMeasurements();
        d.setSource(s.getSource());
        d.setSleepMasterId(first);
        assertEquals(1, h.deleteSleepMeasurement(d));
        h.deleteMedicationRef(first);
        // Without dates the helper rebuilds every average for the user, as the screen does after a
        // delete.
        h.reCalculateAverages(USER);
        // The row is still readable after the delete, only flagged as deleted.
        assertEquals(1, h.selectSleepMeasurementByMeasurementId(first).isIsDeleted() ? 1 : 0);
        rows(0, "SleepWeeklyAverages where WeekStartDate=?", "2024-03-10");
        // The year now holds only the moved night, 300.
        avg(300.0, "SleepYearlyAverages", "Year=?", 2024);
        queued(1, "SleepMaster", "IsDeleted\\\":1");
    }

    @Test
    public void anotherUsersPartlyTransferredNightLeavesTheSleepTransferAlone() {
        // The night is dated yesterday because the check looks back from today.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ContentValues v = new ContentValues();
        // The row belongs to USER + 1, so it must not count as a stored night for USER.
        v.put("UserId", USER + 1);
        v.put("Date", new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(yesterday.getTime()));
        v.put("DeviceId", 5);
        v.put("IncludeInGraph", 1);
        v.put("IsAddedManually", 1);
        v.put("IsPartiallyTransferData", 1);
        DatabaseManager.getInstance().openDatabase().insert("SleepMaster", null, v);
        // five days of ten-minute sleep records on the sensor, none of them stored for this user yet
        assertEquals(720, new SleepDataHelper(app).selectHCLastSleepMeasurementsFordataTransferByUserId(USER, 720));
    }

    /**
     * Target is fixed at 8 glasses; -1 from the insert marks a duplicate, as for the oximeter and
     * temperature helpers.
     */
    static int save(WaterDataHelper h, String time, int glasses) {
        WaterMeasurements w = new WaterMeasurements();
        w.setUserId(USER);
        w.setMeasurementTime(time);
        w.setMeasurementDate(time.substring(0, 10) + " 00:00:00");
        w.setGlassesConsumed(glasses);
        w.setTargetGlasses(8);
        w.setComment("glasses " + glasses);
        int id = h.insertWaterMeasurement(w);
        if (id != -1) {
            h.insertIntoSyncQ(id, ctx());
            h.reCalculateAverages(USER, time.substring(0, 10), time.substring(0, 10));
        }
        return id;
    }

    @Test
    public void savesReadsEditsAndDeletesGlassesOfWater() {
        WaterDataHelper h = new WaterDataHelper(app);
        int first = save(h, "2024-03-13 09:00:00", 3);
        int second = save(h, "2024-03-13 18:00:00", 5);
        assertEquals(-1, save(h, "2024-03-13 09:00:00", 3));

        WaterMeasurements w = h.getWMMeasurementById(first);
        assertEquals(3, w.getGlassesConsumed());
        assertEquals(8, w.getTargetGlasses());
        assertEquals("AN016DEV001WAM000001", w.getSource());
        // (3 + 5) / 2 = 4 for both the day and the month.
        avg(4.0, "WaterDailyAverages", "Date=?", "2024-03-13");
        avg(4.0, "WaterMonthlyAverages", "Year=? and Month=?", 2024, 3);
        queued(1, "WaterMeasurements", "glasses 3");

        // edit: the second entry moves to the next day
        WaterMeasurements e = h.getWMMeasurementById(second);
        e.setMeasurementTime("2024-03-14 10:00:00");
        e.setMeasurementDate("2024-03-14 00:00:00");
        e.setGlassesConsumed(7);
        assertEquals(1, h.updateWaterMeasurement(e, second));
        h.insertIntoSyncQ(second, app);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-14");
        avg(3.0, "WaterDailyAverages", "Date=?", "2024-03-13");
        avg(7.0, "WaterDailyAverages", "Date=?", "2024-03-14");
        // The month keeps both entries: (3 + 7) / 2 = 5.
        avg(5.0, "WaterMonthlyAverages", "Year=? and Month=?", 2024, 3);
        // The edited entry's UpdatedSource ends in 000002, its own record number.
        assertEquals("AN016DEV001WAM000002", value("select UpdatedSource from WaterMeasurements where WaterMeasurementID=?", second));

        // delete
        h.deleteMeasurement(first);
        h.insertIntoSyncQ(first, app);
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-13");
        rows(0, "WaterDailyAverages where Date=?", "2024-03-13");
        // The month holds only the moved entry, 7.
        avg(7.0, "WaterMonthlyAverages", "Year=? and Month=?", 2024, 3);
        queued(1, "WaterMeasurements", "IsDeleted\\\":1");
        assertEquals(1, h.getMeasurementsCount());
    }

    @Test
    public void deletesAnEntryLeftOutOfTheGraph() {
        WaterDataHelper h = new WaterDataHelper(app);
        int id = save(h, "2024-03-13 09:00:00", 3);
        ContentValues v = new ContentValues();
        v.put("IncludeInGraph", 0);
        // Sets IncludeInGraph straight in the table, bypassing the helper, to reach that state.
        DatabaseManager.getInstance().openDatabase().update("WaterMeasurements", v, "WaterMeasurementID=?", new String[]{String.valueOf(id)});

        h.deleteMeasurement(id);
        assertEquals("1", value("select IsDeleted from WaterMeasurements where WaterMeasurementID=?", id));
    }

    @Test
    public void chartsGlassesPerDayInTheWeekRange() {
        WaterDataHelper h = new WaterDataHelper(app);
        save(h, "2024-03-13 09:00:00", 3);
        save(h, "2024-03-14 09:00:00", 5);
        // the water screen's week graph asks with its own week mode 0, the helper's day mode
        ArrayList<WaterGraphData> days = h.getWaterChartGraphData("Week", 0, "2024-03-10", "2024-03-16");
        // One row per day with water in the range; the first row is 03-14 with 5 glasses, so the
        // newest day comes first.
        assertEquals(2, days.size());
        assertEquals(5, days.get(0).getGlassConsume());
        // The date doubles as the failure message, so a wrong day shows what came back.
        assertTrue(days.get(0).getDate(), days.get(0).getDate().startsWith("2024-03-14"));
    }

    /**
     * Activity figures read these settings from the static Constants: 6000 steps at a 70 cm stride
     * is 420000 cm, or 4.2 km.
     */
    static void settings() {
        ActivitySensorSettings s = new ActivitySensorSettings();
        s.setGoalSteps(10000);
        s.setStrideWalkCM(70);
        s.setStrideRunCM(100);
        Constants.currentUserActivitySensorSettings = s;
    }

    /**
     * One detail at noon with an hour of normal activity. A positive id means a new master and
     * detail row. A second save on the same day returns 0.
     */
    static int save(ActivitySensorDataHelper h, String day, int steps) {
        ASMeasurementDetail d = new ASMeasurementDetail();
        d.setUserId(USER);
        d.setMeasurementDate(day + " 00:00:00");
        d.setMeasurementTime(day + " 12:00:00");
        d.setNormalDuration(60 * 60);
        d.setStepWalked(steps);
        d.setComment("steps " + steps);
        d.setIncludeInGraph(true);
        d.setIsAddedManually(true);
        d.setIsUpdatedManually(true);
        int id = h.insertASMeasurementDetailManually(d, false);
        if (id > 0) h.reCalculateAverages(USER, day, day);
        return id;
    }

    static ASMeasurementDetail detailOf(ActivitySensorDataHelper h, int masterId) {
        return h.getAllMeasurementDetailsByASMeasurementMasterId(masterId).get(0);
    }

    @Test
    public void savesReadsEditsAndDeletesADayOfSteps() {
        settings();
        ActivitySensorDataHelper h = new ActivitySensorDataHelper(app);
        int first = save(h, "2024-03-13", 6000);
        int second = save(h, "2024-03-14", 8000);
        assertEquals(0, save(h, "2024-03-13", 500));

        // The master row totals the day's details, 6000 steps.
        ASMeasurement m = h.selectASMeasurementByMeasurementId(first);
        assertEquals(6000, m.getTotalSteps());
        assertEquals(4.2, number("select TotalNormalDistanceKm from ASMeasurements where ASMeasurementID=?", first), 1e-6);
        assertEquals(1, m.getSmileLevel());
        // Master and detail rows number their Sources separately (ASM and ASD), so both end in
        // 000001.
        assertEquals("AN016DEV001ASM000001", m.getSource());
        ASMeasurementDetail d = detailOf(h, first);
        assertEquals("AN016DEV001ASD000001", d.getSource());
        avg(6000.0, "ASDailyAverages", "MeasurementDate=?", "2024-03-13");
        assertEquals(4.2, number("select NormalDistanceKm from ASDailyAverages where MeasurementDate=?", "2024-03-13"), 1e-6);
        // The week holds both days: (6000 + 8000) / 2 = 7000.
        avg(7000.0, "ASWeeklyAverages", "WeekStartDate=? and WeekEndDate=?", "2024-03-10", "2024-03-16");
        // A manual save queues the master and the detail, each under its own table name.
        queued(1, "ASMeasurements", "TotalSteps\\\":6000");
        queued(1, "ASMeasurementDetails", "steps 6000");

        // edit: more steps on the same day
        ASMeasurementDetail e = h.selectASMeasurementDetailByMeasurementId(detailOf(h, second).getASMeasurementDetailId());
        e.setStepWalked(10000);
        // Returns a positive value on success; the master total is then rebuilt from the edited
        // detail.
        assertTrue(h.updateASMeasurementDetailManually(e, false) > 0);
        h.reCalculateAverages(USER, "2024-03-14 00:00:00", "2024-03-14");
        assertEquals(10000, h.selectASMeasurementByMeasurementId(second).getTotalSteps());
        // The week now holds (6000 + 10000) / 2 = 8000.
        avg(8000.0, "ASWeeklyAverages", "WeekStartDate=?", "2024-03-10");

        // edit: the day moves to another date, so it gets a new master row
        e = h.selectASMeasurementDetailByMeasurementId(e.getASMeasurementDetailId());
        e.setMeasurementDate("2024-03-18 00:00:00");
        e.setMeasurementTime("2024-03-18 00:00:00");
        // Passing true with a new date moves the detail to a new master, whose id comes back; the
        // old master is soft-deleted.
        int moved = h.updateASMeasurementDetailManually(e, true);
        h.reCalculateAverages(USER, "2024-03-14 00:00:00", "2024-03-18");
        assertEquals(10000, h.selectASMeasurementByMeasurementId(moved).getTotalSteps());
        assertEquals("1", value("select IsDeleted from ASMeasurements where ASMeasurementID=?", second));
        // The old week keeps only 03-13; the moved day starts its own week on 03-17.
        avg(6000.0, "ASWeeklyAverages", "WeekStartDate=?", "2024-03-10");
        avg(10000.0, "ASWeeklyAverages", "WeekStartDate=?", "2024-03-17");

        // delete the first day
        d.setASMeasurementSource(m.getSource());
        h.deleteASMeasurementDetail(d);
        h.deleteMedicationRef(d.getASMeasurementDetailId());
        h.reCalculateAverages(USER, "2024-03-13", "2024-03-13");
        // A deleted detail comes back as an object with id 0.
        assertEquals(0, h.selectASMeasurementDetailByMeasurementId(d.getASMeasurementDetailId()).getASMeasurementDetailId());
        rows(0, "ASDailyAverages where MeasurementDate=?", "2024-03-13");
        // The month holds only the moved day, 10000.
        avg(10000.0, "ASMonthlyAverages", "Year=? and Month=?", 2024, 3);
        queued(1, "ASMeasurementDetails", "IsDeleted\\\":1");
        // Two master deletions are queued: the master left behind by the move and the master of
        // the first day.
        queued(2, "ASMeasurements", "IsDeleted\\\":1");
    }

    /** A second entry of an already saved day, at 18:00, as the history screen adds it. */
    static ASMeasurementDetail addEvening(ActivitySensorDataHelper h, String day, int steps) {
        ASMeasurementDetail d = new ASMeasurementDetail();
        d.setUserId(USER);
        d.setMeasurementDate(day + " 00:00:00");
        d.setMeasurementTime(day + " 18:00:00");
        d.setStepWalked(steps);
        d.setIncludeInGraph(true);
        d.setIsAddedManually(true);
        h.insertASMeasurementDetailManually(d, true);
        return d;
    }

    @Test
    public void aNewerSyncedCopyReplacesOnlyItsOwnEntry() {
        settings();
        ActivitySensorDataHelper h = new ActivitySensorDataHelper(app);
        int day = save(h, "2024-03-13", 6000);
        ASMeasurementDetail evening = addEvening(h, "2024-03-13", 2000);
        // The noon entry's id, read back so the test can check it survives the sync.
        int noon = Integer.parseInt(value("select ASMeasurementDetailID from ASMeasurementDetails where MeasurementTime=?", "2024-03-13 12:00:00"));

        evening.setStepWalked(2500);
        evening.setASMeasurementId(day);
        // A global time far ahead and another device's Source make this copy newer than the stored
        // 18:00 entry.
        evening.setGlobalTime("2099-01-01T00:00:00.000");
        evening.setSource("AN016DEV002ASD000009");
        h.insertASMeasurementDetailListForSync(new java.util.ArrayList<>(java.util.Arrays.asList(evening)));
        // The noon entry of the same day must stay live.
        assertEquals("0", value("select ifnull(IsDeleted,0) from ASMeasurementDetails where ASMeasurementDetailID=?", noon));
        // Exactly one live 18:00 entry remains, so the synced copy replaced the old one instead of
        // adding a second.
        rows(1, "ASMeasurementDetails where MeasurementTime=? and ifnull(IsDeleted,0)=0", "2024-03-13 18:00:00");
    }

    @Test
    public void deletingOneEntryOfADayKeepsTheOthers() {
        settings();
        ActivitySensorDataHelper h = new ActivitySensorDataHelper(app);
        int day = save(h, "2024-03-13", 6000);
        addEvening(h, "2024-03-13", 2000);
        // The master totals both entries: 6000 + 2000.
        assertEquals(8000, h.selectASMeasurementByMeasurementId(day).getTotalSteps());

        ASMeasurementDetail gone = detailOf(h, day);
        gone.setASMeasurementSource(h.selectASMeasurementByMeasurementId(day).getSource());
        h.deleteASMeasurementDetail(gone);
        assertEquals(1, h.getAllMeasurementDetailsByASMeasurementMasterId(day).size());
        // The master total drops by the deleted entry's steps, whichever entry detailOf returned.
        assertEquals(8000 - gone.getStepWalked(), h.selectASMeasurementByMeasurementId(day).getTotalSteps());
    }

    @Test
    public void theFullRebuildKeepsTheYearAndTheWalkedMiles() {
        settings();
        ActivitySensorDataHelper h = new ActivitySensorDataHelper(app);
        ASMeasurementDetail d = new ASMeasurementDetail();
        d.setUserId(USER);
        d.setMeasurementDate("2024-03-13 00:00:00");
        d.setMeasurementTime("2024-03-13 12:00:00");
        d.setStepWalked(6000);
        d.setStepRun(3000);
        d.setIncludeInGraph(true);
        h.insertASMeasurementDetailManually(d, false);
        // The full rebuild without dates must still fill in the Year column and carry the walked
        // miles.
        h.reCalculateAverages(USER);
        assertEquals("2024", value("select Year from ASYearlyAverages where UserId=?", USER));
        double walked = number("select TotalNormalDistanceMiles from ASMeasurements where UserId=?", USER);
        assertEquals(walked, number("select NormalDistanceMiles from ASDailyAverages where UserId=?", USER), 1e-6);
        assertEquals(walked, number("select NormalDistanceMiles from ASMonthlyAverages where UserId=?", USER), 1e-6);
        assertEquals(walked, number("select NormalDistanceMiles from ASYearlyAverages where UserId=?", USER), 1e-6);
    }

    private static String week(String table, String where, Object... args) {
        // Packs the row count, first week start, last week end and largest average, rounded to one
        // place, into one string. A whole week's result is then checked with one assert. The where
        // text is appended after UserId=?, so the first argument must be USER.
        return value("select count(*)||' '||min(WeekStartDate)||' '||max(WeekEndDate)||' '||round(max(" + column(table)
                + "),1) from " + table + " where UserId=?" + where, args);
    }

    private static void assertWeeks() {
        // Wednesday 03-13 and Sunday 03-17 share the Monday week 03-11 to 03-17, giving one row
        // with, for example, (80 + 84) / 2 = 82.
        assertEquals("1 2024-03-11 2024-03-17 82.0", week("ScaleWeeklyAverages", "", USER));
        assertEquals("1 2024-03-11 2024-03-17 130.0", week("BPWeeklyAverages", " and DayDuration=?", USER, 0));
        assertEquals("1 2024-03-11 2024-03-17 94.0", week("POWeeklyAverages", "", USER));
        assertEquals("1 2024-03-11 2024-03-17 38.0", week("TemperatureWeeklyAverages", "", USER));
        assertEquals("1 2024-03-11 2024-03-17 390.0", week("SleepWeeklyAverages", "", USER));
        assertEquals("1 2024-03-11 2024-03-17 7000.0", week("ASWeeklyAverages", "", USER));
    }

    @Test
    public void weeklyAveragesFollowMondayWeeks() {
        // With 1 weeks start on Monday; under the default 0 the 17th would begin a new Sunday week
        // and give two rows.
        Constants.FIRST_DAY_OF_WEEK = 1;
        GewichtDataHelper weight = new GewichtDataHelper(app);
        save(weight, "2024-03-13 08:00:00", 80.0, "wed");
        save(weight, "2024-03-17 08:00:00", 84.0, "sun");

        BlutDruckDataHelper bp = new BlutDruckDataHelper(app);
        save(bp, "2024-03-13 12:00:00", 120, 80, 60);
        save(bp, "2024-03-17 12:00:00", 140, 90, 70);

        PulseDataHelper po = new PulseDataHelper(app);
        save(po, "2024-03-13 08:10:00", 96, 70);
        save(po, "2024-03-17 08:10:00", 92, 80);

        TemperatureDataHelper temperature = new TemperatureDataHelper(app);
        save(temperature, "2024-03-13 08:00:00", 37.0);
        save(temperature, "2024-03-17 08:00:00", 39.0);

        SleepDataHelper sleep = new SleepDataHelper(app);
        save(sleep, "2024-03-13", 420);
        save(sleep, "2024-03-17", 360);

        settings();
        ActivitySensorDataHelper activity = new ActivitySensorDataHelper(app);
        save(activity, "2024-03-13", 6000);
        save(activity, "2024-03-17", 8000);
        assertWeeks();

        // the full rebuild (after a sync) keys the weeks the same way
        weight.reCalculateAverages(USER);
        bp.reCalculateAverages(USER);
        po.reCalculateAverages(USER);
        temperature.reCalculateAverages(USER);
        sleep.reCalculateAverages(USER);
        activity.reCalculateAverages(USER);
        assertWeeks();
    }
}
