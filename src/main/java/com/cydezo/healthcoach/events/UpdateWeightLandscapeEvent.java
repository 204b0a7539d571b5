package com.cydezo.healthcoach.events;

/**
 * Bus event without payload: posted on the notification bus after new scale measurements were
 * stored, so the landscape weight chart and data list load them again.
 */
public class UpdateWeightLandscapeEvent {
}
