package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.AnotherScaleFound;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementInsert;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

	public class WeightFragmentNew extends Fragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(WeightFragmentNew.class);

	private static final String TAG = WeightFragmentNew.class.getSimpleName();

	private ArrayList<ScaleMeasurement> mWeightMeasurementList;
	private WeightListAdapter mAdapter;
	private List<WeightItem> mWeightItems;
	private TextView mFooterButton;
	private LinearLayout mLayoutWhite;
	private String strLastTimestamp;
	private GewichtDataHelper mWeightDataHelper;
    private Handler mHandler;
    private BleApi mBleApi;
    private TabLayout mTabLayout;
    private String currentSelectedGraph;
    private String currentGraphModeText;
    private String currentGraphType;
    private int lastSelectedTab;
    private boolean isGraphReset;
    private int datalistTotalMeasurements;
    private int currentPosition;
    private int noOfMeasurements;
    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;

    private boolean isFirstTimeLiveWeight;

    private DeviceClientRelationship scaleToConnect;

	/**
	 * Arguments for FetchWeightMeasurementTask: an ID, a row limit, and a "yyyy-MM-dd HH:mm:ss"
	 * time bound.
	 */
	private class MeasurementParam {
		private int id;
		private int limit;
		private String measurementTime;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getMeasurementTime() {
			return measurementTime;
		}
		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}
		public int getLimit() {
			return limit;
		}
		public void setLimit(int limit) {
			this.limit = limit;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "WeightFragmentNew :: onActivityResult :RequestCode : " + requestCode + "  ::  ResultCode : " + resultCode);
        log.debug(TAG + "WeightFragmentNew :: onActivityResult ");
		// The cache is cleared for this request code even when no result data came back.
		if(requestCode == 1029){
			com.cydezo.util.Utilities.deleteCache(getActivity());
		}

		// Without result data nothing else is done, including the server sync.
		if (data != null) {
			if (requestCode == 1001) {

				// The date is parsed as "yyyy-MM-dd". If parsing fails, calIntent keeps the
				// current time and the graph is still refetched.
				ScaleMeasurement currentScaleMeasurement = data.getExtras().getParcelable("CurrentMeasurement");

				SimpleDateFormat sdfSourceGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				SimpleDateFormat sdfDestinationGraph = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

				Calendar calIntent = Calendar.getInstance();
				try {
					calIntent.setTime(sdfDestinationGraph.parse(currentScaleMeasurement.getMeasurementDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar calCompare = Calendar.getInstance();
				// This is the cutoff four years back. The graph is refetched only for a
				// measurement dated on or after it.
				calCompare.set(Calendar.YEAR, calCompare.get(Calendar.YEAR) - 4);

				if(mWeightMeasurementList == null){
					mWeightMeasurementList = new ArrayList<>();
				}
                if (mWeightMeasurementList.size() > 0) {
                    Date formattedInputDate = null;
                    Date formattedFirstDate = null;
                    Date formattedLastDate = null;
                    try {
                        formattedFirstDate = sdfSourceGraph.parse(mWeightMeasurementList.get(0).getMeasurementTime());
                        formattedInputDate= sdfSourceGraph.parse(currentScaleMeasurement.getMeasurementTime());
                        formattedLastDate = sdfSourceGraph.parse(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getMeasurementTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // mWeightMeasurementList runs newest first: index 0 is the latest and the last
                    // index is the oldest loaded. Anything later than the oldest goes in at the
                    // front when it is at least as new as index 0, and is sorted into place
                    // otherwise.
                    if (formattedInputDate.getTime() > formattedLastDate.getTime()) {
						if (formattedInputDate.getTime() >= formattedFirstDate.getTime()) {
							// insert on start
							mWeightMeasurementList.add(0, currentScaleMeasurement);
							// A new newest entry pushes the shown one to index 1, and there is now
							// something newer to step to.
							currentPosition = 1;
							enableNextButton();
						} else {
							// insert in between
							mWeightMeasurementList.add(currentScaleMeasurement);
							Collections.sort(mWeightMeasurementList);
							enableDisableArrows();
						}
						noOfMeasurements++;
					} else if (mWeightMeasurementList.size() == noOfMeasurements) {
						// insert on end
						mWeightMeasurementList.add(currentScaleMeasurement);
						Collections.sort(mWeightMeasurementList);
						noOfMeasurements++;
						enablePreviousButton();
					}
				} else {
					mWeightMeasurementList.add(currentScaleMeasurement);
					noOfMeasurements = 1;
					currentPosition = 0;
					disablePreviousButton();
				}
				setInitialData(currentPosition);


				if(calIntent.getTimeInMillis() >= calCompare.getTimeInMillis()) {
					String[] graphMeasurementParam = new String[2];
					graphMeasurementParam[0] = currentGraphType;
					graphMeasurementParam[1] = currentGraphModeText;
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
				}
			}else if(requestCode == 1002){
				Bundle bundle = data.getExtras();
				int dataListIndex = bundle.getInt("dataListPosition");
				// Any operation other than "Update" is handled as a delete of the measurement
				// whose ID is in "id".
				if (bundle.getString("operation").equals("Update")) {

					ScaleMeasurement currentScaleMeasurement = bundle.getParcelable("CurrentMeasurement");

                    int index = -1;
					if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
                        SimpleDateFormat sdfSourceGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date formattedInputDate = null;
                        Date formattedLastDate = null;
                        Date formattedFirstDate = null;
                        try {
                            formattedInputDate = sdfSourceGraph.parse(currentScaleMeasurement.getMeasurementTime());
                            formattedLastDate = sdfSourceGraph.parse(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getMeasurementTime());
                            formattedFirstDate = sdfSourceGraph.parse(mWeightMeasurementList.get(0).getMeasurementTime());

                            for (ScaleMeasurement sm : mWeightMeasurementList) {
                                if(sm.getScaleMeasurementID() == currentScaleMeasurement.getScaleMeasurementID()){
                                    index = mWeightMeasurementList.indexOf(sm);
                                    break;
								}
							}

                            if(index > -1){
                                mWeightMeasurementList.remove(index);
                                // Remove first and adjust the count. Each branch below adds the
                                // updated entry back and raises the count again.
                                noOfMeasurements--;
                                if(mWeightMeasurementList.size() > 0) {
                                    if(formattedInputDate.getTime() > formattedFirstDate.getTime()){
                                        mWeightMeasurementList.add(0, currentScaleMeasurement);
                                        noOfMeasurements++;
                                    }else if (formattedInputDate.getTime() < formattedLastDate.getTime() && (mWeightMeasurementList.size() % 10 != 0 || mWeightMeasurementList.size() == noOfMeasurements)) {
                                        mWeightMeasurementList.add(mWeightMeasurementList.size()-1, currentScaleMeasurement);
                                        noOfMeasurements++;
                                        Collections.sort(mWeightMeasurementList);
                                    } else if (mWeightMeasurementList.size() % 10 != 0) {
                                        mWeightMeasurementList.add(currentScaleMeasurement);
                                        noOfMeasurements++;
                                        Collections.sort(mWeightMeasurementList);
                                    }
                                }else{
                                    mWeightMeasurementList.add(currentScaleMeasurement);
                                    noOfMeasurements++;
                                }
                            }
                            setInitialData(currentPosition);
                            enableDisableArrows();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
					}
                    // Times are compared only to the minute. When that and the ID both match, the
                    // data-list row is replaced in place and the graph redrawn. Any other change
                    // refetches the graph, because the row may belong elsewhere.
                    SimpleDateFormat sdfDestinationGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                    try {
                        if(sdfDestinationGraph.parse(currentScaleMeasurement.getMeasurementTime()).getTime()
                                == sdfDestinationGraph.parse(mWeightItems.get(dataListIndex).measurement.getMeasurementTime()).getTime()
                                && currentScaleMeasurement.getScaleMeasurementID() == mWeightItems.get(dataListIndex).measurement.getScaleMeasurementID()) {

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fillData(currentSelectedGraph);
                                }
                            });
                            mWeightItems.get(dataListIndex).measurement = currentScaleMeasurement;
                            mAdapter.notifyDataSetChanged();
                        }else {
                            isRecordDateUpdated = true;
                            String[] graphMeasurementParam = new String[2];
                            graphMeasurementParam[0] = currentGraphType;
                            graphMeasurementParam[1] = currentGraphModeText;
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
				}else{
                    if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
                        int id = bundle.getInt("id");
                        try {
                            if (mWeightMeasurementList != null) {
                                int index = -1;
                                for (ScaleMeasurement sm : mWeightMeasurementList) {
                                    if (sm.getScaleMeasurementID() == id) {
                                        index = mWeightMeasurementList.indexOf(sm);
                                        break;
                                    }
                                }
                                if (index > -1) {
                                    mWeightMeasurementList.remove(index);
                                    noOfMeasurements--;
                                }
                                if (noOfMeasurements > 0) {
                                    // If the deleted entry was the one on screen and not the
                                    // newest, step back to the one before it. Otherwise the same
                                    // index now shows its successor.
                                    if (index == currentPosition && index > 0) {
                                        currentPosition = currentPosition - 1;
                                    }
                                    setInitialData(currentPosition);
                                } else {
                                    hideTextViewForNoData();
                                }
                                enableDisableArrows();

                            }
                            isRecordDateUpdated = true;
                            mWeightItems.remove(dataListIndex);
                            mAdapter.notifyDataSetChanged();
                            String[] graphMeasurementParam = new String[2];
                            graphMeasurementParam[0] = currentGraphType;
                            graphMeasurementParam[1] = currentGraphModeText;
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
				}
			}

            // Upload runs only for a non-guest with an activity and internet access. The flag is
            // cleared before the call, so one change triggers one upload.
            if (getActivity() != null && !Constants.IS_GUEST && ((TabbedActivity) getActivity()).haveInternet()) {
                if(Constants.isGewichtRecordAddedOrUpdated){
                    // we will sync to server
                    Constants.isGewichtRecordAddedOrUpdated = false;
                    ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                }
            }
        }
	}

	/**
	 * Position 0 is the newest entry, so "next" has nothing to move to there. The last position
	 * (currentPosition + 1 == noOfMeasurements) has no "previous".
	 */
	private void enableDisableArrows(){
		if(mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
			if (currentPosition == 0) {
				disableNextButton();
			} else {
				enableNextButton();
			}
			if (currentPosition + 1 == noOfMeasurements) {
				disablePreviousButton();
			} else {
				enablePreviousButton();
			}
		}else{
			disableNextButton();
			disablePreviousButton();
		}
	}

	private void setFooterView(){
		// mWeightItems holds two fixed rows ahead of the measurement rows, hence the - 2. Example:
		// 12 items and 25 total measurements gives 10 < 25, so the footer button is shown.
		if(mWeightItems.size() - 2 < datalistTotalMeasurements){
			mFooterButton.setVisibility(View.VISIBLE);
			mLayoutWhite.setVisibility(View.GONE);
		} else{
			mFooterButton.setVisibility(View.GONE);
			mLayoutWhite.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe
	public void onGetLiveWeight(GetLiveWeight liveWeight){

        if (getActivity() != null) {
            // Otto delivers events on the posting thread, so state is touched only on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This flag is cleared on live weight and set again when a measurement is
                    // received or completed.
                    if (isFirstTimeLiveWeight) {
                        isFirstTimeLiveWeight = false;
                    }
                }
            });
        }

	}

	@Subscribe
	public void onMeasurementReceived(MeasurementReceived measurement){

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// do UI work here

				isFirstTimeLiveWeight = true;

			}});
	}

	@Subscribe
	public void onMeasurementFinished(MeasurementCompleted measurementCompleted){

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // do UI work here

                isFirstTimeLiveWeight = true;

                if(mWeightMeasurementList != null && mWeightMeasurementList.size()>0) {
                    setWeightOverviewAfterUpdate();
                }else {
                    SimpleDateFormat sdfDestinationGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                    Calendar calendar = Calendar.getInstance();

                    MeasurementParam measurementParam = new MeasurementParam();
                    measurementParam.setId(-1);
                    // Fetch the first page of 10, bounded by the end of the day of
                    // strLastTimestamp.
                    measurementParam.setLimit(10);
                    try {

                        calendar.setTime(sdfDestinationGraph.parse(strLastTimestamp));
                        calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
                        measurementParam.setMeasurementTime(sdfDestinationGraph.format(calendar.getTime()));

                        new FetchWeightMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
				}
				// The graph is refetched after every completed measurement, whether or not the
				// list already had data.
				isRecordUpdatedForGraphAndDatalist = true;
				String[] graphMeasurementParam = new String[2];
				graphMeasurementParam[0] = currentGraphType;
				graphMeasurementParam[1] = currentGraphModeText;
				new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
            }
        });
	}

	@Subscribe
	public void onMeasurementInserted(final MeasurementInsert measurementInsert){

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // do UI work here
                if(Constants.isFromLiveWeightScreen) {
                    // Clear the flag first so the same insert event is handled once.
                    Constants.isFromLiveWeightScreen = false;
                    addMeasurementIntoListAfterLiveWeight(measurementInsert.getMeasurementId());
                }

            }
        });
	}

	/**
	 * Each inserted ID is looked up again and merged into the newest-first list. The first entry
	 * into an empty list resets counts and position and triggers a graph fetch.
	 */
	private void addMeasurementIntoListAfterLiveWeight(ArrayList<Integer> ids){
		if(mWeightMeasurementList == null){
			mWeightMeasurementList = new ArrayList<>();
		}

		for(Integer id: ids){
			ScaleMeasurement data = mWeightDataHelper.getScaleMeasurementByMeasurementId(id);
			if (mWeightMeasurementList.size() > 0 && data != null) {
				SimpleDateFormat sdfSourceGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date formattedFirstDate = null;
				Date formattedLastDate = null;
				Date formattedCurrentDate = null;

				try {
					formattedFirstDate = sdfSourceGraph.parse(mWeightMeasurementList.get(0).getMeasurementTime());
					formattedCurrentDate = sdfSourceGraph.parse(data.getMeasurementTime());
					formattedLastDate = sdfSourceGraph.parse(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getMeasurementTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

                // The data list is refreshed only while the last tab is selected.
                if(lastSelectedTab == mTabLayout.getTabCount()-1) {
                    isGraphReset = true;
                    fillData(currentSelectedGraph);
                    // DEFAULT_SIZE places the new row directly under the two fixed rows, at the
                    // top of the measurement rows.
                    mWeightItems.add(WeightItem.DEFAULT_SIZE,  new WeightItem(data, WeightItem.LIST));
                    mAdapter.notifyDataSetChanged();
                }

				if (formattedCurrentDate.getTime() > formattedLastDate.getTime()) {
					if (formattedCurrentDate.getTime() >= formattedFirstDate.getTime()) {
						// insert in start
						mWeightMeasurementList.add(0, data);
						// Shifting every entry down by one means the position moves with it, so
						// the overview keeps showing the same measurement.
						currentPosition = currentPosition + 1;
					} else {
						// insert in between
						mWeightMeasurementList.add(data);
						Collections.sort(mWeightMeasurementList);
					}
					noOfMeasurements++;
				} else if (mWeightMeasurementList.size() == noOfMeasurements) {
					// insert in end
					mWeightMeasurementList.add(data);
					noOfMeasurements++;
				}
				enableDisableArrows();
			} else {
				mWeightMeasurementList.add(data);
				noOfMeasurements = 1;
				currentPosition = 0;
				setInitialData(currentPosition);
				disablePreviousButton();

				String[] graphMeasurementParam = new String[2];
				graphMeasurementParam[0] = currentGraphType;
				graphMeasurementParam[1] = currentGraphModeText;
				new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
			}
		}
	}

    @Subscribe
    public void onScaleConnectionStatus(ScaleConnectionStatus scaleConnectionStatus) {
        setFooterConnectionText(scaleConnectionStatus.getScaleConnectionStatus());
    }

    @Subscribe
    public void connectToNearestScale(AnotherScaleFound scaleFound) {

        log.debug ("connectToNearestScale-->AnotherScaleFound:: Device Name : " + scaleFound.getDevice().getName() + " : Device Address : "+scaleFound.getDevice().getAddress());
        log.debug ("connectToNearestScale-->AnotherScaleFound:: BleApi.allScaleList Size : " + BleApi.allScaleList.size());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    boolean found = false;
                    for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {


                        if (deviceClientRelationship != null && deviceClientRelationship.getUdid() != null ) {

                            log.debug("connectToNearestScale-->Scanned List : isInRange->" + deviceClientRelationship.isInRange() + " :: "
                                            + "isTrusted : " + deviceClientRelationship.isTrusted() + " :: "
                                            + "isPairingBit : " + deviceClientRelationship.isPairingBit());

                            log.debug("connectToNearestScale-->Scanned List : UDID : " + deviceClientRelationship.getUdid() + " :: "
                                    + "RSSI : " + deviceClientRelationship.getRssi());

                            log.debug("connectToNearestScale-->scaleToConnect : UDID : " + scaleToConnect.getUdid() + " :: "
                                    + "RSSI : " + scaleToConnect.getRssi());

                            if (deviceClientRelationship.isInRange() &&
                                    deviceClientRelationship.isTrusted() &&
                                    !deviceClientRelationship.isPairingBit()) {

                                Log.d(TAG, "Scanned List: UDID->" + deviceClientRelationship.getUdid() + " == " + "RSSI->" + deviceClientRelationship.getRssi());
                                Log.d(TAG, "UDID->" + scaleToConnect.getUdid() + " == " + "RSSI->" + scaleToConnect.getRssi());

                                    // Only a different scale with a lower RSSI value replaces
                                    // scaleToConnect. Because scaleToConnect is reassigned inside
                                    // the loop, later entries are compared against the newest
                                    // pick, and the loop ends on the lowest value among eligible
                                    // scales.
                                    if (!deviceClientRelationship.getUdid().equals(scaleToConnect.getUdid())
                                            && deviceClientRelationship.getRssi() < scaleToConnect.getRssi()) {
                                        scaleToConnect = deviceClientRelationship;
                                        // The device taken is the one carried by the event, not
                                        // one stored on the list entry.
                                        scaleToConnect.setBluetoothDevice(scaleFound.getDevice());
                                        found = true;
                                    }
                            }

                        }

                    }

                log.debug("connectToNearestScale-->scaleFound : " + found);

                if (found) {
                    // The current link is dropped before connecting to the chosen scale, and only
                    // when a switch was made.
                    mBleApi.forceDisconnect();
                    mBleApi.forceConnect(scaleToConnect.getBluetoothDevice());
                }
            }
        });
    }

	/**
	 * A row of the combined list. OVERVIEW and LIST_HEADER are the DEFAULT_SIZE fixed rows, and
	 * LIST rows carry a measurement.
	 */
	private class WeightItem implements Comparable<WeightItem> {

		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;

		public static final int NUMBER_OF_VIEWS = 3;
		public static final int DEFAULT_SIZE = 2;

		public ScaleMeasurement measurement;
		public int viewType;

        public WeightItem(ScaleMeasurement measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }
		@Override
		public int compareTo(WeightItem another) {
			// Against list rows this orders by timestamp, newest first, at one-second resolution.
			// Example: this at 1,000,000 ms and another at 2,000,000 ms gives 2000 - 1000 = 1000,
			// so this sorts after another. Timestamps in the same second compare as 0. Against any
			// other view type it returns 1, so this sorts after it.
			if (another.viewType == 2)
				return (int) ((another.measurement.getMeasurementTimeStamp()/1000) - (measurement.getMeasurementTimeStamp()/1000));
			else
				return 1;
		}
	}

}
