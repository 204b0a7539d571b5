package com.cydezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Issue 7, the drawer: each of its pages opened from the overview through the NavigationView's own item views. */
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
}
