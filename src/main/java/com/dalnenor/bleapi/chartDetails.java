/*
 * Chart point pairing an integer value with its time text, a sleep-mode number and a timestamp,
 * sortable by timestamp and passable between Android components as a Parcelable.
 */
package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class chartDetails implements Comparable<chartDetails>, Parcelable {

    int ByteValue;
    String MeasurementTime;
    Date timestamp;
    int SleepMode;

    /**
     * Compares the other object's timestamp with this one's, so a sort puts the latest timestamp
     * first; a null timestamp on either side throws.
     */
    @Override
    public int compareTo(chartDetails o) {

        return o.getTimestamp().compareTo(getTimestamp());
    }


    public chartDetails(int byteValue, String measurementTime, int slepmode, Date timestamp) {

        this.ByteValue = byteValue;
        this.MeasurementTime = measurementTime;
        this.SleepMode = slepmode;
        this.timestamp = timestamp;

    }

    /**
     * Reads the fields in the same order writeToParcel writes them (int, string, int, then the
     * timestamp as epoch milliseconds); changing one order without the other corrupts the restored
     * values.
     */
    protected chartDetails(Parcel in) {
        ByteValue = in.readInt();
        MeasurementTime = in.readString();
        SleepMode = in.readInt();
        timestamp = new Date(in.readLong());
    }

    public static final Creator<chartDetails> CREATOR = new Creator<chartDetails>() {
        @Override
        public chartDetails createFromParcel(Parcel in) {
            return new chartDetails(in);
        }

        @Override
        public chartDetails[] newArray(int size) {
            return new chartDetails[size];
        }
    };

    public Date getTimestamp() {

        return timestamp;
    }

    public void setTimestamp(Date timestamp) {

        this.timestamp = timestamp;
    }

    public int getByteValue() {

        return ByteValue;
    }

    public void setByteValue(int Value) {

        this.ByteValue = Value;
    }

    public String getMeasurementTime() {

        return MeasurementTime;
    }

    public void setMeasurementTime(String measurementTime) {

        this.MeasurementTime = measurementTime;
    }

    public int getSleepMode() {

        return SleepMode;
    }

    public void setSleepMode(int sleepMode) {

        this.SleepMode = sleepMode;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ByteValue);
        parcel.writeString(MeasurementTime);
        parcel.writeInt(SleepMode);
        // A null timestamp makes this throw, so every instance that is parcelled needs one.
        parcel.writeLong(timestamp.getTime());
    }
}
