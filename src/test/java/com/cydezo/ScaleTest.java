package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydezo.healthcoach.overview.WeightFragmentNew;
import com.cydezo.healthcoach.scale.Bf800ImperialUnitSelectionList;
import com.cydezo.healthcoach.scale.Bf800SelectedScaleSettings;
import com.cydezo.healthcoach.scale.Bf800UnknownMeasurementsList;
import com.cydezo.healthcoach.scale.Bf800UserAllocation;
import com.cydezo.healthcoach.scale.Bf800UserAllocationLimitList;
import com.cydezo.healthcoach.scale.Bf800UserSettings;
import com.cydezo.healthcoach.scale.DeviceEnterPINExistingUserFragment;
import com.cydezo.healthcoach.scale.PairingPINScaleActivity;
import com.cydezo.healthcoach.scale.ScaleInstalltionCompletedActivity;
import com.cydezo.healthcoach.scale.ScaleInstructionActivity;
import com.cydezo.healthcoach.scale.ScaleSetUpCompleteActivity;
import com.cydezo.healthcoach.scale.ScaleSettingsScreenActivity;
import com.cydezo.util.BleApi;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.gardedex.connect.HealthForYou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import example.ble.BleDeviceStandIn;
import example.ble.Packets;
import example.ble.ScaleBf800Model;
import example.ble.ScaleUdsModel;

/**
 * The scales: SBF75 (BF800 protocol, through BleApi) and SBF76/SBF77 (User Data protocol, through their
 * scale services) paired from the drawer through the scale screens and the device stand-in, a user made on the
 * scale, and a weighing that lands in ScaleMeasurements and on the weight screen; the settings screen of a paired
 * scale (later weighings, unit, re-creating the user after a reset on the scale, removal); then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppDriver driver = new AppDriver();

    {
        // A screen under a started one is paused (its receivers and bus subscriptions end), as on a device.
        driver.pauseCovered = true;
    }
    TabbedActivity ta;

    /** A new process: none of the Bluetooth objects an earlier test left in statics. */
    @Before
    public void freshBluetooth() {
        AppDriver.resetStatics(BleApi.class, SBF76ScaleService.class, SBF77ScaleService.class);
        BleApi.allScaleList = new ArrayList<>();
        BleApi.allDevicesForCurrentUser = new ArrayList<>();
    }

    /** The stored user's main screen, on a phone with Bluetooth on (the scale's stand-in) and location allowed. */
    BleDeviceStandIn boot(String scaleName, String address) {
        BleDeviceStandIn scale = BleDeviceStandIn.create(app, scaleName, address);
        awake = scale;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainScreenTest m = new MainScreenTest();
        m.boot();
        ta = m.ta;
        return scale;
    }

    Fragment top() {
        return ta.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Drawer → add device → the scale category → the device's row; returns the screen it opens. */
    Activity addDevice(String name) {
        DeviceTest.pressDeviceRow(ta, "Scale", name);
        return driver.follow(ta);
    }

    /** The scale advertises until the app's scan hears it (the app scans from timer threads). */
    static void advertise(BleDeviceStandIn scale) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!scale.advertise()) {
            assertTrue("the app scans", System.currentTimeMillis() < end);
            AppDriver.settle();
            Thread.sleep(100);
        }
        AppDriver.settle();
    }

    /** Lets the given seconds pass on the phone (the scale code paces its requests with delays). */
    static void pass(int seconds) {
        for (int i = 0; i < seconds * 2; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            AppDriver.settle();
        }
    }

    /** The scale being set up: it is on, and so advertises whenever it has no link, until the screen is reached. */
    BleDeviceStandIn awake;

    /** Follows the screens the app starts while time passes (also on its timer threads) until the given one is in front. */
    Activity until(Class<? extends Activity> screen, Activity a) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (a.getClass() != screen && System.currentTimeMillis() < end) {
            awake.advertise();
            pass(1);
            Thread.sleep(50);
            a = driver.follow(a);
        }
        assertEquals(screen, a.getClass());
        return a;
    }

    static String texts(Activity a) {
        return MainScreenTest.texts(a.getWindow().getDecorView());
    }

    /** Taps a view of the screen; returns the screen then in front. */
    Activity next(Activity a, int viewId) {
        MainScreenTest.press(a.findViewById(viewId));
        return driver.follow(a);
    }

    /** A new scale user with these initials, at activity level 3 (Bf800UserSettings); Next. */
    static void createUser(Activity userSettings, String initials) {
        assertEquals(Bf800UserSettings.class, userSettings.getClass());
        ((EditText) userSettings.findViewById(R.id.etUserInitial)).setText(initials);
        MainScreenTest.press(userSettings.findViewById(R.id.btnLevelActive));
        MainScreenTest.press(userSettings.findViewById(R.id.btnActivityLevelNext));
    }

    /** The messages of the alerts on screen. */
    static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        }
        return messages;
    }

    /** Whether the searching dialog a screen showed is still up. */
    static boolean searchingShown(Activity a) {
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(ScaleInstructionActivity.class.getSimpleName());
        return d != null && d.getDialog() != null && d.getDialog().isShowing();
    }

    /** The weight screen's texts, as the main screen shows them after the scale set-up. */
    String weightScreen() {
        assertTrue(String.valueOf(top()), top() instanceof WeightFragmentNew);
        return MainScreenTest.texts(top().getView());
    }

    /**
     * SBF75 (BF800 protocol): found by BleApi's scan, paired with the PIN shown on the scale, a user "ANN" made on
     * the scale with normal recognition; the scale weighs her and the weighing lands in ScaleMeasurements and on the
     * weight screen.
     */
    /**
     * Pairs the scale of a booted main screen as a user does: add device → SBF75 → instructions → the PIN shown on
     * the scale → a user "ANN" with normal recognition, who steps on the scale; returns the set-up complete screen.
     */
    Activity pairSbf75(BleDeviceStandIn scale, Packets.Weighing firstWeighing) throws Exception {
        ScaleBf800Model model = scale.model();
        Activity a = sbf75ScaleSettings(scale);
        createUser(next(a, R.id.btnCreateUser), "ANN");
        a = until(Bf800UserAllocationLimitList.class, a);
        assertEquals("ANN", model.user(ANN).initials);
        assertEquals(3, model.user(ANN).activityLevel);
        model.stepOn(firstWeighing);
        MainScreenTest.press(a.findViewById(R.id.btnScaleNormal));
        MainScreenTest.press(a.findViewById(R.id.btnAutoRecognitionNext));
        return until(ScaleSetUpCompleteActivity.class, a);
    }

    /** Add device → SBF75 → instructions → the PIN shown on the scale: the settings of the newly paired scale. */
    Activity sbf75ScaleSettings(BleDeviceStandIn scale) throws Exception {
        Activity instruction = addDevice("SBF75");
        assertEquals(ScaleInstructionActivity.class, instruction.getClass());
        MainScreenTest.press(instruction.findViewById(R.id.tvNext));
        advertise(scale);
        Activity a = until(PairingPINScaleActivity.class, instruction);
        assertFalse(searchingShown(instruction));
        MainScreenTest.press(a.findViewById(R.id.btnRequestCode));
        scale.bond();
        a = until(ScaleInstalltionCompletedActivity.class, a);
        a = next(a, R.id.tvNext);
        assertEquals(Bf800SelectedScaleSettings.class, a.getClass());
        return a;
    }

    /** The id the app gives the first scale user of a guest. */
    static final long ANN = 101;

    static Packets.Weighing weighing(long secondsAgo, double kg) {
        return new Packets.Weighing(System.currentTimeMillis() / 1000 - secondsAgo, kg, 480, 24.5, 55.1, 38.2, 3.1, 1650, 2300, 25.1);
    }

    /**
     * SBF75 (BF800 protocol): found by BleApi's scan, paired with the PIN shown on the scale, a user "ANN" made on
     * the scale with normal recognition; the scale weighs her and the weighing lands in ScaleMeasurements and on the
     * weight screen.
     */
    @Test
    public void sbf75PairedThroughTheScreensWeighsIntoTheApp() throws Exception {
        BleDeviceStandIn scale = boot("SBF75", "C4:BE:84:10:20:75");
        Activity a = pairSbf75(scale, weighing(0, 72.4));
        assertEquals("C4:BE:84:10:20:75|SBF75|1;",
                MainScreenTest.q("SELECT UDID,DeviceName,IsTrusted FROM DeviceClientRelationship WHERE UserId=1 AND IsDeleted=0"));
        assertEquals("72.4|24.5|55.1|38.2|3.1;", MainScreenTest.q("SELECT WeightKg,BodyFatPct,WaterPct,MusclePct,BoneMassKg FROM ScaleMeasurements WHERE UserId=1"));
        ta = (TabbedActivity) next(a, R.id.tvNext);
        assertTrue(weightScreen(), weightScreen().contains("tvCurrentWeightValue='72.4'"));
    }

    /**
     * A paired SBF75. When the scale shows up, the weighings it stored for ANN come in and are deleted on the scale,
     * those of another user of the scale stay on it. Its row under add device opens the scale settings instead of
     * the pairing, where an unknown weighing is assigned to ANN and lands in ScaleMeasurements.
     */
    @Test
    public void sbf75AlreadyPairedTakesItsUsersAndUnknownWeighings() throws Exception {
        BleDeviceStandIn scale = boot("SBF75", "C4:BE:84:10:20:75");
        ScaleBf800Model model = scale.model();
        ta = (TabbedActivity) next(pairSbf75(scale, weighing(3600, 72.4)), R.id.tvNext);
        String born = Arrays.toString(model.user(ANN).dateOfBirth);
        model.user(ANN).measurements.add(weighing(600, 71.8));
        model.addUser(202, "BOB").measurements.add(weighing(300, 90.0));
        model.addUnknown(weighing(120, 70.9));
        pass(2);
        advertise(scale);
        pass(10);
        String rows = "SELECT WeightKg FROM ScaleMeasurements WHERE UserId=1 ORDER BY rowid";
        assertEquals("72.4;71.8;", MainScreenTest.q(rows));
        assertTrue(model.user(ANN).measurements.isEmpty());
        assertEquals(born, Arrays.toString(model.user(ANN).dateOfBirth));
        assertEquals(1, model.user(202).measurements.size());

        Activity a = addDevice("SBF75");
        assertEquals(ScaleSettingsScreenActivity.class, a.getClass());
        advertise(scale);
        pass(5);
        a = next(a, R.id.rvAssignMeasurement);
        assertEquals(Bf800UnknownMeasurementsList.class, a.getClass());
        pass(5);
        assertTrue(texts(a), texts(a).contains("tvWeight='70.9"));
        ListView list = (ListView) a.findViewById(R.id.measurementListView);
        MainScreenTest.layout(list, 2000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        MainScreenTest.press(a.findViewById(R.id.btnMeasurementAssign));
        MainScreenTest.press(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
        pass(5);
        assertEquals("72.4;71.8;70.9;", MainScreenTest.q(rows));
        assertEquals(0, model.statusByte() & 2);
    }

    /**
     * A paired SBF75, its settings under add device: the unit chosen on the unit screen reaches the scale and
     * DeviceClientRelationship; removal deletes ANN on the scale and leaves the scale untrusted.
     */
    @Test
    public void sbf75SettingsSetUnitAndRemove() throws Exception {
        BleDeviceStandIn scale = boot("SBF75", "C4:BE:84:10:20:75");
        ScaleBf800Model model = scale.model();
        ta = (TabbedActivity) next(pairSbf75(scale, weighing(3600, 72.4)), R.id.tvNext);
        Activity a = addDevice("SBF75");
        assertEquals(ScaleSettingsScreenActivity.class, a.getClass());
        advertise(scale);
        pass(5);
        Activity unit = next(a, R.id.rvScaleUnit);
        assertEquals(Bf800ImperialUnitSelectionList.class, unit.getClass());
        MainScreenTest.press(unit.findViewById(R.id.btnUnitPoundLB));
        MainScreenTest.press(unit.findViewById(R.id.btnScaleUnitSave));
        pass(3);
        assertEquals(2, model.unit);
        assertEquals("2;", MainScreenTest.q("SELECT Unit FROM DeviceClientRelationship WHERE UserId=1"));

        MainScreenTest.press(a.findViewById(R.id.btnUnpairScale));
        MainScreenTest.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        pass(5);
        assertEquals(null, model.user(ANN));
        assertEquals("C4:BE:84:10:20:75|0;", MainScreenTest.q("SELECT UDID,IsTrusted FROM DeviceClientRelationship WHERE UserId=1"));
        assertEquals("1;", MainScreenTest.q("SELECT IsDeleted FROM DeviceClientDetails"));
        assertTrue(a.isFinishing());
    }

    /**
     * User allocation on the SBF75: initials another user of the scale has are refused with the code's message and
     * no user is made; other initials make the user on the scale under the id the app gives, stored with it. (BOB
     * comes on the scale after the app read its user list: with a user listed, pairing stops at a null initial in
     * BleApi.didGetUserInfoOfInitials.)
     */
    @Test
    public void sbf75UserAllocation() throws Exception {
        BleDeviceStandIn scale = boot("SBF75", "C4:BE:84:10:20:75");
        ScaleBf800Model model = scale.model();
        Activity a = next(sbf75ScaleSettings(scale), R.id.btnCreateUser);
        model.addUser(300, "BOB");
        createUser(a, "BOB");
        pass(3);
        assertTrue(shownMessages().toString(),
                shownMessages().contains(app.getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InitialsAlreadyTaken)));
        assertEquals(1, model.userCount());
        createUser(a, "ANN");
        until(Bf800UserAllocationLimitList.class, a);
        assertEquals("ANN", model.user(ANN).initials);
        assertEquals("ANN|" + ANN + ";", MainScreenTest.q("SELECT Initial,UUID FROM DeviceClientDetails"));
    }

    /** SBF75: four initials typed for a new scale user are cut to three, on the screen and as stored. */
    @Test
    public void sbf75UserInitialsAreCutToThree() throws Exception {
        BleDeviceStandIn scale = boot("SBF75", "C4:BE:84:10:20:75");
        Activity a = next(sbf75ScaleSettings(scale), R.id.btnCreateUser);
        createUser(a, "ANNA");
        assertEquals("ANN", ((EditText) a.findViewById(R.id.etUserInitial)).getText().toString());
        until(Bf800UserAllocationLimitList.class, a);
        assertEquals("ANN|" + ANN + ";", MainScreenTest.q("SELECT Initial,UUID FROM DeviceClientDetails"));
    }

    /**
     * SBF76 and SBF77 (User Data protocol): the model's scale service (SBF76ScaleService, SBF77ScaleService) finds and
     * connects the scale, a user "ANN" is registered on it with a consent code, and the first weighing lands in
     * ScaleMeasurements and on the weight screen.
     */
    void udsScalePairedThroughTheScreensWeighsIntoTheApp(String name, String address) throws Exception {
        BleDeviceStandIn scale = boot(name, address);
        ScaleUdsModel model = scale.model();
        Activity a = pairUds(scale, name);
        assertEquals("ANN", model.user(1).initials);
        assertEquals(address + "|" + name + "|1;",
                MainScreenTest.q("SELECT UDID,DeviceName,IsTrusted FROM DeviceClientRelationship WHERE UserId=1 AND IsDeleted=0"));
        assertEquals("ANN|1|" + model.user(1).consentCode + ";", MainScreenTest.q("SELECT Initial,UserIndex,ConsentCode FROM DeviceClientDetails"));
        assertEquals("72.4|24.5|38.2;", MainScreenTest.q("SELECT WeightKg,BodyFatPct,MusclePct FROM ScaleMeasurements WHERE UserId=1"));
        // Next closes the set-up; back on the main screen, the overview opens the weight screen.
        next(a, R.id.tvNext);
        ta.onBackPressed();
        ta.onBackPressed();
        AppDriver.settle();
        assertTrue(weightScreen(), weightScreen().contains("tvCurrentWeightValue='72.4'"));
    }

    /**
     * Add device → the UDS scale → instructions → connect → a user "ANN" made on the scale, who weighs 72.4 kg;
     * returns the set-up complete screen.
     */
    Activity pairUds(BleDeviceStandIn scale, String name) throws Exception {
        ScaleUdsModel model = scale.model();
        Activity a = udsScaleSettings(scale, name);
        model.stepOn(new ScaleUdsModel.Reading(Calendar.getInstance(), 72.4, 170, 24.5, 55.1, 38.2, 3.1, 1650, 480.0));
        createUser(next(a, R.id.btnCreateUser), "ANN");
        return until(ScaleSetUpCompleteActivity.class, a);
    }

    /** Add device → the UDS scale → instructions → connect: the settings of the newly connected scale. */
    Activity udsScaleSettings(BleDeviceStandIn scale, String name) throws Exception {
        Activity instruction = addDevice(name);
        MainScreenTest.press(instruction.findViewById(R.id.tvNext));
        advertise(scale);
        Activity a = until(PairingPINScaleActivity.class, instruction);
        assertFalse(searchingShown(instruction));
        MainScreenTest.press(a.findViewById(R.id.btnRequestCode));
        advertise(scale);
        a = until(ScaleInstalltionCompletedActivity.class, a);
        MainScreenTest.press(a.findViewById(R.id.tvNext));
        return until(Bf800SelectedScaleSettings.class, a);
    }

    @Test
    public void sbf76PairedThroughTheScreensWeighsIntoTheApp() throws Exception {
        udsScalePairedThroughTheScreensWeighsIntoTheApp("SBF76", "C4:BE:84:10:20:76");
    }

    @Test
    public void sbf77PairedThroughTheScreensWeighsIntoTheApp() throws Exception {
        udsScalePairedThroughTheScreensWeighsIntoTheApp("SBF77", "C4:BE:84:10:20:77");
    }

    /**
     * A UDS scale whose software and firmware revisions are not plain decimal numbers ("V1.05", "1.0.2"): the set-up
     * still goes through, ANN is made on the scale and her weighing lands in ScaleMeasurements; when the paired scale
     * shows up again, its settings screen reads the revisions again and opens its settings.
     */
    void udsScaleWithATextSoftwareRevision(String name, String address) throws Exception {
        BleDeviceStandIn scale = boot(name, address);
        ScaleUdsModel model = scale.model();
        model.softwareRevision = "V1.05";
        model.firmwareRevision = "1.0.2";
        next(pairUds(scale, name), R.id.tvNext);
        assertEquals("ANN", model.user(1).initials);
        assertEquals("72.4;", MainScreenTest.q("SELECT WeightKg FROM ScaleMeasurements WHERE UserId=1"));
        scale.disconnect();
        pass(3);
        Activity a = addDevice(name);
        assertEquals(ScaleSettingsScreenActivity.class, a.getClass());
        advertise(scale);
        pass(10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_scaleSettings).getVisibility());
        scale.disconnect();
        pass(3);
    }

    @Test
    public void sbf76WithATextSoftwareRevisionPairs() throws Exception {
        udsScaleWithATextSoftwareRevision("SBF76", "C4:BE:84:10:20:76");
    }

    @Test
    public void sbf77WithATextSoftwareRevisionPairs() throws Exception {
        udsScaleWithATextSoftwareRevision("SBF77", "C4:BE:84:10:20:77");
    }

    /** An SBF76 that already holds her: she picks her row and types her PIN with a space after it; the scale takes it. */
    @Test
    public void sbf76ExistingUserPinWithASpace() throws Exception {
        BleDeviceStandIn scale = boot("SBF76", "C4:BE:84:10:20:76");
        ScaleUdsModel model = scale.model();
        ScaleUdsModel.User bob = model.addUser(1, 1234);
        bob.initials = "BOB";
        bob.dateOfBirth = Calendar.getInstance();
        bob.dateOfBirth.set(1980, Calendar.MARCH, 15);
        Activity a = udsScaleSettings(scale, "SBF76");
        pass(5);
        RecyclerView users = a.findViewById(R.id.rvScaleUserList);
        MainScreenTest.press(users.getChildAt(0).findViewById(R.id.ll_constraint));
        a = driver.follow(a);
        assertEquals(DeviceEnterPINExistingUserFragment.class, a.getClass());
        ((EditText) a.findViewById(R.id.etScaleAssignUser)).setText("1234 ");
        MainScreenTest.press(a.findViewById(R.id.btnEnterPin));
        pass(3);
        assertEquals(1, model.consentedUser());
        scale.disconnect();
        pass(3);
    }

    /** An SBF76 switched on only after the search timed out: OK on the pairing alert searches again and finds it. */
    @Test
    public void sbf76FoundAfterTheSearchTimesOut() throws Exception {
        BleDeviceStandIn scale = boot("SBF76", "C4:BE:84:10:20:76");
        Activity instruction = addDevice("SBF76");
        MainScreenTest.press(instruction.findViewById(R.id.tvNext));
        pass(21);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        MainScreenTest.press(alert.getButton(DialogInterface.BUTTON_NEUTRAL));
        advertise(scale);
        until(PairingPINScaleActivity.class, instruction);
    }

    /**
     * A paired SBF77, its settings under add device. When the scale shows up again, the weighing it stored for ANN
     * lands in ScaleMeasurements; the unit chosen on the unit screen reaches the scale's settings and
     * DeviceClientRelationship; after a reset on the scale (its users gone) the screen offers to create the user
     * again, who is registered on the scale anew and stored in place of the old row; removal deletes her on the
     * scale and leaves the scale untrusted and its user deleted.
     */
    @Test
    public void sbf77SettingsTakeLaterWeighingsSetUnitRecreateAfterResetAndRemove() throws Exception {
        BleDeviceStandIn scale = boot("SBF77", "C4:BE:84:10:20:77");
        ScaleUdsModel model = scale.model();
        next(pairUds(scale, "SBF77"), R.id.tvNext);
        scale.disconnect();
        pass(3);
        model.user(1).stored.add(new ScaleUdsModel.Reading(Calendar.getInstance(), 71.8, 170, 24.1, 55.3, 38.4, 3.1, 1640, 481.0));
        Activity a = addDevice("SBF77");
        assertEquals(ScaleSettingsScreenActivity.class, a.getClass());
        advertise(scale);
        pass(10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_scaleSettings).getVisibility());
        assertEquals("72.4;71.8;", MainScreenTest.q("SELECT WeightKg FROM ScaleMeasurements WHERE UserId=1 ORDER BY rowid"));

        Activity unit = next(a, R.id.rvScaleUnit);
        assertEquals(Bf800ImperialUnitSelectionList.class, unit.getClass());
        MainScreenTest.press(unit.findViewById(R.id.btnUnitPoundLB));
        MainScreenTest.press(unit.findViewById(R.id.btnScaleUnitSave));
        pass(3);
        assertEquals(1, model.scaleSetting()[1]);
        assertEquals("1;", MainScreenTest.q("SELECT Unit FROM DeviceClientRelationship WHERE UserId=1"));

        a.onBackPressed();
        AppDriver.settle();
        int oldCode = model.user(1).consentCode;
        model.reset();
        a = addDevice("SBF77");
        pass(10);
        Dialog recreate = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Scale_lbl_RecreateUserInfo_SBF77),
                ((TextView) recreate.findViewById(R.id.Remove)).getText().toString());
        MainScreenTest.press(recreate.findViewById(R.id.tvOK));
        pass(20);
        assertEquals(1, model.consentedUser());
        assertEquals("ANN|1|" + oldCode + "|1;ANN|1|" + model.user(1).consentCode + "|0;",
                MainScreenTest.q("SELECT Initial,UserIndex,ConsentCode,IsDeleted FROM DeviceClientDetails ORDER BY ID"));

        MainScreenTest.press(a.findViewById(R.id.btnUnpairScale));
        MainScreenTest.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        pass(5);
        assertEquals(null, model.user(1));
        assertEquals("C4:BE:84:10:20:77|0;", MainScreenTest.q("SELECT UDID,IsTrusted FROM DeviceClientRelationship WHERE UserId=1"));
        assertEquals("1;1;", MainScreenTest.q("SELECT IsDeleted FROM DeviceClientDetails"));
        assertTrue(a.isFinishing());
    }

    /**
     * Two trusted SBF75, the paired one nearer: it is heard on the overview (nothing to send), then on the weight
     * screen the farther one is heard; the app links to the nearer one it picks, not to the one just heard.
     */
    @Test
    public void sbf75WeightScreenLinksTheNearerOfTwoTrustedScales() throws Exception {
        BleDeviceStandIn near = boot("SBF75", "C4:BE:84:10:20:75");
        BleDeviceStandIn far = BleDeviceStandIn.create(app, "SBF75", "C4:BE:84:10:20:85");
        java.lang.reflect.Field rssi = BleDeviceStandIn.class.getDeclaredField("rssi");
        rssi.setAccessible(true);
        rssi.setInt(far, -80);
        ta = (TabbedActivity) next(pairSbf75(near, weighing(3600, 72.4)), R.id.tvNext);
        // The second scale is heard on the scale settings, which trust it.
        Activity a = addDevice("SBF75");
        pass(2);
        advertise(far);
        pass(3);
        a.onBackPressed();
        AppDriver.settle();
        ta.onBackPressed();
        ta.onBackPressed();
        AppDriver.settle();
        advertise(near);
        pass(3);
        MainScreenTest m = new MainScreenTest();
        m.ta = ta;
        m.open("Scale");
        AppDriver.settle();
        advertise(far);
        pass(5);
        assertTrue(near.isConnected());
        assertFalse(far.isConnected());
    }
}
