package com.cydezo;

import android.os.AsyncTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Robolectric's AsyncTask shadow that also keeps each started task until it has finished, so that AppDriver.settle
 * waits for work handed to an idle pool thread that has not yet picked it up (the pool counts it nowhere then).
 */
@Implements(AsyncTask.class)
public class ShadowTrackedAsyncTask<Params, Progress, Result> extends ShadowPausedAsyncTask<Params, Progress, Result> {
    private static final Set<AsyncTask<?, ?, ?>> STARTED = new HashSet<>();

    @RealObject
    private AsyncTask<Params, Progress, Result> task;

    @Implementation
    @Override
    @SafeVarargs
    protected final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        synchronized (STARTED) {
            STARTED.add(task);
        }
        return super.executeOnExecutor(executor, params);
    }

    /** Whether a started task has yet to run its onPostExecute or onCancelled. */
    static boolean unfinished() {
        synchronized (STARTED) {
            STARTED.removeIf(t -> t.getStatus() == AsyncTask.Status.FINISHED);
            return !STARTED.isEmpty();
        }
    }

    /** A new process has started none (Robolectric runs no resetter of a shadow that a test adds). */
    static void forget() {
        synchronized (STARTED) {
            STARTED.clear();
        }
    }
}
