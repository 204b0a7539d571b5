/*
 * Reads one user's health measurements (scale, blood pressure, water, temperature, glucose) and
 * localized legal texts from a SQLCipher database reached through the DatabaseManager singleton.
 * Every method opens the database, runs one query, maps each row into a measurement object from
 * the core json package, and closes the database before returning, so no cursor or connection
 * outlives a call. The user filter comes from Constants.USER_ID and the legal-text language from
 * Constants.LANGUAGE, so both must be set before these methods are called. Each date-range count
 * method uses the same filter as the matching date-range list method, so with unchanged data the
 * count equals that list's size, while the list is null instead of empty when nothing matches.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MoreDataHelper {
    /**
     * Log tag for this helper's error messages; it holds the simple class name, so messages read
     * "MoreDataHelper".
     */
    private String                 TAG                                   = MoreDataHelper.class.getSimpleName();
    /**
     * Values matched against the Type column of LegalInformation; pass one of these as the
     * argument to getLegalInformation.
     */
    public static final String     TERMS_OF_SALE                         = "TermsOfSale";
    public static final String     PRIVACY_POLICY                        = "PrivacyPolicy";
    public static final String     DISCLAIMER                            = "Disclaimer";
    public static final String     TERMS_OF_USE                          = "TermsOfUse";
    public static final String     IMPRINT                               = "Imprint";

    /**
     * Returns the Info text of the newest non-deleted LegalInformation row whose Type equals
     * typeOfInformaion and whose Culture matches the current language, or an empty string when no
     * row matches or the query fails.
     */
    public String getLegalInformation(String typeOfInformaion) {
        Cursor cursor = null;
        String legalInfo = "";
        String[] columns = { "Info" };
        // Opened before the try so the finally block can close it on every path, including a
        // failed query.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // Lower() on the column and toLowerCase() on the argument make the culture match
            // ignore case, so a stored "en-US" matches a language value of "EN-us"; IsDeleted is
            // bound as the string "0".
            String whereClause = "Lower(Culture)=?" + " AND " + "Type=?" + " AND " + "IsDeleted=?";
            String[] whereArgs = { Constants.LANGUAGE.toLowerCase(), typeOfInformaion, "0" };
            // Sorting by CreatedDate descending with a limit of "1" keeps only the most recently
            // created matching row when several versions of the same text exist.
            cursor = database.query("LegalInformation", columns, whereClause, whereArgs, null, null,
                    "CreatedDate DESC", "1");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Because of the limit, this loop appends at most one Info value, so the
                    // result is that single text and never a concatenation of several rows.
                    while (!cursor.isAfterLast()) {
                        legalInfo += cursor.getString(cursor.getColumnIndex(columns[0]));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers cannot tell a failure apart from
            // missing text; both give an empty string.
            Log.e(TAG, "getLegalInformation() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closing the cursor before the database keeps the cursor from being left pointing at
            // a closed connection.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return legalInfo;
    }

    /**
     * {@link ScaleMeasurement}
     * 
     * @return {@link ArrayList} with {@link ScaleMeasurement}
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurementList() {
        // Returns every non-deleted scale measurement of the current user, newest first, or null
        // when the user has none or the query throws before any rows are read.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        // Stays null unless the query returns at least one row, so callers must check for null
        // rather than for an empty list.
        ArrayList<ScaleMeasurement> listScaleMeasurements = null;
        String[] columns = { "MeasurementDate", "MeasurementTime",
                "WeightPound", "WeightKg", "BMI",
                "BodyFatPct", "WaterPct", "MusclePct",
                "BoneMassKg", "BoneMassPound" };
        // USER_ID is concatenated straight into the SQL text rather than bound; the plain
        // IsDeleted=0 test excludes rows whose IsDeleted is NULL, unlike the ifnull(IsDeleted,0)
        // filter used by the date-range methods, so such a row is counted by getScaleCount but
        // missing from this list.
        String whereClause = "UserId" + "=" + Constants.USER_ID + " AND "
                + "IsDeleted" + "=0";
        try {
            cursor = database.query("ScaleMeasurements", columns, whereClause, null, null, null,
                "date(MeasurementDate) desc, MeasurementTime desc, ScaleMeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                listScaleMeasurements = new ArrayList<ScaleMeasurement>();
                // A fresh cursor sits before the first row, so moveToNext visits row one first and
                // the loop ends after the last row.
                while (cursor.moveToNext()) {
                    ScaleMeasurement scaleMeasurementDto = new ScaleMeasurement();
                    // Columns are looked up by name with getColumnIndex, so the order of the
                    // columns array does not have to match the order in which fields are read.
                    scaleMeasurementDto.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                    scaleMeasurementDto.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                    scaleMeasurementDto.setWeightPound(cursor.getFloat(cursor.getColumnIndex(columns[2])));
                    scaleMeasurementDto.setWeightKg(cursor.getFloat(cursor.getColumnIndex(columns[3])));
                    scaleMeasurementDto.setBMI(cursor.getFloat(cursor.getColumnIndex(columns[4])));
                    scaleMeasurementDto.setBodyFatPct(cursor.getFloat(cursor.getColumnIndex(columns[5])));
                    scaleMeasurementDto.setWaterPct(cursor.getFloat(cursor.getColumnIndex(columns[6])));
                    scaleMeasurementDto.setMusclePct(cursor.getFloat(cursor.getColumnIndex(columns[7])));
                    scaleMeasurementDto.setBoneMassKg(cursor.getFloat(cursor.getColumnIndex(columns[8])));
                    scaleMeasurementDto.setBoneMassPound(cursor.getFloat(cursor.getColumnIndex(columns[9])));
                    listScaleMeasurements.add(scaleMeasurementDto);
                }
            }
        } catch (Exception e) {
            // If a row fails partway through, the rows already added stay in the list and that
            // partial list is returned.
            Log.e(TAG, "getScaleMeasurementList() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return listScaleMeasurements;
    }
    /**
     * Counts the current user's non-deleted scale measurements whose MeasurementDate lies between
     * startDate and EndDate inclusive, using the same filter as getScaleMeasurementListDate.
     */
    public int getScaleCount(String startDate, String EndDate)
    {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // ifnull(IsDeleted,0) treats a NULL IsDeleted as not deleted; the two dates are bound as
        // parameters, so they must be in the same format as the stored MeasurementDate for BETWEEN
        // to compare them correctly.
        String selectQuery = "SELECT  * FROM  ScaleMeasurements  WHERE " + "UserId"
                + " = " + Constants.USER_ID+" and  ifnull(IsDeleted,0) = 0  AND  "
                + "MeasurementDate" + " BETWEEN ? AND ?";

        Cursor cursor = database.rawQuery(selectQuery, new String[] { startDate, EndDate });

        // Only the cursor's row count is used; no column values are read.
        int count = cursor.getCount();

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return count;
    }

    /**
     * {@link ScaleMeasurement}
     *
     * @return {@link ArrayList} with {@link ScaleMeasurement}
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurementListDate(String startDate, String endDate) {
        // Same mapping as getScaleMeasurementList but limited to MeasurementDate between startDate
        // and endDate inclusive, with two extra fields: whether the reading was entered manually
        // and which device it came from.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<ScaleMeasurement> listScaleMeasurements = null;
        String[] columns = { "MeasurementDate", "MeasurementTime",
                "WeightPound", "WeightKg", "BMI",
                "BodyFatPct", "WaterPct", "MusclePct",
                "BoneMassKg", "BoneMassPound","IsAddedManually","DeviceId"};
        // BETWEEN includes both ends, so a reading dated exactly endDate is returned; this matches
        // the filter in getScaleCount.
        String whereClause = "UserId" + "=" + Constants.USER_ID + " AND ifnull(IsDeleted," +
                "0) = 0 AND "+ "MeasurementDate"
                + " BETWEEN ?" + " AND ?";
        String[] whereArgs = { startDate, endDate };
        try {
            cursor = database.query("ScaleMeasurements", columns, whereClause, whereArgs, null, null,
                    "date(MeasurementDate) desc, MeasurementTime desc, ScaleMeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                listScaleMeasurements = new ArrayList<ScaleMeasurement>();
                while (cursor.moveToNext()) {
                    ScaleMeasurement scaleMeasurementDto = new ScaleMeasurement();
                    scaleMeasurementDto.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                    scaleMeasurementDto.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                    scaleMeasurementDto.setWeightPound(cursor.getFloat(cursor.getColumnIndex(columns[2])));
                    scaleMeasurementDto.setWeightKg(cursor.getFloat(cursor.getColumnIndex(columns[3])));
                    scaleMeasurementDto.setBMI(cursor.getFloat(cursor.getColumnIndex(columns[4])));
                    scaleMeasurementDto.setBodyFatPct(cursor.getFloat(cursor.getColumnIndex(columns[5])));
                    scaleMeasurementDto.setWaterPct(cursor.getFloat(cursor.getColumnIndex(columns[6])));
                    scaleMeasurementDto.setMusclePct(cursor.getFloat(cursor.getColumnIndex(columns[7])));
                    scaleMeasurementDto.setBoneMassKg(cursor.getFloat(cursor.getColumnIndex(columns[8])));
                    scaleMeasurementDto.setBoneMassPound(cursor.getFloat(cursor.getColumnIndex(columns[9])));
                    // Only a stored 1 gives true; 0 or any other number gives false.
                    scaleMeasurementDto.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[10]))==1?true:false);
                    scaleMeasurementDto.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[11])));

                    listScaleMeasurements.add(scaleMeasurementDto);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getScaleMeasurementList() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return listScaleMeasurements;
    }

    /**
     * {@link BPMeasurements}
     * 
     * @return {@link ArrayList} with {@link BPMeasurements}
     */
    public ArrayList<BPMeasurements> getBloodPressureMeasurementList() {
        // Returns every non-deleted blood pressure measurement of the current user from the
        // Measurements table, newest first, or null when there are none.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<BPMeasurements> listBPMeasurements = null;
        String[] columns = { "MeasurementDate", "MeasurementTime",
                "Systolic", "Diastolic", "Pulse",
                "MAD", "HeartRhythmDisorder" };
        // Like the scale list, the plain IsDeleted=0 test leaves out rows whose IsDeleted is NULL.
        String whereClause = "UserId" + "=" + Constants.USER_ID + " AND " + "IsDeleted" + "=0";
        try {
            cursor = database.query("Measurements", columns, whereClause, null, null, null,
                    "date(MeasurementDate) desc, MeasurementTime desc, MeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                listBPMeasurements = new ArrayList<BPMeasurements>();
                while (cursor.moveToNext()) {
                    BPMeasurements bpMeasurementsDto = new BPMeasurements();
                    bpMeasurementsDto.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                    bpMeasurementsDto.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                    bpMeasurementsDto.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[2])));
                    bpMeasurementsDto.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    bpMeasurementsDto.setPulse(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    bpMeasurementsDto.setMAD(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    // HeartRhythmDisorder is read as text, while the pressure, pulse and MAD
                    // values are read as integers.
                    bpMeasurementsDto.setHeartRhythm(cursor.getString(cursor.getColumnIndex(columns[6])));
                    listBPMeasurements.add(bpMeasurementsDto);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getBloodPressureMeasurementList() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return listBPMeasurements;
    }

    /**
     * Counts the current user's non-deleted blood pressure rows with MeasurementDate between
     * startDate and EndDate inclusive, using the same filter as
     * getBloodPressureMeasurementListStartDate.
     */
    public int  getBloodPressureCount(String startDate, String EndDate)
    {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String selectQuery = "SELECT  * FROM  Measurements  WHERE " + "UserId"
                + " = " + Constants.USER_ID+" and ifnull(IsDeleted,0) = 0  AND  "
                + "MeasurementDate" + " BETWEEN ? AND ?";

        Cursor cursor = database.rawQuery(selectQuery, new String[] { startDate, EndDate });

        int count = cursor.getCount();

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return count;
    }
    /**
     * Returns the current user's non-deleted blood pressure readings dated between startDate and
     * endDate inclusive, newest first, including device id and the manual-entry flag, or null when
     * none match.
     */
    public ArrayList<BPMeasurements> getBloodPressureMeasurementListStartDate(String startDate, String endDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<BPMeasurements> listBPMeasurements = null;
        String[] columns = { "MeasurementDate", "MeasurementTime",
                "Systolic", "Diastolic", "Pulse",
                "MAD", "HeartRhythmDisorder","DeviceId","IsAddedManually" };
        // ifnull keeps rows with a NULL IsDeleted, so this list and getBloodPressureCount agree on
        // which rows exist.
        String whereClause = "UserId" + "=" + Constants.USER_ID + " AND ifnull("
                + "IsDeleted" + ",0) = 0"+" AND "+ "MeasurementDate"
                + " BETWEEN ?" + " AND ?";
        String[] whereArgs = { startDate, endDate };
        Log.d("Date","date(MeasurementDate) desc, MeasurementTime desc, GlucoseMeasurementID desc");
        try {
            cursor = database.query("Measurements", columns, whereClause, whereArgs, null, null,
                    "date(MeasurementDate) desc, MeasurementTime desc, MeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                listBPMeasurements = new ArrayList<BPMeasurements>();
                while (cursor.moveToNext()) {
                    BPMeasurements bpMeasurementsDto = new BPMeasurements();
                    bpMeasurementsDto.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                    bpMeasurementsDto.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                    bpMeasurementsDto.setSystolic(cursor.getInt(cursor.getColumnIndex(columns[2])));
                    bpMeasurementsDto.setDiastolic(cursor.getInt(cursor.getColumnIndex(columns[3])));
                    bpMeasurementsDto.setPulse(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    bpMeasurementsDto.setMAD(cursor.getInt(cursor.getColumnIndex(columns[5])));
                    bpMeasurementsDto.setHeartRhythm(cursor.getString(cursor.getColumnIndex(columns[6])));
                    bpMeasurementsDto.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[7])));
                    // A stored 1 marks a manual entry; any other value maps to false.
                    bpMeasurementsDto.setIsAddedManually(cursor.getInt(cursor.getColumnIndex(columns[8]))==1?true:false);

                    listBPMeasurements.add(bpMeasurementsDto);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getBloodPressureMeasurementList() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return listBPMeasurements;
    }

    /**
     * Counts the current user's non-deleted water entries with MeasurementDate between startDate
     * and endDate inclusive, using the same filter as getWaterMeasurementListStartDate.
     */
    public int getWaterCount(String startDate, String endDate)
    {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        String selectQuery = "SELECT  * FROM WaterMeasurements" +

                " WHERE "

                + "UserId" + " = " + Constants.USER_ID+" and ifnull(IsDeleted,0) = 0"+ " AND " + "MeasurementDate"

                + " BETWEEN ?"

                + " AND ?";


        Cursor cursor = database.rawQuery(selectQuery, new String[] { startDate, endDate });

        int count = cursor.getCount();
         cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return count;
    }
    /**
     * Returns the current user's non-deleted water entries dated between startDate and endDate
     * inclusive, newest first, or null when none match.
     */
    public ArrayList<WaterMeasurements> getWaterMeasurementListStartDate(String startDate, String endDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<WaterMeasurements> listBPMeasurements = null;
        // Water rows have no MeasurementTime column, so ordering and mapping use the date alone.
        String[] columns = { "MeasurementDate","GlassesConsumed","TargetGlasses"
               ,"IsAddedManually","DeviceId" };
        String whereClause = "UserId" + "=" + Constants.USER_ID + " AND ifnull("
                + "IsDeleted" + ",0) = 0"+" AND "+ "MeasurementDate"
                + " BETWEEN ?" + " AND ?";
        String[] whereArgs = { startDate, endDate };
        Log.d("Date","date(MeasurementDate) desc");
        try {
            // Without a time column, WaterMeasurementID alone orders entries that share a date,
            // highest id first.
            cursor = database.query("WaterMeasurements", columns, whereClause, whereArgs, null, null,
                    "date(MeasurementDate) desc, WaterMeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                listBPMeasurements = new ArrayList<WaterMeasurements>();
                while (cursor.moveToNext()) {
                    WaterMeasurements waterMeasurements = new WaterMeasurements();
                    waterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                    waterMeasurements.setGlassesConsumed(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    waterMeasurements.setTargetGlasses(cursor.getInt(cursor.getColumnIndex(columns[2])));
                    // DeviceId is read before IsAddedManually; the lookup is by column name, so
                    // this order has no effect.
                    waterMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    waterMeasurements.setAddedManually(cursor.getInt(cursor.getColumnIndex(columns[3]))==1?true:false);

                    listBPMeasurements.add(waterMeasurements);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getBloodPressureMeasurementList() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return listBPMeasurements;
    }

    /**
     * Returns one object for every row of TemperatureMeasurements, with no user or deletion
     * filter, and only the user id set on each; an empty table gives an empty list, never null.
     */
    public List<TemperatureMeasurements> getAllTemp() {
        List<TemperatureMeasurements> tempList = new ArrayList<TemperatureMeasurements>();
        // Select All Query
        String selectQuery = "SELECT  * FROM TemperatureMeasurements";

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
            // There is no catch block, so a query or parsing error reaches the caller, after the
            // finally block has closed the cursor and database.
            cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    TemperatureMeasurements contact = new TemperatureMeasurements();
                    // Reads column 0, the first column of the table in schema order, as a string
                    // and parses it as an int; a NULL or non-numeric value makes this throw.
                    contact.setUserId(Integer.parseInt(cursor.getString(0)));
                    tempList.add(contact);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Closed without an isOpen check, so closeDatabase is called once for the openDatabase
            // above whether or not the query succeeded.
            DatabaseManager.getInstance().closeDatabase();
        }

        return tempList;
    }

    /**
     * Counts the current user's non-deleted temperature rows with MeasurementDate between
     * startDate and endDate inclusive, using the same filter as getTempMeasurementListStartDate.
     */
    public int getTempCount(String startDate, String endDate)
    {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();


        String selectQuery = "SELECT  * FROM TemperatureMeasurements" +

                " WHERE "

                + "UserId" + " = " + Constants.USER_ID+" and ifnull(IsDeleted,0) = 0" + " AND " + "MeasurementDate"

                + " BETWEEN ?"

                + " AND ?";


        Cursor cursor = database.rawQuery(selectQuery, new String[] { startDate, endDate });

        int count = cursor.getCount();
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return count;
    }

    /**
     * Returns the current user's non-deleted temperature readings dated between startDate and
     * endDate inclusive, newest first by date, time and TemperatureMeasurementID, or null when
     * none match.
     */
    public ArrayList<TemperatureMeasurements> getTempMeasurementListStartDate(String startDate, String endDate) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<TemperatureMeasurements> listBPMeasurements = null;
        String[] columns = { "MeasurementDate","MeasurementTime",
                "Celsius","Fahrenheit",
                "MeasurementType","IsAddedManually",
                "DeviceId"};
        String whereClause = "UserId" + "=" + Constants.USER_ID + " AND ifnull("
                + "IsDeleted" + ",0) = 0"+" AND "+ "MeasurementDate"
                + " BETWEEN ?" + " AND ?";
        String[] whereArgs = { startDate, endDate };
        Log.d("Date","date(MeasurementDate) desc, MeasurementTime desc, TemperatureMeasurementID desc");
        try {
            cursor = database.query("TemperatureMeasurements", columns, whereClause, whereArgs, null, null,
                    "date(MeasurementDate) desc, MeasurementTime desc, TemperatureMeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                listBPMeasurements = new ArrayList<TemperatureMeasurements>();
                while (cursor.moveToNext()) {
                    TemperatureMeasurements temperatureMeasurements = new TemperatureMeasurements();
                    temperatureMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                    temperatureMeasurements.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                    // Celsius and Fahrenheit are read separately as doubles, so each value is
                    // taken exactly as stored and neither is calculated from the other.
                    temperatureMeasurements.setCelsius(cursor.getDouble(cursor.getColumnIndex(columns[2])));
                    temperatureMeasurements.setFahrenheit(cursor.getDouble(cursor.getColumnIndex(columns[3])));
                    // MeasurementType is passed on as the stored integer, with no mapping.
                    temperatureMeasurements.setMeasurementType(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    temperatureMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(columns[6])));
                    temperatureMeasurements.setAddedManually(cursor.getInt(cursor.getColumnIndex(columns[5]))==1?true:false);

                    listBPMeasurements.add(temperatureMeasurements);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getTempMeasurementList() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return listBPMeasurements;
    }

    /**
     * {@link GlucoseMeasurements}
     * 
     * @return {@link ArrayList} with {@link GlucoseMeasurements}
     */
    public ArrayList<GlucoseMeasurements> getGlucoseMeasurementList() {
        // Returns every non-deleted glucose measurement of the current user, newest first, or null
        // when there are none or the query fails first.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<GlucoseMeasurements> listGlucoseMeasurements = null;
        String[] columns = { "MeasurementDate", "MeasurementTime",
                "SugarLevel_mgdl", "SugarLevel_mmol",
                "Marking" };
        // As in the other unfiltered lists, IsDeleted=0 excludes rows whose IsDeleted is NULL.
        String whereClause = "UserId" + "=" + Constants.USER_ID + " AND "
                + "IsDeleted" + "=0";
        try {
            cursor = database.query("GlucoseMeasurements", columns, whereClause, null, null, null,
                    "date(MeasurementDate) desc, MeasurementTime desc, GlucoseMeasurementID desc");
            if (cursor != null && cursor.getCount() > 0) {
                listGlucoseMeasurements = new ArrayList<GlucoseMeasurements>();
                while (cursor.moveToNext()) {
                    GlucoseMeasurements glucoseMeasurementsDto = new GlucoseMeasurements();
                    glucoseMeasurementsDto.setMeasurementDate(cursor.getString(cursor.getColumnIndex(columns[0])));
                    glucoseMeasurementsDto.setMeasurementTime(cursor.getString(cursor.getColumnIndex(columns[1])));
                    // The mg/dL and mmol/L levels are both read from their own columns as floats;
                    // neither is converted from the other.
                    glucoseMeasurementsDto.setSugarLevelMgDL(cursor.getFloat(cursor.getColumnIndex(columns[2])));
                    glucoseMeasurementsDto.setSugarLevelMMOLL(cursor.getFloat(cursor.getColumnIndex(columns[3])));
                    // Marking is copied as the stored integer, with no mapping.
                    glucoseMeasurementsDto.setMarking(cursor.getInt(cursor.getColumnIndex(columns[4])));
                    listGlucoseMeasurements.add(glucoseMeasurementsDto);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getGlucoseMeasurementList() : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return listGlucoseMeasurements;
    }

}
