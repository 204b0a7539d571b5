package com.cydezo.util;

import java.util.ArrayList;

/**
 * A list of strings that also carries a name, a show flag and an index, ordered by index.
 * getViewType maps the name to one of the nine constants below. Because equals and hashCode come
 * from ArrayList, two instances with the same strings are equal even when their names or indexes
 * differ.
 */
public class DeviceClass extends ArrayList<String> implements Comparable<DeviceClass> {

    public static final int WEIGHT = 0;
    public static final int BLOODPRESSURE = 1;
    public static final int BLOODGLUCOSE = 2;
    public static final int ACTIVITY = 3;
    public static final int SLEEP = 4;
    public static final int PULSE = 5;
    public static final int TEMPRETURE = 6;
    public static final int WATER = 7;
    public static final int NONE = 8;
    private String name;
    private boolean showDevice;
    private int index;

    public DeviceClass() {
    }

    public boolean isShowDevice() {
        return showDevice;
    }

    public void setShowDevice(boolean showDevice) {
        this.showDevice = showDevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The name must be set first, or equals is called on null. Matches are exact and
     * case-sensitive, with "none" in lower case, and any other name gives -1.
     */
    public int getViewType() {
        if (name.equals("Scale")) {
            return WEIGHT;
        } else if (name.equals("BloodPressure")) {
            return BLOODPRESSURE;
        } else if (name.equals("BloodGlucose")) {
            return BLOODGLUCOSE;
        } else if (name.equals("Activity")) {
            return ACTIVITY;
        } else if (name.equals("Sleep")) {
            return SLEEP;
        } else if (name.equals("PulseOximeter")) {
            return PULSE;
        } else if (name.equals("Temperature")) {
            return TEMPRETURE;
        } else if (name.equals("Water")) {
            return WATER;
        } else if (name.equals("none")) {
            return NONE;
        }
        return -1;
    }

    @Override
    public int compareTo(DeviceClass another) {
        // Sorts by ascending index: indexes 2 and 5 give 2 − 5 = −3, so 2 comes first.
        return index - another.index;
    }

    @Override
    public String toString() {
        return "DeviceClass{" +
                "name='" + name + '\'' +
                ", showDevice=" + showDevice +
                ", index=" + index +
                '}';
    }
}
