package com.dalnenor.bleapi;

/**
 * This class represents a single sleep data point, including the index and byte value.
 */
public class SleepData {
    /**
     * Package-private, so classes in com.dalnenor.bleapi can read and write these fields directly,
     * bypassing the setters.
     */
    int index;
    int byteValue;

    public SleepData() {
    }

    public SleepData(int index, int byteValue) {
        this.index = index;
        this.byteValue = byteValue;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getByteValue() {
        return byteValue;
    }

    public void setByteValue(int byteValue) {
        this.byteValue = byteValue;
    }

    @Override
    public String toString() {
        return "SleepData{" +
                "index=" + index +
                ", byteValue=" + byteValue +
                '}';
    }
}
