package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFormatCurrentTime;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

/**
 * Screen for setting five alarm times. Each alarm has an icon and a label whose text is the source
 * of the time shown in the picker.
 */
public class SAS8xAlarmSettings extends BaseActivity implements View.OnClickListener, On24HourTimeSetListener, TimePickerDialog.OnTimeSetListener
{
	/**
	 * Screen tag id, one above the display settings screen's tag.
	 */
	public static final int TAG_ID = SAS8xDisplaySettings.TAG_ID + 1;

	private ImageView iv_Alarm1;
	private ImageView iv_Alarm2;
	private ImageView iv_Alarm3;
	private ImageView iv_Alarm4;
	private ImageView iv_Alarm5;

	TextView  lbl_AlarmTime1;
	TextView  lbl_AlarmTime2;
	TextView  lbl_AlarmTime3;
	TextView  lbl_AlarmTime4;
	TextView  lbl_AlarmTime5;

	private String mHr;
	private String mMeridian;
	private String mMin;
	private String[] meridianFormat;
	private int mHourDifference = 0;

	private SettingsDataHelper settingsDataHelper = null;
	private GIFHorizontalProgressDialog mProgressDialog = null;

	/**
	 * Opens the picker for alarm 2, seeded from the time currently shown in its label. On a set
	 * time it rewrites the label in the current time format and marks the alarm icon and text as
	 * active.
	 */
	private void openTimePicker2()
	{
		String strTime = lbl_AlarmTime2.getText().toString();
		int indexColon = strTime.indexOf(":");
		int indexSpace = strTime.indexOf(" ");
		// The label must hold both a colon and a space, as in "03:45 PM" or "07:05 ". If indexOf
		// returns -1 for either, substring throws StringIndexOutOfBoundsException before the
		// picker opens.
		mHr = strTime.substring(0, indexColon);
		mMin = strTime.substring(indexColon + 1, indexSpace);
		mMeridian = strTime.substring(indexSpace + 1);
		// meridianFormat[1] is taken as the PM marker and meridianFormat[0] as AM, so the array
		// needs at least two entries in that order.
		if (mMeridian.equals(meridianFormat[1])) {// PM
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = (Integer.parseInt(mHr) - 12) + "";
		} else {
			mHourDifference = 0;
		}
		// The parsed time and offset go to the picker fragment as arguments under the keys "Hour",
		// "Minute" and "HourDifference".
		Bundle args  = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		args.putInt("HourDifference",mHourDifference);
		TimePickerFormatCurrentTime timePickerFormatCurrentTime = new TimePickerFormatCurrentTime();
		timePickerFormatCurrentTime.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = hourOfDay + "";
					mMin = minute + "";

					// hourOfDay is 0..23 and minute 0..59, so at most one digit is missing; 7
					// becomes "07".
					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT
							.equals("24-hours")) {
						// The trailing space is kept on purpose: the openTimePicker methods find
						// the minutes by indexOf(" "), so a 24-hour label such as "07:05 " parses
						// with an empty meridian instead of throwing.
						lbl_AlarmTime2.setText(mHr + ":" + mMin + " ");
						iv_Alarm2.setImageResource(R.drawable.active_alarm2);
						lbl_AlarmTime2.setTextColor(getResources().getColor(R.color.blue_light));

					} else {
						mMeridian = "";

						// Maps the 0..23 picker hour onto the 12-hour label: 0 gives 12 AM, 12
						// gives 12 PM, and 13..23 give 1..11 PM. For example, 15:07 is shown as
						// "03:07 PM".
						if (hourOfDay > 12) {
							hourOfDay = hourOfDay - 12;
							mMeridian = meridianFormat[1];// PM
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];// AM
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];// PM
						} else {
							mMeridian = meridianFormat[0];// AM
						}
						// The hour may have changed above, so it is padded again. Reusing the
						// earlier padded mHr would show "15" instead of "03".
						mHr = hourOfDay + "";
						mMin = minute + "";
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						lbl_AlarmTime2.setText(mHr + ":" + mMin + " "
								+ mMeridian);
						iv_Alarm2.setImageResource(R.drawable.active_alarm2);
						lbl_AlarmTime2.setTextColor(getResources().getColor(R.color.blue_light));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		timePickerFormatCurrentTime.setArguments(args);
		timePickerFormatCurrentTime.show(getFragmentManager(), "timePicker");
	}
	/**
	 * Same as openTimePicker2, but for alarm 3's label and icon.
	 */
	private void openTimePicker3()
	{
		String strTime = lbl_AlarmTime3.getText().toString();
		int indexColon = strTime.indexOf(":");
		int indexSpace = strTime.indexOf(" ");
		mHr = strTime.substring(0, indexColon);
		mMin = strTime.substring(indexColon + 1, indexSpace);
		mMeridian = strTime.substring(indexSpace + 1);
		if (mMeridian.equals(meridianFormat[1])) {// PM
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = (Integer.parseInt(mHr) - 12) + "";
		} else {
			mHourDifference = 0;
		}
		Bundle args  = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		args.putInt("HourDifference",mHourDifference);
		TimePickerFormatCurrentTime timePickerFormatCurrentTime = new TimePickerFormatCurrentTime();
		timePickerFormatCurrentTime.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = hourOfDay + "";
					mMin = minute + "";

					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT
							.equals("24-hours")) {
						lbl_AlarmTime3.setText(mHr + ":" + mMin + " ");
						iv_Alarm3.setImageResource(R.drawable.active_alarm3);
						lbl_AlarmTime3.setTextColor(getResources().getColor(R.color.blue_light));

					} else {
						mMeridian = "";

						if (hourOfDay > 12) {
							hourOfDay = hourOfDay - 12;
							mMeridian = meridianFormat[1];// PM
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];// AM
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];// PM
						} else {
							mMeridian = meridianFormat[0];// AM
						}
						mHr = hourOfDay + "";
						mMin = minute + "";
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						lbl_AlarmTime3.setText(mHr + ":" + mMin + " "
								+ mMeridian);
						iv_Alarm3.setImageResource(R.drawable.active_alarm3);
						lbl_AlarmTime3.setTextColor(getResources().getColor(R.color.blue_light));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		timePickerFormatCurrentTime.setArguments(args);
		timePickerFormatCurrentTime.show(getFragmentManager(), "timePicker");
	}
	/**
	 * Same as openTimePicker2, but for alarm 4's label and icon.
	 */
	private void openTimePicker4()
	{
		String strTime = lbl_AlarmTime4.getText().toString();
		int indexColon = strTime.indexOf(":");
		int indexSpace = strTime.indexOf(" ");
		mHr = strTime.substring(0, indexColon);
		mMin = strTime.substring(indexColon + 1, indexSpace);
		mMeridian = strTime.substring(indexSpace + 1);
		if (mMeridian.equals(meridianFormat[1])) {// PM
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = (Integer.parseInt(mHr) - 12) + "";
		} else {
			mHourDifference = 0;
		}
		Bundle args  = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		args.putInt("HourDifference",mHourDifference);
		TimePickerFormatCurrentTime timePickerFormatCurrentTime = new TimePickerFormatCurrentTime();
		timePickerFormatCurrentTime.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = hourOfDay + "";
					mMin = minute + "";

					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT
							.equals("24-hours")) {
						lbl_AlarmTime4.setText(mHr + ":" + mMin + " ");
						iv_Alarm4.setImageResource(R.drawable.active_alarm4);
						lbl_AlarmTime4.setTextColor(getResources().getColor(R.color.blue_light));

					} else {
						mMeridian = "";

						if (hourOfDay > 12) {
							hourOfDay = hourOfDay - 12;
							mMeridian = meridianFormat[1];// PM
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];// AM
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];// PM
						} else {
							mMeridian = meridianFormat[0];// AM
						}
						mHr = hourOfDay + "";
						mMin = minute + "";
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						lbl_AlarmTime4.setText(mHr + ":" + mMin + " "
								+ mMeridian);
						iv_Alarm4.setImageResource(R.drawable.active_alarm4);
						lbl_AlarmTime4.setTextColor(getResources().getColor(R.color.blue_light));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		timePickerFormatCurrentTime.setArguments(args);
		timePickerFormatCurrentTime.show(getFragmentManager(), "timePicker");
	}
	/**
	 * Same as openTimePicker2, but for alarm 5's label and icon.
	 */
	private void openTimePicker5()
	{
		String strTime = lbl_AlarmTime5.getText().toString();
		int indexColon = strTime.indexOf(":");
		int indexSpace = strTime.indexOf(" ");
		mHr = strTime.substring(0, indexColon);
		mMin = strTime.substring(indexColon + 1, indexSpace);
		mMeridian = strTime.substring(indexSpace + 1);
		if (mMeridian.equals(meridianFormat[1])) {// PM
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = (Integer.parseInt(mHr) - 12) + "";
		} else {
			mHourDifference = 0;
		}
		Bundle args  = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		args.putInt("HourDifference",mHourDifference);
		TimePickerFormatCurrentTime timePickerFormatCurrentTime = new TimePickerFormatCurrentTime();
		timePickerFormatCurrentTime.setOnTimeSetListener(new OnTimeSetListener() {

			@Override
			public void onTimeSet(int hourOfDay, int minute) {
				try {
					mHr = hourOfDay + "";
					mMin = minute + "";

					if (mHr.length() != 2) {
						mHr = "0" + mHr;
					}
					if (mMin.length() != 2) {
						mMin = "0" + mMin;
					}
					if (Constants.TIME_FORMAT
							.equals("24-hours")) {
						lbl_AlarmTime5.setText(mHr + ":" + mMin + " ");
						iv_Alarm5.setImageResource(R.drawable.active_alarm5);
						lbl_AlarmTime5.setTextColor(getResources().getColor(R.color.blue_light));

					} else {
						mMeridian = "";

						if (hourOfDay > 12) {
							hourOfDay = hourOfDay - 12;
							mMeridian = meridianFormat[1];// PM
						} else if (hourOfDay == 0) {
							hourOfDay = hourOfDay + 12;
							mMeridian = meridianFormat[0];// AM
						} else if (hourOfDay == 12) {
							mMeridian = meridianFormat[1];// PM
						} else {
							mMeridian = meridianFormat[0];// AM
						}
						mHr = hourOfDay + "";
						mMin = minute + "";
						if (mHr.length() != 2) {
							mHr = "0" + mHr;
						}
						if (mMin.length() != 2) {
							mMin = "0" + mMin;
						}
						lbl_AlarmTime5.setText(mHr + ":" + mMin + " "
								+ mMeridian);
						iv_Alarm5.setImageResource(R.drawable.active_alarm5);
						lbl_AlarmTime5.setTextColor(getResources().getColor(R.color.blue_light));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		timePickerFormatCurrentTime.setArguments(args);
		timePickerFormatCurrentTime.show(getFragmentManager(), "timePicker");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The helper is created only on the first resume and kept across later ones.
		if(settingsDataHelper == null)
		{
			settingsDataHelper = new SettingsDataHelper(getApplicationContext());
		}

		// Registering must come before the possible finish() below. finish() still leads to
		// onPause, and unregisterReceiver there throws IllegalArgumentException for a receiver
		// that was never registered.
		BroadcastRegister();

		if (BaseActivity.requireToShowBleDeviceDisconnectMessage) 
		{
			finish();
		}
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Marks this screen as current again when the user returns to it.
		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// One call removes all four filter registrations made in BroadcastRegister, because they
		// share the same receiver.
		unregisterReceiver(mGattUpdateReceiver);
		// The dialog is dismissed only if it is showing, so pausing with no dialog or a hidden one
		// does nothing.
		if (this.mProgressDialog != null && this.mProgressDialog.isVisible()) {
    		this.mProgressDialog.dismiss();
    	}
	}
	/**
	 * Registers the single receiver once per scanner service variant, so GATT updates from any of
	 * them reach this screen.
	 */
	private void BroadcastRegister()
	{
		registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS82.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS87.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, ScannerServiceSAS88.makeGattUpdateIntentFilter());
	}

	/**
	 * Handles the platform TimePickerDialog callback, and it only ever writes alarm 1's label and
	 * icon.
	 */
	@Override
	public void onTimeSet(TimePicker picker, int hourOfDay, int minute) 
	{
		try {
			mHr = hourOfDay + "";
			mMin = minute + "";

			if (mHr.length() != 2) {
				mHr = "0" + mHr;
			}
			if (mMin.length() != 2) {
				mMin = "0" + mMin;
			}
			if (Constants.TIME_FORMAT
					.equals("24-hours")) {
				lbl_AlarmTime1.setText(mHr + ":" + mMin + " ");
				iv_Alarm1.setImageResource(R.drawable.active_alarm1);
				lbl_AlarmTime1.setTextColor(getResources().getColor(R.color.blue_light));
			}
			else {
				mMeridian = "";

				if (hourOfDay > 12) {
					hourOfDay = hourOfDay - 12;
					mMeridian = meridianFormat[1];// PM
				} else if (hourOfDay == 0) {
					hourOfDay = hourOfDay + 12;
					mMeridian = meridianFormat[0];// AM
				} else if (hourOfDay == 12) {
					mMeridian = meridianFormat[1];// PM
				} else {
					mMeridian = meridianFormat[0];// AM
				}
				mHr = hourOfDay + "";
				mMin = minute + "";
				if (mHr.length() != 2) {
					mHr = "0" + mHr;
				}
				if (mMin.length() != 2) {
					mMin = "0" + mMin;
				}
				lbl_AlarmTime1.setText(mHr + ":" + mMin + " "
						+ mMeridian);
				iv_Alarm1.setImageResource(R.drawable.active_alarm1);
				lbl_AlarmTime1.setTextColor(getResources().getColor(R.color.blue_light));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute, String format) 
	{
		String hour = String.valueOf(hourOfDay);
		String min = String.valueOf(minute);
		
		if(hour.length()!=2)
			hour = "0"+hour;
		if(min.length()!=2)
			min = "0"+min;
		
		// Writes "hh:mm" with no trailing space or meridian, unlike the other handler, and the
		// format argument is not used.
		lbl_AlarmTime1.setText(hour + ":" + min);
	}

	
}
