/*
 * Builds the byte payloads a scale expects on its GATT characteristics and sends them, or asks for
 * characteristic reads, through a BluetoothGatt that the caller supplies. Each public method first
 * runs isBluetoothGattNotValid and returns quietly if the gatt, its device or the device name is
 * missing. Writes set the characteristic value and pass it to BluetoothLeApi.writeCharacteristic,
 * while reads call readCharacteristic directly, so any result arrives later through the gatt
 * callback. A null characteristic only produces a debug log line. Methods that read several
 * characteristics space them out with fixed delays on a Handler, and two methods also reset static
 * transfer state in SBF76ScaleService before they write.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Common impl for BLE Scale Devices. 
 * */
public class ScaleCommonBLE  {
	
		
	/**
	 * Debug-only logger, created once per instance in the constructor; the null-characteristic
	 * branches are its main use.
	 */
	private Logger log = null;
	

	public ScaleCommonBLE() {
		this.log = LoggerFactory.getLogger("scale_log");
	}
	
	/**
	 * Sends a 10-byte time record built from dt: a little-endian year, then month, day, hour,
	 * minute and second, then three zero bytes.
	 */
	public void writeCurrentTime(Context ctx,final String TAG,BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mCurrentTime, Date dt) {

		final String methodName = "writeCurrentTime";
		// Once this guard passes, the device and its name are known to be non-null, so the name
		// can be dereferenced for logging without a further check.
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeCurrentTime called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);

		Calendar now = Calendar.getInstance();
		now.setTime(dt);
		byte[] data = new byte[10];
		// The year is split little-endian into a low byte and a high byte; for example, 0x07D0
		// becomes 0xD0, 0x07.
		data[0] = (byte)(now.get(Calendar.YEAR));
		data[1] = (byte)(now.get(Calendar.YEAR) >> 8);
		// Calendar.MONTH counts from 0, so adding 1 gives a month in the range 1 to 12.
		data[2] = (byte)(now.get(Calendar.MONTH) + 1);
		data[3] = (byte)(now.get(Calendar.DAY_OF_MONTH));
		data[4] = (byte)(now.get(Calendar.HOUR_OF_DAY));
		data[5] = (byte)(now.get(Calendar.MINUTE));
		data[6] = (byte)(now.get(Calendar.SECOND));
		// The last three bytes are always sent as zero, which keeps the payload at its fixed
		// 10-byte length.
		data[7] = 0;
		data[8] = 0;
		data[9] = 0;

		// Without a characteristic nothing is written and the call only logs, so the caller gets
		// no error signal.
		if(mCurrentTime != null){
			mCurrentTime.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mCurrentTime);
		} else /* For Debug Only */ { 
			log.debug(TAG + " : CurrentTime => " + mCurrentTime );
		}
	}
	
	/**
	 * Despite the read-style name, this writes a single zero byte to the given characteristic; any
	 * data that follows arrives through the gatt callback.
	 */
	public void readUserList(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mCustomSBF76_UserList) {
		
		final String methodName = "readUserList";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "readUserList called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);

		byte[] data = new byte[1];
		data[0] = (byte)(0);	

		if(mCustomSBF76_UserList != null){
			mCustomSBF76_UserList.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mCustomSBF76_UserList);
		} else /* For Debug Only */ 
			log.debug(TAG + " : CustomSBF76_UserList : " + mCustomSBF76_UserList );
	}		
	
	/**
	 * Writes three bytes to the user control point: the opcode 1 followed by userIdx as a 16-bit
	 * little-endian value; for example, userIdx 258 is sent as 1, 0x02, 0x01.
	 */
	public void writeUcpRegisterUser(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mUserControlPoint, int userIdx) {
		
		final String methodName = "writeUcpRegisterUser";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeUcpRegisterUser called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);

		byte[] data = new byte[3];
		data[0] = (byte)(1);		
		data[1] = (byte)(userIdx);		
		data[2] = (byte)(userIdx >> 8);

		if(mUserControlPoint != null){
			mUserControlPoint.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mUserControlPoint);
		} else /* For Debug Only */ 
			log.debug(TAG + " : writeUcpRegisterUser : UserControlPoint => " + mUserControlPoint );		
	}
	
	/**
	 * Writes opcode 2, one byte of user index and a 16-bit little-endian consent code to the user
	 * control point; for example, user 1 with code 1234 (0x04D2) is sent as 2, 1, 0xD2, 0x04.
	 */
	public void writeUcpConsentCode(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mUserControlPoint, int userIdx, int consentCode) {
        String methodName = "writeUcpConsentCode";
        if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;
		log.debug(TAG+"ScaleCommonBLE-->writeUcpConsentCode : mBluetoothGatt: "+mBluetoothGatt+" userIndex: "+userIdx+" consentCode:"+consentCode);
		// Runs before the payload is sent, so the transfer mode is switched and the
		// received-measurement list is emptied before any reply to this write can arrive.
		setDataTransferModeForScale(TAG);
		BleUtilities.writeDetailLogs(ctx, TAG, "writeUcpConsentCode called for Scale => " +
				(mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName()!=null ?
						mBluetoothGatt.getDevice().getName().toString() :" ") ,0,true);
		byte[] data = new byte[4];
		data[0] = (byte)(2);		
		// Only the low 8 bits of userIdx are kept here, unlike the register opcode, which sends
		// two bytes.
		data[1] = (byte)(userIdx);		
		data[2] = (byte)(consentCode);		
		data[3] = (byte)(consentCode >> 8);

        log.debug(TAG+"ScaleCommonBLEwriteUcpConsentCode : data: "+Arrays.toString(data)+" UserControlPoint: "+mUserControlPoint);
		if(mUserControlPoint != null){
			mUserControlPoint.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mUserControlPoint);
		} else /* For Debug Only */
			log.debug(TAG + " : writeUcpConsentCode : UserControlPoint => " + mUserControlPoint );
	}

	/**
	 * Sends only the opcode byte 3, with no user index, so the command applies to whatever user
	 * the scale associates with this connection.
	 */
	public void writeUcpDeleteUser(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mUserControlPoint) {
		
		final String methodName = "writeUcpDeleteUser";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeUcpDeleteUser called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);

		byte[] data = new byte[1];
		data[0] = (byte)(3);		

		if(mUserControlPoint != null){
			mUserControlPoint.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mUserControlPoint);
		} else /* For Debug Only */ 
			log.debug(TAG + " : writeUcpDeleteUser : UserControlPoint => " + mUserControlPoint );		
	}
	
	/**
	 * Sends the low 32 bits of value in little-endian order; for example, 0x01020304 becomes 0x04,
	 * 0x03, 0x02, 0x01, and any bits above bit 31 are dropped.
	 */
	public void writeDatabaseChangeIncrement(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mDatabaseChangeIncrement, long value) {
		
		final String methodName = "writeDatabaseChangeIncrement";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeDatabaseChangeIncrement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);

		byte[] data = new byte[4];
		data[0] = (byte)(value);		
		data[1] = (byte)(value >> 8);		
		data[2] = (byte)(value >> 16);		
		data[3] = (byte)(value >> 24);

		if(mDatabaseChangeIncrement != null){
			mDatabaseChangeIncrement.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mDatabaseChangeIncrement);
		} else /* For Debug Only */ 
			log.debug(TAG + " : writeDatabaseChangeIncrement : DatabaseChangeIncrement => " + mDatabaseChangeIncrement );		
	}

	/**
	 * Sends a 4-byte date built from dob: a little-endian year, a month from 1 to 12 and the day
	 * of the month.
	 */
	public void writeDateOfBirth(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mDateOfBirth, Date dob) {
		
		final String methodName = "writeDateOfBirth";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeDateOfBirth called for Scale => " +
				(mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName()!= null ?
						mBluetoothGatt.getDevice().getName().toString() : " Device name is null" ),0,true);

		Calendar now = Calendar.getInstance();
		now.setTime(dob);
		byte[] data = new byte[4];
		data[0] = (byte)(now.get(Calendar.YEAR));
		data[1] = (byte)(now.get(Calendar.YEAR) >> 8);
		data[2] = (byte)(now.get(Calendar.MONTH) + 1);
		// Calendar.DATE is the same field as DAY_OF_MONTH.
		data[3] = (byte)(now.get(Calendar.DATE));

		if(mDateOfBirth != null){
			mDateOfBirth.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mDateOfBirth);
		} else /* For Debug Only */ 
			log.debug(TAG + " : DateOfBirth => " + mDateOfBirth );
	}
	
	/**
	 * Sends height as one byte, so only its low 8 bits reach the device; for example, 180 goes out
	 * as 0xB4.
	 */
	public void writeHeight(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mHeight, int height) {
		
		final String methodName = "writeHeight";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeHeight called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		byte[] data = new byte[1];
		data[0] = (byte)(height);

		if(mHeight != null){
			mHeight.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mHeight);
		} else /* For Debug Only */ 
			log.debug(TAG + " : Height => " + height );
	}
		
	/**
	 * Sends activityLevel as a single byte, keeping its low 8 bits.
	 */
	public void writeActivityLevel(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mCustomSBF76_ActivityLevel, int activityLevel) {
		
		final String methodName = "writeActivityLevel";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeActivityLevel called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);

		byte[] data = new byte[1];
		data[0] = (byte)(activityLevel);	

		if(mCustomSBF76_ActivityLevel != null){
			mCustomSBF76_ActivityLevel.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mCustomSBF76_ActivityLevel);
		} else /* For Debug Only */ 
			log.debug(TAG + " : CustomSBF76_ActivityLevel => " + mCustomSBF76_ActivityLevel );
	}

    /**
     * Logs and returns true when the gatt, its device or the device name is missing.
     */
    private boolean isBluetoothGattNotValid(Context ctx,
                                            final String TAG,
                                            final String methodName,
                                            BluetoothGatt mBluetoothGatt) {
        // The device name is part of the check because every caller puts it in a log line straight
        // after this returns false.
        if (mBluetoothGatt == null || mBluetoothGatt.getDevice() == null || mBluetoothGatt.getDevice().getName()== null) {
            BleUtilities.writeDetailLogs(ctx, TAG,
                    methodName + " called for Scale => mBluetoothGatt.getDevice():" +
                            (mBluetoothGatt != null ?
                                    mBluetoothGatt.getDevice() :
                                    "mBluetoothGatt is null"),
                    0, true);
            return true;
        }
        return false;
    }
    /**
     * Sends gender as a single byte, keeping its low 8 bits.
     */
    public void writeGender(Context ctx,final String TAG,  BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mGender, int gender) {
		
		final String methodName = "writeGender";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeGender called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		byte[] data = new byte[1];
		data[0] = (byte)(gender);

		if(mGender != null){
			mGender.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, mGender);
		} else /* For Debug Only */
			log.debug(TAG + " : Gender => " + mGender );

	}	

	/**
	 * Builds an 8-byte settings record. Only unit, stride and signedBit feed into it; SMART_FIT
	 * and BF_MODE do not affect the bytes.
	 */
	public void writeScaleSetting(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mCustomSBF76_ScaleSetting, 
			int unit, int stride, int signedBit, Scale.ScaleType SCALE_TYPE, String SMART_FIT, String BF_MODE) {
		
		final String methodName = "writeScaleSetting";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeScaleSetting called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		byte[] data = new byte[8];

		// For any scale type other than these two, the array stays at its default zeros and is
		// still written as eight zero bytes.
		if( ( SCALE_TYPE == Scale.ScaleType.SBF76 ) || ( SCALE_TYPE == Scale.ScaleType.SBF77 ) ){
			// Bytes 0, 2 and 3 are fixed at 0xFF, byte 1 holds the unit, and stride and signedBit
			// follow as 16-bit little-endian pairs; for example, stride 300 (0x012C) fills bytes 4
			// and 5 with 0x2C, 0x01.
			data[0] = (byte)(0xFF);		
			data[1] = (byte)(unit);		
			data[2] = (byte)(0xFF);		
			data[3] = (byte)(0xFF);		
			data[4] = (byte)(stride & 255);		
			data[5] = (byte)(stride >> 8 & 255);			
			data[6] = (byte)(signedBit & 255);		
			data[7] = (byte)(signedBit >> 8 & 255);				
		}
		if(mCustomSBF76_ScaleSetting != null){
			mCustomSBF76_ScaleSetting.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mCustomSBF76_ScaleSetting);
		} else /* For Debug Only */
			log.debug(TAG + " : writeScaleSetting : CustomSBF76_ScaleSetting => " + mCustomSBF76_ScaleSetting );		
	}
	
	/**
	 * Stores a single zero byte on the characteristic at once but sends the write one second
	 * later.
	 */
	public void writeTakeMeasurement(Context ctx,final String TAG, final BluetoothGatt mBluetoothGatt, final BluetoothGattCharacteristic mCustomSBF76_TakeMeasurement) {

		final String methodName = "writeTakeMeasurement";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;
		// Called before the delayed write, so the measurement list is emptied before the scale can
		// answer the trigger.
		setDataTransferModeForScale(TAG);
		BleUtilities.writeDetailLogs(ctx, TAG, "writeTakeMeasurement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		final byte[] data = new byte[1];
		data[0] = (byte) (0);

		if(mCustomSBF76_TakeMeasurement != null){
			mCustomSBF76_TakeMeasurement.setValue(data);
			// The no-argument Handler binds to the calling thread's Looper, so this method must
			// run on a thread that has one; the gatt and characteristic are captured as finals for
			// the delayed Runnable.
			Handler handle = new Handler();
			handle.postDelayed(new Runnable() {
				@Override
				public void run() {

					BluetoothLeApi.writeCharacteristic(ScaleCommonBLE.this.getClass(),mBluetoothGatt, mCustomSBF76_TakeMeasurement);
				}
			},1000);
		} else /* For Debug Only */ 
			log.debug(TAG + " : CustomSBF76_TakeMeasurement => " + mCustomSBF76_TakeMeasurement );	
	}
	
	/**
	 * Requests an asynchronous read; the value is delivered through the gatt callback and is not
	 * returned here.
	 */
	public void readDatabaseChangeIncrement(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mDatabaseChangeIncrement) {
		
		final String methodName = "readDatabaseChangeIncrement";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "readDatabaseChangeIncrement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		if(mDatabaseChangeIncrement != null)
			mBluetoothGatt.readCharacteristic(mDatabaseChangeIncrement);
		else /* For Debug Only */ 
			log.debug(TAG + " : DatabaseChangeIncrement => " + mDatabaseChangeIncrement );						
	}

	
	
	/**
	 * Requests a read of the given settings characteristic; the result arrives through the gatt
	 * callback.
	 */
	public void readScaleSetting(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mCustomSBF76_ScaleSetting) {
		
		final String methodName = "readScaleSetting";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;
		
		BleUtilities.writeDetailLogs(ctx, TAG, "readScaleSetting called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		if(mCustomSBF76_ScaleSetting != null)
			mBluetoothGatt.readCharacteristic(mCustomSBF76_ScaleSetting);
		else /* For Debug Only */ 
			log.debug(TAG + " : CustomSBF76_ScaleSetting => " + mCustomSBF76_ScaleSetting );						
	}	
	/**
	 * Issues the same kind of read as readScaleSetting on whichever characteristic is passed in.
	 */
	public void readAdvancedUserSettings(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mCustomSBF76_ScaleSetting) {
		
		final String methodName = "readAdvancedUserSettings";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "readScaleSetting called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		if(mCustomSBF76_ScaleSetting != null)
			mBluetoothGatt.readCharacteristic(mCustomSBF76_ScaleSetting);
		else /* For Debug Only */ 
			log.debug(TAG + " : CustomSBF76_ScaleSetting => " + mCustomSBF76_ScaleSetting );						
	}		
	
	/**
	 * Requests a read of the given characteristic; the result arrives through the gatt callback.
	 */
	public void readReferWeightBf(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mCustomSBF76_ReferWeightBf) {

		final String methodName = "readReferWeightBf";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "readReferWeightBf called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if(mCustomSBF76_ReferWeightBf != null)
			mBluetoothGatt.readCharacteristic(mCustomSBF76_ReferWeightBf);
		else /* For Debug Only */
			log.debug(TAG + " : CustomSBF76_ReferWeightBf => " + mCustomSBF76_ReferWeightBf );
	}

	
	/**
	 * Reads the hardware revision immediately, then firmware, software and battery level at 1.5,
	 * 2.5 and 3.5 seconds after the call. The spacing gives each read time to finish, since a gatt
	 * serves one operation at a time.
	 */
	public void readBatteryLevel(final Context ctx,final String TAG, final BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mHardwareRevisionString, 
			final BluetoothGattCharacteristic mFirmwareRevisionString, final BluetoothGattCharacteristic mSoftwareRevisionString, 
			final BluetoothGattCharacteristic mBatteryLevel) {
		
		final String methodName = "readBatteryLevel";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "readBatteryLevel called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		// The three later reads are scheduled only when the hardware revision characteristic
		// exists; if it is null, none of the four reads happens.
		if(mHardwareRevisionString != null){
			mBluetoothGatt.readCharacteristic(mHardwareRevisionString);			
			// One Handler on the calling thread carries all three delayed reads. Each delay is
			// measured from this call, not from the previous read.
			final Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mFirmwareRevisionString != null ) {
						mBluetoothGatt.readCharacteristic(mFirmwareRevisionString);
						log.debug( TAG + " => SBF76 Workflow Change: " + 
								"Characteristic: read FirmwareRevision" + "," + "read firmware string");
					}
					else /* For Debug Only */					
						log.debug(TAG + " : FirmwareRevisionString => " + mFirmwareRevisionString );						
				}
			},1500);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mSoftwareRevisionString != null ) {
						mBluetoothGatt.readCharacteristic(mSoftwareRevisionString);
						log.debug( TAG + " => SBF76 Workflow Change: " + 
								"Characteristic: read SoftwareRevision" + "," + "read software version");						
					}
					else /* For Debug Only */
						log.debug(TAG + " : SoftwareRevisionString => " + mSoftwareRevisionString );	
				}	
			}, 2500);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mBatteryLevel != null ) {
						mBluetoothGatt.readCharacteristic(mBatteryLevel);
						log.debug( TAG + " => SBF76 Workflow Change: " + 
								"Characteristic: read BatteryLevel" + "," + "read battery level");
					}
					else /* For Debug Only */
						log.debug(TAG + " : BatteryLevel => " + mBatteryLevel );	

				}	
			}, 3500);
		}
		else /* For Debug Only */ 
			log.debug(TAG + " : HardwareRevisionString => " + mHardwareRevisionString );	
		
	}
	
	/**
	 * Reads date of birth at once, then gender, height, user index and activity level at 1, 2, 3
	 * and 4 seconds after the call, spaced so the reads do not overlap on the gatt.
	 */
	public void readUserData(final Context ctx,final String TAG, final BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mDateOfBirth, 
			final BluetoothGattCharacteristic mGender, final BluetoothGattCharacteristic mHeight, final BluetoothGattCharacteristic mUserIndex, 
			final BluetoothGattCharacteristic mCustomSBF76_ActivityLevel) {
		
		final String methodName = "readUserData";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "readUserData called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		
		// As in readBatteryLevel, a null date-of-birth characteristic cancels the whole sequence,
		// not just its own read.
		if(mDateOfBirth != null){
			mBluetoothGatt.readCharacteristic(mDateOfBirth);			
		
			final Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each delayed read checks its own characteristic, so one missing
					// characteristic is skipped while the rest still run.
					if( mGender != null ) 
						mBluetoothGatt.readCharacteristic(mGender);
					else /* For Debug Only */
						log.debug(TAG + " : Gender => " + mGender );					
				}
			},1000);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mHeight != null ) 
						mBluetoothGatt.readCharacteristic(mHeight);
					else /* For Debug Only */					
						log.debug(TAG + " : Height => " + mHeight );					
				}	
			}, 2000);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mUserIndex != null ) 
						mBluetoothGatt.readCharacteristic(mUserIndex);
					else /* For Debug Only */
						log.debug(TAG + " : UserIndex => " + mUserIndex );						
				}	
			}, 3000);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mCustomSBF76_ActivityLevel != null ) 
						mBluetoothGatt.readCharacteristic(mCustomSBF76_ActivityLevel);
					else /* For Debug Only */
						log.debug(TAG + " : CustomSBF76_ActivityLevel => " + mCustomSBF76_ActivityLevel );						
				}	
			}, 4000);			

		}	
		else /* For Debug Only */ 
			log.debug(TAG + " : DateOfBirth => " + mDateOfBirth );
	}
	
	/**
	 * Sends exactly three bytes built from Initials: each character is cast to a byte (low 8
	 * bits), and a space (0x20) fills any missing position; for example, "AB" becomes 'A', 'B',
	 * 0x20.
	 */
	public void writeUserInitials(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mCustomSBF76_UserInitial, String Initials){
		
		final String methodName = "writeUserInitials";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeUserInitials called for Scale => " + mBluetoothGatt.getDevice().getName().toString()+" With Initials => "+ Initials,0,true);
		byte[] data = new byte[3];
		// Initials must not be null, because toCharArray and length are called on it without a
		// check.
		char charInitials[] = Initials.toCharArray();
		
		// An empty string skips the loop, leaving three zero bytes, which are still written.
		if( Initials.length() > 0 ) {
			// The loop stops at three characters, so any characters after the third are dropped.
			for(int i = 0 ; i< 3; i ++ ){			
				if (i < Initials.length()){
					data[i] = (byte) charInitials[i];						
				} else
					data[i] = (byte) 0x20;						
			}
		} 	

		if(mCustomSBF76_UserInitial != null){
			mCustomSBF76_UserInitial.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mCustomSBF76_UserInitial);
		} else /* For Debug Only */ 
			log.debug(TAG + " : CustomSBF76_UserInitial => " + mCustomSBF76_UserInitial );
	}	

	/**
	 * Overload of readUserData that adds a read of the initials characteristic and halves the
	 * spacing: the later reads run at 0.5, 1, 1.5, 2 and 2.5 seconds after the call.
	 */
	public void readUserData(final Context ctx,final String TAG, final BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mDateOfBirth, 
			final BluetoothGattCharacteristic mGender, final BluetoothGattCharacteristic mHeight, final BluetoothGattCharacteristic mUserIndex, 
			final BluetoothGattCharacteristic mCustomSBF76_ActivityLevel, final BluetoothGattCharacteristic mCustomBF850_UserInitial) {
		
		final String methodName = "readUserData";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "readUserData called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		
		// A null date-of-birth characteristic again skips all six reads.
		if(mDateOfBirth != null){
			mBluetoothGatt.readCharacteristic(mDateOfBirth);			
		
			final Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mGender != null ) 
						mBluetoothGatt.readCharacteristic(mGender);
					else /* For Debug Only */
						log.debug(TAG + " : Gender => " + mGender );					
				}
			},500);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mHeight != null ) 
						mBluetoothGatt.readCharacteristic(mHeight);
					else /* For Debug Only */					
						log.debug(TAG + " : Height => " + mHeight );					
				}	
			}, 1000);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mUserIndex != null ) 
						mBluetoothGatt.readCharacteristic(mUserIndex);
					else /* For Debug Only */
						log.debug(TAG + " : UserIndex => " + mUserIndex );						
				}	
			}, 1500);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mCustomSBF76_ActivityLevel != null ) 
						mBluetoothGatt.readCharacteristic(mCustomSBF76_ActivityLevel);
					else /* For Debug Only */
						log.debug(TAG + " : CustomSBF76_ActivityLevel => " + mCustomSBF76_ActivityLevel );						
				}	
			}, 2000);			

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if( mCustomBF850_UserInitial != null ) 
						mBluetoothGatt.readCharacteristic(mCustomBF850_UserInitial);
					else /* For Debug Only */
						log.debug(TAG + " : CustomSBF76_UserInitial => " + mCustomBF850_UserInitial );						
				}	
			}, 2500);			
			
		}	
		else /* For Debug Only */ 
			log.debug(TAG + " : DateOfBirth => " + mDateOfBirth );
	}

	/**
	 * Sends userSettingEnum as one byte, keeping only its low 8 bits. Unlike most methods here, it
	 * writes no detail log.
	 */
	public void writeAdvancedUserSettings(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic mAdvancedUserCharacteristic, int userSettingEnum) {

		final String methodName = "writeAdvancedUserSettings";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		if(mAdvancedUserCharacteristic != null && mBluetoothGatt != null ){
			mAdvancedUserCharacteristic.setValue(new byte[]{(byte)userSettingEnum});
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, mAdvancedUserCharacteristic);
		} else /* For Debug Only */
			log.debug(TAG + " : AdvancedUserCharacteristic => " + mAdvancedUserCharacteristic );
	}

	/**
	 * Sends targetWeight as a 16-bit little-endian value, with 0 replaced by 0xFF, 0xFF; for
	 * example, 700 (0x02BC) goes out as 0xBC, 0x02.
	 */
	public void writeTargetWeight(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int targetWeight) {

		final String methodName = "writeTargetWeight";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		if(bluetoothGattCharacteristic != null ){
			// The zero case is checked separately for each byte, so both bytes become 0xFF only
			// when targetWeight is exactly 0; other values go through the shift unchanged.
			bluetoothGattCharacteristic.setValue(new byte[]{(byte)(targetWeight==0?0xff:targetWeight), (byte)(targetWeight==0?0xff:targetWeight>>8)});
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, bluetoothGattCharacteristic);
		} else /* For Debug Only */
			log.debug(TAG + " : writeTargetWeight => " + bluetoothGattCharacteristic);
	}

	/**
	 * Requests a read of the given characteristic; the value comes back through the gatt callback.
	 */
	public void readTargetWeight(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic targetWeightCharacteristic) {

		final String methodName = "readTargetWeight";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "readScaleSetting called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);
		if(targetWeightCharacteristic != null)
			mBluetoothGatt.readCharacteristic(targetWeightCharacteristic);
		else /* For Debug Only */
			log.debug(TAG + " : CustomSBF76_ScaleSetting => " + targetWeightCharacteristic );
	}

	/**
	 * Builds an 8-byte guest record: a little-endian birth year, a month from 1 to 12 and the day,
	 * then one byte each for gender, activityLevel and prof1, and a trailing zero.
	 */
	public void writeGuestUserDataTakeGuestMeasurement(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic guestUserData_VgTakeGestMeasurement,
													   Date dateOfBirth, int gender, int activityLevel, int prof1){

		final String methodName = "writeGuestUserDataTakeGuestMeasurement";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeGuestUserDataTakeGuestMeasurement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);

		Calendar now = Calendar.getInstance();
		// dateOfBirth must not be null; Calendar.setTime dereferences it.
		now.setTime(dateOfBirth);
		byte[] data = new byte[8];
		data[0] = (byte)(now.get(Calendar.YEAR));
		data[1] = (byte)(now.get(Calendar.YEAR) >> 8);
		data[2] = (byte)(now.get(Calendar.MONTH) + 1);
		data[3] = (byte)(now.get(Calendar.DAY_OF_MONTH));
		data[4] = (byte)gender;
		data[5] = (byte)activityLevel;
		data[6] = (byte)prof1; //Professional
		data[7] = 0;

		if(guestUserData_VgTakeGestMeasurement != null){
			guestUserData_VgTakeGestMeasurement.setValue(data);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, guestUserData_VgTakeGestMeasurement);
		} else /* For Debug Only */
			log.debug(TAG + " : GuestUserTakeMeasurement => " + guestUserData_VgTakeGestMeasurement );

	}
	/**
	 * Overload that writes bioData unchanged, so the caller is responsible for its length and
	 * layout.
	 */
	public void writeGuestUserDataTakeGuestMeasurement(Context ctx,final String TAG, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic guestUserData_VgTakeGestMeasurement, byte[] bioData) {

		final String methodName = "writeGuestUserDataTakeGuestMeasurement";
		if( isBluetoothGattNotValid(ctx, TAG, methodName, mBluetoothGatt) ) return;

		BleUtilities.writeDetailLogs(ctx, TAG, "writeGuestUserDataTakeGuestMeasurement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(),0,true);

		if(guestUserData_VgTakeGestMeasurement != null){
			guestUserData_VgTakeGestMeasurement.setValue(bioData);
			BluetoothLeApi.writeCharacteristic(this.getClass(),mBluetoothGatt, guestUserData_VgTakeGestMeasurement);
		} else /* For Debug Only */
			log.debug(TAG + " : GuestUserTakeMeasurement => " + guestUserData_VgTakeGestMeasurement );

	}

	/**
	 * Acts only when TAG equals SBF76ScaleService's simple class name. It switches that service's
	 * static transfer mode and replaces its static measurement list with a new empty one; any
	 * other TAG leaves both untouched.
	 */
	private void setDataTransferModeForScale(String TAG){
		if(TAG.equals(SBF76ScaleService.class.getSimpleName())){
			SBF76ScaleService.scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT
					.getMode();
			// Replacing the list rather than clearing it means any code still holding the old list
			// keeps its contents, while new measurements go into the fresh list.
			SBF76ScaleService.receivedMeasurements = new ArrayList<>();

		}

	}
}
