package com.dalnenor.bleapi.exceptions;

/**
 * Thrown when Bluetooth is switched off on the phone.
 */
public class BleNotEnableException extends Exception {
    public BleNotEnableException(String message) {
        super(message);
    }
}
