package com.obbetia.connect.healthmanager.core.json;

/**
 * One entry of the user's device list in a sync download. The app keeps the list in the
 * SynchronizationResponse and applies nothing from it.
 */
public class UserDevices {
}
