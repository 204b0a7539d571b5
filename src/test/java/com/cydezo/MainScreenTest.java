package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.healthcoach.overview.OverviewScreenHideCatagoryNew;
import com.cydezo.healthcoach.overview.OverviewScreenNew;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.Utilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

/**
 * The main screen: each job from the launcher with a stored user, through TabbedActivity, the overview
 * cards, the category screens and their add/edit dialogs, typing into the views and pressing the buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /** The overview's cards in the order the stored configuration gives them. */
    static final List<String> CARDS = Arrays.asList("BloodPressure", "PulseOximeter", "Temperature", "Scale", "Activity", "Water", "Sleep");
    TabbedActivity ta;

    // ---------------------------------------------------------------- the stored user and the database

    static void exec(String sql, Object... args) {
        DatabaseManager.getInstance().openDatabase().execSQL(sql, args);
        DatabaseManager.getInstance().closeDatabase();
    }

    /** The rows of a query, columns joined by '|', rows ended by ';'. */
    static String q(String sql, String... args) {
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, args);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
            b.append(';');
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return b.toString();
    }

    static String one(String sql, String... args) {
        String r = q(sql, args);
        return r.isEmpty() ? null : r.substring(0, r.indexOf(';'));
    }

    /** First start (the database is installed), a stored user with settings and cards, second start: the main screen. */
    void boot() {
        new AppDriver().start(InitialSplashScreen.class);
        exec("INSERT INTO User(UserId,FirstName,LastName,DOB,Gender,HeightCM,DeviceId,IsGuestUser,IsLastActive,IsGDPRAccepted,IsDeleted,Source)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 1, "Ann", "Lee", 315532800000L, 2, 170, "DEV1", 1, 1, 1, 0, "AN019DEV1USR0001");
        exec("INSERT INTO Settings(UserId,Language,DateFormat,TimeFormat,MetricFormat,FirstDayOfWeek,IsDeleted,Source)"
                + " VALUES(?,?,?,?,?,?,?,?)", 1, "en-US", "dd.MM.yyyy", "24-hours", "Metric", 0, 0, "AN019DEV1SET0001");
        exec("INSERT INTO ASSettings(UserId,GoalSteps,GoalUnit,GoalSleep,StrideWalkCm,WeightKg,CalorieGoal,BMR,IsDeleted,Source)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?)", 1, 7000, 0, 450, 70, 70, 2300, 1500, 0, "AN019DEV1ASS0001");
        exec("INSERT INTO WeightSettings(UserId,TargetWeightKg,TargetWeightLb,IsDeleted,Source) VALUES(?,?,?,?,?)", 1, 65, 143.3, 0, "AN019DEV1SCS0001");
        exec("INSERT INTO WaterSettings(UserId,TargetWater,WaterUnit,IsDeleted,Source) VALUES(?,?,?,?,?)", 1, 8, 0, 0, "AN019DEV1WTS0001");
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < CARDS.size(); i++) {
            json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(CARDS.get(i)).append("\",\"showDevice\":true,\"index\":").append(i).append('}');
        }
        exec("INSERT INTO DeviceClassConfiguration(UserId,DeviceClassJSON) VALUES(?,?)", 1, json + "]");
        Activity last = new AppDriver().follow(Robolectric.buildActivity(InitialSplashScreen.class).setup().visible().get());
        assertEquals(TabbedActivity.class, last.getClass());
        ta = (TabbedActivity) last;
    }

    // ---------------------------------------------------------------- finding, pressing, typing

    static void layout(View v, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, h);
    }

    static void press(View v) {
        v.performClick();
        AppDriver.settle();
    }

    /** The text of every shown view with an id, as "name='text'" (for looking at a screen as a whole). */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            b.append(v.getResources().getResourceEntryName(v.getId())).append("='").append(((TextView) v).getText()).append("' ");
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    Fragment top() {
        return ta.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    RecyclerView cards() {
        RecyclerView rv = (RecyclerView) top().getView().findViewById(R.id.recyclerView);
        layout(rv, 6000);
        return rv;
    }

    View card(String name) {
        return cards().getChildAt(CARDS.indexOf(name));
    }

    View card(int viewId) {
        RecyclerView rv = cards();
        for (int i = 0; i < rv.getChildCount(); i++) if (rv.getChildAt(i).findViewById(viewId) != null) return rv.getChildAt(i);
        throw new AssertionError("no card with " + viewId);
    }

    /** Taps a card on the overview; its category screen opens. */
    Fragment open(String name) {
        press(card(name).findViewById(R.id.rootLayout));
        return top();
    }

    /** Back to the overview; the card's texts. */
    String back(String name) {
        ta.onBackPressed();
        AppDriver.settle();
        assertTrue(top() instanceof OverviewScreenNew);
        return texts(card(name)).replace(",", "");
    }

    ListView list() {
        ListView lv = find(top().getView(), ListView.class);
        layout(lv, 4000);
        AppDriver.settle();
        layout(lv, 4000);
        return lv;
    }

    View dialog() {
        DialogFragment d = (DialogFragment) ta.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("an open dialog", d);
        return d.getView();
    }

    /** "+" on the category screen. */
    View add() {
        press(list().findViewById(R.id.btnAddNewData));
        return dialog();
    }

    /** Taps the newest row of the category's list. */
    View edit(int rowId) {
        ListView lv = list();
        View row = null;
        for (int i = lv.getChildCount() - 1; i >= 0; i--) {
            if (lv.getChildAt(i).findViewById(rowId) != null) row = lv.getChildAt(i).findViewById(rowId);
        }
        assertNotNull("a row in the list", row);
        press(row);
        return dialog();
    }

    /** Delete in the dialog, then yes in the question. */
    static void delete(View dialog) {
        press(dialog.findViewById(R.id.btnDelete));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) press(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A field that opens a picker: tap it, turn the wheels (id, value, ...), press Set. */
    static void pick(View field, int... idValue) {
        pickAndPress(field, R.id.buttonSet, idValue);
    }

    /** As pick, but closes the picker dialog with the given button (Set or Cancel). */
    static void pickAndPress(View field, int button, int... idValue) {
        press(field);
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < idValue.length; i += 2) turn((NumberPicker) d.findViewById(idValue[i]), idValue[i + 1]);
        press(d.findViewById(button));
    }

    /** Turns a wheel as a finger does: the value changes and the picker tells its listener. */
    static void turn(NumberPicker p, int value) {
        try {
            Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            m.setAccessible(true);
            m.invoke(p, value, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void type(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** A view's drawn state (where a thumb is, what a graph plots), as the eye reads it off the screen. */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Drags a thumb of the sleep dialog's 24-hour dial (sun = wake-up, moon = bedtime) from where it is drawn to half a
     * minute past the given hour of the dial (0 = top, 6 = right, 12 = bottom, 18 = left).
     */
    static void dragThumb(View dialog, boolean sun, double hour) {
        View c = dialog.findViewById(R.id.circular);
        layout(c, 480);
        draw(c);
        int cx = (Integer) field(c, "mCircleCenterX"), cy = (Integer) field(c, "mCircleCenterY"), r = (Integer) field(c, "mCircleRadius");
        touch(c, MotionEvent.ACTION_DOWN, (Integer) field(c, sun ? "mThumbStartX" : "mThumbEndX"), (Integer) field(c, sun ? "mThumbStartY" : "mThumbEndY"));
        double a = (hour + 0.5 / 60) * Math.PI / 12;
        float x = (float) (cx + r * Math.sin(a)), y = (float) (cy - r * Math.cos(a));
        touch(c, MotionEvent.ACTION_MOVE, x, y);
        touch(c, MotionEvent.ACTION_UP, x, y);
        draw(c);
    }

    static boolean hasValue(String rows, String value) {
        return Arrays.asList(rows.split("[|;]")).contains(value);
    }

    static String lastQueued() {
        return one("select TableName || ' ' || RecordData from SynchronizationQueue order by ID desc limit 1");
    }

    // ---------------------------------------------------------------- the category jobs

    /**
     * One category job: "+" opens its dialog, {@code fill} enters the measurement and the save button stores it: the
     * table row, the daily (weekly for sleep) averages and a sync-queue row carry {@code value}, the screen and its
     * list show it. A tap on the row opens it again, {@code change} edits it to {@code changed}, which the averages,
     * the queue and the overview card ({@code cardShows}) then carry. Delete marks the row deleted, drops its
     * averages, queues the deletion and empties the card.
     */
    void job(String name, String table, String column, String averages, int save, int row, Consumer<View> fill, String value,
             String screenShows, Consumer<View> change, String changed, String cardShows) {
        boot();
        open(name);
        View d = add();
        fill.accept(d);
        press(d.findViewById(save));
        assertEquals(value, one("select " + column + " from " + table));
        assertTrue(averages + " holds " + value, hasValue(q("select * from " + averages), value));
        assertTrue(lastQueued(), lastQueued().startsWith(table.substring(0, 5)) && lastQueued().contains(":" + value + ","));
        assertTrue(texts(list()), texts(list()).replace(",", "").contains("='" + screenShows + "'"));

        d = edit(row);
        change.accept(d);
        press(d.findViewById(save));
        assertEquals(changed, one("select " + column + " from " + table));
        assertEquals("1", one("select count(*) from " + table));
        assertTrue(averages + " holds " + changed, hasValue(q("select * from " + averages), changed));
        assertTrue(lastQueued(), lastQueued().contains(":" + changed + ","));
        String card = back(name);
        assertTrue(card, card.contains("='" + cardShows + "'"));

        open(name);
        int queued = Integer.parseInt(one("select count(*) from SynchronizationQueue"));
        delete(edit(row));
        assertEquals("1", one("select IsDeleted from " + table));
        assertEquals("0", one("select count(*) from " + averages + " where ifnull(IsDeleted,0)=0"));
        assertTrue(Integer.parseInt(one("select count(*) from SynchronizationQueue")) > queued);
        assertTrue(lastQueued(), lastQueued().contains("IsDeleted\\\":1"));
        assertFalse(back(name).contains("='" + cardShows + "'"));
    }

    @Test
    public void weight() {
        job("Scale", "ScaleMeasurements", "WeightKg", "ScaleDailyAverages", R.id.gewicht_update, R.id.weightListRootLayout, d -> {
            pick(d.findViewById(R.id.edupdate_gewicht_weight), R.id.number_picker, 72, R.id.decimal_picker, 5);
            pick(d.findViewById(R.id.edupdate_gewicht_bodyfat), R.id.number_picker, 24, R.id.decimal_picker, 0);
        }, "72.5", "72.5", d -> pick(d.findViewById(R.id.edupdate_gewicht_weight), R.id.number_picker, 70, R.id.decimal_picker, 5), "70.5", "70.5");
        assertEquals("24", one("select BodyFatPct from ScaleMeasurements"));
    }

    @Test
    public void bloodPressure() {
        job("BloodPressure", "Measurements", "Systolic", "BPDailyAverages", R.id.blutdruck_update, R.id.bloodPressureListRootLayout, d -> {
            pick(d.findViewById(R.id.edupdate_blutdruck_sys), R.id.number_picker, 145);
            pick(d.findViewById(R.id.edupdate_blutdruck_dia), R.id.number_picker, 92);
        }, "145", "145", d -> pick(d.findViewById(R.id.edupdate_blutdruck_sys), R.id.number_picker, 118), "118", "118");
        assertEquals("92", one("select Diastolic from Measurements"));
    }

    @Test
    public void pulseOximeter() {
        job("PulseOximeter", "POMeasurements", "SPO2AvgVal", "PODailyAverages", R.id.tvSave, R.id.pulseOXiListRootLayout, d -> {
            pick(d.findViewById(R.id.etPulseSpoMinUpdate), R.id.number_picker, 91);
            pick(d.findViewById(R.id.etPulseSpoMaxUpdate), R.id.number_picker, 98);
            pick(d.findViewById(R.id.etPulseSpoAvgUpdate), R.id.number_picker, 95);
            pick(d.findViewById(R.id.etPulseAvgUpdate), R.id.number_picker, 72);
        }, "95", "95", d -> pick(d.findViewById(R.id.etPulseSpoAvgUpdate), R.id.number_picker, 93), "93", "93");
        assertEquals("72", one("select PulseAvgVal from POMeasurements"));
    }

    @Test
    public void activity() {
        job("Activity", "ASMeasurements", "TotalSteps", "ASDailyAverages", R.id.btnActivityUpdate, R.id.activityListRootLayout, d -> {
            type(d, R.id.etNormalSteps, "7500");
            pick(d.findViewById(R.id.etNormalDuration), R.id.hour_picker, 1, R.id.minute_picker, 30);
        }, "7500", "7500", d -> type(d, R.id.etNormalSteps, "9000"), "9000", "9000");
        assertEquals("5400", one("select TotalDuration from ASMeasurements"));
        assertEquals("1", one("select IsDeleted from ASMeasurementDetails"));
    }

    /** Cancel in the activity duration picker keeps the duration chosen before it, which the save stores. */
    @Test
    public void activityDurationPickerCancelKeepsTheDuration() {
        boot();
        open("Activity");
        View d = add();
        type(d, R.id.etNormalSteps, "7500");
        pick(d.findViewById(R.id.etNormalDuration), R.id.hour_picker, 1, R.id.minute_picker, 30);
        pickAndPress(d.findViewById(R.id.etNormalDuration), com.obbetia.connect.healthmanager.data.R.id.buttonCancel, R.id.hour_picker, 2);
        press(d.findViewById(R.id.btnActivityUpdate));
        assertEquals("5400", one("select TotalDuration from ASMeasurements"));
    }

    @Test
    public void sleep() {
        // bedtime (moon) and wake-up (sun) start at 00:00: the sun to 06:00 makes 6 hours, then the moon to 18:00 12 hours
        job("Sleep", "SleepMaster", "TotalSleep", "SleepWeeklyAverages", R.id.tvSave, R.id.sleepListRootLayout,
                d -> dragThumb(d, true, 6), "360", "06:00", d -> dragThumb(d, false, 18), "720", "12");
        // bedtime 22:45, wake-up 06:00: 7:15 h, a quarter of an hour short of the 7:30 goal
        open("Sleep");
        View d = add();
        dragThumb(d, true, 6);
        dragThumb(d, false, 22.75);
        assertEquals("0:15 h " + ta.getString(com.obbetia.connect.healthmanager.core.R.string.untill_target_set),
                ((TextView) d.findViewById(R.id.txtSleepTargetValue)).getText().toString());
    }

    @Test
    public void temperature() {
        job("Temperature", "TemperatureMeasurements", "Celsius", "TemperatureDailyAverages", R.id.btnUpdate, R.id.temperatureListRootLayout, d -> {
            press(d.findViewById(R.id.rdTempEareMode));
            pick(d.findViewById(R.id.etTemperatureUpdate), R.id.number_picker, 37, R.id.decimal_picker, 4);
        }, "37.4", "37.4", d -> pick(d.findViewById(R.id.etTemperatureUpdate), R.id.number_picker, 38, R.id.decimal_picker, 1), "38.1", "38.1");
        assertEquals("2", one("select MeasurementType from TemperatureMeasurements"));
        // a glass added on the overview leaves the temperature page's own flags alone: an edit there reaches its header
        press(card("Water").findViewById(R.id.imgAddWaterMeasurment));
        open("Temperature");
        View d = add();
        press(d.findViewById(R.id.rdTempEareMode));
        pick(d.findViewById(R.id.etTemperatureUpdate), R.id.number_picker, 37, R.id.decimal_picker, 4);
        press(d.findViewById(R.id.btnUpdate));
        d = edit(R.id.temperatureListRootLayout);
        pick(d.findViewById(R.id.etTemperatureUpdate), R.id.number_picker, 38, R.id.decimal_picker, 1);
        press(d.findViewById(R.id.btnUpdate));
        assertTrue(texts(list()), texts(list()).contains("lblBigBubbleHeaderValue='38.1'"));
    }

    /** An edited temperature reading keeps the date it was created on. */
    @Test
    public void temperatureEditKeepsTheCreatedDate() {
        boot();
        open("Temperature");
        View d = add();
        press(d.findViewById(R.id.rdTempEareMode));
        pick(d.findViewById(R.id.etTemperatureUpdate), R.id.number_picker, 37, R.id.decimal_picker, 4);
        press(d.findViewById(R.id.btnUpdate));
        exec("UPDATE TemperatureMeasurements SET CreatedDate=?", "2020-01-02 08:00:00");
        d = edit(R.id.temperatureListRootLayout);
        pick(d.findViewById(R.id.etTemperatureUpdate), R.id.number_picker, 38, R.id.decimal_picker, 1);
        press(d.findViewById(R.id.btnUpdate));
        assertEquals("38.1|2020-01-02 08:00:00", one("select Celsius, CreatedDate from TemperatureMeasurements"));
    }

    @Test
    public void water() {
        job("Water", "WaterMeasurements", "GlassesConsumed", "WaterDailyAverages", R.id.btnUpdate, R.id.waterListRootLayout, d -> {
            for (int i = 0; i < 3; i++) press(d.findViewById(R.id.imgAddWater));
        }, "3", "3", d -> press(d.findViewById(R.id.imgDeleteWater)), "2", "0.5");
        // three glasses on the overview, the water page opened within the second of the first one shows them
        while (System.currentTimeMillis() % 1000 > 20) Thread.yield();
        for (int i = 0; i < 3; i++) press(card("Water").findViewById(R.id.imgAddWaterMeasurment));
        open("Water");
        assertTrue(texts(list()), texts(list()).contains("tvCounterWater='3'"));
    }

    /** A water row shows the time of its reading. */
    @Test
    public void waterRowShowsItsTime() {
        boot();
        open("Water");
        View d = add();
        press(d.findViewById(R.id.imgAddWater));
        press(d.findViewById(R.id.btnUpdate));
        String time = one("select substr(MeasurementTime, 12, 5) from WaterMeasurements");
        assertTrue(texts(list()), texts(list()).contains("label_time='" + time + "'"));
    }

    // ---------------------------------------------------------------- dashboard, goals, share, info

    @Test
    public void dashboardCardsReorderHideShowAndAddAGlass() {
        boot();
        RecyclerView rv = cards();
        assertEquals(CARDS.size(), rv.getAdapter().getItemCount());
        assertTrue(texts(card("Water")).contains("tvWatervalue='0.0'"));
        assertTrue(texts(card("Temperature")), texts(card("Temperature")).contains("tempreture='" + ta.getString(R.string.lblTempreture) + "'"));
        press(card("Water").findViewById(R.id.imgAddWaterMeasurment));
        press(card("Water").findViewById(R.id.imgAddWaterMeasurment));
        assertEquals("2", one("select GlassesConsumed from WaterMeasurements"));
        assertTrue(hasValue(q("select * from WaterDailyAverages"), "2"));
        assertTrue(lastQueued(), lastQueued().startsWith("WaterMeasurements") && lastQueued().contains("GlassesConsumed\\\":2,"));
        assertTrue(texts(card("Water")).contains("tvWatervalue='0.5'"));

        // a long press on the first card and a drag two cards down
        View first = rv.getChildAt(0);
        int x = 240, y = first.getTop() + first.getHeight() / 2;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        first.findViewById(R.id.rootLayout).performLongClick();
        for (int i = 1; i <= 8; i++) {
            touch(rv, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() / 10);
            layout(rv, 6000);
        }
        touch(rv, MotionEvent.ACTION_UP, x, y + 8 * first.getHeight() / 10);
        AppDriver.settle();
        String order = one("select DeviceClassJSON from DeviceClassConfiguration");
        assertTrue(order, order.startsWith("[{\"name\":\"PulseOximeter\",\"showDevice\":true,\"index\":0},{\"name\":\"BloodPressure\",\"showDevice\":true,\"index\":1},"));

        // the card's swipe menu hides it; the bottom card lists it and a tap shows it again, as the last card
        press(card(R.id.tvTempratureMeasurementDateTime).findViewById(R.id.removeDeviceClass));
        assertTrue(one("select DeviceClassJSON from DeviceClassConfiguration").contains("{\"name\":\"Temperature\",\"showDevice\":false"));
        assertEquals(CARDS.size() - 1, cards().getAdapter().getItemCount());
        press(top().getView().findViewById(R.id.cvAddDeviceView));
        press(dialog().findViewById(R.id.tvCatagory));
        assertTrue(top() instanceof OverviewScreenHideCatagoryNew);
        ListView hidden = find(top().getView(), ListView.class);
        layout(hidden, 800);
        assertEquals(1, hidden.getCount());
        hidden.performItemClick(hidden.getChildAt(0), 0, 0);
        AppDriver.settle();
        assertTrue(top() instanceof OverviewScreenNew);
        assertTrue(one("select DeviceClassJSON from DeviceClassConfiguration").contains("{\"name\":\"Temperature\",\"showDevice\":true,\"index\":6}"));
        assertEquals(CARDS.size(), cards().getAdapter().getItemCount());
        assertTrue(texts(cards().getChildAt(6)).contains("tvTempratureMeasurementDateTime"));
    }

    @Test
    public void goalsAreSavedAndShownAgainstTheValues() {
        boot();
        open("Activity");
        View d = add();
        type(d, R.id.etNormalSteps, "7500");
        pick(d.findViewById(R.id.etNormalDuration), R.id.hour_picker, 1, R.id.minute_picker, 0);
        press(d.findViewById(R.id.btnActivityUpdate));
        press(list().findViewById(R.id.imgRedirectToTarget));
        assertTrue(top() instanceof MyGoalsFragment);
        View g = top().getView();
        pick(g.findViewById(R.id.etTargetActivity), R.id.number_picker1, 8);
        pick(g.findViewById(R.id.etTargetSleep), R.id.number_picker, 2, R.id.decimal_picker, 0);
        pick(g.findViewById(R.id.etScaleTarget), R.id.number_picker, 68);
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // the BMI note
        pick(g.findViewById(R.id.etwaterTarget), R.id.number_picker, 10);
        String shown = texts(g);
        ta.onBackPressed();
        AppDriver.settle();
        String steps = one("select GoalSteps from ASSettings"), sleep = one("select GoalSleep from ASSettings");
        assertTrue(shown, shown.contains("etTargetActivity='" + steps + " ") && !steps.equals("7000"));
        assertTrue(shown, shown.contains(String.format("etTargetSleep='%02d:%02d ", Integer.parseInt(sleep) / 60, Integer.parseInt(sleep) % 60)));
        assertEquals("68", one("select TargetWeightKg from WeightSettings"));
        assertEquals("10", one("select TargetWater from WaterSettings"));
        assertEquals(steps, one("select Goal from ASMeasurements"));
        assertTrue(texts(list()), texts(list()).contains("tvCurrentAchievedTargetValue='" + steps + "'"));
        back("Activity");
        open("Water");
        assertTrue(texts(list()), texts(list()).contains("tvTargetWater='10'"));
        back("Water");
        open("Sleep");
        assertTrue(texts(list()), texts(list()).contains(String.format("tvCurrentTargetSleepValue='%d:%02d'", Integer.parseInt(sleep) / 60, Integer.parseInt(sleep) % 60)));
    }

    /**
     * Share on the category screen, after forgetting the screens started before it; the FileProvider's path cache
     * (a static) is emptied as a new process would have it, since each test's files lie in another folder.
     */
    void pressShare() {
        while (shadowOf(ta).getNextStartedActivityForResult() != null) {
            // earlier starts
        }
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        press(list().findViewById(R.id.imgShare));
    }

    @Test
    public void shareSendsTheCategoryScreenAsAnImage() {
        boot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("Water");
        View d = add();
        press(d.findViewById(R.id.imgAddWater));
        press(d.findViewById(R.id.btnUpdate));
        pressShare();
        ShadowActivity.IntentForResult sent = shadowOf(ta).getNextStartedActivityForResult();
        assertEquals(1029, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent send = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File png = new File(send.getStringExtra(Utilities.SHARE_REQUEST_BUNDLE_FILE_TAG));
        assertTrue(png.getPath(), png.length() > 0 && png.getName().endsWith(".png"));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + ta.getPackageName() + ".fileprovider", image.getScheme() + "://" + image.getAuthority());
        assertEquals(png.getName(), image.getLastPathSegment());
    }

    @Test
    public void infoIconOpensTheMeasurementInfo() {
        boot();
        open("Water");
        press(ta.findViewById(R.id.toolbar).findViewById(R.id.ivInfo));
        Intent info = shadowOf(ta).getNextStartedActivity();
        assertEquals(SettingsInfoScreen.class.getName(), info.getComponent().getClassName());
        assertEquals(7, info.getIntExtra("currentCheckpoint", -1));
        Activity page = new AppDriver().launch(info);
        String html = shadowOf((WebView) page.findViewById(R.id.informationWebView)).getLastLoadDataWithBaseURL().data;
        assertEquals(one("select Info from DeviceClassInfo where Type='Water' and Culture='en-US'"), html);
    }

    // ---------------------------------------------------------------- graph and list rules

    /** Sets a dialog's date and time fields through their pickers to the given day and hour. */
    void when(View d, int dateField, int timeField, Calendar day, int hour) {
        press(d.findViewById(dateField));
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) ta.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(date.getButton(DialogInterface.BUTTON_POSITIVE));
        press(d.findViewById(timeField));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        press(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A reading through the blood pressure "+" dialog, on the given day and hour (null: now). */
    void addBloodPressure(Calendar day, int hour, int systolic) {
        View d = add();
        if (day != null) when(d, R.id.edupdate_blutdruck_date, R.id.edupdate_blutdruck_time, day, hour);
        pick(d.findViewById(R.id.edupdate_blutdruck_sys), R.id.number_picker, systolic);
        press(d.findViewById(R.id.blutdruck_update));
    }

    /** With more readings in the shown period than a page holds, the list ends in the button that loads more. */
    @Test
    public void bloodPressureListOffersMoreBeyondAPage() {
        boot();
        open("BloodPressure");
        addBloodPressure(null, 0, 120);
        for (int k = 1; k <= 50; k++) {
            exec("INSERT INTO Measurements(UserId,DeviceId,DeviceClassDurationSettingId,MeasurementDate,MeasurementTime,Systolic,Diastolic,Pulse,MAD,IncludeInGraph,IsAddedManually,IsDeleted,Source)"
                    + " SELECT UserId,DeviceId,DeviceClassDurationSettingId,MeasurementDate,datetime(MeasurementTime,'start of day',?),Systolic,Diastolic,Pulse,MAD,IncludeInGraph,IsAddedManually,IsDeleted,Source"
                    + " FROM Measurements WHERE MeasurementID=(SELECT min(MeasurementID) FROM Measurements)", "+" + k + " seconds");
        }
        back("BloodPressure");
        open("BloodPressure");
        View more = list().findViewById(R.id.tvFooterView);
        assertNotNull("the load-more footer", more);
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    /** A systolic field emptied by the user and then tapped leaves the "+" dialog open. */
    @Test
    public void emptiedSystolicFieldTappedKeepsTheDialog() {
        boot();
        open("BloodPressure");
        View d = add();
        type(d, R.id.edupdate_blutdruck_sys, "");
        press(d.findViewById(R.id.edupdate_blutdruck_sys));
        assertNotNull(dialog());
    }

    /** Chooses Day (0), Week (1), Month (2) or Year (3) in the graph's mode spinner; returns its period tabs. */
    TabLayout mode(int position) {
        ((Spinner) list().findViewById(R.id.spinnerBloodpressureGraphMode)).setSelection(position);
        list();
        return (TabLayout) list().findViewById(R.id.slidingTabsBloodpressure);
    }

    /** Taps a period tab; returns the systolic series the graph draws, one {"X", "Yvalue"} per x position. */
    JSONArray points(TabLayout tabs, int tab) {
        if (tabs.getTabCount() > 1) {
            // another tab first: the mode's own load may have read the graph mode before the spinner's thread set it
            tabs.getTabAt(tab == 0 ? 1 : 0).select();
            AppDriver.settle();
        }
        tabs.getTabAt(tab).select();
        AppDriver.settle();
        @SuppressWarnings("unchecked")
        List<GraphData> series = (List<GraphData>) field(list().findViewById(R.id.bloodPressureGraphView), "arrGraphData");
        return series.isEmpty() ? new JSONArray() : series.get(0).getGraphPoints();
    }

    /** Taps a period tab; returns the systolic values the graph plots. */
    List<Double> plotted(TabLayout tabs, int tab) throws Exception {
        List<Double> values = new ArrayList<>();
        JSONArray points = points(tabs, tab);
        for (int i = 0; i < points.length(); i++) {
            double v = points.getJSONObject(i).getDouble("Yvalue");
            if (v != 0) values.add(v);
        }
        return values;
    }

    int rows() {
        ListView lv = list();
        int n = 0;
        for (int i = 0; i < lv.getChildCount(); i++) if (lv.getChildAt(i).findViewById(R.id.bloodPressureListRootLayout) != null) n++;
        return n;
    }

    /**
     * The graph and list rules the category jobs rest on, on the blood pressure screen: with no data there are no
     * period tabs, no plotted values and no rows; with readings, each mode (day, week, month, year) has one tab per
     * period holding readings, the newest selected; a day plots hourly values, a week and a month daily averages, a
     * year monthly averages; the list holds the selected period's readings.
     */
    @Test
    public void graphAndListRules() throws Exception {
        boot();
        open("BloodPressure");
        assertEquals(0, mode(1).getTabCount());
        assertTrue(texts(list()).contains("tvCurrentBPSysValue='-'"));
        assertEquals(0, rows());

        Calendar now = Calendar.getInstance(), weekAgo = Calendar.getInstance(), yearAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        yearAgo.add(Calendar.YEAR, -1);
        addBloodPressure(weekAgo, 8, 150);
        addBloodPressure(weekAgo, 20, 130);
        addBloodPressure(yearAgo, 9, 110);
        addBloodPressure(null, 0, 120);
        assertEquals("4", one("select count(*) from Measurements"));
        boolean sameMonth = weekAgo.get(Calendar.MONTH) == now.get(Calendar.MONTH);

        TabLayout tabs = mode(0);
        assertEquals(3, tabs.getTabCount());
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(Arrays.asList(120.0), plotted(tabs, 2));
        assertEquals(1, rows());
        assertEquals(Arrays.asList(150.0, 130.0), plotted(tabs, 1));
        assertEquals(2, rows());

        tabs = mode(1);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList(140.0), plotted(tabs, 1));
        assertEquals(2, rows());

        tabs = mode(2);
        assertEquals(sameMonth ? 2 : 3, tabs.getTabCount());
        assertEquals(sameMonth ? Arrays.asList(140.0, 120.0) : Arrays.asList(140.0), plotted(tabs, 1));
        assertEquals(sameMonth ? 3 : 2, rows());

        tabs = mode(3);
        assertTrue(plotted(tabs, 0).contains(110.0));
        double monthAverage = sameMonth ? (150 + 130 + 120) / 3.0 : 120;
        assertTrue(plotted(tabs, tabs.getTabCount() - 1).stream().anyMatch(v -> Math.abs(v - monthAverage) < 0.01));
    }

    // ---------------------------------------------------------------- share image, day graph, sleep nights, weight header

    /** Share (after the permission is granted) from the category screen; the image file it sends. */
    File share() {
        pressShare();
        Intent send = shadowOf(ta).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(send.getStringExtra(Utilities.SHARE_REQUEST_BUNDLE_FILE_TAG));
    }

    /** Rows of the image below its top eighth (the share header) holding anything but white. */
    static int inkedRows(File png) {
        Bitmap b = android.graphics.BitmapFactory.decodeFile(png.getPath());
        int rows = 0;
        for (int y = b.getHeight() / 8; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if ((b.getPixel(x, y) | 0xff000000) != 0xffffffff) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    /**
     * The shared image holds what the category screen shows: the view it captures holds the shown values, and the
     * image below its header is drawn on (blood pressure, and activity, whose captured views are laid out alike).
     */
    @Test
    public void sharedImageHoldsTheCategoryValues() {
        boot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("BloodPressure");
        addBloodPressure(null, 0, 145);
        File png = share();
        assertNotNull(((View) field(top(), "llShareContent")).findViewById(R.id.tvCurrentBPSysValue));
        assertTrue(png + " " + inkedRows(png), inkedRows(png) > 100);
        back("BloodPressure");

        open("Activity");
        View d = add();
        type(d, R.id.etNormalSteps, "7500");
        pick(d.findViewById(R.id.etNormalDuration), R.id.hour_picker, 1, R.id.minute_picker, 0);
        press(d.findViewById(R.id.btnActivityUpdate));
        png = share();
        assertNotNull(((View) field(top(), "viewShareContent")).findViewById(R.id.lblBigBubbleHeaderValue));
        assertTrue(png + " " + inkedRows(png), inkedRows(png) > 100);
    }

    /** A day graph has one x position per hour, 00:00 to 24:00, and draws a reading at its hour. */
    @Test
    public void dayGraphPlacesAReadingAtItsHour() throws Exception {
        boot();
        open("BloodPressure");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        addBloodPressure(yesterday, 7, 150);
        JSONArray points = points(mode(0), 0);
        assertEquals(25, points.length());
        assertEquals("07:00", points.getJSONObject(7).getString("X"));
        assertEquals(150.0, points.getJSONObject(7).getDouble("Yvalue"), 0);
        assertEquals("24:00", points.getJSONObject(24).getString("X"));
    }

    /** Each entered night is stored with its own date in its bed/wake details, and the day mode's timeline shows them. */
    @Test
    public void sleepNightsAreStoredAndShownWithTheirDates() {
        enterTwoNights();
        assertEquals("2", one("select count(*) from SleepMaster where instr(SleepDetails, substr(Date, 1, 10) || ' 00:00:00') > 0"));

        ((Spinner) list().findViewById(R.id.spinnerSleepGraphMode)).setSelection(0);
        TabLayout tabs = (TabLayout) list().findViewById(R.id.slidingTabsSleepTimeLine);
        assertEquals(2, tabs.getTabCount());
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DATE, -1);
        for (int t = 0; t < 2; t++, night.add(Calendar.DATE, 1)) {
            tabs.getTabAt(t).select();
            AppDriver.settle();
            org.achartengine.model.TimeSeries shown = (org.achartengine.model.TimeSeries) field(top(), "mAwakeSeriesTimeline");
            String day = new java.text.SimpleDateFormat("yyyy-MM-dd ").format(night.getTime());
            java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            assertEquals(2, shown.getItemCount());
            assertEquals(day + "00:00", at.format(new java.util.Date((long) shown.getX(0))));
            assertEquals(day + (t == 0 ? "06:00" : "12:00"), at.format(new java.util.Date((long) shown.getX(1))));
        }
    }

    /** On the sleep page, a 6-hour night entered for yesterday and a 12-hour night for today. */
    void enterTwoNights() {
        boot();
        open("Sleep");
        View d = add();
        press(d.findViewById(R.id.txtDatePrevious));
        dragThumb(d, true, 6);
        press(d.findViewById(R.id.tvSave));
        d = add();
        dragThumb(d, true, 12);
        press(d.findViewById(R.id.tvSave));
    }

    /** A tap on a night in the day mode's timeline shows that night on the sleep page. */
    @Test
    public void sleepTimelineTabShowsItsNight() {
        enterTwoNights();
        ((Spinner) list().findViewById(R.id.spinnerSleepGraphMode)).setSelection(0);
        TabLayout tabs = (TabLayout) list().findViewById(R.id.slidingTabsSleepTimeLine);
        assertTrue(texts(list()), texts(list()).contains("tvCurrentSleepValue='6:00'"));
        tabs.getTabAt(1).select();
        AppDriver.settle();
        assertTrue(texts(list()), texts(list()).contains("tvCurrentSleepValue='12:00'"));
    }

    /** With more than 50 pulse oximeter readings in the period, the list's footer loads the older ones. */
    @Test
    public void pulseOximeterListLoadsMoreThanFiftyRows() {
        boot();
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (int k = 0; k < 55; k++) {
            String at = String.format("%s %02d:%02d:00", day, k / 60, k % 60);
            exec("INSERT INTO POMeasurements(UserId,StartDate,StartTime,EndDate,EndTime,SPO2AvgVal,PulseAvgVal,IsAddedManually,IsDeleted,Source)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?)", 1, day + " 00:00:00", at, day + " 00:00:00", at, 95, 70, 1, 0, "AN019DEV1POM" + k);
        }
        open("PulseOximeter");
        View d = add();
        pick(d.findViewById(R.id.etPulseSpoAvgUpdate), R.id.number_picker, 95);
        pick(d.findViewById(R.id.etPulseAvgUpdate), R.id.number_picker, 72);
        press(d.findViewById(R.id.tvSave));
        View footer = list().findViewById(R.id.tvFooterView);
        assertNotNull("the load-more footer", footer);
        press((View) footer.getParent().getParent());
        list();
        assertEquals(2 + 56, ((List<?>) field(top(), "mPulseOxiItems")).size());
    }

    /** A night stored with no sleep goal shows no percentage of the goal, on the page and in its list row. */
    @Test
    public void sleepWithoutAGoalShowsNoPercentage() {
        boot();
        String night = new java.text.SimpleDateFormat("yyyy-MM-dd 00:00:00").format(new java.util.Date());
        exec("INSERT INTO SleepMaster(UserId,DeviceId,Date,TotalSleep,DeepSleep,LightSleep,VeryLightSleep,Awake,GoalSleep,IsAddedManually,IsDeleted,Source)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 1, 0, night, 420, 420, 0, 0, 0, 0, 1, 0, "AN019DEV1SLP0001");
        open("Sleep");
        String shown = texts(list());
        assertTrue(shown, shown.contains("tvCurrentTargetPercentage='-'") && shown.contains("label_target='-'"));
    }

    /** With the header on the older of two weights, deleting the newer one leaves the header on the older. */
    @Test
    public void weightHeaderKeepsTheOlderReadingWhenTheNewerIsDeleted() {
        boot();
        open("Scale");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        View d = add();
        when(d, R.id.edupdate_gewicht_date, R.id.edupdate_gewicht_time, yesterday, 8);
        pick(d.findViewById(R.id.edupdate_gewicht_weight), R.id.number_picker, 80, R.id.decimal_picker, 0);
        press(d.findViewById(R.id.gewicht_update));
        d = add();
        pick(d.findViewById(R.id.edupdate_gewicht_weight), R.id.number_picker, 72, R.id.decimal_picker, 0);
        press(d.findViewById(R.id.gewicht_update));
        assertTrue(texts(list()), texts(list()).contains("tvCurrentWeightValue='80"));
        delete(edit(R.id.weightListRootLayout));
        assertEquals("72", one("select WeightKg from ScaleMeasurements where IsDeleted=1"));
        assertTrue(texts(list()), texts(list()).contains("tvCurrentWeightValue='80"));
    }

    /** Each newer weight added keeps the header on the reading it shows. */
    @Test
    public void weightHeaderStaysOnItsReadingWhenNewerOnesAreAdded() {
        boot();
        open("Scale");
        for (int daysAgo = 3; daysAgo > 0; daysAgo--) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, -daysAgo);
            View d = add();
            when(d, R.id.edupdate_gewicht_date, R.id.edupdate_gewicht_time, day, 8);
            pick(d.findViewById(R.id.edupdate_gewicht_weight), R.id.number_picker, 74 + 2 * daysAgo, R.id.decimal_picker, 0);
            press(d.findViewById(R.id.gewicht_update));
        }
        assertTrue(texts(list()), texts(list()).contains("tvCurrentWeightValue='80"));
    }

    /**
     * The screen recreated (e.g. turned) while the "+" dialog's time picker is open: the time then picked in the
     * recreated picker does not go to the old screen's field.
     */
    @Test
    public void timePickedAfterTheScreenIsRecreatedLeavesTheOldFieldAlone() throws Exception {
        boot();
        open("BloodPressure");
        EditText time = (EditText) add().findViewById(R.id.edupdate_blutdruck_time);
        String shown = time.getText().toString();
        press(time);
        Field task = AppDriver.class.getDeclaredField("TASK");
        task.setAccessible(true);
        org.robolectric.android.controller.ActivityController<?> c = (org.robolectric.android.controller.ActivityController<?>) ((java.util.Map<?, ?>) task.get(null)).get(ta);
        c.recreate();
        AppDriver.settle();
        TimePickerDialog t = (TimePickerDialog) ((DialogFragment) ((TabbedActivity) c.get()).getSupportFragmentManager().findFragmentByTag("timepicker")).getDialog();
        t.updateTime(0, shown.startsWith("00:00") ? 1 : 0);
        press(t.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(shown, time.getText().toString());
    }
}
