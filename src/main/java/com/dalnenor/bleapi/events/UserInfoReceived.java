/*
 * Holds one user's settings from the scale, filled one field at a time through setters. The class
 * has no getters, so none of the code shown reads the values back.
 */
package com.dalnenor.bleapi.events;

/**
 * The settings of one user as stored on the scale.
 */
public class UserInfoReceived {
    private String initial;
    private int activityIndex;
    private int[] birthDate;
    private char gender;
    private int height;
    private int status;

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setActivityIndex(int activityIndex) {
        this.activityIndex = activityIndex;
    }

    public void setBirthDate(int[] birthDate) {
        // The array reference is kept as given, so later changes to the caller's array show here.
        this.birthDate = birthDate;
    }

    public void setGender(char gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
