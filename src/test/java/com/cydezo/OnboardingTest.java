/*
 * Drives the app's onboarding and account screens under Robolectric against a local CloudServer
 * started on port 443 before each test. Each test checks what the app does next: which screen
 * class it starts, what alert or toast text it shows, which rows the app's database holds, and
 * what the server's own HTTPS routes report. Small static helpers type into fields, click and then
 * let queued work settle, and follow started intents into new activities through AppDriver. Other
 * helpers make accounts directly on the server. Tests that stop the server start it again in a
 * finally block.
 */
package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.healthcoach.overview.ConfirmationActivity;
import com.cydezo.healthcoach.registration.DeviceInfoListScreen;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.google.android.material.navigation.NavigationView;
import com.obbetia.connect.healthmanager.core.util.Constants;

import example.cloud.CloudServer;

import net.sqlcipher.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The onboarding and account jobs, run from the screen the user meets against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnboardingTest {
    /**
     * Meets every password rule that registrationAndLoginRefuseWhatTheCodeChecks exercises, so
     * registrations and logins built with it fail only on the case under test.
     */
    static final String PW = "Abcdef1234!";
    /**
     * JUnit 4 makes a new test instance per test, so each test gets its own driver.
     */
    final AppDriver app = new AppDriver();

    @Before
    public void server() throws Exception {
        // Runs before every test, so a test can rely on the server being up when it starts.
        CloudServer.start(443);
    }

    // ---- helpers --------------------------------------------------------------------------

    static String uniq() {
        // nanoTime differs between calls, so each registration or server account gets an address
        // no earlier call used.
        return "u" + System.nanoTime() + "@mail.example";
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        // Settling after the click lets work the handler posted, such as a server reply or a
        // started screen, finish before the caller asserts.
        a.findViewById(id).performClick();
        AppDriver.settle();
    }

    /** The screen the last one started, created as the system would. */
    static Intent started(Activity a) {
        AppDriver.settle();
        // getNextStartedActivity consumes the intent, so a second call returns the next one or
        // null.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Falls back to the application's queue for screens started through the application
        // context rather than the activity.
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    Activity next(Activity a, Class<?> expected) {
        Intent i = started(a);
        // A missing intent is compared as null, so the assertion fails naming the expected class
        // instead of throwing a NullPointerException.
        assertEquals(expected.getName(), i == null ? null : i.getComponent().getClassName());
        Activity n = app.launch(i);
        AppDriver.settle();
        return n;
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert was built or the latest one was dismissed, so callers can compare
        // against a string resource directly.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int count(String sql, Object... args) {
        // rawQuery takes only string selection arguments, so ints such as user ids are converted
        // here.
        String[] a = new String[args.length];
        for (int k = 0; k < args.length; k++) {
            a[k] = String.valueOf(args[k]);
        }
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, a);
        c.moveToFirst();
        // Reads column 0 of the first row, so the query must return at least one row; count(*)
        // always does, and userId relies on the e-mail being stored.
        int n = c.getInt(0);
        c.close();
        // Each openDatabase is paired with a closeDatabase so the manager's open count stays
        // balanced between queries.
        DatabaseManager.getInstance().closeDatabase();
        return n;
    }

    /** The default settings rows the app keeps for a user. */
    static void assertSettingsRows(int userId) {
        for (String t : new String[] {"GlucoseSettings", "ASSettings", "WeightSettings", "WaterSettings"}) {
            // The table name is the assertion message, so a failure names the table whose single
            // default row is missing or duplicated.
            assertEquals(t, 1, count("select count(*) from " + t + " where UserId=?", userId));
        }
    }

    static int userId(String email) {
        // Reuses count, because that helper returns column 0 of the first row whatever the column
        // is.
        return count("select UserId from User where EmailId=?", email);
    }

    /** Asks the cloud stand-in directly, over its own HTTPS API. */
    static String cloud(String route, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://sync.service.example/BHMCWebAPI/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // For an error status, getInputStream would throw an IOException, so the error stream is
        // read instead and its body returned as text.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static boolean onServer(String email) throws Exception {
        // Tests the raw body for "true" without parsing JSON.
        return cloud("User/GetIsUserAlreadyExists/", "{\"emailId\":\"" + email + "\"}").contains("true");
    }

    static String account(String gdpr) throws Exception {
        String email = uniq();
        // IsGDPRAccepted is inserted as a raw JSON literal, so callers pass "1" for a consented
        // account or "0" to make login ask for consent.
        cloud("User/PostCreateNewUser/", "{\"Email\":\"" + email + "\",\"Password\":\"" + PW + "\",\"FirstName\":\"Ann\","
                + "\"LastName\":\"Lee\",\"Gender\":2,\"DOB\":\"1980-05-01T00:00:00.000\",\"HeightCm\":182,\"culture\":\"en-US\","
                + "\"IsGDPRAccepted\":" + gdpr + ",\"GDPRAcceptedDateTime\":\"2024-01-02T03:04:05.000\",\"GDPRAcceptedPlatform\":\"ANDROID\"}");
        return email;
    }

    Activity welcome() {
        Activity w = app.start(InitialSplashScreen.class);
        // With no stored user, the splash leads to WelcomeScreenNew; this assertion pins that
        // route for every test that starts here.
        assertEquals(WelcomeScreenNew.class, w.getClass());
        return w;
    }

    /** WelcomeScreenNew's "Already registered? Login" link. */
    Activity loginScreen() {
        Activity w = welcome();
        TextView t = w.findViewById(R.id.loginlayout);
        ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
        return next(w, WelcomeLoginScreen.class);
    }

    static void logIn(Activity l, String email, String password) {
        type(l, R.id.ed_login_email, email);
        type(l, R.id.ed_login_password, password);
        // The login screen's submit button carries this id.
        click(l, R.id.btn_name_info_next);
    }

    static void fillRegistration(Activity w, String email, String repeat, String pw, String confirm) {
        type(w, R.id.ed_emailadd, email);
        type(w, R.id.ed_emailaddRepeat, repeat);
        type(w, R.id.ed_password, pw);
        type(w, R.id.ed_confirmpwd, confirm);
        // The fields are filled in order and then submitted; the refusal checks pass differing
        // repeat and confirm values through the same path.
        click(w, R.id.btn_registration_confirm);
    }

    /** Names typed, birth date typed in the screen's format, height and gender set through their pickers. */
    static void fillPersonalInfo(Activity p) {
        type(p, R.id.ed_Profile_firstname, "Ann");
        type(p, R.id.ed_profile_lastname, "Lee");
        // The date is formatted with the app's own Constants.DATE_FORMAT, so the screen parses it
        // the same way a typed date would be parsed.
        type(p, R.id.ed_dob, new java.text.SimpleDateFormat(Constants.DATE_FORMAT).format(new java.util.Date(315532800000L)));
        click(p, R.id.ed_height);
        // Set without moving the picker keeps its default; registersACloudAccount expects that
        // default to arrive as HeightCM=170.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSet).performClick();
        click(p, R.id.ed_gender);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSet).performClick();
        click(p, R.id.btnPerNext);
    }

    static void enterPin(Dialog d, String pin) {
        int[] ids = {R.id.etPinFirst, R.id.etPinSecond, R.id.etPinThird, R.id.etPinFourth};
        for (int k = 0; k < 4; k++) {
            ((EditText) d.findViewById(ids[k])).setText(pin.substring(k, k + 1));
        }
        // One settle after all four digits lets the dialog act on the full PIN.
        AppDriver.settle();
    }

    // ---- jobs -----------------------------------------------------------------------------

    @Test
    public void registersACloudAccount() throws Exception {
        Activity w = welcome();
        String email = uniq();
        fillRegistration(w, email, email, PW, PW);
        Activity privacy = next(w, DataPrivacyActivity.class);
        click(privacy, R.id.btnAccept);
        Activity p = next(privacy, PersonalInfoScreen.class);
        fillPersonalInfo(p);
        Activity confirm = next(p, ConfirmationActivity.class);
        // The account exists on the server before any login.
        assertTrue(onServer(email));
        // Registration stores no local User row; the row is made only when the user logs in later.
        assertEquals(0, count("select count(*) from User"));
        click(confirm, R.id.btnGotIt);
        Activity l = next(confirm, WelcomeLoginScreen.class);
        logIn(l, email, PW);
        next(l, TabbedActivity.class);
        int uid = userId(email);
        // The names and height come from the personal-info screen, IsGDPRAccepted from the privacy
        // Accept, and IsGuestUser=0 because this is a cloud login.
        assertEquals(1, count("select count(*) from User where UserId=? and FirstName='Ann' and LastName='Lee' and HeightCM=170"
                + " and IsGuestUser=0 and IsLastActive=1 and IsGDPRAccepted=1", uid));
        assertSettingsRows(uid);
        // the goals a guest starts with
        assertEquals(1, count("select count(*) from ASSettings where UserId=? and GoalSteps=10000 and GoalSleep=480", uid));
        assertEquals(1, count("select count(*) from WaterSettings where UserId=? and TargetWater=10", uid));
    }

    @Test
    public void registrationTakesAHyphenInALaterDomainLabel() {
        Activity w = welcome();
        // The hyphen is in the second label of the domain; reaching the privacy screen shows the
        // e-mail check accepts it.
        String email = "u" + System.nanoTime() + "@mail.my-host.example";
        fillRegistration(w, email, email, PW, PW);
        next(w, DataPrivacyActivity.class);
    }

    @Test
    public void continuesAsGuest() {
        Activity w = welcome();
        click(w, R.id.btn_guest_user);
        Activity privacy = next(w, DataPrivacyActivity.class);
        click(privacy, R.id.btnAccept);
        Activity p = next(privacy, PersonalInfoScreen.class);
        fillPersonalInfo(p);
        next(p, TabbedActivity.class);
        assertEquals(1, count("select count(*) from User where IsGuestUser=1 and IsLastActive=1 and FirstName='Ann'"));
        // Reads the only User row's id, which works because a guest run leaves exactly one row.
        assertSettingsRows(count("select UserId from User"));
    }

    @Test
    public void logsInWithAnExistingAccount() throws Exception {
        String email = account("1");
        Activity l = loginScreen();
        logIn(l, email, "Wrong12345!");
        // A wrong password and an unknown address both give the same invalid-credentials text.
        assertEquals(s(R.string.Validations_InvalidCredentials), message());
        logIn(l, uniq(), PW);
        assertEquals(s(R.string.Validations_InvalidCredentials), message());
        // Failed logins leave no local User row behind.
        assertEquals(0, count("select count(*) from User"));
        logIn(l, email, PW);
        next(l, TabbedActivity.class);
        int uid = userId(email);
        // HeightCM=182 is the value the server account was made with, so this row came from the
        // server, and FinalIdentifier must not be empty.
        assertEquals(1, count("select count(*) from User where UserId=? and HeightCM=182 and FinalIdentifier<>''", uid));
        assertSettingsRows(uid);
    }

    @Test
    public void forgotPasswordMailsTheUser() throws Exception {
        String email = account("1");
        Activity l = loginScreen();
        type(l, R.id.ed_login_email, email);
        click(l, R.id.lblForgotYourPassword);
        assertEquals(s(R.string.ForgotPassword_MailSent), message());
        // The server writes each mail to its outbox file, so the test reads that file to check the
        // recipient and the subject line.
        String outbox = new String(Files.readAllBytes(CloudServer.outboxFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(outbox.contains("To: " + email + "\nSubject: Your new password"));
        type(l, R.id.ed_login_email, uniq());
        click(l, R.id.lblForgotYourPassword);
        // For an address the server does not know, the same link gives the e-mail validation text
        // instead.
        assertEquals(s(R.string.Validations_EmailValidationMessage), message());
    }

    @Test
    public void forgotPasswordWithTheServerDown() throws Exception {
        forgotPasswordFailsWithTheServerDown(loginScreen(), R.id.ed_login_email);
    }

    @Test
    public void forgotPasswordOnTheLoginPageOfWelcomeScreenWithTheServerDown() throws Exception {
        welcome();
        // The "Class" extra set to "LogInScreen" opens WelcomeScreen on its login page, whose
        // e-mail field has a different id.
        Activity l = app.launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeScreen.class).putExtra("Class", "LogInScreen"));
        AppDriver.settle();
        forgotPasswordFailsWithTheServerDown(l, R.id.ed_login_emailadd);
    }

    /** Forgot password typed into the login page's e-mail field while the cloud is down: the page says no mail went out. */
    void forgotPasswordFailsWithTheServerDown(Activity l, int emailField) throws Exception {
        // The address does not need to exist, because the request cannot reach the server.
        type(l, emailField, uniq());
        CloudServer.stop();
        try {
            click(l, R.id.lblForgotYourPassword);
            assertEquals(s(R.string.ForgotPassword_MailSendingFailed), message());
        } finally {
            // Restarts the server whether or not the assertion passed.
            CloudServer.start(443);
        }
    }

    @Test
    public void consentOnLoginThenWithdrawalFromTheDrawer() throws Exception {
        String email = account("0");
        Activity l = loginScreen();
        logIn(l, email, PW);
        // With consent not given on the account, login asks for it through a screen started for a
        // result.
        Intent ask = shadowOf(l).getNextStartedActivityForResult().intent;
        assertEquals(DataPrivacyActivity.class.getName(), ask.getComponent().getClassName());
        // No local user is stored while consent is pending.
        assertEquals(0, count("select count(*) from User"));
        // The consent screen is built directly because a screen started for a result is not
        // followed by next.
        ActivityController<DataPrivacyActivity> consent = Robolectric.buildActivity(DataPrivacyActivity.class, ask).setup();
        click(consent.get(), R.id.btnAccept);
        // Returns the consent screen's result code and intent to the login screen, which then goes
        // on to the main screen.
        shadowOf(l).receiveResult(consent.getIntent(), shadowOf(consent.get()).getResultCode(), shadowOf(consent.get()).getResultIntent());
        Activity main = next(l, TabbedActivity.class);
        assertEquals(1, count("select count(*) from User where EmailId=? and IsGDPRAccepted=1", email));

        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_data_privacy, 0);
        Activity privacy = next(main, DataPrivacyActivity.class);
        // The disagree button is visible for a logged-in, consented user.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.btnDisAgree).getVisibility());
        click(privacy, R.id.btnDisAgree);
        // Confirms the withdrawal in the alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(privacy, WelcomeScreenNew.class);
        // Withdrawing consent removes the account from the server and every local User row.
        assertFalse(onServer(email));
        assertEquals(0, count("select count(*) from User"));
    }

    @Test
    public void deviceListOpensThePairingScreenOrTheMainScreen() {
        welcome();
        // The device list is shown only on a phone reporting BLE support, so the feature is set
        // before launching it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity list = app.launch(new Intent(RuntimeEnvironment.getApplication(), DeviceInfoListScreen.class));
        AppDriver.settle();
        // With the adapter off, picking a device first asks to turn Bluetooth on.
        BluetoothAdapter.getDefaultAdapter().disable();
        pick(list, "SBM67");
        Intent enable = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Even when the enable request is cancelled, the app opens the device's pairing screen.
        shadowOf(list).receiveResult(enable, Activity.RESULT_CANCELED, null);
        Activity pairing = next(list, com.cydezo.healthcoach.settings.SBM67DeviceSettingsScreen.class);
        assertEquals("SBM67", ((Device) pairing.getIntent().getSerializableExtra("device")).getDeviceName());
        pick(list, s(R.string.Devices_SkipDeviceSelection));
        Intent main = shadowOf(list).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), main.getComponent().getClassName());
        // The skip row opens the main screen with From=2.
        assertEquals(2, main.getIntExtra("From", 0));
    }

    static void pick(Activity list, String name) {
        ListView lv = list.findViewById(R.id.systemSettingListView);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            // Rows are lists whose second element is the Device; rows with fewer elements are
            // skipped.
            List<?> row = (List<?>) lv.getAdapter().getItem(k);
            if (row.size() > 1 && name.equals(((Device) row.get(1)).getDeviceName())) {
                lv.performItemClick(null, k, k);
                AppDriver.settle();
                return;
            }
        }
        // Fails the test when no row matches, so a renamed device shows up here.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pinLockAsksOnReturnFromBackground() {
        welcome();
        // Inserts a guest user directly so the splash goes to the main screen without onboarding.
        DatabaseManager.getInstance().openDatabase().execSQL("INSERT INTO User (FirstName, LastName, Gender, DOB, HeightCM, IsGuestUser,"
                + " IsLastActive, IsGDPRAccepted, IsDeleted, Source) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {"Ann", "Lee", 1, 19800315, 170, 1, 1, 1, 0, "AN019"});
        DatabaseManager.getInstance().closeDatabase();
        Intent toMain = started(Robolectric.buildActivity(InitialSplashScreen.class).setup().get());
        // The splash's intent is launched and its own started intent is taken, so two hops lead to
        // the main screen's intent.
        toMain = started(app.launch(toMain));
        // A controller is kept so the test can drive the main screen's lifecycle later.
        ActivityController<TabbedActivity> main = Robolectric.buildActivity(TabbedActivity.class, toMain).setup().visible();
        AppDriver.settle();
        ((NavigationView) main.get().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        AppDriver.settle();
        click(main.get(), R.id.switch1);
        Dialog set = ShadowDialog.getLatestDialog();
        assertTrue(set instanceof PinDialog);
        // The PIN is typed twice, once to set it and once to confirm it.
        enterPin(set, "1234");
        enterPin(set, "1234");
        assertEquals(1, count("select count(*) from User where SafeLogin=1 and SafeLoginPIN='1234'"));

        // Pause, stop, restart and resume mimic the app returning from the background.
        main.pause().stop().restart().resume();
        AppDriver.settle();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The check on return must show a new PinDialog, not the one used to set the PIN.
        assertTrue(ask instanceof PinDialog && ask != set && ask.isShowing());
        enterPin(ask, "9999");
        assertEquals(s(R.string.SecurityPIN_Lbl_InvalidPIN), ShadowToast.getTextOfLatestToast());
        // A wrong PIN shows a toast and keeps the dialog up.
        assertTrue(ask.isShowing());
        enterPin(ask, "1234");
        assertFalse(ask.isShowing());

        // the profile shows the lock on, and turning it off there stores it off
        ((NavigationView) main.get().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        AppDriver.settle();
        assertTrue(((Switch) main.get().findViewById(R.id.switch1)).isChecked());
        click(main.get(), R.id.switch1);
        // Turning the lock off asks for the PIN once, then clears SafeLogin and the stored PIN.
        enterPin(ShadowDialog.getLatestDialog(), "1234");
        assertEquals(1, count("select count(*) from User where SafeLogin=0 and SafeLoginPIN=''"));
    }

    /** A screen brought back from the background shows every device as disconnected again. */
    @Test
    public void returnFromBackgroundClearsTheConnectionStatus() {
        welcome();
        ActivityController<DeviceInfoListScreen> list = Robolectric.buildActivity(DeviceInfoListScreen.class).setup().visible();
        AppDriver.settle();
        SharedPreferences connection = RuntimeEnvironment.getApplication().getSharedPreferences("ConnectionPreferences", 0);
        // Both connection flags are stored true before the lifecycle round trip, so reading them
        // as false shows the return cleared them.
        connection.edit().putBoolean("ConnectionStatusBP", true).putBoolean("pref_connection_status_pulse_oxi", true).commit();
        SharedPreferences batteries = RuntimeEnvironment.getApplication().getSharedPreferences("ScaleBatteriesPreferences", 0);
        batteries.edit().putBoolean("ScaleBattriesMsgShowAlready", true).commit();

        // The same background round trip as the PIN test, here on the device list.
        list.pause().stop().restart().resume();
        AppDriver.settle();
        // The default passed is true, so a missing key would also fail the check.
        assertFalse(connection.getBoolean("ConnectionStatusBP", true));
        assertFalse(connection.getBoolean("pref_connection_status_pulse_oxi", true));
        // and the scale's low-battery message may show again
        assertFalse(batteries.getBoolean("ScaleBattriesMsgShowAlready", true));
    }

    // ---- the branches the code checks -----------------------------------------------------

    @Test
    public void registrationAndLoginRefuseWhatTheCodeChecks() throws Exception {
        Activity w = welcome();
        fillRegistration(w, "", "", "", "");
        // startsWith, because the required-field message can carry more text after the resource
        // string.
        assertTrue(message().startsWith(s(R.string.Validations_RequireFieldMessage)));
        fillRegistration(w, "ann@mail", "ann@mail", PW, PW);
        assertEquals(s(R.string.Validations_EmailValidationMessage), message());
        fillRegistration(w, "ann@mail.example", "ann@mail.example", "Abc def1234!", "Abc def1234!");
        assertEquals(s(R.string.Validations_PasswordContainsWhiteSpace), message());
        fillRegistration(w, "ann@mail.example", "ann@mail.example", "ann1234567!A", "ann1234567!A");
        assertEquals(s(R.string.Validations_PasswordContainsUsername), message());
        fillRegistration(w, "ann@mail.example", "ann@mail.example", "abcdefgh12", "abcdefgh12");
        // endsWith, because the format message can be preceded by other text.
        assertTrue(message().endsWith(s(R.string.Validations_PasswordFormatValidationMessage_New)));
        fillRegistration(w, "ann@mail.example", "ann@mail.example", PW, PW + "x");
        assertEquals(s(R.string.Validations_PasswordDoesNotMatch), message());
        fillRegistration(w, "ann@mail.example", "ann2@mail.example", PW, PW);
        assertEquals(s(R.string.Validations_MailDoesNotMatch), message());
        // None of the refused inputs started another screen.
        assertNull(shadowOf(w).getNextStartedActivity());

        // e-mail already taken: no second account, the flow ends on the confirmation screen
        String taken = account("1");
        fillRegistration(w, taken, taken, PW, PW);
        // With a taken address, registration goes straight to PersonalInfoScreen without the
        // privacy screen.
        Activity p = next(w, PersonalInfoScreen.class);
        fillPersonalInfo(p);
        next(p, ConfirmationActivity.class);

        CloudServer.stop();
        try {
            String e = uniq();
            fillRegistration(w, e, e, PW, PW);
            // With the server stopped, both registration and login show the generic request-failed
            // text.
            assertEquals(s(R.string.ServerRequest_Msg_Failed), message());
            Activity l = loginScreen();
            logIn(l, taken, PW);
            assertEquals(s(R.string.ServerRequest_Msg_Failed), message());
        } finally {
            CloudServer.start(443);
        }
    }
}
