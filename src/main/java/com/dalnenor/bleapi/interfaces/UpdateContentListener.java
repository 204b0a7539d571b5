package com.dalnenor.bleapi.interfaces;

/**
 * Receives progress text from the Bluetooth layer (connection, services found, data received).
 */
public interface UpdateContentListener {

    void onUpdateContent(String content);
}
