/*
 * Gathers app-wide static helpers that read and change shared static state held in Constants,
 * mostly the current user's profile, units, language and device settings. Cursor rows are turned
 * into escaped JSON text, measurement details are summed into one daily activity record, and
 * values are converted between units, times and date formats. Screen views are captured into
 * bitmaps, stacked, scaled and saved so they can be shared through a chooser. Device-tab clicks
 * pass through location and call/text permission checks before a screen opens, and the remove
 * methods reset stored settings, flags and preferences and ask the matching scanner service to
 * disconnect. Database helpers pair each openDatabase with closeDatabase in a finally block.
 */
package com.cydezo.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.R;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.sas80.ActivitySensorRemoveDeviceFragment;
import com.cydezo.healthcoach.sas80.SAS80RemoveDeviceActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Years;

/** 
* This is the utility file, which contains general utility mathods and functions which are used across the applciation
*/
public class Utilities
{

	private static final Logger			log									= LoggerFactory.getLogger(Utilities.class);
	private static final String			TAG									= "Utilities";

	/**
	 * Created lazily by getEventBusInstance, so every register and unregister call in this class
	 * goes through the one shared Otto bus.
	 */
	private static Bus					eventBus							= null;

	/**
	 * validation constants
	 */
	public static final String			TYPE_STRING							= "@String@";
	/**
	 * Markers placed inside the validateType strings given to the varargs getJSONString. An entry
	 * must contain both the column name and one marker, and a date entry puts its SimpleDateFormat
	 * pattern after the marker, as in "MeasurementDate@DATE@yyyy-MM-dd".
	 */
	public static final String			TYPE_NUMBER							= "@Number@";
	public static final String			TYPE_DATE							= "@DATE@";

	/**
	 * variable to define maximum width and height value to share the image
	 */
	private static final int			MAX_SIZE_FOR_SHARE_IMAGE_PIXEL_WIDTH_HEIGHT	= 720;

	/**
	 * Used by shareImage both as an intent extra key and as an options Bundle key for the shared
	 * file path. The value includes a trailing space, and the field is not final, so readers must
	 * use this same field rather than a copied literal.
	 */
	public static String				SHARE_REQUEST_BUNDLE_FILE_TAG				= "file ";																		//$NON-NLS-1$

	public static Bus getEventBusInstance()
	{
		// ThreadEnforcer.ANY lets Otto accept calls from any thread instead of only the main
		// thread. The bus is built on first use and kept for the life of the process.
		if (null == eventBus) eventBus = new Bus(ThreadEnforcer.ANY);
		return eventBus;
	}

	/**
	 * Method used to hide the soft keyboard
	 * 
	 * @param activity
	 *            : refers Activity
	 */
	public static void hideKeyboard(Activity activity)
	{
		if (activity != null)
		{
			try
			{
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					// When no view has focus, a fresh View built on the activity supplies the
					// window token. Any exception is swallowed, so hiding the keyboard never fails
					// the caller.
					View currentView = activity.getCurrentFocus();
					if (currentView == null) currentView = new View(activity);
					imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Method used to get dob in date midnight format
	 * 
	 * @return
	 */
	public static DateMidnight getDOBMidnight()
	{
		// Joda moves the parsed DOB, or the current date when it cannot be read, to midnight in
		// the default time zone.
		return new DateTime(getDOB()).toDateMidnight();
	}

	/**
	 * Method used to get DOB in date format
	 * 
	 * @return
	 */
	public static Date getDOB()
	{
		// Starts as the current time and is returned unchanged when DOB is empty or fails to
		// parse, so callers get an age near zero rather than an exception.
		Date date = new Date();
		try
		{
			if (Constants.DOB != null && !Constants.DOB.equals("") && Constants.DOB.length() > 0) //$NON-NLS-1$
				date = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(Constants.DOB);
		}
		catch (Exception e)
		{
			log.error(TAG + "_getDOB :" + e.getMessage()); //$NON-NLS-1$
		}
		return date;
	}

	/**
	 * Method used to convert fahrenheit into celsius
	 * 
	 * @param temperature
	 *            : temperature in fahrenheit
	 * @return Double
	 */
	public static Double getCelsiusFromFahrenheit(double temperature)
	{
		// Example: 98.6 degrees Fahrenheit gives (98.6 - 32) / 1.8 = 37.0; the inverse below turns
		// 37.0 back into 98.6.
		return ((temperature - 32) / 1.8);
	}

	/**
	 * Method used to convert celsius into fahrenheit
	 * 
	 * @param temperature
	 *            : temperature in celsius
	 * @return Double
	 */
	public static Double getFahrenheitFromCelsius(double temperature)
	{
		return ((temperature * 1.8) + 32);
	}

	/**
	 * Method used to store the settings of accelerometer in preferences
	 * 
	 * @param context
	 */
	public static void setPersonnelSettingInPreferences(Context context)
	{
		SharedPreferences mPreference;
		SharedPreferences.Editor mEditor;
		// Store personnel parameter in preference
		mPreference = context.getSharedPreferences("Watch_Setting_Profile", Context.MODE_PRIVATE);
		mEditor = mPreference.edit();
		if (Constants.currentUserActivitySensorSettings != null)
		{
			// Weight in pounds and height in centimetres are stored as ints multiplied by 100. So
			// 154.5 becomes 15450 and 175 becomes 17500, and digits beyond the second decimal are
			// truncated.
			int weightValue = (int) (Constants.currentUserActivitySensorSettings.getWeightPound() * 100);
			int heightValue = Constants.HeightCM * 100;
			boolean isMale = Constants.Gender == 1;
			boolean isMetric = Constants.METRIC_FORMAT.equals(Constants.METRIC);
			int age = Utilities.getAgeFromDOB();
			int goalSteps = Constants.currentUserActivitySensorSettings.getGoalSteps();
			int calorieGoal = Constants.currentUserActivitySensorSettings.getCalorieGoal();
			int goalSelect = 0;
			// Goal unit 0 is stored as selector 0, and every other goal unit as 2.
			if (Constants.currentUserActivitySensorSettings.getGoalUnit() == 0)
				goalSelect = 0;
			else
				goalSelect = 2;
			int walkStride = Constants.currentUserActivitySensorSettings.getStrideWalkCM();
			int runStride = Constants.currentUserActivitySensorSettings.getStrideRunCM();

			mEditor.putInt("Analog_Watch_Personal_Weight", weightValue);
			mEditor.putInt("Analog_Watch_Personal_Height", heightValue);
			mEditor.putBoolean("Analog_Watch_Personal_isMale", isMale);

			// Store metric setting in preference.
			mEditor.putBoolean("Analog_Watch_Personal_isMetric", isMetric);

			// Store age setting in preference.
			mEditor.putInt("Analog_Watch_Personal_Age", age);
			mEditor.putInt("Analog_Watch_Personal_Goal_Step", goalSteps);

			// Store Calorie goal in preference.
			mEditor.putInt("Analog_Watch_Personal_Goal_Calories", calorieGoal);
			mEditor.putInt("Analog_Watch_Personal_Goal_Select", goalSelect);
			// Store walk stride value in preference.
			mEditor.putInt("Analog_Watch_Personal_Walk_Stride", walkStride);
			// Store run stride value in preference.
			mEditor.putInt("Analog_Watch_Personal_Run_Stride", runStride);

		}
		mEditor.commit();
	}

	/**
	 * From Date of birth get age of user in year.
	 * 
	 * @return age.
	 */
	public static int getAgeFromDOB()
	{

		SimpleDateFormat formatter = null;
		// The pattern is chosen from the DOB text. A "T" with more than 21 characters means the
		// ISO form with milliseconds (23 characters), a "T" otherwise means the ISO form without
		// them (19 characters), and no "T" means a space-separated date and time.
		if (!TextUtils.isEmpty(Constants.DOB))
		{
			if (Constants.DOB.contains("T"))
				formatter = new SimpleDateFormat(Constants.DOB.length() > 21 ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());//$NON-NLS-1$
			else
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); //$NON-NLS-1$ 			
		}
		else
			formatter = new SimpleDateFormat("", Locale.getDefault()); //$NON-NLS-1$ 

		Date date = new Date();
		try
		{
			// With an empty DOB the empty-pattern formatter is never used: date stays the current
			// time and the age returned is 0. A parse failure is logged and also leaves the
			// current time.
			date = !TextUtils.isEmpty(Constants.DOB) ? formatter.parse(Constants.DOB) : new Date();
		}
		catch (ParseException e)
		{
			log.error(TAG + " getAgeFromDOB - error:" + Log.getStackTraceString(e)); //$NON-NLS-1$
		}

		// GraphUtilities counts the whole years from the parsed birth date up to now.
		return GraphUtilities.getYearsBetweenTwoDates(date, new Date());
	}

	/**
	 * To get the age from the user
	 * 
	 * @return int
	 */
	public static int getAge()
	{
		// Joda parses DOB as an ISO-8601 string, unlike getAgeFromDOB, which also accepts a
		// space-separated form. The result counts full years from the birth day's midnight to now.
		DateMidnight dob = new DateTime(Constants.DOB).toDateMidnight();
		Years age = Years.yearsBetween(dob, new DateTime());
		return age.getYears();
	}

	/**
	 * To get the date string
	 * 
	 * @param isFromStart
	 * @return string
	 */
	public static String stringFromDate(Date d, boolean isFromStart)
	{
		String dat = "";
		try
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);

			// Zeroing hour, minute and second gives the local start of that day, formatted as
			// "yyyy-MM-dd 00:00:00". Any failure, such as a null date, returns the empty string.
			if (isFromStart)
			{
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			}
			Date date = cal.getTime();

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); //$NON-NLS-1$

			dat = formatter.format(date);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dat;
	}

	/**
	 * register for events.
	 */
	public static void registerForEvents(Object object)
	{
		// Register and unregister must be paired per object on the shared bus, since Otto finds
		// subscriber methods on the registered instance itself.
		getEventBusInstance().register(object);
	}

	/**
	 * unregister for events.
	 */
	public static void unRegisterForEvents(Object object)
	{
		getEventBusInstance().unregister(object);
	}

	/**
	 * To get the JSONObject
	 * 
	 * @param context
	 * @param c
	 * @return string
	 */
	public static String getJSONString(Context context, Cursor c)
	{
		String jsonString = ""; //$NON-NLS-1$
		// Returns null for a null or empty cursor, and otherwise one JSON object whose quotes are
		// written as backslash-quote so the text can sit inside another quoted string. Columns of
		// every row are appended to the same object, so a multi-row cursor repeats keys.
		if (c != null && c.getCount() >= 1)
		{
			c.moveToFirst();
			jsonString = "{"; //$NON-NLS-1$
			while (!c.isAfterLast())
			{
				int count = c.getColumnCount();
				for (int i = 0; i < count; i++)
				{
					String _name = c.getColumnName(i);
					if (_name != null)
					{
						String _value = c.getString(i);
						if (_value != null)
						{
							// Values matching isNumeric are written unquoted. Several column names
							// are renamed on the way, for example BTFirmwareVersion becomes
							// firmwareVersion and BetteryLevel becomes batteryLevel.
							if (isNumeric(_value))
							{
								if (_name.equals("DeviceClassDurationSettingId")) //$NON-NLS-1$
								{
									// A duration setting id adds its own field plus a
									// DeviceDuration text looked up in the database, so each such
									// column opens and closes the database once.
									jsonString += "\\\"" + _name + "\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									jsonString += "\\\"DeviceDuration\\\":\\\"" + getDeviceDurationBP(Integer.parseInt(_value), context) + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								}
								else if (_name.equals("SugarLevel_mgdl")) //$NON-NLS-1$
								{
									jsonString += "\\\"SugarLevelMgDL\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									// The mg/dL reading is also flagged: 0 when between 20 and 630
									// inclusive, 1 otherwise, so 15 gives "IsInvalidData":1.
									jsonString += "\\\"IsInvalidData\\\":" + isInvalidValue(Integer.parseInt(_value)) + ","; //$NON-NLS-1$ //$NON-NLS-2$
								}
								else if (_name.equals("SugarLevel_mmol")) //$NON-NLS-1$
									jsonString += "\\\"SugarLevelMMOLL\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else if (_name.equals("IsTrusted")) //$NON-NLS-1$
									jsonString += "\\\"isTrusted\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else if (_name.equals("ScaleFirmwareVersion")) //$NON-NLS-1$
									jsonString += "\\\"scaleVersion\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else if (_name.equals("BTFirmwareVersion")) //$NON-NLS-1$
									jsonString += "\\\"firmwareVersion\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else if (_name.equals("BetteryLevel")) //$NON-NLS-1$
									jsonString += "\\\"batteryLevel\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else if (_name.equals("NoOfCreatedUsers")) //$NON-NLS-1$
									jsonString += "\\\"NoOfUsers\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else if (_name.equals("BetteryLevel")) //$NON-NLS-1$
									jsonString += "\\\"batteryLevel\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else if (_name.equals("DailyCalConsumption")) //$NON-NLS-1$
									jsonString += "\\\"DailyKKcal\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else
									jsonString += "\\\"" + _name + "\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							}
							else
							{
								// MeasurementTime itself is emitted as null, and its value moves
								// to MeasurementTimeWithDate in "yyyy-MM-dd'T'HH:mm:ss" form, or
								// an empty string if it does not parse.
								if (_name.equals("MeasurementTime")) //$NON-NLS-1$
								{
									jsonString += "\\\"" + _name + "\\\":null,"; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
									jsonString += "\\\"MeasurementTimeWithDate\\\":\\\"" + getMeasurementTimeWithDate(_value) + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								}
								else if (_name.equals("DeviceName")) //$NON-NLS-1$
									jsonString += "\\\"deviceName\\\":\\\"" + CommonDataHelper.escapeText(_value) + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
								else if (_name.equals("DailyCalConsumption")) //$NON-NLS-1$
									jsonString += "\\\"DailyKKcal\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								else
									jsonString += "\\\"" + _name + "\\\":\\\"" + CommonDataHelper.escapeText(_value) + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							}
						}
						else
						{
							// A null DailyCalConsumption concatenates the null value, which gives
							// "DailyKKcal":null. This matches the generic null branch but uses the
							// renamed key.
							if (_name.equals("DailyCalConsumption")) //$NON-NLS-1$
								jsonString += "\\\"DailyKKcal\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							else
								jsonString += "\\\"" + _name + "\\\":null,"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
				}

				c.moveToNext();
			}
			// Drops the comma left by the last appended field before closing the object; without
			// this the text would end with ",}".
			if (jsonString.endsWith(",")) jsonString = jsonString.substring(0, jsonString.length() - 1); //$NON-NLS-1$
			jsonString += "}"; //$NON-NLS-1$
			return jsonString;
		}
		return null;
	}

	/**
	 * Walks the rows the same way, but each validateType entry can force a column's type first. An
	 * entry with the column name and TYPE_NUMBER writes the value unquoted, TYPE_STRING quotes and
	 * escapes it, and TYPE_DATE reformats it. Matching uses contains, so a short column name
	 * matches any entry holding that text. Columns with no matching entry fall back to the
	 * two-argument rules, without its renames for firmware, battery, trust, user count and
	 * calories.
	 */
	public static String getJSONString(Context context, Cursor c, String... validateType)
	{
		String jsonString = ""; //$NON-NLS-1$
		if (c != null && c.getCount() >= 1)
		{
			c.moveToFirst();
			jsonString = "{"; //$NON-NLS-1$
			while (!c.isAfterLast())
			{
				int count = c.getColumnCount();
				for (int i = 0; i < count; i++)
				{
					String _name = c.getColumnName(i);
					if (_name != null)
					{
						String _value = c.getString(i);
						if (_value != null)
						{
							boolean isAdded = false;
							// Entries are tried in order and the break makes the first match win.
							// A column with no matching entry leaves isAdded false.
							for (String string : validateType)
							{
								if (string.contains(_name) && string.contains(TYPE_NUMBER))
								{
									jsonString += "\\\"" + _name + "\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									isAdded = true;
									break;
								}
								else if (string.contains(_name) && string.contains(TYPE_STRING))
								{
									jsonString += "\\\"" + _name + "\\\":\\\"" + CommonDataHelper.escapeText(_value) + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
									isAdded = true;
									break;
								}
								else if (string.contains(_name) && string.contains(TYPE_DATE))
								{
									// Splitting on the marker leaves the format pattern at index
									// 1, so "Time@DATE@HH:mm" yields "HH:mm".
									String[] stringsValues = string.split(TYPE_DATE);
									try
									{
										Date date = null;
										String stringDate = null;
										// DOB is taken from Constants.DOB as stored. Any other
										// date column is read as epoch milliseconds through
										// Double, so a decimal string such as "1500.0" is
										// accepted, and it is formatted in the default locale and
										// time zone. If the conversion fails, the raw value is
										// still written quoted.
										if (_name.equals("DOB")) //$NON-NLS-1$
											_value = Constants.DOB;
										else
										{
											date = new Date(Double.valueOf(_value).longValue());
											SimpleDateFormat sdf = new SimpleDateFormat(stringsValues[1], Locale.getDefault());
											stringDate = sdf.format(date);
											_value = stringDate;
										}
									}
									catch (Exception e)
									{
										Log.e(TAG, "getJSONString()", e); //$NON-NLS-1$
										log.error("getJSONString() - ", e); //$NON-NLS-1$
									}
									isAdded = true;
									jsonString += "\\\"" + _name + "\\\":\\\"" + _value + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
									break;
								}
							}

							if (!isAdded)
							{
								if (isNumeric(_value))
								{
									if (_name.equals("DeviceClassDurationSettingId")) //$NON-NLS-1$
									{
										jsonString += "\\\"" + _name + "\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										jsonString += "\\\"DeviceDuration\\\":\\\"" + getDeviceDurationBP(Integer.parseInt(_value), context) + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									}
									else if (_name.equals("SugarLevel_mgdl")) //$NON-NLS-1$
									{
										jsonString += "\\\"SugarLevelMgDL\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										jsonString += "\\\"IsInvalidData\\\":" + isInvalidValue(Integer.parseInt(_value)) + ","; //$NON-NLS-1$ //$NON-NLS-2$
									}
									else if (_name.equals("SugarLevel_mmol")) //$NON-NLS-1$
										jsonString += "\\\"SugarLevelMMOLL\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									else
										jsonString += "\\\"" + _name + "\\\":" + _value + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

								}
								else
								{
									if (_name.equals("MeasurementTime")) //$NON-NLS-1$
									{
										jsonString += "\\\"" + _name + "\\\":null,"; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
										jsonString += "\\\"MeasurementTimeWithDate\\\":\\\"" + getMeasurementTimeWithDate(_value) + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									}
									else
										jsonString += "\\\"" + _name + "\\\":\\\"" + CommonDataHelper.escapeText(_value) + "\\\","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								}
							}
						}
						else
							jsonString += "\\\"" + _name + "\\\":null,"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				c.moveToNext();
			}
			if (jsonString.endsWith(",")) jsonString = jsonString.substring(0, jsonString.length() - 1); //$NON-NLS-1$
			jsonString += "}"; //$NON-NLS-1$
			return jsonString;
		}
		return null;
	}

	/**
	 * To check whether a string is numeric or not
	 * 
	 * @param inputData
	 * @return boolean
	 */
	private static boolean isNumeric(String inputData)
	{
		// Accepts an optional sign, optional digits, an optional dot and at least one final digit.
		// "12", "-3.5" and ".5" match, while "1.", "1e5" and "" do not.
		return inputData.matches("[-+]?\\d*\\.?\\d+");
	}

	/**
	 * To get the record number from the data
	 * 
	 * @param i
	 * @return string
	 */
	public static String getRecordNumber(int i)
	{
		// Shifts the index by one and left-pads it with zeros to six digits, so 41 becomes
		// "000042". Numbers of seven or more digits are returned unpadded.
		i++;
		String str = "";
		int strLength = String.valueOf(i).length();
		if (strLength <= 6)
		{
			int charToAdd = 6 - strLength;
			for (int j = 0; j < charToAdd; j++)
			{
				str += "0";
			}
		}
		str += String.valueOf(i);
		return str;
	}

	/**
	 * To get the unit version number
	 * 
	 * @param i
	 * @return string
	 */
	public static String getVersionNumber(int i)
	{
		// Pads to three digits and prefixes "AN": 7 gives "AN007", 42 gives "AN042", and 1234
		// gives "AN1234".
		String version = "";
		int strLength = String.valueOf(i).length();
		if (strLength <= 3)
		{
			for (int j = 0; j < (3 - strLength); j++)
			{
				version += "0";
			}
		}
		version = "AN" + version + String.valueOf(i);
		return version;
	}

	/**
	 * To get the waterUnit from the glasses
	 * 
	 * @param glass
	 * @return double
	 */
	public static double getUnitWaterFromGlassesConsumed(int glass)
	{
		double val = 0;
		// Each glass counts as 0.25 units in metric mode and 8.5 units otherwise, so 4 glasses
		// give 1.0 or 34.0. getGlassesConsumedFromUnitWater inverts this.
		boolean isMetric = Constants.METRIC_FORMAT.equals(Constants.METRIC);
		if (isMetric)
			val = 0.25 * glass;
		else
			val = 8.5 * glass;
		return val;
	}

	/**
	 * To get the string value
	 * 
	 * @param d
	 * @return string
	 */
	public static String getUtcFormat(Date d, boolean isFromStart)
	{
		String dat = "";
		try
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			if (isFromStart)
			{
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			}
			Date date = cal.getTime();

			// Unlike stringFromDate, the zeroed start of day is the local one but the text is
			// rendered in UTC. So a local midnight east of UTC shows as a time on the previous
			// day.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			dat = formatter.format(date);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dat;
	}

	/**
	 * To get the glasses from the unit water
	 * 
	 * @param monitorUnitWater
	 * @return int
	 */
	public static int getGlassesConsumedFromUnitWater(double monitorUnitWater)
	{
		int val = 0;
		double result = 0;
		boolean isMetric = Constants.METRIC_FORMAT.equals(Constants.METRIC);
		if (isMetric)
			result = monitorUnitWater / 0.25;
		else
			result = monitorUnitWater / 8.5;

		// Rounds to the nearest glass: 1.1 in metric mode is 4.4 glasses and returns 4, while 1.2
		// is 4.8 and returns 5.
		val = (int) Math.round(result);
		return val;
	}

	/**
	 * To get the device duration
	 * 
	 * @param durationSettingId
	 * @return string
	 */
	private static String getDeviceDurationBP(int durationSettingId, Context context)
	{
		String val = null;

		SQLiteDatabase sqliteDb = null;
		Cursor cr = null;

		// Setting id 0 returns the constant "RESTOFTHEDAY" without touching the database. Other
		// ids read Duration for the current user and return null when no row matches.
		if (durationSettingId == 0)
			val = "RESTOFTHEDAY";
		else
		{
			sqliteDb = DatabaseManager.getInstance().openDatabase();
			try
			{
				String[] column = { "Duration" };
				cr = sqliteDb.query(
						"DeviceClassDurationSettings", column, "UserId=? and DeviceClassDurationSettingId=?", new String[] { Constants.USER_ID + "", durationSettingId + "" }, null, null, null, null);

				if (cr != null && cr.getCount() > 0)
				{
					cr.moveToFirst();
					val = cr.getString(cr.getColumnIndex("Duration"));
				}
			}
			finally
			{
				// The cursor and the shared database handle are released even if the query throws,
				// which keeps openDatabase and closeDatabase balanced.
				if (cr != null) cr.close();
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return val;
	}

	/**
	 * To get the invalid value of the glucose
	 * 
	 * @param value
	 * @return integer
	 */
	private static int isInvalidValue(int value)
	{
		// The range is inclusive: 20 and 630 are valid (0), while 19 and 631 are not (1).
		if (value >= 20 && value <= 630)
			// valid
			return 0;
		else
			// invalid value
			return 1;
	}

	/**
	 * To get the measurement date and time
	 * 
	 * @param tmpDateTime
	 * @return string
	 */
	private static String getMeasurementTimeWithDate(String tmpDateTime)
	{
		String formattedDate = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		try
		{
			// Converts the space-separated stored form to the ISO form with a "T", using the
			// default locale. Parse failures are logged and give the empty string.
			Date date = formatter.parse(tmpDateTime);
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			formattedDate = formatter.format(date);
		}
		catch (ParseException e)
		{
			Log.e(TAG, "getMeasurementTimeWithDate()", e);
			log.error("getMeasurementTimeWithDate() - ", e);
		}

		return formattedDate;
	}

	public static void writeToTempFile(String string)
	{
		try
		{
			string += "\n";
			// Appends the text plus a newline to one text file at the root of external storage,
			// creating the file on first use. Errors are ignored.
			File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "Temp" + ".txt");
			if (!f.exists()) f.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(f, true);
			outputStream.write(string.getBytes());
			outputStream.close();
			outputStream.flush();
		}
		catch (Exception ex)
		{
		}
	}

	public static void copyDatabaseToSdCard(Context context, String fileName)
	{
		try
		{
			// Copies the app database file into a subfolder of the app-specific external files
			// directory, named fileName plus ".db", 1 KB at a time. Nothing is copied when that
			// folder is not writable, and every error is swallowed.
			File backupDBPath = new File(context.getExternalFilesDir(null) + File.separator + "HealthManager"); //$NON-NLS-1$

			if (!backupDBPath.exists())
			{
				backupDBPath.mkdirs();
			}
			File currentDB = context.getDatabasePath("Obbetia.db");
			if (backupDBPath.canWrite())
			{

				FileInputStream fis = new FileInputStream(currentDB);

				String fName = fileName + ".db";
				File backupDB = new File(backupDBPath, fName);
				if (currentDB != null && currentDB.exists())
				{
					OutputStream output = new FileOutputStream(backupDB);

					byte[] buffer = new byte[1024];
					int length;
					while ((length = fis.read(buffer)) > 0)
					{
						output.write(buffer, 0, length);
					}
					output.flush();
					output.close();
					fis.close();
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Joins manufacturer, model, OS release, the app locale (with "-" in place of "_"), the system
	 * language-country read through getprop, and the Wi-Fi and mobile connectivity into
	 * "Key:value" pairs separated by "#".
	 */
	public static String getDeviceInfo(Context context)
	{
		// manufacturer model
		String deviceInfo = "Manufacturer:" + Build.MANUFACTURER + "#Model:" + Build.MODEL + "#Android Version:" + Build.VERSION.RELEASE + "#App Culture:" + Locale.getDefault().toString().replace("_", "-")
				+ "#Device Culture:" + getDefaultLocale() + "#Wi-fi:" + Utilities.haveWifi(context) + "#Mobile Data:" + Utilities.haveMobileDataConnection(context);
		return deviceInfo;
	}

	public static boolean haveMobileDataConnection(Context context)
	{
		// A device with no mobile network gets no NetworkInfo here, so it reports false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo cellularInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (cellularInfo != null && cellularInfo.isConnected());
	}

	public static boolean haveWifi(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (currentNetwork != null && currentNetwork.isConnected());
	}

	public static String getDefaultLocale()
	{
		String language = "", country = "";
		String res = "";
		Process p = null;
		try
		{
			// Reads two system properties through separate getprop processes and joins them as
			// "language-country". An IOException leaves the result empty.
			p = Runtime.getRuntime().exec(new String[] { "getprop", "persist.sys.language" });
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			language = stdInput.readLine();
			stdInput.close();
			p.destroy();
			p = Runtime.getRuntime().exec(new String[] { "getprop", "persist.sys.country" });
			BufferedReader stdInput2 = new BufferedReader(new InputStreamReader(p.getInputStream()));
			country = stdInput2.readLine();
			stdInput2.close();
			res = language + "-" + country;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		p.destroy();
		return res;
	}

	/**
	 * Estimates a daily basal value from the given weight and the profile's height, gender and
	 * age, with linear factors per gender. In metric mode, gender 1 with weight 70, height 175 and
	 * age 30 gives 962.57 + 66.473 + 875.58 - 202.65 = 1701.97, returned as 1701. Gender values
	 * other than 1 and 2 return 0.
	 */
	public static int getBMRKCal(double weight) throws ParseException
	{
		int height = 0;
		int age = 0;
		int gender = 0;
		double bmr = 0.0;
		boolean isMetric = Constants.METRIC_FORMAT.equals(Constants.METRIC);
		height = Constants.HeightCM;
		gender = Constants.Gender;
		DateMidnight dob = new DateTime(Constants.DOB).toDateMidnight();
		Years years = Years.yearsBetween(dob, new DateTime());
		age = years.getYears();
		if (isMetric)
		{
			if (gender == 1)
				bmr = (13.751 * weight) + 66.473 + (height * 5.0033) - (age * 6.755);
			else if (gender == 2)
				bmr = (9.463 * weight) + 655.0955 + (height * 1.8496) - (age * 4.6756);
		}
		else
		{
			// In non-metric mode the weight is multiplied by 2.205 and the height divided by 2.54
			// before the per-gender factors. Gender 1 with 70, 175 and 30 gives 961.60 + 66.473 +
			// 875.0 - 202.65 = 1700.42, returned as 1700.
			if (gender == 1)
				bmr = (weight * 2.205 * 6.23) + 66.473 + (height / 2.54 * 12.7) - (age * 6.755);
			else if (gender == 2)
				bmr = (weight * 2.205 * 4.35) + 655.0955 + (height / 2.54 * 4.7) - (age * 4.6756);
		}
		return (int) bmr;
	}

	/**
	 * To convert the time into minutes
	 * 
	 * @param time
	 * @return integer
	 */
	public static int convertTimeIntoMinutes(String time)
	{
		Date dateTime = null;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		int minutes = 0;
		// Null or empty text returns 0, and so does text that does not parse as "HH:mm". Otherwise
		// "07:30" becomes 7 * 60 + 30 = 450.
		if (time != null && time.length() > 0)
		{
			try
			{
				dateTime = formatter.parse(time);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return minutes;
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(dateTime);
			int hours = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			minutes = hours * 60 + min;

		}
		return minutes;
	}

	/**
	 * to convert the minutes into time
	 * 
	 * @param minutes
	 * @return string
	 */
	public static String convertMinutesIntoTime(int minutes, boolean isSingleDigit)
	{
		// Hours past 23 are wrapped back into 0..23. So 1500 minutes gives 25 hours, wrapped to 1,
		// which shows "01:00" with isSingleDigit true and "1:00" with false. Single-digit minutes
		// are padded.
		int m = minutes % 60;
		int h = minutes / 60;

		if (h > 23)
			while (h > 23)
			{
				h = h - 24;
			}

		String finalHour = String.valueOf(h);
		String finalMin = String.valueOf(m);
		if (finalHour.length() != 2 && isSingleDigit) finalHour = "0" + finalHour;
		if (finalMin.length() != 2) finalMin = "0" + finalMin;

		return finalHour + ":" + finalMin;
	}

	/**
	 * 
	 * @param waketime
	 * @param isSingleDigit
	 * @return
	 */
	public static String convertMinutesIntoHour(int waketime, boolean isSingleDigit)
	{
		// Uses the same hour wrap as convertMinutesIntoTime but returns only the hour, so 1500
		// gives "01" or "1".
		int h = waketime / 60;

		if (h > 23)
			while (h > 23)
			{
				h = h - 24;
			}

		String finalHour = String.valueOf(h);
		if (finalHour.length() != 2 && isSingleDigit) finalHour = "0" + finalHour;

		return finalHour;
	}

	/**
	 * 
	 * @param waketime
	 * @param isSingleDigit
	 * @return
	 */
	public static String convertMinutesIntoMinutes(int waketime, boolean isSingleDigit)
	{
		// Returns only the minute part, padded to two digits, so 1505 gives "05"; the
		// isSingleDigit flag does not change the result.
		int m = waketime % 60;

		String finalMin = String.valueOf(m);
		if (finalMin.length() != 2) finalMin = "0" + finalMin;

		return finalMin;
	}

	/**
	 * 
	 * @param asMeasurements
	 * @param measurementDate
	 * @return
	 */
	public static ASMeasurement getASMeasurementsToInsert(ArrayList<ASMeasurementDetail> asMeasurements, String measurementDate)
	{
		// Sums walked and run steps and normal and intensive durations over the details whose date
		// equals measurementDate. It then derives totals, distances, smile level and calories from
		// the current user's activity sensor settings. The id, user id and comment come from the
		// first detail in the list, so the list must be non-empty.
		ASMeasurement asMeasurementToInsert = new ASMeasurement();
		for (ASMeasurementDetail asMeasurementDetail : asMeasurements)
		{
			if (asMeasurementDetail.getMeasurementDate().equals(measurementDate))
			{
				asMeasurementToInsert.setTotalStepsWalked(asMeasurementToInsert.getTotalStepsWalked() + asMeasurementDetail.getStepWalked());
				asMeasurementToInsert.setTotalStepsRun(asMeasurementToInsert.getTotalStepsRun() + asMeasurementDetail.getStepRun());
				asMeasurementToInsert.setTotalIntensiveDuration(asMeasurementToInsert.getTotalIntensiveDuration() + asMeasurementDetail.getIntensiveDuration());
				asMeasurementToInsert.setTotalNormalDuration(asMeasurementToInsert.getTotalNormalDuration() + asMeasurementDetail.getNormalDuration());
			}
		}
		// Total steps set the smile level against the goal steps. Distances use walked steps with
		// the walk stride and run steps with the run stride.
		int tottalStepsCount = asMeasurementToInsert.getTotalStepsRun() + asMeasurementToInsert.getTotalStepsWalked();
		int totalDuration = asMeasurementToInsert.getTotalNormalDuration() + asMeasurementToInsert.getTotalIntensiveDuration();
		asMeasurementToInsert.setSmileLevel(getSmileRewadBasedOnTotalStepsWalked(tottalStepsCount, Constants.currentUserActivitySensorSettings.getGoalSteps()));
		asMeasurementToInsert.setTotalSteps(tottalStepsCount);
		asMeasurementToInsert.setTotalDuration(totalDuration);
		asMeasurementToInsert.setASMeasurementId(asMeasurements.get(0).getASMeasurementID());
		asMeasurementToInsert.setUserId(asMeasurements.get(0).getUserId());
		asMeasurementToInsert.setTotalNormalDistanceKm(getDistanceBasedOnStepsWalked(asMeasurementToInsert.getTotalStepsWalked(), Constants.currentUserActivitySensorSettings.getStrideWalkCM()));
		asMeasurementToInsert.setTotalIntensiveDistanceKm(getDistanceBasedOnStepsWalked(asMeasurementToInsert.getTotalStepsRun(), Constants.currentUserActivitySensorSettings.getStrideRunCM()));
		asMeasurementToInsert.setTotalDistanceKm(asMeasurementToInsert.getTotalNormalDistanceKm() + asMeasurementToInsert.getTotalIntensiveDistanceKm());
		asMeasurementToInsert.setTotalNormalDistanceMiles(Utilities.convertKmToMiles(asMeasurementToInsert.getTotalNormalDistanceKm()));
		asMeasurementToInsert.setTotalIntensiveDistanceMiles(Utilities.convertKmToMiles(asMeasurementToInsert.getTotalIntensiveDistanceKm()));
		asMeasurementToInsert.setTotalDistanceMiles(Utilities.convertKmToMiles(asMeasurementToInsert.getTotalDistanceKm()));
		asMeasurementToInsert.setStrideWalkCm(Constants.currentUserActivitySensorSettings.getStrideWalkCM());
		asMeasurementToInsert.setStrideRunCm(Constants.currentUserActivitySensorSettings.getStrideRunCM());
		asMeasurementToInsert.setMeasurementDate(measurementDate);
		asMeasurementToInsert.setFatBurntGram(0.0);
		asMeasurementToInsert.setFatBurntOunce(0.0);
		asMeasurementToInsert.setGoalUnit(Constants.currentUserActivitySensorSettings.getGoalUnit());
		// The calorie goal is copied only when the goal unit is Calories; the step goal is copied
		// in every case.
		if (Constants.currentUserActivitySensorSettings.getGoalUnit() == Enumeration.GoalUnit.Calories.getValue())
			asMeasurementToInsert.setCalorieGoal(Constants.currentUserActivitySensorSettings.getCalorieGoal());
		asMeasurementToInsert.setGoal(Constants.currentUserActivitySensorSettings.getGoalSteps());
		asMeasurementToInsert.setBMR(Constants.currentUserActivitySensorSettings.getBMR());
		// The long product equals BMR times 1,000,000: BMR 1800 gives 1800 * 100 * 1440 / 18 * 125
		// = 1,800,000,000. Adding calories per step times total steps and dividing by 1,000,000
		// gives 1800 plus the step part. That sum is stored divided by 1000, which is 1.8 for zero
		// steps.
		long Basal_Metabolic_Rate = (long)((asMeasurementToInsert.getBMR() * 100) * (24 * 60) / 18.0) * 125L;
		double totalCal = (Basal_Metabolic_Rate + (Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * asMeasurementToInsert.getTotalSteps())) / 1000000F;
		asMeasurementToInsert.setDailyCalConsumption(totalCal/1000);
		asMeasurementToInsert.setComment(asMeasurements.get(0).getComment());
		return asMeasurementToInsert;
	}

	public static int getSmileRewadBasedOnTotalStepsWalked(int tottalStepsCount, int goal)
	{
		// Splits the goal into thirds using integer division. With goal 9000 the gap is 3000:
		// under 3000 gives Level0, 3000 to 6000 Level1, 6001 to 9000 Level2, and above 9000
		// Level3. A goal under 3 makes the gap 0, so 0 steps already reach Level1.
		int stepGap = goal/3;
		int smileReward = Enumeration.SmileReward.Level0.getValue();
		if(tottalStepsCount < stepGap)
			smileReward = Enumeration.SmileReward.Level0.getValue();
		else if(tottalStepsCount >= stepGap && tottalStepsCount <= stepGap*2)
			smileReward = Enumeration.SmileReward.Level1.getValue();
		else if(tottalStepsCount > stepGap*2 && tottalStepsCount <= goal)
			smileReward = Enumeration.SmileReward.Level2.getValue();
		else if(tottalStepsCount > goal)
			smileReward = Enumeration.SmileReward.Level3.getValue();
		
		return smileReward;
	}
	
	
	/**
	 * Runs the same computation as getBMRKCal and returns the truncated basal value for the given
	 * weight, using the profile's height, gender and age in whole years.
	 */
	public static int calculateBMR(double weight) throws ParseException
	{
		int height = 0;
		int age = 0;
		int gender = 0;
		double bmr = 0.0;
		boolean isMetric = Constants.METRIC_FORMAT.equals(Constants.METRIC);
		height = Constants.HeightCM;
		gender = Constants.Gender;
		DateMidnight dob = new DateTime(Constants.DOB).toDateMidnight();
		Years years = Years.yearsBetween(dob, new DateTime());
		age = years.getYears();
		if (isMetric)
		{
			if (gender == 1)
				bmr = (13.751 * weight) + 66.473 + (height * 5.0033) - (age * 6.755);
			else if (gender == 2)
				bmr = (9.463 * weight) + 655.0955 + (height * 1.8496) - (age * 4.6756);
		}
		else
		{
			if (gender == 1)
				bmr = (weight * 2.205 * 6.23) + 66.473 + (height / 2.54 * 12.7) - (age * 6.755);
			else if (gender == 2)
				bmr = (weight * 2.205 * 4.35) + 655.0955 + (height / 2.54 * 4.7) - (age * 4.6756);
		}
		return (int) bmr;
	}

	public static String getUncaughtExceptionLog()
	{
		String strLog = "";
		// Reads a crash report file from an app folder on external storage and joins its lines
		// without separators. The file is deleted after a successful read, so each report is
		// returned once; with no file the result is "".
		String directory = Environment.getExternalStorageDirectory() + File.separator;
		File backupDBPath = new File(directory + "HealthManager" + File.separator); //$NON-NLS-1$
		File lastCrashFile = new File(backupDBPath, "crash_report.txt");

		if (lastCrashFile.exists())
		{
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(lastCrashFile));
				String deviceLog = reader.readLine();
				while (deviceLog != null)
				{
					strLog += deviceLog;
					deviceLog = reader.readLine();
				}
				reader.close();
				lastCrashFile.delete();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return strLog;
	}

	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The comparison is case-sensitive. Manufacturer "maker" with model "maker one" gives
		// "Maker one", and with model "one" gives "Maker one" as well.
		if (model.startsWith(manufacturer))
		{
			return capitalize(model);
		}
		else
		{
			return capitalize(manufacturer) + " " + model;
		}
	}

	public static String getAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}

	private static String capitalize(String str)
	{
		if (str == null || str.length() == 0)
		{
			return "";
		}
		// Only the first character is upper-cased; null or empty input gives "".
		char first = str.charAt(0);
		if (Character.isUpperCase(first))
		{
			return str;
		}
		else
		{
			return Character.toUpperCase(first) + str.substring(1);
		}
	}

	/**
	 * getCurrentVersion. This will return the version of application
	 * 
	 * @param context
	 * @return
	 */

	public static String getCurrentApplicationVersion(Context context)
	{
		String version = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try
		{
			// Reads the versionName of this package. If the lookup fails, the empty string is
			// returned.
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}

	public static String getLocalizedTextForGlucoseSugarLevel(Context context, double value, String unit)
	{
		String diaplayText = "";
		// For "mg_dL", values up to 20 show the low label, values above 630 the high label, and
		// the rest the rounded number, so 120.6 shows "121".
		if (unit.equals("mg_dL"))
		{
			if (value <= 20)
				diaplayText = context.getString(R.string.Glucose_SugarLevel_Low);
			else if (value > 630)
				diaplayText = context.getString(R.string.Glucose_SugarLevel_High);
			else
				diaplayText = String.valueOf(Math.round(value));
		}
		else
		{
			// Any other unit is first rounded to one decimal, so 1.14 becomes 1.1 and shows the
			// low label. Values above 35.0 show the high label. The rest are formatted with
			// grouping in the locale from Constants.LANGUAGE, so 5.56 shows "5.6" or "5,6".
			double mmolValue = Math.round(value * 10) / 10.0;
			if (mmolValue <= 1.1)
				diaplayText = context.getString(R.string.Glucose_SugarLevel_Low);
			else if (mmolValue > 35.0)
				diaplayText = context.getString(R.string.Glucose_SugarLevel_High);
			else
				diaplayText = String.format(Utilities.getLocale(Constants.LANGUAGE), "%,.1f", mmolValue);
		}

		return diaplayText;
	}

	/**
	 * To get the title of a device class from its prefix (DeviceClasses.DeviceClassPrefix)
	 * 
	 * @param deviceClassPrefix
	 * @param context
	 * @return string
	 */
	public static String getTitleFromDeviceClass(String deviceClassPrefix, Context context)
	{
		// Prefixes are compared ignoring case. An unknown prefix is returned unchanged as its own
		// title.
		if ("Scale".equalsIgnoreCase(deviceClassPrefix))
			return context.getString(R.string.lblWeight);
		else if ("BloodPressure".equalsIgnoreCase(deviceClassPrefix))
			return context.getString(R.string.lblBloodPressure);
		else if ("BloodGlucose".equalsIgnoreCase(deviceClassPrefix))
			return context.getString(R.string.lblBloodGlucose);
		else if ("Activity".equalsIgnoreCase(deviceClassPrefix))
			return context.getString(R.string.lbl_Activity);
		else if ("Sleep".equalsIgnoreCase(deviceClassPrefix))
			return context.getString(R.string.lblSleep);
		else if ("PulseOximeter".equalsIgnoreCase(deviceClassPrefix))
			return context.getString(R.string.lblPulseOxi);
		else if ("Temperature".equalsIgnoreCase(deviceClassPrefix))
			return context.getString(R.string.lblTempreture);
		else if ("Water".equalsIgnoreCase(deviceClassPrefix))
			return context.getString(R.string.lblWater);
		return deviceClassPrefix;
	}

	public static Locale getLocale(String lang)
	{
		// "de-DE" or "de_DE" is split into language and country. Text with neither separator falls
		// back to language "en" with country "En". Text with a separator needs a part on both
		// sides, because index 1 is read.
		String datais[] = { "en", "En" };

		if (lang.contains("-"))
			datais = lang.split("-");
		else if (lang.contains("_")) datais = lang.split("_");

		return new Locale(datais[0], datais[1]);
	}

	public static void setLocale(String lang, Context context)
	{
		// Sets the JVM default locale and pushes it into the resources configuration, so strings
		// loaded afterwards from this context resolve in that locale.
		Locale localeobj = getLocale(lang);
		Locale.setDefault(localeobj);
		Configuration config = context.getResources().getConfiguration();

		config.locale = localeobj;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	public static void setLocale(Locale localeobj, Context context)
	{
		Locale.setDefault(localeobj);
		Configuration config = context.getResources().getConfiguration();

		config.locale = localeobj;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	public static void checkAddedBluetoothDevices()
	{

		try
		{
			// Loads the current user's trusted devices. The flag becomes true as soon as one
			// device name is in the fixed Bluetooth list; otherwise it is true only when the
			// activity sensor settings hold a non-empty MAC address. The user id is concatenated
			// into the SQL text.
			String query = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers FROM Devices as D " + "join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId "
					+ "Where DCR.UserId = " + Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1  Order By D.DeviceID";

			String dbName = "";
			boolean isBTAdded = false;
			SQLiteDatabase sqLiteDB = DatabaseManager.getInstance().openDatabase();
			Cursor cr = sqLiteDB.rawQuery(query, null);
			if (cr != null && cr.moveToFirst())
			{
				while (!cr.isAfterLast())
				{
					dbName = cr.getString(cr.getColumnIndex("DeviceName"));
					if (dbName.equals("SBF75") || dbName.equals("SBF76") || dbName.equals("SBF77") || dbName.equals("SAS75") || dbName.equals("SBM68") || dbName.equals("SBM67") || dbName.equals("SBM37")
							|| dbName.equals("SBC53") || dbName.equals("SFT76") || dbName.equals("SPO55") || dbName.equals("SBM69") || dbName.equals("SFT81"))
					{
						Constants.isBluetoothDevicesAdded = true;
						isBTAdded = true;
						break;
					}
					cr.moveToNext();
				}
			}
			cr.close();
			if (!isBTAdded)
			{
				if (Constants.currentUserActivitySensorSettings.getMacAddress() != null && Constants.currentUserActivitySensorSettings.getMacAddress().length() > 0)
					Constants.isBluetoothDevicesAdded = true;
				else
					Constants.isBluetoothDevicesAdded = false;
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "showSelectedDevices : " + ex);
		}
		finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	public static void checkAddedNfcDevices()
	{
		try
		{
			// Runs the same trusted-device query, but only one device name sets the NFC flag, and
			// no match clears it.
			String query = "SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers FROM Devices as D " + "join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId "
					+ "Where DCR.UserId = " + Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1  Order By D.DeviceID";

			String displayName = "";
			boolean isNfcAdded = false;
			SQLiteDatabase sqLiteDB = DatabaseManager.getInstance().openDatabase();
			Cursor cr = sqLiteDB.rawQuery(query, null);
			if (cr != null && cr.moveToFirst())
			{
				while (!cr.isAfterLast())
				{
					displayName = cr.getString(cr.getColumnIndex("DeviceName"));
					if (displayName.equals("BM75"))
					{
						Constants.isNfcDevicesAdded = true;
						isNfcAdded = true;
						break;
					}
					cr.moveToNext();
				}
			}
			cr.close();
			if (!isNfcAdded) Constants.isNfcDevicesAdded = false;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "showSelectedDevices : " + ex);
		}
		finally
		{
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	public static int getStringWidth(String text)
	{
		int width = 0;
		// Measures text at size 12 in the default typeface. The width comes from the tight glyph
		// bounds, not the advance, and null or empty text gives 0.
		if (text != null && text.length() > 0)
		{
			Rect bounds = new Rect();
			Paint textPaint = new Paint();
			textPaint.setTextSize(12.0f);
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			width = bounds.width();
		}
		return width;
	}

	public static boolean isBatteryLevelDialogNeedToShow(float weightKG, int currentImp, ScaleMeasurement measurementValues)
	{
		// Only battery levels from 6 to 75 inclusive can trigger. Because && binds before ||, the
		// inner test is either a zero impedance with positive weight, or a previous measurement
		// whose impedance is at least 300 lower while the current one is above 1000. For example,
		// battery 50, current 1400 and previous 1000 give true. A null previous measurement always
		// returns false.
		if (Constants.currentBatteryLevel >= 6.0f && Constants.currentBatteryLevel <= 75.0f)
		{
			if (currentImp == 0 && weightKG > 0
					|| measurementValues != null && currentImp - measurementValues.getImpedance() >= 300 && currentImp > 1000)
			{
				if (measurementValues != null) return true;
			}
		}

		return false;
	}

	public static String getFormattedConnectionStatusTime(Date inputDate, boolean showDate)
	{
		String formattedTime = "";
		Date date = new Date();
		// Only past dates are formatted; now or later gives "".
		if (inputDate.getTime() < date.getTime())
		{
			long diff = date.getTime() - inputDate.getTime();
			// Counts whole 24-hour periods, so "today" here means within the last 24 hours rather
			// than the same calendar day. A time 30 hours ago counts as 1 and shows the date with
			// a two-digit year.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			if (diffDays == 0)
			{
				SimpleDateFormat spfTime = null;
				// The pattern follows the prefix of TIME_FORMAT: "24" gives HH:mm and "12" gives
				// hh:mm with AM/PM, optionally preceded by DATE_FORMAT and a comma.
				if (Constants.TIME_FORMAT.startsWith("24"))
					spfTime = new SimpleDateFormat(showDate ? Constants.DATE_FORMAT + ", HH:mm" : "HH:mm", Locale.getDefault());
				else if (Constants.TIME_FORMAT.startsWith("12"))
					spfTime = new SimpleDateFormat(showDate ? Constants.DATE_FORMAT + ", hh:mm a" : "hh:mm a", Locale.getDefault());
				formattedTime += spfTime.format(inputDate);
			}
			else
			{
				// Replacing "yyyy" with "yy" turns "dd.MM.yyyy" into "dd.MM.yy".
				SimpleDateFormat simpleDate = new SimpleDateFormat(Constants.DATE_FORMAT.replace("yyyy", "yy"), Locale.getDefault());
				formattedTime += simpleDate.format(inputDate);
			}
		}

		return formattedTime;
	}

	public static String getFormattedConnectionStatusTime(Date inputDate)
	{
		return getFormattedConnectionStatusTime(inputDate, false);
	}

	/**
	 * Utility method to check if internet to be used as per settings
	 * 
	 * @param ctx
	 * @return true(if internet to be used internet as per settings) false (if internet should be off and to be used acc. to settings)
	 */
	public static boolean isInternetTobeUsed(Context ctx)
	{
		boolean isInternetTobeUsed = false;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			database = DatabaseManager.getInstance().openDatabase();
			// check the database settings and hence return true or false
			cursor = database.rawQuery("SELECT IsAutoSync, Wireless, MobileDataConnection FROM UserSyncSettings WHERE UserId=" + Constants.USER_ID, null);
			// With a settings row, auto sync must be on and at least one enabled transport, Wi-Fi
			// or mobile data, must be connected. Without a row, or if reading fails, any connected
			// transport is enough.
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst())
			{
				// Is internet turned on in settings
				if (cursor.getInt(cursor.getColumnIndex("IsAutoSync")) > 0)
				{
					// Is wifi turned on in settings and device's wifi is also on
					if ((cursor.getInt(cursor.getColumnIndex("Wireless")) > 0 && haveWifi(ctx))
							// OR is mobile/cellular turned on in settings and device's mobile/telephone's is also on
							|| (cursor.getInt(cursor.getColumnIndex("MobileDataConnection")) > 0 && haveMobileDataConnection(ctx)))
					{
						isInternetTobeUsed = true;
					}
				}
			}
			else
			{
				// settings not available - hence use the one avilable
				isInternetTobeUsed = haveMobileDataConnection(ctx) || haveWifi(ctx);
			}
		}
		catch (Exception ex)
		{
			log.error(TAG, "isInternetTobeUsed", ex);
			isInternetTobeUsed = haveMobileDataConnection(ctx) || haveWifi(ctx);
		}
		finally
		{
			if (null != cursor && !cursor.isClosed()) cursor.close();
			if (null != database) DatabaseManager.getInstance().closeDatabase();
		}

		return isInternetTobeUsed;
	}

	/**
	 * 
	 * @param pixels
	 * @return
	 */
	public static float pixelsToSp(Context context, float pixels)
	{
		// Divides by scaledDensity, which includes the user's font scale, so 30 px at scaled
		// density 3.0 gives 10 sp.
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return pixels / scaledDensity;
	}

	/**
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static float dpToPx(Context context, int dp)
	{
		try
		{
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// densityDpi / 160 is the pixels per dp, so 10 dp at 480 dpi is 30 px. On failure the
			// dp value is returned unchanged.
			float px = dp * (metrics.densityDpi / 160f);
			return px;
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage());
		}
		return dp;
	}

	/**
	 * 
	 * @param context
	 * @param px
	 * @return
	 */
	public static int pxToDp(Context context, int px)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Reverses dpToPx with rounding: 31 px at 480 dpi is 31 / 3 = 10.33, returned as 10.
		int dp = Math.round(px / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	/**
	 * 
	 * @param v
	 * @return
	 */
	public static Bitmap getScreenShot(View v, boolean isAppendHeader)
	{
		// The header variant adds 200 pixels of height, which drawImage leaves white below the
		// drawn view.
		int height = isAppendHeader ? 200 : 0;
		return drawImage(v, height);
	}

	public static Bitmap getScreenShot(View v)
	{
		return getScreenShot(v, false);
	}

	/**
	 * 
	 * @param context
	 * @param bitmap
	 * @param fileName
	 * @param isCache
	 * @return
	 * @throws Exception
	 */
	public static String saveBitmapToFile(Context context, Bitmap bitmap, String fileName, boolean isCache) throws IOException, Exception
	{
		// A null bitmap returns null. Without isCache the file is written under a screenshots
		// folder on external storage with the exact name. With isCache, a temp file in the
		// external cache uses the text before the last dot as prefix and the rest as suffix, so
		// the name needs a dot.
		if (bitmap == null) return null;
		File f = null;
		try
		{
			if (!isCache)
			{
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HealthForYou" + "/Screenshots";
				File directory = new File(path);
				if (!directory.exists()) directory.mkdirs();
				f = new File(path, fileName);
			}
			else
				f = File.createTempFile(fileName.substring(0, fileName.lastIndexOf(".")), fileName.substring(fileName.lastIndexOf(".")), context.getExternalCacheDir());

			FileOutputStream fos = new FileOutputStream(f);
			// PNG is lossless, so the quality value 85 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
			fos.flush();
			fos.close();
		}

		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw e;
		}
		return f != null ? f.getPath() : null;
	}

	/**
	 * 
	 * @param view
	 * @param extraHeight
	 * @return
	 */
	public static Bitmap drawImage(View view, int extraHeight)
	{
		Bitmap snapshot = null;

		// Returns null when the view has no size yet, for example before layout. Otherwise the
		// bitmap is filled white first, so transparent parts of the view come out white.
		int width = view.getWidth();
		int height = view.getHeight() + extraHeight;
		if (width > 0 && height > 0)
		{
			snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(snapshot);
			canvas.drawColor(Color.WHITE);
			canvas.save();
			canvas.translate(0, 0);
			view.draw(canvas);
			canvas.restore();
		}
		return snapshot;
	}

	/**
	 * 
	 * @param view
	 * @return
	 */
	private static Bitmap drawImageForView(View view)
	{
		Bitmap snapshot = null;
		int w = 0;
		int h = 0;
		try
		{
			int minConstraint = 0;
			// When both layout-param sizes are positive, the view's current bounds are used.
			// Otherwise the view is measured and laid out at its measured size, and the capture
			// uses that size. Any failure returns null.
			w = view.getLayoutParams().width;
			h = view.getLayoutParams().height;
			if (w > minConstraint && h > minConstraint)
			{
				// if layout params values are present
				view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			}
			else
			{
				// bind to parent means -1 like wrapcontent fill parent.
				view.measure(-1, -1);
				w = w > minConstraint ? w : view.getMeasuredWidth();
				h = h > minConstraint ? h : view.getMeasuredHeight();
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			}

			snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(snapshot);
			view.draw(canvas);
		}
		catch (Exception e)
		{
			log.error("");
		}
		return snapshot;
	}

	private static Bitmap drawImageForReSize(Bitmap bitmap, int MAX_SIZE_FOR_SHARE_IMAGE_PIXEL_WIDTH_HEIGHT) throws Exception
	{
		// Dimensions
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		int dWidth = bWidth;
		int dHeight = bHeight;

		// Determine how to resize: width or height
		float ratio = (float) bWidth / (float) bHeight;
		// Scales the longer side to the given maximum and keeps the aspect ratio, truncating the
		// shorter side. So 1080 x 2400 has ratio 0.45 and becomes 324 x 720, and a square becomes
		// 720 x 720. Smaller images are scaled up too.
		if (ratio > 1)
		{
			dWidth = MAX_SIZE_FOR_SHARE_IMAGE_PIXEL_WIDTH_HEIGHT;
			dHeight = (int) (dWidth / ratio);
		}
		else
		{
			dHeight = MAX_SIZE_FOR_SHARE_IMAGE_PIXEL_WIDTH_HEIGHT;
			dWidth = (int) (dHeight * ratio);

		}

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dWidth, dHeight, true);
		return scaledBitmap;

	}

	/**
	 * 
	 * @param horizontally
	 * @param parts
	 * @return
	 */
	public static Bitmap combineBitmap(boolean horizontally, ArrayList<Bitmap> parts)
	{
		// Stacks the parts in list order along one axis. The canvas is as long as all parts
		// together and as wide, or high, as the largest part. Stacked vertically, 1000 x 800 and
		// 1080 x 200 give 1080 x 1000. The list must be non-empty.
		int fullLength = 0;
		for (Bitmap bitmap : parts)
		{
			fullLength += horizontally ? bitmap.getWidth() : bitmap.getHeight();
		}
		int maxSize = 0;
		for (Bitmap b : parts)
		{
			if (maxSize < (!horizontally ? b.getWidth() : b.getHeight()))
			{
				if (!horizontally)
					maxSize = b.getWidth();
				else
					maxSize = b.getHeight();
			}

		}
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmapCombined = Bitmap.createBitmap(horizontally ? fullLength : maxSize, horizontally ? maxSize : fullLength, bitmapConfig);

		Canvas canvas = new Canvas(bitmapCombined);
		// The offset for the second part is read before any stretch; that is correct because the
		// stretch only changes the cross dimension.
		int comulativeLength = horizontally ? parts.get(0).getWidth() : parts.get(0).getHeight();
		// Only the first part is stretched to the full cross size, and the stretched copy replaces
		// it in the caller's list. Later parts keep their size and are drawn from the leading
		// edge, so 1000 x 800 becomes 1080 x 800 in the example above.
		if (!horizontally && maxSize > parts.get(0).getWidth())
		{
			parts.set(0, scaledBitmap(parts.get(0), maxSize - parts.get(0).getWidth(), 0));
		}
		else if (horizontally && maxSize > parts.get(0).getHeight())
		{
			parts.set(0, scaledBitmap(parts.get(0), 0, maxSize - parts.get(0).getHeight()));
		}

		canvas.drawBitmap(parts.get(0), 0, 0, null);
		for (int i = 1; i < parts.size(); i++)
		{
			canvas.drawBitmap(parts.get(i), horizontally ? comulativeLength : 0, horizontally ? 0 : comulativeLength, null);
			comulativeLength += horizontally ? parts.get(i).getWidth() : parts.get(i).getHeight();
		}
		canvas.save();
		return bitmapCombined;
	}

	/**
	 * 
	 * @param bmp
	 * @param width
	 * @param height
	 * @return
	 */
	private static Bitmap scaledBitmap(Bitmap bmp, int width, int height)
	{

		// Grows the bitmap by the given deltas without filtering, so 1000 x 800 with width 80
		// becomes 1080 x 800.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, bmp.getWidth() + width, bmp.getHeight() + height, false);
		return resizedBitmap;
	}

	/**
	 * 
	 * @param context
	 * @param weightView
	 * @param shareHeaderView
	 * @param title
	 * @param selectReplaceResourcesColor
	 * @param replaceResources
	 * @return
	 */
	public static LinearLayout getShareHeaderLayout(final Activity context, final View weightView, View shareHeaderView, String title, int selectReplaceResourcesColor, int replaceResources)
	{
		// Finds the header layout in the activity window and the title and icon inside weightView.
		// It sets the upper-cased title and both drawables, sizes the header to shareHeaderView's
		// current width, and makes it visible so it can be captured.
		LinearLayout layoutView = (LinearLayout) context.getWindow().getDecorView().findViewById(com.gardedex.connect.HealthForYou.R.id.llShareHeader);
		TextView shareTitle = (TextView) weightView.findViewById(com.gardedex.connect.HealthForYou.R.id.tvShareRightTop);
		ImageView shareIcon = (ImageView) weightView.findViewById(com.gardedex.connect.HealthForYou.R.id.ivShareRightTop);
		shareTitle.setText(title.toUpperCase(Locale.getDefault()));

		shareIcon.setBackground(context.getDrawable(selectReplaceResourcesColor));

		shareIcon.setImageDrawable(context.getDrawable(replaceResources));
		layoutView.setPadding(15, 15, 15, 0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
		layoutParams.width = shareHeaderView.getWidth();
		layoutView.setLayoutParams(layoutParams);
		layoutView.setVisibility(View.VISIBLE);

		return layoutView;
	}

	/**
	 * 
	 * @param context
	 * @param layoutView
	 * @param shareHeaderView
	 * @param title
	 * @return
	 * @throws Exception
	 */
	public static String getShareBitmapFileLocation(final Activity context, final LinearLayout layoutView, Bitmap shareHeaderView, String title) throws Exception
	{
		try
		{
			// The header is captured before it is hidden, and the hide is posted to the UI thread,
			// so this method may run off it. The capture goes above the passed bitmap, and the
			// result is scaled to at most 720 pixels on its longer side and saved as a PNG temp
			// file in the external cache.
			Bitmap chartBitmap = getScreenShot(layoutView);
			context.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						layoutView.setVisibility(View.GONE);
					}
					catch (Exception e)
					{
						log.error("Unable to disable share UI header", e);
					}

				}
			});
			ArrayList<Bitmap> chartPiece = new ArrayList<Bitmap>();
			if (chartBitmap != null) chartPiece.add(chartBitmap);
			if (shareHeaderView != null) chartPiece.add(shareHeaderView);
			// With neither a capture nor a passed bitmap there is nothing to combine, so null is
			// returned.
			if (chartPiece.size() == 0) return null;

			Bitmap bmp = combineBitmap(false, chartPiece);
			bmp = drawImageForReSize(bmp, MAX_SIZE_FOR_SHARE_IMAGE_PIXEL_WIDTH_HEIGHT);
			// The name is the title, the current milliseconds and ".png"; saveBitmapToFile splits
			// it at the last dot to build its temp file.
			String fileName = title + "_" + System.currentTimeMillis() + "." + Bitmap.CompressFormat.PNG.name().toLowerCase(Locale.getDefault());
			fileName = saveBitmapToFile(context, bmp, fileName, true);
			return fileName;

		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * 
	 * @param context
	 * @param weightView
	 * @param shareHeaderView
	 * @param title
	 * @param selectReplaceResourcesColor
	 * @param replaceResources
	 * @param shareHeaderBmp
	 * @return
	 * @throws Exception
	 */
	public static String getShareBitmap(final Activity context, final View weightView, LinearLayout shareHeaderView, String title, int selectReplaceResourcesColor, int replaceResources, Bitmap shareHeaderBmp) throws Exception
	{
		try
		{
			// Prepares the header layout, then captures, combines and saves it. The result is the
			// saved file path, or null.
			LinearLayout layoutView = getShareHeaderLayout(context, weightView, shareHeaderView, title, selectReplaceResourcesColor, replaceResources);
			return getShareBitmapFileLocation(context, layoutView, shareHeaderBmp, title);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Manage Visibility
	 * 
	 * @param visibility
	 * @param views
	 */
	public static void setVisibility(int visibility, View... views)
	{
		// Applies one visibility constant to each view; a null view in the array throws.
		for (View v : views)
		{
			v.setVisibility(visibility);
		}
	}

	/**
	 * 
	 * @param context
	 * @param color
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getShareIconChange(Activity context, int color)
	{
		Drawable drawable = null;
		try
		{
			// Tints the platform share icon by multiplying its pixels by the color. On failure the
			// untinted icon is loaded again.
			drawable = context.getResources().getDrawable((android.R.drawable.ic_menu_share));
			drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		}
		catch (Exception e)
		{
			log.error("");
			drawable = context.getResources().getDrawable((android.R.drawable.ic_menu_share));
		}
		return drawable;

	}

	/**
	 * 
	 * @param context
	 * @param color
	 * @param isNeedToChangeDra
	 * @param drawable
	 * @return
	 */
	public static Drawable getShareIconChangeDrawable(Activity context, int color, boolean isNeedToChangeDra, Drawable drawable)
	{
		if (isNeedToChangeDra)
			return drawable;
		else
			return context.getResources().getDrawable((com.gardedex.connect.HealthForYou.R.drawable.ico_share_empty));

	}

	/**
	 * 
	 * @param context
	 * @param fName
	 * @param title
	 * @throws ActivityNotFoundException
	 */
	public static boolean shareImage(Activity context, String fName, String title) throws ActivityNotFoundException
	{
		// Returns false for an empty path or a missing file, and true once the chooser is started.
		// ActivityNotFoundException is passed on to the caller.
		if (TextUtils.isEmpty(fName)) return false;

		File file = new File(fName);
		if (!file.exists()) return false;

		Intent share = new Intent(Intent.ACTION_SEND);
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The read grant on the URI lets the receiving app open a file handed over through
		// FileProvider on newer releases.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.setType("image/*");
		Uri url = Utilities.getUri(context, String.valueOf(file));
		share.putExtra(Intent.EXTRA_STREAM, url);

		share.putExtra(SHARE_REQUEST_BUNDLE_FILE_TAG, file.getPath());
		Bundle bundle = new Bundle();
		bundle.putString(SHARE_REQUEST_BUNDLE_FILE_TAG, file.getPath());
		try
		{
			// The chooser is started for a result with request code 1029, and the path also
			// travels in the options Bundle under the same key as the extra.
			context.startActivityForResult(Intent.createChooser(share, title), 1029, bundle);
		}
		catch (ActivityNotFoundException e)
		{
			throw e;
		}
		return true;
	}

	/**
	 * To delete the cache
	 * 
	 * @param context
	 */
	public static void deleteCache(Context context)
	{
		try
		{
			// Wraps clearCacheDir with a second catch that logs the message.
			clearCacheDir(context);
		}
		catch (Exception e)
		{
			log.error("deleteCache() - ", e.getMessage());
		}
	}

	/**
	 * To clear the cache directory of the application
	 * 
	 * @param context
	 */
	public static void clearCacheDir(Context context)
	{
		try
		{
			// Deletes entries in the external cache directory one by one and stops at the first
			// one that cannot be deleted, such as a non-empty folder. A missing directory makes
			// the listing fail, which is only logged.
			File dir = context.getExternalCacheDir();
			File[] listFile = dir.listFiles();
			for (File file : listFile)
			{
				if (!file.delete()) break;
			}
		}
		catch (Exception e)
		{
			log.error("clearCacheDir() - ", e.getMessage());
		}

	}

	/**
	 * 
	 * @param packageManager
	 * @param packageText
	 * @return
	 */
	private static String getStartIntentClassForAppPackage(PackageManager packageManager, String packageText)
	{

		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(packageText, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null)
			{
				packageManager.getLaunchIntentForPackage(packageText);
			}

		}
		catch (PackageManager.NameNotFoundException e)
		{

		}

		return null;
	}

	/**
	 * Method used to set system constants
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void setSystemSettingsConstants(Context context)
	{
		Locale locale = null;
		String language = null;
		// From Android N the first entry of the system locale list is used; earlier releases read
		// the single configured locale. Either way it is the system locale, not the app's current
		// one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
		}
		else
		{
			language = Resources.getSystem().getConfiguration().locale.getLanguage();
		}
		// Each listed language sets TIME_FORMAT, METRIC_FORMAT, LANGUAGE and FIRST_DAY_OF_WEEK.
		// Only Greek uses the 12-hour format. English, Portuguese, Lithuanian and unlisted
		// languages start the week at 0, and the rest use 1. Unlisted languages keep their own
		// locale but report "en-US".
		if (language.equalsIgnoreCase("en"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "en-US";
			Constants.FIRST_DAY_OF_WEEK = 0;
		}
		else if (language.equalsIgnoreCase("de"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "de-DE";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("es"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "es-ES";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("fr"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "fr-FR";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("it"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "it-IT";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("nl"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "nl-NL";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("sv"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "sv-SE";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("bg"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "bg-BG";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("cs"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "cs-CZ";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("da"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "da-DK";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("el"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "12-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "el-GR";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("fi"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "fi-FI";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("hu"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "hu-HU";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("pl"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "pl-PL";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("pt"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "pt-PT";
			Constants.FIRST_DAY_OF_WEEK = 0;
		}
		else if (language.equalsIgnoreCase("ro"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "ro-RO";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("sk"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "sk-SK";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("sl"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "sl-SI";
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		else if (language.equalsIgnoreCase("lt"))
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "lt-LT";
			Constants.FIRST_DAY_OF_WEEK = 0;
		}
		else
		{
			locale = new Locale(language);
			Constants.TIME_FORMAT = "24-hours";
			Constants.METRIC_FORMAT = "Metric";
			Constants.LANGUAGE = "en-US";
			Constants.FIRST_DAY_OF_WEEK = 0;
		}
		// The locale is built from the language alone, with no country. DATE_FORMAT is fixed for
		// Hungarian and Bulgarian and derived from LANGUAGE otherwise.
		setLocale(locale, context);
		if (language.equalsIgnoreCase("hu"))
			Constants.DATE_FORMAT = "yyyy-MM-dd";
		else if (language.equalsIgnoreCase("bg"))
			Constants.DATE_FORMAT = "dd.MM.yyyy";
		else
			Constants.DATE_FORMAT = generateDateFormat(Constants.LANGUAGE);

		// A stored unit choice overrides the language default. When nothing is stored the default
		// comes back as the fallback, and an empty stored value is replaced by the language
		// default. TEMPERATURE_FORMAT is then derived from the final METRIC_FORMAT.
		String MetricFormat = context.getSharedPreferences("UnitStatusAPP", Context.MODE_PRIVATE).getString("UnitStatus", Constants.METRIC_FORMAT);

		if (MetricFormat != null && MetricFormat.length() > 0)
			Constants.METRIC_FORMAT = MetricFormat;
		else
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("UnitStatusAPP", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("UnitStatus", Constants.METRIC_FORMAT);
			editor.apply();
		}
		Constants.TEMPERATURE_FORMAT = Constants.METRIC_FORMAT.equalsIgnoreCase(Constants.METRIC) ? "Celsius" : "Fahrenheit";
	}

	/**
	 * Builds a date pattern from the short date format of the given language-country pair, padding day, month and year fields.
	 * 
	 * @param languagePlusCountry
	 * @return
	 */
	private static String generateDateFormat(String languagePlusCountry)
	{
		String delimeter = "-";

		// LANGUAGE must be "language-country" joined by a hyphen. The locale's short date pattern
		// has its spaces removed and is split on one separator kind: dot, else hyphen, else slash.
		// Each of the three parts is then widened by its position.
		String[] item = languagePlusCountry.split("-");
		String language = item[0];
		String Country = item[1];
		Locale locale = new Locale(language, Country);

		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
		String localPattern = sdf.toPattern();
		localPattern = localPattern.replace(" ", "");
		Log.d(TAG, "Pattern :: " + localPattern);
		boolean isDot = false;
		boolean isHiphen = false;
		if (localPattern.indexOf('.') != -1)
		{
			delimeter = "\\.";
			isDot = true;
		}
		else if (localPattern.indexOf('-') != -1)
		{
			delimeter = "-";
			isHiphen = true;
		}
		else
		{
			delimeter = "/";
		}

		// split treats the delimiter as a regex, hence the escaped dot, which is restored to a
		// plain dot when joining.
		String[] str = localPattern.split(delimeter);

		// Despite the names, the parts are handled by position. If the short pattern is "M/d/yy",
		// the first part "M" becomes "MM", the second "d" becomes "dd" and the third "yy" becomes
		// "yyyy", giving "MM/dd/yyyy".
		String yyyy = str[0];
		// A first part made of year letters is widened to four, so "y" and "yy" both become
		// "yyyy"; any other single letter is doubled.
		if (yyyy.contains("y") || yyyy.contains("Y"))
		{
			if (yyyy.length() < 2)
				yyyy += yyyy + yyyy + yyyy;
			else if (yyyy.length() < 3) yyyy += yyyy;
		}
		else if (yyyy.length() < 2) yyyy += yyyy;

		String mm = str[1];
		if (mm.length() < 2) mm += mm;

		String dd = str[2];
		// A third part of day letters is doubled if single. Otherwise it is taken as a year and
		// widened to four letters, so "d. M. yy" ends as "dd.MM.yyyy".
		if (dd.contains("d") || dd.contains("D"))
		{
			if (dd.length() < 2)
				dd += dd;
		}
		else if (dd.length() < 2)
			dd += dd + dd + dd;
		else if (dd.length() < 3) dd += dd;

		if (isDot)
			delimeter = ".";
		else if (isHiphen)
			delimeter = "-";

		String dateStr = yyyy + delimeter + mm + delimeter + dd;
		Log.d(TAG, "Result-> " + dateStr);
		return dateStr;
	}

	/**
	 * 
	 * @param context
	 * @return uri of the destination path
	 */

	public static Uri getUri(Context context)
	{
		return getUri(context, Constants.destinationPath);
	}

	public static Uri getUri(Context context, String path)
	{
		Uri factoryUri = null;
		// Above Marshmallow the file is exposed as a content URI through the app's FileProvider
		// authority; older releases use a plain file URI.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
		{
			factoryUri = FileProvider.getUriForFile(context, "com.gardedex.connect.HealthForYou.fileprovider", new File(path));
		}
		else
		{
			factoryUri = Uri.fromFile(new File(String.valueOf(path)));
		}
		return factoryUri;
	}

	/**
	 * Checks whether any of the permissions Receive_SMS, Read_Phone_State, Read_Contacts and Read_call_log is still missing
	 * 
	 * @param context
	 * @return
	 */
	public static boolean needToAskForCallReadTextPermission(Context context)
	{

		// Returns true when any of the four permissions is missing. checkSelfPermission on Context
		// needs Marshmallow, and startSelectedClassIntent calls this only from Marshmallow on.
		int statusSMS = context.checkSelfPermission(Manifest.permission.RECEIVE_SMS);
		int statusCall = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
		int statusContact = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);
		int statusLog = context.checkSelfPermission(Manifest.permission.READ_CALL_LOG);
		List<String> listPermissionsNeeded = new ArrayList<>();

		if (statusSMS != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
		}
		if (statusCall != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (statusContact != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
		}
		if (statusLog != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
		}
		return !listPermissionsNeeded.isEmpty();
	}

	/**
	 * get boolean if location permission is not granted
	 * @param context
	 * @return
	 */
	public static boolean needToAskForLocationPermission(Context context)

	{
		// Returns true when fine location is not granted.
		boolean result = false;

		int status = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		Log.d(TAG, "check location permission status : " + status);
		log.debug(TAG + " : " + "check location permission status : " + status);
		if (status != PackageManager.PERMISSION_GRANTED)
		{
			result = true;
		}
		return result;
	}

	/**
	 * This is to open the Call Text permission fragment
	 * @param context
	 */

	public static void openCallReadTextPermission(FragmentActivity context, Class<?> selectedClass, Device device, int from, boolean forwardOption)
	{
		// The arguments carry the target class, device and origin. forwardOption picks the mode
		// value 1 or 0 passed to pushFrg.
		CallReadTextPermissionFragment fragment = new CallReadTextPermissionFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedClass", selectedClass);
		bundle.putSerializable("device", device);
		bundle.putInt("From", from);
		fragment.setArguments(bundle);
		((HFYAppCompatActivity) context).pushFrg(fragment, bundle, forwardOption ? 1 : 0);
	}

	/**
	 * This fucntion to open respective class on clicking of device tab
	 * @param context
	 * @param selectedClass
	 * @param device
	 * @param from
	 */

	public static void openSelectedClass(final Activity context, Class<?> selectedClass, Device device, int from)
	{
		if (context != null)
		{
			// The activity sensor removal screen opens as a fragment in the current activity,
			// after the two permission fragments are dropped from the back stack. Any other class
			// is started as an activity with the device and origin extras.
			if (selectedClass.getSimpleName().equals(SAS80RemoveDeviceActivity.class.getSimpleName()))
			{
				ActivitySensorRemoveDeviceFragment sAS80RemoveDeviceFragment = new ActivitySensorRemoveDeviceFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("needToScan", true);
				bundle.putSerializable("device", device);
				bundle.putInt("From", from);
				sAS80RemoveDeviceFragment.setArguments(bundle);
				// Remove permission fragments from back stack
				((HFYAppCompatActivity) context).removeFrgOnly(LocationPermissionFragment.class.getSimpleName(), CallReadTextPermissionFragment.class.getSimpleName());
				((HFYAppCompatActivity) context).pushFrg(sAS80RemoveDeviceFragment);
			}
			else
			{
				Intent selectedIntent = null;
				selectedIntent = new Intent(context, selectedClass);
				selectedIntent.putExtra("device", device);
				selectedIntent.putExtra("From", from);
				context.startActivity(selectedIntent);
				// The permission fragments are removed 100 ms after the new activity is started,
				// on the looper of the calling thread.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Remove permission fragments from back stack
						if (context != null) ((HFYAppCompatActivity) context).removeFrgOnly(LocationPermissionFragment.class.getSimpleName(), CallReadTextPermissionFragment.class.getSimpleName());
					}
				}, 100);
			}
		}
	}

	/**
	 * This is to manage all device tab clicks - Android-M or others
	 * @param fragment
	 * @param context
	 * @param device
	 * @param selectedClass
	 * @param from
	 */
	public static void requestLocationPermission(Fragment fragment, FragmentActivity context, Device device, Class<?> selectedClass, int from)
	{

		GPSTracker gpsTracker = new GPSTracker(context);
		Log.d(TAG, "requestLocationPermission");
		log.debug(TAG + " : requestLocationPermission");
		// From Marshmallow, a missing fine-location permission is requested through the tabbed
		// activity with request code 1. With permission, or on older releases, the target opens
		// only if location is available; otherwise location settings open for a result with code
		// 1052.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Log.d(TAG, " device with Android-M");
			log.debug(TAG + " : device with Android-M");

			//Check for location permission
			int status = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			Log.d(TAG, "check location permission status : " + status);
			log.debug(TAG + " : " + "check location permission status : " + status);
			// need to ask time
			if (status != PackageManager.PERMISSION_GRANTED)
			{
				Log.d(TAG, "location permission not granted, request for permission");
				log.debug(TAG + " : " + "location permission not granted, request for permission");
				Log.d(TAG, "permission : android.permission.ACCESS_FINE_LOCATION :: requestCode: 1");
				log.debug(TAG + " : " + "permission : android.permission.ACCESS_FINE_LOCATION :: requestCode: 1");
				// Request permission from user
				((TabbedActivity) context).checkAndAskPermission(Manifest.permission.ACCESS_FINE_LOCATION, fragment, 1);
			}
			// location permission granted 
			else
			{
				//Check whether device location is on / off
				if (gpsTracker.canGetLocation())
				{
					Log.d(TAG, "location permission already granted");
					log.debug(TAG + " : " + "location permission already granted");
					startSelectedClassIntent(device, context, selectedClass, from);
				}
				else
				{
					//prompt user for location settings
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivityForResult(intent, 1052);
				}
			}
		}
		// OS less than API-23 
		else
		{

			if (gpsTracker.canGetLocation())
			{
				Log.d(TAG, "Device location permission already granted");
				log.debug(TAG + " : Device location permission already granted");
				startSelectedClassIntent(device, context, selectedClass, from);
			}
			else
			{
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivityForResult(intent, 1052);
			}
		}
	}

	/**
	 * This function to start the selected class intent from device tab click
	 * @param device
	 * @param context
	 * @param selectedClass
	 * @param from
	 */
	private static void startSelectedClassIntent(Device device, final FragmentActivity context, Class<?> selectedClass, int from)
	{
		// For SAS 80 
		if (device != null && (device.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS80.getValue() || device.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS82.getValue()))
		{
			// Only devices with the SAS80 or SAS82 id, from Marshmallow on, must first hold the
			// call and text permissions, and missing ones route through the permission fragment.
			// Every other case opens the target directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (needToAskForCallReadTextPermission(context))
				{
					openCallReadTextPermission(context, selectedClass, device, from, false);
				}

				else
				{
					openSelectedClass(context, selectedClass, device, from);
				}
			}
			else
			{
				openSelectedClass(context, selectedClass, device, from);
			}
		}
		// For other devices 
		else
		{
			openSelectedClass(context, selectedClass, device, from);
		}
	}

	/**
	 * This is to request multiple permission for OS more than Android-M 
	 * @param context
	 */

	public static void requestMultiplePermissions(final FragmentActivity context, final Fragment fragment, final Device device, Class<?> selectedClass, int from)
	{
		// Checks the same four permissions as needToAskForCallReadTextPermission. Missing ones are
		// requested together through the tabbed activity with request code 5; otherwise
		// removeFrg(1) runs on the activity and then the target opens.
		int statusSMS = context.checkSelfPermission(Manifest.permission.RECEIVE_SMS);
		int statusCall = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
		int statusContact = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);
		int statusLog = context.checkSelfPermission(Manifest.permission.READ_CALL_LOG);
		List<String> listPermissionsNeeded = new ArrayList<>();

		if (statusSMS != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
		}
		if (statusCall != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (statusContact != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
		}
		if (statusLog != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
		}
		if (!listPermissionsNeeded.isEmpty())
		{
			String permission[] = new String[listPermissionsNeeded.size()];
			permission = listPermissionsNeeded.toArray(permission);
			((TabbedActivity) context).checkAndAskPermission(permission, fragment, 5);
		}
		else
		{
			((HFYAppCompatActivity) context).removeFrg(1);
			openSelectedClass(context, selectedClass, device, from);
		}
	}

	/**
	 * This fucntion to open bluetooth settings to connect for bluetooth device
	 * @param context
	 */
	public static void openBluetoothSettings(Context context)
	{
		// Targets the Bluetooth screen of the system settings app by explicit component. NEW_TASK
		// allows starting it from a non-activity context, and startActivity throws if that
		// component is absent.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings");
		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Remove SAS80 Device
	 * 
	 * @param context
	 * @param dbHelper
	 */
	public static void removeSAS80Device(Context context, SettingsDataHelper dbHelper, SharedPreferences preference, SharedPreferences prefStatistics)
	{
		// Defaults fromUI to true, so the stored device settings are updated as well.
		removeSAS80Device(context, dbHelper, preference, prefStatistics, true);
	}

	/**
	 * Remove SAS80 Device
	 * 
	 * @param context
	 * @param dbHelper
	 */
	public static void removeSAS80Device(Context context, SettingsDataHelper dbHelper, SharedPreferences preference, SharedPreferences prefStatistics, boolean fromUI)
	{
		// Removal runs in this order. It stops the scanner's timer and task, and when called from
		// the UI it clears the stored MAC address, replacing the in-memory settings only if the
		// update changed a row. It then resets the click and sync flags, recomputes the Bluetooth
		// flag, clears the preferences and sends the disconnect request to the scanner service.
		Log.d(TAG, "Remove SAS80 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress());
		log.debug("Remove SAS80 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress());
		// The static timer is cancelled, purged and set to null, leaving no scheduled task on it.
		if (ScannerService.timerTask != null) ScannerService.timerTask.cancel();
		if (ScannerService.timer != null)
		{
			ScannerService.timer.cancel();
			ScannerService.timer.purge();
			ScannerService.timer = null;
		}
		if (fromUI)
		{
			ASDeviceSettings asDevicePreviousSettings = dbHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
			if (asDevicePreviousSettings != null)
			{
				asDevicePreviousSettings.setMACAddress("");
				int updateCount = dbHelper.updateASDeviceSettings(asDevicePreviousSettings, true);
				log.debug(TAG + " updateASDeviceSettings from removeSAS80Device: " + updateCount);
				if (updateCount > 0)
				{
					Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
				}
			}
		}
		Constants.isSAS80Clicked = false;
		Constants.currentActivityDeviceId = 0;
		Constants.isBackgroundDataTrasnferSAS80 = false;
		BleConstants.isSAS80DataSync = false;
		Utilities.checkAddedBluetoothDevices();
		clearPreferences(preference, prefStatistics);

		disconnetDevice(context);
		log.debug("SAS80 Device removed"); //$NON-NLS-1$
	}

	/**

	 * Remove SAS82 Device
	 * 
	 * @param context
	 * @param dbHelper
	 */
	public static void removeSAS82Device(Context context, SettingsDataHelper dbHelper, SharedPreferences preference, SharedPreferences prefStatistics)
	{
		// Defaults fromUI to true, like the SAS80 overload.
		removeSAS82Device(context, dbHelper, preference, prefStatistics, true);
	}

	/**
	 * Remove SAS82 Device
	 * 
	 * @param context
	 * @param dbHelper
	 */
	public static void removeSAS82Device(Context context, SettingsDataHelper dbHelper, SharedPreferences preference, SharedPreferences prefStatistics, boolean fromUI)
	{
		// Follows the same removal order as removeSAS80Device, applied to the SAS82 settings,
		// flags, preference keys and scanner service.
		Log.d(TAG, "Remove SAS82 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress());
		log.debug("Remove SAS82 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress());
		if (ScannerServiceSAS82.timerTask != null) ScannerServiceSAS82.timerTask.cancel();
		if (ScannerServiceSAS82.timer != null)
		{
			ScannerServiceSAS82.timer.cancel();
			ScannerServiceSAS82.timer.purge();
			ScannerServiceSAS82.timer = null;
		}
		if (fromUI)
		{
			ASDeviceSettings asDevicePreviousSettings = dbHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
			if (asDevicePreviousSettings != null)
			{
				asDevicePreviousSettings.setMACAddress("");
				int updateCount = dbHelper.updateASDeviceSettings(asDevicePreviousSettings, true);
				log.debug(TAG + " updateASDeviceSettings from removeSAS82Device: " + updateCount);
				if (updateCount > 0)
				{
					Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
				}
			}
		}
		Constants.isSAS82Clicked = false;
		Constants.currentActivityDeviceId = 0;
		Constants.isBackgroundDataTrasnferSAS82 = false;
		BleConstants.isSAS82DataSync = false;
		Utilities.checkAddedBluetoothDevices();
		clearPreferencesSAS82(preference, prefStatistics);

		disconnetDeviceSAS82(context);
		log.debug("SAS82 Device removed"); //$NON-NLS-1$
	}
	
	
	
	/**
	 * Remove SAS87 Device
	 * 
	 * @param context
	 * @param dbHelper
	 */
	public static void removeSAS87Device(Context context, SettingsDataHelper dbHelper, SharedPreferences preference, SharedPreferences prefStatistics)
	{
		removeSAS87Device(context, dbHelper, preference, prefStatistics, true);
	}

	/**
	 * Remove SAS87 Device
	 * 
	 * @param context
	 * @param dbHelper
	 */
	public static void removeSAS87Device(Context context, SettingsDataHelper dbHelper, SharedPreferences preference, SharedPreferences prefStatistics, boolean fromUI)
	{
		// Follows the same removal order for SAS87, with its own settings, flags, keys and scanner
		// service.
		Log.d(TAG, "Remove SAS87 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress());
		log.debug("Remove SAS87 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress());
		if (ScannerServiceSAS87.timerTask != null) ScannerServiceSAS87.timerTask.cancel();
		if (ScannerServiceSAS87.timer != null)
		{
			ScannerServiceSAS87.timer.cancel();
			ScannerServiceSAS87.timer.purge();
			ScannerServiceSAS87.timer = null;
		}
		if (fromUI)
		{
			ASDeviceSettings asDevicePreviousSettings = dbHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
			if (asDevicePreviousSettings != null)
			{
				asDevicePreviousSettings.setMACAddress("");
				int updateCount = dbHelper.updateASDeviceSettings(asDevicePreviousSettings, true);
				log.debug(TAG + " updateASDeviceSettings from removeSAS87Device: " + updateCount);
				if (updateCount > 0)
				{
					Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
				}
			}
		}
		Constants.isSAS87Clicked = false;
		Constants.currentActivityDeviceId = 0;
		Constants.isBackgroundDataTrasnferSAS87 = false;
		BleConstants.isSAS87DataSync = false;
		Utilities.checkAddedBluetoothDevices();
		clearPreferencesSAS87(preference, prefStatistics);

		disconnetDeviceSAS87(context);
		log.debug("SAS72 Device removed"); //$NON-NLS-1$
	}
	
	
	
	/**
	 * Remove SAS88 Device
	 * 
	 * @param context
	 * @param dbHelper
	 */
	public static void removeSAS88Device(Context context, SettingsDataHelper dbHelper, SharedPreferences preference, SharedPreferences prefStatistics)
	{
		removeSAS88Device(context, dbHelper, preference, prefStatistics, true);
	}

	/**
	 * Remove SAS88 Device
	 * 
	 * @param context
	 * @param dbHelper
	 */
	public static void removeSAS88Device(Context context, SettingsDataHelper dbHelper, SharedPreferences preference, SharedPreferences prefStatistics, boolean fromUI)
	{
		// Follows the same removal order for SAS88, except that no scanner timer is cancelled
		// before the settings are cleared.
		Log.d(TAG, "Remove SAS88 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress());
		log.debug("Remove SAS88 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress());
		if (fromUI)
		{
			ASDeviceSettings asDevicePreviousSettings = dbHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
			if (asDevicePreviousSettings != null)
			{
				asDevicePreviousSettings.setMACAddress("");
				int updateCount = dbHelper.updateASDeviceSettings(asDevicePreviousSettings, true);
				log.debug(TAG + " updateASDeviceSettings from removeSAS88Device: " + updateCount);
				if (updateCount > 0)
				{
					Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();
				}
			}
		}
		Constants.isSAS88Clicked = false;
		Constants.currentActivityDeviceId = 0;
		Constants.isBackgroundDataTrasnferSAS88 = false;
		BleConstants.isSAS88DataSync = false;
		Utilities.checkAddedBluetoothDevices();
		clearPreferencesSAS88(preference, prefStatistics);

		disconnetDeviceSAS88(context);
		log.debug("SAS88 Device removed"); //$NON-NLS-1$
	}
	
	
	
	

	/**
	 * clearPreferences.
	 * 
	 * @param preference
	 */
	private static void clearPreferences(SharedPreferences preference, SharedPreferences prefStatistics)
	{
		// Nothing is cleared when preference is null; otherwise prefStatistics must be non-null.
		// The shared keys for the last connected activity sensor are cleared together with this
		// device's MAC and added flags, and the statistics counters are reset, each with a
		// synchronous commit.
		if (preference != null)
		{
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor", null);
			editor.putString("sas80_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded", false);
			editor.putBoolean("sas80Added", false);
			editor.commit();
			prefStatistics.edit().putInt("SAS80Calls", 0).commit();
			prefStatistics.edit().putInt("SAS80Messages", 0).commit();
			prefStatistics.edit().putInt("SAS80TextMessage", 0).commit();
		}
	}
	
	
	/**
	 * clearPreferences.
	 * 
	 * @param preference
	 */
	private static void clearPreferencesSAS82(SharedPreferences preference, SharedPreferences prefStatistics)
	{
		// Clears the same way as clearPreferences, using the SAS82 keys.
		if (preference != null)
		{
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor", null);
			editor.putString("sas82_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded82", false);
			editor.putBoolean("sas82Added", false);
			editor.commit();
			prefStatistics.edit().putInt("SAS82Calls", 0).commit();
			prefStatistics.edit().putInt("SAS82Messages", 1).commit();
			prefStatistics.edit().putInt("SAS82TextMessage", 0).commit();
		}
	}
	
	
	/**
	 * clearPreferences.
	 * 
	 * @param preference
	 */
	private static void clearPreferencesSAS87(SharedPreferences preference, SharedPreferences prefStatistics)
	{
		if (preference != null)
		{
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor", null);
			editor.putString("sas87_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded87", false);
			editor.putBoolean("sas87Added", false);
			editor.commit();
			prefStatistics.edit().putInt("SAS87Calls", 0).commit();
			prefStatistics.edit().putInt("SAS87Messages", 1).commit();
			prefStatistics.edit().putInt("SAS87TextMessage", 0).commit();
		}
	}
	
	
	/**
	 * clearPreferences.
	 * 
	 * @param preference
	 */
	private static void clearPreferencesSAS88(SharedPreferences preference, SharedPreferences prefStatistics)
	{
		if (preference != null)
		{
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor", null);
			editor.putString("sas88_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded88", false);
			editor.putBoolean("sas88Added", false);
			editor.commit();
			prefStatistics.edit().putInt("SAS88Calls", 0).commit();
			prefStatistics.edit().putInt("SAS88Messages", 1).commit();
			prefStatistics.edit().putInt("SAS88TextMessage", 0).commit();
		}
	}
	
	

	/**
	 * disconnetDevice.
	 * 
	 * @param context
	 */
	private static void disconnetDevice(Context context)
	{
		// From API 18 the scanner service gets a start request with disconnectService set to true;
		// older releases only log.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Intent intent = new Intent(context, ScannerService.class);
			intent.putExtra("disconnectService", true); //$NON-NLS-1$
			context.startService(intent);
		}
		else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18"); //$NON-NLS-1$
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18"); //$NON-NLS-1$
		}
	}
	


	
	/**
	 * disconnetDevice.
	 * 
	 * @param context
	 */
	private static void disconnetDeviceSAS82(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Intent intent = new Intent(context, ScannerServiceSAS82.class);
			intent.putExtra("disconnectService", true); //$NON-NLS-1$
			context.startService(intent);
		}
		else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18"); //$NON-NLS-1$
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18"); //$NON-NLS-1$
		}
	}
		
	
	
	/**
	 * disconnetDevice.
	 * 
	 * @param context
	 */
	private static void disconnetDeviceSAS87(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Intent intent = new Intent(context, ScannerServiceSAS87.class);
			intent.putExtra("disconnectService", true); //$NON-NLS-1$
			context.startService(intent);
		}
		else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18"); //$NON-NLS-1$
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18"); //$NON-NLS-1$
		}
	}
	
	
	
	/**
	 * disconnetDevice.
	 * 
	 * @param context
	 */
	private static void disconnetDeviceSAS88(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Intent intent = new Intent(context, ScannerServiceSAS88.class);
			intent.putExtra("disconnectService", true); //$NON-NLS-1$
			context.startService(intent);
		}
		else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18"); //$NON-NLS-1$
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18"); //$NON-NLS-1$
		}
	}
	

	/**
	 * getJsonString.
	 * 
	 * @param isCheck
	 * @param currentAccessToken
	 * @return
	 */
	public static String getAccessTokenJsonData(boolean isCheck, String currentAccessToken)
	{
		// Uses the identifier kept in Constants when none is given.
		return getAccessTokenJsonData(isCheck, currentAccessToken, Constants.FINAL_IDENTIFIER);
	}

	/**
	 * getJsonString.
	 * 
	 * @param isCheck
	 * @param currentAccessToken
	 * @param finalIdentifier
	 * @return
	 */
	public static String getAccessTokenJsonData(boolean isCheck, String currentAccessToken, String finalIdentifier)
	{
		// Builds the login request body by string concatenation, inserting values without JSON
		// escaping, so they must not contain quotes or backslashes. isCheck chooses between the
		// keys AccessToken and CurrentAccessToken.
		String stringData = "{"; //$NON-NLS-1$
		stringData += "\"UserName\":"; //$NON-NLS-1$
		stringData += "\"" + Constants.EMAIL_ID + "\"" + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stringData += "\"Password\":"; //$NON-NLS-1$
		stringData += "\"" + Constants.encryptedPassword + "\"" + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		stringData += "\"FinalIdentifier\":"; //$NON-NLS-1$
		stringData += "\"" + finalIdentifier + "\"" + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ 
		stringData += isCheck ? "\"AccessToken\":\"" : "\"CurrentAccessToken\":\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stringData += currentAccessToken + "\"" + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		stringData += "\"ApplicationVersion\":"; //$NON-NLS-1$ 
		stringData += "\"" + Constants.APP_TYPE_AND_ORIGINAL_VERSION + "\"" + ","; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		stringData += "\"LoginPlatform\":"; //$NON-NLS-1$
		stringData += "\"Android\""; //$NON-NLS-1$
		stringData += "}";
		return stringData;
	}

	/**
	 * Method used to check whether any activity sensor device has a MAC address stored
	 * 
	 * @return boolean
	 */
	public static boolean isASDevices()
	{
		boolean isConnectedASDevice = false;
		try
		{
			// True when any of the four activity sensor settings holds a non-empty MAC address;
			// null settings count as absent.
			if ((Constants.currentUserAsDeviceSettingsForSAS80 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress()))
					|| (Constants.currentUserAsDeviceSettingsForSAS82 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress()))
					|| (Constants.currentUserAsDeviceSettingsForSAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress()))
					|| (Constants.currentUserAsDeviceSettingsForSAS88 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress()))
					) isConnectedASDevice = true;
			return isConnectedASDevice;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "showSelectedDevices : " + ex);
		}
		return isConnectedASDevice;
	}

	/**
	 * 
	 * @return
	 */
	public static int calculateCaloriesBurned()
	{
		return 0;
	}

	/**
	 * 
	 * @param kg
	 * @param bHal
	 * @return
	 */
	public static double convertKgToPound(double kg, boolean bHal)
	{
		double lbs = 0.0;
		if (kg != 0)
		{
			// Zero returns 0 without clamping. The product is narrowed to float, so 100 kg gives
			// about 220.462. With bHal the result is clamped to 11..441, otherwise to 3.3..46.5,
			// so 250 with bHal gives 441.
			lbs = (float) (kg * 2.20462);

			if (bHal)
			{
				if (lbs > 441)
				{
					lbs = 441;
				}
				if (lbs < 11)
				{
					lbs = 11;
				}
			}
			else
			{
				if (lbs > 46.5)
				{
					lbs = 46.5;
				}
				if (lbs < 3.3)
				{
					lbs = 3.3;
				}
			}
		}
		return lbs;
	}

	/**
	 * 
	 * @param km
	 * @return
	 */
	public static double convertKmToMiles(double km)
	{
		double miles = 0.0;
		// 10 km gives 6.21371192 miles; zero returns 0 directly.
		if (km != 0) miles = 0.621371192 * km;

		return miles;
	}

	/**
	 * @param miles
	 * @return
	 */
	public static double convertMilesToKm(double miles)
	{
		double km = 0.0;
		// 5 miles gives 8.04672 km.
		if (miles != 0) km = 1.609344 * miles;
		return km;
	}

	/**
	 * 
	 * @param stepsWalekd
	 * @param walkStride
	 * @return
	 */
	public static double getDistanceBasedOnStepsWalked(int stepsWalekd, int walkStride)
	{
		double distance = 0.0;
		if (stepsWalekd != 0)
		{
			double walkStrideValueKm = 0.0;
			// The stride is divided by 100 and the product by 1000, so 10000 steps with stride 70
			// give 10000 * 0.7 / 1000 = 7.0. A zero stride or zero steps gives 0.
			if (walkStride != 0) walkStrideValueKm = walkStride / 100.0;
			distance = (stepsWalekd * walkStrideValueKm) / 1000.0;
		}
		return distance;
	}
}
