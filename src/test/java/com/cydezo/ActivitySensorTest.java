package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydezo.healthcoach.activitysensor.ActivitySensorActivitySettings;
import com.cydezo.healthcoach.activitysensor.ActivitySensorSyncSettings;
import com.cydezo.healthcoach.sas80.AddActivitySensroSAS8x;
import com.cydezo.healthcoach.sas80.SAS8xActivitySettings;
import com.cydezo.healthcoach.sas80.SAS8xDisplaySettings;
import com.cydezo.healthcoach.sas80.SAS8xPairingActivity;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.ScannerServiceSAS89;
import com.gardedex.connect.HealthForYou.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;

import example.ble.ActivitySensorModel;
import example.ble.BleDeviceStandIn;
import example.ble.WatchModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activity sensors: each family paired from the launcher through the drawer's add
 * device page and its screens, on the device stand-in, to the rows its settings make and what the watch got.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySensorTest {
    final MainScreenTest m = new MainScreenTest();
    final AppDriver driver = new AppDriver();
    BleDeviceStandIn watch;

    /** A stored user on the main screen in a new process, the phone's permissions and location on. */
    void boot() throws Exception {
        // the watch services keep their link and scan timer in statics (the class's other statics are its tables)
        if (ScannerServiceSAS89.timer != null) ScannerServiceSAS89.timer.cancel();
        ScannerServiceSAS89.timer = null;
        ScannerServiceSAS89.timerTask = null;
        ScannerServiceSAS89.mBluetoothGatt = null;
        ScannerServiceSAS89.mIsDeviceConnected = false;
        ScannerServiceSAS89.connectedDevices = 0;
        ScannerServiceSAS89.DEVICE_NAME = "SAS89";
        ScannerServiceSAS89.AnalogWatchConnected = false;
        ScannerService.AnalogWatchConnected = false;
        ScannerServiceSAS82.AnalogWatchConnected = false;
        ScannerServiceSAS87.AnalogWatchConnected = false;
        ScannerServiceSAS88.AnalogWatchConnected = false;
        freshFlags();
        m.boot();
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(c.getContentResolver(), "enabled_notification_listeners",
                "com.gardedex.connect.HealthForYou/com.dalnenor.bleapi.NotificationListener");
    }

    /** The screens hand the watch's state on in boolean flags: all false in a new process but three. */
    static void freshFlags() throws IllegalAccessException {
        falseFlags(Constants.class, BleConstants.class, TabbedActivity.class, com.cydezo.util.BaseActivity.class);
        Constants.Over100PctGoal = true;
        Constants.isFirstTimeLaunch = true;
        BleConstants.isRequireToFetchMeasurement = true;
    }

    static void falseFlags(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> k : classes) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && f.getType() == boolean.class) {
                    f.setAccessible(true);
                    f.setBoolean(null, false);
                }
            }
        }
    }

    static void forget(Class<?> k, String... names) throws Exception {
        for (String n : names) {
            Field f = k.getDeclaredField(n);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The app's scans and scan timer outlive the test's application: they end with the test, as with the process. */
    @After
    public void endProcess() throws Exception {
        freshFlags();
        ScannerServiceSAS89.DEVICE_NAME = "SAS89";
        ScannerServiceSAS89.AnalogWatchConnected = false;
        ScannerService.AnalogWatchConnected = false;
        ScannerServiceSAS88.AnalogWatchConnected = false;
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (android.bluetooth.le.ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            adapter.getBluetoothLeScanner().stopScan(cb);
        }
        for (android.bluetooth.BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            adapter.stopLeScan(cb);
        }
        if (ScannerServiceSAS89.timer != null) ScannerServiceSAS89.timer.cancel();
        ScannerServiceSAS89.timer = null;
        ScannerServiceSAS89.timerTask = null;
        ScannerServiceSAS89.mBluetoothGatt = null;
    }

    /** Drawer → add device → the activity category → the device's row; returns the screen it opens. */
    Activity openDevice(String name) {
        DeviceTest.pressDeviceRow(m.ta, "Activity", name);
        Intent next = shadowOf(m.ta).getNextStartedActivity();
        assertNotNull(name, next);
        return driver.follow(driver.launch(next));
    }

    /**
     * The app's scan runs on a java.util.Timer (first after 2 s of real time): the watch advertises while real time
     * passes and the main looper's clock moves slowly, until the screen starts the next one.
     */
    void search(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            watch.advertise();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            AppDriver.runServices();
            Thread.sleep(50);
        }
        AppDriver.settle();
    }

    static void ok() {
        AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    Activity next(Activity from) {
        Intent n = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName(), n);
        return driver.follow(driver.launch(n));
    }

    /** From the launcher to the watch's settings hub: add device, activation, pairing (scan, connect), goals. */
    SAS8xDisplaySettings pairToHub(String model, String address) throws Exception {
        Activity goals = goals(model, address);
        MainScreenTest.press(goals.findViewById(R.id.btnNext));
        return (SAS8xDisplaySettings) next(goals);
    }

    /** From the launcher to the goals screen of the pairing: add device, activation, pairing (scan, connect). */
    Activity goals(String model, String address) throws Exception {
        boot();
        watch = BleDeviceStandIn.create(RuntimeEnvironment.getApplication(), model, address);
        Activity add = openDevice(model);
        MainScreenTest.press(add.findViewById(R.id.btnNext));
        Activity pairing = next(add);
        assertEquals(SAS8xPairingActivity.class, pairing.getClass());
        MainScreenTest.press(pairing.findViewById(R.id.btnNext));
        if (!model.equals("SAS87") && !model.equals("SAS88")) ok(); // the PIN notice of SAS80/82
        search(pairing);
        Activity goals = next(pairing);
        assertEquals(SAS8xActivitySettings.class, goals.getClass());
        return goals;
    }

    /** The frames the watch got, as hex. */
    List<String> frames() {
        List<String> out = new ArrayList<>();
        for (byte[] b : watch.written()) out.add(hex(b));
        return out;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** The drawer's activity device list the earlier screens left open: tapping the watch's row again. */
    Activity tapAgain(String name) {
        ListView dl = (ListView) m.top().getView().findViewById(R.id.systemSettingListView);
        MainScreenTest.layout(dl, 4000);
        for (int i = 1; i < dl.getCount(); i++) {
            if (((Device) dl.getItemAtPosition(i)).getDeviceName().equals(name)) {
                dl.performItemClick(null, i, i);
            }
        }
        AppDriver.settle();
        return next(m.ta);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** The hub's "add" row: the watch gets time, time format, goal and personal data; the pairing is stored. */
    void add(SAS8xDisplaySettings hub) {
        MainScreenTest.press(hub.findViewById(R.id.llAddRemoveDevice));
        Intent tabs = shadowOf(hub).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    /** The personal data frame: height 170 cm, weight 70 kg, then age and gender, stride 70 cm. */
    void assertPersonalData() {
        String personal = null;
        for (String f : frames()) if (f.startsWith("02")) personal = f;
        assertEquals("02aa46", personal.substring(0, 6));
        assertEquals("46", personal.substring(10, 12));
    }

    /**
     * SAS80 (the SAS80 service, SAS8x answer names, PIN notice): from the add device page through activation,
     * pairing and goals to the hub, which offers no SAS88 rows; "add" writes the time, the 7000 step goal and the
     * user's data to the watch and stores the watch's address.
     */
    @Test
    public void sas80PairsAndTakesTheUserSettings() throws Exception {
        SAS8xDisplaySettings hub = pairToHub("SAS80", "C0:00:00:00:00:80");
        assertEquals(hub.getString(R.string.Settings_Device_SAS80), ((TextView) hub.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(shown(hub, R.id.btn_display) && shown(hub, R.id.btnAutoSleepSetting) && shown(hub, R.id.tv_add_device));
        assertTrue(!shown(hub, R.id.btnResetSAS88Setting) && !shown(hub, R.id.btnHeartSAS88Setting) && !shown(hub, R.id.btnDeviceInfo));
        add(hub);
        assertEquals("1|1|C0:00:00:00:00:80;", MainScreenTest.q("select UserId,DeviceId,MACAddress from ASDeviceSettings where IsDeleted=0"));
        List<String> f = frames();
        assertTrue(f.toString(), f.get(1).startsWith("01")); // the time
        assertTrue(f.toString(), f.contains("0b0000001b580000000000000000007e")); // step goal 7000
        assertPersonalData();
    }

    /**
     * SAS88 (its own service with the SAS89 answer names, no PIN notice): the hub offers heart settings and device
     * information but no display or sleep-mode rows; after "add", the watch's row in the device list opens the hub
     * again (already paired and connected), and a resting heart rate set there reaches the watch and the row.
     */
    @Test
    public void sas88PairsAndTakesItsHeartSettings() throws Exception {
        SAS8xDisplaySettings hub = pairToHub("SAS88", "C0:00:00:00:00:88");
        assertTrue(shown(hub, R.id.btnHeartSAS88Setting) && shown(hub, R.id.btnDeviceInfo));
        assertTrue(!shown(hub, R.id.btn_display) && !shown(hub, R.id.btnAutoSleepSetting));
        add(hub);
        assertEquals("1|12|C0:00:00:00:00:88;", MainScreenTest.q("select UserId,DeviceId,MACAddress from ASDeviceSettings where IsDeleted=0"));
        assertPersonalData();

        Activity again = tapAgain("SAS88");
        assertEquals(SAS8xDisplaySettings.class, again.getClass());
        assertTrue(shown(again, R.id.btnResetSAS88Setting));
        MainScreenTest.press(again.findViewById(R.id.btnHeartSAS88Setting));
        Activity heart = next(again);
        MainScreenTest.press(heart.findViewById(R.id.lbl_rest_heart_rate));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) d.findViewById(R.id.number_picker)).setValue(55);
        MainScreenTest.press(d.findViewById(R.id.buttonSet));
        int before = watch.written().size();
        heart.onBackPressed();
        AppDriver.settle();
        assertTrue(heart.isFinishing());
        assertEquals("6c3700000000000000000000000000a3", frames().get(before)); // resting heart rate 55
        assertTrue(MainScreenTest.one("select HeartRate from ASDeviceSettings where DeviceId=12").replace("\\", "").contains("\"RestHeartRate\":55"));
    }

    /**
     * Rules of a paired SAS80: its row opens the hub again while it is connected, offering unpair and sync; the
     * auto sleep window set there goes to the watch (frame 0x3B) and into ASDeviceSettings; unpair blanks the stored
     * address and drops the link, and the row then starts adding it anew.
     */
    @Test
    public void pairedSas80SettingsAndUnpair() throws Exception {
        add(pairToHub("SAS80", "C0:00:00:00:00:81"));
        Activity hub = tapAgain("SAS80");
        assertEquals(SAS8xDisplaySettings.class, hub.getClass());
        assertEquals(hub.getString(R.string.unpair_sas80), ((TextView) hub.findViewById(R.id.tv_add_device)).getText().toString());
        assertTrue(shown(hub, R.id.llSync));

        MainScreenTest.press(hub.findViewById(R.id.btnAutoSleepSetting));
        Activity sleep = next(hub);
        ((Switch) sleep.findViewById(R.id.switchAutoSleep)).setChecked(true);
        int before = watch.written().size();
        sleep.onBackPressed();
        AppDriver.settle();
        assertTrue(sleep.isFinishing());
        assertTrue(frames().get(before), frames().get(before).startsWith("3b01"));
        assertTrue(MainScreenTest.one("select AutoSleep from ASDeviceSettings where DeviceId=1").replace("\\", "").contains("true"));

        MainScreenTest.press(hub.findViewById(R.id.llAddRemoveDevice));
        assertTrue(hub.isFinishing());
        assertEquals("", MainScreenTest.one("select MACAddress from ASDeviceSettings where DeviceId=1"));
        assertTrue(!watch.isConnected());
        assertEquals(AddActivitySensroSAS8x.class, tapAgain("SAS80").getClass());
    }

    /** The drawer's settings page; clicks its row with the given text and returns what it starts. */
    Intent settingsRow(String text) throws Exception {
        DrawerTest d = new DrawerTest();
        d.ta = m.ta;
        for (int i = 0; i < 3 && !(m.top() instanceof com.cydezo.healthcoach.overview.OverviewScreenNew); i++) {
            m.ta.onBackPressed();
            AppDriver.settle();
        }
        d.openDrawer();
        MainScreenTest.press(d.row(R.id.nav_settings));
        d.frames();
        ListView lv = (ListView) m.ta.findViewById(R.id.list);
        MainScreenTest.layout(lv, 6000);
        for (int i = 0; i < lv.getCount(); i++) {
            List<?> row = (List<?>) lv.getItemAtPosition(i);
            if (row.size() > 1) {
                Field f = row.get(1).getClass().getDeclaredField("text");
                f.setAccessible(true);
                if (text.equals(f.get(row.get(1)))) {
                    lv.performItemClick(null, i, i);
                    AppDriver.settle();
                    return shadowOf(m.ta).getNextStartedActivity();
                }
            }
        }
        return null;
    }

    /**
     * The older sensor AS81 (BleApi's AS80 protocol): for a user whose device list holds it, the settings page's
     * "add device" → DeviceInfoListScreen → ActivitySensorActivitySettings → ActivitySensorSyncSettings, which
     * finds the sensor, writes the user settings and the alarm, and takes today's record, the step days and the
     * sleep slots into ASMeasurements, ASMeasurementDetails and SleepMaster; the sensor's address goes into
     * ASSettings, and the settings page then lists the AS81, opening its settings.
     */
    @Test
    public void olderSensorAs81() throws Exception {
        boot();
        // the stored user's app started again (its BleApi takes the AS81 of the shipped device lists)
        AppDriver.newProcess();
        forget(com.cydezo.util.BleApi.class, "mBleApi", "mNotification", "mContext", "mHandler");
        m.ta = (TabbedActivity) driver.follow(org.robolectric.Robolectric.buildActivity(InitialSplashScreen.class).setup().visible().get());
        watch = BleDeviceStandIn.create(RuntimeEnvironment.getApplication(), "AS81", "C0:00:00:00:00:81");
        ActivitySensorModel as = watch.model();
        as.todaySteps = 4321;
        as.todayMinutes = 40;
        as.stepDays.add(new int[]{8000, 75});
        as.stepDays.add(new int[]{6500, 60});
        for (int k = 0; k < 30; k++) as.sleepSlots.add(k % 3);

        Intent addDevice = settingsRow(m.ta.getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice));
        Activity list = driver.follow(driver.launch(addDevice));
        ListView lv = (ListView) list.findViewById(R.id.systemSettingListView);
        MainScreenTest.layout(lv, 4000);
        for (int i = 1; i < lv.getCount(); i++) {
            List<?> row = (List<?>) lv.getItemAtPosition(i);
            if (row.size() > 1 && ((Device) row.get(1)).getDeviceName().equals("AS81")) lv.performItemClick(null, i, i);
        }
        AppDriver.settle();
        Activity settings = next(list);
        assertEquals(ActivitySensorActivitySettings.class, settings.getClass());
        MainScreenTest.press(settings.findViewById(R.id.btnNext));
        Activity sync = next(settings);
        assertEquals(ActivitySensorSyncSettings.class, sync.getClass());
        long end = System.currentTimeMillis() + 20000;
        while (!sync.isFinishing() && System.currentTimeMillis() < end) {
            watch.advertise();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        AppDriver.settle();
        assertTrue(sync.isFinishing());
        assertEquals(13, watch.written().get(0).length); // the user settings, then the alarm
        assertEquals("6500;8000;4321;", MainScreenTest.q("select TotalSteps from ASMeasurements where UserId=1 order by MeasurementDate"));
        assertEquals("3", MainScreenTest.one("select count(*) from ASMeasurementDetails"));
        assertEquals("300", MainScreenTest.one("select sum(TotalSleep) from SleepMaster where UserId=1")); // 30 slots of 10 minutes
        // back from the settings page, the activity page shows today's steps
        m.ta.onBackPressed();
        AppDriver.settle();
        assertEquals("4321", ((TextView) m.top().getView().findViewById(R.id.lblBigBubbleHeaderValue)).getText().toString());
        assertEquals("C0:00:00:00:00:81", MainScreenTest.one("select MacAddress from ASSettings where UserId=1"));
        Intent again = settingsRow("AS81");
        assertEquals(ActivitySensorActivitySettings.class.getName(), again.getComponent().getClassName());
    }

    /**
     * An SAS80 holding today's steps (two half hours) and last night's sleep, added on the hub: the pairing's sync
     * (the time request) has the watch service read the stored days and nights; the main screen stores the day and
     * its half hours in ASMeasurements and ASMeasurementDetails and the night in SleepMaster and SleepDetails, the
     * transfer's end lifts the pages' sync overlay, and the activity and sleep pages show the day and the night.
     */
    @Test
    public void pairedSas80SyncBringsTheDayAndTheNight() throws Exception {
        SAS8xDisplaySettings hub = pairToHub("SAS80", "C0:00:00:00:00:83");
        WatchModel.Day today = new WatchModel.Day(java.util.Calendar.getInstance());
        today.steps[40] = 1200; // 10:00
        today.steps[44] = 800; // 11:00
        today.calories = 9000;
        for (int b = 0; b < 28; b++) today.sleep[b] = new int[]{3, 3, 5, 5, 20, 20, 40, 3}; // 00:00 to 07:00
        watch.<WatchModel>model().days.add(today);
        add(hub);
        // the transfer goes on after the hub has closed, a request at a time
        for (int i = 0; i < 5 && Constants.isBackgroundDataTrasnferSAS80; i++) AppDriver.settle();
        assertTrue(!Constants.isBackgroundDataTrasnferSAS80);
        assertEquals("2000|14;", MainScreenTest.q("select TotalSteps,DeviceId from ASMeasurements where UserId=1"));
        assertEquals("1200;800;", MainScreenTest.q("select StepWalked from ASMeasurementDetails where UserId=1 order by MeasurementTime"));
        String night = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(today.date.getTime());
        assertEquals(night + " 00:00:00|140|140|280;", MainScreenTest.q("select Date,TotalSleep,LightSleep,Awake from SleepMaster where UserId=1"));
        assertEquals("42", MainScreenTest.one("select count(*) from SleepDetails where UserId=1")); // ten-minute values
        while (!(m.top() instanceof com.cydezo.healthcoach.overview.OverviewScreenNew)) {
            m.ta.onBackPressed();
            AppDriver.settle();
        }
        Fragment page = m.open("Activity");
        assertEquals("2000", ((TextView) page.getView().findViewById(R.id.lblBigBubbleHeaderValue)).getText().toString());
        m.back("Activity");
        m.open("Sleep");
        String shown = MainScreenTest.texts(m.list());
        assertTrue(shown, shown.contains("tvCurrentSleepValue='2:20'") && shown.contains("txtAwakeValue='04:40'"));
    }

    /**
     * The hub's other screens of a paired SAS80, each saved on back: the five alarms (frames 0x23, stored in
     * ASDeviceSettings.Alarm), the call/message notifications (0x36) and the move reminder (0x25) reach the watch.
     */
    @Test
    public void sas80HubScreensReachTheWatch() throws Exception {
        add(pairToHub("SAS80", "C0:00:00:00:00:82"));
        Activity hub = tapAgain("SAS80");
        String[] codes = {"23", "36", "25"};
        int[] buttons = {R.id.btnAlarmSetting, R.id.btnNotificationSetting, R.id.btnMoveAlarmSetting};
        for (int k = 0; k < buttons.length; k++) {
            MainScreenTest.press(hub.findViewById(buttons[k]));
            Activity screen = next(hub);
            int before = watch.written().size();
            screen.onBackPressed();
            AppDriver.settle();
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
            List<String> sent = frames().subList(before, frames().size());
            assertTrue(sent.toString(), !sent.isEmpty());
            for (String f : sent) assertTrue(sent.toString(), f.startsWith(codes[k]));
            if (k == 0) assertEquals(10, sent.size()); // five alarms, each with its name
        }
        assertTrue(MainScreenTest.one("select Alarm from ASDeviceSettings where DeviceId=1").contains("Alarm 5"));
    }

    /**
     * The goals screen of an SAS80's pairing: a step goal scrolled to and cancelled is not kept, and a stride set to
     * 100 cm opens its dialog again at 100; saved with the sleep goal, "add" writes the shown 7000 steps and the
     * 100 cm stride to the watch.
     */
    @Test
    public void sas80GoalsKeepWhatTheFieldsShow() throws Exception {
        Activity goals = goals("SAS80", "C0:00:00:00:00:84");
        // the step wheel scrolled to 12000, then Cancel
        MainScreenTest.pickAndPress(goals.findViewById(R.id.etGoalSteps), com.obbetia.connect.healthmanager.data.R.id.buttonCancel, R.id.number_picker1, 11);

        MainScreenTest.press(goals.findViewById(R.id.etWalk));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.number_picker1)).setValue(100);
        MainScreenTest.press(d.findViewById(R.id.buttonSet));
        MainScreenTest.press(goals.findViewById(R.id.etWalk));
        d = ShadowDialog.getLatestDialog();
        assertEquals(100, ((NumberPicker) d.findViewById(R.id.number_picker1)).getValue());
        MainScreenTest.press(d.findViewById(R.id.buttonSet));

        MainScreenTest.press(goals.findViewById(R.id.etTargetSleep));
        MainScreenTest.press(ShadowDialog.getLatestDialog().findViewById(R.id.buttonSet));
        MainScreenTest.press(goals.findViewById(R.id.btnNext));
        add((SAS8xDisplaySettings) next(goals));
        assertTrue(frames().toString(), frames().contains("0b0000001b580000000000000000007e")); // step goal 7000
        String personal = null;
        for (String f : frames()) if (f.startsWith("02")) personal = f;
        assertEquals("64", personal.substring(10, 12)); // stride 100 cm
    }

    /**
     * The move reminder of a paired SAS80, opened in the morning (here 09:00 in the zone taken) with no stored
     * range, offers 08:00 to 18:00 and sends that range to the watch.
     */
    @Test
    public void sas80MoveReminderDefaultRangeInTheMorning() throws Exception {
        add(pairToHub("SAS80", "C0:00:00:00:00:85"));
        Activity hub = tapAgain("SAS80");
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int offset = 9 - java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
        try {
            MainScreenTest.press(hub.findViewById(R.id.btnMoveAlarmSetting));
            Activity screen = next(hub);
            int before = watch.written().size();
            screen.onBackPressed();
            AppDriver.settle();
            assertTrue(frames().get(before), frames().get(before).startsWith("2508001800"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /**
     * The move reminder of a paired SAS80 switched on in the evening (here 20:00 in the zone taken), when the
     * offered 08:00 to 18:00 range has ended for today: its next end is tomorrow, so back saves it and leaves.
     */
    @Test
    public void sas80MoveReminderSwitchedOnInTheEvening() throws Exception {
        add(pairToHub("SAS80", "C0:00:00:00:00:86"));
        Activity hub = tapAgain("SAS80");
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int offset = 20 - java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
        try {
            MainScreenTest.press(hub.findViewById(R.id.btnMoveAlarmSetting));
            Activity screen = next(hub);
            ((Switch) screen.findViewById(R.id.switchMoveAlarm)).setChecked(true);
            int before = watch.written().size();
            screen.onBackPressed();
            AppDriver.settle();
            assertTrue(screen.isFinishing());
            assertTrue(frames().get(before), frames().get(before).startsWith("25080018007f"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /**
     * The auto sleep screen of a paired SAS80 whose watch goes out of reach while it is open: back
     * with a valid window (22:00 to 06:00) leaves the screen, as the move reminder and alarm
     * screens do without a watch.
     */
    @Test
    public void sas80AutoSleepBackWithoutTheWatchLeaves() throws Exception {
        add(pairToHub("SAS80", "C0:00:00:00:00:87"));
        Activity hub = tapAgain("SAS80");
        MainScreenTest.press(hub.findViewById(R.id.btnAutoSleepSetting));
        Activity sleep = next(hub);
        ((Switch) sleep.findViewById(R.id.switchAutoSleep)).setChecked(true);
        watch.disconnect();
        AppDriver.settle();
        assertTrue(!ScannerService.AnalogWatchConnected && !sleep.isFinishing());
        sleep.onBackPressed();
        AppDriver.settle();
        assertTrue(sleep.isFinishing());
    }
}
