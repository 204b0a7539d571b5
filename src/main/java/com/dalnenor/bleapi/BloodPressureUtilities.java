/*
 * Decodes blood pressure readings that arrive as byte arrays from a Bluetooth LE device into
 * BloodPressureMeasurement objects. Each one is appended to the static list
 * BluetoothLeApi.bloodPressureMeasurements. All four parsers walk the same layout: a flags byte,
 * three two-byte values (systolic, diastolic, mean), an optional seven-byte timestamp, then pulse,
 * user number and a status byte. They differ only in how pulse is read: parseData reads it from
 * two bytes, while the SBM67, SBM37 and SBC53 variants read one byte and skip the next. A
 * too-short array or an unparsable timestamp is caught and logged, and then nothing is added.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Keeps no parse state between calls: each parse builds its own measurement, formatter, buffer and
 * offset, and writes its result only to the static list on BluetoothLeApi.
 */
public class BloodPressureUtilities  {
    private static final String TAG = "BloodPressureUtilities";
    /**
     * Failures go to this logger and also to Logcat under TAG, so both outputs carry the same
     * message and stack trace.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    private BluetoothLeApi mBluetoothLeApi = null;

    public BloodPressureUtilities(BluetoothLeApi mBluetoothLeApi) {
        this.mBluetoothLeApi = mBluetoothLeApi;
    }


    /**
     * Reads the array strictly in order, advancing offset past each field, so every later field's
     * position depends on the two flag bits. The gatt argument is not read here.
     */
    public void parseData(BluetoothGatt gatt, byte[] value){
        try {
            BloodPressureMeasurement mBPMeasurement = new BloodPressureMeasurement();
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between calls or threads. It is lenient by default, so an out-of-range month or day
            // rolls over instead of failing.
            SimpleDateFormat mDateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String dateTime = "";
            int offset = 0;
            // Four-byte scratch buffer reused for every two-byte field. Slots 0 and 1 are never
            // written, so each conversion depends only on the two bytes just copied into slots 2
            // and 3.
            byte[] mBytetemp = {0,0x00,0x00,0x00};
            // The byte is sign-extended into a long, but only bits 0 and 1 are tested, so the sign
            // does not matter.
            long flags = value[offset];
            long mUnitKpa = 0x0001 & flags;
            offset += 1;
            // Bit 0 set means the three pressures arrive in kPa units. Each raw value is
            // multiplied by 7.50061683 and truncated by the int cast. For example, a raw 16 gives
            // 120.0098..., which is stored as 120.
            if(mUnitKpa!=0){
                // The byte at offset goes into the last slot and the byte after it goes before
                // that, so the first byte on the wire is treated as the low byte of the pair.
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                int intSysKpa = BleUtilities.convertBytesToInt(mBytetemp);
                mBPMeasurement.setSystolic((int)(intSysKpa * 7.50061683));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                int intDiaKpa = BleUtilities.convertBytesToInt(mBytetemp);
                mBPMeasurement.setDiastolic((int)(intDiaKpa*7.50061683));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setMad((int)(BleUtilities.convertBytesToInt(mBytetemp)*7.50061683));
                offset += 2;
            }else{
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setSystolic(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setDiastolic(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setMad(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
            }
            // Bit 1 set means a seven-byte timestamp follows: a two-byte year, then one byte each
            // for month, day, hours, minutes and seconds.
            long mTimestampP = 0x0002 & flags;
            if(mTimestampP!=0){
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                // The parts are joined without zero padding, for example "-3-" for a month byte of
                // 3, which the numeric pattern fields still accept when parsing.
                dateTime+=""+BleUtilities.convertBytesToInt(mBytetemp)+"-";
                offset += 2;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+"-";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+" ";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+":";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+":";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset]);
                offset += 1;
                // A ParseException here jumps to the catch, so the whole measurement is dropped
                // rather than stored without a date.
                mBPMeasurement.setMeasurementDate(mDateFormater.parse(dateTime));
            }
            // Pulse is read as a full two-byte value in the same byte order as the pressures.
            mBytetemp[2] = value[offset + 1];
            mBytetemp[3] = value[offset];
            int intPulseP = BleUtilities.convertBytesToInt(mBytetemp);
            mBPMeasurement.setPulse(intPulseP);
            // The pulse field takes two bytes. Without a timestamp, pulse starts at offset 7, and
            // with one at offset 14.
            offset += 2;
            // One byte right after pulse, stored as the user slot the reading belongs to.
            int intUserIDP = BleUtilities.convertByteToInt(value[offset]);
            mBPMeasurement.setUserOnMemory(intUserIDP);
            offset += 1;
            // The raw status byte is stored as is, and two of its bits are also exposed as
            // booleans below.
            byte intBitFlagP = value[offset];
            mBPMeasurement.setMeasurementStatus(intBitFlagP);
            // Bit 0x04 of the status byte sets the heart rhythm disorder flag. Both booleans are
            // always set explicitly, so a clear bit yields false.
            if((0x00000004 & intBitFlagP)!=0){
                mBPMeasurement.setHeartRhythmDisorder(true);
            }else{
                mBPMeasurement.setHeartRhythmDisorder(false);
            }
            // Bit 0x40 of the status byte sets the resting indicator.
            if((0x00000040 & intBitFlagP)!=0){
                mBPMeasurement.setRestingIndicator(true);
            }else{
                mBPMeasurement.setRestingIndicator(false);
            }
            // Reached only if every read and the date parse succeeded, so the list never gets a
            // partly filled measurement.
            BluetoothLeApi.bloodPressureMeasurements.add(mBPMeasurement);


        } catch (Exception e) {
            // Catches any exception. For example, a seven-byte array with the timestamp bit set
            // fails with an index error at the year. The error is logged and swallowed, so callers
            // get no signal beyond the missing list entry.
            Log.d(TAG,"Error parsing blood pressure data",e);
            log.debug("Error parsing blood pressure data",e);
        }
    }

    /**
     * Same decoding as parseData, except pulse is taken from a single byte; only the log text
     * differs otherwise.
     */
    public void parseDataForSBM67(BluetoothGatt gatt, byte[] value){
        try {
            BloodPressureMeasurement mBPMeasurement = new BloodPressureMeasurement();
            SimpleDateFormat mDateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String dateTime = "";
            int offset = 0;
            byte[] mBytetemp = {0,0x00,0x00,0x00};
            long flags = value[offset];
            long mUnitKpa = 0x0001 & flags;
            offset += 1;
            if(mUnitKpa!=0){
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                int intSysKpa = BleUtilities.convertBytesToInt(mBytetemp);
                mBPMeasurement.setSystolic((int)(intSysKpa * 7.50061683));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                int intDiaKpa = BleUtilities.convertBytesToInt(mBytetemp);
                mBPMeasurement.setDiastolic((int)(intDiaKpa*7.50061683));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setMad((int)(BleUtilities.convertBytesToInt(mBytetemp)*7.50061683));
                offset += 2;
            }else{
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setSystolic(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setDiastolic(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setMad(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
            }
            long mTimestampP = 0x0002 & flags;
            if(mTimestampP!=0){
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                dateTime+=""+BleUtilities.convertBytesToInt(mBytetemp)+"-";
                offset += 2;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+"-";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+" ";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+":";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+":";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset]);
                offset += 1;
                mBPMeasurement.setMeasurementDate(mDateFormater.parse(dateTime));
            }

            // Only the first pulse byte is read, so offset still moves by 2 to skip the second.
            // The user byte therefore sits at the same position as in parseData, offset 9 without
            // a timestamp or 16 with one.
            int intPulseP = BleUtilities.convertByteToInt(value[offset]);
            mBPMeasurement.setPulse(intPulseP);
            offset += 2;
            int intUserIDP = BleUtilities.convertByteToInt(value[offset]);
            mBPMeasurement.setUserOnMemory(intUserIDP);
            offset += 1;
            byte intBitFlagP = value[offset];
            mBPMeasurement.setMeasurementStatus(intBitFlagP);
            if((0x00000004 & intBitFlagP)!=0){
                mBPMeasurement.setHeartRhythmDisorder(true);
            }else{
                mBPMeasurement.setHeartRhythmDisorder(false);
            }
            if((0x00000040 & intBitFlagP)!=0){
                mBPMeasurement.setRestingIndicator(true);
            }else{
                mBPMeasurement.setRestingIndicator(false);
            }
            // Appended to the same shared list as parseData, so the list can mix readings decoded
            // by different parsers.
            BluetoothLeApi.bloodPressureMeasurements.add(mBPMeasurement);


        } catch (Exception e) {
            // Same swallow-and-log handling as parseData, with an SBM67-specific message to tell
            // the parsers apart in logs.
            Log.d(TAG,"Error parsing blood pressure data for SBM67",e);
            log.debug("Error parsing blood pressure data for SBM67",e);
        }
    }

    /**
     * Step-for-step identical to parseDataForSBM67, including the one-byte pulse; only the error
     * message differs.
     */
    public void parseDataForSBM37(BluetoothGatt gatt, byte[] value){
        try {
            BloodPressureMeasurement mBPMeasurement = new BloodPressureMeasurement();
            SimpleDateFormat mDateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String dateTime = "";
            int offset = 0;
            byte[] mBytetemp = {0,0x00,0x00,0x00};
            long flags = value[offset];
            long mUnitKpa = 0x0001 & flags;
            offset += 1;
            if(mUnitKpa!=0){
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                int intSysKpa = BleUtilities.convertBytesToInt(mBytetemp);
                mBPMeasurement.setSystolic((int)(intSysKpa * 7.50061683));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                int intDiaKpa = BleUtilities.convertBytesToInt(mBytetemp);
                mBPMeasurement.setDiastolic((int)(intDiaKpa*7.50061683));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setMad((int)(BleUtilities.convertBytesToInt(mBytetemp)*7.50061683));
                offset += 2;
            }else{
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setSystolic(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setDiastolic(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setMad(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
            }
            long mTimestampP = 0x0002 & flags;
            if(mTimestampP!=0){
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                dateTime+=""+BleUtilities.convertBytesToInt(mBytetemp)+"-";
                offset += 2;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+"-";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+" ";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+":";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+":";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset]);
                offset += 1;
                mBPMeasurement.setMeasurementDate(mDateFormater.parse(dateTime));
            }

            // One-byte pulse with the second byte skipped, exactly as in the SBM67 variant.
            int intPulseP = BleUtilities.convertByteToInt(value[offset]);
            mBPMeasurement.setPulse(intPulseP);
            offset += 2;
            int intUserIDP = BleUtilities.convertByteToInt(value[offset]);
            mBPMeasurement.setUserOnMemory(intUserIDP);
            offset += 1;
            byte intBitFlagP = value[offset];
            mBPMeasurement.setMeasurementStatus(intBitFlagP);
            if((0x00000004 & intBitFlagP)!=0){
                mBPMeasurement.setHeartRhythmDisorder(true);
            }else{
                mBPMeasurement.setHeartRhythmDisorder(false);
            }
            if((0x00000040 & intBitFlagP)!=0){
                mBPMeasurement.setRestingIndicator(true);
            }else{
                mBPMeasurement.setRestingIndicator(false);
            }
            BluetoothLeApi.bloodPressureMeasurements.add(mBPMeasurement);


        } catch (Exception e) {
            // Failures are logged with an SBM37 label, and no measurement is added.
            Log.d(TAG,"Error parsing blood pressure data for SBM37",e);
            log.debug("Error parsing blood pressure data for SBM37",e);
        }
    }

    /**
     * Also identical to parseDataForSBM67 apart from the error message, so a layout change must be
     * repeated in all three variants and in parseData.
     */
    public void parseDataForSBC53(BluetoothGatt gatt, byte[] value){
        try {
            BloodPressureMeasurement mBPMeasurement = new BloodPressureMeasurement();
            SimpleDateFormat mDateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String dateTime = "";
            int offset = 0;
            byte[] mBytetemp = {0,0x00,0x00,0x00};
            long flags = value[offset];
            long mUnitKpa = 0x0001 & flags;
            offset += 1;
            if(mUnitKpa!=0){
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                int intSysKpa = BleUtilities.convertBytesToInt(mBytetemp);
                mBPMeasurement.setSystolic((int)(intSysKpa * 7.50061683));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                int intDiaKpa = BleUtilities.convertBytesToInt(mBytetemp);
                mBPMeasurement.setDiastolic((int)(intDiaKpa*7.50061683));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setMad((int)(BleUtilities.convertBytesToInt(mBytetemp)*7.50061683));
                offset += 2;
            }else{
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setSystolic(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setDiastolic(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                mBPMeasurement.setMad(BleUtilities.convertBytesToInt(mBytetemp));
                offset += 2;
            }
            long mTimestampP = 0x0002 & flags;
            if(mTimestampP!=0){
                mBytetemp[2] = value[offset + 1];
                mBytetemp[3] = value[offset ];
                dateTime+=""+BleUtilities.convertBytesToInt(mBytetemp)+"-";
                offset += 2;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+"-";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+" ";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+":";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset])+":";
                offset += 1;
                dateTime+=""+BleUtilities.convertByteToInt(value[offset]);
                offset += 1;
                mBPMeasurement.setMeasurementDate(mDateFormater.parse(dateTime));
            }

            // One-byte pulse read, then a two-byte advance to the user byte.
            int intPulseP = BleUtilities.convertByteToInt(value[offset]);
            mBPMeasurement.setPulse(intPulseP);
            offset += 2;
            int intUserIDP = BleUtilities.convertByteToInt(value[offset]);
            mBPMeasurement.setUserOnMemory(intUserIDP);
            offset += 1;
            byte intBitFlagP = value[offset];
            mBPMeasurement.setMeasurementStatus(intBitFlagP);
            if((0x00000004 & intBitFlagP)!=0){
                mBPMeasurement.setHeartRhythmDisorder(true);
            }else{
                mBPMeasurement.setHeartRhythmDisorder(false);
            }
            if((0x00000040 & intBitFlagP)!=0){
                mBPMeasurement.setRestingIndicator(true);
            }else{
                mBPMeasurement.setRestingIndicator(false);
            }
            // Only a fully decoded reading reaches the shared static list.
            BluetoothLeApi.bloodPressureMeasurements.add(mBPMeasurement);


        } catch (Exception e) {
            // Errors are labelled SBC53 in both logs and otherwise swallowed.
            Log.d(TAG,"Error parsing blood pressure data for SBC53",e);
            log.debug("Error parsing blood pressure data for SBC53",e);
        }
    }


}
