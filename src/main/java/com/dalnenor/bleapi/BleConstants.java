/*
 * Holds shared constants and process-wide mutable state for the BLE layer. It covers device model
 * names grouped by device kind, connection state and API status codes, scale units, user creation
 * results, and static flags and lists that other code reads and writes between connections. The
 * only logic here is a small enum that maps a scale transfer mode to an int. Every non-final field
 * is a single static copy shared by all users of the class, starting from the values set here.
 */
package com.dalnenor.bleapi;

import java.util.ArrayList;

public class BleConstants {
	//constant to control the debugging log state
	public static final boolean DEBUG_MODE = true;

	//store the advertisement name from the last scan attempt
	public static final String NAME = "name";
	
	//store the uuid from the last scan attempt
	public static final String UUID = "uuid";
	
	
	public static final String UNKNOWN_SERVICE = "Unknown Service";
	
	/**
	 * Some model names are bare codes and others carry a brand prefix, so any comparison must
	 * match the exact string.
	 */
	public static final String OBBETIA_BM57 = "BM57";
	public static final String OBBETIA_BC57 = "BC57";
	public static final String BF710 = "Obbetia BF710";
	public static final String GS485 = "Obbetia GS485";
	
	//For SCALE device
	public static final String SBF76 = "SBF76";
	public static final String SBF77 = "SBF77";
	public static final String SBM67 = "SBM67";
	public static final String SBM68 = "SBM68";
	public static final String SBM69 = "SBM69";
	
	public static final String SBC53 = "SBC53";
	public static final String SBM37 = "SBM37";
	public static final String SFT76 = "SFT76";
	public static final String SFT81 = "SFT81";
	public static final String BM75 = "BM75";
	public static final String OBBETIA_BM77 = "BM77";
	public static final String OBBETIA_BM85 = "Obbetia BM85";
	public static final String OBBETIA_BC85 = "BC85";

	//For BP device
	public static final String SAS75 = "SAS75";
	public static final String SAS80 = "SAS80";
	public static final String SAS87 = "SAS87";
	public static final String SAS82 = "SAS82";
	public static final String SAS88 = "SAS88";
	
	//For PO device
	public static final String SPO55 = "SPO55";
	
	//For AS device
	public static final String AS81 = "AS81";

	/**
	 * SANITAS_SBC53 has the same value as SBC53, and SANITAS_SBF75 the same as SBF75 below, so
	 * string comparisons cannot tell the branded constant from the plain one.
	 */
	public static final String SANITAS_SBC53 = "SBC53";
	public static final String SANITAS_SBM37 = "Sanitas SBM37";
	public static final String SANITAS_SBF75 = "SBF75";

	public static final String SBF75 = "SBF75";

	/**
	 * Connection states rise from 0 to 2 in the order a link is set up.
	 */
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	
	//Status for BLE API
	public static final int STATUS_SUCCESS = 0x01;
	public static final int STATUS_NOT_NEED_TO_CALL = 0x01;
	public static final int STATUS_GATT_DEACTIVATED = 0x02;
	public static final int STATUS_ACTIVE_CONNECTION_EXISTS = 0x03;
	public static final int STATUS_NO_CONNECTION_EXISTS = 0x04;
	public static final int STATUS_SCANNING_DISABLED = 0x05; 
	public static final int STATUS_UUID_NOT_TURSTED = 0x06; 
	public static final int STATUS_CONNECTION_COMPLETED = 0x07;
	public static final int STATUS_CONNECTION_FAILED = 0x08;
	public static final int STATUS_DISCONNECTION_COMPLETED = 0x09;
	public static final int STATUS_DISCONNECTION_FAILED = 0x0A;
	public static final int STATUS_PIN_ACCEPTED = 0x0B;
	public static final int STATUS_PIN_REJECTED = 0x0C;
	public static final int STATUS_PAIRING_TIMEDOUT = 0x0D;
	public static final int STATUS_TRUSTED_LIST_FULL = 0x0E;
	public static final int STATUS_UNKNOWN_ERROR = 0x0F;
	public static final int STATUS_NEED_TO_CALL = 0x00;
	
	/**
	 * These lists start null and nothing in this class fills them, so they must be assigned before
	 * any code reads them.
	 */
	public static ArrayList<String> supportedBPDevicesList;
	public static ArrayList<String> supportedGlucoseDevicesList;
	public static ArrayList<String> supportedScaleDevicesList;
	public static ArrayList<String> supportedTemperatureDevicesList;
	public static ArrayList<String> supportedPODevicesList;
	
	/**
	 * These are plain static fields, so a write from one component is seen by every other reader
	 * of the class until it is reset.
	 */
	public static int connectedDevices;
	public static long lastConnectionTimeStamp = 0;
	public static boolean isBloodPressureDataTransferCompletedAndDisConnect = false;
	public static boolean isTemperatureDataTransferCompletedAndDisConnect = false;
	public static boolean mIsBPDeviceConnected = false;
	public static boolean mIsGlucoseDeviceConnected = false;
	public static boolean mIsScaleConnected = false;
	public static boolean mIsDeviceConnected = false;
	public static boolean mIsTemperatureDeviceConnected = false;
	public static boolean mIsPO60DeviceConnected = false;
	public static boolean mIsAllInfoReceived = false;
	public static boolean mIsAS80Connected = false;
	public static int currentScaleOperation = 0;
	public static String currentScaleName = "";
	public static String connectedDeviceName = "";
	public static boolean isGetCurrentDayData = false;
	public static boolean isGetCurrentDayDataSAS87 = false;
	public static boolean isGetCurrentDayDataSAS88 = false;
	public static boolean isGetCurrentDayDataSAS82 = false;
	public static boolean isGetCurrentDayDataSAS89 = false;
	public static boolean isSAS80DataSync = false;
	public static boolean isSAS82DataSync = false;
	public static boolean isSAS87DataSync = false;
	public static boolean isSAS88DataSync = false;
	public static boolean isSAS89DataSync = false;
	public static boolean isBackgroundDataTransferSAS89 = false;
	/**
	 * Unlike the other flags here, this one starts true.
	 */
	public static boolean isRequireToFetchMeasurement = true;
	public static boolean isRequireToMoveOnNextScreen = false;
	/**
	 * The field is not final despite its constant-style name, so code may replace this default
	 * unit string at run time.
	 */
	public static String TEMPERATURE_FORMAT = "Celsius";
	/**
	 * Used as a multiplier for durations, e.g. 5 * SECOND gives 5000.
	 */
	public static final int SECOND = 1000;

	public static ArrayList<String> supportedActivityDevicesList;

	/**
	 * Each sleep value occupies its own single bit, 0x10 and 0x20.
	 */
	public static final int ACTIVITY_DEEPSLEEP = 0x10;
	public static final int ACTIVITY_LIGHTSLEEP = 0x20;
	public static final int ACTIVITY_TIMESLOT = 10;

	public static final int TRUSTED_DEVICE_LIMIT = 50;

	/**
	 * The units are powers of two, so they can be combined as bits: SCALE_UNIT_KG |
	 * SCALE_UNIT_POUND gives 3, while SCALE_UNIT_STONE alone is 4.
	 */
	public static final int SCALE_UNIT_KG = 1;
	public static final int SCALE_UNIT_POUND = 2;
	public static final int SCALE_UNIT_STONE = 4;

	/**
	 * getMode returns the int passed to the constructor, which for both constants matches their
	 * declaration order (0 and 1).
	 */
	public enum SCALE_DATA_TRANSFER_MODE {
		BACKGROUND_OR_TAKE_MEASUREMENT(0), OTHER(1);

		private int mode;

		private SCALE_DATA_TRANSFER_MODE(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return this.mode;
		}
	}

	/**
	 * Result codes for user creation, where only 0 means success.
	 */
	public static final int USER_CREATION_SUCCESS = 0;
	public static final int USER_CREATION_NO_MORE_SLOTS = 1;
	public static final int USER_CREATION_SAME_UUID = 2;
	public static final int USER_CREATION_SAME_INITIALS = 3;

}
