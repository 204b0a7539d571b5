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
import androidx.fragment.app.DialogFragment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import java.io.File;
import java.io.FileOutputStream;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cydezo.healthcoach.registration.EmailInfoScreenNew;
import com.cydezo.healthcoach.registration.NameInfoScreen;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import org.robolectric.shadows.ShadowDialog;
import java.util.List;

import com.cydezo.healthcoach.overview.ConfirmationActivity;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.gardedex.connect.HealthForYou.R;
import com.google.android.material.navigation.NavigationView;

import example.cloud.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Issue 11: the account jobs of the drawer's profile page, run from the launcher against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    final OnboardingTest on = new OnboardingTest();

    @Before
    public void server() throws Exception {
        CloudServer.start(443);
    }

    /** A guest made from the welcome screen, on the main screen. */
    TabbedActivity guest() {
        Activity w = on.welcome();
        OnboardingTest.click(w, R.id.btn_guest_user);
        Activity privacy = on.next(w, DataPrivacyActivity.class);
        OnboardingTest.click(privacy, R.id.btnAccept);
        Activity p = on.next(privacy, PersonalInfoScreen.class);
        OnboardingTest.fillPersonalInfo(p);
        return (TabbedActivity) on.next(p, TabbedActivity.class);
    }

    static void drawer(TabbedActivity ta, int item) {
        ((NavigationView) ta.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        AppDriver.settle();
    }

    /** A guest signs up for the cloud from the profile's account row, then logs in with the new account. */
    @Test
    public void guestSignsUpFromTheProfileThenLogsIn() throws Exception {
        TabbedActivity ta = guest();
        int uid = OnboardingTest.count("select UserId from User");
        drawer(ta, R.id.nav_profile);
        OnboardingTest.click(ta, R.id.registration);
        Activity w = on.next(ta, WelcomeScreenNew.class);
        String email = OnboardingTest.uniq();
        OnboardingTest.fillRegistration(w, email, email, OnboardingTest.PW, OnboardingTest.PW);
        Activity p = on.next(w, PersonalInfoScreen.class);
        OnboardingTest.fillPersonalInfo(p);
        Activity confirm = on.next(p, ConfirmationActivity.class);
        assertTrue(OnboardingTest.onServer(email));
        OnboardingTest.click(confirm, R.id.btnGotIt);
        Activity l = on.next(confirm, WelcomeLoginScreen.class);
        OnboardingTest.logIn(l, email, OnboardingTest.PW);
        assertEquals(null, OnboardingTest.message());
        on.next(l, TabbedActivity.class);
        assertEquals(1, OnboardingTest.count("select count(*) from User where UserId=? and EmailId=? and IsGuestUser=0 and IsLastActive=1", uid, email));
        assertEquals(6, OnboardingTest.count("select count(*) from DeviceClassDurationSettings where UserId=?", uid));
    }

    /** The settings list's row with the given text, tapped. */
    static void settingsRow(TabbedActivity ta, String text) {
        ListView lv = ta.findViewById(R.id.list);
        MainScreenTest.layout(lv, 6000);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            List<?> row = (List<?>) lv.getAdapter().getItem(k);
            if (row.size() > 1 && text.equals(String.valueOf(((SettingsListViewFragment.ListItem) row.get(1)).text))) {
                lv.performItemClick(null, k, k);
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** A guest signs up for the cloud from the settings list; the guest's data goes to the new account in a first sync. */
    @Test
    public void guestSignsUpFromTheSettingsList() throws Exception {
        TabbedActivity ta = guest();
        int uid = OnboardingTest.count("select UserId from User");
        drawer(ta, R.id.nav_settings);
        System.out.println("DBG UPP=" + MainScreenTest.q("select UserProfilePictureId,UserId,Source from UserProfilePicture"));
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
        MainScreenTest.press(ShadowDialog.getLatestDialog().findViewById(R.id.btnSignUp));
        System.out.println("DBG " + OnboardingTest.message() + " " + MainScreenTest.q("select * from SyncHistory") + " Q=" + MainScreenTest.q("select count(*) from SynchronizationQueue"));
        on.next(n, TabbedActivity.class);
        assertEquals(1, OnboardingTest.count("select count(*) from User where UserId=? and EmailId=? and IsGuestUser=0", uid, email));
    }

    /** The stored user of MainScreenTest on the main screen, the given drawer page open. */
    TabbedActivity page(int item) {
        MainScreenTest m = new MainScreenTest();
        m.boot();
        drawer(m.ta, item);
        return m.ta;
    }

    /** The gallery's media store: a picked image's row names the file it is stored in. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {picture.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Profile photo from the gallery: the storage permission is asked, granted, the picked image stored as the user's picture. */
    @Test
    public void profilePhotoFromTheGallery() throws Exception {
        TabbedActivity ta = page(R.id.nav_profile);
        OnboardingTest.click(ta, R.id.addProfile);
        DialogFragment d = (DialogFragment) ta.getSupportFragmentManager().findFragmentByTag("dialog");
        MainScreenTest.press(d.getView().findViewById(R.id.tvSelectOptionGallary));
        ShadowActivity.PermissionsRequest ask = shadowOf(ta).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(ta.getApplication()).grantPermissions(ask.requestedPermissions);
        ta.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppDriver.settle();
        ShadowActivity.IntentForResult pick = shadowOf(ta).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Gallery.picture = new File(ta.getCacheDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Gallery.class));
        shadowOf(ta).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppDriver.settle();
        assertEquals("1", MainScreenTest.one("select count(*) from UserProfilePicture where UserId=1 and IsDeleted=0 and length(ImageData)>0"));
        assertEquals(View.VISIBLE, ta.findViewById(R.id.ivProfilePic).getVisibility());
    }

    /** Contact: the mail to the support address, with the database zip attached through the FileProvider when logs are sent. */
    @Test
    public void contactWithAndWithoutLogs() throws Exception {
        TabbedActivity ta = page(R.id.nav_contact);
        for (boolean logs : new boolean[] {false, true}) {
            View v = ta.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            GridView issues = v.findViewById(R.id.gvSelectIssue);
            MainScreenTest.layout(issues, 2000);
            ((CheckBox) issues.getChildAt(0).findViewById(R.id.cbDevice)).setChecked(true);
            ((EditText) v.findViewById(R.id.etFeedback)).setText("The scale shows my weight but the app never gets it after pairing.");
            ((CheckBox) v.findViewById(R.id.chkSendLog)).setChecked(logs);
            MainScreenTest.press(v.findViewById(R.id.tvNext));
            Intent chooser = shadowOf(ta).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals(ta.getString(com.obbetia.connect.healthmanager.core.R.string.Text_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The scale shows my weight"));
            Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
            if (!logs) {
                assertEquals(null, zip);
                continue;
            }
            assertEquals(ta.getPackageName() + ".fileprovider", zip.getAuthority());
            File file = new File(ta.getFilesDir(), zip.getLastPathSegment());
            assertTrue(file.getName().startsWith("HealthForYouDatabaseZip_") && file.length() > 0);
            assertEquals(file.length(), ta.getContentResolver().openFileDescriptor(zip, "r").getStatSize());
        }
    }
}
