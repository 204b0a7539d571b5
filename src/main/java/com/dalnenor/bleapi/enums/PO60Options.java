package com.dalnenor.bleapi.enums;

/**
 * The pulse oximeter request in progress, so its answer can be told apart.
 */
public enum PO60Options {
    getMeasurementDataPO60,
    getNextMeasuremenDataPO60
}
