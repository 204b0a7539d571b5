/*
 * Translates between a body-composition scale's Bluetooth LE byte protocol and the app's
 * callbacks. The two parse methods decode each incoming frame by its leading byte and sub-command,
 * and the static builders produce the request frames. Builders pick one set of leading bytes for
 * the three device names they match (0xe7 for user commands, for example) and another set for
 * every other name (0xf7), and parseDataForGS485 reads the first set while parseData reads the
 * second. Multi-packet replies are gathered in the instance's raw arrays, with waterByte,
 * mMaximumUsers and didFinishMeasurementStatus carried from one packet to the next, and reach
 * BleScaleCallbacks once the packet whose index equals its total arrives. List, measurement,
 * assignment and live-weight packets are acknowledged by echoing the received frame through
 * BluetoothLeApi.send_acknowledgement.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * Instances hold the reassembly buffers used by the two parse methods, while every frame builder
 * is static and keeps no state of its own.
 */
public class ScaleUtilities {
    private static final String TAG = ScaleUtilities.class.getSimpleName();
    /**
     * Constant true, so every log call runs. It also gates the "Device Ready!" and "Start pairing"
     * notices to the update listener, which sit inside DEBUG_MODE blocks, so turning it off would
     * silence those notices too.
     */
    private static final boolean DEBUG_MODE = true;
    private static final Logger log = LoggerFactory.getLogger("api_log");


    /**
     * User-list slots filled from 0x34 packets at packet index minus one. Eight slots bound both
     * the index and the user total that the parsers accept. Slot 0 is also overwritten by the
     * first packet of a 0x59 measurement, which stores its user UUID there.
     */
    private long rawListOfUuids[] = new long[8];
    /**
     * Three-character initials kept at the same slot as the matching UUID in rawListOfUuids, so
     * both lists are copied out together.
     */
    private String rawUserListInitials[] = new String[8];
    /**
     * The fifty-slot measurement buffers are filled by position. 0x42 uses two packets per slot,
     * 0x47 one packet per slot, and 0x59 and 0x4c use only slot 0. The timestamp, weight and
     * impedance arrays are shared by all four streams, so a transfer that overlaps another
     * overwrites its entries.
     */
    private float rawBmiArray[] = new float[50];
    private float rawBodyFatArray[] = new float[50];
    private float rawWaterArray[] = new float[50];
    private float rawMuscleArray[] = new float[50];
    private float rawBoneMassArray[] = new float[50];
    private int rawBmrArray[] = new int[50];
    private int rawAmrArray[] = new int[50];
    /**
     * Timestamps as received from the scale. They pass through getTimeStampInMilliSeconds only
     * when a finished reply is copied out for a callback.
     */
    private int rawTimeStampArray[] = new int[50];
    private int rawImpedanceArray[] = new int[50];
    private int rawMeasurementIdArray[] = new int[50];
    private double rawWeightArray[] = new double[50];
    /**
     * Maximum user count from byte 5 of the 0x33 acknowledgement. It is kept so the 0x34 branch
     * can report it with the finished list. It stays 0 until such an acknowledgement arrives.
     */
    private int mMaximumUsers = 0;
    /**
     * Status byte 4 of the first 0x59 packet, held until the third packet reports the whole
     * measurement with it.
     */
    private int didFinishMeasurementStatus = 0;
    /**
     * High byte of the water value. It is taken from byte 14 of a first-half packet (0x42, 0x59
     * packet 2, 0x4c packet 1) and combined with byte 4 of the following packet. A second half
     * handled without its own first half uses whatever byte an earlier packet left here.
     */
    private byte waterByte;

    private UpdateContentListener mUpdateContentListener = null;
    private BleScaleCallbacks mBleScaleCallbacks = null;
    private BluetoothLeApi mBluetoothLeApi = null;

    /**
     * Either listener may be null, because each call to them is checked first. bluetoothLeApi is
     * used without a check for writes, acknowledgements and its context, so a null value throws
     * NullPointerException at the first frame that needs it.
     */
    public ScaleUtilities(BluetoothLeApi bluetoothLeApi, UpdateContentListener updateContentListener, BleScaleCallbacks bleScaleCallbacks) {
        this.mBluetoothLeApi = bluetoothLeApi;
        this.mBleScaleCallbacks = bleScaleCallbacks;
        this.mUpdateContentListener = updateContentListener;
    }

    /**
     * Decodes one frame from scales outside the three names the builders match. It branches on
     * byte 0, and for 0xf7 also on byte 1 and byte 2. mGatt supplies the name and address passed
     * to connection and pairing callbacks. advertisementByte, as produced by getAdvertisementByte,
     * decides whether pairing is forced after the ready frame. Only the 0x45 and 0x4F branches
     * check the length, so a frame too short for its branch throws ArrayIndexOutOfBoundsException,
     * and an empty array throws at the first test.
     */
    public void	parseData(BluetoothGatt mGatt, byte[] recievedData, byte advertisementByte) {
        if (DEBUG_MODE) {
            log.debug("parseData-->recievedData : " + Arrays.toString(recievedData) + ", advertisementByte : " + advertisementByte);
        }

        // 0xf0 is accepted and ignored here; matching it first keeps it out of every later branch.
        if (recievedData[0] == (byte) 0xf0) {
            // no handling for this response
        } else if(recievedData[0] == (byte) 0xf6) {
            // The listener notice is inside the debug block, so it depends on DEBUG_MODE being
            // true.
            if(DEBUG_MODE) {
                log.debug( "Device Ready!");
                Log.d(TAG, "Device Ready!");

                if(mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Ready!");
                }
            }

            // The comparison uses signed bytes. Byte 2 values from 0x0f to 0x7f, or exactly 0x06,
            // report a connection with status 7. Values from 0x80 to 0xff are negative and report
            // nothing.
            if(recievedData[2] >= (byte) 0x0f || recievedData[2] == (byte) 0x06 ) {
                if(mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.didConnect(mGatt.getDevice().getName(), mGatt.getDevice().getAddress(), 7);
                }
            }

            // write force to pair
            if(advertisementByte == (byte) 0x04) {
                if(DEBUG_MODE) {
                    log.debug("Start pairing");
                    Log.d(TAG, "Start pairing");

                    if(mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Start pairing");
                    }
                }

                // The pairing request 0xf8 0x01 is written to the 0000ffe0 service's 0000ffe1
                // characteristic, the same pair used for the force-disconnect write below. Its
                // reply is the 0xf8 frame handled in the next branch. The request is sent only
                // when advertisementByte is 0x04, which getAdvertisementByte('0', '4') yields.
                byte bytesData[] = {(byte) 0xf8, (byte) 0x01};
                mBluetoothLeApi.writeCharacteristics(bytesData, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            }
        } else if(recievedData[0] == (byte) 0xf8) {
            // Success needs the exact sequence 0xfe, 0xbb, 0xef in bytes 1 to 3. Any other 0xf8
            // reply reports pairing status 12 instead of 11 and skips the trusted-list entry and
            // the disconnect.
            if(recievedData[1] == (byte) 0xfe && recievedData[2] == (byte) 0xbb && recievedData[3] == (byte) 0xef) {
                if(DEBUG_MODE) {
                    log.debug( "Pairing Completed Successfully.");
                    Log.d(TAG, "Pairing Completed Successfully.");
                }

                if(mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.pairingCompletedForScale(mGatt.getDevice().getName(), mGatt.getDevice().getAddress(), 11);
                }

                if(mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Pairing Completed Successfully.");
                }

                // add to trusted devices
                BleUtilities.addDeviceToTrustedList(mBluetoothLeApi.mContext,mGatt.getDevice().getName(), mGatt.getDevice().getAddress());


                // Make force disconnect
                byte bytesData[] = getForceDisconnectBytesData(mGatt.getDevice().getName());
                // The disconnect frame is chosen by the device's reported name, so for names
                // outside the three matched ones it is 0xfa 0x02. It is written only after both
                // callbacks have run and the device has been added to the trusted list.
                mBluetoothLeApi.writeCharacteristics(bytesData, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            } else {
                if(DEBUG_MODE) {
                    log.debug( "Pairing Completed Unsuccessfully.");
                    Log.d(TAG, "Pairing Completed Unsuccessfully.");
                }

                if(mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.pairingCompletedForScale(mGatt.getDevice().getName(), mGatt.getDevice().getAddress(), 12);
                }

                if(mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Pairing Completed Unsuccessfully.");
                }
            }
        } else if(recievedData[0] == (byte) 0xfc) {
            if(mBleScaleCallbacks != null) {
                // Byte 1 is passed on as converted by convertByteToInt, with no scaling.
                mBleScaleCallbacks.didGetTxPower(BleUtilities.convertByteToInt(recievedData[1]));
            }
        } else if(recievedData[0] == (byte) 0xfe) {
            if(mBleScaleCallbacks != null) {
                // Reply to the slow-advertisement frame that getSlowAdvertisementBytesData builds
                // when its flag is false; byte 1 is reported as the interval.
                mBleScaleCallbacks.didGetSlowAdvertisementInterval(BleUtilities.convertByteToInt(recievedData[1]));
            }
        } else if(recievedData[0] == (byte) 0xe0) {
            // Any non-zero byte 1 reports the scale as asleep, and zero reports it awake.
            boolean isScaleSleep = recievedData[1] != 0 ? true : false;

            if(mBleScaleCallbacks != null) {
                mBleScaleCallbacks.didGetScaleSleepWithStatus(isScaleSleep);
            }
        } else if(recievedData[0] == (byte) 0xe1) {
            if(mBleScaleCallbacks != null) {
                mBleScaleCallbacks.didGetModuleVersion(BleUtilities.convertByteToInt(recievedData[1]));
            }
        } else if(recievedData[0] == (byte) 0xe2) {
            // copyOfRange takes indexes 1 inclusive to 5 exclusive, so the four bytes after the
            // opcode form the remote timestamp. getTimeStampInMilliSeconds then converts it before
            // the callback.
            byte data[]= Arrays.copyOfRange(recievedData, 1, 5);
            long timeStamp = BleUtilities.getTimeStampInMilliSeconds(BleUtilities.convertBytesToInt(data));

            if(mBleScaleCallbacks != null) {
                mBleScaleCallbacks.didGetRemoteTimeStamp(timeStamp);
            }
        } else if(recievedData[0] == (byte) 0xf7) {
            // Byte 1 equal to 0xf0 marks a reply to the command code in byte 2, usually with a
            // status in byte 3. Any other byte 1 names a data packet type (0x34, 0x42, 0x47, 0x59,
            // 0x4c, 0x58). A byte-1 value not listed here is ignored without acknowledgement.
            if(recievedData[1] == (byte)0xf0) {
                if(recievedData[2] == 0x30 || recievedData[2] == 0x31 || recievedData[2] == 0x32
                        || recievedData[2] == 0x33 || recievedData[2] == 0x40 || recievedData[2] == 0x41
                        || recievedData[2] == 0x43 || recievedData[2] == 0x44 || recievedData[2] == 0x46
                        || recievedData[2] == 0x48 || recievedData[2] == 0x49 || recievedData[2] == 0x4A
                        || recievedData[2] == 0x4B || recievedData[2] == 0x4D || recievedData[2] == 0x4E
                        || recievedData[2] == 0x56 || recievedData[2] == 0x35 || recievedData[2] == 0x36) {
                    // 0x30 -> check user exists, 0x31 -> create user, 0x32 -> delete user, 0x33 -> get Uuids List
                    // 0x35 -> update user, 0x36 -> get user info
                    // 0x40 -> Take User Measurement, 0x41 -> User Measurements, 0x43 -> delete user measurements
                    // 0x44 -> set user weight, 0x46 -> get Unknown measurements IDs, 0x48 -> save as unknown measurement with timestamp
                    // 0x49 -> delete unknown measurement, 0x4A -> take guest measurement with initials, 0x4B -> assign measurement to user
                    // 0x4D -> set unit, 0x4E -> set refer definition to weight threshold, 0x56 -> change user from old UUID to new UUID

                    if(recievedData[2] == (byte) 0x33) {
                        // mMaximumUsers is stored whatever the other bytes say. A zero byte 4
                        // reports an empty list with a count of 0 at once. Any other value reports
                        // nothing here, and the 0x34 branch later reports the stored maximum
                        // alongside its list.
                        mMaximumUsers = BleUtilities.convertByteToInt(recievedData[5]);

                        if(recievedData[4] == (byte) 0x00) {
                            if(mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.didGetUUIDsListOfUsers(null, null, 0, mMaximumUsers);
                            }
                        }
                    } else if(recievedData[2] == (byte) 0x36) {

                        // Reply layout: byte 3 user index, bytes 4 to 6 initials, bytes 7 to 9 the
                        // birth date with the year offset from 1900, byte 10 height, byte 11 the
                        // gender flag plus activity. This is the same order as bytes 10 to 17 of
                        // the frame that getCreateUserBytesData builds.
                        int userIndex;
                        int[] birthDate = new int[3];
                        int height;
                        int gender;
                        int activityIndex;
                        char[] name = new char[3];


                        userIndex = BleUtilities.convertByteToInt(recievedData[3]);

                        for(int i=0; i<3; i++) {
                            birthDate[i] =  BleUtilities.convertByteToInt(recievedData[7+i]);
                        }
                        // Restores the offset that the create and update builders subtract, so a
                        // year byte of 85 becomes 1985.
                        birthDate[0] += 1900;

                        // Byte 11 packs the gender into the 0x80 position. A converted value at or
                        // above that of 0x80 reads as 'M' and anything below reads as 'F'. The
                        // activity index is the value with 0x80 removed. So 0x83 yields 'M' with
                        // activity 3, and 0x02 yields 'F' with activity 2, reversing the
                        // genderActivity byte of the builders.
                        gender = BleUtilities.convertByteToInt(recievedData[11])>= BleUtilities.convertByteToInt((byte)0x80)?'M':'F';
                        height = BleUtilities.convertByteToInt(recievedData[10]);
                        activityIndex = BleUtilities.convertByteToInt(recievedData[11])>= BleUtilities.convertByteToInt((byte)0x80) ? BleUtilities.convertByteToInt(recievedData[11]) - BleUtilities.convertByteToInt((byte)0x80) : BleUtilities.convertByteToInt(recievedData[11]);

                        for(int i=0; i<3; i++) {
                            // Casting a byte to char sign-extends it, so ASCII initials pass
                            // unchanged but bytes above 0x7f become characters from U+FF80 upward.
                            name[i] =  (char)recievedData[4+i];
                        }

                        String initials = new String(name);

                        if(mBleScaleCallbacks != null) {
                            mBleScaleCallbacks.didGetUserInfoOfInitials(initials, birthDate, height, (char) gender, activityIndex, userIndex);
                        }

                    } else if(recievedData[2] == (byte) 0x41) {

                        // For 0x41 the empty case is byte 3 equal to 0. It reports ten null arrays
                        // and a count of 0. Any other status reports nothing from this branch.
                        if(recievedData[3] == (byte) 0x00) {
                            if(mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.didGetUserMeasurementsTimeStamps(null, null, null, null, null, null, null, null, null, null, 0);
                            }
                        }
                    } else if(recievedData[2] == (byte) 0x46) {
                        // For 0x46 the empty case is byte 3 equal to 1, unlike the zero used for
                        // 0x41. It reports null arrays with a count of 0.
                        if(recievedData[3]== (byte) 0x01) {
                            if(mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.didGetUnknownMeasurementsIDs(null, null, null, null, 0);
                            }
                        }
                    } else {
                        if(mBleScaleCallbacks != null) {
                            // Each remaining listed command code reaches the callback with its
                            // status byte 3, both passed through convertByteToInt.
                            mBleScaleCallbacks.scaleAcknowledgedCommand(BleUtilities.convertByteToInt(recievedData[2]), BleUtilities.convertByteToInt(recievedData[3]));
                        }
                    }
                } else if(recievedData[2] == (byte) 0x45 && recievedData.length >= 5) {
                    // 0x45 -> get user weight
                    int userIndex;
                    long timeStamp;
                    double weight;
                    float bodyFat;

                    // Layout: byte 3 user index, bytes 4 to 7 timestamp, bytes 8 and 9 weight,
                    // bytes 10 and 11 body fat. The length test only guarantees five bytes, so a
                    // frame of five to eleven bytes throws ArrayIndexOutOfBoundsException at the
                    // later reads.
                    userIndex = BleUtilities.convertByteToInt(recievedData[3]);
                    timeStamp = BleUtilities.getTimeStampInMilliSeconds(BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 4, 8)));

                    // The two weight bytes are padded with leading zeros to four so
                    // convertBytesToInt reads them as a 16-bit value, then divided by 20. A raw
                    // 1500 gives 75.0, the inverse of the ×20 encoding in
                    // getSetUserWeightBytesData.
                    byte weightData[] = {(byte) 0x00, (byte) 0x00, recievedData[8], recievedData[9]};
                    int weightInteger = BleUtilities.convertBytesToInt(weightData);
                    weight = ((double) weightInteger) / 20.0;

                    // Body fat is byte 10 × 256 plus byte 11, in tenths. For example, 0x01 and
                    // 0x2C give 300, reported as 30.0.
                    bodyFat = (float) ((BleUtilities.convertByteToInt(recievedData[10]) * 256.0) + BleUtilities.convertByteToInt(recievedData[11])) / 10.0f;

                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetUserWithStatus(userIndex, timeStamp, weight, bodyFat);
                    }
                } else if(recievedData[2] == (byte) 0x45 && recievedData.length < 5) {
                    int userIndex;
                    // A frame under five bytes carries only the user index, so timestamp, weight
                    // and body fat are reported as zero.
                    userIndex = BleUtilities.convertByteToInt(recievedData[3]);
                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetUserWithStatus(userIndex, 0, 0, 0);
                    }
                } else if(recievedData[2] == (byte) 0x4F && recievedData.length >= 5) {

                    float intermediate;
                    float unknown;
                    int reserved;
                    int reserved2;
                    boolean memorize;
                    boolean userExists;
                    boolean updateSuccess;
                    int batteryStatus;


                    // Layout from byte 4: battery, two tenth-scaled bytes in 5 and 6, a reserved
                    // byte 7, three flags in bytes 8 to 10 and a reserved byte 11. For example, 55
                    // in byte 5 gives intermediate 5.5.
                    batteryStatus = BleUtilities.convertByteToInt(recievedData[4]);
                    intermediate = (float) BleUtilities.convertByteToInt(recievedData[5])/10.0f;
                    unknown = (float) BleUtilities.convertByteToInt(recievedData[6])/10.0f;
                    reserved = BleUtilities.convertByteToInt(recievedData[7]);
                    // The flags read inverted: a zero byte sets the flag true and any non-zero
                    // byte sets it false.
                    memorize = recievedData[8] == 0 ? true : false;
                    userExists = recievedData[9] == 0 ? true : false;
                    updateSuccess = recievedData[10] == 0 ? true : false;
                    reserved2 = BleUtilities.convertByteToInt(recievedData[11]);

                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetScaleStatusWithBatteryLevel(batteryStatus, intermediate, unknown, reserved, memorize, userExists, updateSuccess, reserved2);
                    }
                }
            } else if(recievedData[1] == (byte)0x34) {
                // User-list packet: byte 2 is the user total, byte 3 this packet's 1-based index,
                // bytes 4 to 11 the UUID and bytes 12 to 14 the initials. Storage is by index, so
                // the slot does not depend on arrival order. The report copies the first total
                // slots when the packet with index equal to the total arrives, including any slot
                // not refilled in this transfer.
                int uuidCount;
                byte uuidData[] = new byte[8];
                char initials[] = new char[3];

                uuidCount = BleUtilities.convertByteToInt(recievedData[2]);
                int index;

                for(int i=0; i<8; i++) {
                    uuidData[i] = recievedData[4+i];
                }

                index = BleUtilities.convertByteToInt(recievedData[3]);
                // An index of 0 or above 8, or a total above 8, is dropped without
                // acknowledgement. For example, total 3 with index 2 passes and fills slot 1.
                if(index < 1 || index > rawListOfUuids.length || uuidCount > rawListOfUuids.length) {
                    return;
                }
                rawListOfUuids[index - 1] = BleUtilities.convertBytesToLong(uuidData);

                for(int j=0; j<3; j++) {

                    initials[j] = (char) recievedData[12+j];
                }

                rawUserListInitials[index-1] = new String(initials);

                // acknowledgement of command
                mBluetoothLeApi.send_acknowledgement(recievedData);

                // Compares the raw total and index bytes. With total 3, the packet with index 3
                // copies slots 0 to 2 into fresh arrays and reports them with mMaximumUsers.
                if(recievedData[2] == recievedData[3]) {
                    long listOfUuids[] = new long[uuidCount];
                    String listOfNames[] = new String[uuidCount];

                    for(int i=0; i<uuidCount; i++) {
                        listOfUuids[i] = rawListOfUuids[i];
                        listOfNames[i] = rawUserListInitials[i];
                    }

                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetUUIDsListOfUsers(listOfUuids, listOfNames, uuidCount, mMaximumUsers);
                    }
                }

            } else if(recievedData[1] == (byte) 0x42) {

                // Each stored measurement spans two packets. Byte 2 is the total packet count and
                // byte 3 this packet's number, odd for the first half and even for the second.
                // Packets 2n−1 and 2n both land in slot n−1: packet 1 gives 1/2 = 0, packet 2
                // gives 2/2−1 = 0, and packet 3 gives slot 1.
                int count;
                long timeStampArray[];
                double weightDataArray[];

                // First-half layout: bytes 4 to 7 timestamp, bytes 8 and 9 weight in twentieths,
                // bytes 10 and 11 impedance, bytes 12 and 13 body fat in tenths. Byte 14 is the
                // high byte of water, which waits in waterByte for the matching second half.
                if((BleUtilities.convertByteToInt(recievedData[3])) % 2 == 1) {
                    // first part of packet
                    Log.d("TTT", "First part message");
                    if(DEBUG_MODE) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Measurement data length : " + recievedData.length);
                        builder.append("Data : ");

                        for(int i=0; i<recievedData.length; i++) {
                            builder.append(String.format("%X, ", recievedData[i]));
                        }

                        log.info(builder.toString());
                    }

                    int index  = BleUtilities.convertByteToInt(recievedData[3]);

                    index = index/2;
                    // Odd packet numbers from 101 map to slot 50 or beyond and are dropped without
                    // acknowledgement. Packet 99 still fits, in slot 49.
                    if(index >= rawTimeStampArray.length) {
                        return;
                    }

                    rawTimeStampArray[index] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 4, 8));
                    rawWeightArray[index] = BleUtilities.convertBytesToInt(new byte[] {0x00, 0x00, recievedData[8], recievedData[9]}) / 20.0;
                    rawImpedanceArray[index] = (BleUtilities.convertByteToInt(recievedData[10])) * 256 + BleUtilities.convertByteToInt(recievedData[11]);
                    rawBodyFatArray[index] = (float) ((BleUtilities.convertByteToInt(recievedData[12]) * 256 + BleUtilities.convertByteToInt(recievedData[13])) / 10.0);
                    waterByte = recievedData[14];

                    // The whole received frame is echoed back as the acknowledgement for this
                    // half.
                    mBluetoothLeApi.send_acknowledgement(recievedData);
                } else if((BleUtilities.convertByteToInt(recievedData[3])) % 2 == 0) {
                    // second part of packet
                    Log.d("TTT", "Second part message");
                    int index  = BleUtilities.convertByteToInt(recievedData[3]);

                    // Packet 2 maps to slot 0. Packet 0 gives −1 and even numbers from 102 give 50
                    // or more, and all of these are dropped without acknowledgement.
                    index = (index/2)-1;
                    if(index < 0 || index >= rawWaterArray.length) {
                        return;
                    }

                    // Water joins waterByte from the preceding first half with byte 4, in tenths.
                    // Muscle is in tenths, bone mass in twentieths, BMI in tenths, and BMR and AMR
                    // are plain 16-bit values. For example, bone-mass bytes 0x00 and 0xC8 give 200
                    // / 20 = 10.0.
                    rawWaterArray[index] = (float) ((waterByte * 256 + BleUtilities.convertByteToInt(recievedData[4])) / 10.0);
                    rawMuscleArray[index] = (float) ((BleUtilities.convertByteToInt(recievedData[5]) * 256 + BleUtilities.convertByteToInt(recievedData[6])) / 10.0);
                    rawBoneMassArray[index] = (float) ((BleUtilities.convertByteToInt(recievedData[7]) * 256 + BleUtilities.convertByteToInt(recievedData[8])) / 20.0);
                    rawBmrArray[index] = (BleUtilities.convertByteToInt(recievedData[9])) * 256 + BleUtilities.convertByteToInt(recievedData[10]);
                    rawAmrArray[index] = (BleUtilities.convertByteToInt(recievedData[11])) * 256 + BleUtilities.convertByteToInt(recievedData[12]);
                    rawBmiArray[index] = (float) ((BleUtilities.convertByteToInt(recievedData[13]) * 256 + BleUtilities.convertByteToInt(recievedData[14])) / 10.0);

                    // acknowledgement of command
                    mBluetoothLeApi.send_acknowledgement(recievedData);

                    // Last Packet
                    if(recievedData[2] == recievedData[3]) {

                        // Only a second-half packet can end the transfer, and only when its number
                        // equals the total. The total is halved to get the measurement count, so 6
                        // packets yield 3 entries copied from slots 0 to 2.
                        Log.d("TTT","Last Packet->count->"+BleUtilities.convertByteToInt(recievedData[2]));
                        count = BleUtilities.convertByteToInt(recievedData[2]);

                        count = count / 2;

                        float bmiArray[] = new float[count];
                        float bodyFatArray[] = new float[count];
                        float waterArray[] = new float[count];
                        float muscleArray[] = new float[count];
                        float boneMassArray[] = new float[count];
                        int bmrFinalArray[] = new int[count];
                        int amrFinalArray[] = new int[count];
                        int impedanceFinalArray[] = new int[count];

                        timeStampArray = new long[count];
                        weightDataArray = new double[count];

                        for(int k=0; k<count; k++) {
                            // Timestamps are converted to milliseconds only here, as they are
                            // copied out of the raw buffer.
                            timeStampArray[k] = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[k]);
                            weightDataArray[k] = rawWeightArray[k];
                            impedanceFinalArray[k] = rawImpedanceArray[k];
                            bmiArray[k] = rawBmiArray[k];
                            bodyFatArray[k] = rawBodyFatArray[k];
                            waterArray[k] = rawWaterArray[k];
                            muscleArray[k] = rawMuscleArray[k];
                            boneMassArray[k] = rawBoneMassArray[k];
                            bmrFinalArray[k] = rawBmrArray[k];
                            amrFinalArray[k] = rawAmrArray[k];
                        }

                        if(mBleScaleCallbacks != null) {
                            mBleScaleCallbacks.didGetUserMeasurementsTimeStamps(timeStampArray, weightDataArray, impedanceFinalArray
                                    ,bmiArray, bodyFatArray, waterArray, muscleArray, boneMassArray, bmrFinalArray, amrFinalArray, count);
                        }
                    }
                }
            } else if(recievedData[1] == (byte) 0x47) {

                // One packet per unknown measurement. Byte 2 is the total, byte 3 the 1-based
                // index, byte 4 the measurement id, bytes 5 to 8 the timestamp, bytes 9 and 10 the
                // weight in twentieths, bytes 11 and 12 the impedance. The timestamp, weight and
                // impedance slots are the same arrays 0x42 fills.
                int index;
                int count;

                index = BleUtilities.convertByteToInt(recievedData[3]);
                index = index - 1;
                // An index of 0, or above 50, is dropped without acknowledgement.
                if(index < 0 || index >= rawMeasurementIdArray.length) {
                    return;
                }

                rawMeasurementIdArray[index] = BleUtilities.convertByteToInt(recievedData[4]);
                rawTimeStampArray[index] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 5, 9));
                rawWeightArray[index] = BleUtilities.convertBytesToInt(new byte[] {0x00, 0x00, recievedData[9], recievedData[10]}) / 20.0;
                rawImpedanceArray[index] = (BleUtilities.convertByteToInt(recievedData[11])) * 256 + BleUtilities.convertByteToInt(recievedData[12]);

                // acknowledgement of command
                mBluetoothLeApi.send_acknowledgement(recievedData);

                // Reported when the index equals the total. Unlike 0x42, the count is the total
                // itself, so total 4 copies slots 0 to 3.
                if(recievedData[2] == recievedData[3]) {
                    int totalMeasurementCount;
                    int MeasurementId[];
                    int impedanceFinalArray[];
                    long timeStampArray[];
                    double weightDataArray[];

                    totalMeasurementCount = BleUtilities.convertByteToInt(recievedData[2]);
                    count = totalMeasurementCount;

                    MeasurementId = new int[count];
                    impedanceFinalArray = new int[count];
                    timeStampArray = new long[count];
                    weightDataArray = new double[count];

                    for(int k=0; k<count; k++) {
                        timeStampArray[k] = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[k]);
                        MeasurementId[k] = rawMeasurementIdArray[k];
                        impedanceFinalArray[k] = rawImpedanceArray[k];
                        weightDataArray[k] = rawWeightArray[k];
                    }

                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetUnknownMeasurementsIDs(MeasurementId, timeStampArray, weightDataArray, impedanceFinalArray, count);
                    }
                }
            } else if(recievedData[1]==(byte)0x59) {
                // A finished measurement arrives as three packets numbered in byte 3, all stored
                // in slot 0. Packet 1 carries the user UUID in bytes 5 to 12 and a status in byte
                // 4. Packet 2 uses the 0x42 first-half layout. Packet 3 holds the second half and
                // triggers the report. Packet 3 relies on waterByte from packet 2, and the UUID
                // and status come from whichever packet 1 came last.
                if(recievedData[3] == (byte)0x01) {
                    // UUID and measurement status
                    byte uuidData[] = new byte[8];
                    for(int i=0; i<8; i++) {
                        uuidData[i] = recievedData[5+i];
                    }
                    // Shares slot 0 with the user list, so a later list transfer and this
                    // measurement overwrite each other's first entry.
                    rawListOfUuids[0] = BleUtilities.convertBytesToLong(uuidData);
                    didFinishMeasurementStatus = BleUtilities.convertByteToInt(recievedData[4]);

                } else if(recievedData[3] == (byte) 0x02) {
                    // time stamp, weight, impedance, body fat and high byte of water
                    rawTimeStampArray[0] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 4, 8));
                    rawWeightArray[0] = BleUtilities.convertBytesToInt(new byte[] {0x00, 0x00, recievedData[8], recievedData[9]}) / 20.0;
                    rawImpedanceArray[0] = (BleUtilities.convertByteToInt(recievedData[10])) * 256 + BleUtilities.convertByteToInt(recievedData[11]);
                    rawBodyFatArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[12]) * 256 + BleUtilities.convertByteToInt(recievedData[13])) / 10.0);
                    waterByte = recievedData[14];
                } else if(recievedData[3] == (byte) 0x03) {
                    // water, muscle, bone, bmr, amr, bmi
                    rawWaterArray[0] = (float) ((BleUtilities.convertByteToInt(waterByte) * 256 + BleUtilities.convertByteToInt(recievedData[4])) / 10.0);
                    rawMuscleArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[5]) * 256 + BleUtilities.convertByteToInt(recievedData[6])) / 10.0);
                    rawBoneMassArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[7]) * 256 + BleUtilities.convertByteToInt(recievedData[8])) / 20.0);
                    rawBmrArray[0] = (BleUtilities.convertByteToInt(recievedData[9])) * 256 + BleUtilities.convertByteToInt(recievedData[10]);
                    rawAmrArray[0] = (BleUtilities.convertByteToInt(recievedData[11])) * 256 + BleUtilities.convertByteToInt(recievedData[12]);
                    rawBmiArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[13]) * 256 + BleUtilities.convertByteToInt(recievedData[14])) / 10.0);

                    // Reported on packet 3 with the timestamp converted to milliseconds, the UUID
                    // and status kept from packet 1, and the remaining fields from packets 2 and
                    // 3. Every packet of this type is acknowledged after the branch, including
                    // byte-3 values other than 1 to 3.
                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didFinishMeasurementOnTimestamp(BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[0]), rawWeightArray[0], rawImpedanceArray[0], rawBmiArray[0], rawBodyFatArray[0], rawWaterArray[0], rawMuscleArray[0], rawBoneMassArray[0], rawBmrArray[0], rawAmrArray[0], rawListOfUuids[0], didFinishMeasurementStatus);
                    }
                }

                // acknowledgement of command
                mBluetoothLeApi.send_acknowledgement(recievedData);
            } else if(recievedData[1]== (byte)0x4c) {

                // An assigned measurement comes as two packets numbered in byte 3, both stored in
                // slot 0. Packet 1 uses the first-half layout and packet 2 the second-half layout.
                // Each is acknowledged. A byte-3 value other than 1 or 2 is neither stored nor
                // acknowledged.
                if(recievedData[3] == (byte)0x01) {
                    // time stamp, weight, impedance, body fat and high byte of water
                    rawTimeStampArray[0] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 4, 8));
                    rawWeightArray[0] = BleUtilities.convertBytesToInt(new byte[] {0x00, 0x00, recievedData[8], recievedData[9]}) / 20.0;
                    rawImpedanceArray[0] = (BleUtilities.convertByteToInt(recievedData[10])) * 256 + BleUtilities.convertByteToInt(recievedData[11]);
                    rawBodyFatArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[12]) * 256 + BleUtilities.convertByteToInt(recievedData[13])) / 10.0);
                    waterByte = recievedData[14];

                    // acknowledgement of command
                    mBluetoothLeApi.send_acknowledgement(recievedData);

                } else if(recievedData[3] == (byte) 0x02) {
                    // water, muscle, bone, bmr, amr, bmi
                    rawWaterArray[0] = (float) ((BleUtilities.convertByteToInt(waterByte) * 256 + BleUtilities.convertByteToInt(recievedData[4])) / 10.0);
                    rawMuscleArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[5]) * 256 + BleUtilities.convertByteToInt(recievedData[6])) / 10.0);
                    rawBoneMassArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[7]) * 256 + BleUtilities.convertByteToInt(recievedData[8])) / 20.0);
                    rawBmrArray[0] = (BleUtilities.convertByteToInt(recievedData[9])) * 256 + BleUtilities.convertByteToInt(recievedData[10]);
                    rawAmrArray[0] = (BleUtilities.convertByteToInt(recievedData[11])) * 256 + BleUtilities.convertByteToInt(recievedData[12]);
                    rawBmiArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[13]) * 256 + BleUtilities.convertByteToInt(recievedData[14])) / 10.0);

                    // acknowledgement of command
                    mBluetoothLeApi.send_acknowledgement(recievedData);

                    // On packet 2 the acknowledgement goes out before this callback runs. The
                    // timestamp is converted to milliseconds as it is passed.
                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didAssignMeasurementFromtimeStamp(BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[0]), rawWeightArray[0], rawImpedanceArray[0], rawBmiArray[0], rawBodyFatArray[0], rawWaterArray[0], rawMuscleArray[0], rawBoneMassArray[0], rawBmrArray[0], rawAmrArray[0]);
                    }
                }
            } else if(recievedData[1] == (byte) 0x58) {
                // Byte 2 equal to 1 marks an intermediate reading, and any other value marks the
                // final one. Bytes 3 and 4 hold weight ×20, so a raw 1400 reads 70.0. Every
                // reading is acknowledged after the callback.
                boolean isFinalStopBitArrived;
                double liveWeightData;

                isFinalStopBitArrived = (recievedData[2] == 0x01) ? false : true;
                byte weightData[] = {(byte) 0x00, (byte) 0x00, recievedData[3], recievedData[4]};
                int weightInteger = BleUtilities.convertBytesToInt(weightData);
                liveWeightData = (double)weightInteger/20.0;
                Log.d(TAG, "Weight->"+liveWeightData);

                if(mBleScaleCallbacks !=null) {
                    mBleScaleCallbacks.didGetLiveWeight(liveWeightData, isFinalStopBitArrived);
                }

                // acknowledgement of command
                mBluetoothLeApi.send_acknowledgement(recievedData);
            }
        }
    }

    /**
     * Does the same decoding as parseData for the three names the builders match, whose frames use
     * the other leading bytes: 0xe6 ready, 0xe8 pairing, 0xf0 sleep, 0xf1 version, 0xf2 timestamp,
     * 0xe7 data. advertisementByte is only logged, and no pairing request follows the ready frame.
     * 0xec and 0xee replies are ignored. The 0x47 and 0x59 acknowledgements are posted to the main
     * looper 10 ms later instead of being sent at once.
     */
    public void	parseDataForGS485(BluetoothGatt mGatt, byte[] recievedData, byte advertisementByte) {
        if (DEBUG_MODE) {
            log.debug("parseDataForGS485-->recievedData : " + Arrays.toString(recievedData) + ", advertisementByte : " + advertisementByte);
        }

        // 0xe0 is ignored here, whereas parseData reads the same byte as sleep status.
        if (recievedData[0] == (byte) 0xe0) {
            // no handling for this response
        } else if(recievedData[0] == (byte) 0xe6) {
            if(DEBUG_MODE) {
                log.debug( "Device Ready!");
                Log.d(TAG, "Device Ready!");

                if(mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Ready!");
                }
            }

            // The signed threshold here is strictly above 0x19, so 0x1a to 0x7f or exactly 0x06
            // report a connection with status 7.
            if( (recievedData[2] > (byte) 0x19) || recievedData[2] == (byte) 0x06 ) {
                if(mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.didConnect(mGatt.getDevice().getName(), mGatt.getDevice().getAddress(), 7);
                }
            }
        } else if(recievedData[0] == (byte) 0xe8) {
            // Same success sequence and status codes 11 and 12 as parseData's pairing branch.
            if(recievedData[1] == (byte) 0xfe && recievedData[2] == (byte) 0xbb && recievedData[3] == (byte) 0xef) {
                if(DEBUG_MODE) {
                    log.debug( "Pairing Completed Successfully.");
                    Log.d(TAG, "Pairing Completed Successfully.");
                }

                if(mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.pairingCompletedForScale(mGatt.getDevice().getName(), mGatt.getDevice().getAddress(), 11);
                }

                if(mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Pairing Completed Successfully.");
                }

                // add to trusted devices
                BleUtilities.addDeviceToTrustedList(mBluetoothLeApi.mContext,mGatt.getDevice().getName(), mGatt.getDevice().getAddress());


                // Make force disconnect
                byte bytesData[] = getForceDisconnectBytesData(mGatt.getDevice().getName());
                // For these names getForceDisconnectBytesData yields 0xea 0x02, written to the
                // same service and characteristic pair.
                mBluetoothLeApi.writeCharacteristics(bytesData, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            } else {
                if(DEBUG_MODE) {
                    log.debug( "Pairing Completed Unsuccessfully.");
                    Log.d(TAG, "Pairing Completed Unsuccessfully.");
                }

                if(mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.pairingCompletedForScale(mGatt.getDevice().getName(), mGatt.getDevice().getAddress(), 12);
                }

                if(mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Pairing Completed Unsuccessfully.");
                }
            }
        } else if(recievedData[0] == (byte) 0xec) {
            // tx power response is not handled for this scale
        } else if(recievedData[0] == (byte) 0xee) {
            // slow advertisement response is not handled for this scale
        } else if(recievedData[0] == (byte) 0xf0) {
            // For these scales sleep status arrives under 0xf0, which parseData ignores. Any
            // non-zero byte 1 reports the scale as asleep.
            boolean isScaleSleep = recievedData[1] != 0 ? true : false;

            if(mBleScaleCallbacks != null) {
                mBleScaleCallbacks.didGetScaleSleepWithStatus(isScaleSleep);
            }
        } else if(recievedData[0] == (byte) 0xf1) {
            if(mBleScaleCallbacks != null) {
                mBleScaleCallbacks.didGetModuleVersion(BleUtilities.convertByteToInt(recievedData[1]));
            }
        } else if(recievedData[0] == (byte) 0xf2) {
            // Bytes 1 to 4 hold the remote timestamp, converted to milliseconds as in parseData's
            // 0xe2 branch.
            byte data[]= Arrays.copyOfRange(recievedData, 1, 5);
            long timeStamp = BleUtilities.getTimeStampInMilliSeconds(BleUtilities.convertBytesToInt(data));

            if(mBleScaleCallbacks != null) {
                mBleScaleCallbacks.didGetRemoteTimeStamp(timeStamp);
            }
        } else if(recievedData[0] == (byte) 0xe7) {
            // Byte 1 of 0xf0 again marks a command reply, with the same code list and status
            // handling as parseData.
            if(recievedData[1] == (byte)0xf0) {
                if(recievedData[2] == 0x30 || recievedData[2] == 0x31 || recievedData[2] == 0x32
                        || recievedData[2] == 0x33 || recievedData[2] == 0x40 || recievedData[2] == 0x41
                        || recievedData[2] == 0x43 || recievedData[2] == 0x44 || recievedData[2] == 0x46
                        || recievedData[2] == 0x48 || recievedData[2] == 0x49 || recievedData[2] == 0x4A
                        || recievedData[2] == 0x4B || recievedData[2] == 0x4D || recievedData[2] == 0x4E
                        || recievedData[2] == 0x56 || recievedData[2] == 0x35 || recievedData[2] == 0x36) {
                    // 0x30 -> check user exists, 0x31 -> create user, 0x32 -> delete user, 0x33 -> get Uuids List
                    // 0x35 -> update user, 0x36 -> get user info
                    // 0x40 -> Take User Measurement, 0x41 -> User Measurements, 0x43 -> delete user measurements
                    // 0x44 -> set user weight, 0x46 -> get Unknown measurements IDs, 0x48 -> save as unknown measurement with timestamp
                    // 0x49 -> delete unknown measurement, 0x4A -> take guest measurement with initials, 0x4B -> assign measurement to user
                    // 0x4D -> set unit, 0x4E -> set refer definition to weight threshold, 0x56 -> change user from old UUID to new UUID

                    if(recievedData[2] == (byte) 0x33) {
                        // A zero byte 4 reports an empty list. Otherwise the stored maximum waits
                        // for the 0x34 packets.
                        mMaximumUsers = BleUtilities.convertByteToInt(recievedData[5]);

                        if(recievedData[4] == (byte) 0x00) {
                            if(mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.didGetUUIDsListOfUsers(null, null, 0, mMaximumUsers);
                            }
                        }
                    } else if(recievedData[2] == (byte) 0x36) {

                        int userIndex;
                        int[] birthDate = new int[3];
                        int height;
                        int gender;
                        int activityIndex;
                        char[] name = new char[3];


                        // Same reply layout as parseData: index, initials, birth date, height,
                        // then the packed gender and activity byte.
                        userIndex = BleUtilities.convertByteToInt(recievedData[3]);

                        for(int i=0; i<3; i++) {
                            birthDate[i] =  BleUtilities.convertByteToInt(recievedData[7+i]);
                        }
                        birthDate[0] += 1900;

                        gender = BleUtilities.convertByteToInt(recievedData[11])>= BleUtilities.convertByteToInt((byte)0x80)?'M':'F';
                        height = BleUtilities.convertByteToInt(recievedData[10]);
                        activityIndex = BleUtilities.convertByteToInt(recievedData[11])>= BleUtilities.convertByteToInt((byte)0x80) ? BleUtilities.convertByteToInt(recievedData[11]) - BleUtilities.convertByteToInt((byte)0x80) : BleUtilities.convertByteToInt(recievedData[11]);

                        for(int i=0; i<3; i++) {
                            name[i] =  (char)recievedData[4+i];
                        }

                        String initials = new String(name);

                        if(mBleScaleCallbacks != null) {
                            mBleScaleCallbacks.didGetUserInfoOfInitials(initials, birthDate, height, (char) gender, activityIndex, userIndex);
                        }

                    } else if(recievedData[2] == (byte) 0x41) {

                        // Status 0 reports an empty measurement list with ten nulls.
                        if(recievedData[3] == (byte) 0x00) {
                            if(mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.didGetUserMeasurementsTimeStamps(null, null, null, null, null, null, null, null, null, null, 0);
                            }
                        }
                    } else if(recievedData[2] == (byte) 0x46) {
                        // Status 1, not 0, reports an empty unknown-measurement list.
                        if(recievedData[3]== (byte) 0x01) {
                            if(mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.didGetUnknownMeasurementsIDs(null, null, null, null, 0);
                            }
                        }
                    } else {
                        if(mBleScaleCallbacks != null) {
                            mBleScaleCallbacks.scaleAcknowledgedCommand(BleUtilities.convertByteToInt(recievedData[2]), BleUtilities.convertByteToInt(recievedData[3]));
                        }
                    }
                } else if(recievedData[2] == (byte) 0x45 && recievedData.length >= 5) {
                    // 0x45 -> get user weight
                    int userIndex;
                    long timeStamp;
                    double weight;
                    float bodyFat;

                    // Same layout as parseData's 0x45 reply, with weight in twentieths and body
                    // fat in tenths.
                    userIndex = BleUtilities.convertByteToInt(recievedData[3]);
                    timeStamp = BleUtilities.getTimeStampInMilliSeconds(BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 4, 8)));

                    byte weightData[] = {(byte) 0x00, (byte) 0x00, recievedData[8], recievedData[9]};
                    int weightInteger = BleUtilities.convertBytesToInt(weightData);
                    weight = ((double) weightInteger) / 20.0;

                    bodyFat = (float) ((BleUtilities.convertByteToInt(recievedData[10]) * 256.0) + BleUtilities.convertByteToInt(recievedData[11])) / 10.0f;

                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetUserWithStatus(userIndex, timeStamp, weight, bodyFat);
                    }
                } else if(recievedData[2] == (byte) 0x45 && recievedData.length < 5) {
                    // A frame under five bytes reports only the user index, with zeros for the
                    // rest.
                    int userIndex;
                    userIndex = BleUtilities.convertByteToInt(recievedData[3]);
                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetUserWithStatus(userIndex, 0, 0, 0);
                    }
                } else if(recievedData[2] == (byte) 0x4F && recievedData.length >= 5) {

                    float intermediate;
                    float unknown;
                    int reserved;
                    int reserved2;
                    boolean memorize;
                    boolean userExists;
                    boolean updateSuccess;
                    int batteryStatus;


                    // Same status layout, where flag bytes of zero read as true.
                    batteryStatus = BleUtilities.convertByteToInt(recievedData[4]);
                    intermediate = (float) BleUtilities.convertByteToInt(recievedData[5])/10.0f;
                    unknown = (float) BleUtilities.convertByteToInt(recievedData[6])/10.0f;
                    reserved = BleUtilities.convertByteToInt(recievedData[7]);
                    memorize = recievedData[8] == 0 ? true : false;
                    userExists = recievedData[9] == 0 ? true : false;
                    updateSuccess = recievedData[10] == 0 ? true : false;
                    reserved2 = BleUtilities.convertByteToInt(recievedData[11]);

                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetScaleStatusWithBatteryLevel(batteryStatus, intermediate, unknown, reserved, memorize, userExists, updateSuccess, reserved2);
                    }
                }
            } else if(recievedData[1] == (byte)0x34) {
                // User-list packet handled as in parseData: stored by 1-based index and reported
                // when the index equals the total. Unlike the 0x47 and 0x59 packets in this
                // method, it is acknowledged at once.
                int uuidCount;
                byte uuidData[] = new byte[8];
                char initials[] = new char[3];

                uuidCount = BleUtilities.convertByteToInt(recievedData[2]);
                int index;

                for(int i=0; i<8; i++) {
                    uuidData[i] = recievedData[4+i];
                }

                // An index of 0 or above 8, or a total above 8, is dropped without
                // acknowledgement.
                index = BleUtilities.convertByteToInt(recievedData[3]);
                if(index < 1 || index > rawListOfUuids.length || uuidCount > rawListOfUuids.length) {
                    return;
                }
                rawListOfUuids[index - 1] = BleUtilities.convertBytesToLong(uuidData);

                for(int j=0; j<3; j++) {

                    initials[j] = (char) recievedData[12+j];
                }

                rawUserListInitials[index-1] = new String(initials);

                // acknowledgement of command
                mBluetoothLeApi.send_acknowledgement(recievedData);

                // With total 3, the third packet copies slots 0 to 2 and reports them with
                // mMaximumUsers.
                if(recievedData[2] == recievedData[3]) {
                    long listOfUuids[] = new long[uuidCount];
                    String listOfNames[] = new String[uuidCount];

                    for(int i=0; i<uuidCount; i++) {
                        listOfUuids[i] = rawListOfUuids[i];
                        listOfNames[i] = rawUserListInitials[i];
                    }

                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetUUIDsListOfUsers(listOfUuids, listOfNames, uuidCount, mMaximumUsers);
                    }
                }
            } else if(recievedData[1] == (byte) 0x42) {

                // Two packets per measurement, as in parseData: odd packet numbers carry the first
                // half and even numbers the second half of slot number/2 − 1 rounded as shown
                // below.
                int count;
                long timeStampArray[];
                double weightDataArray[];

                if((BleUtilities.convertByteToInt(recievedData[3])) % 2 == 1) {
                    // first part of packet
                    Log.d(TAG, "First part message");
                    if(DEBUG_MODE) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Measurement data length : " + recievedData.length);
                        builder.append("Data : ");

                        for(int i=0; i<recievedData.length; i++) {
                            builder.append(String.format("%X, ", recievedData[i]));
                        }

                        log.info(builder.toString());
                    }

                    int index  = BleUtilities.convertByteToInt(recievedData[3]);

                    // Packet 1 fills slot 0, packet 3 slot 1; odd numbers from 101 are dropped
                    // without acknowledgement.
                    index = index/2;
                    if(index >= rawTimeStampArray.length) {
                        return;
                    }

                    rawTimeStampArray[index] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 4, 8));
                    rawWeightArray[index] = BleUtilities.convertBytesToInt(new byte[] {0x00, 0x00, recievedData[8], recievedData[9]}) / 20.0;
                    rawImpedanceArray[index] = (BleUtilities.convertByteToInt(recievedData[10])) * 256 + BleUtilities.convertByteToInt(recievedData[11]);
                    rawBodyFatArray[index] = (float) ((BleUtilities.convertByteToInt(recievedData[12]) * 256 + BleUtilities.convertByteToInt(recievedData[13])) / 10.0);
                    waterByte = recievedData[14];

                    mBluetoothLeApi.send_acknowledgement(recievedData);
                } else if((BleUtilities.convertByteToInt(recievedData[3])) % 2 == 0) {
                    // second part of packet
                    Log.d("TTT", "Second part message");
                    int index  = BleUtilities.convertByteToInt(recievedData[3]);

                    // Packet 2 fills slot 0; packet 0 and even numbers from 102 are dropped.
                    index = (index/2)-1;
                    if(index < 0 || index >= rawWaterArray.length) {
                        return;
                    }

                    // Combines the high byte from the preceding first half with byte 4, in tenths.
                    rawWaterArray[index] = (float) ((waterByte * 256 + BleUtilities.convertByteToInt(recievedData[4])) / 10.0);
                    rawMuscleArray[index] = (float) ((BleUtilities.convertByteToInt(recievedData[5]) * 256 + BleUtilities.convertByteToInt(recievedData[6])) / 10.0);
                    rawBoneMassArray[index] = (float) ((BleUtilities.convertByteToInt(recievedData[7]) * 256 + BleUtilities.convertByteToInt(recievedData[8])) / 20.0);
                    rawBmrArray[index] = (BleUtilities.convertByteToInt(recievedData[9])) * 256 + BleUtilities.convertByteToInt(recievedData[10]);
                    rawAmrArray[index] = (BleUtilities.convertByteToInt(recievedData[11])) * 256 + BleUtilities.convertByteToInt(recievedData[12]);
                    rawBmiArray[index] = (float) ((BleUtilities.convertByteToInt(recievedData[13]) * 256 + BleUtilities.convertByteToInt(recievedData[14])) / 10.0);

                    // acknowledgement of command
                    mBluetoothLeApi.send_acknowledgement(recievedData);

                    // Last Packet
                    if(recievedData[2] == recievedData[3]) {

                        Log.d("TTT","Last Packet->count->"+BleUtilities.convertByteToInt(recievedData[2]));
                        // Total 6 packets gives 6 / 2 = 3 measurements, copied from slots 0 to 2.
                        count = BleUtilities.convertByteToInt(recievedData[2]);

                        count = count / 2;

                        float bmiArray[] = new float[count];
                        float bodyFatArray[] = new float[count];
                        float waterArray[] = new float[count];
                        float muscleArray[] = new float[count];
                        float boneMassArray[] = new float[count];
                        int bmrFinalArray[] = new int[count];
                        int amrFinalArray[] = new int[count];
                        int impedanceFinalArray[] = new int[count];

                        timeStampArray = new long[count];
                        weightDataArray = new double[count];

                        for(int k=0; k<count; k++) {
                            timeStampArray[k] = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[k]);
                            weightDataArray[k] = rawWeightArray[k];
                            impedanceFinalArray[k] = rawImpedanceArray[k];
                            bmiArray[k] = rawBmiArray[k];
                            bodyFatArray[k] = rawBodyFatArray[k];
                            waterArray[k] = rawWaterArray[k];
                            muscleArray[k] = rawMuscleArray[k];
                            boneMassArray[k] = rawBoneMassArray[k];
                            bmrFinalArray[k] = rawBmrArray[k];
                            amrFinalArray[k] = rawAmrArray[k];
                        }

                        if(mBleScaleCallbacks != null) {
                            mBleScaleCallbacks.didGetUserMeasurementsTimeStamps(timeStampArray, weightDataArray, impedanceFinalArray
                                    ,bmiArray, bodyFatArray, waterArray, muscleArray, boneMassArray, bmrFinalArray, amrFinalArray, count);
                        }
                    }
                }
            } else if(recievedData[1] == (byte) 0x47) {

                int index;
                int count;

                // One packet per unknown measurement, with index minus one as the slot. An index
                // of 0 or above 50 is dropped without acknowledgement.
                index = BleUtilities.convertByteToInt(recievedData[3]);
                index = index - 1;
                if(index < 0 || index >= rawMeasurementIdArray.length) {
                    return;
                }

                rawMeasurementIdArray[index] = BleUtilities.convertByteToInt(recievedData[4]);
                rawTimeStampArray[index] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 5, 9));
                rawWeightArray[index] = BleUtilities.convertBytesToInt(new byte[] {0x00, 0x00, recievedData[9], recievedData[10]}) / 20.0;
                rawImpedanceArray[index] = (BleUtilities.convertByteToInt(recievedData[11])) * 256 + BleUtilities.convertByteToInt(recievedData[12]);

                // acknowledgement of command, sent after a short delay
                new Handler(mBluetoothLeApi.mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable echoes the same array on the main thread 10 ms later, so
                        // the callback below does not wait for it. The caller must not reuse
                        // recievedData in that window, or the changed bytes are what get sent.
                        if(mBluetoothLeApi != null) {
                            mBluetoothLeApi.send_acknowledgement(recievedData);
                        }
                    }
                }, 10);


                // Reported when the index equals the total, with the total as the count.
                if(recievedData[2] == recievedData[3]) {
                    int totalMeasurementCount;
                    int MeasurementId[];
                    int impedanceFinalArray[];
                    long timeStampArray[];
                    double weightDataArray[];

                    totalMeasurementCount = BleUtilities.convertByteToInt(recievedData[2]);
                    count = totalMeasurementCount;

                    MeasurementId = new int[count];
                    impedanceFinalArray = new int[count];
                    timeStampArray = new long[count];
                    weightDataArray = new double[count];

                    for(int k=0; k<count; k++) {
                        timeStampArray[k] = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[k]);
                        MeasurementId[k] = rawMeasurementIdArray[k];
                        impedanceFinalArray[k] = rawImpedanceArray[k];
                        weightDataArray[k] = rawWeightArray[k];
                    }

                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didGetUnknownMeasurementsIDs(MeasurementId, timeStampArray, weightDataArray, impedanceFinalArray, count);
                    }
                }
            } else if(recievedData[1]==(byte)0x59) {
                // Three packets into slot 0, as in parseData: 1 UUID and status, 2 the first half,
                // 3 the second half and the report.
                if(recievedData[3] == (byte)0x01) {
                    // UUID and measurement status
                    byte uuidData[] = new byte[8];
                    for(int i=0; i<8; i++) {
                        uuidData[i] = recievedData[5+i];
                    }
                    // Overwrites slot 0 of the user list, as parseData does.
                    rawListOfUuids[0] = BleUtilities.convertBytesToLong(uuidData);
                    didFinishMeasurementStatus = BleUtilities.convertByteToInt(recievedData[4]);

                } else if(recievedData[3] == (byte) 0x02) {
                    // time stamp, weight, impedance, body fat and high byte of water
                    rawTimeStampArray[0] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 4, 8));
                    rawWeightArray[0] = BleUtilities.convertBytesToInt(new byte[] {0x00, 0x00, recievedData[8], recievedData[9]}) / 20.0;
                    rawImpedanceArray[0] = (BleUtilities.convertByteToInt(recievedData[10])) * 256 + BleUtilities.convertByteToInt(recievedData[11]);
                    rawBodyFatArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[12]) * 256 + BleUtilities.convertByteToInt(recievedData[13])) / 10.0);
                    waterByte = recievedData[14];
                } else if(recievedData[3] == (byte) 0x03) {
                    // water, muscle, bone, bmr, amr, bmi
                    rawWaterArray[0] = (float) ((BleUtilities.convertByteToInt(waterByte) * 256 + BleUtilities.convertByteToInt(recievedData[4])) / 10.0);
                    rawMuscleArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[5]) * 256 + BleUtilities.convertByteToInt(recievedData[6])) / 10.0);
                    rawBoneMassArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[7]) * 256 + BleUtilities.convertByteToInt(recievedData[8])) / 20.0);
                    rawBmrArray[0] = (BleUtilities.convertByteToInt(recievedData[9])) * 256 + BleUtilities.convertByteToInt(recievedData[10]);
                    rawAmrArray[0] = (BleUtilities.convertByteToInt(recievedData[11])) * 256 + BleUtilities.convertByteToInt(recievedData[12]);
                    rawBmiArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[13]) * 256 + BleUtilities.convertByteToInt(recievedData[14])) / 10.0);

                    // Reported on packet 3. Every packet of this type is then acknowledged after
                    // the same 10 ms delay as 0x47.
                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didFinishMeasurementOnTimestamp(BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[0]), rawWeightArray[0], rawImpedanceArray[0], rawBmiArray[0], rawBodyFatArray[0], rawWaterArray[0], rawMuscleArray[0], rawBoneMassArray[0], rawBmrArray[0], rawAmrArray[0], rawListOfUuids[0], didFinishMeasurementStatus);
                    }
                }

                // acknowledgement of command, sent after a short delay
                new Handler(mBluetoothLeApi.mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same delayed echo as the 0x47 acknowledgement, with the same rule that
                        // the caller must leave recievedData untouched until it runs.
                        if(mBluetoothLeApi != null) {
                            mBluetoothLeApi.send_acknowledgement(recievedData);
                        }
                    }
                }, 10);
            } else if(recievedData[1]== (byte)0x4c) {
                // The (int) cast logs both bytes as signed values, so 0x4c shows as 76 but bytes
                // above 0x7f show as negative numbers.
                Log.d(TAG, "recievedData[1] : " + (int) recievedData[1] + " : recievedData[3] : " + (int) recievedData[3]);

                // Two packets into slot 0, each acknowledged at once rather than after a delay.
                if(recievedData[3] == (byte)0x01) {
                    // time stamp, weight, impedance, body fat and high byte of water
                    rawTimeStampArray[0] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedData, 4, 8));
                    rawWeightArray[0] = BleUtilities.convertBytesToInt(new byte[] {0x00, 0x00, recievedData[8], recievedData[9]}) / 20.0;
                    rawImpedanceArray[0] = (BleUtilities.convertByteToInt(recievedData[10])) * 256 + BleUtilities.convertByteToInt(recievedData[11]);
                    rawBodyFatArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[12]) * 256 + BleUtilities.convertByteToInt(recievedData[13])) / 10.0);
                    waterByte = recievedData[14];

                    // acknowledgement of command
                    mBluetoothLeApi.send_acknowledgement(recievedData);

                } else if(recievedData[3] == (byte) 0x02) {
                    // water, muscle, bone, bmr, amr, bmi
                    rawWaterArray[0] = (float) ((BleUtilities.convertByteToInt(waterByte) * 256 + BleUtilities.convertByteToInt(recievedData[4])) / 10.0);
                    rawMuscleArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[5]) * 256 + BleUtilities.convertByteToInt(recievedData[6])) / 10.0);
                    rawBoneMassArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[7]) * 256 + BleUtilities.convertByteToInt(recievedData[8])) / 20.0);
                    rawBmrArray[0] = (BleUtilities.convertByteToInt(recievedData[9])) * 256 + BleUtilities.convertByteToInt(recievedData[10]);
                    rawAmrArray[0] = (BleUtilities.convertByteToInt(recievedData[11])) * 256 + BleUtilities.convertByteToInt(recievedData[12]);
                    rawBmiArray[0] = (float) ((BleUtilities.convertByteToInt(recievedData[13]) * 256 + BleUtilities.convertByteToInt(recievedData[14])) / 10.0);

                    // acknowledgement of command
                    mBluetoothLeApi.send_acknowledgement(recievedData);

                    // The acknowledgement for packet 2 precedes this callback.
                    if(mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didAssignMeasurementFromtimeStamp(BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[0]), rawWeightArray[0], rawImpedanceArray[0], rawBmiArray[0], rawBodyFatArray[0], rawWaterArray[0], rawMuscleArray[0], rawBoneMassArray[0], rawBmrArray[0], rawAmrArray[0]);
                    }
                }
            } else if(recievedData[1] == (byte) 0x58) {
                boolean isFinalStopBitArrived;
                double liveWeightData;

                // Byte 2 equal to 1 marks an intermediate reading. Weight is bytes 3 and 4 divided
                // by 20, so a raw 1400 gives 70.0.
                isFinalStopBitArrived = (recievedData[2] == 0x01) ? false : true;
                byte weightData[] = {(byte) 0x00, (byte) 0x00, recievedData[3], recievedData[4]};
                int weightInteger = BleUtilities.convertBytesToInt(weightData);
                liveWeightData = (double)weightInteger/20.0;
                Log.d(TAG, "Weight->"+liveWeightData);

                if(mBleScaleCallbacks !=null) {
                    mBleScaleCallbacks.didGetLiveWeight(liveWeightData, isFinalStopBitArrived);
                }

                // acknowledgement of command
                mBluetoothLeApi.send_acknowledgement(recievedData);
            }
        }
    }

    /**
     * Turns two hexadecimal characters into one byte; the parsers compare the result with 0x04 to
     * decide whether to force pairing.
     */
    public static byte getAdvertisementByte(char firstChar, char secondChar) {
        if(DEBUG_MODE) {
            log.debug("getAdvertisementByte-->firstCharacter : " + firstChar + ", secondCharacter : " + secondChar);
        }

        // Each char is narrowed to its low eight bits before the digit test.
        byte bytes[] = {(byte) firstChar, (byte) secondChar};

        for(int i=0; i<2; i++) {
            // '0' to '9' subtract 48, 'A' to 'F' subtract 55 and 'a' to 'f' subtract 87, so '7'
            // gives 7 and both 'C' and 'c' give 12. Any other character keeps its raw code.
            if(bytes[i] >= 48 && bytes[i] <= 57) {
                bytes[i] -= 48;
            } else if(bytes[i] >= 65 && bytes[i] <= 70) {
                bytes[i] -=  55;
            } else if(bytes[i] >= 97 && bytes[i] <= 102) {
                bytes[i] -= 87;
            }
        }

        // For example, 'A' and '4' give 10 × 16 + 4 = 164, which casts to byte 0xA4 (−92). '0' and
        // '4' give 0x04.
        return (byte) (bytes[0]*16 + bytes[1]);
    }

    /**
     * Builds the two-byte user-list request, command 0x33. Its replies are the 0x33
     * acknowledgement and the 0x34 packets in the parsers.
     */
    public static byte[] getUserListBytesData(String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getUserListBytesData");
        }

        byte[] data = new byte[2];

        // equalsIgnoreCase is called on deviceName, so a null name throws NullPointerException.
        // The match ignores case only, so a name with extra spaces falls to the 0xf7 branch. Every
        // builder below uses the same three-name test.
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x33;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x33;
        }

        return data;
    }

    /**
     * Builds a ten-byte status request: prefix, command 0x4f, then the eight bytes
     * convertLongToBytes gives for the UUID. Its reply is the 0x4F branch of the parsers.
     */
    public static byte[] getScaleStatusForUserBytesData(long uuid, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getScaleStatusForUserBytesData-->uuid : " + uuid);
        }

        // The loop below copies exactly eight bytes, so the conversion must return at least eight.
        byte[] uuids = BleUtilities.convertLongToBytes(uuid);

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x4f;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x4f;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        return data;
    }

    /**
     * Builds a two-byte transmit-power request ending in 0x02. parseData reports the 0xfc reply,
     * while parseDataForGS485 ignores the 0xec one.
     */
    public static byte[] getTxPowerBytesData(String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getTxPowerBytesData");
        }

        byte[] data = new byte[2];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xec;
            data[1] = (byte) 0x02;
        } else {
            data[0] = (byte) 0xfc;
            data[1] = (byte) 0x02;
        }

        return data;
    }

    /**
     * Builds a two-byte slow-advertisement frame. With the flag set, it carries the interval in
     * seconds, cast to a byte so only its low eight bits are kept (300 becomes 44). With the flag
     * clear, it sends the opcode whose reply parseData reports as the interval.
     */
    public static byte[] getSlowAdvertisementBytesData(boolean setSlowAdvertisement, int advertisementIntervalTimeInSeconds, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getSlowAdvertisementBytesData-->isSet : " + setSlowAdvertisement + ", interval : " + advertisementIntervalTimeInSeconds);
        }

        byte[] data = new byte[2];

        // 0xfd or 0xed carries the interval; the clear branch below switches to 0xfe or 0xee with
        // a fixed 0x02.
        if(setSlowAdvertisement) {
            if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
                data[0] = (byte) 0xed;
                data[1] = (byte) advertisementIntervalTimeInSeconds;
            } else {
                data[0] = (byte) 0xfd;
                data[1] = (byte) advertisementIntervalTimeInSeconds;
            }
        } else {
            if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
                data[0] = (byte) 0xee;
                data[1] = (byte) 0x02;
            } else {
                data[0] = (byte) 0xfe;
                data[1] = (byte) 0x02;
            }
        }

        return data;
    }

    /**
     * Builds a ten-byte frame with command 0x30 and the eight-byte encoding of the given long in
     * bytes 2 to 9; the log line labels that value uuid.
     */
    public static byte[] getCheckUserExistsBytesData(long timeStamp, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getCheckUserExistsBytesData-->uuid : " + timeStamp);
        }

        byte[] uuids = BleUtilities.convertLongToBytes(timeStamp);

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x30;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x30;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        return data;
    }

    /**
     * Builds an eighteen-byte user record with command 0x31. Bytes 2 to 9 hold the UUID, 10 to 12
     * the initials, 13 to 15 the birth date with the year offset from 1900, 16 the height and 17
     * the packed gender and activity byte. The 0x36 reply in the parsers returns the same fields
     * in this order.
     */
    public static byte[] getCreateUserBytesData(long uuid, String initial, int[] dateOfBirth, int height, char gender, int activity, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getCreateUserBytesData-->uuid : " + uuid + ", initial : " + initial + ", birthDate : " + Arrays.toString(dateOfBirth) + ", height : " + height + ", gender : " + gender + ", activityIndex : " + activity);
        }

        byte[] data = new byte[18];
        byte[] uuids = BleUtilities.convertLongToBytes(uuid);
        // 'M' sets 0x80 and any other char sets 0, with activity added. For example, 'M' with
        // activity 3 gives 0x83, while an activity of 128 or more spills into the gender position.
        byte genderActivity = (byte) ((gender == 'M' ? (byte) 0x80 : (byte) 0x00) + (byte)activity);
        char[] nameChar = initial.toCharArray();

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x31;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x31;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        // Every character is copied, so initials beyond three land in later slots that the date,
        // height and gender steps then overwrite. More than eight characters throw
        // ArrayIndexOutOfBoundsException.
        for(int i=0; i<nameChar.length; i++) {
            data[i+10] = (byte) nameChar[i];
        }

        // A new array is built so the caller's dateOfBirth is left unchanged; 1985 becomes 85.
        // Only years 1900 to 2155 fit in the byte, and others wrap. The array must have at least
        // three elements.
        dateOfBirth = new int[] {dateOfBirth[0] - 1900, dateOfBirth[1], dateOfBirth[2]};
        for(int i = 0; i<3; i++) {
            data[i+13] =(byte) dateOfBirth[i];
        }

        // Height keeps its low eight bits, so 180 is sent as 0xB4 and read back as 180 through
        // convertByteToInt in the 0x36 reply.
        data[16] = (byte) height;
        data[17] = genderActivity;

        return data;
    }

    /**
     * Builds a ten-byte delete-user frame: command 0x32 plus the eight UUID bytes.
     */
    public static byte[] getDeleteUserBytesData(long uuid, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getDeleteUserBytesData-->uuid : " + uuid);
        }

        byte[] uuids = BleUtilities.convertLongToBytes(uuid);

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x32;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x32;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        return data;
    }

    /**
     * Builds a ten-byte measurement request for one user: command 0x40 plus the UUID. In the code
     * list, 0x40 is the user-measurement command.
     */
    public static byte[] getTakeUserMeasurementBytesData(long uuid, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getTakeUserMeasurementBytesData-->uuid : " + uuid);
        }

        byte[] uuids = BleUtilities.convertLongToBytes(uuid);

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x40;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x40;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        return data;
    }

    /**
     * Builds a ten-byte request for a user's stored measurements, command 0x41. The parsers handle
     * the empty 0x41 status and the two-per-entry 0x42 packets.
     */
    public static byte[] getUserMeasurementsBytesData(long uuid, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getUserMeasurementsBytesData-->uuid : " + uuid);
        }

        byte[] uuids = BleUtilities.convertLongToBytes(uuid);

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x41;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x41;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        return data;
    }

    /**
     * Builds a ten-byte frame with command 0x43 and the UUID, to delete that user's measurements.
     */
    public static byte[] getDeleteUserMeasurementsBytesData(long uuid, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getDeleteUserMeasurementsBytesData-->uuid : " + uuid);
        }

        byte[] uuids = BleUtilities.convertLongToBytes(uuid);

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x43;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x43;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        return data;
    }

    /**
     * Builds an eighteen-byte weight record with command 0x44. Bytes 2 to 9 hold the UUID, 10 and
     * 11 the weight ×20, 12 and 13 the body fat ×10, and 14 to 17 the timestamp converted to
     * seconds, highest byte first.
     */
    public static byte[] getSetUserWeightBytesData(long uuid, float weight, float fat, long timestamp, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getSetUserWeightBytesData-->uuid : " + uuid + ", weight : " + weight + ", bodyFat : " + fat + ", timeStamp : " + timestamp);
        }

        byte[] uuids = BleUtilities.convertLongToBytes(uuid);

        byte[] data = new byte[18];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x44;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x44;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        // A float narrowed to byte goes through int first. So 75.0 kg becomes 1500, the high byte
        // (byte) 5.86 = 5 and the low byte (byte) 1500 = 0xDC, and 5 × 256 + 220 restores 1500.
        weight = weight * 20;
        float weightInteger = weight / 256;
        data[10] = (byte) weightInteger;
        data[11] = (byte) weight;

        // Body fat uses the same split in tenths: 22.5 becomes 225, sent as 0x00 and 0xE1.
        fat = fat * 10;
        float bodyFatInteger = fat / 256;
        data[12] = (byte) bodyFatInteger;
        data[13] = (byte) fat;

        // The millisecond value goes through getTimeStampInSeconds, and then the shifts take bytes
        // 3, 2, 1 and 0 of its int form, so the most significant byte comes first.
        timestamp = BleUtilities.getTimeStampInSeconds(timestamp);
        int tempTimestamp;
        for(int j=0; j<4; j++) {
            tempTimestamp = (int) timestamp;
            data[j+14] = (byte)(tempTimestamp >> ((3-j)*8));
        }
        return data;
    }

    /**
     * Builds a ten-byte weight and body-fat request: command 0x45 plus the UUID. The parsers read
     * either the full reply or the short index-only one.
     */
    public static byte[] getUserWeightAndBodyFatBytesData(long uuid, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getUserWeightAndBodyFatBytesData-->uuid : " + uuid);
        }

        byte[] uuids = BleUtilities.convertLongToBytes(uuid);

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x45;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x45;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        return data;
    }

    /**
     * Builds the two-byte request for unknown measurements, command 0x46. Its replies are the 0x46
     * status, where 1 means none, and the 0x47 packets.
     */
    public static byte[] getUnknownMeasurementsBytesData(String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getUnknownMeasurementsBytesData");
        }

        byte[] data = new byte[2];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x46;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x46;
        }

        return data;
    }

    /**
     * Builds a ten-byte frame with command 0x48, the timestamp in bytes 2 to 5, the weight ×20 in
     * bytes 6 and 7, and the impedance in bytes 8 and 9, each highest byte first.
     */
    public static byte[] getSaveAsUnknownMeasurementWithtimestampBytesData(int measurementTimestamp, float weight, int impedance, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getSaveAsUnknownMeasurementWithtimestampBytesData-->timeStamp : " + measurementTimestamp + ", weight : " + weight + ", impedance : " + impedance);
        }

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x48;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x48;
        }

        // The timestamp is written exactly as given, with no getTimeStampInSeconds step, unlike
        // getSetUserWeightBytesData.
        int tempTimestamp;
        for(int j=0; j<4; j++) {
            tempTimestamp = (int) measurementTimestamp;
            data[j+2] = (byte)(tempTimestamp >> ((3-j)*8));
        }

        // Same ×20 split as the other weight encoders: 70.0 becomes 1400, sent as 0x05 and 0x78.
        weight = weight * 20;
        float weightInteger = weight / 256;
        data[6] = (byte) weightInteger;
        data[7] = (byte) weight;

        // Impedance 500 is sent as 500 / 256 = 1 and the low byte 0xF4, so 1 × 256 + 244 restores
        // it.
        data[8] = (byte) (impedance / 256);
        data[9] = (byte) (impedance);

        return data;
    }

    /**
     * Builds a three-byte frame with command 0x49 and the measurement id in its low eight bits.
     */
    public static byte[] getDeleteUnknownMeasurementBytesData(int measurementId, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getDeleteUnknownMeasurementBytesData-->measurementId : " + measurementId);
        }

        byte[] data = new byte[3];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x49;
            data[2] = (byte) measurementId;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x49;
            data[2] = (byte) measurementId;
        }
        return data;
    }

    /**
     * Builds an eleven-byte guest measurement frame, command 0x4a. Bytes 2 to 4 hold the initials,
     * 5 to 7 the birth date with the year offset from 1900, 8 the height, 9 the packed gender and
     * activity byte, and 10 the unit.
     */
    public static byte[] getTakeGuestMeasurementWithInitialsBytesData(String initial, int[] dob, int height, char gender, int activity, int unit, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getTakeGuestMeasurementWithInitialsBytesData-->initial : " + initial + ", birthDate : " + Arrays.toString(dob) + ", height : " + height+ ", gender : " + gender + ", activityIndex : " + activity + ", unit : " + unit);
        }

        byte[] data = new byte[11];

        byte genderActivity = (byte) ((gender == 'M' ? (byte) 0x80 : (byte) 0x00) + (byte)activity);
        char[] nameChar = initial.toCharArray();

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x4a;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x4a;
        }

        // At most three characters are copied. Shorter initials leave the rest of bytes 2 to 4 as
        // zero, and longer ones are cut.
        for(int i=0; i<3 && i<nameChar.length; i++) {
            data[i+2] = (byte) nameChar[i];
        }

        // As in the create builder, 1990 becomes 90 in a new array, leaving the caller's dob
        // unchanged; dob needs at least three elements.
        dob = new int[] {dob[0] - 1900, dob[1], dob[2]};
        for(int i = 0; i<3; i++) {
            data[i+5] =(byte) dob[i];
        }

        data[8] = (byte) height;
        data[9] = genderActivity;
        // The unit code keeps only its low eight bits.
        data[10] = (byte) unit;

        return data;
    }

    /**
     * Builds a five-byte date-time frame: a one-byte opcode, 0xe9 for the matched names and 0xf9
     * otherwise, followed by the current time in seconds.
     */
    public static byte[] getSetDateTimeBytesData(String deviceName) {
        if(DEBUG_MODE) {
            log.debug( "getSetDateTimeBytesData");
        }

        byte[] data = new byte[5];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe9;
        } else {
            data[0] = (byte) 0xf9;
        }

        Date date = new Date();

        // The current time in milliseconds goes through getTimeStampInSeconds, is narrowed to int,
        // and its four bytes from convertIntToBytes fill bytes 1 to 4.
        byte[] dateDataArray = BleUtilities.convertIntToBytes((int) BleUtilities.getTimeStampInSeconds(date.getTime()));

        for(int i=0; i<4; i++) {
            data[i+1] = dateDataArray[i];
        }

        return data;
    }

    /**
     * Builds a nineteen-byte assignment frame with command 0x4b. Bytes 2 to 9 hold the UUID, 10 to
     * 13 the timestamp as given, 14 and 15 the weight ×20, 16 and 17 the impedance, and 18 the
     * unknown-measurement id. The assigned record is later reported by the 0x4c branch.
     */
    public static byte[] getAssignMeasurementToUserBytesData(long uuid, int timestamp, float weightInKg, int impedance, int unknownMeasurementId, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getAssignMeasurementToUserBytesData-->uuid : " + uuid + ", timeStamp : " + timestamp + ", weight : " + weightInKg + ", impedance : " + impedance + ", measurementId : " + unknownMeasurementId);
        }

        byte[] data = new byte[19];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x4b;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x4b;
        }

        byte[] uuids = BleUtilities.convertLongToBytes(uuid);
        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }


        // The shifts write the timestamp highest byte first, with no conversion of its units.
        for(int j=0; j<4; j++) {
            data[j+10] = (byte)(timestamp >> ((3-j)*8));
        }

        // 80.5 kg becomes 1610, which is sent as 6 and 0x4A because 6 × 256 + 74 = 1610.
        weightInKg = weightInKg * 20;
        float weightInteger = weightInKg / 256;

        data[14] = (byte) weightInteger;
        data[15] = (byte) weightInKg;

        data[16] = (byte) (impedance / 256);
        data[17] = (byte) (impedance);
        // Only the low eight bits of the id are kept.
        data[18] = (byte) unknownMeasurementId;

        return data;
    }

    /**
     * Builds a three-byte frame with command 0x4d and the unit code in its low eight bits.
     */
    public static byte[] getSetUnitBytesData(int currentUnit, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getSetUnitBytesData-->unit : " + currentUnit);
        }

        byte[] data = new byte[3];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x4d;
            data[2] = (byte) currentUnit;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x4d;
            data[2] = (byte) currentUnit;
        }

        return data;
    }

    /**
     * Builds a four-byte frame with command 0x4e and two thresholds in tenths, one byte each.
     */
    public static byte[] getSetReferDefinitionToWeightThresholdBytesData(float weightThreshold, float bodyFatThreshold, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getSetReferDefinitionToWeightThresholdBytesData-->weightThreshold : " + weightThreshold + ", bodyFatThreshold : " + bodyFatThreshold);
        }

        byte[] data = new byte[4];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
        } else {
            data[0] = (byte) 0xf7;
        }
        // Unlike the other builders, the command byte is set once after the prefix choice because
        // it is the same for both prefixes.
        data[1] = (byte) 0x4e;

        // 2.5 becomes 25. A threshold above 25.5 passes through int and wraps, so 30.0 becomes 300
        // and is sent as 44.
        weightThreshold = weightThreshold * 10;
        data[2] = (byte) weightThreshold;

        bodyFatThreshold = bodyFatThreshold * 10;
        data[3] = (byte) bodyFatThreshold;

        return data;
    }

    /**
     * Builds an eighteen-byte frame with command 0x56, the old UUID in bytes 2 to 9 and the new
     * one in bytes 10 to 17.
     */
    public static byte[] getChangeUserFromOldUUID(long oldUuid, long newUuid, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getChangeUserFromOldUUID-->oldUuid : " + oldUuid + ", newUuid : " + newUuid);
        }

        byte[] data = new byte[18];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x56;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x56;
        }

        // Each UUID is read as the first eight bytes of its convertLongToBytes result.
        byte[] oldUUIDDataArray = BleUtilities.convertLongToBytes(oldUuid);

        for(int i=0; i<8; i++) {
            data[i+2] = oldUUIDDataArray[i];
        }

        byte[] newUUIDDataArray = BleUtilities.convertLongToBytes(newUuid);

        for(int i=0; i<8; i++) {
            data[i+10] = newUUIDDataArray[i];
        }

        return data;
    }

    /**
     * Builds an eighteen-byte frame with command 0x35 in the same layout as
     * getCreateUserBytesData. The same limits apply: long initials are overwritten and more than
     * eight throw, the year must fit 1900 to 2155, and height and activity keep only low bits.
     */
    public static byte[] getUpdateUserBytesDate(long uuid, String initial, int[] dob, int height, char gender, int activity, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getUpdateUserBytesDate-->uuid : " + uuid + ", initial : " + initial + ", birthDate : " + Arrays.toString(dob) + ", height : " + height + ", gender : " + gender + ", activityIndex : " + activity);
        }

        byte[] data = new byte[18];
        byte[] uuids = BleUtilities.convertLongToBytes(uuid);
        byte genderActivity = (byte) ((gender == 'M' ? (byte) 0x80 : (byte) 0x00) + (byte)activity);
        char[] nameChar = initial.toCharArray();

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x35;
        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x35;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        // Every character is copied, as in the create builder, so only three initials survive the
        // later writes.
        for(int i=0; i<nameChar.length; i++) {
            data[i+10] = (byte) nameChar[i];
        }

        dob = new int[] {dob[0] - 1900, dob[1], dob[2]};
        for(int i = 0; i<3; i++) {
            data[i+13] =(byte) dob[i];
        }

        data[16] = (byte) height;
        data[17] = genderActivity;

        return data;
    }

    /**
     * Builds the two-byte sleep-status request. The opcode pairing is reversed here: the matched
     * names get 0xf0 and the others 0xe0, matching the bytes each parser reads as sleep status.
     */
    public static byte[] getScaleSleepStatusBytesData(String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getScaleSleepStatusBytesData");
        }

        byte data[] = new byte[2];

        // The same three-name test chooses between the two opcode sets; only the leading byte
        // differs.
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xf0;
            data[1] = (byte) 0x02;
        } else {
            data[0] = (byte) 0xe0;
            data[1] = (byte) 0x02;
        }

        return data;
    }

    /**
     * Builds a ten-byte user-info request, command 0x36 plus the UUID. The parsers decode the
     * reply into initials, birth date, height, gender and activity.
     */
    public static byte[] getUserInfoBytesData(long uuid, String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getUserInfoBytesData-->uuid : " + uuid);
        }

        byte[] uuids = BleUtilities.convertLongToBytes(uuid);

        byte[] data = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
            data[1] = (byte) 0x36;

        } else {
            data[0] = (byte) 0xf7;
            data[1] = (byte) 0x36;
        }

        for(int i=0; i<8; i++) {
            data[i+2] = uuids[i];
        }

        return data;
    }

    /**
     * Builds the two-byte remote-timestamp request. The matched names use 0xf2 and the others
     * 0xe2, the same bytes each parser decodes as the timestamp reply.
     */
    public static byte[] getRemoteTimeStampBytesData(String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getRemoteTimeStampBytesData");
        }

        byte[] data = new byte[2];
        // 0x02 follows the opcode here, as in the other two-byte query frames.
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xf2;
            data[1] = (byte) 0x02;
        } else {
            data[0] = (byte) 0xe2;
            data[1] = (byte) 0x02;
        }

        return data;
    }

    /**
     * Builds the two-byte module-version request. The matched names use 0xf1 and the others 0xe1,
     * matching the version branches of the two parsers.
     */
    public static byte[] getModuleVersionBytesData(String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getModuleVersionBytesData");
        }

        byte[] data = new byte[2];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xf1;
            data[1] = (byte) 0x02;
        } else {
            data[0] = (byte) 0xe1;
            data[1] = (byte) 0x02;
        }

        return data;
    }

    /**
     * Builds the two-byte force-disconnect frame. Both parsers write it right after a successful
     * pairing reply.
     */
    public static byte[] getForceDisconnectBytesData(String deviceName) {
        if(DEBUG_MODE) {
            log.debug("getForceDisconnectBytesData");
        }

        byte[] data = new byte[2];

        // The matched names get 0xea and all others 0xfa, each followed by 0x02.
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SBF75") || deviceName.equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xea;
            data[1] = (byte) 0x02;
        } else {
            data[0] = (byte) 0xfa;
            data[1] = (byte) 0x02;
        }

        return data;
    }
}
