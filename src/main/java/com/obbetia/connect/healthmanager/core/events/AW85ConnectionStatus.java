/*
 * Carries one connection flag for an activity sensor. The flag is fixed at construction and read
 * back through its only getter.
 */
package com.obbetia.connect.healthmanager.core.events;

public class AW85ConnectionStatus {
    private boolean mConnectionStatus = false;

    public AW85ConnectionStatus(boolean connectionStatus) {
        mConnectionStatus = connectionStatus;
    }

    public boolean getActivitySensorConnectionStatus() {
        return mConnectionStatus;
    }
}
