package com.cydezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs the app's screens as Android would join them: each started Activity is created in turn. */
public final class AppDriver {
    public final List<Activity> screens = new ArrayList<>();

    /** Each test is a new install: forgets the database singletons that an earlier test's process held. */
    static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[] {DatabaseManager.class, DatabaseHelper.class, Logger.class}) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                            && f.getType() != String.class) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        Logger.initializeInstance(RuntimeEnvironment.getApplication());
    }

    /** Lets background work and posted messages run until the main looper stays idle. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 5; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !ShadowLooper.shadowMainLooper().isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the given screen, then follows every screen it starts until one waits for the user. */
    public Activity start(Class<? extends Activity> launcher) {
        newProcess();
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops what earlier runs started but nobody followed
        }
        return follow(Robolectric.buildActivity(launcher).setup().visible().get());
    }

    /** Follows the screens started from {@code activity}; returns the last one reached. */
    public Activity follow(Activity activity) {
        Activity current = activity;
        screens.add(current);
        for (int hops = 0; hops < 10; hops++) {
            settle();
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            current = launch(next);
        }
        settle();
        return current;
    }

    /** Creates the Activity that the Intent names, as the system would. */
    public Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
            screens.add(c.get());
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a PNG of each screen reached under target/screens. */
    public void writeScreens(String prefix) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        for (Activity a : screens) {
            View root = a.getWindow().getDecorView();
            int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(new File(dir, prefix + (n++) + "-" + a.getClass().getSimpleName() + ".png"))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
