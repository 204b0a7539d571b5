package com.obbetia.connect.healthmanager.core.json;

/**
 * A start-up popup as sent in JSON, the same record as NotificationInfo (the PopupOnAppStart
 * row).
 */
public class NotificationDetails extends NotificationInfo {
}
