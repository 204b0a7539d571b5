/*
 * Maps each threshold constant to an integer level; several constants share a value, so getValue
 * alone cannot tell them apart.
 */
package com.dalnenor.bleapi.enums;

public enum WeightThreshold{
    UD_Sensitive(1),
    UD_Normal(2),
    UD_Generous(3),
    UD_Sensitive_SBF76(2),
    UD_Normal_SBF76(3),
    UD_Generous_SBF76(4),
    UD_Sensitive_SBF77(2),
    UD_Normal_SBF77(3),
    UD_Generous_SBF77(4);

    private int value;

    WeightThreshold(int value){
        this.value=value;
    }

    public int getValue(){
        return value;
    }
}
