package com.dalnenor.bleapi.enums;

/**
 * Meal marking of a glucose measurement, as stored in the Marking column.
 */
public enum GlucoseMealTiming {
    NONE(0),
    PRE(1),
    POST(2),
    GENERAL_MARK(3);

    private final int mealTiming;

    GlucoseMealTiming(int mealTiming) {
        this.mealTiming = mealTiming;
    }

    public int getMealTiming() {
        return mealTiming;
    }
}
