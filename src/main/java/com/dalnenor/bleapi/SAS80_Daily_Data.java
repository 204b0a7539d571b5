/*
 * Carries one day's activity totals, speed-band counters, device readings and targets between
 * Android components as a Parcelable. Callers fill it either through the twenty-argument
 * constructor or field by field through setters, and attach a separate list through setStepData.
 * writeToParcel and the protected Parcel constructor must move the same twenty fields in the same
 * order, because a Parcel holds bare values without names. The stepData list takes no part in that
 * round trip, so an object rebuilt through CREATOR has a null list.
 */
package com.dalnenor.bleapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SAS80_Daily_Data implements Parcelable
{
    private String date;
    private int totalSteps;
    private double totalNoOfCalories;
    private double totalDistance;
    private int activeTime;
    private int sleepTimeOfTheDay;
    private int restTimeOfTheDay;
    private int walkingTimeOfTheDay;

    /**
     * The six walking and running fields from here down are independent ints, and nothing in this
     * class checks that they add up to walkingTimeOfTheDay or to any other total.
     */
    private int slowWalking;
    private int mediumWalking;
    private int fastWalking;

    private int slowRunning;
    private int mediumRunning;
    private int fastRunning;

    private int batteryLeval;
    private int stepDistance;
    private int weight;
    private int stepTarget;
    /**
     * Hour and minute are kept as two separate ints with no range check, so a value such as 75
     * minutes is stored as given.
     */
    private int sleepTargetHour;
    private int sleepTargetMinute;

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes entries
     * changes this object's list.
     */
    public ArrayList<StepData> getStepData() {
        return stepData;
    }

    public void setStepData(ArrayList<StepData> stepData) {
        this.stepData = stepData;
    }

    /**
     * Stays null until setStepData is called, because neither constructor assigns it.
     */
    private ArrayList<StepData> stepData;

    /**
     * Leaves every number at 0 or 0.0 and leaves date and stepData null, so the setters have to
     * fill them in later.
     */
    public SAS80_Daily_Data() {
    }

    /**
     * Arguments are positional and seventeen of them are int, so swapping two of them, for example
     * weight and stepTarget, still compiles and silently stores each value in the other's field.
     */
    public SAS80_Daily_Data(String date, int totalSteps, double totalNoOfCalories,
                            double totalDistance, int activeTime, int sleepTimeOfTheDay,
                            int restTimeOfTheDay, int walkingTimeOfTheDay, int slowWalking,
                            int mediumWalking, int fastWalking, int slowRunning,
                            int mediumRunning, int fastRunning, int batteryLeval,
                            int stepDistance, int weight, int stepTarget, int sleepTargetHour,
                            int sleepTargetMinute) {
        this.date = date;
        this.totalSteps = totalSteps;
        this.totalNoOfCalories = totalNoOfCalories;
        this.totalDistance = totalDistance;
        this.activeTime = activeTime;
        this.sleepTimeOfTheDay = sleepTimeOfTheDay;
        this.restTimeOfTheDay = restTimeOfTheDay;
        this.walkingTimeOfTheDay = walkingTimeOfTheDay;
        this.slowWalking = slowWalking;
        this.mediumWalking = mediumWalking;
        this.fastWalking = fastWalking;
        this.slowRunning = slowRunning;
        this.mediumRunning = mediumRunning;
        this.fastRunning = fastRunning;
        this.batteryLeval = batteryLeval;
        this.stepDistance = stepDistance;
        this.weight = weight;
        this.stepTarget = stepTarget;
        this.sleepTargetHour = sleepTargetHour;
        this.sleepTargetMinute = sleepTargetMinute;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int gettotalSteps() {
        return totalSteps;
    }

    public void settotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public double getTotalNoOfCalories() {
        return totalNoOfCalories;
    }

    public void setTotalNoOfCalories(double totalNoOfCalories) {
        this.totalNoOfCalories = totalNoOfCalories;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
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

    public int getWalkingTimeOfTheDay() {
        return walkingTimeOfTheDay;
    }

    public void setWalkingTimeOfTheDay(int walkingTimeOfTheDay) {
        this.walkingTimeOfTheDay = walkingTimeOfTheDay;
    }

    public int getSlowWalking() {
        return slowWalking;
    }

    public void setSlowWalking(int slowWalking) {
        this.slowWalking = slowWalking;
    }

    public int getMediumWalking() {
        return mediumWalking;
    }

    public void setMediumWalking(int mediumWalking) {
        this.mediumWalking = mediumWalking;
    }

    public int getFastWalking() {
        return fastWalking;
    }

    public void setFastWalking(int fastWalking) {
        this.fastWalking = fastWalking;
    }

    public int getSlowRunning() {
        return slowRunning;
    }

    public void setSlowRunning(int slowRunning) {
        this.slowRunning = slowRunning;
    }

    public int getMediumRunning() {
        return mediumRunning;
    }

    public void setMediumRunning(int mediumRunning) {
        this.mediumRunning = mediumRunning;
    }

    public int getFastRunning() {
        return fastRunning;
    }

    public void setFastRunning(int fastRunning) {
        this.fastRunning = fastRunning;
    }

    public int getBatteryLeval() {
        return batteryLeval;
    }

    public void setBatteryLeval(int batteryLeval) {
        this.batteryLeval = batteryLeval;
    }

    public int getStepDistance() {
        return stepDistance;
    }

    public void setStepDistance(int stepDistance) {
        this.stepDistance = stepDistance;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStepTarget() {
        return stepTarget;
    }

    public void setStepTarget(int stepTarget) {
        this.stepTarget = stepTarget;
    }

    public int getSleepTargetMinute() {
        return sleepTargetMinute;
    }

    public void setSleepTargetMinute(int sleepTargetMinute) {
        this.sleepTargetMinute = sleepTargetMinute;
    }

    public int getSleepTargetHour() {
        return sleepTargetHour;
    }

    public void setSleepTargetHour(int sleepTargetHour) {
        this.sleepTargetHour = sleepTargetHour;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them: date, totalSteps, the
     * two doubles, and then sixteen more ints ending with sleepTargetHour and sleepTargetMinute.
     * Because the Parcel stores bare values, reading two ints in the wrong order swaps them; for
     * instance, reading weight before stepDistance would turn a stored step distance of 70 into a
     * weight of 70. A field added on one side only shifts every later value.
     */
    protected SAS80_Daily_Data(Parcel in) {
        date = in.readString();
        totalSteps = in.readInt();
        totalNoOfCalories = in.readDouble();
        totalDistance = in.readDouble();
        activeTime = in.readInt();
        sleepTimeOfTheDay = in.readInt();
        restTimeOfTheDay = in.readInt();
        walkingTimeOfTheDay = in.readInt();
        slowWalking = in.readInt();
        mediumWalking = in.readInt();
        fastWalking = in.readInt();
        slowRunning = in.readInt();
        mediumRunning = in.readInt();
        fastRunning = in.readInt();
        batteryLeval = in.readInt();
        stepDistance = in.readInt();
        weight = in.readInt();
        stepTarget = in.readInt();
        sleepTargetHour = in.readInt();
        sleepTargetMinute = in.readInt();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances.
     * createFromParcel hands off to the protected constructor, and newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<SAS80_Daily_Data> CREATOR = new Creator<SAS80_Daily_Data>() {
        @Override
        public SAS80_Daily_Data createFromParcel(Parcel in) {
            return new SAS80_Daily_Data(in);
        }

        @Override
        public SAS80_Daily_Data[] newArray(int size) {
            return new SAS80_Daily_Data[size];
        }
    };

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored and every value is written unconditionally, so each call produces the same
     * layout. writeString accepts a null date, and readString on the reading side returns null for
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(totalSteps);
        dest.writeDouble(totalNoOfCalories);
        dest.writeDouble(totalDistance);
        dest.writeInt(activeTime);
        dest.writeInt(sleepTimeOfTheDay);
        dest.writeInt(restTimeOfTheDay);
        dest.writeInt(walkingTimeOfTheDay);
        dest.writeInt(slowWalking);
        dest.writeInt(mediumWalking);
        dest.writeInt(fastWalking);
        dest.writeInt(slowRunning);
        dest.writeInt(mediumRunning);
        dest.writeInt(fastRunning);
        dest.writeInt(batteryLeval);
        dest.writeInt(stepDistance);
        dest.writeInt(weight);
        dest.writeInt(stepTarget);
        dest.writeInt(sleepTargetHour);
        dest.writeInt(sleepTargetMinute);
    }
}
