package com.dalnenor.bleapi;

import android.content.IntentFilter;

/**
 * Service of the SAS88 watch. Its requests and answers are those of the SAS89 under the SAS88
 * names ("SAS88_setTimeFormat", "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_settimeformat"),
 * so it is the SAS80 service without the SAS8x answer names, with its own connection flag.
 */
public class ScannerServiceSAS88 extends ScannerService {

    public static boolean AnalogWatchConnected = false;

    @Override
    protected String getModelName() {
        return "SAS88";
    }

    @Override
    protected String getAnswerName(String sas89AnswerName) {
        return sas89AnswerName;
    }

    @Override
    protected void setWatchConnected(boolean isConnected) {
        AnalogWatchConnected = isConnected;
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        return makeModelIntentFilter(ScannerServiceSAS88.class.getName(), "SAS88", false);
    }
}
