/*
 * Turns a pulse oximeter history download into POMeasurements records. getModelData slices the raw
 * bytes into 24-byte chunks held in listByteArr. addChunkByteToArray decodes the head chunk,
 * removes it and calls itself for the next, so chunks are decoded in order with one recursion
 * level per chunk. Each record gets start and end timestamps, minimum, maximum and average SpO2
 * and pulse values, and fixed bookkeeping defaults, and is kept only if its start day is not after
 * today. Records build up in dataArray, which is never cleared, so each call returns every record
 * this instance has decoded so far.
 */
package com.dalnenor.bleapi;

import android.text.TextUtils;
import android.util.Log;

import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PulseOximeterUtilities {

    /**
     * Callers receive this same list object, not a copy, so later calls add entries to lists they
     * already hold.
     */
    ArrayList<POMeasurements> dataArray = new ArrayList<POMeasurements>();

    /**
     * Pending chunks. addChunkByteToArray removes index 0 on each pass, so getModelData must fill
     * this list before that method runs; otherwise the call throws.
     */
    ArrayList<byte[]> listByteArr = null;

    public ArrayList<POMeasurements> getModelData(byte[] data) {

        listByteArr = new ArrayList<>();
        // divide data in byte array of size 24
        int datalength = data.length;
        byte[] temp = new byte[datalength];
        System.arraycopy(data, 0, temp, 0, data.length);
        //size at which the data array is to be copied at a time
        int chunkSize = 24;
        for (int i = 0; i < datalength; i += chunkSize) {
            Log.e("datalength", "datalength => " + datalength + " chuncksize => " + i);
            // Only whole chunks are kept: a 50-byte input yields two chunks and its last 2 bytes
            // are ignored. Input shorter than 24 bytes yields none, and the unchanged dataArray is
            // returned.
            if (datalength - i >= chunkSize) {
                Log.e("InsideAddChunk", "InsideAddChunk");
                byte[] temparr = new byte[chunkSize];
                System.arraycopy(temp, i, temparr, 0, chunkSize);
                listByteArr.add(temparr);
            }
        }
        Log.e("SIZE OF TOTAL>>", "" + listByteArr.size());

        if (listByteArr.size() > 0) {
            return addChunkByteToArray(listByteArr.get(0));
        } else {
            return dataArray;
        }
    }

    public ArrayList<POMeasurements> addChunkByteToArray(byte[] chunk) {
        POMeasurements mPOMeasurement = new POMeasurements();
        //***********************Set Latest reads from chunk byte array**************************

        byte startY = chunk[2];
        // Chunk layout: bytes 2-7 hold the start year (offset from 2000), month, day, hour, minute
        // and second, and bytes 8-13 hold the same for the end. Byte 14 is the flags, 17-19 are
        // SpO2 maximum, minimum and average, and 20-22 are pulse maximum, minimum and average.
        // Bytes 0, 1, 15, 16 and 23 are not read.
        int year = BleUtilities.convertByteToInt(startY) + 2000;
        Log.e("Year :", " byte " + startY + " Original  " + year);

        byte startM = chunk[3];
        int month = BleUtilities.convertByteToInt(startM);
        Log.e("Month :", " byte " + startM + " Original  " + month);

        byte startD = chunk[4];
        int sDay = BleUtilities.convertByteToInt(startD);
        Log.e("Start Day :", " byte " + startD + " Original  " + BleUtilities.convertByteToInt(startD));

        byte startHr = chunk[5];
        int sHour = BleUtilities.convertByteToInt(startHr);
        Log.e("Start Hour :", " byte " + startHr + " Original  " + BleUtilities.convertByteToInt(startHr));

        byte startMnt = chunk[6];
        int sMin = BleUtilities.convertByteToInt(startMnt);
        Log.e("Start Minutes :", " byte " + startMnt + " Original  " + BleUtilities.convertByteToInt(startMnt));

        byte startSec = chunk[7];
        int sSec = BleUtilities.convertByteToInt(startSec);
        Log.e("Start Seconds :", " byte " + startSec + " Original  " + BleUtilities.convertByteToInt(startSec));

        byte endY = chunk[8];
        int eYear = BleUtilities.convertByteToInt(endY) + 2000;
        Log.e("End Year :", " byte " + endY + " Original  " + eYear);

        byte endM = chunk[9];
        int eMonth = BleUtilities.convertByteToInt(endM);
        Log.e("End Month :", " byte " + endM + " Original  " + BleUtilities.convertByteToInt(endM));

        byte endD = chunk[10];
        int eDay = BleUtilities.convertByteToInt(endD);
        Log.e("End Day :", " byte " + endD + " Original  " + BleUtilities.convertByteToInt(endD));

        byte endHr = chunk[11];
        int eHour = BleUtilities.convertByteToInt(endHr);
        Log.e("End Hour :", " byte " + endHr + " Original  " + BleUtilities.convertByteToInt(endHr));

        byte endMnt = chunk[12];
        int eMin = BleUtilities.convertByteToInt(endMnt);
        Log.e("End Minutes :", " byte " + endMnt + " Original  " + BleUtilities.convertByteToInt(endMnt));

        byte endSec = chunk[13];
        int eSec = BleUtilities.convertByteToInt(endSec);
        Log.e("End Seconds :", " byte " + endSec + " Original  " + BleUtilities.convertByteToInt(endSec));

        //######RANGE OF BIT   B0 - B7
        byte flagsbyte = chunk[14];
        int checkFLAGValue = BleUtilities.convertByteToInt(flagsbyte);
        int index = 0;
        // A zero flags byte takes the plain path below. Otherwise the byte is expanded into
        // binaryVals most significant bit first, padded with zeros to eight entries, so
        // binaryVals[2], [3] and [4] are bits 5, 4 and 3. Flags 0x20 give "100000", two padding
        // zeros, and binaryVals[2]=1.
        if (checkFLAGValue > 0) {
            String input = Integer.toBinaryString(checkFLAGValue);
            Integer[] binaryVals = new Integer[8];
            for (int i = 0; i < 8; i++) {
                if (8 - i > input.length()) {
                    binaryVals[i] = 0;
                    index += 1;
                }
            }
            for (int i = 0; i < input.length(); i++) {
                binaryVals[index] = Integer.parseInt(String.valueOf(input.charAt(i)));
                index += 1;
            }
            String maxPR = "" + BleUtilities.convertByteToInt(chunk[20]);
            String minPR = "" + BleUtilities.convertByteToInt(chunk[21]);
            String meanPR = "" + BleUtilities.convertByteToInt(chunk[22]);
            // Each of those three bits adds 128 to its pulse byte; with bit 5 set, a raw maximum
            // of 30 becomes 158.
            if (binaryVals[2] == 1) {
                maxPR = "" + (BleUtilities.convertByteToInt(chunk[20]) + 128);
            }
            if (binaryVals[3] == 1) {
                minPR = "" + (BleUtilities.convertByteToInt(chunk[21]) + 128);
            }
            if (binaryVals[4] == 1) {
                meanPR = "" + (BleUtilities.convertByteToInt(chunk[22]) + 128);
            }
            mPOMeasurement.setPulseMaxVal(Integer.parseInt(maxPR));
            mPOMeasurement.setPulseMinVal(Integer.parseInt(minPR));
            mPOMeasurement.setPulseAvgVal(Integer.parseInt(meanPR));
        } else {
            // With no flag bits set, the three pulse bytes are used exactly as read.
            byte prMax = chunk[20];
            int valRangeMax = BleUtilities.convertByteToInt(prMax);
            mPOMeasurement.setPulseMaxVal(valRangeMax);
            Log.e("PRMax val :", " byte " + prMax + " Original  " + BleUtilities.convertByteToInt(prMax));

            byte prMin = chunk[21];
            int valRangeMin = BleUtilities.convertByteToInt(prMin);
            mPOMeasurement.setPulseMinVal(valRangeMin);
            Log.e("Pr min val :", " byte " + prMin + " Original  " + BleUtilities.convertByteToInt(prMin));

            byte prAvg = chunk[22];
            int valRangeAvg = BleUtilities.convertByteToInt(prAvg);
            mPOMeasurement.setPulseAvgVal(valRangeAvg);
            Log.e("Pr avg :", " byte " + prAvg + " Original  " + BleUtilities.convertByteToInt(prAvg));
        }
        // The SpO2 values get no flag adjustment on either path.
        byte spMax = chunk[17];
        int spMaxValRange = BleUtilities.convertByteToInt(spMax);
        mPOMeasurement.setSPO2MaxVal(spMaxValRange);
        Log.e("Sp02 Max :", " byte " + spMax + " Original  " + BleUtilities.convertByteToInt(spMax));

        byte spMin = chunk[18];
        int spMinValRange = BleUtilities.convertByteToInt(spMin);
        mPOMeasurement.setSPO2MinVal(spMinValRange);
        Log.e("SpO2 Min :", " byte " + spMin + " Original  " + BleUtilities.convertByteToInt(spMin));

        byte spAvg = chunk[19];
        int spAvgValRange = BleUtilities.convertByteToInt(spAvg);
        mPOMeasurement.setSPO2AvgVal(spAvgValRange);
        Log.e("Sp02 Avg :", " byte " + spAvg + " Original  " + BleUtilities.convertByteToInt(spAvg));


        // Every field is padded to at least two digits, so month 5 gives "05". The date strings
        // hold the same day at midnight, while the time strings carry the full clock time.
        String startTime = getDigitWithPrefixZero(year) + "-" + getDigitWithPrefixZero(month) + "-" + getDigitWithPrefixZero(sDay) + " " + getDigitWithPrefixZero(sHour) + ":" + getDigitWithPrefixZero(sMin) + ":" + getDigitWithPrefixZero(sSec);
        String startDate = getDigitWithPrefixZero(year) + "-" + getDigitWithPrefixZero(month) + "-" + getDigitWithPrefixZero(sDay) + " 00:00:00";

        mPOMeasurement.setStartDate(startDate);
        mPOMeasurement.setStartTime(startTime);

        String enddate = getDigitWithPrefixZero(eYear) + "-" + getDigitWithPrefixZero(eMonth) + "-" + getDigitWithPrefixZero(eDay) + " 00:00:00";
        String endtime = getDigitWithPrefixZero(eYear) + "-" + getDigitWithPrefixZero(eMonth) + "-" + getDigitWithPrefixZero(eDay) + " " + getDigitWithPrefixZero(eHour) + ":" + getDigitWithPrefixZero(eMin) + ":" + getDigitWithPrefixZero(eSec);


        mPOMeasurement.setEndDate(enddate);
        mPOMeasurement.setEndTime(endtime);
        mPOMeasurement.setComment("");
        mPOMeasurement.setIncludeInGraph(true);
        mPOMeasurement.setIsAddedManually(false);
        mPOMeasurement.setIsUpdatedManually(false);
        // One instant is formatted twice: once in local time with a space separator, and once in
        // UTC with a T separator and no zone suffix.
        Date currdate = new Date();
        mPOMeasurement.setCreatedDate(getDateFromString(currdate, false));
        mPOMeasurement.setGlobalTime(getDateFromString(currdate, true));
        mPOMeasurement.setRevision(0);
        mPOMeasurement.setIsDeleted(false);
        mPOMeasurement.setUpdatedSource("");
        mPOMeasurement.setDeviceClientRelationshipSource("");
        // The head chunk is removed before the filter below, so a rejected record still moves on
        // to the next chunk.
        listByteArr.remove(0);
        // In this pattern "00:00:00" is literal text, matching the midnight suffix that every
        // startDate carries.
        SimpleDateFormat format4 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        Date startDateConverted = null;
        try {
            startDateConverted = format4.parse(mPOMeasurement.getStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        /*remove future dates present in oximeter*/
        if ((startDateConverted.compareTo(new Date()) <= 0) && !TextUtils.isEmpty(mPOMeasurement.getStartDate()) && !TextUtils.isEmpty(mPOMeasurement.getStartTime()) && !TextUtils.isEmpty(mPOMeasurement.getEndDate()) && !TextUtils.isEmpty(mPOMeasurement.getEndTime())) {
            // The record is kept when midnight of its start day is at or before now, so a record
            // that starts later today still passes.
            dataArray.add(mPOMeasurement);
        }
        if (listByteArr.size() > 0) {
            // The return value of the recursive call is not needed, because it is the same
            // dataArray returned below.
            addChunkByteToArray(listByteArr.get(0));
        }
        return dataArray;
    }


    /**
     * Formats the given date and returns null for null input or a formatting failure. With isUTC
     * set, the time zone is switched to UTC and the date and time are separated by a T instead of
     * a space.
     */
    public String getDateFromString(Date d, boolean isUTC) {
        if (d != null) {
            try {
                SimpleDateFormat format3 = new SimpleDateFormat(isUTC ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                if (isUTC) {
                    format3.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return format3.format(d);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Normalizes a "yyyy-MM-dd HH:mm:ss" string by parsing and reformatting it. Default lenient
     * parsing rolls out-of-range fields over, so a time of 10:61:00 comes back as 11:01:00. Null,
     * empty or unparseable input gives null.
     */
    public String getDateFromString(String strDate) {
        if (strDate != null && !strDate.equalsIgnoreCase("")) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return fmt.format(fmt.parse(strDate));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Only values below 10 are padded: 7 gives "07" and 12 gives "12".
     */
    public String getDigitWithPrefixZero(int v) {
        if (v < 10) {
            return "0" + v;
        } else {
            return String.valueOf(v);
        }
    }

}
