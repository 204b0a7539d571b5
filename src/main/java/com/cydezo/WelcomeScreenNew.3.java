package com.cydezo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.registration.EmailInfoScreenNew;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Entry screen that checks for an existing local user, loads the stored user and settings into
 * static fields of Constants, and routes to registration screens.
 */
public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener 
{
	public static WelcomeScreenNew instance;
	
	private AlertDialog alertDialog;
	

	
	//Get User From Database
		private void setDetails() 
		{
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			// Any exception in this block skips all remaining tables. Constants fields already
			// assigned keep their new values, and the rest keep whatever they held before.
			try
			{
				// USER_ID holds a number (checkUser fills it from getInt), so the concatenated
				// text is a plain numeric literal.
				Cursor c = db.rawQuery("Select * from User where UserId="+Constants.USER_ID,null);
				if(c!=null && c.getCount()>0)
				{
					// Only the first matching row is read. If no row matches, the fields below
					// keep their previous values.
					c.moveToFirst();
					
					// DOB is stored as epoch milliseconds.
					long DOB = c.getLong(c.getColumnIndex("DOB"));
					Calendar cal = Calendar.getInstance();
					
					cal.setTime(new java.sql.Date(DOB));
					cal.set(Calendar.HOUR, 0);
					cal.set(Calendar.MINUTE,0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND,0);
					
					java.sql.Date df = new java.sql.Date(cal.getTimeInMillis());
					
					// The output has no zone offset, so it is read as device-local time, e.g.
					// "1980-05-12T00:00:00.000".
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
					Constants.DOB = sdf.format(df);
					
					Constants.FIRST_NAME = c.getString(c.getColumnIndex("FirstName"));
					Constants.LAST_NAME = c.getString(c.getColumnIndex("LastName"));
					
					Constants.Gender = c.getInt(c.getColumnIndex("Gender"));
					Constants.HeightCM = c.getInt(c.getColumnIndex("HeightCM"));
					Constants.HeightFeet = c.getInt(c.getColumnIndex("HeightFeet"));
					Constants.HeightInch = c.getInt(c.getColumnIndex("HeightInch"));
					
					Constants.isPersonalisedNewsletter = c.getInt(c.getColumnIndex("PersonalisedNewsletter"));
					Constants.isInformationNewsLetter =  c.getInt(c.getColumnIndex("InformationNewsLetter"));
					Constants.EMAIL_ID = c.getString(c.getColumnIndex("EmailId"));
					Constants.PASSWORD = c.getString(c.getColumnIndex("Password"));
					Constants.APP_DEVICE_ID = c.getString(c.getColumnIndex("DeviceId"));
				}
				c.close();
				
				c = db.rawQuery("Select * from GlucoseSettings where UserId="+Constants.USER_ID,null);
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					// A null DisplayUnit throws here and ends the load early. "/" becomes "_", so
					// "mg/dL" is stored as "mg_dL".
					Constants.DisplayUnit = c.getString(c.getColumnIndex("DisplayUnit")).replaceAll("/", "_");
					Constants.TargetStartValue_mmol = c.getInt(c.getColumnIndex("TargetStartValue_mmol"));
					Constants.TargetStartValue_mgdl = c.getInt(c.getColumnIndex("TargetStartValue_mgdl"));
					Constants.TargetEndValue_mmol = c.getInt(c.getColumnIndex("TargetEndValue_mmol"));
					Constants.TargetEndValue_mgdl = c.getInt(c.getColumnIndex("TargetEndValue_mgdl"));
				}
				c.close();
				
				
				c = db.rawQuery("Select * from ASSettings where UserId="+Constants.USER_ID,null);
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					Constants.GoalSteps = c.getInt(c.getColumnIndex("GoalSteps"));
					Constants.StrideWalkFt = c.getInt(c.getColumnIndex("StrideWalkFt"));
					Constants.StrideWalkCm = c.getInt(c.getColumnIndex("StrideWalkCm"));
					Constants.StrideRunInch = c.getInt(c.getColumnIndex("StrideRunInch"));
					
					Constants.StrideRunCm = c.getInt(c.getColumnIndex("StrideRunCm"));
					Constants.StrideRunFt = c.getInt(c.getColumnIndex("StrideRunFt"));
					Constants.StrideRunInch = c.getInt(c.getColumnIndex("StrideRunInch"));
					
					Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
					Constants.currentUserActivitySensorSettings.setGoalSteps(c.getInt(c.getColumnIndex("GoalSteps")));
					Constants.currentUserActivitySensorSettings.setWeightKg(c.getInt(c.getColumnIndex("WeightKg")));
					Constants.currentUserActivitySensorSettings.setWeightPound(c.getInt(c.getColumnIndex("WeightPound")));
					Constants.currentUserActivitySensorSettings.setStrideWalkCM(c.getInt(c.getColumnIndex("StrideWalkCm")));
					Constants.currentUserActivitySensorSettings.setStrideWalkFt(c.getInt(c.getColumnIndex("StrideWalkFt")));
					Constants.currentUserActivitySensorSettings.setStrideWalkInch(c.getInt(c.getColumnIndex("StrideWalkInch")));
					Constants.currentUserActivitySensorSettings.setStrideRunCM(c.getInt(c.getColumnIndex("StrideRunCm")));
					Constants.currentUserActivitySensorSettings.setStrideRunFt(c.getInt(c.getColumnIndex("StrideRunFt")));
					Constants.currentUserActivitySensorSettings.setStrideRunInch(c.getInt(c.getColumnIndex("StrideRunInch")));
					Constants.currentUserActivitySensorSettings.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
					Constants.currentUserActivitySensorSettings.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
					Constants.currentUserActivitySensorSettings.setRevision(c.getInt(c.getColumnIndex("Revision")));
					Constants.currentUserActivitySensorSettings.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
					// Integer flags map to true only when greater than zero, so 0 and negative
					// values give false.
					Constants.currentUserActivitySensorSettings.setIsDeleted(c.getInt(c.getColumnIndex("IsDeleted"))>0?true:false);
					Constants.currentUserActivitySensorSettings.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					Constants.currentUserActivitySensorSettings.setIsNewRecord(c.getInt(c.getColumnIndex("IsNewRecord"))>0?true:false);
					Constants.currentUserActivitySensorSettings.setSource(c.getString(c.getColumnIndex("Source")));
					Constants.currentUserActivitySensorSettings.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
					Constants.currentUserActivitySensorSettings.setGoalUnit(c.getInt(c.getColumnIndex("GoalUnit")));
					Constants.currentUserActivitySensorSettings.setGoalSleep(c.getInt(c.getColumnIndex("GoalSleep")));
					Constants.currentUserActivitySensorSettings.setAlarmStatus(c.getInt(c.getColumnIndex("AlarmStatus"))>0?true:false);
					Constants.currentUserActivitySensorSettings.setAlarmHour(c.getInt(c.getColumnIndex("AlarmHour")));
					Constants.currentUserActivitySensorSettings.setAlarmMinute(c.getInt(c.getColumnIndex("AlarmMinute")));
					
					// Null and empty MAC addresses are both stored as "", so later code only needs
					// to test for empty.
					if(c.getString(c.getColumnIndex("MACAddress"))!=null && c.getString(c.getColumnIndex("MACAddress")).length()>0)
						Constants.currentUserActivitySensorSettings.setMacAddress(c.getString(c.getColumnIndex("MACAddress")));
					else
						Constants.currentUserActivitySensorSettings.setMacAddress("");
					
					Constants.currentUserActivitySensorSettings.setOver100PctGoal(c.getInt(c.getColumnIndex("Over100PctGoal"))>0?true:false);
					Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(c.getInt(c.getColumnIndex("CalorieBurnedPerStep")));
					Constants.currentUserActivitySensorSettings.setBMR(c.getInt(c.getColumnIndex("BMR")));
					Constants.currentUserActivitySensorSettings.setCalorieGoal(c.getInt(c.getColumnIndex("CalorieGoal")));
					Constants.currentUserActivitySensorSettings.setGoal(c.getInt(c.getColumnIndex("GoalSteps")));
				}
				
				if(c!=null)
				c.close();
				
				c = db.rawQuery("Select * from WeightSettings where UserId="+Constants.USER_ID,null);
				
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					Constants.TargetWeightKG = c.getFloat(c.getColumnIndex("TargetWeightKg"));
					Constants.TargetWeightLB = c.getFloat(c.getColumnIndex("TargetWeightLb"));
					
					Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
					Constants.currentUserWeightSettings.setTargetWeightKG(c.getFloat(c.getColumnIndex("TargetWeightKg")));
					Constants.currentUserWeightSettings.setTargetWeightLB(c.getFloat(c.getColumnIndex("TargetWeightLb")));
					Constants.currentUserWeightSettings.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
					Constants.currentUserWeightSettings.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
					Constants.currentUserWeightSettings.setRevision(c.getInt(c.getColumnIndex("Revision")));
					Constants.currentUserWeightSettings.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
					Constants.currentUserWeightSettings.setIsDeleted(c.getInt(c.getColumnIndex("IsDeleted"))>0?true:false);
					Constants.currentUserWeightSettings.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					Constants.currentUserWeightSettings.setIsNewRecord(c.getInt(c.getColumnIndex("IsNewRecord"))>0?true:false);
					Constants.currentUserWeightSettings.setSource(c.getString(c.getColumnIndex("Source")));
					Constants.currentUserWeightSettings.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
				}
				if(c!=null)
				c.close();
				
				
				c = db.rawQuery("Select * from WaterSettings where UserId="+Constants.USER_ID,null);
				
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					Constants.TargetWater = c.getFloat(c.getColumnIndex("TargetWater"));
					
					Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
					// ID and unit come from Constants, not from this row, so they must already be
					// set before this method runs.
					Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
					Constants.currentUserWaterSettings.setWaterUnit(Constants.WaterUnit);
					Constants.currentUserWaterSettings.setTargetWater(c.getInt(c.getColumnIndex("TargetWater")));
					Constants.currentUserWaterSettings.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
					Constants.currentUserWaterSettings.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
					Constants.currentUserWaterSettings.setRevision(c.getInt(c.getColumnIndex("Revision")));
					Constants.currentUserWaterSettings.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
					Constants.currentUserWaterSettings.setIsDeleted(c.getInt(c.getColumnIndex("IsDeleted"))>0?true:false);
					Constants.currentUserWaterSettings.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					Constants.currentUserWaterSettings.setIsNewRecord(c.getInt(c.getColumnIndex("IsNewRecord"))>0?true:false);
					Constants.currentUserWaterSettings.setSource(c.getString(c.getColumnIndex("Source")));
					Constants.currentUserWaterSettings.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
				}
				if(c!=null)
				c.close();
				
				c = db.rawQuery("Select * from UserProfilePicture where UserId="+Constants.USER_ID,null);
				
				if(c!=null && c.getCount()>0)
				{
					c.moveToFirst();
					
					// getBlob returns null for a NULL column, so ImageBlob may be null even when a
					// row exists.
					Constants.ImageBlob = (c.getBlob(c.getColumnIndex("ImageBlob")));
					Constants.ImageData = c.getString(c.getColumnIndex("ImageData"));
					
					Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
					Constants.currentUserProfilePicture.setImageBlob(c.getBlob(c.getColumnIndex("ImageBlob")));
					Constants.currentUserProfilePicture.setImageData(c.getString(c.getColumnIndex("ImageData")));
					Constants.currentUserProfilePicture.setDeleted(c.getInt(c.getColumnIndex("IsDeleted"))>0?true:false);
					Constants.currentUserProfilePicture.setDeletedDate(c.getString(c.getColumnIndex("DeletedDate")));
					Constants.currentUserProfilePicture.setCreatedDate(c.getString(c.getColumnIndex("CreatedDate")));
					Constants.currentUserProfilePicture.setUpdatedDate(c.getString(c.getColumnIndex("UpdatedDate")));
					Constants.currentUserProfilePicture.setGlobalTime(c.getString(c.getColumnIndex("GlobalTime")));
					Constants.currentUserProfilePicture.setSource(c.getString(c.getColumnIndex("Source")));
					Constants.currentUserProfilePicture.setUpdatedSource(c.getString(c.getColumnIndex("UpdatedSource")));
				}
				if(c!=null)
				c.close();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Each openDatabase above is matched by exactly one closeDatabase, and only while
				// the handle is still open.
				if(db!=null && db.isOpen())
				{
					db=null;
					(DatabaseManager.getInstance()).closeDatabase();
				}
			}
		}
		
		
		/**
		 * Marks Constants.USER_ID as the last active user and clears the flag on all others.
		 */
		private void updateUser() 
		{
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			
			try
			{
				Cursor c = db.rawQuery("Select * from User where UserId="+Constants.USER_ID,null);
				if(c!=null && c.getCount()>0)
				{
					if(c.moveToFirst())
					{
						
						ContentValues values = new ContentValues();
						
						// The boolean is stored in SQLite as 1. Together with the statement below,
						// at most the current user is left marked last active.
						values.put("IsLastActive", true);
						
						db.update("User", values, "UserId="+Constants.USER_ID, null);
						
						Log.i("User IsLast Active", "true");
					}
				}
				
				// This runs whether or not the current user's row was found, so if that row is
				// missing, every user ends up with IsLastActive=0.
				db.execSQL("Update User set IsLastActive=0 where UserId <>"+Constants.USER_ID);
				if(c!=null)
				c.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(db!=null && db.isOpen())
				{
					db=null;
					(DatabaseManager.getInstance()).closeDatabase();
				}
			}
		}
	
	//Check User Exists or Not In DB
	
	private void checkUser() 
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		try
		{
			// Unfiltered query: any existing user, guest or registered, triggers the dialog, and
			// only the first row is used.
			Cursor cursor = db.query("User", null, null, null, null, null, null);
			System.out.println("User : "+cursor);
			if(cursor!=null && cursor.getCount()>0 && cursor.moveToFirst())
			{
					Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
					// These values are copied out now because the cursor is closed right after the
					// dialog is shown, well before either button can be pressed.
					final int isSafeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
					final String safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
					final int isGuestUser = cursor.getInt(cursor.getColumnIndex("IsGuestUser"));
					
					String msg = (isGuestUser==1)  ?getString(com.obbetia.connect.healthmanager.core.R.string.Registration_GuestUserAlreadyExists)
							:getString(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
					builder.setMessage(msg);
					// Not cancelable, so the dialog can only be left through Yes or No.
					builder.setCancelable(false)
					.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() 
					{
				           public void onClick(DialogInterface dialog, int id) 
				           {
				        	   	
				        	   dialog.cancel();
				        	   // A guest account with safe login on and a non-empty PIN must pass
				        	   // the code lock dialog first; every other case goes straight to the
				        	   // removal alert and the deletion task.
				        	   if(isGuestUser==1 && isSafeLogin==1 && safeLoginPIN !=null && safeLoginPIN.length()>0) {
				        		   showCodeLockAlertDialog(true,2);
								}else {
									showAlertForSAS80Removal(2, true);

									DeletionTask	task = new DeletionTask();
									// The thread pool executor runs the task alongside other
									// AsyncTasks instead of queuing it behind them on the default
									// serial executor.
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
								}

				           }
				       })
				.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() 
				{
			           public void onClick(DialogInterface dialog, int id) 
			           {
			        	   dialog.cancel();
			           }
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				// With no user in the table, registration continues directly.
				startPersonalInfoScreen(true);
			}
			
			if(cursor!=null)
			cursor.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db!=null && db.isOpen())
			{
				db=null;
				(DatabaseManager.getInstance()).closeDatabase();
			}
		}
	}
	
	private boolean haveInternet() 
	{
	    // getActiveNetworkInfo returns null when no network is active.
	    NetworkInfo info = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	    // A network that is still connecting counts as no internet.
	    if (info == null || !info.isConnected()) {
	        return false;
	    }
	    return true;
	}
	
	private void showError(String msg) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		builder.setMessage(msg);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// alertDialog is overwritten on each call, so this dismisses whichever dialog the
				// field holds when OK is pressed.
				alertDialog.dismiss();
			}
		});
		
		alertDialog = builder.create();
		alertDialog.show();
	}

	private void startEmailInfoScreenNew() 
	{
		// Cleared before the next screen starts so it sees a non-guest flow.
		Constants.IS_GUEST = false;
		startActivity(new Intent(this,EmailInfoScreenNew.class));
		// Finishing removes this screen from the back stack, so Back does not return here.
		finish();
	}

}
