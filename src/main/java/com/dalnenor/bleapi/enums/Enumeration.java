/*
 * Holds a nested enum that pairs each sleep-mode constant with an integer code from 0x00 to 0x03,
 * read through getValue.
 */
package com.dalnenor.bleapi.enums;

public class Enumeration {

    /**
     * The codes are fixed per constant and do not depend on ordinal order.
     */
    public enum SAS80SleepMode {
        Deep(0x00),
        ShallowSleep(0x01),
        VeryShallowSleep(0x02),
        Wakeup(0x03);

        private int value;

        SAS80SleepMode(int value){
            this.value=value;
        }
        public int getValue(){
           return value;
        }
    }
}
