/*
 * Runs the app under Robolectric to drive account and navigation-drawer flows end to end. Each
 * test then checks the local database, shared preferences, started intents or the server started
 * before it. Helpers build a starting state: a guest made through onboarding, MainScreenTest's
 * stored user, or a logged-in cloud account. Other helpers open a drawer page, tap a settings row
 * or pick a photo. Most actions are followed by AppDriver.settle() before the next lookup. The
 * email field is filled by cloudUser and read later in the same test, so cloudUser must run first.
 */
package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cydezo.healthcoach.overview.ConfirmationActivity;
import com.cydezo.healthcoach.registration.EmailInfoScreenNew;
import com.cydezo.healthcoach.registration.NameInfoScreen;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.healthcoach.settings.SynchronizationSettings;
import com.cydezo.healthcoach.settings.UpdatePasswordScreen;
import com.gardedex.connect.HealthForYou.R;
import com.google.android.material.navigation.NavigationView;

import example.cloud.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The account and drawer jobs (profile, photo, units, newsletter, password, logout, export, contact,
 * a guest's sign-up from the profile and from the settings list, sync and account settings), run from the launcher
 * against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * Instance used for OnboardingTest's screen-walking helpers (welcome, next, loginScreen); its
     * static helpers are called on the class directly.
     */
    final OnboardingTest on = new OnboardingTest();

    @Before
    public void server() throws Exception {
        // Every test begins with this server on port 443; the sign-up and password tests later
        // query it through OnboardingTest.onServer and OnboardingTest.cloud.
        CloudServer.start(443);
        // a new process: the FileProvider forgets the folders of an earlier test's process
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so it must be made accessible before get(null) can read the
        // static map.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A guest made from the welcome screen, on the main screen. */
    TabbedActivity guest() {
        // Onboarding order for a guest: welcome screen, guest button, privacy accepted, personal
        // info filled. Each on.next moves on to the activity of the named class.
        Activity w = on.welcome();
        OnboardingTest.click(w, R.id.btn_guest_user);
        Activity privacy = on.next(w, DataPrivacyActivity.class);
        OnboardingTest.click(privacy, R.id.btnAccept);
        Activity p = on.next(privacy, PersonalInfoScreen.class);
        OnboardingTest.fillPersonalInfo(p);
        return (TabbedActivity) on.next(p, TabbedActivity.class);
    }

    /**
     * Fires the menu item by id through performIdentifierAction without opening the drawer. It
     * then settles so the chosen page is in place before callers look up its views.
     */
    static void drawer(TabbedActivity ta, int item) {
        ((NavigationView) ta.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        AppDriver.settle();
    }

    /** A guest signs up for the cloud from the profile's account row, then logs in with the new account. */
    @Test
    public void guestSignsUpFromTheProfileThenLogsIn() throws Exception {
        TabbedActivity ta = guest();
        // A fresh guest leaves a single User row, so this single-value query reads its id. It is
        // compared after login to show that the same row became the account.
        int uid = OnboardingTest.count("select UserId from User");
        drawer(ta, R.id.nav_profile);
        OnboardingTest.click(ta, R.id.registration);
        // For a guest, the profile's registration row opens WelcomeScreenNew.
        Activity w = on.next(ta, WelcomeScreenNew.class);
        String email = OnboardingTest.uniq();
        // The same address is passed twice and the same password twice, as value and confirmation.
        OnboardingTest.fillRegistration(w, email, email, OnboardingTest.PW, OnboardingTest.PW);
        Activity p = on.next(w, PersonalInfoScreen.class);
        OnboardingTest.fillPersonalInfo(p);
        Activity confirm = on.next(p, ConfirmationActivity.class);
        // The account must already be on the server before Got it leads to the login screen.
        assertTrue(OnboardingTest.onServer(email));
        OnboardingTest.click(confirm, R.id.btnGotIt);
        Activity l = on.next(confirm, WelcomeLoginScreen.class);
        OnboardingTest.logIn(l, email, OnboardingTest.PW);
        // A null message means no dialog text appeared during login.
        assertEquals(null, OnboardingTest.message());
        on.next(l, TabbedActivity.class);
        // The guest's own UserId survives sign-up and login: the row now carries the email, is no
        // longer a guest and is the active user.
        assertEquals(1, OnboardingTest.count("select count(*) from User where UserId=? and EmailId=? and IsGuestUser=0 and IsLastActive=1", uid, email));
        // After login, six duration-setting rows must exist for that same id.
        assertEquals(6, OnboardingTest.count("select count(*) from DeviceClassDurationSettings where UserId=?", uid));
    }

    /** The settings list's row with the given text, tapped. */
    static void settingsRow(TabbedActivity ta, String text) {
        ListView lv = ta.findViewById(R.id.list);
        // The list is laid out 6000 tall before its adapter rows are walked and clicked.
        MainScreenTest.layout(lv, 6000);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            List<?> row = (List<?>) lv.getAdapter().getItem(k);
            // Each item is a list whose second element holds the row text, and single-element rows
            // fail the size check and are skipped. String.valueOf turns a CharSequence (or null)
            // into a comparable string.
            if (row.size() > 1 && text.equals(String.valueOf(((SettingsListViewFragment.ListItem) row.get(1)).text))) {
                // Clicks by position and id k with no view. The first match settles and returns;
                // if nothing matches, an AssertionError names the missing text.
                lv.performItemClick(null, k, k);
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * A guest with a profile photo signs up for the cloud from the settings list: the account is made, the guest's rows
     * take its settings and the first sync runs.
     */
    @Test
    public void guestSignsUpFromTheSettingsList() throws Exception {
        TabbedActivity ta = guest();
        int uid = OnboardingTest.count("select UserId from User");
        drawer(ta, R.id.nav_profile);
        // A photo is stored first, so the sign-up later runs for a guest that already has a
        // profile picture.
        pickPhoto(ta);
        // Back leaves the profile page before settings is opened from the drawer.
        ta.onBackPressed();
        AppDriver.settle();
        drawer(ta, R.id.nav_settings);
        settingsRow(ta, OnboardingTest.s(R.string.Settings_lbl_SignUpToCloud));
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioNewUser)).setChecked(true);
        Activity e = on.next(ta, EmailInfoScreenNew.class);
        String email = OnboardingTest.uniq();
        OnboardingTest.type(e, R.id.ed_emailadd, email);
        OnboardingTest.type(e, R.id.ed_password, OnboardingTest.PW);
        OnboardingTest.type(e, R.id.ed_confirmpwd, OnboardingTest.PW);
        OnboardingTest.click(e, R.id.btn_name_info_next);
        Activity n = on.next(e, NameInfoScreen.class);
        OnboardingTest.type(n, R.id.edFirstName, "Ann");
        OnboardingTest.type(n, R.id.edLastName, "Lee");
        OnboardingTest.click(n, R.id.btn_name_info_next);
        // The dialog shown after the name screen; pressing its sign-up button creates the account.
        MainScreenTest.press(ShadowDialog.getLatestDialog().findViewById(R.id.btnSignUp));
        assertTrue(OnboardingTest.onServer(email));
        // Same UserId as the guest, now holding the email and no longer flagged as a guest.
        assertEquals(1, OnboardingTest.count("select count(*) from User where UserId=? and EmailId=? and IsGuestUser=0", uid, email));
        // the guest's weight settings now carry the account's Source, as the server numbered them
        assertEquals(1, OnboardingTest.count("select count(*) from WeightSettings w join User u on u.UserId=w.UserId where w.UserId=?"
                + " and w.UpdatedSource like 'AN019' || u.DeviceId || 'SCS%' and w.UpdatedSource<>w.Source", uid));
        // and the first sync ran: the queued rows went up and a sync was recorded
        assertEquals(0, OnboardingTest.count("select count(*) from SynchronizationQueue"));
        // Any recorded sync passes; no exact count is required.
        assertTrue(OnboardingTest.count("select count(*) from SyncHistory") > 0);
    }

    /** An address whose domain has a hyphen in a later label is taken on the settings list's sign-up. */
    @Test
    public void signUpFromTheSettingsListTakesAHyphenInTheDomain() throws Exception {
        TabbedActivity ta = guest();
        // The profile is opened and left before settings, the same path as the photo test but
        // without a picture.
        drawer(ta, R.id.nav_profile);
        ta.onBackPressed();
        AppDriver.settle();
        drawer(ta, R.id.nav_settings);
        settingsRow(ta, OnboardingTest.s(R.string.Settings_lbl_SignUpToCloud));
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioNewUser)).setChecked(true);
        Activity e = on.next(ta, EmailInfoScreenNew.class);
        // System.nanoTime makes the local part differ per run; the hyphen sits in the second
        // domain label, my-host.
        OnboardingTest.type(e, R.id.ed_emailadd, "u" + System.nanoTime() + "@mail.my-host.example");
        OnboardingTest.type(e, R.id.ed_password, OnboardingTest.PW);
        OnboardingTest.type(e, R.id.ed_confirmpwd, OnboardingTest.PW);
        OnboardingTest.click(e, R.id.btn_name_info_next);
        // Reaching NameInfoScreen is the whole check: the address passed the email screen's
        // validation.
        on.next(e, NameInfoScreen.class);
    }

    /** The stored user of MainScreenTest on the main screen, the given drawer page open. */
    TabbedActivity page(int item) {
        // Boots MainScreenTest's stored user, which later queries read as UserId 1, then opens the
        // given drawer page.
        MainScreenTest m = new MainScreenTest();
        m.boot();
        drawer(m.ta, item);
        return m.ta;
    }

    /** The gallery's media store: a picked image's row names the file it is stored in. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so pickPhoto can write the file before the provider answers. Every query returns
         * one row with this path, whatever uri or selection is asked.
         */
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {picture.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Insert returns null, and delete and update report zero rows; only query and getType
         * return data.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** On the profile page: "add photo", gallery, the storage permission granted, an image picked. */
    static void pickPhoto(TabbedActivity ta) throws Exception {
        OnboardingTest.click(ta, R.id.addProfile);
        // The photo source chooser is a DialogFragment found under the tag "dialog".
        DialogFragment d = (DialogFragment) ta.getSupportFragmentManager().findFragmentByTag("dialog");
        MainScreenTest.press(d.getView().findViewById(R.id.tvSelectOptionGallary));
        // The gallery option asks for a permission first; the test requires the first requested
        // one to be write external storage.
        ShadowActivity.PermissionsRequest ask = shadowOf(ta).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // The grant is recorded on the shadow application and then delivered by calling
        // onRequestPermissionsResult directly with the request's own code and PERMISSION_GRANTED.
        shadowOf(ta.getApplication()).grantPermissions(ask.requestedPermissions);
        ta.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppDriver.settle();
        ShadowActivity.IntentForResult pick = shadowOf(ta).getNextStartedActivityForResult();
        while (pick != null && !Intent.ACTION_PICK.equals(pick.intent.getAction())) pick = shadowOf(ta).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 64 by 48 red PNG in the cache directory serves as the picked image; its path is what
        // Gallery's query returns.
        Gallery.picture = new File(ta.getCacheDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Gallery.class));
        // The result returns for the pick intent with RESULT_OK and a media uri. Gallery answers
        // every query alike, so the uri's path does not change the row it gets.
        shadowOf(ta).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppDriver.settle();
    }

    /** Profile photo from the gallery: the storage permission is asked, granted, the picked image stored as the user's picture. */
    @Test
    public void profilePhotoFromTheGallery() throws Exception {
        TabbedActivity ta = page(R.id.nav_profile);
        pickPhoto(ta);
        // UserId 1 must have exactly one non-deleted picture row whose image data is not empty.
        assertEquals("1", MainScreenTest.one("select count(*) from UserProfilePicture where UserId=1 and IsDeleted=0 and length(ImageData)>0"));
        assertEquals(View.VISIBLE, ta.findViewById(R.id.ivProfilePic).getVisibility());
    }

    /** Contact: the mail to the support address, with the database zip attached through the FileProvider when logs are sent. */
    @Test
    public void contactWithAndWithoutLogs() throws Exception {
        TabbedActivity ta = page(R.id.nav_contact);
        // The form is filled twice on the same page, first without logs and then with them. The
        // fragment's view is fetched anew each round.
        for (boolean logs : new boolean[] {false, true}) {
            View v = ta.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            GridView issues = v.findViewById(R.id.gvSelectIssue);
            // The grid is laid out so it has child views; the device checkbox of the first issue
            // is then ticked.
            MainScreenTest.layout(issues, 2000);
            ((CheckBox) issues.getChildAt(0).findViewById(R.id.cbDevice)).setChecked(true);
            ((EditText) v.findViewById(R.id.etFeedback)).setText("The scale shows my weight but the app never gets it after pairing.");
            ((CheckBox) v.findViewById(R.id.chkSendLog)).setChecked(logs);
            MainScreenTest.press(v.findViewById(R.id.tvNext));
            // The mail is wrapped in a chooser, and the send intent itself is carried as
            // EXTRA_INTENT.
            Intent chooser = shadowOf(ta).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            // The first recipient must equal the app's email string resource.
            assertEquals(ta.getString(com.obbetia.connect.healthmanager.core.R.string.Text_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The scale shows my weight"));
            Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
            // Without logs no stream is attached, and the loop goes on to the round with logs.
            if (!logs) {
                assertEquals(null, zip);
                continue;
            }
            // With logs the uri comes from the app's FileProvider authority. The file of the same
            // name under filesDir must carry the zip prefix and be nonempty. Opening the uri must
            // report the same size, tying the uri to that file.
            assertEquals(ta.getPackageName() + ".fileprovider", zip.getAuthority());
            File file = new File(ta.getFilesDir(), zip.getLastPathSegment());
            assertTrue(file.getName().startsWith("HealthForYouDatabaseZip_") && file.length() > 0);
            assertEquals(file.length(), ta.getContentResolver().openFileDescriptor(zip, "r").getStatSize());
        }
    }

    Fragment top(TabbedActivity ta) {
        // The fragment now in the container, used to tell which page is shown.
        return ta.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Profile edit: the changed names and height are stored on back and queued for the sync. */
    @Test
    public void profileEditIsStored() {
        TabbedActivity ta = page(R.id.nav_profile);
        OnboardingTest.type(ta, R.id.firstName, "Anna");
        OnboardingTest.type(ta, R.id.lastName, "Berg");
        // 181 is set on the first number picker of the size field.
        MainScreenTest.pick(ta.findViewById(R.id.size), R.id.number_picker1, 181);
        // Back is what stores the profile; the row is read only after settling.
        ta.onBackPressed();
        AppDriver.settle();
        assertEquals("Anna|Berg|181", MainScreenTest.one("select FirstName, LastName, HeightCM from User where UserId=1"));
        // lastQueued is passed as the failure message, so a failing check shows what was queued.
        assertTrue(MainScreenTest.lastQueued(), MainScreenTest.lastQueued().startsWith("User ") && MainScreenTest.lastQueued().contains("Anna"));
    }

    /** Height 182 cm (71.65 in) set in the profile: stored as 6 ft 0 in, not 5 ft 12 in. */
    @Test
    public void heightOf182CmCarriesTheInchesIntoFeet() {
        TabbedActivity ta = page(R.id.nav_profile);
        MainScreenTest.pick(ta.findViewById(R.id.size), R.id.number_picker1, 182);
        ta.onBackPressed();
        AppDriver.settle();
        // 71.65 in rounds to 72 in, and 72 = 6 × 12 + 0, so 6 ft and 0 in are expected beside the
        // 182 cm.
        assertEquals("182|6|0", MainScreenTest.one("select HeightCM, HeightFeet, HeightInch from User where UserId=1"));
    }

    /** Height: feet chosen and cancelled, then a height set in centimetres on reopening is stored as centimetres. */
    @Test
    public void heightInCentimetresAfterACancelledSwitchToFeet() {
        TabbedActivity ta = page(R.id.nav_profile);
        // Index 1 of the unit text picker is chosen and then Cancel is pressed, so the unit must
        // stay as it was.
        MainScreenTest.pickAndPress(ta.findViewById(R.id.size), com.obbetia.connect.healthmanager.data.R.id.buttonCancel, R.id.text_picker, 1);
        // Reopened, the size dialog takes 175 on the centimetre number picker.
        MainScreenTest.pick(ta.findViewById(R.id.size), R.id.number_picker1, 175);
        ta.onBackPressed();
        AppDriver.settle();
        assertEquals("175", MainScreenTest.one("select HeightCM from User where UserId=1"));
    }

    /** Gender: the wheel turned, then Cancel; the stored gender stays. */
    @Test
    public void genderCancelKeepsTheStoredGender() {
        TabbedActivity ta = page(R.id.nav_profile);
        // The gender wheel is turned to index 0 and then cancelled; the stored value 2 must
        // remain.
        MainScreenTest.pickAndPress(ta.findViewById(R.id.gender), com.obbetia.connect.healthmanager.data.R.id.buttonCancel, R.id.gender_picker, 0);
        ta.onBackPressed();
        AppDriver.settle();
        assertEquals("2", MainScreenTest.one("select Gender from User where UserId=1"));
    }

    /** Units: the choice is kept when the page is left, and shown when it opens again. */
    @Test
    public void unitsChoiceIsKeptAndShown() {
        TabbedActivity ta = page(R.id.nav_profile);
        OnboardingTest.click(ta, R.id.tvUnit);
        ((RadioButton) ta.findViewById(R.id.rbtnImperial)).setChecked(true);
        ta.onBackPressed();
        AppDriver.settle();
        // Stored in the UnitStatusAPP preferences under the key UnitStatus as the text Imperial.
        assertEquals("Imperial", ta.getSharedPreferences("UnitStatusAPP", 0).getString("UnitStatus", null));
        // Reopening the unit choice must show the Imperial button checked.
        OnboardingTest.click(ta, R.id.tvUnit);
        assertTrue(((RadioButton) ta.findViewById(R.id.rbtnImperial)).isChecked());
    }

    /** Newsletter: the opt-in is stored on the user and queued for the sync. */
    @Test
    public void newsletterOptInIsStored() {
        TabbedActivity ta = page(R.id.nav_profile);
        OnboardingTest.click(ta, R.id.newsletter);
        ((CheckBox) ta.findViewById(R.id.informationNewsLetter)).setChecked(true);
        // The footer tap saves the choice; no back press is needed.
        OnboardingTest.click(ta, R.id.tvfooter);
        assertEquals("1", MainScreenTest.one("select InformationNewsLetter from User where UserId=1"));
        // The queued entry must start with the User table prefix and hold the flag as serialized
        // JSON with escaped quotes.
        assertTrue(MainScreenTest.lastQueued(), MainScreenTest.lastQueued().startsWith("User ") && MainScreenTest.lastQueued().contains("InformationNewsLetter\\\":1"));
    }

    /**
     * Set by cloudUser, then read by the password tests for the server check and the local
     * Password lookup.
     */
    String email;

    /** A cloud account logged in on the phone, on the main screen. */
    TabbedActivity cloudUser() throws Exception {
        // The account is made first, then used to log in from the login screen.
        email = OnboardingTest.account("1");
        Activity l = on.loginScreen();
        OnboardingTest.logIn(l, email, OnboardingTest.PW);
        return (TabbedActivity) on.next(l, TabbedActivity.class);
    }

    /** Password change of a cloud user: the server takes the new password, the phone keeps its encrypted form. */
    @Test
    public void passwordChangeReachesTheServer() throws Exception {
        TabbedActivity ta = cloudUser();
        drawer(ta, R.id.nav_profile);
        // For a logged-in cloud user, the registration row and then change password open the form
        // on the same activity.
        OnboardingTest.click(ta, R.id.registration);
        OnboardingTest.click(ta, R.id.changepassword);
        String pw = "Zyxwvu9876!";
        OnboardingTest.type(ta, R.id.ed_prev_Pass, OnboardingTest.PW);
        OnboardingTest.type(ta, R.id.ed_password, pw);
        OnboardingTest.type(ta, R.id.ed_confirmpwd, pw);
        OnboardingTest.click(ta, R.id.tvSave);
        assertEquals(OnboardingTest.s(R.string.Validations_PasswordUpdatedSuccessfully), OnboardingTest.message());
        // The server is asked to validate the new password; IsValidUser is accepted as either a
        // string or a boolean.
        String check = OnboardingTest.cloud("User/GetValidateUser/", "{\"userName\":\"" + email + "\",\"password\":\"" + pw + "\"}");
        assertTrue(check, check.contains("\"IsValidUser\":\"true\"") || check.contains("\"IsValidUser\":true"));
        // The encrypted password the server returns must equal the Password column stored for that
        // email.
        assertTrue(check, check.contains("\"EncryptedPassword\":\"" + MainScreenTest.one("select Password from User where EmailId=?", email) + "\""));
    }

    /** Logout of the only (guest) user: back to the welcome screen, the user no longer the active one. */
    @Test
    public void logoutReturnsToTheWelcomeScreen() {
        TabbedActivity ta = page(R.id.nav_profile);
        OnboardingTest.click(ta, R.id.logout);
        // After logout the only user is no longer the active one.
        assertEquals("0", MainScreenTest.one("select IsLastActive from User where UserId=1"));
        Intent next = OnboardingTest.started(ta);
        assertEquals(WelcomeScreenNew.class.getName(), next.getComponent().getClassName());
    }

    /** Export as CSV: the categories holding data are ticked, the CSV goes to the mail composer through the FileProvider. */
    @Test
    public void exportSendsACsvOfTheData() throws Exception {
        MainScreenTest m = new MainScreenTest();
        m.boot();
        TabbedActivity ta = m.ta;
        // The storage permission is granted on the shadow application before any data is entered
        // or exported.
        shadowOf(ta.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        m.open("Water");
        View d = m.add();
        // Three taps on the add-water button. The CSV later has to hold 0.75 and 37 % for this
        // entry.
        for (int i = 0; i < 3; i++) MainScreenTest.press(d.findViewById(R.id.imgAddWater));
        MainScreenTest.press(d.findViewById(R.id.btnUpdate));
        m.back("Water");
        m.open("Temperature");
        d = m.add();
        // 37 on the whole-number picker and 4 on the decimal picker give 37.4, the value the CSV
        // has to show with ForeHead.
        MainScreenTest.pick(d.findViewById(R.id.etTemperatureUpdate), R.id.number_picker, 37, R.id.decimal_picker, 4);
        MainScreenTest.press(d.findViewById(R.id.btnUpdate));
        m.back("Temperature");
        drawer(ta, R.id.nav_export);
        // Water now holds data, so its tick is visible on the export page.
        assertEquals(View.VISIBLE, ta.findViewById(R.id.imgwatertickchk).getVisibility());
        // Index 2 of the format picker has to show the CSV label.
        MainScreenTest.pick(ta.findViewById(R.id.lbl_csv_pdf), R.id.format_picker, 2);
        assertEquals(OnboardingTest.s(R.string.dialog_csv), ((EditText) ta.findViewById(R.id.lbl_csv_pdf)).getText().toString());
        MainScreenTest.press(ta.findViewById(R.id.llExport));
        ShadowActivity.IntentForResult sent = shadowOf(ta).getNextStartedActivityForResult();
        // The send is started for result with request code 1029, and the mail itself is its
        // EXTRA_INTENT.
        assertEquals(1029, sent.requestCode);
        Intent mail = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A single CSV attachment is expected.
        assertEquals(1, files.size());
        // Read through the content resolver, so the attached uri has to resolve through the
        // FileProvider.
        String csv = new String(ta.getContentResolver().openInputStream(files.get(0)).readAllBytes(), "UTF-8");
        assertTrue(csv, files.get(0).getLastPathSegment().endsWith(".csv") && csv.contains("\"Ann\"") && csv.contains("\"0.75\""));
        // the manual-entry column reads 1 for the hand-entered water and temperature rows
        assertTrue(csv, csv.contains("\"0.75\",\"37 %\",\"1\"\n") && csv.contains("\"37.4\",\"ForeHead\",\"1\"\n"));
    }
    /** Automatic synchronisation: switched on with an interval, saved in UserSyncSettings and shown when the screen opens again. */
    @Test
    public void syncSettingsAreSavedAndShown() throws Exception {
        TabbedActivity ta = cloudUser();
        drawer(ta, R.id.nav_settings);
        String label = ta.getString(com.obbetia.connect.healthmanager.core.R.string.SynchronizationDetail_lbl_Automatic);
        settingsRow(ta, label);
        // The automatic row starts SynchronizationSettings for result with code 1011.
        ShadowActivity.IntentForResult ask = shadowOf(ta).getNextStartedActivityForResult();
        assertEquals(1011, ask.requestCode);
        // Robolectric does not launch an activity that another one starts, so the screen is built
        // from the recorded intent.
        ActivityController<SynchronizationSettings> c = Robolectric.buildActivity(SynchronizationSettings.class, ask.intent).setup().visible();
        ((Switch) c.get().findViewById(R.id.switchAutomatic)).setChecked(true);
        ((Switch) c.get().findViewById(R.id.switchWifi)).setChecked(true);
        ((EditText) c.get().findViewById(R.id.txtSeconds)).setText("45");
        shadowOf(c.get()).clickMenuItem(R.id.action_save);
        AppDriver.settle();
        // Saving finishes the screen. Its result code and intent are then handed to the main
        // screen by hand before the database is read.
        assertTrue(c.get().isFinishing());
        shadowOf(ta).receiveResult(ask.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        AppDriver.settle();
        // Automatic on, Wi-Fi on, interval 45, all read from the single UserSyncSettings row.
        assertEquals("1|1|45", MainScreenTest.one("select IsAutoSync, Wireless, SyncTimeInterval from UserSyncSettings"));
        settingsRow(ta, label);
        // A second screen is built from the next started intent to show what was stored.
        SynchronizationSettings again = Robolectric.buildActivity(SynchronizationSettings.class, shadowOf(ta).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.switchAutomatic)).isChecked());
        assertEquals("45", ((EditText) again.findViewById(R.id.txtSeconds)).getText().toString());
        // switched off with an interval under 10 seconds
        ((EditText) again.findViewById(R.id.txtSeconds)).setText("5");
        ((Switch) again.findViewById(R.id.switchAutomatic)).setChecked(false);
        shadowOf(again).clickMenuItem(R.id.action_save);
        AppDriver.settle();
        // Only IsAutoSync is checked after this save.
        assertEquals("0", MainScreenTest.one("select IsAutoSync from UserSyncSettings"));
    }


    /** Account settings from the settings list: the password changed on its screen is the one the server then takes. */
    @Test
    public void accountSettingsChangeThePassword() throws Exception {
        TabbedActivity ta = cloudUser();
        drawer(ta, R.id.nav_settings);
        // Unlike the profile path, this row opens UpdatePasswordScreen as its own activity.
        settingsRow(ta, OnboardingTest.s(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AccountSettings));
        Activity a = on.next(ta, UpdatePasswordScreen.class);
        String pw = "Qwerty5678!";
        OnboardingTest.type(a, R.id.ed_prev_Pass, OnboardingTest.PW);
        OnboardingTest.type(a, R.id.ed_password, pw);
        OnboardingTest.type(a, R.id.ed_confirmpwd, pw);
        // Saved from the menu item rather than a button on the form.
        shadowOf(a).clickMenuItem(R.id.action_save);
        AppDriver.settle();
        assertEquals(OnboardingTest.s(R.string.Validations_PasswordUpdatedSuccessfully), OnboardingTest.message());
        String check = OnboardingTest.cloud("User/GetValidateUser/", "{\"userName\":\"" + email + "\",\"password\":\"" + pw + "\"}");
        assertTrue(check, check.contains("\"EncryptedPassword\":\"" + MainScreenTest.one("select Password from User where EmailId=?", email) + "\""));
    }

    /** Account settings tapped, then back before the version check answers: the settings page closes, nothing opens. */
    @Test
    public void accountSettingsLeftBeforeTheCheckAnswers() throws Exception {
        TabbedActivity ta = cloudUser();
        drawer(ta, R.id.nav_settings);
        ListView lv = ta.findViewById(R.id.list);
        MainScreenTest.layout(lv, 6000);
        String text = OnboardingTest.s(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AccountSettings);
        // The same search as settingsRow but with no settle after the click, so back comes before
        // the check has answered. The loop also goes on past a match.
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            List<?> row = (List<?>) lv.getAdapter().getItem(k);
            if (row.size() > 1 && text.equals(String.valueOf(((SettingsListViewFragment.ListItem) row.get(1)).text))) {
                lv.performItemClick(null, k, k);
            }
        }
        ta.onBackPressed();
        // No activity may have been started.
        assertEquals(null, OnboardingTest.started(ta));
        // The container must no longer hold the settings list; the fragment's toString serves as
        // the failure message.
        assertTrue(String.valueOf(top(ta)), !(top(ta) instanceof SettingsListViewFragment));
    }
}
