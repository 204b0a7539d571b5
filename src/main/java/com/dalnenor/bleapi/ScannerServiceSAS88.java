package com.dalnenor.bleapi;

import android.content.Intent;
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

    /**
     * The SAS88 screens give height, weight and step length in hundredths (cm * 100, kg * 100) as
     * for the SAS80; the personal info frame takes whole cm and kg.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("SAS88_PersonalInfo", false)) {
            intent.putExtra(HEIGHT, intent.getIntExtra(HEIGHT, 0) / 100);
            intent.putExtra(WEIGHT, intent.getIntExtra(WEIGHT, 0) / 100);
            intent.putExtra(STEP_LENGTH, intent.getIntExtra(STEP_LENGTH, 0) / 100);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void setWatchConnected(boolean isConnected) {
        AnalogWatchConnected = isConnected;
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        return makeModelIntentFilter(ScannerServiceSAS88.class.getName(), "SAS88", false);
    }
}
