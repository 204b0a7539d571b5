/*
 * Wraps one message string for a progress dialog. The constructor overwrites the empty default, so
 * a null argument comes back as null.
 */
package com.obbetia.connect.healthmanager.core.events;

public class ProgressDialogMessageUpdateEvent {
    private String progressDialogMessage = "";

    public ProgressDialogMessageUpdateEvent(String progressDialogMessage) {
        this.progressDialogMessage = progressDialogMessage;
    }

    public String getProgressDialogMessage() {
        return progressDialogMessage;
    }
}
