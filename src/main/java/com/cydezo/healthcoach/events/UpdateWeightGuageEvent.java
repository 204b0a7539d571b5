package com.cydezo.healthcoach.events;

/**
 * Bus event without payload: posted on the notification bus when a weight was taken over on the
 * live-weight screen, so the weight gauge is drawn again.
 */
public class UpdateWeightGuageEvent {
}
