/*
 * Holds an Android Context and a logger for pulse oximeter data. The constructor stores the given
 * context and writes one info line when the object is created.
 */
package com.cydezo.healthcoach.po60;

import android.content.Context;

import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.PulseOximeterMeasurements;

import java.util.ArrayList;

public class BlePO60Data {
    /**
     * Logs to the shared "api_log" channel, not to a channel named after this class.
     */
    private final Logger logger = LoggerFactory.getLogger("api_log");
    private static final String TAG = "BlePO60Data";

    private Context mContext = null;

    public BlePO60Data(Context context) {
        mContext = context;
        logger.info("Initializing BlePoData");
    }

    public void insertPoMeasurements(ArrayList<PulseOximeterMeasurements> mMeasurementList,int userId) {
        Enumeration.Device.PO60.getValue();
    }

}
