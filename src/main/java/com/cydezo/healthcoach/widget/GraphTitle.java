/*
 * Seven chart kinds, each overriding toString to give a mixed-case label that differs from the
 * constant name, such as BLOODPRESSURE giving BloodPressure.
 */
package com.cydezo.healthcoach.widget;

public enum GraphTitle {

    WEIGHT {
        @Override
        public String toString() {
            return "Weight";
        }
    },
    BLOODPRESSURE {
        @Override
        public String toString() {
            return "BloodPressure";
        }
    },
    ACTIVITY {
        @Override
        public String toString() {
            return "Activity";
        }
    },
    SLEEP {
        @Override
        public String toString() {
            return "Sleep";
        }
    },
    /**
     * Labels are hand-written per constant, so their spelling and casing come from these return
     * statements rather than from name().
     */
    PULSEOXIMETER {
        @Override
        public String toString() {
            return "PulseOxiMeter";
        }
    },TEMPERATURE {
        @Override
        public String toString() {
            return "Temperatute";
        }
    },WATER {
        @Override
        public String toString() {
            return "Water";
        }
    }
}
