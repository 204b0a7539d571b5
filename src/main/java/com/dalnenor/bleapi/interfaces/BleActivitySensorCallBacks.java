package com.dalnenor.bleapi.interfaces;

import java.util.Map;

/**
 * Callbacks of the activity sensor (AS80 family) data transfer, in the order the transfer runs:
 * today's data, user settings and alarm writes, step history, then sleep history.
 */
public interface BleActivitySensorCallBacks {

    /**
     * Today's activity record and the number of step and sleep records stored on the sensor.
     */
    void didGetActivityDataForToday(byte[] stepData, int totalNoOfStep, int totalNoOfSleep);

    void didSettingWrittenSuccessfully();

    void didAlarmSetSuccessfully();

    /**
     * All step history records received so far, one row per day, oldest request first.
     */
    void didGetStepData(byte[][] stepData);

    void onStartReadingSleepData();

    void onUpdateSleepDataTransferDetails(float percentage);

    /**
     * Sleep values per date; each inner map takes a slot time to the sensor's sleep value.
     */
    void didGetSleepMeasurements(Map<String, Map<String, Integer>> sleepData);

    void onStopReadingSleepData();
}
