/*
 * Decodes a 13-byte temperature notification from a Bluetooth LE thermometer into a
 * TemperatureMeasurement and appends it to the temperatureMeasurements list held by the
 * BluetoothLeApi given to the constructor. parseSFT76Data reads a flag byte, a value in tenths of
 * a degree, a year-month-day-hour-minute-second timestamp and, in sensor mode, a measurement id,
 * and fills in both Celsius and Fahrenheit. A caller can then pass a list of collected entries to
 * prepareTemperatureData. That method rewrites each entry as a fresh record with default
 * bookkeeping fields, stamping creation and global times through getDateFromString.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TemperatureUtilities {

    private static final String TAG = BloodPressureUtilities.class.getSimpleName();
    /**
     * Owner of the list that accepted measurements are appended to; set by the constructor and
     * dereferenced on every accepted record, so a null here fails at the add.
     */
    private BluetoothLeApi mBluetoothLeApi = null;
    private final Logger log = LoggerFactory.getLogger("api_log");


    /**
     * TemperatureUtilities Constructor
     *
     * @param bluetoothLeApi {@link BluetoothLeApi}
     */
    public TemperatureUtilities(BluetoothLeApi bluetoothLeApi) {

        mBluetoothLeApi = bluetoothLeApi;
    }

    /**
     * This method is responsible to parse SFT76 data
     *
     * @param bluetoothGatt {@link BluetoothGatt}
     * @param data          byte[]
     */
    public void parseSFT76Data(BluetoothGatt bluetoothGatt, byte[] data) {
        TemperatureMeasurement temperatureMeasurement = new TemperatureMeasurement();
        byte[] bytes = new byte[data.length];

        // Any other length is ignored: no record is built or added, and no error is reported.
        if (data.length == 13) {

            double ValueofTemp;

            // Flags
            int FlagTABPESensor = 0;
            int FlagC_Unit = 0;
            int FlagBit0 = 0, FlagBit2 = 0, FlagBit7 = 0;

            byte Flag = data[0];


            // Only bits 0, 2 and 7 are used. Shifting the signed byte sign-extends it, but with
            // shifts of at most 7 and the mask of 1 each bit still comes out as 0 or 1; for a flag
            // of 0x85, bits 0, 2 and 7 are all 1.
            for (int i = 0; i < 8; i++) {

                int bitV = (Flag >> i) & 1;


                switch (i) {
                    case 0:
                        // A clear bit 0 means Celsius, so FlagC_Unit is the inverse of the bit.
                        FlagBit0 = bitV;/* unit: 1 = °F, 0 = °C */
                        if (FlagBit0 == 0) {
                            FlagC_Unit = 1;
                        } else {
                            FlagC_Unit = 0;
                        }

                        break;
                    case 2:
                        FlagBit2 = bitV;/* TABPE Sensor Mode */
                        break;
                    case 7:
                        FlagBit7 = bitV;/* fever */
                        break;
                    default:
                        break;
                }
            }

            //normal mode
            if (FlagBit2 == 0) {
                FlagTABPESensor = 0;
            }//TABPE Sensor Mode ON
            else {
                FlagTABPESensor = 1;
            }
            //Temperature value, big endian, in tenths
            byte[] valueBytes = new byte[2];
            // data[2] goes into the first slot and data[1] into the second before the pair is
            // turned into hex text and parsed as base 16; hex "0171" yields 369, and dividing by
            // 10 gives 36.9 degrees.
            valueBytes[1] = data[1];
            valueBytes[0] = data[2];
            ValueofTemp = Double.valueOf(Long.parseLong(BleUtilities.bytesToHex(valueBytes), 16));
            ValueofTemp = ValueofTemp / 10;


            //Time stamp: YMDHMS

            //Year
            valueBytes[1] = data[5];
            // The same two-byte buffer is reused for the year, with data[6] in the first slot and
            // data[5] in the second, parsed as an unsigned base-16 number from 0 to 65535.
            valueBytes[0] = data[6];
            int year = Integer.parseInt(BleUtilities.bytesToHex(valueBytes), 16);
            Log.d("parseSFT76Year", "parseSFT76Year => " + year);

            int month = BleUtilities.convertByteToInt(data[7]);
            Log.d("parseSFT76Month", "parseSFT76Month => " + month);

            int day = BleUtilities.convertByteToInt(data[8]);
            Log.d("parseSFT76Day", "parseSFT76Day => " + day);

            int hour = BleUtilities.convertByteToInt(data[9]);
            Log.d("parseSFT76Hour", "parseSFT76Hour => " + hour);

            int minutes = BleUtilities.convertByteToInt(data[10]);
            Log.d("parseSFT76Minutes", "parseSFT76Minutes => " + minutes);

            int seconds = BleUtilities.convertByteToInt(data[11]);
            Log.d("parseSFT76Seconds", "parseSFT76Seconds => " + seconds);

            // Stays 0 unless flag bit 2 (sensor mode) is set; the call after the if block sets the
            // record's type to this value, which equals the id chosen inside it.
            int MeasurementProgress = 0;
            if (FlagTABPESensor == 1) {
                //ID
                int id;
                // Byte 12 maps 0x02 to 1, 0x09 to 2, 0xFF to 3 and anything else to 0; the (byte)
                // casts let 0xFF match the signed byte -1.
                if (data[12] == (byte) 0x02) {
                    id = 1;
                } else if (data[12] == (byte) 0x09) {
                    id = 2;
                } else if (data[12] == (byte) 0xFF) {
                    id = 3;
                } else {
                    id = 0;
                }
                temperatureMeasurement.setMeasurementType(id);
                MeasurementProgress = id;
            }
            temperatureMeasurement.setMeasurementType(MeasurementProgress);

            // The pattern holds the literal text 00:00:00, so formatting the parsed date gives a
            // day-only string with a zeroed clock.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
            try {
                String strMonth = "" + month;
                String strDay = "" + day;
                String strHour = "" + hour;
                String strMinutes = "" + minutes;
                String strSeconds = "" + seconds;

                // A one-digit value gets a single leading zero, so 7 becomes 07.
                if (strMonth.length() != 2) {

                    strMonth = "0" + strMonth;
                }

                if (strDay.length() != 2) {

                    strDay = "0" + strDay;
                }

                if (strHour.length() != 2) {

                    strHour = "0" + strHour;
                }

                if (strMinutes.length() != 2) {

                    strMinutes = "0" + strMinutes;
                }

                if (strSeconds.length() != 2) {

                    strSeconds = "0" + strSeconds;
                }

                String dateInString = year + "-" + strMonth + "-" + strDay + " 00:00:00";
                // Parsing and then formatting normalises the text. SimpleDateFormat is lenient by
                // default, so an out-of-range value such as month 13 rolls over into the next year
                // instead of throwing.
                Date date = simpleDateFormat.parse(dateInString);

                temperatureMeasurement.setMeasurementDate(simpleDateFormat.format(date));    //yyyy-MM-dd 00:00:00

                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                // Built from the unpadded numbers; the parse and format round trip turns the
                // result into a zero-padded yyyy-MM-dd HH:mm:ss string, so hour 9 comes out as 09.
                dateInString = year + "-" + month + "-" + day + " " + hour + ":" + minutes + ":" + seconds;
                date = simpleDateFormat.parse(dateInString);

                temperatureMeasurement.setMeasurementTime(simpleDateFormat.format(date));    //yyyy-MM-dd HH:mm:ss


            } catch (ParseException e) {
                // A ParseException is only printed. Setters that had not yet run leave their
                // fields as they were, and the empty check further down decides whether the record
                // is kept.
                e.printStackTrace();
            }

            // Both units are filled from the one reading: 36.9 °C gives 36.9 × 1.8 + 32 = 98.42
            // °F, and 98.6 °F gives (98.6 − 32) / 1.8 = 37.0 °C.
            if (FlagC_Unit == 1) {

                temperatureMeasurement.setCelsius(ValueofTemp);

                temperatureMeasurement.setFahrenheit((ValueofTemp * 1.8) + 32.0);
            } else {

                temperatureMeasurement.setCelsius((ValueofTemp - 32.0) / 1.8);
                temperatureMeasurement.setFahrenheit(ValueofTemp);
            }

            // Bit 7 of the flag byte becomes the fever flag.
            if (FlagBit7 == 1) {
                temperatureMeasurement.setHasFever(true);
            } else {
                temperatureMeasurement.setHasFever(false);
            }

            // A record reaches the shared list only when both date and time are set;
            // TextUtils.isEmpty treats null and "" alike as empty.
            if (!TextUtils.isEmpty(temperatureMeasurement.getMeasurementDate()) &&
                    !TextUtils.isEmpty(temperatureMeasurement.getMeasurementTime())) {
                mBluetoothLeApi.temperatureMeasurements.add(temperatureMeasurement);
            }

        }
    }

    /**
     * Replaces every element in place with a new TemperatureMeasurement and returns the same list
     * object. Each copy keeps both temperatures, the fever flag, the date, the time and the type,
     * and resets the remaining fields to fixed defaults. An empty list comes back untouched, and a
     * null list throws at size().
     */
    public ArrayList<TemperatureMeasurement> prepareTemperatureData(ArrayList<TemperatureMeasurement> temperatureMeasurements) {

        if (temperatureMeasurements.size() > 0) {

            for (int i = 0; i < temperatureMeasurements.size(); i++) {


                TemperatureMeasurement measurement = new TemperatureMeasurement();

                measurement.setCelsius(temperatureMeasurements.get(i).getCelsius());
                measurement.setFahrenheit(temperatureMeasurements.get(i).getFahrenheit());
                measurement.setHasFever(temperatureMeasurements.get(i).getHasFever());
                measurement.setMeasurementDate(temperatureMeasurements.get(i).getMeasurementDate());
                measurement.setMeasurementTime(temperatureMeasurements.get(i).getMeasurementTime());
                measurement.setMeasurementType(temperatureMeasurements.get(i).getMeasurementType());

                measurement.setDeviceId(0);
                measurement.setComment("");
                measurement.setIncludeInGraph(true);
                measurement.setIsAddedManually(false);
                measurement.setIsUpdatedManually(false);

                // A new Date is taken for each element, so entries in a long list can carry
                // slightly different stamps; one instant feeds both the local CreatedDate and the
                // UTC GlobalTime.
                Date date = new Date();

                measurement.setCreatedDate(getDateFromString(date, false));
                measurement.setGlobalTime(getDateFromString(date, true));
                measurement.setRevision(0);
                measurement.setIsDeleted(false);
                measurement.setUpdatedSource("");
                measurement.setDeviceClientRelationshipId(0);
                // set keeps the list size unchanged, so indexing by i stays valid for the whole
                // loop.
                temperatureMeasurements.set(i, measurement);
            }
        }
        return temperatureMeasurements;
    }


    /**
     * <p>This method responsible to convert a date to string data.</p>
     *
     * @param date     {@link Date}
     * @param isForUTC boolean
     * @return String
     */
    public String getDateFromString(Date date, boolean isForUTC) {

        String dateStr = null;

        // A null date returns null before any formatter is built.
        if (null == date)
            return null;

        try {
            // isForUTC selects both the pattern and the zone: true puts a literal T between date
            // and time and formats in UTC, while false uses a space and the device's default zone.
            SimpleDateFormat sdf = new SimpleDateFormat(isForUTC ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (isForUTC) {
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            dateStr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dateStr;
    }
}
