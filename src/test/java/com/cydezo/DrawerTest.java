package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;

import com.cydezo.healthcoach.navigation.ClientInformationFragment;
import com.cydezo.healthcoach.navigation.ContactFragmentHFY;
import com.cydezo.healthcoach.navigation.DisclaimerFragment;
import com.cydezo.healthcoach.navigation.ExportFragment;
import com.cydezo.healthcoach.navigation.FAQFragment;
import com.cydezo.healthcoach.navigation.ImprintFragment;
import com.cydezo.healthcoach.navigation.MyDevicesCategoryFragment;
import com.cydezo.healthcoach.navigation.PrivacyPolicyFragment;
import com.cydezo.healthcoach.navigation.ProfileFragment;
import com.cydezo.healthcoach.navigation.RateTheAppFragment;
import com.cydezo.healthcoach.navigation.TermsOfUseFragment;
import com.cydezo.healthcoach.overview.OverviewScreenNew;
import com.cydezo.healthcoach.settings.AddedDevicesFragment;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.gardedex.connect.HealthForYou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The drawer: each of its pages opened from the overview through the NavigationView's own item views, and the jobs
 * of the legal, login history, rate and settings pages (the account jobs are in AccountTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    /**
     * Menu item, the page it opens, and whether the page names itself in the toolbar with the item's title (the
     * settings list sets no title of its own; the FAQ page hands its address to the browser instead).
     */
    static final Object[][] PAGES = {
            {R.id.nav_profile, ProfileFragment.class, true},
            {R.id.nav_added_devices, AddedDevicesFragment.class, true},
            {R.id.nav_add_device, MyDevicesCategoryFragment.class, true},
            {R.id.nav_export, ExportFragment.class, true},
            {R.id.nav_settings, SettingsListViewFragment.class, false},
            {R.id.nav_client_information, ClientInformationFragment.class, true},
            {R.id.nav_data_privacy, DataPrivacyActivity.class, true},
            {R.id.nav_contact, ContactFragmentHFY.class, true},
            {R.id.nav_faq, FAQFragment.class, false},
            {R.id.nav_rate, RateTheAppFragment.class, true},
            {R.id.nav_imprint, ImprintFragment.class, true},
            {R.id.nav_terms, TermsOfUseFragment.class, true},
            {R.id.nav_privacy, PrivacyPolicyFragment.class, true},
            {R.id.nav_disclaimer, DisclaimerFragment.class, true},
    };

    TabbedActivity ta;

    Fragment top() {
        return ta.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The overview's toolbar navigation button opens the drawer. */
    void openDrawer() {
        assertTrue(top() instanceof OverviewScreenNew);
        ImageButton nav = MainScreenTest.find(ta.findViewById(R.id.toolbar), ImageButton.class);
        MainScreenTest.press(nav);
        frames();
        assertTrue(ta.mDrawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** Draws the screen frame by frame, as the display would, until the drawer's slide has settled. */
    void frames() {
        View root = ta.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            root.draw(new Canvas(bmp));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        AppDriver.settle();
    }

    /** The drawer's row for a menu item, as NavigationView shows it. */
    NavigationMenuItemView row(int itemId) {
        RecyclerView menu = MainScreenTest.find(ta.findViewById(R.id.navigation_view), RecyclerView.class);
        MainScreenTest.layout(menu, 3000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            NavigationMenuItemView v = MainScreenTest.find(menu.getChildAt(i), NavigationMenuItemView.class);
            if (v != null && v.getItemData().getItemId() == itemId) return v;
        }
        throw new AssertionError("no drawer row " + ta.getResources().getResourceEntryName(itemId));
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * From the overview, each drawer row opens its page (DataPrivacyActivity for data privacy) under the title the
     * row shows; the drawer closes, and back returns to the overview.
     */
    @Test
    public void eachDrawerRowOpensItsPage() {
        MainScreenTest m = new MainScreenTest();
        m.boot();
        ta = m.ta;
        assertEquals(PAGES.length, ((NavigationView) ta.findViewById(R.id.navigation_view)).getMenu().size());
        for (Object[] page : PAGES) {
            int id = (Integer) page[0];
            Class<?> cls = (Class<?>) page[1];
            openDrawer();
            NavigationMenuItemView row = row(id);
            String label = row.getItemData().getTitle().toString();
            MainScreenTest.press(row);
            frames();
            assertFalse(label, ta.mDrawerLayout.isDrawerOpen(GravityCompat.START));
            if (Activity.class.isAssignableFrom(cls)) {
                Intent next = shadowOf(ta).getNextStartedActivity();
                assertEquals(label, cls.getName(), next.getComponent().getClassName());
                Activity a = new AppDriver().launch(next);
                assertEquals(label, title(a));
                a.finish();
                AppDriver.settle();
                assertTrue(top() instanceof OverviewScreenNew);
                continue;
            }
            Fragment f = top();
            assertEquals(label, cls, f.getClass());
            assertTrue(label, f.isResumed() && f.getView() != null && f.getView().isShown());
            if ((Boolean) page[2]) assertEquals(label, title(ta));
            Intent out = shadowOf(ta).getNextStartedActivity();
            if (cls == FAQFragment.class) {
                // the FAQ page hands the FAQ address of the user's language to the browser
                assertEquals(Intent.ACTION_VIEW, out.getAction());
                assertEquals(MainScreenTest.one("select Value from AppConfig where lower(Key)='en-us' and Type='FAQ' and IsDeleted=0"), out.getDataString());
            } else {
                assertEquals(label, null, out);
            }
            ta.onBackPressed();
            AppDriver.settle();
            assertTrue(label, top() instanceof OverviewScreenNew);
        }
    }

    // ---------------------------------------------------------------- the drawer pages' jobs

    void boot() {
        MainScreenTest m = new MainScreenTest();
        m.boot();
        ta = m.ta;
    }

    /** Opens a drawer page through its row, as the user does. */
    Fragment open(int item) {
        openDrawer();
        MainScreenTest.press(row(item));
        frames();
        return top();
    }

    /** A legal page shows the newest text of the user's language that the database holds for it. */
    @Test
    public void legalPageShowsItsText() {
        boot();
        MainScreenTest.exec("INSERT INTO LegalInformation(Type,Culture,Info,CreatedDate,IsDeleted) VALUES(?,?,?,?,?)", "TermsOfUse", "en-US", "<p>old terms</p>", "2020-01-01T00:00:00", 0);
        MainScreenTest.exec("INSERT INTO LegalInformation(Type,Culture,Info,CreatedDate,IsDeleted) VALUES(?,?,?,?,?)", "TermsOfUse", "en-US", "<p>new terms</p>", "2029-01-01T00:00:00", 0);
        View page = open(R.id.nav_terms).getView();
        WebView web = MainScreenTest.find(page, WebView.class);
        assertEquals("<p>new terms</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Login history: the logins stored for the user are listed, and "delete" removes them. */
    @Test
    public void loginHistoryListsAndDeletes() {
        boot();
        MainScreenTest.exec("INSERT INTO UserDeviceLoginHistory(UserId,LoginDateTime,Platform,PhoneModel,Browser,IsDeleted,Source)"
                + " VALUES(?,?,?,?,?,?,?)", 1, "2026-03-04T05:06:07", "Android", "Pixel 7", null, 0, "AN019DEV1ULH000001");
        MainScreenTest.exec("INSERT INTO UserDeviceLoginHistory(UserId,LoginDateTime,Platform,PhoneModel,Browser,IsDeleted,Source)"
                + " VALUES(?,?,?,?,?,?,?)", 1, "2026-03-05T05:06:07", "Web", null, "Firefox", 0, "AN019DEV1ULH000002");
        View page = open(R.id.nav_client_information).getView();
        RecyclerView list = page.findViewById(R.id.rvClientInfo);
        MainScreenTest.layout(list, 2000);
        String shown = MainScreenTest.texts(list);
        assertEquals(shown, 2, list.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("tvPlatform='Pixel 7'") && shown.contains("Firefox'"));
        MainScreenTest.press(page.findViewById(R.id.lblDeleteClientList));
        assertEquals("2", MainScreenTest.one("select count(*) from UserDeviceLoginHistory where IsDeleted=1"));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Rate: on a return to the app after enough uses the star dialog asks; five stars open the store page of the app, and it does not ask again. */
    @Test
    public void rateOpensTheStore() {
        boot();
        int uses = Integer.parseInt(MainScreenTest.one("select Value from AppConfig where Type='RateAppConfig' and Key='UseCount'"));
        ta.getSharedPreferences("AppRater", 0).edit().putLong("LaunchCount", uses).commit();
        ActivityController<TabbedActivity> c = Robolectric.buildActivity(TabbedActivity.class, ta.getIntent()).setup().visible();
        AppDriver.settle();
        c.pause().stop().restart().resume();
        AppDriver.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        View stars = d.findViewById(R.id.dialog_ratingbar);
        MainScreenTest.layout(stars, 100);
        MainScreenTest.touch(stars, MotionEvent.ACTION_UP, stars.getWidth() - 1, 50);
        MainScreenTest.press(d.findViewById(R.id.submit));
        Intent store = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ta.getPackageName(), store.getDataString());
        // once rated, the next return does not ask again
        c.pause().stop().restart().resume();
        AppDriver.settle();
        int asked = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.dialog_ratingbar) != null) asked++;
        assertEquals(1, asked);
    }

    /** The settings list's system settings: each screen's choice is saved in the user's Settings row and shown checked when it opens again. */
    @Test
    public void eachSettingsScreenSavesAndShowsItsChoice() {
        boot();
        open(R.id.nav_settings);
        Object[][] screens = {
                {com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnitSelection, "MetricFormat"},
                {com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_DateFormat, "DateFormat"},
                {com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_TimeFormat, "TimeFormat"},
                {com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_FirstDayOfWeek, "FirstDayOfWeek"},
                {com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_Languages, "Language"},
        };
        for (Object[] screen : screens) {
            String label = ta.getString((Integer) screen[0]), column = (String) screen[1];
            String before = MainScreenTest.one("select " + column + " from Settings where UserId=1");
            Activity a = settingsScreen(label);
            ListView lv = a.findViewById(R.id.systemSettingListView);
            int k = 1;
            while (k < lv.getChildCount() && (checked(lv, k) || lv.getChildAt(k).findViewById(R.id.chkLanguage) == null)) k++;
            lv.performItemClick(lv.getChildAt(k), k, lv.getAdapter().getItemId(k));
            AppDriver.settle();
            a.finish();
            AppDriver.settle();
            String after = MainScreenTest.one("select " + column + " from Settings where UserId=1");
            assertFalse(label + " " + before, before.equals(after));
            assertTrue(MainScreenTest.lastQueued(), MainScreenTest.lastQueued().startsWith("Settings") && MainScreenTest.lastQueued().contains(after));
            a = settingsScreen(label);
            assertTrue(label, checked((ListView) a.findViewById(R.id.systemSettingListView), k));
            a.finish();
            AppDriver.settle();
        }
    }

    Activity settingsScreen(String label) {
        AccountTest.settingsRow(ta, label);
        Activity a = new AppDriver().launch(shadowOf(ta).getNextStartedActivity());
        AppDriver.settle();
        MainScreenTest.layout(a.findViewById(R.id.systemSettingListView), 3000);
        return a;
    }

    static boolean checked(ListView lv, int k) {
        View box = lv.getChildAt(k).findViewById(R.id.chkLanguage);
        return box != null && ((CheckBox) box).isChecked();
    }

    /** Target settings: the step and sleep goals set through their pickers are saved on leaving and shown again. */
    @Test
    public void targetSettingsAreSavedAndShown() {
        boot();
        open(R.id.nav_settings);
        String label = ta.getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_Target);
        AccountTest.settingsRow(ta, label);
        Activity a = new AppDriver().launch(shadowOf(ta).getNextStartedActivity());
        MainScreenTest.pick(a.findViewById(R.id.etTargetActivity), R.id.number_picker1, 9);
        MainScreenTest.pickAndPress(a.findViewById(R.id.etTargetActivity), com.obbetia.connect.healthmanager.data.R.id.buttonCancel, R.id.number_picker1, 3);
        MainScreenTest.pick(a.findViewById(R.id.etTargetSleep), R.id.number_picker, 8, R.id.decimal_picker, 1);
        String shown = MainScreenTest.texts(a.getWindow().getDecorView());
        a.finish();
        AppDriver.settle();
        String steps = MainScreenTest.one("select GoalSteps from ASSettings where UserId=1");
        String sleep = MainScreenTest.one("select GoalSleep from ASSettings where UserId=1");
        assertFalse("7000".equals(steps) || "450".equals(sleep));
        AccountTest.settingsRow(ta, label);
        a = new AppDriver().launch(shadowOf(ta).getNextStartedActivity());
        String again = MainScreenTest.texts(a.getWindow().getDecorView());
        assertTrue(again, again.contains("etTargetActivity='" + steps) && again.equals(shown));
    }

    /** Personal info from the settings list: the changed name is saved to the user on "save" and shown when it opens again. */
    @Test
    public void personalInfoIsSavedAndShown() {
        boot();
        MainScreenTest.exec("UPDATE User SET Source=? WHERE UserId=?", "AN019DEV1USE000001", 1); // a user's Source as the app makes it
        open(R.id.nav_settings);
        String label = ta.getString(R.string.lbl_personal_info);
        AccountTest.settingsRow(ta, label);
        Activity a = new AppDriver().launch(shadowOf(ta).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.ed_Profile_firstname)).setText("Anna");
        // the height's unit switched to feet and cancelled
        MainScreenTest.pickAndPress(a.findViewById(R.id.ed_height), com.obbetia.connect.healthmanager.data.R.id.buttonCancel, R.id.text_picker, 1);
        shadowOf(a).clickMenuItem(R.id.action_save);
        AppDriver.settle();
        assertTrue(a.isFinishing());
        assertEquals("Anna", MainScreenTest.one("select FirstName from User where UserId=1"));
        AccountTest.settingsRow(ta, label);
        a = new AppDriver().launch(shadowOf(ta).getNextStartedActivity());
        assertEquals("Anna", ((EditText) a.findViewById(R.id.ed_Profile_firstname)).getText().toString());
    }
}
