/*
 * Holds fixed keys, date and password patterns, numeric limits and device model identifiers,
 * together with many mutable public static fields that act as process-wide shared state. Nothing
 * is encapsulated, so any class reads and writes these fields directly. The values live in memory
 * and restart from the initializers shown here whenever the class is loaded. Three nested holders
 * group per-category preference keys. Some settings and device-configuration objects are created
 * eagerly at class load, while others start as null and must be assigned before use.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.content.Context;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * File will hold the Constants which will be used thoughout the application.
 */
public class Constants {

    /**
     * Formats with three millisecond digits, and the literal 'T' keeps the separator fixed. The
     * locale is captured once at class load, so a later change of the default locale does not
     * reach this formatter. No zone is set here, so it uses the default zone read at construction
     * unless a caller sets one.
     */
    public static final SimpleDateFormat DATE_FORMAT_YYYYMMDDTHHMMSSSSS= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Both zones have a zero offset. Neither field is final, so assigning a new zone to either
     * field changes it for every later reader.
     */
    public static TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");
    public static TimeZone TIME_ZONE_GMT = TimeZone.getTimeZone("GMT");
    /**
     * Uses the same pattern text as DATE_TIME_FORMAT_GDPR, with a space instead of 'T' and no
     * milliseconds, so output from the two formatters is not interchangeable.
     */
    public static SimpleDateFormat SDF_GDPR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * These key strings are compile-time constants, so Java copies their text into each class that
     * uses them. Changing one needs a rebuild of those users. Each key must stay unique, since two
     * constants with equal text would address the same entry.
     */
    public static final String UNITSTATUSAPP = "UnitStatusAPP";
    public static final String UNITSTATUS = "UnitStatus";
    public static final String APP_BACKGROUND = "AppBackground";
    public static final String APP_START = "AppStart";
    public static final String CAMERA_PERMISSION_STATUS = "CameraPermissionStatus";
    public static final String IS_BLUETOOTH_DIALOG_OPEN = "isBluetoothDialogopen";
    /**
     * A static final int is inlined at compile time in the same way as the keys above, so users
     * keep the old value until they are recompiled.
     */
    public static final int TARGET_WATER_GLASS = 10;


    /**
     * These flags start as false and keep whatever value was last written for as long as the class
     * stays loaded.
     */
    public static boolean isBluetoothDevicesAdded = false;
    public static boolean isNfcDevicesAdded = false;
    public static boolean isBluetoothOpenedRecently = false;
    public static boolean isNfcOpenedRecently = false;

    /**
     * Declared as int, not boolean, and starting at 0, so readers compare numbers rather than test
     * a boolean.
     */
    public static int isPersonalisedNewsletter = 0;
    public static int isInformationNewsLetter = 0;

    /**
     * These counters start at 0 and are never reset here. Because they are static, they keep
     * growing across uses unless a caller writes 0 back before each new run.
     */
    public static int lastSyncQueueID = 0;
    public static int totalGlucoseDuplicateRecords = 0;
    public static int totalGlucoseRecords = 0;
    public static int totalGlucoseInsertedRecords = 0;
    public static int totalGlucoseUpdatedRecords = 0;
    public static boolean isEditModeChanged = false;
    public static boolean isFromLiveWeightScreen  = false;
    /**
     * One list is created at class load. The field is not final, but while it keeps the same
     * reference, every holder sees each add or clear made through any other path.
     */
    public static ArrayList<Integer> mInsertedMeasurmentList = new ArrayList<>();
    public static boolean isLanguageChanged = false;
    public static boolean isDateFormatChanged = false;
    public static boolean isTimeFormatChanged = false;
    public static boolean isUnitFormatChanged = false;
    public static boolean isCommingFromDailog = false;
    public static boolean isGotoTabActivity = false;

    public static boolean isAutomaticSyncStart = false;

    public static boolean isAutomaticSyncMobileDataSelected = false;
    public static boolean isAutomaticSyncWifiSelected = false;
    public static boolean isRecentlyAskForPermission = false;

    public static boolean isCodeLockActive = false;

    public static boolean isPulseDataFragmentUpdate = false;
    public static boolean UPDATE_PULSE_GUAGE = false;
    public static boolean isPulseRecordAddedOrUpdated = false;
    public static boolean isPulsetGraphNeedToUpdate = false;

    public static boolean isTemperatureDataFragmentUpdate = false;
    public static boolean UPDATE_TEMPERATURE_GUAGE = false;
    public static boolean isTemepratureRecordAddedOrUpdated = false;
    public static boolean isTemperatureGraphNeedToUpdate = false;

    public static boolean isTWaterDataFragmentUpdate = false;
    public static boolean UPDATE_WATER_GUAGE = false;
    public static boolean isWaterRecordAddedOrUpdated = false;
    public static boolean isWaterGraphNeedToUpdate = false;

    public static boolean Water_record_delete =false;
    public static boolean Temperature_record_delete =false;

    /**
     * Starts as null, so readers must check for null before parsing or comparing it.
     */
    public static String categoryDate = null;
    public static int pulse_list_itemposition = 0;
    public static boolean pulse_record_delete = false;

    public static boolean isFromSAS80DisplaySettings = false;
    public static boolean isFromManualSync = false;
    public static boolean isSAS80Clicked = false;
    public static boolean isBackpressed = false;

    public static String tempSAS80MacAddress = "";

    public static boolean isFromSAS82DisplaySettings = false;
    public static boolean isSAS82Clicked = false;

    public static boolean isFromSAS87DisplaySettings = false;
    public static boolean isFromSAS88DisplaySettings = false;
    public static boolean isFromSAS89DisplaySettings = false;
    public static boolean isSAS87Clicked = false;
    public static boolean isSAS88Clicked = false;

    public static String tempSAS82MacAddress = "";

    public static boolean isGuestUserWantsToRegister = false;
    public static boolean isCloudUserWantsToRegister = false;

    /**
     * Stored as an int starting at 0, while IsConfirmed below is a boolean. Callers must use the
     * right type for each field.
     */
    public static int IsGDPRAccepted = 0;
    public static boolean IsConfirmed = false;
    public static String GDPR_ACCEPTED_DATETIME = "";
    /**
     * The platform text is fixed to "ANDROID", but the field is not final, so it can still be
     * reassigned.
     */
    public static String GDPR_ACCEPTED_PLATFORM = "ANDROID";

    public static boolean isBackgroundDataTrasnferSAS80 = false;
    public static boolean isBackgroundDataTrasnferSAS82 = false;
    public static boolean isBackgroundDataTrasnferSAS87 = false;
    public static boolean isBackgroundDataTrasnferSAS88 = false;

    public static boolean isConnectionLostSBF75 = false;
    public static int SBF76_rssi = 0;
    /**
     * Declared without an initializer, so Java gives it false. The same holds for the SBF77 flag
     * below.
     */
    public static boolean isSBF76UserControlPointSuccess;
    /**
     * The SBF76 and SBF77 configuration and user objects are created at class load, so they are
     * never null at startup, unlike the many configurations declared later that start as null.
     */
    public static DeviceClientRelationship SBF76DeviceConfiguration = new DeviceClientRelationship();
    public static DeviceClientDetails currentSBF76User = new DeviceClientDetails();
    public static int SBF77_rssi = 0;
    public static boolean isSBF77UserControlPointSuccess;
    public static DeviceClientRelationship SBF77DeviceConfiguration = new DeviceClientRelationship();
    public static DeviceClientDetails currentSBF77User = new DeviceClientDetails();

    public static String destinationPath ="";

    public static boolean isSendFeedbackMail = false;
    public static boolean isResetDeviceSAS88 = false;

    /**
     * Groups four preference key strings for the pulse oximeter category. Temperature and Water
     * reuse the same field names, and only the text suffix keeps the stored entries apart, so each
     * suffix must stay distinct.
     */
    public static class PulseOxi {
        public static final String PREF_LAST_CONNECTED_DEVICE_MAC = "pref_last_connected_device_mac_pulse_oxi";
        public static final String PREF_LAST_CONNECTED_DEVICE_NAME = "pref_last_connected_device_name_pulse_oxi";
        public static final String PREF_LAST_CONNECTION_TIMESTAMP = "pref_last_connection_timestamp_pulse_oxi";
        public static final String PREF_CONNECTION_STATUS = "pref_connection_status_pulse_oxi";

    }

    /**
     * Keys follow the same four-field layout as PulseOxi but use the temperature suffix. Reading
     * PulseOxi.PREF_CONNECTION_STATUS where this one is meant would return a different entry.
     */
    public static class Temperature {
        public static final String PREF_LAST_CONNECTED_DEVICE_MAC = "pref_last_connected_device_mac_temperature";
        public static final String PREF_LAST_CONNECTED_DEVICE_NAME = "pref_last_connected_device_name_temperature";
        public static final String PREF_LAST_CONNECTION_TIMESTAMP = "pref_last_connection_timestamp_temperature";
        public static final String PREF_CONNECTION_STATUS = "pref_connection_status_temperature";

    }

    /**
     * Same layout again with the water suffix. All twelve nested keys differ only by their
     * suffixes.
     */
    public static class Water {
        public static final String PREF_LAST_CONNECTED_DEVICE_MAC = "pref_last_connected_device_mac_water";
        public static final String PREF_LAST_CONNECTED_DEVICE_NAME = "pref_last_connected_device_name_water";
        public static final String PREF_LAST_CONNECTION_TIMESTAMP = "pref_last_connection_timestamp_water";
        public static final String PREF_CONNECTION_STATUS = "pref_connection_status_water";

    }


    public static final String LOCATION_PERMISSION_STATUS = "LocationPermissionStatus";
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION_STATUS = "WriteExternalStoragePermissionStatus";
    public static final String READ_PHONE_STATE_PERMISSION_STATUS = "ReadPhoneStatePermissionStatus";
    public static final String USER_ACTIVE_ID = "UserActiveId";
    public static final String USER_ACTIVE_ID_APP = "UserActiveIdApp";
    public static final String PERMISSION_STATUS = "PermissionStatus";
    public static final String APPLICATION_MODE = "ApplicationMode";
    public static final String DATE_TIME_FORMAT_GDPR = "yyyy-MM-dd HH:mm:ss";
    /**
     * Lowercase 'z' writes a general zone name, while uppercase 'Z' in the next pattern writes a
     * numeric offset such as +0000. Text made with one pattern cannot be parsed with the other.
     */
    public static final String DATE_TIME_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ssz";
    public static final String DATE_TIME_FORMAT_UTC_Z = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * 24 × 60 × 60 × 1000 = 86400000 milliseconds, which is one day. The L suffix keeps the value
     * a long.
     */
    public static final long EMAIL_VERIFICATION_TIME_MILLS = 86400000L;
    /**
     * These hold the bare texts "24" and "12". Note that TIME_FORMAT below starts as "24-hours",
     * so an equals check against TIME_FORMAT_24 does not match its initial value.
     */
    public static final String TIME_FORMAT_24 = "24";
    public static final String TIME_FORMAT_12 = "12";
    public static String ImageData;
    public static String DATE_FORMAT = "MM.dd.yyyy";
    /**
     * Declared without initializers, numeric fields here start at 0, and reference fields such as
     * Male, Female, DOB and ImageData start as null.
     */
    public static int FIRST_DAY_OF_WEEK;

    /**
     * IMPERIAL and METRIC are not final, so reassigning either changes the text that every
     * comparison against it uses.
     */
    public static String IMPERIAL = "Imperial";
    public static String METRIC = "Metric";
    public static boolean IS_CLOUD = false;
    public static int Gender;
    public static Object Male;
    public static Object Female;
    public static String DOB;
    public static int HeightCM;
    public static String TIME_FORMAT = "24-hours";
    /**
     * Starts with the same text as IMPERIAL, so at startup a comparison of METRIC_FORMAT with
     * IMPERIAL matches, whatever the field name suggests.
     */
    public static String METRIC_FORMAT = "Imperial";
    public static String TEMPERATURE_FORMAT = "Celsius";
    public static final String FAQLINK = "https://faq.example/web/us/service/faq/faq.php";
    /**
     * The base address ends in a slash, so relative endpoint paths joined to it should not begin
     * with one.
     */
    public static final String WebServiceURL = "https://sync.example/WebAPI/";
    public static String LANGUAGE = "";
    public static String CreatedDate;
    public static float TargetWeightKG;
    public static float TargetWeightLB;
    public static float WeightKg;
    public static float WeightPound;
    public static int HeightFeet;
    public static int HeightInch;
    public static int GoalSteps;
    public static int GoalSleep;
    public static int GoalUnit;
    public static float TargetWeight;
    public static int USER_ID = 10;
    public static String FIRST_NAME = "";
    public static String USER_NAME = "";
    public static String LAST_NAME = "";
    public static String EMAIL_ID = "";

    public static String PASSWORD = "";

    /**
     * Stays null until assigned, like ImageData above. Readers must handle both null cases.
     */
    public static byte[] ImageBlob;
    public static int Export = 1;
    /**
     * Both reminder intervals start at 15 and are mutable, so code that changes one leaves the
     * other unchanged.
     */
    public static int RemindMinute = 15;
    public static int RemindMinuteForAutoSleep = 15;
    public static int DisplayAlignmentstatus = 0;
    public static final String SFT81 = "SFT81";


    public static String GlobalTime;
    public static String GLOBAL_TIME = "";
    public static String DURATION = "";
    public static String START_TIME = "";
    public static String END_TIME = "";

    public static String UPDATE_SYS_DATE = "";
    public static boolean IS_LAST_ACTIVE = false;
    public static String RECORD_IDENTIFIER = "";
    public static String FINAL_IDENTIFIER = "";
    public static String SystemLanguage = "";
    public static String KEY_IDENTIFIER = "";
    public static int SubscribeCheckBox;


    public static final String SPO55 = "SPO55";

    /**
     * The request codes 1 to 5 are distinct, which lets a permission result handler tell each
     * request apart. A new code must not reuse any of these values.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 3;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    // Code used in requesting runtime permission for WRITE_EXTERNAL_STORAGE.
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    // Code used in requesting runtime permission for READ_PHONE_STATE.
    public static final int PERMISSION_REQUEST_READ_PHONE_STATE = 4;
    public static final int REQUEST_PERMISSIONS = 5;


    public static boolean SAFE_LOGIN = false;
    public static boolean IS_GUEST = false;
    public static boolean IS_REGISTRATION_PROCESS_DONE = false;
    public static boolean IS_UPDATE_SITE_USER = false;
    public static boolean IS_LANGUAGE = false;
    public static boolean IS_PROFILE_PHOTO_UPLOAD = false;

    /**
     * AlarmStatus and IsDeleted start as false, while Over100PctGoal is the one flag in this group
     * that starts as true.
     */
    public static boolean AlarmStatus = false;
    public static boolean IsDeleted = false;
    public static boolean Over100PctGoal = true;
    /**
     * The initial display unit text is "mg_dL". Readers compare against this exact spelling,
     * including the underscore and letter case.
     */
    public static String DisplayUnit = "mg_dL";
    public static String Height = "";
    public static int BMR;

    public static String Source;
    public static String UDID;
    public static String MACAddress;
    public static int CalorieGoal;
    public static float CalorieBurnedPerStep;
    public static double CREATE_DATE;
    public static double UPDATE_DATE;
    public static int SYNC_HISTORY_ID;
    public static int SYNC_HISTORY_DETAIL_ID;
    public static int DEVICE_ID;
    public static int DEVICE_CLASS_ID;

    /**
     * Glucose targets are kept in both units with no link between them. The limits below use a
     * factor of 18 between mg/dL and mmol/L, so updating one pair without the other leaves them
     * inconsistent. All four start at 0.0f.
     */
    public static float TargetStartValue_mmol;
    public static float TargetEndValue_mmol;
    public static float TargetStartValue_mgdl;
    public static float TargetEndValue_mgdl;
    public static int AlarmHour;
    public static int AlarmMinute;
    public static float TargetWater;


    /**
     * Stride lengths are kept separately in centimetres and in feet plus inches, for both running
     * and walking. All six start at 0.
     */
    public static int StrideRunCm;
    public static int StrideRunFt;
    public static int StrideRunInch;
    public static int StrideWalkCm;
    public static int StrideWalkFt;
    public static int StrideWalkInch;

    /**
     * For AS81, the device name and the model key have the same text, but for AS80 they differ
     * ("PR102" versus "AS80"). Code must not use one in place of the other for AS80.
     */
    public static final String AS81DeviceName = "AS81";
    public static final String AS81 = "AS81";

    // These are key identifiers used to save and retrieve values in preference.
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";

    public static final String AS80 = "AS80";
    public static final String AS80DeviceName = "PR102";
    public static final String BM77 = "BM77";

    /**
     * These model identifiers are final strings, inlined into the classes that use them, so their
     * text must match what those classes compare against.
     */
    public static final String GL50EVO = "GL50EVO";
    public static final String GS485 = "GS485";
    public static final String BF710 = "BF710";
    public static final String BF700 = "BF700";
    public static final String BF800 = "BF800";
    public static final String AW85 = "AW85";
    public static final String BM85 = "BM85";
    public static final String BM75 = "BM75";

    public static final String SAS80 = "SAS80";
    public static final String BM57 = "BM57";
    public static final String BC57 = "BC57";

    public static final String BC85 = "BC85";
    public static final String SBF76 = "SBF76";
    public static final String SBF77 = "SBF77";
    public static final String SFT76 = "SFT76";

    public static final String PREF_KEY_DEVICE_INFO = "DeviceInformation";

    /**
     * There is one preference key per SAS model. Each is the model name prefixed with "isDevice".
     */
    public static final String PREF_isDeviceSAS80 = "isDeviceSAS80";
    public static final String PREF_isDeviceSAS82 = "isDeviceSAS82";
    public static final String PREF_isDeviceSAS87 = "isDeviceSAS87";
    public static final String PREF_isDeviceSAS88 = "isDeviceSAS88";

    public static boolean isDateTimeFormatChange = false;
    public static int APP_VERSION_Nr;
    public static String APP_TYPE_AND_VERSION = "AN000";
    public static String APP_DEVICE_ID = "******";
    public static String APP_TYPE_AND_ORIGINAL_VERSION = "";
    public static double multiplicationFactor = 1.0;
    public static String syncVersion = "1.1";
    public static String encryptedPassword = "";
    public static boolean isMetricUnit = false;
    public static boolean IS_NEW_TASK = false;
    public static boolean IS_IN_BACKGROUNG = false;
    public static boolean BACKGROUND_SYNC = false;
    /**
     * These direction codes are constants, unlike NEXT_DEVICE below, which is a mutable counter
     * starting at 0.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;
    public static int NEXT_DEVICE = 0;
    public static boolean IS_MANUAL_SYNC_RUNNING = false;

    /**
     * These configuration and current-user pairs start as null. Any reader must check for null, or
     * assign them first, before calling methods on them.
     */
    public static DeviceClientRelationship BM85DeviceConfiguration = null;
    public static DeviceClientDetails currentBm85User = null;

    public static DeviceClientRelationship BC85DeviceConfiguration = null;
    public static DeviceClientDetails currentBc85User = null;

    //BM77
    public static DeviceClientRelationship Bm77DeviceConfiguration = null;
    public static DeviceClientDetails currentBm77User = null;

    //BM75

    public static DeviceClientRelationship BM75DeviceConfiguration = null;
    public static DeviceClientDetails currentBm75User = null;

    /**
     * GL50 has a configuration field only, with no matching current-user field.
     */
    public static DeviceClientRelationship GL50DeviceConfiguration = null;

    public static DeviceClientRelationship BC57DeviceConfiguration = null;
    public static DeviceClientDetails currentBc57User = null;


    public static DeviceClientRelationship BM57DeviceConfiguration = null;
    public static DeviceClientDetails currentBm57User = null;


    public static DeviceClientRelationship SBM67DeviceConfiguration = null;
    public static DeviceClientDetails currentSBM67User = null;
    public static DeviceClientRelationship SBM69DeviceConfiguration = null;
    public static DeviceClientDetails currentSBM69User = null;
    public static DeviceClientRelationship SBM68DeviceConfiguration = null;
    public static DeviceClientDetails currentSBM68User = null;
    public static DeviceClientRelationship SBM37DeviceConfiguration = null;
    public static DeviceClientDetails currentSBM37User = null;

    //sbc53
    public static DeviceClientRelationship SBC53DeviceConfiguration = null;
    public static DeviceClientDetails currentSBC53User = null;

    public static int WaterSettingsID = 0;
    public static int WaterUnit = 0;
    //BF800
    public static DeviceClientRelationship BF800DeviceConfiguration = new DeviceClientRelationship();
    public static DeviceClientDetails currentBF800User = new DeviceClientDetails();
    public static DeviceClientRelationship SPO55DeviceConfiguration = new DeviceClientRelationship();
    public static DeviceClientDetails currentSPO55User = new DeviceClientDetails();
    //Temperature
    public static DeviceClientRelationship SFT76DeviceConfiguration = new DeviceClientRelationship();
    public static DeviceClientDetails currentSFT76User = new DeviceClientDetails();

    //Temperature SFT81
    public static DeviceClientRelationship SFT81DeviceConfiguration = new DeviceClientRelationship();
    public static DeviceClientDetails currentSFT81User = new DeviceClientDetails();

    //Activity Sensor
    public static ActivitySensorSettings currentUserActivitySensorSettings = new ActivitySensorSettings();
    //Weight Scale
    public static WeightSettings currentUserWeightSettings = new WeightSettings();
    //Water Scale
    public static WaterSettings currentUserWaterSettings = new WaterSettings();
    //Display Settings Setup for AS80
    public static ASDeviceSettings currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings();

    //Profile Picture Settings
    public static UserProfilePicture currentUserProfilePicture = new UserProfilePicture();

    /**
     * Each SAS model has its own settings instance, so changes made to one model's object do not
     * carry over to the others.
     */
    public static ASDeviceSettings currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
    public static ASDeviceSettings currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();

    //Added for SAS87
    public static ASDeviceSettings currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();

    //Added for SAS88
    public static ASDeviceSettings currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();

    /**
     * Both fields start as the SAS80 text. Because SAS80 is a compile-time constant, its value is
     * already fixed when these initializers run, whatever order the declarations are in.
     */
    public static String DeviceSAS = Constants.SAS80;
    public static String DeviceSASTransferData = Constants.SAS80;

    /**
     * Screen routing flags start as false. Note that isGotoTempreture and isGotoTemperature are
     * separate fields, so setting one is not seen through the other.
     */
    public static int defaultOverviewScreen = 0;
    public static boolean isScanning = false;
    public static boolean isGotoBloodPressure = false;
    public static boolean isGotoScale = false;
    public static boolean isGotoActivity = false;
    public static boolean isGotoSleep = false;
    public static boolean isGotoPulseOxi = false;
    public static boolean isGotoTempreture = false;
    public static boolean isGotoWater = false;
    public static boolean isGotoTemperature = false;
    public static boolean isGotoGlucose = false;
    public static boolean isPermissionAsked = false;
    /**
     * Starts as null and holds a Context reference until it is reassigned.
     */
    public static Context activityContext = null;
    public static boolean isFromUserAllocation = false;
    public static boolean LoginFlag = false;
    public static boolean LoginDisableFlag = false;
    /**
     * Starts as true, unlike the surrounding flags, so code that clears it after a first run
     * changes how it reads for the rest of the process.
     */
    public static boolean isFirstTimeLaunch = true;
    public static boolean isPasswordUpdated = false;
    public static boolean isAS80Connected = false;
    public static boolean isAS81Connected = false;

    public static boolean isBPLandscapeGraphNeedToUpdate = false;
    public static boolean isGlucoseLandscapeGraphNeedToUpdate = false;
    public static boolean isScaleLandscapeGraphNeedToUpdate = false;
    public static boolean isGuestUserSynchronizationCompleted = false;
    public static boolean isGotoPO60 = false;

    /**
     * Requires at least one digit, one lowercase letter, one uppercase letter and one character
     * from the listed special set, with no whitespace and at least 10 characters. For example,
     * "Abcdefgh1!" has 10 characters with each required kind and matches.
     */
    public static String PASSWORD_PATTERN_HC = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[*€£@#!?$%^&+='(),_\\-./<>?\\[\\]{}|~x])(?=\\S+$).{10,}$";
    /**
     * Requires at least one digit and one letter, with a total length of 8 to 80. For example,
     * "abcdefg1" matches, while "abcdefgh" fails for lack of a digit.
     */
    public static String PASSWORD_PATTERN_HM = "^(?=.*\\d)(?=.*[a-zA-Z]).{8,80}$";

    public static int heightFactor = 36;


    public static boolean isSleepRecordAddedOrUpdated  = false;
    public static boolean isSleepGraphNeedToUpdate  = false;
    public static boolean UPDATE_SLEEP_GUAGE  = false;
    public static boolean isSleepDataFragmentUpdate  = false;// used for updating the sleep fragment data

    public static boolean isSleepLandscapeGraphNeedToUpdate  = false;// used for landscape graph update
    public static boolean isSleepTimelineGraphNeedToUpdate  = false;// used for sleep time line update

    /**
     * These flags mirror the sleep group above for activity data, with extra target-update flags
     * for activity sensor, sleep and glucose targets.
     */
    public static boolean isActivityRecordAddedOrUpdated  = false;
    public static boolean isActivityGraphNeedToUpdate  = false;
    public static boolean UPDATE_ACTIVITY_GUAGE  = false;
    public static boolean isActivityDataFragmentUpdate  = false;
    public static boolean isActivityLandscapeGraphNeedToUpdate  = false;
    public static boolean isActivitySensorTargetUpdate  = false;
    public static boolean isActivitySensorSleepTargetUpdate  = false;
    public static boolean isGlucoseTargetUpdate  = false;

    public static int currentDeviceId = 0;
    public static int currentActivityDeviceId = 0;
    public static int RemindMinuteSAS88 = 60;
    public static int stepDefaultSAS88 = 40;
    public static boolean isScaleBatteryDialogVisible = false;
    public static float currentBatteryLevel = 0.0f;


    /**
     * Valid glucose entries in mg/dL run from 20 to 630 inclusive.
     */
    public static final int SUGAR_LEVEL_MIN_VALUE_MGDL = 20;
    public static final int SUGAR_LEVEL_MAX_VALUE_MGDL = 630;

    public static final double SUGAR_LEVEL_MIN_VALUE_MMOL = 1.1;//(20 / 18)
    /**
     * 630 / 18 = 35.0 exactly, while the lower bound 1.1 is rounded down from 1.11, so 1.1 × 18 =
     * 19.8 lies just below the mg/dL minimum.
     */
    public static final double SUGAR_LEVEL_MAX_VALUE_MMOL = 35;//(630 / 18)


    /**
     * Per-category refresh flags for the weight, blood pressure, glucose, medication and overview
     * screens. All start as false and keep any value set until something writes it back.
     */
    public static boolean isGewichtDataFragmentUpdate=false;
    public static boolean UPDATE_GEWICHT_GUAGE= false;

    public static boolean isBlutDruckDataFragmentUpdate=false;
    public static boolean isGlucoseDataFragmentUpdate=false;
    public static boolean isMedicationDataActivityUpdate=false;
    public static boolean isOverviewScreenUpdate=false;
    public static boolean isGewichtRecordAddedOrUpdated  = false;
    public static boolean isBlutDruckRecordAddedOrUpdated  = false;
    public static boolean isGlucoseRecordAddedOrUpdated  = false;
    public static boolean isMedicationRecordAddedOrUpdated  = false;
    public static boolean isGewichtGraphNeedToUpdate  = false;
    public static boolean isBlutDruckGraphNeedToUpdate  = false;
    public static boolean isGlucoseGraphNeedToUpdate  = false;
    public static boolean UPDATE_BLUTDRUCK_GUAGE = false;
    public static boolean UPDATE_GLUCOSE_GUAGE = false;
}
