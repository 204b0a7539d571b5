package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.healthcoach.sas80.ActivitySensorRemoveDeviceFragment;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import com.cydezo.util.HFYAppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepFragmentNew extends Fragment implements View.OnClickListener {

	private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);
	private static final String TAG = SleepFragmentNew.class.getSimpleName();

	private Handler mHandler;
	private int currentTab;
	private TabLayout mTabLayout, mTabLayoutTimeline;
	private String currentGraph, currentGraphType;// Day, Week etc.
	private ArrayList<GraphDateClass> graphDateClassesForDay;
	private ArrayList<GraphDateClass> graphDateClassesForMonth;
	private ArrayList<GraphDateClass> graphDateClassesForYear;

	private BleApi mBleApi;

	private int currentPosition;

	private ArrayList<GraphDateClass> graphDateClassesForWeek;

	private int noOfMeasurements;

	private int requestFrom;

	private ArrayList<SleepMeasurements> mSleepMeasurementList;

	private SleepListAdapter mAdapter;

	private MyGoalsFragment myGoalsFragment;
	private ActivitySensorRemoveDeviceFragment activitySensorRemoveDeviceFragment;

	private List<com.obbetia.connect.healthmanager.data.datahelper.GraphData> sleepTimelineDetails;
	private int masterId;

	boolean isSleepMeasurementListClear;
	private int timelineTabPosition;
	private boolean isTimelineRecordUpdated;
	private List<SleepItem> mSleepItems;
	boolean isOriginalClick;
	private boolean isRecordDateUpdated;
	private ArrayList<Integer> timeLineMasterIdList;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddNewData:
				openDataEditScreen();
				break;
			case R.id.layoutSleepNext:
				onNextClick(true);
				break;

			case R.id.layoutSleepPrevious:
				onPreviousClick(true);
				break;
			case R.id.imgRedirectToTarget:
				if (myGoalsFragment == null) {
					myGoalsFragment = new MyGoalsFragment();
				}
				// Pushing is skipped if this reused instance is already attached.
				if (!myGoalsFragment.isAdded()) {
					if (mBleApi != null) {
						// The BLE link is put in transfer mode 0 and disconnected before leaving
						// for the goals screen.
						mBleApi.setScaleDataTransferMode(0);
						mBleApi.forceDisconnect();
					}
					((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment);
				}
				break;
			case R.id.imgShare:
			case R.id.txtShare:
				try {
					if (isPermissionStorageAllow()) {
						shareView();
					}
				} catch (Exception e) {
					log.error("Unable to share",e);
				}
				break;
			case R.id.ivSASConnected:
				Log.d(TAG + "Sync: ", "Synchronization");
				log.debug(TAG + "Attempt for Manual Synchronization => " + Constants.DeviceSAS);
				syncDialog();
				break;
			case R.id.ivSASFixConnection:
				if (activitySensorRemoveDeviceFragment == null) {
					activitySensorRemoveDeviceFragment = new ActivitySensorRemoveDeviceFragment();
				}
				((HFYAppCompatActivity) getActivity()).pushFrg(activitySensorRemoveDeviceFragment);

				break;
			default:
				break;
		}
	}

	/**
	 * Applies an edit or delete result to the loaded list, the current position, the list adapter
	 * and the graphs.
	 */
	private void SleepRecordEffects(Intent intent) {
		Bundle extras = intent.getExtras();
		timelineTabPosition = extras.getInt("TimelineTabPosition", 0);
		int listPositionToUpdate = extras.getInt("dataListPositionSleep");
		String userOperation = extras.getString("operation");
		// An Update whose id is not in the loaded list is handled as a newly added record.
		if (userOperation.equals("Update")) {
			SleepMeasurements CurrentMeasurement = extras
					.getParcelable("CurrentMeasurementSleep");

			if (mSleepMeasurementList != null &&
					mSleepMeasurementList.size() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				try {
					Date CurrentMeasurementDate = sdf.parse(CurrentMeasurement
							.getDate());
					Date LastMeasurementDate = sdf
							.parse(mSleepMeasurementList.get(
									mSleepMeasurementList.size() - 1).getDate());
					Date FirstMeasurementDate = sdf.parse(mSleepMeasurementList
							.get(0).getDate());
					int index = -1;
					for (SleepMeasurements CurrentDate : mSleepMeasurementList) {
						if (CurrentDate.getSleepMasterId() == CurrentMeasurement.getSleepMasterId()) {
							index = mSleepMeasurementList
									.indexOf(CurrentDate);
							break;
						}
					}
					int CurrentMeasurementId = -1;
					if (index > -1) {

						// The stale copy of an edited record is removed before reinsertion, so
						// each sleep master id appears once. noOfMeasurements counts all records,
						// not only the loaded ones.
						mSleepMeasurementList.remove(index);
						noOfMeasurements--;
					} else {
						// Records the id of the record on screen, because an insertion shifts
						// indices. The loop below restores currentPosition to that id.
						CurrentMeasurementId = mSleepMeasurementList.get(currentPosition)
								.getSleepMasterId();
					}

					if (mSleepMeasurementList.size() > 0) {

						// The list is newest first: index 0 holds the latest date and the last
						// index the oldest. First and last dates were read before the old copy was
						// removed.
						if (CurrentMeasurementDate.getTime() > FirstMeasurementDate
								.getTime()) {
							mSleepMeasurementList.add(0,
									CurrentMeasurement);
							noOfMeasurements++;
						} else if (CurrentMeasurementDate.getTime() < LastMeasurementDate
								.getTime()
								&& (mSleepMeasurementList.size() % 50 != 0 || mSleepMeasurementList
								.size() == noOfMeasurements)) {
							mSleepMeasurementList.add(
									mSleepMeasurementList.size() - 1,
									CurrentMeasurement);
							noOfMeasurements++;
							sortListByTime(mSleepMeasurementList);
						} else if (mSleepMeasurementList.size() % 50 != 0) {
							mSleepMeasurementList.add(CurrentMeasurement);
							noOfMeasurements++;
							sortListByTime(mSleepMeasurementList);
						}
					} else {
						mSleepMeasurementList.add(CurrentMeasurement);
						noOfMeasurements++;
					}

					if (index == -1 && CurrentMeasurementId != -1) {
						for (int z = 0; z < mSleepMeasurementList.size(); z++) {
							if (mSleepMeasurementList.get(z).getSleepMasterId() == CurrentMeasurementId) {
								currentPosition = z;
								break;
							}
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else {
				if (mSleepMeasurementList == null) {
					mSleepMeasurementList = new ArrayList<SleepMeasurements>();
				}
				mSleepMeasurementList.add(CurrentMeasurement);
				noOfMeasurements = 1;
				currentPosition = 0;
			}

			setInitialData(currentPosition);
			enableDisableArrows();
			// At the last loaded position with everything loaded, no older record exists. At
			// position 0 the record is the newest.
			if (currentPosition == mSleepMeasurementList.size() - 1
					&& mSleepMeasurementList.size() == noOfMeasurements) {

				disablePreviousButton();
			} else if (currentPosition == 0) {
				disableNextButton();
			}

			// This pattern parses only up to minutes and ignores the trailing seconds, so dates
			// compare to the minute.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.ENGLISH);

			int size = mSleepItems.size();
			for (int i = 0; i < size; i++) {

				if (mSleepItems.get(i).measurement != null) {
					if (mSleepItems.get(i).measurement.getSleepMasterId() == CurrentMeasurement
							.getSleepMasterId()) {
						listPositionToUpdate = i;
						break;
					}
				}
			}
			Date currentmeasurementdate;
			Date oldmeasurementdate;
			try {
				// listPositionToUpdate keeps the position from the extras when no list item
				// matched the id.
				if (mSleepItems.get(listPositionToUpdate).measurement != null) {
					currentmeasurementdate = format.parse(CurrentMeasurement
							.getDate());
					oldmeasurementdate = format.parse(mSleepItems
							.get(listPositionToUpdate).measurement.getDate());

					// If the minute and the id are unchanged, only the values were edited. The
					// list item is replaced in place and the graph and timeline fetches are
					// skipped.
					if (currentmeasurementdate.getTime() == oldmeasurementdate
							.getTime()) {
						if (CurrentMeasurement.getSleepMasterId() == mSleepItems
								.get(listPositionToUpdate).measurement.getSleepMasterId()) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									fillData();
								}
							});
							mSleepItems.get(listPositionToUpdate).measurement = CurrentMeasurement;
							mAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
				// The date moved, so the graph and the timeline tabs are rebuilt from storage.
				isRecordDateUpdated = true;
				new FetchGraphMeasurementTask().executeOnExecutor(

						AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);

				isTimelineRecordUpdated = true;
				new SleepTimelineTabTask().executeOnExecutor(

						AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (userOperation.equals("Delete")) {
			if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {
				int deletedId = extras.getInt("id");
				try {
					// index ends at the deleted record's position, or at the list size when the id
					// is absent. In that case noOfMeasurements is left unchanged.
					int index = 0;
					for (SleepMeasurements CurrentDate : mSleepMeasurementList) {
						if (CurrentDate.getSleepMasterId() == deletedId) {
							mSleepMeasurementList.remove(mSleepMeasurementList.indexOf(CurrentDate));
							noOfMeasurements--;
							break;
						}
						index++;
					}

					if (noOfMeasurements > 0) {
						// Steps back when the deleted record was at or before the one shown, so
						// the view stays on the same record. It never goes below 0.
						if (currentPosition >= noOfMeasurements) {
							currentPosition = currentPosition - 1;

						} else if (index <= currentPosition && currentPosition > 0) {
							currentPosition = currentPosition - 1;
						}
						setInitialData(currentPosition);
						enableDisableArrows();
					} else {
						hideTextViewForNoData();
					}
					int listsize = mSleepItems.size();
					for (int i = 0; i < listsize; i++) {
						if (mSleepItems.get(i) != null) {
							if (mSleepItems.get(i).measurement != null) {
								if (mSleepItems.get(i).measurement
										.getSleepMasterId() == deletedId) {
									mSleepItems.remove(i);
									break;
								}
							}
						}
					}
					isRecordDateUpdated = true;
					mAdapter.notifyDataSetChanged();
					new FetchGraphMeasurementTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);

					isTimelineRecordUpdated = true;
					new SleepTimelineTabTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Next moves to a newer record, which lowers the index. With isOriginalClick false the current
	 * position is shown again without moving.
	 */
	private void onNextClick(boolean isOriginalClick) {
		this.isOriginalClick = isOriginalClick;
		if (isOriginalClick) {
			currentPosition--;
		}
		if (currentPosition > -1) {
			isSleepMeasurementListClear = true;
			int tab = 0;
			setInitialData(currentPosition);
			if (isOriginalClick
					&& mSleepMeasurementList != null
					&& mSleepMeasurementList.size() > 0
					&& (currentPosition >= 0 && currentPosition < mSleepMeasurementList
					.size())) {
				SleepMeasurements temp = mSleepMeasurementList
						.get(currentPosition);
				GraphDatalistHelper.getLabelIndexForGraphData(
						sleepTimelineDetails, temp.getDate());
				// Timeline tabs run oldest to newest while the list runs newest to oldest. With 10
				// entries, position 0 maps to tab 9.
				tab = sleepTimelineDetails.size() - (currentPosition + 1);
				if (tab != timelineTabPosition) {
					timelineTabPosition = tab;
					mHandler.postDelayed(new Runnable() {

						public void run() {
							// Checked when the delayed task runs, since the id list may have
							// changed during the 200 ms.
							if (timeLineMasterIdList != null && (timelineTabPosition
									< timeLineMasterIdList.size())) {
								mTabLayoutTimeline.getTabAt(
										timelineTabPosition).select();
								masterId = timeLineMasterIdList
										.get(timelineTabPosition);
								loadTimelineChartData(masterId);
							}
						}
					}, 200);
				}
				tab = 0;
				if (currentGraph == "Day") {
					tab = GraphDatalistHelper.getLabelIndex(
							graphDateClassesForDay, temp.getDate());
				} else if (currentGraph == "Week") {
					tab = GraphDatalistHelper.getLabelIndex(
							graphDateClassesForWeek, temp.getDate());
				} else if (currentGraph == "MONTH") {
					tab = GraphDatalistHelper.getLabelIndex(
							graphDateClassesForMonth, temp.getDate());
				} else if (currentGraph == "Year") {
					tab = GraphDatalistHelper.getLabelIndex(
							graphDateClassesForYear, temp.getDate());
				}

				if (tab != currentTab) {
					currentTab = tab;
					mHandler.postDelayed(new Runnable() {

						public void run() {
							mTabLayout.getTabAt(currentTab).select();
							selectTab(currentTab);
						}
					}, 200);
				}
			}
		} else {

			// Clamps at the newest record when stepping past index 0.
			currentPosition = 0;
		}

		enableDisableArrows();

	}

	/**
	 * Previous moves to an older record, which raises the index. Past the end of the loaded list,
	 * it requests the next page instead.
	 */
	private void onPreviousClick(boolean isOriginalClick) {
		this.isOriginalClick = isOriginalClick;

			if (mSleepMeasurementList != null
					&& mSleepMeasurementList.size() > 0) {
				if (isOriginalClick) {
					currentPosition++;
				}
				if (currentPosition > mSleepMeasurementList.size() - 1) {
					// False only for the paging fetch; moving within the loaded list sets it to
					// true.
					isSleepMeasurementListClear = false;
					MeasurementParam param = new MeasurementParam();

					// The page is keyed by the id and date of the oldest loaded record, with the
					// page size of 50 that the Update branch relies on.
					param.setId(mSleepMeasurementList.get(
							mSleepMeasurementList.size() - 1).getSleepMasterId());
					param.setMeasurementDate(String
							.valueOf(mSleepMeasurementList
									.get(mSleepMeasurementList.size() - 1)
									.getDate()));

					param.setLimit(50);

					requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();

					new FetchSleepMeasurementTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, param);

				} else {
					isSleepMeasurementListClear = true;

					int tab = 0;
					setInitialData(currentPosition);
					enableDisableArrows();

					if (isOriginalClick
							&& mSleepMeasurementList != null
							&& mSleepMeasurementList.size() > 0
							&& (currentPosition >= 0 && currentPosition < mSleepMeasurementList
							.size())) {
						SleepMeasurements temp = mSleepMeasurementList
								.get(currentPosition);
						GraphDatalistHelper.getLabelIndexForGraphData(
								sleepTimelineDetails, temp.getDate());
						tab = sleepTimelineDetails.size()
								- (currentPosition + 1);
						if (tab != timelineTabPosition) {
							timelineTabPosition = tab;
							mHandler.postDelayed(new Runnable() {

								public void run() {
									if (timeLineMasterIdList != null && (timelineTabPosition
											< timeLineMasterIdList.size())) {
										mTabLayoutTimeline.getTabAt(
												timelineTabPosition).select();
										masterId = timeLineMasterIdList
												.get(timelineTabPosition);
										loadTimelineChartData(masterId);
									}
								}
							}, 200);
						}
						tab = 0;
						if (currentGraph == "Day") {
							tab = GraphDatalistHelper.getLabelIndex(
									graphDateClassesForDay, temp.getDate());
						} else if (currentGraph == "Week") {
							tab = GraphDatalistHelper.getLabelIndex(
									graphDateClassesForWeek, temp.getDate());
						} else if (currentGraph == "MONTH") {
							tab = GraphDatalistHelper.getLabelIndex(
									graphDateClassesForMonth, temp.getDate());
						} else if (currentGraph == "Year") {
							tab = GraphDatalistHelper.getLabelIndex(
									graphDateClassesForYear, temp.getDate());
						}

						if (tab != currentTab) {
							currentTab = tab;
							mHandler.postDelayed(new Runnable() {

								public void run() {
									mTabLayout.getTabAt(currentTab).select();
									selectTab(currentTab);
								}
							}, 200);
						}
					}
				}
			} else {

				// With nothing loaded, neither direction can move.
				disableNextButton();
				disablePreviousButton();
			}
	}

	/**
	 * This is mesaurement parameter class.
	 */
	private class MeasurementParam {
		private int id;
		private String measurementDate;
		private int limit;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getMeasurementDate() {
			return measurementDate;
		}

		public void setMeasurementDate(String measurementDate) {
			this.measurementDate = measurementDate;
		}

		public int getLimit() {
			return limit;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

	}

}
