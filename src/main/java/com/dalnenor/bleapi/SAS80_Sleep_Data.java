package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class represents SAS80 sleep data.
 * It contains information about the date, sleep time, rest time, and sleep target time.
 * Additionally, it holds a list of data points represented by the {@link SleepData} class.
 */
public class SAS80_Sleep_Data implements Parcelable {
    private String date;
    private int sleepTimeOfTheDay;
    private int restTimeOfTheDay;
    private int sleepTargetHour;
    private int sleepTargetMinute;

    /**
     * Returns the held list itself, not a copy, so callers share it with this instance.
     */
    public ArrayList<SleepData> getSleepData() {
        return sleepData;
    }

    public void setSleepData(ArrayList<SleepData> sleepData) {
        this.sleepData = sleepData;
    }

    private ArrayList<SleepData> sleepData;
    public SAS80_Sleep_Data()
    {
    }

    public int getSleepTimeOfTheDay() {
        return sleepTimeOfTheDay;
    }

    public void setSleepTimeOfTheDay(int sleepTimeOfTheDay) {
        this.sleepTimeOfTheDay = sleepTimeOfTheDay;
    }

    public int getRestTimeOfTheDay() {
        return restTimeOfTheDay;
    }

    public void setRestTimeOfTheDay(int restTimeOfTheDay) {
        this.restTimeOfTheDay = restTimeOfTheDay;
    }

    public int getSleepTargetHour() {
        return sleepTargetHour;
    }

    public void setSleepTargetHour(int sleepTargetHour) {
        this.sleepTargetHour = sleepTargetHour;
    }

    public int getSleepTargetMinute() {
        return sleepTargetMinute;
    }

    public void setSleepTargetMinute(int sleepTargetMinute) {
        this.sleepTargetMinute = sleepTargetMinute;
    }

    /**
     * Returns the same CREATOR instance that Android reads by field name during unparcelling.
     */
    public static Creator<SAS80_Sleep_Data> getCREATOR() {
        return CREATOR;
    }

    /**
     * Reads fields in the order writeToParcel writes them: sleep time, rest time, target hour,
     * target minute, date, then the count of sleep data points (-1 for no list) and the index and
     * byte value of each. Any field added to the parcel must go in at the same position on both sides.
     */
    protected SAS80_Sleep_Data(Parcel in) {
        sleepTimeOfTheDay = in.readInt();
        restTimeOfTheDay = in.readInt();
        sleepTargetHour = in.readInt();
        sleepTargetMinute = in.readInt();
        date = in.readString();
        int size = in.readInt();
        if (size >= 0) {
            sleepData = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                sleepData.add(new SleepData(in.readInt(), in.readInt()));
            }
        }
    }

    public static final Creator<SAS80_Sleep_Data> CREATOR = new Creator<SAS80_Sleep_Data>() {
        @Override
        public SAS80_Sleep_Data createFromParcel(Parcel in) {
            return new SAS80_Sleep_Data(in);
        }

        @Override
        public SAS80_Sleep_Data[] newArray(int size) {
            return new SAS80_Sleep_Data[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout that the Parcel constructor reads back.
        dest.writeInt(sleepTimeOfTheDay);
        dest.writeInt(restTimeOfTheDay);
        dest.writeInt(sleepTargetHour);
        dest.writeInt(sleepTargetMinute);
        dest.writeString(date);
        dest.writeInt(sleepData == null ? -1 : sleepData.size());
        if (sleepData != null) {
            for (SleepData data : sleepData) {
                dest.writeInt(data.getIndex());
                dest.writeInt(data.getByteValue());
            }
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // date and the sleepData list are not included in this text.
        return "SAS80_Sleep_Data{" +
                "sleepTimeOfTheDay=" + sleepTimeOfTheDay +
                ", restTimeOfTheDay=" + restTimeOfTheDay +
                ", sleepTargetHour=" + sleepTargetHour +
                ", sleepTargetMinute=" + sleepTargetMinute +
                '}';
    }
}
