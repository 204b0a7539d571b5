/*
 * Collects one int counter per kind of stored record, plus a list of CloudUUID entries, as a plain
 * holder with only getters and setters. Every counter is independent: setting one never touches
 * another, and any counter not set stays 0. Several accessor names differ from the field they
 * reach, such as getPOMeasurementsLastCount on POMeasurementLastCount and
 * getTemperatureMeasurementLastCount on TemperatureMeasurementsLastCount. Code that maps by field
 * name and code that maps by accessor name therefore see different keys for the same counter.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class UploadDataCounts {

	/**
	 * Counters are plain ints with no range check: a negative number or any other value passed to
	 * a setter is kept exactly as given.
	 */
	private int UserLastCount;
    private int UserDevicesLastCount;
	private int DeviceClienRelationShipLastCount;
	private int DeviceClienDetailsLastCount;
	
	private int SettingsLastCount;
	private int ScaleMeasurementLastCount;
	private int MeasurementsLastCount;
	private int MeasurementMedicationRefLastCount;
	private int MedicationLastCount;
	
	private int GlucoseMeasurementLastCount;
	private int GlucoseSettingsLastCount;
	
	private int DeviceClassDurationSettingsLastCount;
	private int ASSettingsLastCount;
	private int ASMeasurementsLastCount;
	private int ASMeasurementDetailsLastCount;
	
	private int SleepMasterLastCount;
	private int SleepDetailsLastCount;
	
	private int POMeasurementLastCount;
	private int MedicationTakenLastCount;

    private int UserProfilePicLastCount;

    /**
     * Null until setCloudUUIDList is called. The getter returns this same list object, so changes
     * a caller makes through it are seen here as well.
     */
    private ArrayList<CloudUUID> cloudUUIDList;

    private int UserTargetWeightLastCount;
    private int UserWHRManagementLastCount;
    
    private int ASDeviceSettingsLastCount;
    private int WeightSettingsLastCount;
    private int WaterSettingsLastCount;
    private int TemperatureMeasurementsLastCount;
    private int WaterMeasurementsLastCount;

	public int getMedicationTakenLastCount() {
		return MedicationTakenLastCount;
	}

	public void setMedicationTakenLastCount(int medicationTakenLastCount) {
		this.MedicationTakenLastCount = medicationTakenLastCount;
	}

	/**
	 * Reads POMeasurementLastCount, whose name lacks the trailing s that this accessor and its
	 * setter carry.
	 */
	public int getPOMeasurementsLastCount() {
		return POMeasurementLastCount;
	}

	public void setPOMeasurementsLastCount(int POMeasurementsLastCount) {
		this.POMeasurementLastCount = POMeasurementsLastCount;
	}


	/**
	 * Accessor says Detail while the field says Details; both pairs of names refer to the single
	 * counter ASMeasurementDetailsLastCount.
	 */
	public int getASMeasurementDetailLastCount() {
		return ASMeasurementDetailsLastCount;
	}

	public void setASMeasurementDetailLastCount(int ASMeasurementDetailsLastCount) {
		this.ASMeasurementDetailsLastCount = ASMeasurementDetailsLastCount;
	}

	/**
	 * Accessor says Measurement while the field says Measurements; both name the one counter
	 * ASMeasurementsLastCount.
	 */
	public int getASMeasurementLastCount() {
		return ASMeasurementsLastCount;
	}

	public void setASMeasurementLastCount(int ASMeasurementsLastCount) {
		this.ASMeasurementsLastCount = ASMeasurementsLastCount;
	}

	public int getSleepDetailsLastCount() {
		return SleepDetailsLastCount;
	}

	public void setSleepDetailsLastCount(int sleepDetailsLastCount) {
		this.SleepDetailsLastCount = sleepDetailsLastCount;
	}

	public int getSleepMasterLastCount() {
		return SleepMasterLastCount;
	}

	public void setSleepMasterLastCount(int sleepMasterLastCount) {
		this.SleepMasterLastCount = sleepMasterLastCount;
	}

	/**
	 * The parameter has the same name as the field and so shadows it; the this. prefix is what
	 * makes the assignment reach the field.
	 */
	public void setASSettingsLastCount(int ASSettingsLastCount) {
		this.ASSettingsLastCount = ASSettingsLastCount;
	}

	/**
	 * The parameter starts lowercase, so the bare name on the left is the field itself. The same
	 * holds for each setter below that assigns without this.
	 */
	public void setDeviceClassDurationSettingsLastCount(int deviceClassDurationSettingsLastCount) {
		DeviceClassDurationSettingsLastCount = deviceClassDurationSettingsLastCount;
	}

	public void setGlucoseMeasurementLastCount(int glucoseMeasurementLastCount) {
		GlucoseMeasurementLastCount = glucoseMeasurementLastCount;
	}

	public void setGlucoseSettingsLastCount(int glucoseSettingsLastCount) {
		GlucoseSettingsLastCount = glucoseSettingsLastCount;
	}

	public void setMeasurementMedicationRefLastCount(int measurementMedicationRefLastCount) {
		MeasurementMedicationRefLastCount = measurementMedicationRefLastCount;
	}

	public void setMeasurementsLastCount(int measurementsLastCount) {
		MeasurementsLastCount = measurementsLastCount;
	}

	public void setMedicationLastCount(int medicationLastCount) {
		MedicationLastCount = medicationLastCount;
	}

	public void setScaleMeasurementLastCount(int scaleMeasurementLastCount) {
		ScaleMeasurementLastCount = scaleMeasurementLastCount;
	}

	public void setSettingsLastCount(int settingsLastCount) {
		SettingsLastCount = settingsLastCount;
	}

	public void setUserLastCount(int userLastCount) {
		UserLastCount = userLastCount;
	}

	public void setUserDevicesLastCount(int userDevicesLastCount) {
		UserDevicesLastCount = userDevicesLastCount;
	}

	public void setDeviceClienRelationShipLastCount(int deviceClienRelationShipLastCount) {
		DeviceClienRelationShipLastCount = deviceClienRelationShipLastCount;
	}

	public void setDeviceClienDetailsLastCount(int deviceClienDetailsLastCount) {
		DeviceClienDetailsLastCount = deviceClienDetailsLastCount;
	}

    /**
     * Returns the stored reference directly, null if no list was ever set, so callers should check
     * before iterating.
     */
    public ArrayList<CloudUUID> getCloudUUIDList() {
        return cloudUUIDList;
    }

    public void setCloudUUIDList(ArrayList<CloudUUID> cloudUUIDList) {
        this.cloudUUIDList = cloudUUIDList;
    }

    public int getUserTargetWeightLastCount() {
        return UserTargetWeightLastCount;
    }

    public void setUserTargetWeightLastCount(int userTargetWeightLastCount) {
        this.UserTargetWeightLastCount = userTargetWeightLastCount;
    }

    public int getUserWHRManagementLastCount() {
        return UserWHRManagementLastCount;
    }

    public void setUserWHRManagementLastCount(int userWHRManagementLastCount) {
        this.UserWHRManagementLastCount = userWHRManagementLastCount;
    }

	public int getASSettingsLastCount() {
		return ASSettingsLastCount;
	}

	public int getDeviceClassDurationSettingsLastCount() {
		return DeviceClassDurationSettingsLastCount;
	}

	public int getGlucoseMeasurementLastCount() {
		return GlucoseMeasurementLastCount;
	}

	public int getGlucoseSettingsLastCount() {
		return GlucoseSettingsLastCount;
	}

	public int getMeasurementMedicationRefLastCount() {
		return MeasurementMedicationRefLastCount;
	}

	public int getMeasurementsLastCount() {
		return MeasurementsLastCount;
	}

	public int getMedicationLastCount() {
		return MedicationLastCount;
	}

	public int getScaleMeasurementLastCount() {
		return ScaleMeasurementLastCount;
	}

	public int getSettingsLastCount() {
		return SettingsLastCount;
	}

	public int getUserLastCount() {
		return UserLastCount;
	}

	public int getUserDevicesLastCount() {
		return UserDevicesLastCount;
	}

	public int getDeviceClienRelationShipLastCount() {
		return DeviceClienRelationShipLastCount;
	}

	public int getDeviceClienDetailsLastCount() {
		return DeviceClienDetailsLastCount;
	}

    public int getASDeviceSettingsLastCount() {
        return ASDeviceSettingsLastCount;
    }

    /**
     * Parameter shadows the field, so this. is needed; dropping it would assign the parameter to
     * itself and leave the counter at its old value.
     */
    public void setASDeviceSettingsLastCount(int ASDeviceSettingsLastCount) {
        this.ASDeviceSettingsLastCount = ASDeviceSettingsLastCount;
    }

    public int getWeightSettingsLastCount() {
        return WeightSettingsLastCount;
    }

    /**
     * Same shadowing as above: the capitalised parameter hides the field, and only this. reaches
     * it.
     */
    public void setWeightSettingsLastCount(int WeightSettingsLastCount) {
        this.WeightSettingsLastCount = WeightSettingsLastCount;
    }

    public int getWaterSettingsLastCount() {
        return WaterSettingsLastCount;
    }

    public void setWaterSettingsLastCount(int waterSettingsLastCount) {
        this.WaterSettingsLastCount = waterSettingsLastCount;
    }

    /**
     * Accessor and setter use the singular Measurement while the field is
     * TemperatureMeasurementsLastCount.
     */
    public int getTemperatureMeasurementLastCount() {
        return TemperatureMeasurementsLastCount;
    }

    /**
     * Here too the parameter shadows the field, so the this. prefix carries the value into it.
     */
    public void setTemperatureMeasurementLastCount(int TemperatureMeasurementsLastCount) {
        this.TemperatureMeasurementsLastCount = TemperatureMeasurementsLastCount;
    }

    /**
     * The singular accessor name reaches the plural field WaterMeasurementsLastCount.
     */
    public int getWaterMeasurementLastCount() {
        return WaterMeasurementsLastCount;
    }

    public void setWaterMeasurementLastCount(int waterMeasurementLastCount) {
        this.WaterMeasurementsLastCount = waterMeasurementLastCount;
    }

    public int getUserProfilePicLastCount() {
        return UserProfilePicLastCount;
    }

    /**
     * Parameter shares the field's name, so this. is what stores the value.
     */
    public void setUserProfilePicLastCount(int UserProfilePicLastCount) {
        this.UserProfilePicLastCount = UserProfilePicLastCount;
    }
}
