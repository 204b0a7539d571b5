/*
 * Holds heart-rate figures as plain ints: seven named values, each paired with a Hex counterpart,
 * and every field has its own getter and setter. The class does no calculation. Each field starts
 * at 0 and changes only when its own setter is called, so values can be set and read in any order.
 */
package com.obbetia.connect.healthmanager.core.json;

public class HeartRate {

    /**
     * The explicit 0 initialisers mean an unset value reads as 0, which cannot be told apart from
     * a real 0 passed to a setter.
     */
    private int RestHeartRate=0;
    private int Aerobic=0;
    private int Anaerobic=0;
    private int HeartRateZone=0;
    private int SteadyState=0;
    private int FatBurn=0;
    private int MaxHeartRate=0;

    /**
     * Each Hex field is stored separately from its plain counterpart, and setting one never
     * updates the other, so a caller that needs both must set both.
     */
    private int RestHeartRateHex=0;
    private int AerobicHex=0;
    private int AnaerobicHex=0;
    private int HeartRateZoneHex=0;
    private int SteadyStateHex=0;
    private int FatBurnHex=0;
    private int MaxHeartRateHex=0;

    /**
     * @return the restHeartRateHex
     */
    public int getRestHeartRateHex() {
        return RestHeartRateHex;
    }
    /**
     * @param restHeartRateHex the restHeartRateHex to set
     */
    public void setRestHeartRateHex(int restHeartRateHex) {
        // Setters accept any int, including negatives, with no range check and no comparison
        // against the other values.
        RestHeartRateHex = restHeartRateHex;
    }
    /**
     * @return the aerobicHex
     */
    public int getAerobicHex() {
        return AerobicHex;
    }
    /**
     * @param aerobicHex the aerobicHex to set
     */
    public void setAerobicHex(int aerobicHex) {
        AerobicHex = aerobicHex;
    }
    /**
     * @return the anaerobicHex
     */
    public int getAnaerobicHex() {
        return AnaerobicHex;
    }
    /**
     * @param anaerobicHex the anaerobicHex to set
     */
    public void setAnaerobicHex(int anaerobicHex) {
        AnaerobicHex = anaerobicHex;
    }
    /**
     * @return the heartRateZoneHex
     */
    public int getHeartRateZoneHex() {
        return HeartRateZoneHex;
    }
    /**
     * @param heartRateZoneHex the heartRateZoneHex to set
     */
    public void setHeartRateZoneHex(int heartRateZoneHex) {
        HeartRateZoneHex = heartRateZoneHex;
    }
    /**
     * @return the steadyStateHex
     */
    public int getSteadyStateHex() {
        return SteadyStateHex;
    }
    /**
     * @param steadyStateHex the steadyStateHex to set
     */
    public void setSteadyStateHex(int steadyStateHex) {
        SteadyStateHex = steadyStateHex;
    }
    /**
     * @return the fatBurnHex
     */
    public int getFatBurnHex() {
        return FatBurnHex;
    }
    /**
     * @param fatBurnHex the fatBurnHex to set
     */
    public void setFatBurnHex(int fatBurnHex) {
        FatBurnHex = fatBurnHex;
    }
    /**
     * @return the maxHeartRateHex
     */
    public int getMaxHeartRateHex() {
        return MaxHeartRateHex;
    }
    /**
     * @param maxHeartRateHex the maxHeartRateHex to set
     */
    public void setMaxHeartRateHex(int maxHeartRateHex) {
        MaxHeartRateHex = maxHeartRateHex;
    }
    /**
     * The accessors for the plain values follow those for the Hex ones, and each getter returns
     * its field unchanged.
     */
    public int getRestHeartRate() {
        return RestHeartRate;
    }
    public void setRestHeartRate(int restHeartRate) {
        RestHeartRate = restHeartRate;
    }
    public int getAerobic() {
        return Aerobic;
    }
    public void setAerobic(int aerobic) {
        Aerobic = aerobic;
    }
    public int getAnaerobic() {
        return Anaerobic;
    }
    public void setAnaerobic(int anaerobic) {
        Anaerobic = anaerobic;
    }
    public int getHeartRateZone() {
        return HeartRateZone;
    }
    public void setHeartRateZone(int heartRateZone) {
        HeartRateZone = heartRateZone;
    }
    public int getSteadyState() {
        return SteadyState;
    }
    public void setSteadyState(int steadyState) {
        SteadyState = steadyState;
    }
    public int getFatBurn() {
        return FatBurn;
    }
    public void setFatBurn(int fatBurn) {
        FatBurn = fatBurn;
    }
    public int getMaxHeartRate() {
        return MaxHeartRate;
    }
    public void setMaxHeartRate(int maxHeartRate) {
        // Like every setter here, this only overwrites its field; nothing else in the object
        // reacts to the change.
        MaxHeartRate = maxHeartRate;
    }


}
