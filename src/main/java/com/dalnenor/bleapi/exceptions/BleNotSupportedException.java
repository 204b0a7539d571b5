package com.dalnenor.bleapi.exceptions;

/**
 * Thrown when the phone has no Bluetooth LE support.
 */
public class BleNotSupportedException extends Exception {
    public BleNotSupportedException(String message) {
        super(message);
    }
}
