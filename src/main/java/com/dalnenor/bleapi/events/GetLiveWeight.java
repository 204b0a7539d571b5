package com.dalnenor.bleapi.events;

/**
 * A live weight reading in kg; fixed is true once the scale reports the weight as stable.
 */
public class GetLiveWeight {
    private final double weight;
    private final boolean fixed;

    public GetLiveWeight(double weight, boolean fixed) {
        this.weight = weight;
        this.fixed = fixed;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isFixed() {
        return fixed;
    }
}
