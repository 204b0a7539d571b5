/*
 * Splits raw advertising payload bytes into length-type-data structures and reads typed values
 * back out of them. parseScanRecord walks the byte array and builds one AdvertisementRecord per
 * structure. The static getters then take such a record, check its type and length, and decode its
 * data bytes, returning -1, null or an empty array when the type does not match. Multi-byte values
 * are read little-endian.
 */
package com.dalnenor.bleapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvertisementRecord {
	/* AD structure types of the generic access profile */
	
	public static final int TYPE_FLAGS = 0x01;
	public static final int TYPE_UUID16_INC = 0x02;
	public static final int TYPE_UUID16 = 0x03;
	public static final int TYPE_UUID32_INC = 0x04;
	public static final int TYPE_UUID32 = 0x05;
	public static final int TYPE_UUID128_INC = 0x06;
	public static final int TYPE_UUID128 = 0x07;
	public static final int TYPE_NAME_SHORT = 0x08;
	public static final int TYPE_NAME = 0x09;
	public static final int TYPE_TRANSMITPOWER = 0x0A;
	public static final int TYPE_CLASS_OF_DEVICE = 0x0D;
	public static final int TYPE_SIMPLE_PAIRING_HASH = 0x0E;
	public static final int TYPE_SIMPLE_PAIRING_RANDOMIZER = 0x0F;
	public static final int TYPE_SECURITY_MANAGER_TK_VALUE = 0x10;
	public static final int TYPE_SECURITY_MANAGER_OOB_FLAGS = 0x11;
	public static final int TYPE_CONNINTERVAL = 0x12;
	public static final int TYPE_SERVICEDATA = 0x16;

	/**
	 * The length byte as read from the payload counts the type byte too, so for records built by
	 * parseScanRecord mData.length is always mLength - 1.
	 */
	private int mLength;
	private int mType;
	private byte[] mData;
	
	public AdvertisementRecord(int length, int type, byte[] data) {
		mLength = length;
		mType = type;
		mData = data;
	}
	
	public int getLength() {
		return mLength;
	}

	public int getType() {
		return mType;
	}
	
	/**
	 * Paired types such as the complete and incomplete 16-bit UUID lists share one label; an
	 * unlisted type such as 0x04 gives "Unknown Structure: 4".
	 */
	@Override
	public String toString() {
		switch (mType) {
			case TYPE_CLASS_OF_DEVICE:
				return "Class of device";
			case TYPE_SIMPLE_PAIRING_HASH:
				return "Pairing hash";
			case TYPE_SIMPLE_PAIRING_RANDOMIZER:
				return "Pairing Randomizer";
			case TYPE_SECURITY_MANAGER_TK_VALUE:
				return "Security Manager TK value";
			case TYPE_SECURITY_MANAGER_OOB_FLAGS:
				return "Security Manager OOB flags";
			case TYPE_SERVICEDATA:
				return "Service Data";
			case TYPE_FLAGS:
				return "Flags";
			case TYPE_UUID16:
			case TYPE_UUID16_INC:
				return "UUIDs";
			case TYPE_NAME_SHORT:
			case TYPE_NAME:
				return "Name";
			case TYPE_TRANSMITPOWER:
				return "Transmit Power";
			case TYPE_CONNINTERVAL:
				return "Connect Interval";
			default:
				return "Unknown Structure: " + mType;
		}
	}
	
	public static int getServiceDataUuid(AdvertisementRecord record) {
		if(record.mType != TYPE_SERVICEDATA || record.mData.length < 2){
			return -1;
		}
		
		// Little-endian: data bytes 0x0F, 0x18 give 0x0F + (0x18 << 8) = 0x180F, and the & 255
		// masks stop negative bytes from sign-extending.
		int uuid16 = (record.mData[0] & 255) + ((record.mData[1] & 255) << 8);
		
		return uuid16;
	}
	
	public static String getName(AdvertisementRecord record) {
		// Decodes every data byte with the platform default charset, whatever the record's type.
		return new String(record.mData);
	}
	
	public static byte[] getServiceData(AdvertisementRecord record) {
		if(record.mType != TYPE_SERVICEDATA || record.mData.length < 2){
			return null;
		}
		
		// Skips the two UUID bytes that getServiceDataUuid reads, so a record holding only those
		// two bytes yields an empty array.
		return Arrays.copyOfRange(record.mData, 2, record.mData.length);
	}
	
	public static String[] getServiceUuid_16(AdvertisementRecord record) {
		if ((record.mType != TYPE_UUID16) && (record.mType != TYPE_UUID16_INC)) {
			return new String[0];
		}
		
		byte[] myByte = record.mData;
		// An odd trailing byte is ignored, since the array holds length / 2 entries and the loop
		// needs two bytes per entry.
		String uuids[] = new String[myByte.length / 2];
		
		// little-endian 16-bit UUIDs
		for(int i = 0, j = 0; i + 1 < myByte.length; i += 2, j++){

			int uuid16 = (myByte[i] & 255) + ((myByte[i + 1] & 255) << 8);
			uuids[j] = BleUtilities.convertIntToHexFormatString(uuid16, false);
		}

		return uuids;
	}
	
	public static List<AdvertisementRecord> parseScanRecord(byte[] scanRecord){
		List<AdvertisementRecord> records = new ArrayList<AdvertisementRecord>();

		int index = 0;
		while (index < scanRecord.length) {
			// Masking keeps lengths above 127 from turning negative.
			int length = scanRecord[index++] & 0xFF;
			
			//Zero value indicates that we are done with the record now
			if (length == 0) break;
			
			// A length byte at the very end of the array has no type byte after it.
			if (index >= scanRecord.length) break;
			
			int type = scanRecord[index];
			//if the type is zero, then we are past the significant section of the data, 
			//and we are thus done
			if (type == 0) break;
			
			// The data spans the length - 1 bytes after the type byte; if the declared length runs
			// past the array end, Arrays.copyOfRange pads the copy with zeros.
			byte[] data = Arrays.copyOfRange(scanRecord, index+1, index+length);
			
			// Example: bytes 02 01 06 00 give one record (length 2, type 1, data {06}), and index
			// moves to 3, where the zero length ends the loop.
			records.add(new AdvertisementRecord(length, type, data));
			//Move the index
			index += length;
		};
		
		return records;
	}
}
