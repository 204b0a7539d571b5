package com.obbetia.connect.healthmanager.core.events;

/**
 * Bus event without payload: posting it tells the subscribed screens to reload what they show.
 */
public class UpdateBloodPressurePortraitGraphEvent {
}
