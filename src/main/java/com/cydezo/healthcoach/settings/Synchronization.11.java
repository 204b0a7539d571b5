package com.cydezo.healthcoach.settings;

import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Maps server sync payloads onto local settings and activity-sensor records. Settings are applied
 * only when the server copy is newer.
 */
public class Synchronization {

	private final Logger log = LoggerFactory.getLogger(Synchronization.class);
	private final String TAG = Synchronization.class.getSimpleName();

	private SettingsDataHelper settingsDataHelper = null;

	/**
	 * Current time as UTC text with a space separator, e.g. "... 14:05:09", not the 'T' form used
	 * by server timestamps.
	 */
	private String getClientDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date());
	}

	private void updateASDeviceSettingsFromJSONData(ASDeviceSettingsForSync asDeviceSettingDb) {
		Date currentUserASDeviceSettingsUpdatedDate = null;
		Date asDeviceSettingJSONUpdatedDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Both timestamps are read as UTC. parse() reads only the leading
			// "yyyy-MM-ddTHH:mm:ss", so a value like "...T10:15:30.250Z" compares as 10:15:30 and
			// fractions of a second never decide the winner. The cached settings object must be
			// non-null here.
			if (asDeviceSettingDb.getGlobalTime() != null && Constants.currentUserAsDeviceSettingsForSAS80.getGlobalTime() != null) {
				currentUserASDeviceSettingsUpdatedDate = simpleDateFormat
						.parse(Constants.currentUserAsDeviceSettingsForSAS80
								.getGlobalTime());
				asDeviceSettingJSONUpdatedDate = simpleDateFormat.parse(asDeviceSettingDb
						.getGlobalTime());
			}
		} catch (ParseException e) {
			String methodName = "updateActivitySensorSettingsFromJSONData()";
			Log.e(TAG, methodName, e);
			log.error(methodName + " - ", e);
		}
		// Last write wins: the server copy is stored only when its global time is strictly later
		// than the cached one. Equal times, a missing time on either side, or a parse failure all
		// leave the local settings untouched.
		if (currentUserASDeviceSettingsUpdatedDate != null
				&& asDeviceSettingJSONUpdatedDate != null
				&& asDeviceSettingJSONUpdatedDate.getTime() > currentUserASDeviceSettingsUpdatedDate
						.getTime()) {

			// With no data helper nothing is written and the cache keeps its old value.
			if (this.settingsDataHelper != null) {
				this.settingsDataHelper.updateASDeviceSettingsForSync(asDeviceSettingDb);
				// The cache is reloaded from the database rather than set to the incoming object,
				// so it holds what the helper actually stored for the current user.
				Constants.currentUserAsDeviceSettingsForSAS80 = this.settingsDataHelper
						.getASDeviceSettingsByUserId(Constants.USER_ID);
			}
		}
	}

	/**
	 * Same newer-wins rule as the device settings, applied to the activity sensor settings.
	 */
	private void updateActivitySensorSettingsFromJSONData(ActivitySensorSettings activitySensorSettingDb) {
		Date currentUserActivitySensorSettingsUpdatedDate = null;
		Date activitySensorSettingJSONUpdatedDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			if (activitySensorSettingDb.getGlobalTime() != null && Constants.currentUserActivitySensorSettings.getGlobalTime() != null) {
				currentUserActivitySensorSettingsUpdatedDate = simpleDateFormat
						.parse(Constants.currentUserActivitySensorSettings
								.getGlobalTime());
				activitySensorSettingJSONUpdatedDate = simpleDateFormat.parse(activitySensorSettingDb
						.getGlobalTime());
			}
		} catch (ParseException e) {
			String methodName = "insertActivitySensorSettings()";
			Log.e(TAG, methodName, e);
			log.error(methodName + " - ", e);
		}
		if (currentUserActivitySensorSettingsUpdatedDate != null
				&& activitySensorSettingJSONUpdatedDate != null
				&& activitySensorSettingJSONUpdatedDate.getTime() > currentUserActivitySensorSettingsUpdatedDate
						.getTime()) {

			if (this.settingsDataHelper != null) {
				this.settingsDataHelper.updateASSettingsForSync(activitySensorSettingDb);
				Constants.currentUserActivitySensorSettings = this.settingsDataHelper
						.getActivitySensorSettingsForUser(Constants.USER_ID);
			}
		}
	}

	/**
	 * Same newer-wins rule, applied to the weight settings.
	 */
	private void updateWeightSettingsFromJSONData(WeightSettings weightSettingDb) {
		Date currentUserWeightSettingsUpdatedDate = null;
		Date weightSettingJSONUpdatedDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			if (weightSettingDb.getGlobalTime() != null && Constants.currentUserWeightSettings.getGlobalTime() != null) {
				currentUserWeightSettingsUpdatedDate = simpleDateFormat
						.parse(Constants.currentUserWeightSettings
								.getGlobalTime());
				weightSettingJSONUpdatedDate = simpleDateFormat.parse(weightSettingDb
						.getGlobalTime());
			}
		} catch (ParseException e) {
			String methodName = "updateWeightSettingsFromJSONData()";
			Log.e(TAG, methodName, e);
			log.error(methodName + " - ", e);
		}
		if (currentUserWeightSettingsUpdatedDate != null
				&& weightSettingJSONUpdatedDate != null
				&& weightSettingJSONUpdatedDate.getTime() > currentUserWeightSettingsUpdatedDate
						.getTime()) {

			if (this.settingsDataHelper != null) {
				this.settingsDataHelper.updateWeightSettingsForSync(weightSettingDb);
				Constants.currentUserWeightSettings = this.settingsDataHelper
						.getWeightSettingsForUser(Constants.USER_ID);
			}
		}
	}

	/**
	 * Same newer-wins rule, applied to the water settings.
	 */
	private void updateWaterSettingsFromJSONData(WaterSettings waterSettingDb) {
		Date currentUserWaterSettingsUpdatedDate = null;
		Date waterSettingJSONUpdatedDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			if (waterSettingDb.getGlobalTime() != null && Constants.currentUserWaterSettings.getGlobalTime() != null) {
				currentUserWaterSettingsUpdatedDate = simpleDateFormat
						.parse(Constants.currentUserWaterSettings
								.getGlobalTime());
				waterSettingJSONUpdatedDate = simpleDateFormat.parse(waterSettingDb
						.getGlobalTime());
			}
		} catch (ParseException e) {
			String methodName = "updateWaterSettingsFromJSONData()";
			Log.e(TAG, methodName, e);
			log.error(methodName + " - ", e);
		}
		if (currentUserWaterSettingsUpdatedDate != null
				&& waterSettingJSONUpdatedDate != null
				&& waterSettingJSONUpdatedDate.getTime() > currentUserWaterSettingsUpdatedDate
						.getTime()) {

			if (this.settingsDataHelper != null) {
				this.settingsDataHelper.updateWaterSettingsForSync(waterSettingDb);
				Constants.currentUserWaterSettings = this.settingsDataHelper
						.getWaterSettingsForUser(Constants.USER_ID);
			}
		}
	}

	/**
	 * Copies each server measurement into a new object owned by the current user. The input list
	 * is not modified and the output keeps its order.
	 */
	private ArrayList<ASMeasurement> parseASMeasurement(ArrayList<ASMeasurement> arrayList) {
		ArrayList<ASMeasurement> newASMeasurements = new ArrayList<>();
		for (ASMeasurement asm : arrayList) {
			ASMeasurement asmtTemp = new ASMeasurement();
			asmtTemp.setASMeasurementId(asm.getASMeasurementId());
			// The incoming user id is always replaced by the logged-in user's id.
			asmtTemp.setUserId(Constants.USER_ID);

			// Both formatters use the device default zone, so the conversion only reshapes text:
			// "...T08:30:00" becomes "... 08:30:00" with no hour shift. Fresh instances are made
			// per item because SimpleDateFormat keeps mutable state.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String strMeasurementDate_DATETIME = null;
			Date parsedMeasurementDate = null;
			try {
				parsedMeasurementDate = simpleDateFormat.parse(asm
						.getMeasurementDate());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			strMeasurementDate_DATETIME = simpleDateFormat1
					.format(parsedMeasurementDate);
			asmtTemp.setMeasurementDate(strMeasurementDate_DATETIME);

			// Set only when the server value is nonzero; otherwise the new object's default stays.
			if (asm.getDailyCalConsumption() != 0) {
				asmtTemp.setDailyCalConsumption(asm.getDailyKKcal());
			}

			asmtTemp.setFatBurntGram(asm.getFatBurntGram());
			asmtTemp.setFatBurntOunce(asm.getFatBurntOunce());
			asmtTemp.setSmileLevel(asm.getSmileLevel());

			asmtTemp.setTotalDuration(asm.getTotalDuration());
			asmtTemp.setTotalNormalDuration(asm.getTotalNormalDuration());
			asmtTemp.setTotalIntensiveDuration(asm.getTotalIntensiveDuration());

			asmtTemp.setTotalSteps(asm.getTotalSteps());
			asmtTemp.setTotalStepsWalked(asm.getTotalStepsWalked());
			asmtTemp.setTotalStepsRun(asm.getTotalStepsRun());

			asmtTemp.setTotalDistanceKm(asm.getTotalDistanceKm()); // in KM
			asmtTemp.setTotalNormalDistanceKm(asm.getTotalNormalDistanceKm());
			asmtTemp.setTotalIntensiveDistanceKm(asm
					.getTotalIntensiveDistanceKm());

			asmtTemp.setTotalDistanceMiles(asm.getTotalDistanceMiles());
			asmtTemp.setTotalNormalDistanceMiles(asm
					.getTotalNormalDistanceMiles());
			asmtTemp.setTotalIntensiveDistanceMiles(asm
					.getTotalIntensiveDistanceMiles());

			asmtTemp.setStrideWalkCm(asm.getStrideWalkCm());
			asmtTemp.setStrideRunCm(asm.getStrideRunCm());

			asmtTemp.setDeviceId(asm.getDeviceId());
			// Zero counts as "not sent": BMR, goal, goal unit and calorie goal fall back to the
			// current activity sensor settings, so a real zero from the server is never stored.
			// Those settings must be loaded before this runs.
			if (asm.getBMR() != 0) {
				asmtTemp.setBMR(asm.getBMR());
			} else {
				asmtTemp.setBMR(Constants.currentUserActivitySensorSettings
						.getBMR());
			}
			if (asm.getGoal() != 0) {
				asmtTemp.setGoal(asm.getGoal());
			} else {
				asmtTemp.setGoal(Constants.currentUserActivitySensorSettings
						.getGoal());
			}
			if (asm.getGoalUnit() != 0) {
				asmtTemp.setGoalUnit(asm.getGoalUnit());
			} else {
				asmtTemp.setGoalUnit(Constants.currentUserActivitySensorSettings
						.getGoalUnit());
			}
			if (asm.getCalorieGoal() != 0) {
				asmtTemp.setCalorieGoal(asm.getCalorieGoal());
			} else {
				asmtTemp.setCalorieGoal(Constants.currentUserActivitySensorSettings
						.getCalorieGoal());
			}
			asmtTemp.setIsPartiallyTransferData(asm.isIsPartiallyTransferData());

			asmtTemp.setComment(asm.getComment());
			String strCreatedDate_DATETIME = null;
			// Optional dates are converted only when present, so a null stays unset instead of
			// being formatted.
			if (asm.getCreatedDate() != null) {
				Date measurementDate = null;
				try {
					measurementDate = simpleDateFormat.parse(asm
							.getCreatedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strCreatedDate_DATETIME = simpleDateFormat1
						.format(measurementDate);
				asmtTemp.setCreatedDate(strCreatedDate_DATETIME);
			}
			String strUpdatedDate_DATETIME = null;
			if (asm.getUpdatedDate() != null) {
				Date measurementDate = null;
				try {
					measurementDate = simpleDateFormat.parse(asm
							.getUpdatedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strUpdatedDate_DATETIME = simpleDateFormat1
						.format(measurementDate);
				asmtTemp.setUpdatedDate(strUpdatedDate_DATETIME);
			}
			asmtTemp.setIsDeleted(asm.isIsDeleted());
			asmtTemp.setRevision(asm.getRevision());
			
			String strDeletedDate_DATETIME = null;
			if (asm.getDeletedDate() != null) {
				Date measurementDate = null;
				try {
					measurementDate = simpleDateFormat.parse(asm
							.getDeletedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strDeletedDate_DATETIME = simpleDateFormat1
						.format(measurementDate);
				asmtTemp.setDeletedDate(strDeletedDate_DATETIME);

			}
			
			if (asm.getGlobalTime() != null) {
				// Keeps the first 19 characters, the "yyyy-MM-ddTHH:mm:ss" part, dropping
				// fractions and any zone suffix. A shorter string throws
				// StringIndexOutOfBoundsException.
				asmtTemp.setGlobalTime(asm.getGlobalTime().substring(0, 19));
			}

			if (asm.getSource() != null) {
				asmtTemp.setSource(asm.getSource());
			}
			if (asm.getUpdatedSource() != null) {
				asmtTemp.setUpdatedSource(asm.getUpdatedSource());
			}
			newASMeasurements.add(asmtTemp);
		}
		return newASMeasurements;
	}

	private ArrayList<ASMeasurementDetail> parseASMeasurementDetails(
			ArrayList<ASMeasurementDetail> arrayList) {
		ArrayList<ASMeasurementDetail> newASMeasurementDetails = new ArrayList<>();
		for (ASMeasurementDetail asmd : arrayList) {
			ASMeasurementDetail asmdTemp = new ASMeasurementDetail();
			asmdTemp.setASMeasurementDetailId(asmd.getASMeasurementDetailId());
			asmdTemp.setASMeasurementID(asmd.getASMeasurementId());
			// Ownership is reassigned to the current user, as for measurements.
			asmdTemp.setUserId(Constants.USER_ID);

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String measurementDateStr = null;
			Date measurementDate = null;
			try {
				measurementDate = simpleDateFormat
						.parse(asmd.getMeasurementDate());

			} catch (ParseException e) {
				e.printStackTrace();
			}
			measurementDateStr = simpleDateFormat1.format(measurementDate);
			asmdTemp.setMeasurementDate(measurementDateStr);
			String measurementTimeStr = null;
			Date measurementTime = null;
			try {
				// The combined date-time takes precedence over the bare time and is cut to 19
				// characters before parsing. The bare time must itself follow the full 'T' pattern
				// to parse.
				if (asmd.getMeasurementTimeWithDate() != null) {
					measurementTime = simpleDateFormat.parse(asmd
							.getMeasurementTimeWithDate().substring(0, 19));
				} else if (asmd.getMeasurementTime() != null) {
					measurementTime = simpleDateFormat.parse(asmd
							.getMeasurementTime());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			measurementTimeStr = simpleDateFormat1.format(measurementTime);
			asmdTemp.setMeasurementTime(measurementTimeStr);

			asmdTemp.setNormalDuration(asmd.getNormalDuration());
			asmdTemp.setIntensiveDuration(asmd.getIntensiveDuration());
			asmdTemp.setStepWalked(asmd.getStepWalked());
			asmdTemp.setStepRun(asmd.getStepRun());
			asmdTemp.setDeviceId(asmd.getDeviceId());
			if (asmd.getComment() != null) {
				asmdTemp.setComment(asmd.getComment());
			}
			asmdTemp.setIncludeInGraph(asmd.isIncludeInGraph());
			asmdTemp.setIsAddedManually(asmd.isIsAddedManually());
			asmdTemp.setIsUpdatedManually(asmd.isIsUpdatedManually());
			String strCreatedDate_DATETIME = null;
			if (asmd.getCreatedDate() != null) {
				Date createdDate = null;
				try {
					createdDate = simpleDateFormat.parse(asmd
							.getCreatedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strCreatedDate_DATETIME = simpleDateFormat1
						.format(createdDate);
				asmdTemp.setCreatedDate(strCreatedDate_DATETIME);
			}
			String strUpdatedDate_DATETIME = null;
			if (asmd.getUpdatedDate() != null) {
				Date updatedDate = null;
				try {
					updatedDate = simpleDateFormat.parse(asmd
							.getUpdatedDate());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				strUpdatedDate_DATETIME = simpleDateFormat1
						.format(updatedDate);
				asmdTemp.setUpdatedDate(strUpdatedDate_DATETIME);
			}
			asmdTemp.setRevision(asmd.getRevision());
			
			String strDeletedDate_DATETIME = null;
			if(asmd.getDeletedDate() != null){
				Date deletedDate = null;
				try{
					deletedDate = simpleDateFormat.parse(asmd.getDeletedDate());
				}catch(ParseException e){
					e.printStackTrace();
				}
				strDeletedDate_DATETIME = simpleDateFormat1.format(deletedDate);
				asmdTemp.setDeletedDate(strDeletedDate_DATETIME);
			}
			asmdTemp.setIsDeleted(asmd.isIsDeleted());
			if (asmd.getGlobalTime() != null) {
				asmdTemp.setGlobalTime(asmd.getGlobalTime().substring(0, 19));
			}
			if (asmd.getSource() != null) {
				asmdTemp.setSource(asmd.getSource());
			}
			if (asmd.getUpdatedSource() != null) {
				asmdTemp.setUpdatedSource(asmd.getUpdatedSource());
			}
			newASMeasurementDetails.add(asmdTemp);
		}
		return newASMeasurementDetails;
	}

	/**
	 * Field-by-field copy of server settings. Dates are kept in the server's format, unlike
	 * measurement dates, which are reformatted.
	 */
	private ActivitySensorSettings parseActivitySensorSettingsFromJSONData(ActivitySensorSettings asSettings) {
		ActivitySensorSettings ass = new ActivitySensorSettings();
		ass.setGoalSteps(asSettings.getGoalSteps());
		ass.setStrideWalkCM(asSettings.getStrideWalkCM());
		ass.setStrideWalkFt(asSettings.getStrideWalkFt());
		ass.setStrideWalkInch(asSettings.getStrideWalkInch());
		ass.setStrideRunCM(asSettings.getStrideRunCM());
		ass.setStrideRunFt(asSettings.getStrideRunFt());
		ass.setStrideRunInch(asSettings.getStrideRunInch());
		ass.setWeightPound(asSettings.getWeightPound());
		ass.setWeightKg(asSettings.getWeightKg());
		ass.setGoalSleep(asSettings.getGoalSleep());
		ass.setAlarmHour(asSettings.getAlarmHour());
		ass.setAlarmMinute(asSettings.getAlarmMinute());
		ass.setGoalUnit(asSettings.getGoalUnit());
		ass.setBMR(asSettings.getBMR());
		ass.setCalorieBurnedPerStep(asSettings.getCalorieBurnedPerStep());
		ass.setActiveMode(asSettings.getActiveMode());
		ass.setAlarmStatus(asSettings.getAlarmStatus());
		ass.setOver100PctGoal(asSettings.getOver100PctGoal());
		ass.setCalorieGoal(asSettings.getCalorieGoal());
		// A missing MAC address becomes an empty string, so the copied value is never null.
		if (asSettings.getMacAddress() != null) {
			ass.setMacAddress(asSettings.getMacAddress());
		} else {
			ass.setMacAddress("");
		}

		ass.setRevision(asSettings.getRevision());
		ass.setRevisionCount(asSettings.getRevisionCount());
		
		// Null optional fields are skipped so the new object's defaults are kept.
		if(asSettings.getCreatedDate() != null){
			ass.setCreatedDate(asSettings.getCreatedDate());
		}
		if(asSettings.getUpdatedDate() != null){
			ass.setUpdatedDate(asSettings.getUpdatedDate());
		}
		if(asSettings.getDeletedDate() != null){
			ass.setDeletedDate(asSettings.getDeletedDate());
		}
		
		if(asSettings.getGlobalTime() != null){
			ass.setGlobalTime(asSettings.getGlobalTime());
		}
		if(asSettings.getUpdatedSource() != null){
			ass.setUpdatedSource(asSettings.getUpdatedSource());
		}
		if(asSettings.getSource() != null){
			ass.setSource(asSettings.getSource());
		}

		return ass;
	}
	
	/**
	 * Same copy rules as the activity sensor settings; only the target and revision fields are
	 * always copied.
	 */
	private WaterSettings parseWatertSettingsFromJSONData(WaterSettings waterSettings) {
		WaterSettings ws = new WaterSettings();
		ws.setTargetWater(waterSettings.getTargetWater());
		ws.setRevision(waterSettings.getRevision());
		ws.setRevisionCount(waterSettings.getRevisionCount());
		if(waterSettings.getCreatedDate() != null){
			ws.setCreatedDate(waterSettings.getCreatedDate());
		}
		if(waterSettings.getUpdatedDate() != null){
			ws.setUpdatedDate(waterSettings.getUpdatedDate());
		}
		if(waterSettings.getDeletedDate() != null){
			ws.setDeletedDate(waterSettings.getDeletedDate());
		}
		if(waterSettings.getGlobalTime() != null){
			ws.setGlobalTime(waterSettings.getGlobalTime());
		}
		if(waterSettings.getUpdatedSource() != null){
			ws.setUpdatedSource(waterSettings.getUpdatedSource());
		}
		if(waterSettings.getSource() != null){
			ws.setSource(waterSettings.getSource());
		}
		return ws;
	}
	
	/**
	 * Same copy rules. The kg and lb targets are both copied as given; neither is derived from the
	 * other.
	 */
	private WeightSettings parseWeightSettingsFromJSONData(WeightSettings weightSettings) {
		WeightSettings ws = new WeightSettings();
		ws.setTargetWeightKG(weightSettings.getTargetWeightKG());
		ws.setTargetWeightLB(weightSettings.getTargetWeightLB());
		ws.setRevision(weightSettings.getRevision());
		ws.setRevisionCount(weightSettings.getRevisionCount());
		if(weightSettings.getCreatedDate() != null){
			ws.setCreatedDate(weightSettings.getCreatedDate());
		}
		if(weightSettings.getUpdatedDate() != null){
			ws.setUpdatedDate(weightSettings.getUpdatedDate());
		}
		if(weightSettings.getDeletedDate() != null){
			ws.setDeletedDate(weightSettings.getDeletedDate());
		}
		if(weightSettings.getGlobalTime() != null){
			ws.setGlobalTime(weightSettings.getGlobalTime());
		}
		if(weightSettings.getUpdatedSource() != null){
			ws.setUpdatedSource(weightSettings.getUpdatedSource());
		}
		if(weightSettings.getSource() != null){
			ws.setSource(weightSettings.getSource());
		}
		return ws;
	}

}
