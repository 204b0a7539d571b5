/*
 * Runs the app's device-pairing flows from start to finish under Robolectric. Each test boots the
 * main screen, walks drawer → add device → category → device row, and pairs a BleDeviceStandIn
 * whose model holds readings or sessions. It then checks the SQLite rows, the shared preferences
 * and the values shown. The helpers chain together: pressRow uses category and names to click a
 * row, open asserts and launches the Activity the tap started, and press launches what a button
 * starts. Meanwhile transfer lets the device advertise while AppDriver.settle runs the app's
 * pending work.
 */
package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cydezo.healthcoach.bloodpressuredevice.SBM6xBluetoothActivation;
import com.cydezo.healthcoach.bloodpressuredevice.SBM6xDeviceConnect;
import com.cydezo.healthcoach.bloodpressuredevice.SBM6xRemoveDeviceSetting;
import com.cydezo.healthcoach.bloodpressuredevice.SBM6xSelectUser;
import com.cydezo.healthcoach.more.DeviceInformationActivity;
import com.cydezo.healthcoach.navigation.MyDevicesCategoryFragment;
import com.cydezo.healthcoach.navigation.MyDevicesFragment;
import com.cydezo.healthcoach.overview.OverviewScreenNew;
import com.cydezo.healthcoach.po60.PO60AddRemoveDeviceActivity;
import com.cydezo.healthcoach.po60.SPO55BluetoothActivation;
import com.cydezo.healthcoach.po60.SPO55DataTransferInstruction;
import com.cydezo.healthcoach.po60.SPO55InstallationComplete;
import com.cydezo.healthcoach.po60.SPO55RemoveDeviceActivity;
import com.cydezo.healthcoach.registration.DeviceInfoListScreen;
import com.cydezo.healthcoach.settings.SBM67DeviceSettingsScreen;
import com.cydezo.healthcoach.settings.SBM68DeviceSettingsScreen;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.healthcoach.temperature.SFT76AddAndTransferData;
import com.cydezo.healthcoach.temperature.SFT76AddRemoveDeviceActivity;
import com.cydezo.healthcoach.temperature.SFT76BluetoothActivation;
import com.cydezo.healthcoach.temperature.SFT76RemoveDeviceSetting;
import com.cydezo.healthcoach.temperature.SFT81AddAndTransferData;
import com.cydezo.healthcoach.temperature.SFT81AddRemoveDeviceActivity;
import com.cydezo.healthcoach.temperature.SFT81BluetoothActivation;
import com.cydezo.healthcoach.temperature.SFT81RemoveDeviceSetting;
import com.cydezo.util.BleApi;
import com.cydezo.util.LocationPermissionFragment;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BluetoothLeApi;
import com.gardedex.connect.HealthForYou.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClasses;
import com.obbetia.connect.healthmanager.core.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import example.ble.BleDeviceStandIn;
import example.ble.BloodPressureModel;
import example.ble.OximeterModel;
import example.ble.ThermometerModel;

/**
 * The device jobs of the blood-pressure monitors, thermometers and pulse oximeters: each from the main
 * screen's drawer → add device → category → device, through the app's pairing screens and protocol code and the
 * device stand-in, to the rows stored; removal; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {
    /**
     * Every Activity launched through this driver is added to its screens list and to AppDriver's
     * static task map, which endFinished later uses to pause, stop and destroy the finishing ones.
     */
    final AppDriver app = new AppDriver();
    /**
     * The main screen the helpers act on; it is set by boot and replaced by main each time a
     * device screen returns to a new TabbedActivity.
     */
    TabbedActivity ta;
    final Application ctx = RuntimeEnvironment.getApplication();

    /** A new process: the Bluetooth objects the app kept in statics are gone; location allowed and on. */
    @Before
    public void newProcess() {
        // resetStatics nulls every non-final, non-primitive, non-String static of BleApi, so the
        // two lists must be assigned after it; reversing the order would leave them null for the
        // app's code.
        AppDriver.resetStatics(BleApi.class);
        BleApi.allScaleList = new ArrayList<>();
        BleApi.allDevicesForCurrentUser = new ArrayList<>();
        BleConstants.mIsBPDeviceConnected = false;
        BleConstants.mIsTemperatureDeviceConnected = false;
        BleConstants.mIsPO60DeviceConnected = false;
        BleConstants.isBloodPressureDataTransferCompletedAndDisConnect = false;
        BleConstants.isTemperatureDataTransferCompletedAndDisConnect = false;
        BluetoothLeApi.bloodPressureMeasurements.clear();
        Constants.SBM67DeviceConfiguration = Constants.SBM68DeviceConfiguration = Constants.SBM69DeviceConfiguration = null;
        Constants.currentSBM67User = Constants.currentSBM68User = Constants.currentSBM69User = null;
        Constants.SFT76DeviceConfiguration = Constants.SFT81DeviceConfiguration = Constants.SPO55DeviceConfiguration = null;
        // Granting the location permission and enabling GPS lets a device-row tap go on to the
        // pairing screens; myDevicesRules takes the permission away to reach the location page
        // instead.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) ctx.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    // ---------------------------------------------------------------- the way there

    void boot() {
        // A fresh MainScreenTest performs the boot; only the main screen it reaches is kept.
        MainScreenTest m = new MainScreenTest();
        m.boot();
        ta = m.ta;
    }

    /**
     * The fragment currently shown in the main screen's container, which is the page the drawer or
     * a category row opened.
     */
    Fragment top() {
        return ta.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The list is laid out, the app's pending work is settled, and the list is laid out again, so
     * rows whose data arrived during the settle exist as children before a caller uses getChildAt.
     */
    static ListView list(View root, int id) {
        ListView lv = root.findViewById(id);
        MainScreenTest.layout(lv, 4000);
        AppDriver.settle();
        MainScreenTest.layout(lv, 4000);
        return lv;
    }

    /** The main screen the device screens return to: the category screen it opens on. */
    void main(Intent i) {
        // A null Intent fails here with a NullPointerException; a screen other than TabbedActivity
        // fails the assertion before anything is launched.
        assertEquals(TabbedActivity.class.getName(), i.getComponent().getClassName());
        ta = (TabbedActivity) app.launch(i);
        AppDriver.settle();
    }

    /** The texts the open category screen shows in the given views, joined by '|'. */
    String shown(int... ids) {
        // With three views showing 128, 84 and 66, the result is "128|84|66"; the separator is
        // skipped while the builder is still empty.
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() == 0 ? "" : "|").append(((TextView) top().getView().findViewById(id)).getText());
        return b.toString();
    }

    /** Drawer → add device: the categories. */
    MyDevicesCategoryFragment categories() {
        return (MyDevicesCategoryFragment) drawer(R.id.nav_add_device);
    }

    /** Back to the overview, then the drawer's row: the page it opens. */
    Fragment drawer(int item) {
        // At most five back presses are made, each followed by a settle, to return to the
        // overview; if it still isn't on top, the drawer is opened from wherever the app is.
        for (int i = 0; i < 5 && !(top() instanceof OverviewScreenNew); i++) {
            ta.onBackPressed();
            AppDriver.settle();
        }
        // The drawer helper works on this test's main screen; frames() is called after the row
        // press and before the new top fragment is read.
        DrawerTest d = new DrawerTest();
        d.ta = ta;
        d.openDrawer();
        MainScreenTest.press(d.row(item));
        d.frames();
        return top();
    }

    /** The category's row: the devices listed under it. */
    MyDevicesFragment category(String prefix) {
        ListView lv = list(categories().getView(), R.id.lvMyDeiceCategory);
        // Rows are matched by their DeviceClasses prefix, such as "BloodPressure", not by the text
        // shown; the first match is clicked and the resulting page is returned after settling.
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            if (prefix.equals(((DeviceClasses) lv.getAdapter().getItem(k)).getDeviceClassPrefix())) {
                lv.performItemClick(lv.getChildAt(k), k, k);
                AppDriver.settle();
                return (MyDevicesFragment) top();
            }
        }
        // A prefix with no row fails the test here rather than returning null.
        throw new AssertionError("no category " + prefix);
    }

    static ArrayList<String> names(MyDevicesFragment f) {
        ListView lv = list(f.getView(), R.id.systemSettingListView);
        ArrayList<String> names = new ArrayList<>();
        // Adapter item 0 is skipped, so a device at adapter position k is at index k − 1 in the
        // returned list; pressRow adds the 1 back.
        for (int k = 1; k < lv.getAdapter().getCount(); k++) names.add(((Device) lv.getAdapter().getItem(k)).getDeviceName());
        return names;
    }

    /** Taps the device in the category's list; returns what the app started. */
    Intent tap(String prefix, String device) {
        pressRow(prefix, device);
        // Returns null when the tap started nothing, as happens when the location permission is
        // refused.
        return shadowOf(ta).getNextStartedActivity();
    }

    /** Drawer → add device → the category → the device's row, on the given main screen (the other device tests' way in). */
    static void pressDeviceRow(TabbedActivity ta, String prefix, String device) {
        // A throwaway instance is made only to reuse pressRow with the caller's main screen; its
        // @Before method does not run, and its own AppDriver is never used.
        DeviceTest t = new DeviceTest();
        t.ta = ta;
        t.pressRow(prefix, device);
    }

    void pressRow(String prefix, String device) {
        MyDevicesFragment f = category(prefix);
        ListView lv = list(f.getView(), R.id.systemSettingListView);
        // If SBM68 is at index 1 of the names, it sits at adapter position 2. An absent device
        // gives −1 + 1 = 0, which fails the assertion with the device name as the message.
        int k = names(f).indexOf(device) + 1;
        assertTrue(device, k > 0);
        lv.performItemClick(lv.getChildAt(k), k, k);
        AppDriver.settle();
    }

    Activity open(String prefix, String device, Class<?> expected) {
        Intent i = tap(prefix, device);
        // The expected class is compared with null when nothing was started, so the failure names
        // the screen that was expected.
        assertEquals(expected.getName(), i == null ? null : i.getComponent().getClassName());
        return app.launch(i);
    }

    /** A finger swipes the activation's "Step N" pages, right to left, to the last one. */
    static void swipeToLastStep(Activity act) {
        ViewPager pager = act.findViewById(R.id.viewpager_bluetooth_step);
        // Each swipe starts 10 px from the right edge at half height. It then moves left in steps
        // of a width divided by eight while x stays above 10, and lifts at x = 10. For a width of
        // 480 that gives moves at 470, 410, … down to 50, then the lift.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
            int at = pager.getCurrentItem();
            MainScreenTest.touch(pager, MotionEvent.ACTION_DOWN, w - 10, y);
            for (int x = w - 10; x > 10; x -= w / 8) MainScreenTest.touch(pager, MotionEvent.ACTION_MOVE, x, y);
            MainScreenTest.touch(pager, MotionEvent.ACTION_UP, 10, y);
            AppDriver.settle();
            // Each swipe must advance exactly one page; a swipe that skipped a page or did not
            // move fails here.
            assertEquals(at + 1, pager.getCurrentItem());
        }
    }

    /** Presses a view; returns the screen it started (null if none). */
    Activity press(Activity a, int id) {
        // The view is pressed first, and only then is the started Intent looked up; with no start,
        // null is returned without launching anything.
        MainScreenTest.press(a.findViewById(id));
        Intent i = OnboardingTest.started(a);
        return i == null ? null : app.launch(i);
    }

    /** The device advertises while the app scans, until what the link brought has arrived. */
    void transfer(BleDeviceStandIn d, java.util.function.BooleanSupplier arrived) {
        // The wait is bounded by 20 seconds of wall-clock time. If the condition never holds, this
        // returns quietly after one more settle, and the test's next assertion reports the
        // failure.
        long end = System.currentTimeMillis() + 20000;
        while (!arrived.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advertising again on each round gives the app's scan a fresh advertisement to find
            // after every settle.
            d.advertise();
            AppDriver.settle();
        }
        AppDriver.settle();
    }

    static Calendar at(int day, int hour) {
        // Gives the given day of the month fixed here at hour:05:00; the milliseconds are not set,
        // so they keep the value from the current time.
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, day, hour, 5, 0);
        return c;
    }

    static String q(String sql) {
        // Going by the assertions in this class, rows come back as columns joined by '|', each row
        // ending in ';', with an empty string for no rows.
        return MainScreenTest.q(sql);
    }

    static String one(String sql, String... args) {
        return MainScreenTest.one(sql, args);
    }

    /** The value the app keeps under the key in its "ConnectionPreferences". */
    String pref(String key) {
        // Returns null when the key is absent, which the removal tests rely on to show that the
        // app deleted it.
        return ctx.getSharedPreferences("ConnectionPreferences", android.content.Context.MODE_PRIVATE).getString(key, null);
    }

    // ---------------------------------------------------------------- blood pressure

    /**
     * SBM67: activation → user selection (memory 1) → connect; the monitor's readings of memory 1 land in
     * Measurements, the paired monitor with its address in DeviceClientRelationship; the list then opens the
     * monitor's settings, whose remove button unpairs it.
     */
    @Test
    public void sbm67PairsTakesReadingsAndIsRemoved() {
        boot();
        // The monitor's model holds two readings whose fourth Reading argument is 0 and 1;
        // choosing swDevice1 below keeps only the one with 0.
        BleDeviceStandIn bm = BleDeviceStandIn.create(ctx, "SBM67", "00:11:22:33:44:67");
        BloodPressureModel model = bm.model();
        model.store(new BloodPressureModel.Reading(at(10, 8), 128, 84, 66, 0, 0));
        model.store(new BloodPressureModel.Reading(at(10, 9), 141, 92, 71, 1, 0));
        Activity act = open("BloodPressure", "SBM67", SBM6xBluetoothActivation.class);
        Activity select = press(act, R.id.tvNext);
        ((CompoundButton) select.findViewById(R.id.swDevice1)).setChecked(true);
        Activity connect = press(select, R.id.tvNext);
        assertEquals(SBM6xDeviceConnect.class, connect.getClass());
        // Waits until at least one Measurements row exists; the row is written during the
        // connection, before the user leaves the connect screen.
        transfer(bm, () -> !"0".equals(one("select count(*) from Measurements")));
        // only memory 1's reading is this user's
        assertEquals("1|7|2026-12-10|128|84|66;", q("select UserId,DeviceId,MeasurementDate,Systolic,Diastolic,Pulse from Measurements"));
        assertEquals("1|7|00:11:22:33:44:67|SBM67|1|0;", q("select UserId,DeviceId,UDID,DeviceName,IsTrusted,IsDeleted from DeviceClientRelationship"));
        // The paired relationship has one DeviceClientDetails row, found through the
        // relationship's ID, holding the UUID 101.
        assertEquals("101", one("select UUID from DeviceClientDetails where DeviceClientRelationshipID=(select ID from DeviceClientRelationship)"));
        // The connect screen's next start must be the main screen; launching it replaces ta, so
        // shown reads that screen's current readings.
        main(shadowOf(connect).getNextStartedActivity());
        assertEquals("128|84|66", shown(R.id.tvCurrentBPSysValue, R.id.tvCurrentBPDiaValue, R.id.tvCurrentPulseValue));

        // paired: the list opens the monitor's settings; remove unpairs it
        Activity settings = open("BloodPressure", "SBM67", SBM6xRemoveDeviceSetting.class);
        // Removal sets IsTrusted to 0 on the existing row and finishes the settings screen; the
        // following open shows that the list again treats the monitor as unpaired and leads to
        // activation.
        MainScreenTest.press(settings.findViewById(R.id.btnRemoveDevice));
        assertEquals("0", one("select IsTrusted from DeviceClientRelationship"));
        assertTrue(settings.isFinishing());
        open("BloodPressure", "SBM67", SBM6xBluetoothActivation.class);
    }

    /** SBM67: a reading taken at seconds past the minute that the monitor sends again later is stored once. */
    @Test
    public void sbm67ReadingSentAgainIsStoredOnce() {
        boot();
        BleDeviceStandIn bm = BleDeviceStandIn.create(ctx, "SBM67", "00:11:22:33:44:67");
        BloodPressureModel model = bm.model();
        Calendar time = at(10, 8);
        // A reading at 30 seconds past the minute is the case checked here: when it is sent again,
        // it must still match the stored row.
        time.set(Calendar.SECOND, 30);
        model.store(new BloodPressureModel.Reading(time, 128, 84, 66, 0, 0));
        Activity select = press(open("BloodPressure", "SBM67", SBM6xBluetoothActivation.class), R.id.tvNext);
        ((CompoundButton) select.findViewById(R.id.swDevice1)).setChecked(true);
        Activity connect = press(select, R.id.tvNext);
        transfer(bm, () -> !"0".equals(one("select count(*) from Measurements")));
        main(shadowOf(connect).getNextStartedActivity());
        // The monitor now holds the earlier reading again plus one new reading, so a correct
        // transfer adds exactly one row.
        model.store(new BloodPressureModel.Reading(time, 128, 84, 66, 0, 0));
        model.store(new BloodPressureModel.Reading(at(10, 9), 141, 92, 71, 0, 0));
        // Waits for the new reading; the list ordered by time then has exactly two systolic
        // values, so the repeated reading was not stored again.
        transfer(bm, () -> Integer.parseInt(one("select count(*) from Measurements")) >= 2);
        assertEquals("128;141;", q("select Systolic from Measurements order by MeasurementTime"));
    }

    /**
     * SBM69: activation → connect first; the readings come to the user selection, and the memories chosen there
     * decide which are stored. The device information page opens from its settings.
     */
    @Test
    public void sbm69TransfersThenAsksForTheUser() {
        boot();
        BleDeviceStandIn bm = BleDeviceStandIn.create(ctx, "SBM69", "00:11:22:33:44:69");
        BloodPressureModel model = bm.model();
        // The readings carry 1 and 2 as their fourth Reading argument; choosing swDevice2 below
        // keeps only the one with 1, just as swDevice1 kept 0 for SBM67.
        model.store(new BloodPressureModel.Reading(at(11, 7), 119, 77, 58, 1, 0));
        model.store(new BloodPressureModel.Reading(at(11, 8), 150, 95, 80, 2, 0));
        Activity act = open("BloodPressure", "SBM69", SBM6xBluetoothActivation.class);
        Activity connect = press(act, R.id.tvNext);
        assertEquals(SBM6xDeviceConnect.class, connect.getClass());
        // For this model the connection ends by starting the user selection, so the wait is for a
        // started screen rather than for a stored row.
        transfer(bm, () -> shadowOf(connect).peekNextStartedActivity() != null);
        Activity select = app.launch(shadowOf(connect).getNextStartedActivity());
        assertEquals(SBM6xSelectUser.class, select.getClass());
        // Nothing is stored before a memory is chosen; the readings wait on the selection screen.
        assertEquals("", q("select * from Measurements"));
        ((CompoundButton) select.findViewById(R.id.swDevice2)).setChecked(true);
        MainScreenTest.press(select.findViewById(R.id.tvNext));
        assertEquals("1|9|2026-12-11|119|77|58;", q("select UserId,DeviceId,MeasurementDate,Systolic,Diastolic,Pulse from Measurements"));
        assertEquals("1|9|00:11:22:33:44:69|1;", q("select UserId,DeviceId,UDID,IsTrusted from DeviceClientRelationship"));
        main(shadowOf(select).getNextStartedActivity());
        assertEquals("119|77|58", shown(R.id.tvCurrentBPSysValue, R.id.tvCurrentBPDiaValue, R.id.tvCurrentPulseValue));

        Activity settings = open("BloodPressure", "SBM69", SBM6xRemoveDeviceSetting.class);
        // The device-information row is pressed on the settings screen, and the Activity it
        // started is launched.
        Activity info = press(settings, R.id.rvDeviceInfo);
        assertEquals(DeviceInformationActivity.class, info.getClass());
        assertEquals("SBM69", DrawerTest.title(info));
    }

    // ---------------------------------------------------------------- thermometers

    /**
     * SFT76: activation → add and transfer; the reading lands in TemperatureMeasurements and on the temperature
     * screen, the thermometer once in DeviceClientRelationship; a later connection brings its reading to the main
     * screen without pairing it again; its settings remove it.
     */
    @Test
    public void sft76PairsTransfersAndIsRemoved() {
        boot();
        BleDeviceStandIn th = BleDeviceStandIn.create(ctx, "SFT76", "00:11:22:33:44:76");
        ThermometerModel model = th.model();
        // The third Reading argument is false here and the value lands in the Celsius column; in
        // the SFT81 test it is true and the value lands in Fahrenheit.
        model.store(new ThermometerModel.Reading(at(12, 21), 38.4, false, 2, true));
        Activity act = open("Temperature", "SFT76", SFT76BluetoothActivation.class);
        swipeToLastStep(act);
        Activity add = press(act, R.id.tvNext);
        assertEquals(SFT76AddAndTransferData.class, add.getClass());
        transfer(th, () -> shadowOf(add).peekNextStartedActivity() != null);
        // MeasurementDate holds only the day at midnight; the 21:05 shown later comes from the
        // reading's time kept elsewhere.
        assertEquals("1|5|2026-12-12 00:00:00|38.4|1;", q("select UserId,DeviceId,MeasurementDate,Celsius,HasFever from TemperatureMeasurements"));
        main(shadowOf(add).getNextStartedActivity());
        assertEquals("12/12/2026|21:05|38.4", shown(R.id.tvTempMeasurementDate, R.id.tvTempMeasurementTime, R.id.lblBigBubbleHeaderValue));

        model.store(new ThermometerModel.Reading(at(13, 7), 36.9, false, 1, false));
        // A second connection after the main screen is back; waiting for two rows shows the later
        // reading arrived without the pairing screens.
        transfer(th, () -> "2".equals(one("select count(*) from TemperatureMeasurements")));
        assertEquals("1|5|1|0;", q("select UserId,DeviceId,IsTrusted,IsDeleted from DeviceClientRelationship"));
        // group_concat of the distinct relationship IDs equals the single relationship's ID, so
        // both readings point to the one row and no second pairing was made.
        assertEquals(one("select ID from DeviceClientRelationship"), one("select group_concat(distinct DeviceClientRelationshipId) from TemperatureMeasurements"));

        Activity settings = open("Temperature", "SFT76", SFT76RemoveDeviceSetting.class);
        MainScreenTest.press(settings.findViewById(R.id.btnRemoveDevice));
        assertEquals("0", one("select IsTrusted from DeviceClientRelationship"));
        open("Temperature", "SFT76", SFT76BluetoothActivation.class);
    }

    /** SFT81 through its activation, the device information page from its settings, and removal. */
    @Test
    public void sft81PairsTransfersAndIsRemoved() {
        boot();
        BleDeviceStandIn th = BleDeviceStandIn.create(ctx, "SFT81", "00:11:22:33:44:81");
        ThermometerModel model = th.model();
        model.store(new ThermometerModel.Reading(at(14, 6), 99.1, true, 2, false));
        Activity act = open("Temperature", "SFT81", SFT81BluetoothActivation.class);
        swipeToLastStep(act);
        Activity add = press(act, R.id.tvNext);
        assertEquals(SFT81AddAndTransferData.class, add.getClass());
        transfer(th, () -> shadowOf(add).peekNextStartedActivity() != null);
        // 99.1 is stored in the Fahrenheit column with no fever, against device ID 11.
        assertEquals("1|11|2026-12-14 00:00:00|99.1|0;", q("select UserId,DeviceId,MeasurementDate,Fahrenheit,HasFever from TemperatureMeasurements"));
        assertEquals("1|11|1;", q("select UserId,DeviceId,IsTrusted from DeviceClientRelationship"));
        main(shadowOf(add).getNextStartedActivity());
        // The screen shows Celsius: (99.1 − 32) × 5 / 9 = 37.28, which rounds to 37.3.
        assertEquals("37.3", shown(R.id.lblBigBubbleHeaderValue));

        Activity settings = open("Temperature", "SFT81", SFT81RemoveDeviceSetting.class);
        Activity info = press(settings, R.id.rvDeviceInfoTemperature);
        assertEquals(DeviceInformationActivity.class, info.getClass());
        // The settings screen is still the one pressed, since the information page was launched on
        // top of it without finishing it.
        MainScreenTest.press(settings.findViewById(R.id.btnRemoveDevice));
        assertEquals("0", one("select IsTrusted from DeviceClientRelationship"));
    }

    // ---------------------------------------------------------------- pulse oximeter

    /**
     * SPO55: activation → data transfer instruction → the oximeter's stored sessions land in POMeasurements →
     * installation complete → the pulse oximeter screen; its settings remove it.
     */
    @Test
    public void spo55PairsTransfersAndIsRemoved() {
        boot();
        BleDeviceStandIn ox = BleDeviceStandIn.create(ctx, "SPO55", "00:11:22:33:44:55");
        OximeterModel model = ox.model();
        Calendar end = at(15, 23);
        end.add(Calendar.MINUTE, 30);
        // Session arguments after the times map, going by the query below, to SpO2 max 99, min 93,
        // avg 97 and pulse max 72, min 58, avg 64.
        model.store(new OximeterModel.Session(at(15, 23), end, 99, 93, 97, 72, 58, 64));
        Activity act = open("PulseOximeter", "SPO55", SPO55BluetoothActivation.class);
        Activity instr = press(act, R.id.spo55BtActivationBtnNext);
        assertEquals(SPO55DataTransferInstruction.class, instr.getClass());
        transfer(ox, () -> shadowOf(instr).peekNextStartedActivity() != null);
        // pairing stores the oximeter; its records come with the next connection
        assertEquals("1|3|1;", q("select UserId,DeviceId,IsTrusted from DeviceClientRelationship"));
        // The instruction screen's start after pairing leads to installation complete, whose next
        // button leads to the main screen.
        Activity done = app.launch(shadowOf(instr).getNextStartedActivity());
        assertEquals(SPO55InstallationComplete.class, done.getClass());
        MainScreenTest.press(done.findViewById(R.id.btnNext));
        main(shadowOf(done).getNextStartedActivity());
        // The stored session arrives only on this connection, made with the main screen back in
        // front.
        transfer(ox, () -> !"0".equals(one("select count(*) from POMeasurements")));
        assertEquals("1|3|2026-12-15 23:05:00|2026-12-15 23:35:00|93|99|97|58|72|64;",
                q("select UserId,DeviceId,StartTime,EndTime,SPO2MinVal,SPO2MaxVal,SPO2AvgVal,PulseMinVal,PulseMaxVal,PulseAvgVal from POMeasurements"));
        // The main screen shows the SpO2 average 97, the pulse average 64 in the big bubble, and
        // the SpO2 min 93 and max 99.
        assertEquals("97|64|93|99", shown(R.id.tvCurrentspo2Value, R.id.lblBigBubbleHeaderValue, R.id.tvCurrentMinSpo2Value, R.id.tvCurrentMaxSpo2Value));

        // The address of the last connected oximeter is kept in ConnectionPreferences until
        // removal clears it.
        assertEquals("00:11:22:33:44:55", pref("pref_last_connected_device_mac_pulse_oxi"));

        Activity settings = open("PulseOximeter", "SPO55", SPO55RemoveDeviceActivity.class);
        // This screen's remove control is llRemoveDevice rather than the btnRemoveDevice used on
        // the other settings screens.
        MainScreenTest.press(settings.findViewById(R.id.llRemoveDevice));
        assertEquals("0", one("select IsTrusted from DeviceClientRelationship"));
        // the removed oximeter is no longer the last connected one
        assertNull(pref("pref_last_connected_device_name_pulse_oxi"));
        assertNull(pref("pref_last_connected_device_mac_pulse_oxi"));
    }

    // ---------------------------------------------------------------- the older device list and screens

    /**
     * The older device list (DeviceInfoListScreen, from the settings' add device row) opens the older screens: SPO55's PO60 add/remove
     * page and the SFT76/SFT81 add/remove pages pair and unpair the device; SBM67's settings pair it for the
     * chosen user memory; SBM68's settings open.
     */
    @Test
    public void olderDeviceListAddsAndRemoves() {
        boot();
        BleDeviceStandIn.create(ctx, "SFT76", "00:11:22:33:44:76");
        // Each row gives the device name, the page the older list must open for it, and the
        // DeviceId its relationship row is checked under.
        Object[][] pages = {
                {"SPO55", PO60AddRemoveDeviceActivity.class, 3},
                {"SFT76", SFT76AddRemoveDeviceActivity.class, 5},
                {"SFT81", SFT81AddRemoveDeviceActivity.class, 11},
        };
        for (Object[] page : pages) {
            String name = (String) page[0];
            Activity add = fromList(name, (Class<?>) page[1]);
            // The three pages share the add_po60_device and remove_po60_device ids; an unpaired
            // device shows only the add control.
            assertEquals(name, View.GONE, add.findViewById(R.id.remove_po60_device).getVisibility());
            MainScreenTest.press(add.findViewById(R.id.add_po60_device));
            assertEquals(name, "1", one("select IsTrusted from DeviceClientRelationship where DeviceId=?", String.valueOf(page[2])));
            // Adding starts the main screen, but it is not launched, so ta stays the earlier main
            // screen and fromList keeps working from it.
            assertEquals(TabbedActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
            Activity remove = fromList(name, (Class<?>) page[1]);
            assertEquals(name, View.GONE, remove.findViewById(R.id.add_po60_device).getVisibility());
            MainScreenTest.press(remove.findViewById(R.id.remove_po60_device));
            assertEquals(name, "0", one("select IsTrusted from DeviceClientRelationship where DeviceId=?", String.valueOf(page[2])));
        }
        Activity sbm67 = fromList("SBM67", SBM67DeviceSettingsScreen.class);
        ((CompoundButton) sbm67.findViewById(R.id.swDevice1)).setChecked(true);
        MainScreenTest.press(sbm67.findViewById(R.id.tvADDDevice));
        // After pairing, the same tvADDDevice button reads as the remove label.
        assertEquals(ctx.getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_RemoveDevice), ((TextView) sbm67.findViewById(R.id.tvADDDevice)).getText().toString());
        assertEquals("1|7|1;", q("select UserId,DeviceId,IsTrusted from DeviceClientRelationship where DeviceId=7"));
        // The older SBM67 screen stores the same UUID 101 as the newer pairing flow.
        assertEquals("101", one("select UUID from DeviceClientDetails where DeviceClientRelationshipID=(select ID from DeviceClientRelationship where DeviceId=7)"));
        // The replaceAll keeps the last "SBM6" plus the following character in the title, for
        // example giving SBM68 from a title that contains it.
        assertEquals("SBM68", DrawerTest.title(fromList("SBM68", SBM68DeviceSettingsScreen.class)).replaceAll(".*(SBM6.).*", "$1"));
    }

    /** The older device list's pages: a device added there, then connected, is forgotten when removed there. */
    @Test
    public void po60PageForgetsTheRemovedOximeter() {
        // Each case passes the preference key's suffix for its kind of device: pulse_oxi for the
        // oximeter and temperature for both thermometers.
        olderPageForgetsTheRemovedDevice("SPO55", PO60AddRemoveDeviceActivity.class, "pulse_oxi");
    }

    @Test
    public void sft76PageForgetsTheRemovedThermometer() {
        olderPageForgetsTheRemovedDevice("SFT76", SFT76AddRemoveDeviceActivity.class, "temperature");
    }

    @Test
    public void sft81PageForgetsTheRemovedThermometer() {
        olderPageForgetsTheRemovedDevice("SFT81", SFT81AddRemoveDeviceActivity.class, "temperature");
    }

    void olderPageForgetsTheRemovedDevice(String name, Class<?> page, String kind) {
        boot();
        // The address ends in the name's last two characters: SPO55 gives …:55 and SFT81 gives
        // …:81, matching the address given to BleDeviceStandIn.create.
        String mac = "00:11:22:33:44:" + name.substring(3);
        BleDeviceStandIn d = BleDeviceStandIn.create(ctx, name, mac);
        Activity add = fromList(name, page);
        MainScreenTest.press(add.findViewById(R.id.add_po60_device));
        main(shadowOf(add).getNextStartedActivity());
        // Waits until the app has recorded this device as the last connected one, which happens
        // only after the main screen has connected to it.
        transfer(d, () -> mac.equals(pref("pref_last_connected_device_mac_" + kind)));
        assertEquals(mac, pref("pref_last_connected_device_mac_" + kind));
        Activity remove = fromList(name, page);
        MainScreenTest.press(remove.findViewById(R.id.remove_po60_device));
        // Removing on the older page must clear both the name and the address kept for this kind
        // of device.
        assertNull(pref("pref_last_connected_device_name_" + kind));
        assertNull(pref("pref_last_connected_device_mac_" + kind));
    }

    /** The older device list's PO60 page: adding the oximeter opens the main screen once. */
    @Test
    public void po60AddOpensTheMainScreenOnce() {
        boot();
        BleDeviceStandIn.create(ctx, "SPO55", "00:11:22:33:44:55");
        Activity add = fromList("SPO55", PO60AddRemoveDeviceActivity.class);
        MainScreenTest.press(add.findViewById(R.id.add_po60_device));
        assertEquals(TabbedActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // A second read of the started Activities returns null, so the add press started the main
        // screen only once.
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    /** Drawer → settings → add device: the older device list; the device's row: its screen. */
    Activity fromList(String name, Class<?> expected) {
        // The settings list's items are lists; the item at index 1 of a row holds the label text,
        // and rows with fewer than two items are skipped.
        ListView rows = list(drawer(R.id.nav_settings).getView(), R.id.list);
        String addDevice = ctx.getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice);
        for (int k = 0; k < rows.getAdapter().getCount(); k++) {
            List<?> row = (List<?>) rows.getAdapter().getItem(k);
            if (row.size() > 1 && addDevice.equals(((SettingsListViewFragment.ListItem) row.get(1)).text)) {
                // The click passes no view; only the position and id are used to select the
                // add-device row.
                rows.performItemClick(null, k, k);
                break;
            }
        }
        // The add-device row must start DeviceInfoListScreen from the main screen; it is launched
        // and settled before the device is picked.
        Intent started = shadowOf(ta).getNextStartedActivity();
        assertEquals(DeviceInfoListScreen.class.getName(), started.getComponent().getClassName());
        Activity list = app.launch(started);
        AppDriver.settle();
        OnboardingTest.pick(list, name);
        Intent i = OnboardingTest.started(list);
        // The device name is the assertion message, so a failing row in a loop of devices says
        // which one failed.
        assertEquals(name, expected.getName(), i == null ? null : i.getComponent().getClassName());
        Activity a = app.launch(i);
        AppDriver.settle();
        return a;
    }

    // ---------------------------------------------------------------- the rules of my devices

    /**
     * My devices: each category lists its own devices; a paired device is listed under added devices and opens
     * its settings instead of the pairing; with Bluetooth off the app asks the system to switch it on, with the
     * location permission refused it shows its location page.
     */
    @Test
    public void myDevicesRules() {
        boot();
        BleDeviceStandIn.create(ctx, "SBM68", "00:11:22:33:44:68");
        // Only the blood-pressure names are sorted before comparing, so their order is not
        // checked; the other categories' order is part of the assertion.
        List<String> bp = names(category("BloodPressure"));
        java.util.Collections.sort(bp);
        assertEquals(java.util.Arrays.asList("SBM67", "SBM68", "SBM69"), bp);
        assertEquals(java.util.Arrays.asList("SFT76", "SFT81"), names(category("Temperature")));
        assertEquals(java.util.Arrays.asList("SPO55"), names(category("PulseOximeter")));
        assertEquals(java.util.Arrays.asList("SBF75", "SBF76", "SBF77"), names(category("Scale")));

        // paired
        exec("INSERT INTO DeviceClientRelationship(UserId,DeviceId,DeviceName,IsTrusted,IsDeleted,Source) VALUES(?,?,?,?,?,?)", 1, 2, "SBM68", 1, 0, "AN019DEV1DCR0001");
        open("BloodPressure", "SBM68", SBM6xRemoveDeviceSetting.class);
        assertEquals(java.util.Arrays.asList("SBM68"), added());

        // Bluetooth off
        BluetoothAdapter.getDefaultAdapter().disable();
        // With Bluetooth off, the tap starts the system's enable request instead of a device
        // screen; it is switched back on so the next check reaches the permission step.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, tap("BloodPressure", "SBM67").getAction());
        BluetoothAdapter.getDefaultAdapter().enable();

        // location refused
        shadowOf(ctx).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the location permission refused, no Activity is started; the app shows its location
        // page in the container instead.
        assertNull(tap("BloodPressure", "SBM67"));
        AppDriver.settle();
        assertTrue(top() instanceof LocationPermissionFragment);
    }

    static void exec(String sql, Object... args) {
        MainScreenTest.exec(sql, args);
    }

    /** Drawer → added devices: the names listed. */
    List<String> added() {
        ListView lv = list(drawer(R.id.nav_added_devices).getView(), R.id.addDeviceCategorylist);
        List<String> names = new ArrayList<>();
        // Unlike names, this list starts at item 0, so every entry of the added-devices list is a
        // device.
        for (int k = 0; k < lv.getAdapter().getCount(); k++) names.add(((Device) lv.getAdapter().getItem(k)).getDeviceName());
        return names;
    }
}
