/*
 * Decodes glucose meter payloads into per-reading records and meal-timing markers, and stores both
 * in maps held by the BluetoothLeApi passed to the constructor. parseGlucoseMeasurementData reads
 * a flags byte, a sequence number, a timestamp, an optional minute offset and a concentration. It
 * derives the value in both mg/dL and mmol/L and stores a GlucoseMeasurements under that sequence
 * number. parseGlucoseMeasurementContextData reads a context payload carrying the same sequence
 * number and stores a meal-timing code for it, so the two maps can be joined on that number. Both
 * methods catch any Exception, log it and store nothing for that payload.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class contain utilities related to glucose
 */
public class GlucoseUtilities {

    private static final String TAG = GlucoseUtilities.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Owner of the glucoseMeasurementsList and glucoseMeasurementContextMap that both parse
     * methods write into. It must be non-null before a parse, or the final put throws and the
     * catch swallows it.
     */
    private BluetoothLeApi mBluetoothLeApi = null;

    public GlucoseUtilities(BluetoothLeApi bluetoothLeApi){
        this.mBluetoothLeApi = bluetoothLeApi;
    }

    /**
     * Parse the glucose meter measurements data and prepare the measurements bean
     *
     * @param gatt           object of BluetoothGatt
     * @param data           data containing the glucose meter measurements data
     * @param deviceSerialNo device serial number
     */
    public void parseGlucoseMeasurementData(final BluetoothGatt gatt, final byte[] data, final String deviceSerialNo) {
        try {

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            GlucoseMeasurements glucoseMeasurements = new GlucoseMeasurements();
            // Four-byte scratch buffer for multi-byte fields. A two-byte field is written into
            // slots 2 and 3, with slots 0 and 1 left zero, before BleUtilities.convertBytesToInt
            // reads it; it is re-zeroed before each new field.
            byte[] temp = {0x00, 0x00, 0x00, 0x00};
            byte[] flagbits = {data[0]};

            boolean TimeOffset_Flag = false;
            boolean TypeAndLocation_Flag = false;
            String SugerUnit = "mmol/L";
            boolean contextFlag = false;
            // Only bits 0, 1, 2 and 4 of the flags byte are examined. A clear bit 2 selects mg/dL
            // and a set one keeps mmol/L; for example, flags 0x11 means a time offset is present,
            // context information follows, and the unit is mg/dL.
            for (int x = 0; x < 8; x++) {
                int temp_value = (int) (flagbits[0] & (1L << x));
                if (x == 0 && temp_value != 0) {
                    TimeOffset_Flag = true;
                }
                if (x == 1 && temp_value != 0) {
                    TypeAndLocation_Flag = true;
                }
                if (x == 2 && temp_value == 0) {
                    SugerUnit = "mg/dL";
                }
                if (x == 4 && temp_value != 0) {
                    contextFlag = true;
                }
            }
            glucoseMeasurements.setContextInformationFollows(contextFlag);

            // Sequence

            temp[2] = data[2];
            // The sequence number arrives low byte first in data[1..2], so the bytes are placed in
            // reversed order: data[1]=0x05 and data[2]=0x01 are laid out as 0x01 then 0x05.
            temp[3] = data[1];
            int sequenceNumber = BleUtilities.convertBytesToInt(temp);
            glucoseMeasurements.setSequenceNumber(sequenceNumber);


            // Date

            temp = new byte[]{0x00, 0x00, 0x00, 0x00};
            temp[2] = data[4];
            temp[3] = data[3];

            // Year uses the same reversed two-byte layout from data[3..4], while month through
            // seconds are single bytes at positions 5 to 9.
            int year = BleUtilities.convertBytesToInt(temp);
            int month = BleUtilities.convertByteToInt(data[5]);
            int date = BleUtilities.convertByteToInt(data[6]);
            int hours = BleUtilities.convertByteToInt(data[7]);
            int minutes = BleUtilities.convertByteToInt(data[8]);
            int seconds = BleUtilities.convertByteToInt(data[9]);


            // The fields are joined without zero padding, which SimpleDateFormat parsing accepts
            // for numeric fields. Text that does not fit the pattern throws ParseException, and
            // the catch then skips the whole reading.
            Date dtObj = inputFormat.parse(year + "-" + month + "-" + date + " " + hours + ":" + minutes + ":" + seconds);

            glucoseMeasurements.setMeasurementDate(dtObj);
            glucoseMeasurements.setMeasurementTimeWithDate(dtObj);


            int indexToMove = 10;
            temp = new byte[]{0x00, 0x00, 0x00, 0x00};

            // When bit 0 is set the concentration is read from byte 12, otherwise from byte
            // 10. The signed offset, in minutes, is added to the measurement time.
            if (TimeOffset_Flag) {
                temp[2] = data[11];
                temp[3] = data[10];
                // The offset is signed, so the cast to short restores negative values: if the
                // helper yields 0xFFF6, the cast gives -10 and the time moves back 600000 ms. Both
                // date setters are updated again so they stay equal.
                short timeOffset = (short) BleUtilities.convertBytesToInt(temp);
                dtObj = new Date(dtObj.getTime() + timeOffset * 60000L);
                glucoseMeasurements.setMeasurementDate(dtObj);
                glucoseMeasurements.setMeasurementTimeWithDate(dtObj);
                indexToMove = 12;
            }


            int index = indexToMove;
            temp = new byte[]{0x00, 0x00, 0x00, 0x00};
            // Only the low four bits of the second concentration byte are kept, by shifting left
            // and then right within a byte, and they sit above the first byte; the upper four bits
            // of that byte never reach val.
            temp[2] = (byte) (data[index + 1] << 4);
            temp[2] = (byte) (temp[2] >> 4);
            temp[3] = data[index + 0];
            float val = (float) BleUtilities.convertBytesToInt(temp);


            // Sugar Level
            if (SugerUnit.equals("mg/dL")) {        //Sugar level unit mg/dL
                glucoseMeasurements.setSugarLevelMgDL(val);
                double sugarLevelMmol = Math.round(BleUtilities.convertMgdlToMmol(glucoseMeasurements.getSugarLevelMgDL()) * 10.0) / 10.0;
                glucoseMeasurements.setSugarLevelMMOLL(sugarLevelMmol);
            } else if (SugerUnit.equals("mmol/L"))        //Sugar level unit mmol/L
            {
                // The mmol/L raw value is taken as tenths, so raw 55 gives 5.5 mmol/L, and mg/dL
                // is then derived from that rounded figure. The mg/dL branch works the other way
                // round and rounds the derived mmol/L to one decimal.
                double sugarLevelMmol = Math.round((val / 10) * 10) / 10.0;
                glucoseMeasurements.setSugarLevelMMOLL(sugarLevelMmol);
                glucoseMeasurements.setSugarLevelMgDL(BleUtilities.convertMmolToMgdl(glucoseMeasurements.getSugarLevelMMOLL()));
            }
            // Skips the two concentration bytes so that index points at the type and location
            // byte.
            index += 2;        //location

            if (TypeAndLocation_Flag) {
                // The type is kept in the low four bits of this byte.
                BleUtilities.convertByteToInt((byte) ((byte) (data[index] << 4) >> 4));    //Type
            }

            glucoseMeasurements.setSerialNumber(deviceSerialNo);

            Log.d(TAG, String.format("SequenceNumber: %d, Date: %s, GlucoseUnit:%s, SugerLevel(mgdL): %d, SugerLevel(mmol/L): %.5f",
                    glucoseMeasurements.getSequenceNumber(),
                    inputFormat.format(dtObj),
                    SugerUnit,
                    (int) glucoseMeasurements.getSugarLevelMgDL(),
                    glucoseMeasurements.getSugarLevelMMOLL()));

            // add glucose measurements object with sequence number to the map.
            mBluetoothLeApi.glucoseMeasurementsList.put(sequenceNumber, glucoseMeasurements);

        } catch (Exception ex) {
            Log.d(TAG, "Error parsing Glucose data", ex);
            log.debug("Error parsing Glucose data", ex);
        }
    }

    /**
     * Parse the glucose meter measurement context data and update the measurements bean with context information
     *
     * @param gatt object of BluetoothGatt
     * @param data data containing the glucose meter measurement context data
     */
    public void parseGlucoseMeasurementContextData(final BluetoothGatt gatt, final byte[] data) {
        try {
            byte[] temp = {0x00, 0x00, 0x00, 0x00};
            byte[] flagbits = {data[0]};
            boolean context_Occured = false;
            boolean Carbo_Value_Flag = false;
            boolean exercise_flag = false;
            // Only bits 0, 1 and 7 of the context flags byte are examined.
            for (int x = 0; x < 8; x++) {
                int temp_value = (int) (flagbits[0] & (1L << x));
                if (x == 0 && temp_value != 0) {
                    context_Occured = true;
                }

                if (x == 1 && temp_value != 0) {
                    Carbo_Value_Flag = true;
                }

                if (x == 7 && temp_value != 0) {
                    exercise_flag = true;
                }

            }
            temp[2] = data[2];
            temp[3] = data[1];
            int sequenceNumber = BleUtilities.convertBytesToInt(temp);

            // j starts after the flags byte and the two sequence bytes. A set bit 7 skips one more
            // byte and a set bit 0 skips three before the meal byte is reached. Flags 0x83 read
            // data[7], while flags 0x02 read data[3].
            int j = 3;
            if (exercise_flag) {
                j += 1;
            }
            if (context_Occured) {
                j += 3;
            }
            // Stays 0 when bit 1 is clear or the raw byte is not 0, 1, 2 or 4; for example, raw 3
            // leaves 0.
            int value = 0;
            if (Carbo_Value_Flag) {
                int rawValue = BleUtilities.convertByteToInt(data[j]);
                if (rawValue == 0)
                    value = GlucoseMealTiming.NONE.getMealTiming();

                if (rawValue == 1)
                    value = GlucoseMealTiming.PRE.getMealTiming();

                if ((rawValue == 2))
                    value = GlucoseMealTiming.POST.getMealTiming();

                if ((rawValue == 4))
                    value = GlucoseMealTiming.GENERAL_MARK.getMealTiming();
            }

            Log.d(TAG, String.format("SequenceNumber : %d, Marking: %d", sequenceNumber, value));
            // The sequence number is the key that links this marker to the record stored by
            // parseGlucoseMeasurementData.
            mBluetoothLeApi.glucoseMeasurementContextMap.put(sequenceNumber, value);

        } catch (Exception ex) {
            Log.d(TAG, "Error parsing Glucose data", ex);
            log.debug("Error parsing Glucose data", ex);
        }
    }
}
