package com.dalnenor.bleapi.enums;

/**
 * The last request sent to a BF800 family scale.
 */
public enum SentBF800Command {
    getScaleStatusForUser
}
