/*
 * Names the two thumb states a widget can report: pressed and released.
 */
package com.cydezo.healthcoach.widget;

public enum ThumbEvent {
	THUMB_PRESSED,
	THUMB_RELEASED
}
