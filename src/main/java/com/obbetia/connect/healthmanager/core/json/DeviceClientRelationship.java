/*
 * Joins one stored DeviceClientRelationship row with what the Bluetooth code learns about the same
 * device while the app runs. Gson reads and writes the non-transient fields by field name, so
 * renaming deviceName, scaleVersion, firmwareVersion, batteryLevel or NoOfUsers changes the JSON
 * keys. Accessors such as getBetteryLevel, getDeviceUnit and getCreatedTime only give other names
 * to batteryLevel, Unit and CreatedDate. The transient part exists only in memory: the
 * BluetoothDevice, range and timing, selection flags, users found on a scale, unknown scale
 * measurements and the last BF800 commands. compareTo orders devices by trust first, then by ID.
 */
package com.obbetia.connect.healthmanager.core.json;

import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.enums.ReceivedBF800Command;
import com.dalnenor.bleapi.enums.SentBF800Command;

import java.util.ArrayList;
import java.util.List;

/**
 * A device paired with (or found for) the user: one DeviceClientRelationship row plus, at run time,
 * what the Bluetooth layer reports about the device (signal, last command, users on a scale,
 * unknown measurements). Field names of the stored part are the JSON keys of the sync upload and
 * download (isTrusted, scaleVersion, firmwareVersion, batteryLevel, NoOfUsers and deviceName are the
 * names the upload gives IsTrusted, ScaleFirmwareVersion, BTFirmwareVersion, BetteryLevel,
 * NoOfCreatedUsers and DeviceName); the run-time part is transient. The natural order puts trusted
 * devices first, and among them the most recent pairing (highest ID).
 */
public class DeviceClientRelationship implements Comparable<DeviceClientRelationship> {

    private int ID;
    private int UserId;
    private int DeviceId;
    private String UDID;
    /**
     * The lower-case field name is the JSON key, and getDeviceName and setDeviceName work on it
     * directly.
     */
    private String deviceName;
    private int RSSI;
    private float scaleVersion;
    private float firmwareVersion;
    private float batteryLevel;
    /**
     * Unit is exposed as getDeviceUnit and setDeviceUnit, while the JSON key stays Unit.
     */
    private int Unit;
    private int NoOfUsers;
    private int AdvPackagesTimeInterval;
    private int TXPower;
    private int UserDetectionLimit;
    /**
     * Time has a getter but no setter, so only Gson fills it.
     */
    private long Time;
    private boolean isTrusted;
    private String OptionalDeviceName;
    /**
     * CreatedDate is read and written through getCreatedTime and setCreatedTime.
     */
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private boolean IsNewRecord;
    private String Source;
    private String UpdatedSource;
    /**
     * Every field below is transient, so Gson skips them all. A relationship built from JSON
     * starts with a null device, null commands, zero counts and false flags.
     */
    private transient BluetoothDevice bluetoothDevice;
    private transient long lastFoundTime;
    private transient boolean inRange;
    private transient boolean checked;
    private transient boolean pairingBit;
    private transient boolean measurementExists;
    private transient boolean userExists;
    private transient int unknownMeasurementCounts;
    /**
     * This starts as null and stays null until setUnknownMeasurements is called, unlike
     * usersOnDevices.
     */
    private transient List<ScaleMeasurement> unknownMeasurements;
    /**
     * This starts as an empty list, also for objects Gson creates, because the class's implicit
     * no-arg constructor runs this initializer. setUsersOnDevices replaces the reference and can
     * set it to null.
     */
    private transient ArrayList<DeviceClientDetails> usersOnDevices = new ArrayList<DeviceClientDetails>();
    private transient ReceivedBF800Command lastReceivedCommand;
    private transient SentBF800Command lastSendCommand;
    private transient int activityGrade;
    private transient String initial;

    public int getId() {
        return ID;
    }

    public void setId(int id) {
        this.ID = id;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        this.DeviceId = deviceId;
    }

    public String getUdid() {
        return UDID;
    }

    public void setUdid(String udid) {
        this.UDID = udid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getRssi() {
        return RSSI;
    }

    public void setRssi(int rssi) {
        this.RSSI = rssi;
    }

    public float getScaleVersion() {
        return scaleVersion;
    }

    public void setScaleVersion(float scaleVersion) {
        this.scaleVersion = scaleVersion;
    }

    public float getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(float firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public float getBetteryLevel() {
        return batteryLevel;
    }

    public void setBetteryLevel(float betteryLevel) {
        this.batteryLevel = betteryLevel;
    }

    public int getDeviceUnit() {
        return Unit;
    }

    public void setDeviceUnit(int deviceUnit) {
        this.Unit = deviceUnit;
    }

    public int getNoOfUsers() {
        return NoOfUsers;
    }

    public void setNoOfUsers(int noOfUsers) {
        this.NoOfUsers = noOfUsers;
    }

    public int getAdvPackagesTimeInterval() {
        return AdvPackagesTimeInterval;
    }

    public void setAdvPackagesTimeInterval(int advPackagesTimeInterval) {
        this.AdvPackagesTimeInterval = advPackagesTimeInterval;
    }

    public int getTxPower() {
        return TXPower;
    }

    public void setTxPower(int txPower) {
        this.TXPower = txPower;
    }

    public int getUserDetectionLimits() {
        return UserDetectionLimit;
    }

    public void setUserDetectionLimits(int userDetectionLimits) {
        this.UserDetectionLimit = userDetectionLimits;
    }

    public long getTime() {
        return Time;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public void setTrusted(boolean trusted) {
        this.isTrusted = trusted;
    }

    public String getOptionalDeviceName() {
        return OptionalDeviceName;
    }

    public void setOptionalDeviceName(String optionalDeviceName) {
        this.OptionalDeviceName = optionalDeviceName;
    }

    public String getCreatedTime() {
        return CreatedDate;
    }

    public void setCreatedTime(String createdTime) {
        this.CreatedDate = createdTime;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public void setGlobalTime(String globalTime) {
        this.GlobalTime = globalTime;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public void setUpdatedSource(String updatedSource) {
        this.UpdatedSource = updatedSource;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public long getLastFoundTime() {
        return lastFoundTime;
    }

    public void setLastFoundTime(long lastFoundTime) {
        this.lastFoundTime = lastFoundTime;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPairingBit() {
        return pairingBit;
    }

    public void setPairingBit(boolean pairingBit) {
        this.pairingBit = pairingBit;
    }

    public boolean isMeasurementExists() {
        return measurementExists;
    }

    public void setMeasurementExists(boolean measurementExists) {
        this.measurementExists = measurementExists;
    }

    public void setUserExists(boolean userExists) {
        this.userExists = userExists;
    }

    public int getUnknownMeasurementCounts() {
        return unknownMeasurementCounts;
    }

    public void setUnknownMeasurementCounts(int unknownMeasurementCounts) {
        this.unknownMeasurementCounts = unknownMeasurementCounts;
    }

    public List<ScaleMeasurement> getUnknownMeasurements() {
        // Returns the list as it was set, which is null before any set.
        return unknownMeasurements;
    }

    public void setUnknownMeasurements(List<ScaleMeasurement> unknownMeasurements) {
        this.unknownMeasurements = unknownMeasurements;
    }

    public ArrayList<DeviceClientDetails> getUsersOnDevices() {
        // Returns the live list rather than a copy, so adding to it changes this relationship's
        // users.
        return usersOnDevices;
    }

    public void setUsersOnDevices(ArrayList<DeviceClientDetails> usersOnDevices) {
        this.usersOnDevices = usersOnDevices;
    }

    public ReceivedBF800Command getLastReceivedCommand() {
        return lastReceivedCommand;
    }

    public void setLastReceivedCommand(ReceivedBF800Command lastReceivedCommand) {
        this.lastReceivedCommand = lastReceivedCommand;
    }

    public SentBF800Command getLastSendCommand() {
        return lastSendCommand;
    }

    public void setLastSendCommand(SentBF800Command lastSendCommand) {
        this.lastSendCommand = lastSendCommand;
    }

    /**
     * activityGrade and initial have setters but no getters in this class.
     */
    public void setActivityGrade(int activityGrade) {
        this.activityGrade = activityGrade;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    @Override
    public int compareTo(DeviceClientRelationship other) {
        if (isTrusted != other.isTrusted) {
            // Trust is checked first, so a trusted device sorts before an untrusted one whatever
            // their IDs.
            return isTrusted ? -1 : 1;
        }
        // Among devices with the same trust, the higher ID comes first. Trusted 5, trusted 9 and
        // untrusted 12 sort as 9, 5, 12. Equal trust and equal ID give 0.
        return other.ID < ID ? -1 : (other.ID == ID ? 0 : 1);
    }
}
