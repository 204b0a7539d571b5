package com.cydezo.util;

/**
 * Codes used by the overview screens; the getValue codes are what the screens store and compare.
 */
public class Enumeration {

    /**
     * Which part of a measurement screen asked for its data: the overview alone, or the overview
     * together with the graph. The screens keep -1 for "no request pending", so no code may be -1.
     */
    public enum DataRequestedFrom {
        OVERVIEW(1),
        BOTH(2);

        private int value;

        private DataRequestedFrom(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
