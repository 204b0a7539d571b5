/*
 * Callback contract for scale events. It covers discovery and scan timeout, connection and pairing
 * state, properties read from the scale such as module version, transmit power, sleep status and
 * advertisement interval, user lists and user profiles, and stored and live measurements. It also
 * covers command acknowledgements from both the scale and the API layer. Many callbacks pass
 * several arrays together with a separate count argument instead of a list of records.
 */
package com.dalnenor.bleapi.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BleScaleCallbacks {
	/**
	 * Receives a single byte per call, not a buffer.
	 */
	abstract void onIncomingData(byte databytes,int rssi);
	abstract void scaleFoundWithname(BluetoothDevice device, boolean paired, boolean type, boolean connectable, int rssi, boolean bonded, int linkQuality);
	abstract void scanTimeOut();
	abstract void connectionStatus(String name, String address, int state);
	abstract void pairingCompletedForScale(String name, String address, int state);
	abstract void didConnect(String scaleName, String scaleAddress,	int batteryLevel);
	abstract void didDisconnect(String scaleName, String scaleAddress, int	disconnectType);
	abstract void didGetModuleVersion(float moduleVersion);
	abstract void didGetTxPower(int txPower);
	abstract void didGetScaleSleepWithStatus(boolean sleepStatus);
	abstract void didGetSlowAdvertisementInterval(int slowAdInt);
	/**
	 * Names and addresses arrive as two separate string arrays, with the user count passed as its
	 * own argument.
	 */
	abstract void didGetTrustedListOfNames(String[] trustedNames, String[] trustedAddress, int numberOfUsers);
	abstract void didAssignMeasurementFromtimeStamp(long timeStamp, double weight, int user_id, float bmi, float fat, float mucle, float bone, float water, int age, int differenceInTimeStamp);
	abstract void didGetUserInfoOfInitials(String userInitial, int[] userBirthDate, int userHight, char genderCode, int activityIndex, int userIndex);
	abstract void didGetUserMeasurementsTimeStamps(long[] timeStamps, double[] measurements, int[] userUSIDs, float[] userMBIVefloats, float[] userAgeIntegers, float[] userFAVEIntegers, float[] userWeightsFloats, float[] userBmIsFloats, int[] userBfsFloats, int[] userSSuccessStates, int numberOfMeasurements);
	abstract void didGetScaleStatusWithBatteryLevel(float isBatPower, float isBatVoltage, float isTemperature, int isScaleState, boolean isWeight, boolean isLocked, boolean isDate, int weight);
	abstract void didGetUserWithStatus(int userId, long timeStamp, double weight, float  percentage);
	abstract void didGetUUIDsListOfUsers(long[] userIndex, String[] names, int numberOfNames, int numberOfUsers);
	/**
	 * Live weight updates carry a flag that tells whether the reading has stabilised.
	 */
	abstract void didGetLiveWeight(double weight, boolean isWeightStable);
	abstract  void didFinishMeasurementOnTimestamp(long timeStamp,double weight,int indexBodyGroup,float bmi,float fat,float mucle,float bone,float water,int age,int dif,long difS,int state);
	abstract void didGetRemoteTimeStamp(long timeStamp);
	/**
	 * final on interface parameters has no effect on implementations, which may declare these
	 * parameters without it.
	 */
	abstract void didGetUnknownMeasurementsIDs(final int[]   ids, final long[]  timestamps, final double[] weights, final int[] usersFilter,final int numberOfkeyvalue);
	/**
	 * This callback and apiAcknowledgedCommand share the same (Command, Status) shape and differ
	 * only in which side, scale or API, sent the acknowledgement.
	 */
	abstract void scaleAcknowledgedCommand(int Command, int Status);
	abstract void apiAcknowledgedCommand(int Command, int Status);
	abstract void applyDisconnect();
	abstract void updateConnectedDeviceRSSI(String scaleName, int rssi);
}
