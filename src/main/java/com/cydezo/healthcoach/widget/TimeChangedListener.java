/*
 * Callback interface whose single method receives the current time as a Date.
 */
package com.cydezo.healthcoach.widget;

import java.util.Date;

public interface TimeChangedListener {
    void timeChanged(final Date currentTime);
}
