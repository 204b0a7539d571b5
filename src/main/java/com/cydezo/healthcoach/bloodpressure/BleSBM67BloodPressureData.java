/*
 * Takes batches of BloodPressureMeasurement readings from a monitor, writes the ones that belong
 * to the currently selected user into the Measurements table, and queues a JSON copy of each new
 * row in SynchronizationQueue. Each public insert method records batch counts in the shared static
 * counters and drops readings already stored, through removeDuplicates. It then checks, reading by
 * reading, whether the device memory slot matches the user chosen in Constants, and hands accepted
 * readings to insertRecords. insertRecords finds a duration setting id from the reading's hour,
 * writes the row and calls manageHistory. When any reading survives the duplicate check,
 * BlutDruckDataHelper recalculates averages for Constants.USER_ID.
 */
package com.cydezo.healthcoach.bloodpressure;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.cydezo.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Instance state is only the context and the averages helper; the batch counters are static, so
 * every instance reads and writes the same three values, and each database step opens and closes
 * its own DatabaseManager handle.
 */
public class BleSBM67BloodPressureData {
    /**
     * Tag for android.util.Log output; the Logger field below writes the same progress to the
     * api_log logger.
     */
    private static final String TAG = "BleSBM67BloodPressureData";

    /**
     * Android application context
     */
    private Context mContext = null;

    // Logger
    private final Logger log = LoggerFactory.getLogger("api_log");
    // Blood pressure data helper class
    private BlutDruckDataHelper bloodPressureDataHelper = null;

    /**
     * Size of the raw list handed to the most recent insert call, set before duplicates are
     * removed.
     */
    public static int totalBloodPressureRecords = 0;
    /**
     * Readings of the latest batch already present in Measurements: raw size minus the size
     * removeDuplicates returned, e.g. 10 received and 7 kept gives 3.
     */
    public static int totalBloodPressureDuplicateRecords = 0;
    /**
     * Rows written; each insert path adds one per row, and nothing in this class sets it back to
     * zero, so the logged value is a running total across batches.
     */
    public static int totalBloodPressureInsertedRecords = 0;

    /**
     * Constructor.
     *
     * @param - context
     */
    public BleSBM67BloodPressureData(Context context) {
        mContext = context;
        // Kept for the reCalculateAverages call that ends each batch with at least one new
        // reading.
        bloodPressureDataHelper = new BlutDruckDataHelper(mContext);
        log.info("Initializing BloodPressure device class");
    }

    /**
     * @param - list of measurements
     * @param- device ID
     */
    public void insertSBM67BloodPressureMeasurements(ArrayList<BloodPressureMeasurement> list, int deviceId) {
        // Counted before the try block, so a null list throws to the caller instead of being
        // logged; the count includes readings later found to be stored already.
        totalBloodPressureRecords = list.size();
        try {

            log.info("BloodPressue DataTransfer : SBM67 : Checking duplicate records.");
            // removeDuplicates returns a new list, so from here on list holds only readings with
            // no matching row; if one of its queries fails it returns just the readings checked
            // before the failure.
            list = removeDuplicates(list);
            log.info("BloodPressue DataTransfer : SBM67 : Duplicate check complete.");
            log.info("BloodPressue DataTransfer : SBM67 : Transfered measurements :" + totalBloodPressureRecords);
            totalBloodPressureDuplicateRecords = totalBloodPressureRecords - list.size();
            log.info("BloodPressue DataTransfer : SBM67 : Duplicate measurements :" + totalBloodPressureDuplicateRecords);
            log.info("BloodPressue DataTransfer : SBM67 : New measurements :" + list.size());
            log.info("BloodPressue DataTransfer : SBM67 : Storing measurements in database.");

            // Stays empty for the guest (getUuid() 99) or when deviceId is neither SBM67 nor
            // SBM69; in the latter case no slot flag is set and neither branch below stores
            // anything.
            String assignedUsers = "";
            boolean containOne = false, containTwo = false, containThree = false, containFour = false;

            /*
             * Find the assigned users to the device from the table.
             * The first two character of UUIO in table is the primary user.
             * After that all assigned users in the device is available in the table in specifically order.
             */

            if (deviceId == Enumeration.HealthForYouDeviceId.SBM67.getValue() && Constants.currentSBM67User.getUuid() != 99) {
                // The getUuid() value is read as decimal digits: the first two are skipped and
                // every later digit names an assigned memory user, e.g. 1023 leaves digits 2 and
                // 3, setting containTwo and containThree.
                assignedUsers = String.valueOf(Constants.currentSBM67User.getUuid());
            } else if (deviceId == Enumeration.HealthForYouDeviceId.SBM69.getValue() && Constants.currentSBM69User.getUuid() != 99) {
                assignedUsers = String.valueOf(Constants.currentSBM69User.getUuid());
            }

            /*
             * If assignedUsers is not null and length is greater than 2, means that
             * some more users assigned to this device.
             */
            if (!(TextUtils.isEmpty(assignedUsers))) {
                // Starting at index 2 skips the leading two digits; a value with two digits or
                // fewer runs no iterations, leaving all flags false, so no reading is stored for a
                // non-guest user.
                for (int k = 2; k < assignedUsers.length(); k++) {
                    // Each character is parsed on its own; digits outside 1 to 4 set nothing, and
                    // a repeated digit just sets the same flag again.
                    int id = Integer.parseInt(assignedUsers.substring(k, k + 1));
                    if (id == 1) {
                        containOne = true;
                    }
                    if (id == 2) {
                        containTwo = true;
                    }
                    if (id == 3) {
                        containThree = true;
                    }
                    if (id == 4) {
                        containFour = true;
                    }
                }
            }

            // Each reading is formatted twice at minute precision: a full local date-time string
            // that insertRecords parses back, and a time-of-day string from which
            // getDeviceDurationId takes the hour.
            for (BloodPressureMeasurement bpMeasurement : list) {
                Date date = bpMeasurement.getMeasurementDate();

                // Format the date
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
                // Seconds are dropped here, so rows written by insertRecords carry a
                // MeasurementTime ending in :00, the same form removeDuplicates searches for.
                String currentTime = dateFormat.format(date);

                dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                // A reading taken at 20:05 gives "08:05 PM" (AM/PM text from the default locale),
                // from which getDeviceDurationId recovers hour 20.
                String timeofDay = dateFormat.format(date);

                // Check whether 'Guest' User selected
                if ((deviceId == Enumeration.HealthForYouDeviceId.SBM67.getValue() && Constants.currentSBM67User != null && Constants.currentSBM67User.getUuid() == 99) || (deviceId == Enumeration.HealthForYouDeviceId.SBM69.getValue() && Constants.currentSBM69User != null && Constants.currentSBM69User.getUuid() == 99)) {
                    // The guest (getUuid() 99) gets every reading in the batch regardless of the
                    // memory slot that recorded it, stored under the deviceId the caller passed.
                    insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), deviceId);
                } else { // Other users
                    /*
                     * In the below conditions, "containOne,conatainTwo,containThree,containFour" booleans returns true only if that user assigned to the device.
                     * And the memory indicater is 0 - 1st user, 1- 2nd user ......
                     */
                    if (containOne && bpMeasurement.getUserOnMemory() == 0) {
                        // Zero-based slot mapping: slot 0 needs containOne, slot 1 containTwo and
                        // so on; the else-if chain stores a reading at most once, and a reading
                        // whose slot is not assigned is skipped without being counted as inserted.
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), deviceId);
                    } else if (containTwo && bpMeasurement.getUserOnMemory() == 1) {
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), deviceId);
                    } else if (containThree && bpMeasurement.getUserOnMemory() == 2) {
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), deviceId);
                    } else if (containFour && bpMeasurement.getUserOnMemory() == 3) {
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), deviceId);
                    }
                }
            }

            log.info("BloodPressue DataTransfer : SBM67 : Measurements stored into database.");
            log.info("BloodPressue DataTransfer : SBM67 : Stored measurements :" + totalBloodPressureInsertedRecords);
            Log.d(TAG, "BloodPressue DataTransfer : SBM67 : Stored measurements :" + totalBloodPressureInsertedRecords);

            // Tested on the post-duplicate list, not on rows inserted, so averages are
            // recalculated whenever any new reading arrived, even if the slot filter stored none
            // of them.
            if (list.size() > 0) {
                log.info("BloodPressue DataTransfer : SBM67 : Updating average tables.");
                //re calculate average for all records (daily,weekly,monthly)
                bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);
                log.info("BloodPressue DataTransfer : SBM67 : Average tables updated.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertSBM67BloodPressureMeasurements()", ex);
            log.error("insertSBM67BloodPressureMeasurements() - ", ex);
        }
    }

    /**
     * @param - list of measurements
     */
    public void insertSBM68BloodPressureMeasurements(ArrayList<BloodPressureMeasurement> list) {

        // Same flow as the SBM67 method, with the user taken from Constants.currentSBM68User and
        // every row stored under the SBM68 id from Enumeration.HealthForYouDeviceId.
        totalBloodPressureRecords = list.size();
        try {
            log.info("BloodPressue DataTransfer : SBM68 : Checking duplicate records.");
            list = removeDuplicates(list);
            log.info("BloodPressue DataTransfer : SBM68 : Duplicate check complete.");
            log.info("BloodPressue DataTransfer : SBM68 : Transfered measurements :" + totalBloodPressureRecords);
            totalBloodPressureDuplicateRecords = totalBloodPressureRecords - list.size();
            log.info("BloodPressue DataTransfer : SBM68 : Duplicate measurements :" + totalBloodPressureDuplicateRecords);
            log.info("BloodPressue DataTransfer : SBM68 : New measurements :" + list.size());
            log.info("BloodPressue DataTransfer : SBM68 : Storing measurements in database.");

            String assignedUsers = "";
            boolean containOne = false, containTwo = false, containThree = false, containFour = false;

            /*
             * Find the assigned users to the device from the table.
             * The first two character of UUIO in table is the primary user.
             * After that all assigned users in the device is available in the table in specifically order.
             */

            if (Constants.currentSBM68User.getUuid() != 99) {
                // Only currentSBM68User is consulted; its digits after the first two select memory
                // slots 0 to 3 exactly as in the SBM67 method.
                assignedUsers = String.valueOf(Constants.currentSBM68User.getUuid());
            }

            /*
             * If assignedUsers is not null and length is greater than 2, means that
             * some more users assigned to this device.
             */
            if (!(TextUtils.isEmpty(assignedUsers))) {
                for (int k = 2; k < assignedUsers.length(); k++) {
                    int id = Integer.parseInt(assignedUsers.substring(k, k + 1));
                    if (id == 1) {
                        containOne = true;
                    }
                    if (id == 2) {
                        containTwo = true;
                    }
                    if (id == 3) {
                        containThree = true;
                    }
                    if (id == 4) {
                        containFour = true;
                    }
                }
            }

            for (BloodPressureMeasurement bpMeasurement : list) {
                Date date = bpMeasurement.getMeasurementDate();

                // Format the date
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
                String currentTime = dateFormat.format(date);

                dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                String timeofDay = dateFormat.format(date);

                /*
                 *  Check whether 'Guest' User selected
                 */
                if (Constants.currentSBM68User.getUuid() == 99) {
                    // This method takes no deviceId parameter, so guest rows get the fixed SBM68
                    // id.
                    insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthForYouDeviceId.SBM68.getValue());
                } else { // Other users
                    /*
                     * In the below conditions, "containOne,conatainTwo,containThree,containFour" booleans returns true only if that user assigned to the device.
                     * And the memory indicater is 0 - 1st user, 1- 2nd user ......
                     */
                    if (containOne && bpMeasurement.getUserOnMemory() == 0) {

                        // Slots are zero-based as in the SBM67 method: slot 0 needs digit 1, slot
                        // 3 needs digit 4.
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthForYouDeviceId.SBM68.getValue());
                    } else if (containTwo && bpMeasurement.getUserOnMemory() == 1) {

                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthForYouDeviceId.SBM68.getValue());
                    } else if (containThree && bpMeasurement.getUserOnMemory() == 2) {

                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthForYouDeviceId.SBM68.getValue());
                    } else if (containFour && bpMeasurement.getUserOnMemory() == 3) {

                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthForYouDeviceId.SBM68.getValue());
                    }
                }
            }

            log.info("BloodPressue DataTransfer : SBM68 : Measurements stored into database.");
            log.info("BloodPressue DataTransfer : SBM68 : Stored measurements :" + totalBloodPressureInsertedRecords);
            Log.d(TAG, "BloodPressue DataTransfer : SBM68 : Stored measurements :" + totalBloodPressureInsertedRecords);

            if (list.size() > 0) {
                log.info("BloodPressue DataTransfer : SBM68 : Updating average tables.");
                //re calculate average for all records (daily,weekly,monthly)
                bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);
                log.info("BloodPressue DataTransfer : SBM68 : Average tables updated.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertSBM68BloodPressureMeasurements()", ex);
            log.error("insertSBM68BloodPressureMeasurements() - ", ex);
        }
    }

    /**
     * @param - list of measurements
     */
    public void insertSBM37BloodPressureMeasurements(ArrayList<BloodPressureMeasurement> list) {

        // For SBM37 there is no digit parsing: getUuid() itself selects one memory slot or the
        // guest, as tested below.
        totalBloodPressureRecords = list.size();
        try {
            log.info("BloodPressue DataTransfer : SBM37 : Checking duplicate records.");
            list = removeDuplicates(list);
            log.info("BloodPressue DataTransfer : SBM37 : Duplicate check complete.");
            log.info("BloodPressue DataTransfer : SBM37 : Transfered measurements :" + totalBloodPressureRecords);
            totalBloodPressureDuplicateRecords = totalBloodPressureRecords - list.size();
            log.info("BloodPressue DataTransfer : SBM37 : Duplicate measurements :" + totalBloodPressureDuplicateRecords);
            log.info("BloodPressue DataTransfer : SBM37 : New measurements :" + list.size());
            log.info("BloodPressue DataTransfer : SBM37 : Storing measurements in database.");

            for (BloodPressureMeasurement bpMeasurement : list) {

                // A second lookup just before insert. Earlier readings of this batch are already
                // written when it runs, so it also skips a reading identical to one stored a
                // moment ago in the same loop, which removeDuplicates alone cannot catch.
                if (!checkForDuplicates(bpMeasurement)) {
                    Date date = bpMeasurement.getMeasurementDate();
                    // Formatting happens only for readings that pass the check, unlike the SBM67
                    // and SBM68 loops, which format every reading.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
                    String currentTime = dateFormat.format(date);

                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    String timeofDay = dateFormat.format(date);

                    // getUuid() 1 takes only slot 0 and getUuid() 2 only slot 1; any other value
                    // except 3 stores nothing, and a slot 1 reading while user 1 is selected is
                    // skipped.
                    if ((Constants.currentSBM37User.getUuid() == 1) && (bpMeasurement.getUserOnMemory() == 0)) {
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthCoachDeviceId.SBM37.getValue());
                    } else if ((Constants.currentSBM37User.getUuid() == 2) && (bpMeasurement.getUserOnMemory() == 1)) {

                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthCoachDeviceId.SBM37.getValue());
                    } else if (Constants.currentSBM37User.getUuid() == 3) { // guest

                        // Here getUuid() 3 acts as the guest (not 99) and stores every reading of
                        // the batch whatever its slot.
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthCoachDeviceId.SBM37.getValue());
                    }
                }
            }
            log.info("BloodPressue DataTransfer : SBM37 : Measurements stored into database.");
            log.info("BloodPressue DataTransfer : SBM37 : Stored measurements :" + totalBloodPressureInsertedRecords);
            Log.d(TAG, "BloodPressue DataTransfer : SBM37 : Stored measurements :" + totalBloodPressureInsertedRecords);

            if (list.size() > 0) {
                log.info("BloodPressue DataTransfer : SBM37 : Updating average tables.");
                //re calculate average for all records (daily,weekly,monthly)
                bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);
                log.info("BloodPressue DataTransfer : SBM37 : Average tables updated.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertSBM37BloodPressureMeasurements()", ex);
            log.error("insertSBM37BloodPressureMeasurements() - ", ex);
        }
    }

    /**
     * @param - list of measurements
     */
    public void insertSBC53BloodPressureMeasurements(ArrayList<BloodPressureMeasurement> list) {

        // Mirrors the SBM37 method step for step, reading Constants.currentSBC53User and storing
        // rows under the SBC53 id from Enumeration.HealthCoachDeviceId.
        totalBloodPressureRecords = list.size();
        try {
            log.info("BloodPressue DataTransfer : SBC53 : Checking duplicate records.");
            list = removeDuplicates(list);
            log.info("BloodPressue DataTransfer : SBC53 : Duplicate check complete.");
            log.info("BloodPressue DataTransfer : SBC53 : Transfered measurements :" + totalBloodPressureRecords);
            totalBloodPressureDuplicateRecords = totalBloodPressureRecords - list.size();
            log.info("BloodPressue DataTransfer : SBC53 : Duplicate measurements :" + totalBloodPressureDuplicateRecords);
            log.info("BloodPressue DataTransfer : SBC53 : New measurements :" + list.size());
            log.info("BloodPressue DataTransfer : SBC53 : Storing measurements in database.");

            for (BloodPressureMeasurement bpMeasurement : list) {

                // The same in-loop duplicate check as SBM37, which also catches a reading repeated
                // within this batch.
                if (!checkForDuplicates(bpMeasurement)) {
                    Date date = bpMeasurement.getMeasurementDate();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
                    String currentTime = dateFormat.format(date);

                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    String timeofDay = dateFormat.format(date);

                    // Same slot rule as SBM37: user 1 takes slot 0, user 2 takes slot 1, and 3 is
                    // the guest who takes every slot.
                    if ((Constants.currentSBC53User.getUuid() == 1) && (bpMeasurement.getUserOnMemory() == 0)) {
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthCoachDeviceId.SBC53.getValue());
                    } else if ((Constants.currentSBC53User.getUuid() == 2) && (bpMeasurement.getUserOnMemory() == 1)) {

                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthCoachDeviceId.SBC53.getValue());
                    } else if (Constants.currentSBC53User.getUuid() == 3) { // guest

                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthCoachDeviceId.SBC53.getValue());
                    }
                }
            }
            log.info("BloodPressue DataTransfer : SBC53 : Measurements stored into database.");
            log.info("BloodPressue DataTransfer : SBC53 : Stored measurements :" + totalBloodPressureInsertedRecords);
            Log.d(TAG, "BloodPressue DataTransfer : SBC53 : Stored measurements :" + totalBloodPressureInsertedRecords);

            if (list.size() > 0) {
                log.info("BloodPressue DataTransfer : SBC53 : Updating average tables.");
                //re calculate average for all records (daily,weekly,monthly)
                bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);
                log.info("BloodPressue DataTransfer : SBC53 : Average tables updated.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertSBC53BloodPressureMeasurements()", ex);
            log.error("insertSBC53BloodPressureMeasurements() - ", ex);
        }
    }

    /**
     * Expects date as "MM/dd/yyyy hh:mm a" text and time as "hh:mm a"; writes one Measurements row
     * and, when the row is written, bumps totalBloodPressureInsertedRecords and queues the row
     * through manageHistory.
     */
    private int insertRecords(String date, String time, String comment, int systolic, int diastolic, int pulse, boolean restingIndicator, boolean heartRhythmDisorder, int deviceId) throws ParseException {

        // This handle is closed in the finally block; getDeviceDurationId and manageHistory each
        // open and close their own handle while this one is still open.
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // Called before the try, so a time string that does not parse as "hh:mm a" throws
        // ParseException out of this method into the batch method's catch, ending that batch.
        int deviceDurationSettingId = getDeviceDurationId(time);

        // Get max record ID from the measurement table
        Cursor cursor = sqLiteDatabase.rawQuery("select max(MeasurementID) from Measurements", null);
        // maxRecordId is the highest MeasurementID before this insert; it feeds the Source tag and
        // is what the method returns if an exception occurs before insert runs.
        int maxRecordId = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            maxRecordId = cursor.getInt(0);
        }
        cursor.close();

        // Returned unchanged if the insert fails
        int measurementId = maxRecordId;

        // Source joins Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, the literal MEA
        // and Utilities.getRecordNumber(maxRecordId), so it derives from the highest id present
        // before this row, not from the id the new row receives.
        String strSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(maxRecordId);

        Log.i("BlutDruckUpdatedata", "Source :: " + strSource);

        try {
            ContentValues values = new ContentValues();

            //Adding the Date and Time
            String dateAndTime = date + " " + time;
            // dateAndTime holds the time twice, e.g. "<date> 08:05 PM 08:05 PM";
            // DateFormat.parse(String) stops once the pattern is matched and ignores the trailing
            // copy, so the result is the reading's minute in the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
            Date measurementDate = formatter.parse(dateAndTime);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.format(measurementDate);

            //Current Date and Time
            Date d = new java.util.Date();
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // CreatedDate is the local wall-clock time of the insert, in the same "yyyy-MM-dd
            // HH:mm:ss" form as MeasurementTime.
            String currentTime = sdf.format(d);
            d = new java.util.Date();
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // GlobalTime is the insert moment in UTC with milliseconds and a literal T separator,
            // so it does not depend on the phone's time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            String globalTime = sdf.format(d);

            // UserId, MeasurementDate and MeasurementTime are, with Systolic, Diastolic and Pulse,
            // exactly the fields removeDuplicates and checkForDuplicates match on; changing any of
            // these formats would stop duplicate detection from finding rows.
            values.put("UserId", Constants.USER_ID);
            values.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(measurementDate));
            // Seconds here are 00 because the parsed value came from minute-precision text.
            values.put("MeasurementTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(measurementDate));
            values.put("Systolic", systolic);
            values.put("Diastolic", diastolic);
            values.put("Pulse", pulse);
            values.put("Comment", comment);
            // Rows from a device are flagged as not added or updated manually, new, not deleted
            // and included in graphs.
            values.put("IsAddedManually", false);
            values.put("IsUpdatedManually", false);
            values.put("DeviceId", deviceId);
            values.put("CreatedDate", currentTime);

            // calculate the MAD
            double mad = (double) diastolic + ((double) (systolic - diastolic) * ((double) 1 / (double) 3));
            // The MAD value is diastolic plus one third of the systolic-diastolic difference,
            // truncated toward zero by the cast: 120/80 gives 80 + 40/3 = 93.33, stored as 93;
            // 130/85 gives exactly 100.
            int madInt = (int) mad;

            values.put("MAD", madInt);
            values.put("GlobalTime", globalTime);
            values.put("IsDeleted", false);
            values.put("IsNewRecord", true);
            values.put("HeartRhythmDisorder", heartRhythmDisorder);
            values.put("RestingIndicator", restingIndicator);
            values.put("IncludeInGraph", true);
            // 0 when no Morning or Evening window covered the reading's hour.
            values.put("DeviceClassDurationSettingId", deviceDurationSettingId);
            values.put("Source", strSource);

            // insert returns the new row id, or -1 if the row could not be written. The counter
            // and the history step below run only when a row was written.
            measurementId = (int) sqLiteDatabase.insert("Measurements", null, values);

            if (measurementId != -1) {
                // Increment the stored records count
                totalBloodPressureInsertedRecords++;

                // Manage History
                manageHistory(measurementId);
            }

        } catch (Exception ex) {
            // Errors inside the try are logged and swallowed, so the batch loop goes on with the
            // next reading.
            Log.e(TAG, "insertRecords()", ex);
            log.error("insertRecords() - ", ex);
        } finally {
            // close the opened database
            DatabaseManager.getInstance().closeDatabase();
        }
        // Returns the new row id, -1 when insert could not write the row, or maxRecordId when an
        // exception occurred before insert ran; the batch methods do not use this value.
        return measurementId;
    }

    /**
     * Batch entry for the user held in Constants.currentBc57User: same duplicate filtering and
     * counters as the other methods, but only two memory users, and every accepted row is stored
     * under the SBM68 device id.
     */
    public void insertBloodPressureMeasurements(ArrayList<BloodPressureMeasurement> list, int guestId) {
        totalBloodPressureRecords = list.size();
        try {
            log.info("BloodPressue DataTransfer : Checking duplicate records.");
            list = removeDuplicates(list);
            log.info("BloodPressue DataTransfer : Duplicate check complete.");
            log.info("BloodPressue DataTransfer : Transfered measurements :" + totalBloodPressureRecords);
            totalBloodPressureDuplicateRecords = totalBloodPressureRecords - list.size();
            log.info("BloodPressue DataTransfer : Duplicate measurements :" + totalBloodPressureDuplicateRecords);
            log.info("BloodPressue DataTransfer : New measurements :" + list.size());

            String assignedUsers = "";
            // Only two flags, so digits 3 and above after the first two digits are ignored.
            boolean containOne = false, containTwo = false;

            /*
             * Find the assigned users to the device from the table.
             * The first two character of UUIO in table is the primary user.
             * After that all assigned users in the device is available in the table in specifically order.
             */


            if (Constants.currentBc57User.getUuid() != 99) {
                assignedUsers = String.valueOf(Constants.currentBc57User.getUuid());
            }

            /*
             * If assignedUsers is not null and length is greater than 2, means that
             * some more users assigned to this device.
             */
            if (!(TextUtils.isEmpty(assignedUsers))) {

                for (int k = 2; k < assignedUsers.length(); k++) {
                    int id = Integer.parseInt(assignedUsers.substring(k, k + 1));
                    if (id == 1) {
                        containOne = true;
                    }
                    if (id == 2) {
                        containTwo = true;
                    }

                }
            }

            for (BloodPressureMeasurement bpMeasurement : list) {
                Date date = bpMeasurement.getMeasurementDate();

                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.getDefault());
                String currentTime = dateFormat.format(date);

                dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                String timeofDay = dateFormat.format(date);


                // Check whether 'Guest' User selected
                if (Constants.currentBc57User.getUuid() == 99) {
                    // The guest (getUuid() 99) stores every reading whatever its slot.
                    insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthForYouDeviceId.SBM68.getValue());
                } else { // Other users

                    /*
                     * In the below conditions, "containOne,containTwo" booleans returns true only if that user assigned to the device.
                     * And the memory indicater is 1 - 1st user, 2 - 2nd user.
                     */
                    if (containOne && bpMeasurement.getUserOnMemory() == 1) {
                        // Slots are one-based here: slot 1 needs digit 1 and slot 2 digit 2, so a
                        // slot 0 reading, which the SBM67 method would give to the first user, is
                        // never stored by this method.
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthForYouDeviceId.SBM68.getValue());
                    } else if (containTwo && bpMeasurement.getUserOnMemory() == 2) {
                        insertRecords(currentTime, timeofDay, "", bpMeasurement.getSystolic(), bpMeasurement.getDiastolic(), bpMeasurement.getPulse(), bpMeasurement.isRestingIndicator(), bpMeasurement.isHeartRhythmDisorder(), Enumeration.HealthForYouDeviceId.SBM68.getValue());
                    }
                }
            }

            Log.d(TAG, "BloodPressue DataTransfer : Stored measurements :" + totalBloodPressureInsertedRecords);
            log.info("BloodPressue DataTransfer : Stored measurements :" + totalBloodPressureInsertedRecords);

            if (list.size() > 0) {
                log.info("BloodPressue DataTransfer : Updating average tables.");
                //re calculate average for all records (daily,weekly,monthly)
                bloodPressureDataHelper.reCalculateAverages(Constants.USER_ID);
                log.info("BloodPressue DataTransfer : Average tables updated.");
            }
        } catch (Exception ex) {
            Log.e(TAG, "insertBloodPressureMeasurements()", ex);
            log.error("insertBloodPressureMeasurements() - ", ex);
        }
    }

    /**
     * This method is used to manage History
     */
    private void manageHistory(int recordId) {
        String jsonString;
        SQLiteDatabase sqLiteDatabase;
        sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        //Update history
        String selectQuery = "Select * from Measurements Where IsDeleted=0 AND MeasurementID=" + recordId;
        Cursor cursor1 = sqLiteDatabase.rawQuery(selectQuery, null);
        // The cursor is converted before it is closed further down; closing it first would leave
        // nothing to read.
        jsonString = Utilities.getJSONString(mContext, cursor1);
        ContentValues values = new ContentValues();

        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "Measurements");
        values.put("RecordData", jsonString);
        // RecordData holds the JSON text taken now, so later edits to the Measurements row do not
        // change this queue entry.
        sqLiteDatabase.insert("SynchronizationQueue", null, values);

        cursor1.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Same window lookup as getDeviceDurationId, but timeText must be 24-hour "HH:mm:ss", e.g.
     * "07:45:10" gives hour 7; insertRecordsForBC57 calls it with the time it receives.
     */
    private int getDeviceDurationIdForBC57(String timeText) throws ParseException {

        int id = 0;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date mDate = format.parse(timeText);
        format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeval = format.format(mDate);
        // Only the hour is kept; minutes and seconds play no part in the match.
        int TimeofRecord = Integer.parseInt(timeval.split(":")[0]);

        // Query for selecting the duration settings for the user
        Cursor cursor = sqLiteDatabase.query("DeviceClassDurationSettings",
                new String[]{"StartTime", "EndTime", "DeviceClassDurationSettingId", "Duration"}, "UserId=? and DeviceClassId=? AND IsDeleted=0",
                new String[]{Constants.USER_ID + "", "1"}, null, null, null, null);

        // Same settings query and row scan as getDeviceDurationId; an empty result leaves id at 0.
        if (cursor.getCount() > 0) {
            // Move to the first record
            cursor.moveToFirst();
            String StartTime, EndTime;
            while (!cursor.isAfterLast()) {
                String duration = cursor.getString(cursor.getColumnIndex("Duration"));

                // Rows with any other Duration text are passed over.
                if (duration.equals("Morning") || duration.equals("Evening")) {
                    // Get start time and end time here

                    StartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
                    EndTime = cursor.getString(cursor.getColumnIndex("EndTime"));
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    mDate = format.parse(StartTime);
                    format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String str = format.format(mDate);
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    mDate = format.parse(EndTime);
                    format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String str1 = format.format(mDate);
                    // StartTime and EndTime must be "yyyy-MM-dd'T'HH:mm:ss" text or parse throws;
                    // only their hours survive, so a window ending at 09:59 has end hour 9 and
                    // still takes a 09:30 reading.
                    int StartTimeInt = Integer.parseInt(str.split(":")[0]);
                    int EndTimeInt = Integer.parseInt(str1.split(":")[0]);

                    // Inclusive on both ends by hour; a window whose start hour is above its end
                    // hour matches no hour at all.
                    if (TimeofRecord >= StartTimeInt && TimeofRecord <= EndTimeInt) {
                        // Device time is in morning or evening, now check with start time and end time
                        id = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
                        // The first matching row in cursor order wins.
                        break;
                    }
                }
                // Move to the next
                cursor.moveToNext();
            }

        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }


    /**
     * Returns the DeviceClassDurationSettingId of the first Morning or Evening setting whose hour
     * range holds the reading's hour, or 0 when none does or the user has no settings.
     */
    private int getDeviceDurationId(String timeText) throws ParseException {
        int id = 0;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        Date mDate = format.parse(timeText);
        // "08:05 PM" parsed with "hh:mm a" and reformatted as "HH:mm:ss" gives "20:05:00", so
        // TimeofRecord is 20.
        format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeval = format.format(mDate);
        int TimeofRecord = Integer.parseInt(timeval.split(":")[0]);

        // Query for selecting the duration settings for the user
        Cursor cursor = sqLiteDatabase.query("DeviceClassDurationSettings",
                new String[]{"StartTime", "EndTime", "DeviceClassDurationSettingId", "Duration"}, "UserId=? and DeviceClassId=? AND IsDeleted=0",
                new String[]{Constants.USER_ID + "", "1"}, null, null, null, null);

        // The query fixes DeviceClassId to "1" for Constants.USER_ID and skips deleted settings;
        // no ordering is given, so rows come in whatever order SQLite returns.
        if (cursor.getCount() > 0) {
            // Move to the first record
            cursor.moveToFirst();
            String StartTime, EndTime;
            while (!cursor.isAfterLast()) {
                String duration = cursor.getString(cursor.getColumnIndex("Duration"));

                // Only Morning and Evening rows carry a window that is compared; others are
                // skipped.
                if (duration.equals("Morning") || duration.equals("Evening")) {
                    // Get start time and end time here

                    StartTime = cursor.getString(cursor.getColumnIndex("StartTime"));
                    EndTime = cursor.getString(cursor.getColumnIndex("EndTime"));
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    mDate = format.parse(StartTime);
                    format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String str = format.format(mDate);
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    mDate = format.parse(EndTime);
                    format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    String str1 = format.format(mDate);
                    // Example: an Evening window from 18:00 to 22:00 has hours 18 and 22, so
                    // TimeofRecord 20 matches and that row's id is returned.
                    int StartTimeInt = Integer.parseInt(str.split(":")[0]);
                    int EndTimeInt = Integer.parseInt(str1.split(":")[0]);

                    if (TimeofRecord >= StartTimeInt && TimeofRecord <= EndTimeInt) {
                        // Device time is in morning or evening, now check with start time and end time
                        id = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
                        break;
                    }
                }
                // Move to the next
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * This method is used to compare the record item and remove duplicate values
     */

    public ArrayList<BloodPressureMeasurement> removeDuplicates(ArrayList<BloodPressureMeasurement> list) {

        // Result list; readings are appended in input order, so the caller keeps the device's
        // ordering minus any reading already stored.
        ArrayList<BloodPressureMeasurement> measurements = new ArrayList<BloodPressureMeasurement>();
        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
        try {

            // Each reading costs one query; two identical readings in the same input both pass,
            // because only rows already in the table are compared.
            for (BloodPressureMeasurement bpMeasurement : list) {
                Date date = bpMeasurement.getMeasurementDate();

                // Both strings come from the device Date in the default time zone, as in
                // insertRecords, so a stored row and a repeat of it produce the same text.
                String measurementDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                String measurementTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:'00'", Locale.getDefault()).format(date);
                // The device Date is used with its seconds set to "00", matching the
                // "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" text that insertRecords writes.
                String wherestring = "UserId=" + Constants.USER_ID + " AND MeasurementDate='" + measurementDate + "' AND MeasurementTime='" + measurementTime + "' AND Systolic=" + bpMeasurement.getSystolic() + " AND Diastolic=" + bpMeasurement.getDiastolic() + " AND Pulse=" + bpMeasurement.getPulse() + " AND IsDeleted=0";
                // An empty column array is enough, since only the row count is read.
                Cursor cursor = mSQLiteDatabase.query("Measurements", new String[]{}, wherestring, null, null, null, null);
                boolean isAvailable = false;

                // Check the entry already exists the DB or not
                if (cursor != null && cursor.getCount() > 0) {
                    isAvailable = true;
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (!isAvailable) {
                    measurements.add(bpMeasurement);
                }
            }
        } catch (Exception ex) {
            // If a query throws, the loop ends and only the readings checked so far are returned;
            // the unchecked remainder is left out of the batch and shows up in the caller's
            // duplicate count.
            Log.e(TAG, "removeDuplicates", ex);
            log.error("removeDuplicates - ", ex);
        } finally {
            // The handle is closed only if it is still open.
            if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return measurements;
    }

    /**
     * Single-reading form of the removeDuplicates query, returning true when a matching row
     * exists; on any exception it returns false, so the reading is then treated as new and
     * inserted.
     */
    private boolean checkForDuplicates(BloodPressureMeasurement bpMeasurement) {
        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
        boolean isAvailable = false;
        try {

            Date date = bpMeasurement.getMeasurementDate();

            String measurementDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
            String measurementTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:'00'", Locale.getDefault()).format(date);
            String wherestring = "UserId=" + Constants.USER_ID + " AND MeasurementDate='" + measurementDate + "' AND MeasurementTime='" + measurementTime + "' AND Systolic=" + bpMeasurement.getSystolic() + " AND Diastolic=" + bpMeasurement.getDiastolic() + " AND Pulse=" + bpMeasurement.getPulse() + " AND IsDeleted=0";
            Cursor cursor = mSQLiteDatabase.query("Measurements", new String[]{}, wherestring, null, null, null, null);


            // Check the entry already exists the DB or not
            if (cursor != null && cursor.getCount() > 0) {
                isAvailable = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "removeDuplicates", ex);
            // Logged under the removeDuplicates label, so a failure here reads the same in the log
            // as one from removeDuplicates.
            log.error("removeDuplicates - ", ex);
        } finally {
            if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return isAvailable;
    }

    /**
     * Variant of insertRecords for 24-hour input: date + " " + time must parse as "yyyy-MM-dd
     * HH:mm:ss", and the duration lookup goes through getDeviceDurationIdForBC57; the written
     * columns, MAD value, Source tag and queue step follow insertRecords.
     */
    private int insertRecordsForBC57(String date, String time, String comment, int systolic, int diastolic, int pulse, boolean restingIndicator, boolean heartRhythmDisorder, int deviceId) throws ParseException {

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // Find Device Duration Settings Id
        int deviceDurationSettingId = getDeviceDurationIdForBC57(time);

        // Get max record ID from the measurement table
        Cursor cursor = sqLiteDatabase.rawQuery("select max(MeasurementID) from Measurements", null);
        // Highest existing MeasurementID, used for the Source tag and returned if an exception
        // comes before insert.
        int maxRecordId = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            maxRecordId = cursor.getInt(0);
        }
        cursor.close();

        // Returned unchanged if the insert fails
        int measurementId = maxRecordId;

        String strSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA" + Utilities.getRecordNumber(maxRecordId);
        Log.i(TAG, "Source :: " + strSource);

        try {
            ContentValues values = new ContentValues();

            //Adding the Date and Time
            String dateAndTime = date + " " + time;
            // Unlike insertRecords, seconds from the input are kept, so MeasurementTime is stored
            // to the second.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date measurementDate = formatter.parse(dateAndTime);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.format(measurementDate);

            //Current Date and Time
            Date d = new java.util.Date();
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String currentTime = sdf.format(d);
            d = new java.util.Date();
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            String globalTime = sdf.format(d);

            values.put("UserId", Constants.USER_ID);
            values.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(measurementDate));
            values.put("MeasurementTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(measurementDate));
            values.put("Systolic", systolic);
            values.put("Diastolic", diastolic);
            values.put("Pulse", pulse);
            values.put("Comment", comment);
            values.put("IsAddedManually", false);
            values.put("IsUpdatedManually", false);
            values.put("DeviceId", deviceId);
            values.put("CreatedDate", currentTime);

            // calculate the MAD
            double mad = (double) diastolic + ((double) (systolic - diastolic) * ((double) 1 / (double) 3));
            // Same truncated MAD value as insertRecords, e.g. 140/90 gives 90 + 50/3 = 106.67,
            // stored as 106.
            int madInt = (int) mad;

            values.put("MAD", madInt);
            values.put("GlobalTime", globalTime);
            values.put("IsDeleted", false);
            values.put("IsNewRecord", true);
            values.put("HeartRhythmDisorder", heartRhythmDisorder);
            values.put("RestingIndicator", restingIndicator);
            values.put("IncludeInGraph", true);
            values.put("DeviceClassDurationSettingId", deviceDurationSettingId);
            values.put("Source", strSource);

            // The insert result becomes the return value unless a later step throws.
            measurementId = (int) sqLiteDatabase.insert("Measurements", null, values);

            // Increment the stored records count
            totalBloodPressureInsertedRecords++;

            // Manage History
            manageHistory(measurementId);

        } catch (Exception ex) {
            // Logged under the insertRecords label; errors are swallowed here just as in
            // insertRecords.
            Log.e(TAG, "insertRecords()", ex);
            log.error("insertRecords() - ", ex);
        } finally {
            // close the opened database
            DatabaseManager.getInstance().closeDatabase();
        }
        // Returns the value insert produced, or maxRecordId if an exception was thrown before
        // insert ran.
        return measurementId;
    }

}
