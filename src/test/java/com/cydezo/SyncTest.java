package com.cydezo;

import static com.cydezo.MainScreenTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.cydezo.healthcoach.overview.ConfirmationActivity;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.healthcoach.settings.UnitSelectionScreen;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.SleepMeasurements;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import example.cloud.CloudServer;
import example.cloud.CloudSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sun.misc.Unsafe;

/**
 * The cloud sync: readings, an edit, a deletion and the user's own settings travel between two installs of
 * one account through the cloud stand-in, sent by the app's own sync after each save or by its timer.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {
    final AppDriver app = new AppDriver();

    @Before
    public void server() throws Exception {
        CloudServer.start(443);
    }

    // ---------------------------------------------------------------- installs

    Activity next(Activity a, Class<?> expected) {
        Intent i = OnboardingTest.started(a);
        assertEquals(expected.getName(), i == null ? null : i.getComponent().getClassName());
        Activity n = app.launch(i);
        AppDriver.settle();
        return n;
    }

    /** The main screen reached, with MainScreenTest's ways of pressing through its categories. */
    static MainScreenTest onMain(Activity a) {
        assertEquals(TabbedActivity.class, a.getClass());
        MainScreenTest m = new MainScreenTest();
        m.ta = (TabbedActivity) a;
        return m;
    }

    /** A fresh install registers an account through the screens and logs in. */
    MainScreenTest register(String email) {
        Activity w = app.start(InitialSplashScreen.class);
        OnboardingTest.fillRegistration(w, email, email, OnboardingTest.PW, OnboardingTest.PW);
        Activity privacy = next(w, DataPrivacyActivity.class);
        OnboardingTest.click(privacy, R.id.btnAccept);
        Activity p = next(privacy, PersonalInfoScreen.class);
        OnboardingTest.fillPersonalInfo(p);
        Activity confirm = next(p, ConfirmationActivity.class);
        OnboardingTest.click(confirm, R.id.btnGotIt);
        return logIn(next(confirm, WelcomeLoginScreen.class), email);
    }

    MainScreenTest logIn(Activity loginScreen, String email) {
        OnboardingTest.logIn(loginScreen, email, OnboardingTest.PW);
        return onMain(next(loginScreen, TabbedActivity.class));
    }

    /** A fresh install logs in to an existing account from the welcome screen. */
    MainScreenTest logInOnNewInstall(String email) {
        Activity w = app.start(InitialSplashScreen.class);
        TextView t = w.findViewById(R.id.loginlayout);
        ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
        return logIn(next(w, WelcomeLoginScreen.class), email);
    }

    static File databases() {
        return RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile();
    }

    static File preferences() {
        return new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
    }

    /**
     * The app's process ends (its timer thread with it) and its data dir is emptied: the databases and shared
     * preferences go to {@code keep} (when given); those in {@code restore} (when given) come back.
     */
    static void switchInstall(File keep, File restore) throws Exception {
        if (TabbedActivity.timer2 != null) {
            TabbedActivity.timer2.cancel();
        }
        Context c = RuntimeEnvironment.getApplication();
        for (File dir : new File[] {databases(), preferences()}) {
            File[] files = dir.listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (keep != null) {
                    File to = new File(keep, dir.getName());
                    to.mkdirs();
                    Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                if (dir.equals(preferences())) {
                    c.deleteSharedPreferences(f.getName().replace(".xml", ""));
                } else {
                    c.deleteDatabase(f.getName());
                }
                f.delete();
            }
            File[] kept = restore == null ? null : new File(restore, dir.getName()).listFiles();
            for (File f : kept == null ? new File[0] : kept) {
                dir.mkdirs();
                Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The test plays the clock: the automatic sync timer's thread is stopped and its task kept, to run when the test
     * lets its 30 s pass.
     */
    static TimerTask syncTimer() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe u = (Unsafe) f.get(null);
        assertNotNull("the sync timer runs", TabbedActivity.timer2);
        Object queue = u.getObject(TabbedActivity.timer2, u.objectFieldOffset(Timer.class.getDeclaredField("queue")));
        TimerTask task = ((TimerTask[]) u.getObject(queue, u.objectFieldOffset(queue.getClass().getDeclaredField("queue"))))[1];
        assertNotNull("the sync timer's task", task);
        TabbedActivity.timer2.cancel();
        return task;
    }

    static void fires(TimerTask syncTimer) {
        syncTimer.run();
        AppDriver.settle();
    }

    // ---------------------------------------------------------------- screens

    /** The position of the list row whose item has {@code field} equal to {@code value}. */
    static int row(ListView lv, String field, String value) {
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            List<?> item = (List<?>) lv.getAdapter().getItem(k);
            if (item != null && item.size() > 1 && value.equals(MainScreenTest.field(item.get(1), field))) {
                return k;
            }
        }
        throw new AssertionError(value + " not listed");
    }

    /** Drawer, Settings, Unit: the unit screen opens. */
    UnitSelectionScreen unitScreen(MainScreenTest m) {
        ((NavigationView) m.ta.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppDriver.settle();
        ListView settings = m.ta.findViewById(R.id.list);
        int k = row(settings, "text", OnboardingTest.s(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnitSelection));
        settings.performItemClick(null, k, k);
        return (UnitSelectionScreen) next(m.ta, UnitSelectionScreen.class);
    }

    /** The unit checked on the unit screen. */
    static String checkedUnit(UnitSelectionScreen u) {
        ListView lv = u.findViewById(R.id.systemSettingListView);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            List<?> item = (List<?>) lv.getAdapter().getItem(k);
            if (item.size() > 1 && (Boolean) MainScreenTest.field(item.get(1), "selected")) {
                return (String) MainScreenTest.field(item.get(1), "value");
            }
        }
        return null;
    }

    /** Drawer, Settings, Unit, a tap on the unit, back (the system finishes the screen): the choice is saved. */
    void chooseUnit(MainScreenTest m, String unit) {
        UnitSelectionScreen u = unitScreen(m);
        ListView lv = u.findViewById(R.id.systemSettingListView);
        int k = row(lv, "value", unit);
        lv.performItemClick(null, k, k);
        u.finish();
        AppDriver.settle();
        m.ta.onBackPressed();
        AppDriver.settle();
    }

    void addWeight(MainScreenTest m, int kg) {
        m.open("Scale");
        View d = m.add();
        MainScreenTest.pick(d.findViewById(R.id.edupdate_gewicht_weight), R.id.number_picker, kg, R.id.decimal_picker, 5);
        MainScreenTest.press(d.findViewById(R.id.gewicht_update));
    }

    // ---------------------------------------------------------------- the job

    /**
     * Install 1 registers, logs in, adds a weighing, a blood pressure and a temperature reading through the "+"
     * dialogs and chooses imperial units: each save sends its rows at once. Install 2 logs in to the same account; its
     * sync timer brings the readings and it shows them in the chosen unit. There the weighing is edited, the blood
     * pressure deleted and the unit set back to metric; install 1's sync timer brings these back.
     */
    @Test
    public void readingsAndSettingsTravelBetweenTwoInstalls() throws Exception {
        String email = OnboardingTest.uniq();
        MainScreenTest m = register(email);
        syncTimer();
        assertEquals("Metric", one("select MetricFormat from Settings"));
        addWeight(m, 72);
        m.back("Scale");
        m.open("BloodPressure");
        View d = m.add();
        MainScreenTest.pick(d.findViewById(R.id.edupdate_blutdruck_sys), R.id.number_picker, 145);
        MainScreenTest.pick(d.findViewById(R.id.edupdate_blutdruck_dia), R.id.number_picker, 92);
        MainScreenTest.press(d.findViewById(R.id.blutdruck_update));
        m.back("BloodPressure");
        m.open("Temperature");
        d = m.add();
        MainScreenTest.pick(d.findViewById(R.id.etTemperatureUpdate), R.id.number_picker, 37, R.id.decimal_picker, 4);
        MainScreenTest.press(d.findViewById(R.id.btnUpdate));
        m.back("Temperature");
        chooseUnit(m, "Imperial");
        assertEquals("Imperial", one("select MetricFormat from Settings"));
        assertEquals("", MainScreenTest.q("select TableName from SynchronizationQueue"));

        File install1 = Files.createTempDirectory(new File("target").toPath(), "install1-").toFile();
        switchInstall(install1, null);
        MainScreenTest m2 = logInOnNewInstall(email);
        assertEquals("Imperial", one("select MetricFormat from Settings"));
        fires(syncTimer());
        assertEquals("72.5", one("select WeightKg from ScaleMeasurements"));
        assertEquals("145|92", one("select Systolic, Diastolic from Measurements"));
        assertEquals("37.4", one("select Celsius from TemperatureMeasurements"));
        String cards = MainScreenTest.texts(m2.cards());
        assertTrue(cards, cards.contains("tvWeightData='159.8'") && cards.contains("tvTempvalue='99.3'")
                && cards.contains("tvBloodPressureDataSys='145'"));
        UnitSelectionScreen u = unitScreen(m2);
        assertEquals("Imperial", checkedUnit(u));
        u.finish();
        m2.ta.onBackPressed();
        AppDriver.settle();

        m2.open("Scale");
        d = m2.edit(R.id.weightListRootLayout);
        MainScreenTest.pick(d.findViewById(R.id.edupdate_gewicht_weight), R.id.number_picker, 158, R.id.decimal_picker, 0);
        MainScreenTest.press(d.findViewById(R.id.gewicht_update));
        m2.back("Scale");
        m2.open("BloodPressure");
        MainScreenTest.delete(m2.edit(R.id.bloodPressureListRootLayout));
        m2.back("BloodPressure");
        chooseUnit(m2, "Metric");
        assertEquals("", MainScreenTest.q("select TableName from SynchronizationQueue"));

        switchInstall(null, install1);
        MainScreenTest m1 = onMain(new AppDriver().start(InitialSplashScreen.class));
        assertEquals("Imperial", one("select MetricFormat from Settings"));
        fires(syncTimer());
        assertEquals("158|0", one("select WeightPound, IsDeleted from ScaleMeasurements"));
        assertEquals("1", one("select IsDeleted from Measurements"));
        assertEquals("Metric", one("select MetricFormat from Settings"));
        cards = MainScreenTest.texts(m1.cards());
        assertTrue(cards, cards.contains("tvWeightData='71.7'") && !cards.contains("tvBloodPressureDataSys"));
    }

    // ---------------------------------------------------------------- the rules it rests on

    /**
     * With the server unreachable a save and the timer leave the rows queued; once it is back the timer sends them.
     * A sync version the server refuses stops the upload with the code's message, on the main screen and on a settings
     * screen (a BaseActivity), and the rows stay queued.
     */
    @Test
    public void unreachableServerAndRefusedSyncVersionLeaveTheRowsQueued() throws Exception {
        CloudServer.stop();
        System.setProperty("cloud.state", Files.createTempFile(new File("target").toPath(), "cloud-state-", ".json").toString());
        try {
            CloudServer.start(443);
            MainScreenTest m = logInOnNewInstall(OnboardingTest.account("1"));
            TimerTask timer = syncTimer();
            CloudServer.stop();
            addWeight(m, 80);
            fires(timer);
            assertEquals("ScaleMeasurement;", MainScreenTest.q("select TableName from SynchronizationQueue"));
            CloudServer.start(443);
            fires(timer);
            assertEquals("", MainScreenTest.q("select TableName from SynchronizationQueue"));

            System.setProperty("cloud.maxSyncVersion", "1.0");
            MainScreenTest.press(m.add().findViewById(R.id.gewicht_update));
            String notMatched = OnboardingTest.s(R.string.Synchronization_Version_NotMatched);
            assertEquals(notMatched, OnboardingTest.message());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            m.back("Scale");
            chooseUnit(m, "Imperial");
            assertEquals(notMatched, OnboardingTest.message());
            assertEquals("ScaleMeasurement;Settings;", MainScreenTest.q("select TableName from SynchronizationQueue"));
        } finally {
            System.clearProperty("cloud.maxSyncVersion");
            CloudServer.stop();
            System.clearProperty("cloud.state");
        }
    }

    /** A product overview new in the server's master data is stored by the next sync. */
    @Test
    public void newProductOverviewIsStored() throws Exception {
        CloudServer.stop();
        File master = new File(CloudSetup.dir(), "master-data.json");
        Files.write(master.toPath(), ("{\"productOverview\":[{\"ProductOverviewId\":901,\"ProductOverviewValue\":\"Scales\","
                + "\"ProductCategoryName\":\"Weight\",\"Culture\":\"en\",\"Sequence\":1}]}").getBytes("UTF-8"));
        try {
            CloudServer.start(443);
            logInOnNewInstall(OnboardingTest.account("1"));
            fires(syncTimer());
            assertEquals("Scales|Weight", one("select ProductOverviewValue, ProductCategoryName from ProductOverview where ProductOverviewId=901"));
        } finally {
            CloudServer.stop();
            master.delete();
        }
    }

    /** A night as the watch service stores it: {@code values} ten-minute details from 23:00. */
    static SleepMeasurements night(String day, int... values) {
        SleepMeasurements s = new SleepMeasurements();
        s.setUserId(1);
        s.setDate(day + " 00:00:00");
        s.setLightSleep(10 * values.length);
        s.setSleepDetails(new ArrayList<SleepDetails>());
        for (int k = 0; k < values.length; k++) {
            SleepDetails d = new SleepDetails();
            d.setUserId(1);
            d.setDatetime(day + " 23:" + String.format("%02d", 10 * k) + ":00");
            d.setByteValue(values[k]);
            d.setSleepMode(2);
            s.getSleepDetails().add(d);
        }
        return s;
    }

    /** Two nights stored on one install each come to another install with only their own details. */
    @Test
    public void sleepNightsKeepTheirOwnDetailsOnAnotherInstall() throws Exception {
        String email = OnboardingTest.uniq();
        register(email);
        TimerTask timer = syncTimer();
        ArrayList<SleepMeasurements> nights = new ArrayList<>();
        nights.add(night("2024-03-13", 5, 20));
        nights.add(night("2024-03-14", 3, 40, 5));
        new SleepDataHelper(RuntimeEnvironment.getApplication()).insertSleepMeasurements(nights);
        fires(timer);
        assertEquals("", MainScreenTest.q("select TableName from SynchronizationQueue"));

        switchInstall(Files.createTempDirectory(new File("target").toPath(), "install1-").toFile(), null);
        logInOnNewInstall(email);
        fires(syncTimer());
        assertEquals("2024-03-13|5,20;2024-03-14|3,40,5;", MainScreenTest.q("select substr(Date, 1, 10), group_concat(ByteValue)"
                + " from SleepMaster join SleepDetails using (SleepMasterId) group by SleepMasterId order by Date"));
    }

    /** A weighing whose comment holds double quotes and a backslash comes to another install with that comment. */
    @Test
    public void aCommentWithQuotesAndABackslashTravelsIntact() throws Exception {
        String email = OnboardingTest.uniq();
        MainScreenTest m = register(email);
        syncTimer();
        m.open("Scale");
        View d = m.add();
        MainScreenTest.pick(d.findViewById(R.id.edupdate_gewicht_weight), R.id.number_picker, 72, R.id.decimal_picker, 5);
        MainScreenTest.type(d, R.id.edupdate_gewicht_comment, "after the \"long\" run, scale C:\\2");
        MainScreenTest.press(d.findViewById(R.id.gewicht_update));
        m.back("Scale");
        assertEquals("", MainScreenTest.q("select TableName from SynchronizationQueue"));

        switchInstall(Files.createTempDirectory(new File("target").toPath(), "install1-").toFile(), null);
        logInOnNewInstall(email);
        fires(syncTimer());
        assertEquals("after the \"long\" run, scale C:\\2", one("select Comment from ScaleMeasurements"));
    }

    /**
     * A first name with double quotes is kept on the server when the password, changed on another install, is typed
     * again on this one: the user row that install queues then reaches the server with that name.
     */
    @Test
    public void aNameWithQuotesStaysWhenThePasswordIsTypedAgain() throws Exception {
        String email = OnboardingTest.uniq();
        MainScreenTest m = register(email);
        TimerTask timer = syncTimer();
        AccountTest.drawer(m.ta, R.id.nav_profile);
        OnboardingTest.type(m.ta, R.id.firstName, "Ann \"Jo\"");
        m.ta.onBackPressed();
        AppDriver.settle();
        fires(timer);

        File install1 = Files.createTempDirectory(new File("target").toPath(), "install1-").toFile();
        switchInstall(install1, null);
        MainScreenTest m2 = logInOnNewInstall(email);
        syncTimer();
        AccountTest.drawer(m2.ta, R.id.nav_profile);
        OnboardingTest.click(m2.ta, R.id.registration);
        OnboardingTest.click(m2.ta, R.id.changepassword);
        String pw = "Zyxwvu9876!";
        OnboardingTest.type(m2.ta, R.id.ed_prev_Pass, OnboardingTest.PW);
        OnboardingTest.type(m2.ta, R.id.ed_password, pw);
        OnboardingTest.type(m2.ta, R.id.ed_confirmpwd, pw);
        OnboardingTest.click(m2.ta, R.id.tvSave);
        assertEquals(OnboardingTest.s(R.string.Validations_PasswordUpdatedSuccessfully), OnboardingTest.message());

        switchInstall(null, install1);
        onMain(new AppDriver().start(InitialSplashScreen.class));
        fires(syncTimer());
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edPassword)).setText(pw);
        MainScreenTest.press(ask.findViewById(R.id.buttonSet));
        fires(syncTimer());
        assertEquals("", MainScreenTest.q("select TableName from SynchronizationQueue"));
        String user = OnboardingTest.cloud("User/GetValidateUser/", "{\"userName\":\"" + email + "\",\"password\":\"" + pw + "\"}");
        assertEquals(user, "Ann \"Jo\"", JsonParser.parseString(user).getAsJsonObject().get("FirstName").getAsString());
    }

    /**
     * The network fails for the upload request (then for the download request) while the other requests get through:
     * the sync records and reports a failure; a reading whose upload failed stays queued.
     */
    @Test
    public void failedUploadOrDownloadIsNotReportedAsSuccess() throws Exception {
        MainScreenTest m = logInOnNewInstall(OnboardingTest.account("1"));
        syncTimer();
        final String[] failing = {"PostUploadDataFromCloud"};
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // a proxy on a closed port: that request finds no network
                return Collections.singletonList(uri.getPath().contains(failing[0])
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        String lastStatus = "select Status from SyncHistory order by SyncHistoryId desc limit 1";
        try {
            addWeight(m, 80);
            assertEquals("4", one(lastStatus));
            Synchronization sync = new Synchronization(RuntimeEnvironment.getApplication());
            assertEquals(Synchronization.SYNCHRONIZATION_UNSUCCESSFUL, sync.startSynchronization());
            assertEquals("4", one(lastStatus));
            assertEquals("ScaleMeasurement;", MainScreenTest.q("select TableName from SynchronizationQueue"));
            failing[0] = "PostDownloadDataFromCloud";
            assertEquals(Synchronization.SYNCHRONIZATION_UNSUCCESSFUL, sync.startSynchronization());
            assertEquals("4", one(lastStatus));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }
}
