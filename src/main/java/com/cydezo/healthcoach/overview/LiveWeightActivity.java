/*
 * Shows the live weight streamed from a Bluetooth LE scale and runs the flow that assigns an
 * unknown scale measurement to the current user. onCreate and onResume put the scale in transfer
 * mode 2 and register the activity on the notification bus, and onPause sets mode 0 and
 * unregisters, so the @Subscribe handlers get events only while the screen is in the foreground.
 * Each handler hops to the UI thread. Live-weight events refresh the display and restart a
 * one-shot disconnect timer. The unknown-measurement path runs as a chain of events: dialog,
 * fetch, assign, delete, set weight, finish. unKnownMeasurementFromLiveWeight carries the chosen
 * measurement between these steps.
 */
package com.cydezo.healthcoach.overview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementInsert;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.events.UpdateWeightGuageEvent;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LiveWeightActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = WeightFragmentNew.class.getSimpleName();

	private final Logger 								log = LoggerFactory.getLogger(WeightFragmentNew.class);
	private final Logger 								log_api = LoggerFactory.getLogger("api_log");

	private BleApi mBleApi 								= null;
	private TextView tvLiveWeightValue					= null;
	private TextView tvLiveWeightUnit					= null;
	private ImageButton btnAddLiveWeight				= null;
	private Typeface mDigitalTypeFace 					= null;

	private Handler mHandler 							= new Handler();
	/**
	 * Used as the repeat period in seconds for the disconnect timer.
	 */
	private static final int LIVE_WEIGHT_INVALIDATE 	= 10;
	/**
	 * When true, the next live-weight event only sets the unit label and does not show its weight;
	 * onResume and several handlers set it back to true.
	 */
	private boolean isFirstTimeLiveWeight 				= true;
	
	private Timer mTimer 								= null;
	private LiveWeightTimerTask mLiveWeightTimerTask 	= null;

	/**
	 * Static, so it is shared by all instances; it blocks a second assignment dialog and is
	 * cleared by the dialog's buttons, its cancel listener and onDestroy.
	 */
	private static boolean isDialogAlreadyOpen 			= false;

	/**
	 * Set when unknown measurements arrive; read again by the assign, delete and set-weight steps,
	 * which run in that order.
	 */
	private ScaleMeasurement unKnownMeasurementFromLiveWeight = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_weight);

		// Without BLE support, or if getInstance throws, mBleApi stays null; most later uses check
		// for null first.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			try {
				mBleApi = BleApi.getInstance(getApplicationContext());

				// 2: live weight transfer mode
				mBleApi.setScaleDataTransferMode(2);
			} catch (BleNotEnableException e) {
				log.error("Ble feature is not enabled."+e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				log.error("Ble feature is not supported. "+e.getMessage());
				e.printStackTrace();
			}
		}

		mDigitalTypeFace = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");

		btnAddLiveWeight = ((ImageButton)findViewById(R.id.btnAddLiveWeight));
		tvLiveWeightValue = ((TextView)findViewById(R.id.tvLiveWeightValue));
		tvLiveWeightUnit = ((TextView)findViewById(R.id.tvLiveWeightUnit));
		// The unit label comes from the global METRIC_FORMAT, not from the device locale.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
			tvLiveWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
		} else {
			tvLiveWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
		}

		tvLiveWeightValue.setTypeface(mDigitalTypeFace);
		btnAddLiveWeight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFirstTimeLiveWeight = true;
		if (mBleApi != null) {
			// onPause switched the scale to mode 0, so live mode has to be set again each time the
			// screen returns.
			mBleApi.setScaleDataTransferMode(2);
		}
		BleApi.getNotificationInstance().register(this);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		if (mBleApi != null) {
			mBleApi.setScaleDataTransferMode(0);
		}
		BleApi.getNotificationInstance().unregister(this);
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		isDialogAlreadyOpen = false;
		super.onDestroy();
	}

	@Subscribe
	public void onGetLiveWeight(final GetLiveWeight event) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Every reading cancels the pending timer, and only a non-fixed reading starts a
				// new one. While readings keep arriving, the disconnect never fires; after a fixed
				// reading, no timer is left.
				stopTimer();
				if (!event.isFixed())
					reScheduleTimer(LIVE_WEIGHT_INVALIDATE);

				if (isFirstTimeLiveWeight) {
					isFirstTimeLiveWeight = false;
					if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
						tvLiveWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
					} else {
						tvLiveWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
					}
				} else {
					// The event weight is treated as kg and converted to pounds only for imperial;
					// for example 72.46 is shown as "72.5".
					double weight = event.getWeight();
					if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
						tvLiveWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
						weight = Utilities.convertKgToPound(weight, true);
					} else {
						tvLiveWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
					}
					tvLiveWeightValue.setText(getCulturedNo(weight));
				}
			}
		});
	}

	@Subscribe
	public void onMeasurementReceived(final MeasurementReceived event) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isFirstTimeLiveWeight = true;

				// Otto also delivers this same event to onAssignMeasurementFromTimestamp. A
				// timestamp of 0 closes the screen.
				if (event.getTimeStamp() == 0) {
					finish();
				}
			}
		});
	}

	@Subscribe
	public void onMeasurementCompleted(final MeasurementCompleted event) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				isFirstTimeLiveWeight = true;
				finish();
			}
		});
	}

	private void reScheduleTimer(int seconds) {
		// The first run is fixed at 10000 ms whatever the argument; the period is seconds*1000.
		// Because the task cancels itself, it fires only once.
		mTimer = new Timer();
		mLiveWeightTimerTask = new LiveWeightTimerTask();
		int seconds1 = seconds * 1000;
		mTimer.schedule(mLiveWeightTimerTask, 1000*10, seconds1);
	}

	/**
	 * Nulls both fields, so calling this again, or with no timer, does nothing.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}

		if (mLiveWeightTimerTask != null) {
			mLiveWeightTimerTask.cancel();
			mLiveWeightTimerTask = null;
		}
	}

	private class LiveWeightTimerTask extends TimerTask {
		@Override
		public void run() {
			// Drops the scale link when no new reading came in time, then cancels so the task does
			// not repeat.
			if (mBleApi != null)
				mBleApi.forceDisconnect();
			cancel();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The add button is wired up, but its case does nothing.
		case R.id.btnAddLiveWeight:
			break;
		}
	}

	@Subscribe
	public void onUnKnownMeasurementRecordFound(final UnknownMeasurementsReceived event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				log_api.debug(TAG + " onUnKnownMeasurementRecordFound :: UUID : " + event.getUuid() +
						" :: CurrentUserUUID : "+ Constants.currentBF800User.getUuid());
				isFirstTimeLiveWeight = true;
				// The dialog is shown only for an unassigned reading (event UUID 0) when a user
				// with UUID > 0 is selected and the scale is still in live mode; any other case
				// closes the screen.
				if (event.getUuid()== 0 && Constants.currentBF800User.getUuid() > 0
						&& mBleApi != null &&
						(mBleApi.getScaleDataTransferMode() == 2)) {
					log_api.debug("UnkownMeasurement Received.");

					if (!isDialogAlreadyOpen) {
						showUnkonwnMeasurementAssignmentDialog();
					}
				} else {
					isFirstTimeLiveWeight = true;
					finish();
				}
			}
		});
	}

	/**
	 * This method shows alert dialog for unknown measurement assignment confirmation.
	 */
	private void showUnkonwnMeasurementAssignmentDialog(){
		// The flag is set before the dialog is built, so events that arrive while it is open do
		// not stack more dialogs.
		isDialogAlreadyOpen = true;

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.unkown_measurement_meassage)
		.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isDialogAlreadyOpen = false;
				log_api.debug("Click on No");
				dialog.cancel();
				finish();
			}
		});
		// Because the dialog is not cancelable, the cancel listener runs only through the
		// dialog.cancel() calls in the No and Yes handlers.
		builder.setCancelable(false).setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isDialogAlreadyOpen = false;
				dialog.cancel();
				log_api.debug("Click on Yes : isScaleConnected : " + BleConstants.mIsScaleConnected +
						"  :: UnknownMeasurementCount : " +
						Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());

				// If the scale is connected but the stored count is 0, Yes does nothing and the
				// screen stays open. If the scale is disconnected, an alert is shown whose OK
				// closes the screen.
				if (BleConstants.mIsScaleConnected) {
					if(mBleApi != null &&
							Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() > 0) {
						mBleApi.getUnknownMeasurements();						
					}
				} else {
					showAlertDialog(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.unkown_measurement_Scale_Disconnect));
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isDialogAlreadyOpen = false;
			}
		});
		builder.create().show();
	}

	/**
	 * This method shows the alert dailog according to the message passed.
	 * @param message
	 */
	private void showAlertDialog(String message){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
		builder.setMessage(message);
		builder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Tells listeners to refresh the weight gauge before this screen closes.
				BleApi.getNotificationInstance().post(new UpdateWeightGuageEvent());
				finish();
			}
		});
		builder.create().show();
	}

	@Subscribe
	public void onUnknownMeasurementReceived(final UnknownMeasurementReceived event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				log_api.debug("onUnknownMeasurementReceived : Count : " + event.getCount());
				// Only the first entry of the stored unknown-measurement list is assigned. Its
				// timestamp is cast to int, and the BLE call is posted 100 ms later on the main
				// thread.
				if (event.getCount() > 0) {
					if(mBleApi != null){
						log_api.debug("Received all unknown measurements.");						
						unKnownMeasurementFromLiveWeight = null;
						unKnownMeasurementFromLiveWeight = Constants.BF800DeviceConfiguration.getUnknownMeasurements().get(0);
						log_api.debug("Assigning latest unknown measurement to user.");
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mBleApi.assignMeasurementToUser(Constants.currentBF800User.getUuid(),
										(int)unKnownMeasurementFromLiveWeight.getMeasurementTimeStamp(),
										Float.valueOf(unKnownMeasurementFromLiveWeight.getWeightKg()),
										unKnownMeasurementFromLiveWeight.getImpedances(),
										unKnownMeasurementFromLiveWeight.getScaleMeasurementID());
							}
						}, 100);
					}
				}
			}
		});
	}

	@Subscribe
	public void onAssignMeasurementFromTimestamp(
			final MeasurementReceived event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This handler runs for every MeasurementReceived but acts only after an unknown
				// measurement has been picked. It then deletes that measurement on the scale by
				// its ID, 100 ms later.
				if (mBleApi != null && 
						unKnownMeasurementFromLiveWeight != null) {
					
					log_api.debug("Latest unknown measurement assign successfully.");
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mBleApi.deleteUnknownMeasurement(unKnownMeasurementFromLiveWeight.getScaleMeasurementID());
						}
					}, 100);
				}
			}
		});

	}

	@Subscribe
	public void onUnknownMeasurementDeleted(UnknownMeasurementDeleted event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				log_api.debug("Latest unknown measurement deleted.");

				// setUserWeight is posted 100 ms ahead, but the count decrement and finish() run
				// at once, before it. Any exception from the delayed call is only printed.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							mBleApi.setUserWeight(
									Constants.currentBF800User.getUuid(),
									unKnownMeasurementFromLiveWeight.getWeightKg(),
									unKnownMeasurementFromLiveWeight.getBodyFatPct(),
									unKnownMeasurementFromLiveWeight.getMeasurementTimeStamp());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
				log_api.debug("User weight & BF set base on latest measurement.");

				// Lowers the stored unknown count by one, for example from 3 to 2.
				Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(
						Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts()-1);
				finish();
			}
		});
	}

	@Subscribe
	public void onMeasurementInserted(final MeasurementInsert event) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The global list is replaced only when the event carries at least one ID, and the
				// flag marks these IDs as coming from this screen.
				if (event.getMeasurementId() != null
						&& event.getMeasurementId().size() > 0) {
					Constants.mInsertedMeasurmentList.clear();
					Constants.isFromLiveWeightScreen = true;
					Constants.mInsertedMeasurmentList.addAll(event.getMeasurementId());
				}
			}
		});
	}
	
	private String getCulturedNo(double money) {
		
		// Only the first character of the separator resource is used. The output always has
		// exactly one decimal digit, rounded half up; for example, 165 with ',' gives "165,0".
		char sep = getResources().getString(R.string.separator).charAt(0);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		dfs.setDecimalSeparator(sep);
		DecimalFormat df = new DecimalFormat();
		df.setRoundingMode(RoundingMode.HALF_UP);
		df.setMaximumFractionDigits(1);
		df.setMinimumFractionDigits(1);
		df.setDecimalFormatSymbols(dfs);
		
		return df.format(money);
	}
	
	@Override
	public void finish() {
		// Every path that closes this screen goes through here, so IS_NEW_TASK is set each time.
		super.finish();
		Constants.IS_NEW_TASK = true;
	}

}
