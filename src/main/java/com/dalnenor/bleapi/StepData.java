/*
 * Plain mutable holder pairing an index with an int byte value, settable through either
 * constructor or the setters.
 */
package com.dalnenor.bleapi;

public class StepData {

    int index;
    int byteValue;

    public StepData() {

    }

    public StepData(int index, int byteValue) {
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
        // For index 3 and byteValue 120 this yields StepData{index=3, byteValue=120}.
        return "StepData{" +
                "index=" + index +
                ", byteValue=" + byteValue +
                '}';
    }
}
