package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AppConfig;
import com.obbetia.connect.healthmanager.core.json.BPInfo;
import com.obbetia.connect.healthmanager.core.json.GlucoseInfo;
import com.obbetia.connect.healthmanager.core.json.LegalInformation;
import com.obbetia.connect.healthmanager.core.json.ProductOverview;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewDetails;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewImages;
import com.obbetia.connect.healthmanager.core.json.ScaleInfo;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes synced server data into the local SQLCipher database. Each helper opens the shared
 * database through DatabaseManager and calls closeDatabase before it returns, so the open and
 * close calls stay paired per call.
 */
public class Synchronization 
{
    /**
     * Upper bound for the queue IDs that deleteFailedTableRecords removes; rows with a higher ID
     * are kept.
     */
    private int lastSyncQueueID;
    private final Logger  log = LoggerFactory.getLogger(Synchronization.class);
	private final String TAG = Synchronization.class.getSimpleName();

    /**
     * These strings are used directly as table names in update and insert calls, so they must
     * match the schema exactly.
     */
    private String sync_BPInfo = "BPInfo";
    private String sync_ProductOverview = "ProductOverview";
    private String sync_ProductOverviewDetails = "ProductOverviewDetails";
    private String sync_ScaleInfo = "ScaleInfo";
    private String sync_GlucoseInfo = "GlucoseInfo";

    private Context context = null;

	/**
	 * Returns the ASMeasurementDetailId of the first row whose Source matches, or 0 when no row
	 * matches.
	 */
	private int getASMeasurementDetailID(String source) 
    {
		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("ASMeasurementDetails", new String[] {"ASMeasurementDetailId"}, "Source=?", new String[] {source}, null, null, null);

		int measurementId = 0;

		if(cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
			measurementId = cursor.getInt(cursor.getColumnIndex("ASMeasurementDetailId"));
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return measurementId;
	}	
	
	/**
	 * Same lookup as getASMeasurementDetailID, on SleepMaster; 0 means no row for this source.
	 */
	private int getSleepMeasurementID(String source) 
    {
		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("SleepMaster", new String[] {"SleepMasterId"}, "Source=?", new String[] {source}, null, null, null);
		
		int measurementId = 0;
		
		if(cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
			measurementId = cursor.getInt(cursor.getColumnIndex("SleepMasterId"));
		}
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return measurementId;
	}

	/**
	 * Same lookup on Measurements; 0 means no row for this source.
	 */
	private int getBPMeasurementID(String source) 
    {
		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("Measurements", new String[] {"MeasurementID"}, "Source=?", new String[] {source}, null, null, null);
		
		int measurementId = 0;
		
		if(cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
			measurementId = cursor.getInt(cursor.getColumnIndex("MeasurementID"));
		}
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return measurementId;
	}	

	/**
	 * Same lookup on GlucoseMeasurements; 0 means no row for this source.
	 */
	private int getGlucoseMeasurementID(String source) 
    {
		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("GlucoseMeasurements", new String[] {"GlucoseMeasurementID"}, "Source=?", new String[] {source}, null, null, null);
		
		int measurementId = 0;
		
		if(cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
			measurementId = cursor.getInt(cursor.getColumnIndex("GlucoseMeasurementID"));
		}
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return measurementId;
	}	

    /**
     * Rows are matched by ProductOverviewId. The id is never part of the update values, so an
     * existing row keeps its key.
     */
    private void insertProductOverview(ArrayList<ProductOverview> listProductOverview)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listProductOverview.size();i++)
        {
            ProductOverview item = listProductOverview.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put("ProductOverviewValue", item.getProductOverviewValue());
            contentValues.put("ProductCategoryName", item.getProductCategoryName());
            contentValues.put("ImageName", item.getImageName());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("Sequence", item.getSequence());

            // The id is concatenated into the where clause rather than bound, so it is read as a
            // number.
            Cursor cursor = db.query(sync_ProductOverview, null, "ProductOverviewId=" + item.getProductOverviewId(), null, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                db.update(sync_ProductOverview, contentValues, "ProductOverviewId=" + item.getProductOverviewId(), null);
            }
            else
            {
                contentValues.put("ProductOverviewId", item.getProductOverviewId());
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Only rows already stored under the same Id are updated; this method never inserts.
     */
    private void insertProductOverviewDetails(ArrayList<ProductOverviewDetails>listProductOverviewDetails)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0; i<listProductOverviewDetails.size(); i++)
        {
            ProductOverviewDetails item = listProductOverviewDetails.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put("ProductOverviewValue", item.getProductOverviewValue());
            contentValues.put("ProductName", item.getProductName());
            contentValues.put("ShortDescription", item.getShortDescription());
            contentValues.put("DetailDescription", item.getDetailDescription());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("SmallImageName", item.getSmallImageName());
            contentValues.put("BigImageName", item.getBigImageName());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("Sequence", item.getSequence());

            Cursor cursor = db.query(sync_ProductOverviewDetails, null, "Id=" + item.getId(), null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                contentValues.put("Id", item.getId());
                db.update(sync_ProductOverviewDetails, contentValues, "Id=" + item.getId(), null);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Upsert by Id. An item flagged IsDeleted still updates an existing row, which stores the flag
     * locally, but is never inserted as a new row.
     */
    private void insertBPInfo(ArrayList<BPInfo> listBPInfo)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listBPInfo.size();i++)
        {
            BPInfo item = listBPInfo.get(i);
            ContentValues contentValues = new ContentValues();

            contentValues.put("Id", item.getId());
            contentValues.put("Info", item.getInfo());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("IsDeleted", item.getIsDeleted());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("DeletedBy", item.getDeletedBy());

            // Only the row count is read, so any matching row counts as present.
            Cursor cursor = db.rawQuery("select * from BPInfo where Id=" + item.getId(), null);
            if(cursor.getCount() > 0)
            {
                db.update(sync_BPInfo, contentValues, "Id=" + item.getId(), null);
            }
            else
            {
                // Skipping deleted items here keeps the server's deleted records from ever being
                // created locally.
                if(item.getIsDeleted()==false)
                {
                    db.insert(sync_BPInfo, null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Same upsert rule as insertBPInfo, on GlucoseInfo: existing rows are always updated, and new
     * rows are inserted only when not deleted.
     */
    private void insertGlucoseInfo(ArrayList<GlucoseInfo> listGlucoseInfo)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listGlucoseInfo.size();i++)
        {
            GlucoseInfo item = listGlucoseInfo.get(i);
            ContentValues contentValues = new ContentValues();

            contentValues.put("Id", item.getId());
            contentValues.put("Info", item.getInfo());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("Type", item.getType());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("IsDeleted", item.getIsDeleted());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("DeletedBy", item.getDeletedBy());

            Cursor cursor = db.rawQuery("select * from GlucoseInfo where Id=" + item.getId(), null);
            if(cursor.getCount() > 0)
            {
                db.update(sync_GlucoseInfo, contentValues, "Id=" + item.getId(), null);
            }
            else
            {
                if(item.getIsDeleted()==false)
                {
                    db.insert(sync_GlucoseInfo, null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Same upsert rule as insertBPInfo, on ScaleInfo.
     */
    private void insertScaleInfo(ArrayList<ScaleInfo> listScaleInfo)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listScaleInfo.size();i++)
        {
            ScaleInfo item = listScaleInfo.get(i);
            ContentValues contentValues = new ContentValues();

            contentValues.put("Id", item.getId());
            contentValues.put("Info", item.getInfo());
            contentValues.put("Culture", item.getCulture());
            contentValues.put("Type", item.getType());
            contentValues.put("CreatedDate", item.getCreatedDate());
            contentValues.put("UpdatedDate", item.getUpdatedDate());
            contentValues.put("Revision", item.getRevision());
            contentValues.put("DeletedDate", item.getDeletedDate());
            contentValues.put("IsDeleted", item.getIsDeleted());
            contentValues.put("CreatedBy", item.getCreatedBy());
            contentValues.put("UpdatedBy", item.getUpdatedBy());
            contentValues.put("DeletedBy", item.getDeletedBy());

            Cursor cursor = db.rawQuery("select * from ScaleInfo where Id=" + item.getId(), null);
            if(cursor.getCount() > 0)
            {
                db.update(sync_ScaleInfo, contentValues, "Id=" + item.getId(), null);
            }
            else
            {
                if(item.getIsDeleted()==false)
                {
                    db.insert(sync_ScaleInfo, null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Downloads each image and saves it under its file name. A failed download is logged and the
     * loop moves on to the next entry, so one bad URL does not stop the rest.
     */
    private void insertProductOverviewImageList(ArrayList<String> listProductOverviewImages)
    {
        for(int j=0; j<listProductOverviewImages.size();j++)
        {
            Bitmap bitmapImage = null;
            ProductOverviewImages overviewImages = new ProductOverviewImages();

            String imgURL = listProductOverviewImages.get(j);
            // This uses contains rather than endsWith, so ".png" is appended only when it appears
            // nowhere in the string. For example, "img/scale" becomes "img/scale.png", while
            // "img/scale.png?v=2" is left as is.
            if(!imgURL.contains(".png")) {
                imgURL = imgURL + ".png";
            }

            try
            {
                bitmapImage = overviewImages.getBitmapFromURL(imgURL);
            }
            catch(Exception e)
            {
                Log.e(TAG, "insertProductOverviewImageList()", e);
                log.error("insertProductOverviewImageList() - " , e);
            }
            // Takes the text after the last '/'; "img/scale.png" gives "scale.png". With no '/',
            // lastIndexOf returns -1, so the whole string is used.
            String imgName = imgURL.substring(imgURL.lastIndexOf('/')+1);
            // A null bitmap means the download failed or threw; nothing is saved in that case.
            if(bitmapImage!=null)
                overviewImages.saveBitmap(context, bitmapImage, imgName, "ProductOverviewImages");
        }
    }

    /**
     * Same flow as insertProductOverviewImageList; only the save location name differs.
     */
    private void insertProductOverviewDetailsImageList(ArrayList<String> listProductOverviewDetailsImages)
    {
        for(int j=0; j<listProductOverviewDetailsImages.size();j++)
        {
            Bitmap bmpImage = null;
            ProductOverviewImages overviewImages = new ProductOverviewImages();

            String imgURL = listProductOverviewDetailsImages.get(j);
            if(!imgURL.contains(".png")) {
                imgURL = imgURL + ".png";
            }

            try {
                bmpImage = overviewImages.getBitmapFromURL(imgURL);
            }catch(Exception e)
            {
                Log.e(TAG, "insertProductOverviewDetailsImageList()", e);
                log.error("insertProductOverviewDetailsImageList() - " , e);
            }
            String imgName = imgURL.substring(imgURL.lastIndexOf('/')+1);
            if(bmpImage!=null)
                overviewImages.saveBitmap(context, bmpImage, imgName, "ProductOverviewDetailImages");
        }
    }

    /**
     * Builds the start-of-upload values for SyncHistoryDetail, linked to the current
     * Constants.SYNC_HISTORY_ID.
     */
    private ContentValues getSyncContentValue()
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        // Timestamps are written in UTC so they do not depend on the device's time zone.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currntTime = dateFormatter.format(new Date());
        ContentValues syncCV = new ContentValues();
        syncCV.put("SyncHistoryId", Constants.SYNC_HISTORY_ID);
        syncCV.put("UploadStartTime", currntTime);
        syncCV.put("UploadStatus", 1);

        return syncCV;
    }

    /**
     * Upsert by Id, following the same rule as insertBPInfo. Existing rows are updated even when
     * the item is deleted, and new rows are inserted only when it is not.
     */
    private void insertLegalInformationList(ArrayList<LegalInformation> listLegalInfo)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i=0;i<listLegalInfo.size();i++)
        {
            LegalInformation legalItem = listLegalInfo.get(i);

            ContentValues contentValues = new ContentValues();
            contentValues.put("Id", legalItem.getId());
            contentValues.put("Info", legalItem.getInfo());
            contentValues.put("Culture", legalItem.getCulture());
            contentValues.put("Type", legalItem.getType());
            contentValues.put("CreatedDate", legalItem.getCreatedDate());
            contentValues.put("CreatedBy", legalItem.getCreatedBy());
            contentValues.put("UpdatedDate", legalItem.getUpdatedDate());
            contentValues.put("UpdatedBy", legalItem.getUpdatedBy());
            contentValues.put("DeletedDate", legalItem.getDeletedDate());
            contentValues.put("DeletedBy", legalItem.getDeletedBy());
            contentValues.put("IsDeleted", legalItem.isIsDeleted());
            contentValues.put("Revision", legalItem.getRevision());
            contentValues.put("GlobalTime", legalItem.getGlobalTime());

            Cursor cursor = db.rawQuery("select * from LegalInformation where Id=" + legalItem.getId(), null);

            if(cursor.getCount() > 0)
            {
                db.update("LegalInformation", contentValues, "Id=" + legalItem.getId(), null);
            }
            else
            {
                if(legalItem.isIsDeleted()==false)
                {
                    db.insert("LegalInformation", null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Upsert keyed by AppConfigID. A deleted entry updates an existing row but is never inserted.
     */
    private void insertAppConfigSettings(ArrayList<AppConfig> listAppConfig)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        for(int i = 0; i < listAppConfig.size(); i++)
        {
            AppConfig item = listAppConfig.get(i);

            ContentValues contentValues = getAppConfigContentValues(item);

            Cursor cursor = db.rawQuery("select * from AppConfig where AppConfigID=" + item.getAppConfigID(), null);
            if(cursor.getCount() > 0)
            {
                db.update("AppConfig", contentValues, "AppConfigID=" + item.getAppConfigID(), null);
            }
            else
            {
                if(item.isIsDeleted() == false)
                {
                    db.insert("AppConfig", null, contentValues);
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Stores the new row id in the global Constants.SYNC_HISTORY_DETAIL_ID. If the insert fails it
     * returns -1, and that value is stored instead.
     */
    private void insertSyncHistoryDetail(ContentValues syncCV, String uploadStartTime)
    {
        long rowid = DatabaseManager.getInstance().openDatabase().insert("SyncHistoryDetail", null, syncCV);
        // The cast to int keeps only the low 32 bits of the row id.
        Constants.SYNC_HISTORY_DETAIL_ID = (int) rowid;
        DatabaseManager.getInstance().closeDatabase();
    }

    private ContentValues getAppConfigContentValues(AppConfig item)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("AppConfigID", item.getAppConfigID());
        contentValues.put("Type", item.getType());
        contentValues.put("Key", item.getKey());
        contentValues.put("Value", item.getValue());
        contentValues.put("IsDeleted", item.isIsDeleted());
        return contentValues;
    }

    /**
     * Closes the current SyncHistory row, selected by Constants.SYNC_HISTORY_ID, with the current
     * UTC time and status 4.
     */
    private void updateSyncHistoryUnsuccess()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentTime = dateFormatter.format(new Date());
        ContentValues syncCV = new ContentValues();
        syncCV.put("EndTime", currentTime);
        syncCV.put("Status", 4);

        db.update("SyncHistory", syncCV, "SyncHistoryId=" + Constants.SYNC_HISTORY_ID, null);
        DatabaseManager.getInstance().closeDatabase();
    }
    /**
     * Looks up the setting for the current Constants.USER_ID whose Duration column equals the
     * given value. Returns 0 when there is none.
     */
    public int getDeviceDurationId(String source)
    {
        int syncDurationId = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The user id is turned into a string because selection arguments are bound as strings.
        Cursor cursor = db.query("DeviceClassDurationSettings", null, "UserId=? AND Duration=?", new String[]{""+Constants.USER_ID, source}, null, null, null);
        if(cursor.getCount() > 0 && cursor.moveToFirst())
            syncDurationId = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return syncDurationId;
    }

    /**
     * Returns the ID column of the first row with a matching Source, or 0 when no row matches.
     */
    private int getDeviceClientRelationshipId(String source) {
        int relationshipId = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query("DeviceClientRelationship", null, "Source=?", new String[]{source}, null, null, null);
        if(cursor.getCount() > 0 && cursor.moveToFirst())
            relationshipId = cursor.getInt(cursor.getColumnIndex("ID"));
        cursor.close();

        DatabaseManager.getInstance().closeDatabase();
        return relationshipId;
    }

    private String getLastSynchronizationDateForGuestUser() {
        return DatabaseManager.getLastDBSyncDate();
    }

    /**
     * Adds up the rows deleted for each table name; an empty list returns 0.
     */
    private int deleteSynchronizationQueueHistory(int syncQueueId, ArrayList<String> failedSyncQueueTableNames)
    {
        int historyCount = 0;

        for (String tableName : failedSyncQueueTableNames) {
            historyCount += deleteFailedTableRecords(syncQueueId, tableName);
        }

        return historyCount;
    }

    /**
     * Deletes queue rows for one table up to lastSyncQueueID. On an exception the count stays 0,
     * and the finally block still closes the database.
     */
    private int deleteFailedTableRecords(int syncQueueId, String tableName) {
        int historyCount = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            historyCount = db.delete("SynchronizationQueue", "UserId=? AND TableName=? AND ID<=?", new String[]{String.valueOf(syncQueueId), tableName, "" + lastSyncQueueID});

            //0 will be returned if there is no available record.
        } catch (Exception ex) {
            Log.e(TAG, "deleteFailedTableRecords");
            log.error(TAG + "deleteFailedTableRecords" + ex);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return historyCount;
    }

    // Returns {VersionNr, "AN" + OriginalVersion}; defaults are "0" and "AN".
    private String[] getLastReleaseVersion() {
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String originalVersion = "AN";
        String versionNr = "0";

        try {
            // Orders by ID with a limit of "1", so only the Android row with the lowest ID is
            // read.
            cursor = database.query("ReleaseVersionMasterTable", new String[] {"VersionNr", "OriginalVersion"}, "Application=?", new String[] {"Android"}, null, null, "ID", "1");
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // A null OriginalVersion is concatenated as "null", which gives "ANnull".
                originalVersion += cursor.getString(cursor.getColumnIndex("OriginalVersion"));
                versionNr = cursor.getString(cursor.getColumnIndex("VersionNr"));
            }

        } catch (Exception ex) {
            log.error(TAG + " getLastReleaseVersion() : " + ex.getMessage());
        } finally {
            // The cursor stays null if query throws, so it is checked before closing.
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            // closeDatabase is skipped if the handle is already closed.
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return new String[]{versionNr, originalVersion};
    }

}
