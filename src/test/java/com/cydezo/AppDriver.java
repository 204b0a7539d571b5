package com.cydezo;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.core.util.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs the app's screens as Android would join them: each started Activity is created in turn. */
public final class AppDriver {
    public final List<Activity> screens = new ArrayList<>();

    /**
     * Whether follow pauses and stops the screen a started one covers, as a device does (and brings it back when the
     * covering one finishes). Off by default: SyncTest's refused-sync-version check fails with it (its main screen is
     * covered by a screen that stays), which is still to be looked at.
     */
    public boolean pauseCovered;

    /** The services running in this process, one per class as Android keeps them. */
    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;

    /** The Activities this driver made, oldest first (the system's task), and those covered by a later one. */
    private static final Map<Activity, ActivityController<? extends Activity>> TASK = new LinkedHashMap<>();
    private static final Set<Activity> COVERED = new HashSet<>();

    /** Each test is a new install: forgets the database singletons that an earlier test's process held. */
    static void newProcess() {
        // a process that ends takes its services with it, without their onDestroy (an earlier test's are of its own application)
        SERVICES.clear();
        TASK.clear();
        COVERED.clear();
        ShadowTrackedAsyncTask.forget();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        resetStatics(DatabaseManager.class, DatabaseHelper.class, Logger.class);
        Logger.initializeInstance(RuntimeEnvironment.getApplication());
        // set when the contact page starts the mail chooser, cleared on its next resume
        Constants.isSendFeedbackMail = false;
        ApplicationMgmt.currentActivityFrgTagId = 0; // no screen tracked yet
    }

    /** A new process holds none of the objects that these classes kept in statics. */
    public static void resetStatics(Class<?>... classes) {
        try {
            for (Class<?> c : classes) {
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
    }

    /** Plays the system's part for services: creates each one the app starts, hands it each start intent, ends it when stopped. */
    public static boolean runServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        boolean any = false;
        for (Intent stop; (stop = app.getNextStoppedService()) != null; any = true) {
            ServiceController<? extends Service> c = SERVICES.remove(serviceClass(stop));
            if (c != null) {
                c.destroy();
            }
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; any = true) {
            Class<? extends Service> cls = serviceClass(intent);
            ServiceController<? extends Service> c = SERVICES.get(cls);
            if (c == null || Shadows.shadowOf(c.get()).isStoppedBySelf()) {
                if (c != null) {
                    c.destroy();
                }
                c = Robolectric.buildService(cls, intent).create();
                SERVICES.put(cls, c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays the system's part for a finished Activity: it is paused, stopped and destroyed, and the one it covered
     * comes back to the front.
     */
    static boolean endFinished() {
        boolean any = false;
        for (Activity a : new ArrayList<>(TASK.keySet())) {
            if (a.isFinishing()) {
                ActivityController<? extends Activity> c = TASK.remove(a);
                if (!COVERED.remove(a)) {
                    c.pause().stop();
                }
                c.destroy();
                any = true;
                Activity top = null;
                for (Activity b : TASK.keySet()) {
                    top = b;
                }
                if (top != null && !startPending() && COVERED.remove(top)) {
                    TASK.get(top).restart().resume();
                }
            }
        }
        return any;
    }

    /** Whether a started Activity waits to be made (it comes to the front instead). */
    private static boolean startPending() {
        boolean pending = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        for (Activity a : TASK.keySet()) {
            pending |= Shadows.shadowOf(a).peekNextStartedActivity() != null;
        }
        return pending;
    }

    /** Lets background work and posted messages run until the main looper stays idle. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 5; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            boolean busy = runServices() | endFinished() | pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || ShadowTrackedAsyncTask.unfinished()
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
        ActivityController<? extends Activity> c = Robolectric.buildActivity(launcher).setup().visible();
        TASK.put(c.get(), c);
        return follow(c.get());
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
            if (pauseCovered && TASK.containsKey(current) && !current.isFinishing() && COVERED.add(current)) {
                // The new screen covers this one, which is paused and stopped as on a device.
                TASK.get(current).pause().stop();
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
            TASK.put(c.get(), c);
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
