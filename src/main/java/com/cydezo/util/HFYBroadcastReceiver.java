/*
 * Adds a flag to the broadcast receiver that callers set and read to track whether it is
 * registered; nothing here updates it.
 */
package com.cydezo.util;

import android.content.BroadcastReceiver;

public abstract class HFYBroadcastReceiver extends BroadcastReceiver {

    private boolean isRegister = false;

    public void setRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }

    public boolean isRegister() {
        return isRegister;
    }
}
