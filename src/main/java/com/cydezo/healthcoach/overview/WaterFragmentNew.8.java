package com.cydezo.healthcoach.overview;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.WaterConnectionStatus;
import com.dalnenor.bleapi.events.WaterDeviceDisconnected;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.util.GraphDateClass;
import com.squareup.otto.Subscribe;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Water overview screen: gauge, graph and data list of the user's water intake,
 * plus the connection status of the water device and sharing of the overview.
 */
public class WaterFragmentNew extends BaseGraphFragment implements  View.OnClickListener {

	/**
	 * Must match the case handled in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE_FOR_WRITE_EXTERNAL_STORAGE = 2;
	private final Logger log = LoggerFactory.getLogger(WaterFragmentNew.class);
	private Typeface robotoCondensedRegular;
	private static final String TAG;

	private WaterDataHelper mWaterdataHelper;
	private int currentGraphMode;
	SimpleDateFormat dateFormat;
	private String currentGraph;
	private RelativeLayout connectionStatusLayoutWater;
	private TextView tvLastConnectedDeviceText;
	private TextView tvLastConnectedDeviceTimestamp;
	private ImageView imgLastConnectedDeviceIndicator;
	private Handler mHandler;
	private SharedPreferences sharedPreferences;
	private int datalistTotalMeasurements;
	private LinearLayout mOverviewLayout;
	private ImageView imgRightArrow,
			imgLeftArrow,
			imgShare;

	private RelativeLayout rlShareView;
	private TextView tvWaterHeaderValue,
			txtShare;
	private String currentGraphModeText;
	LinearLayout relWaterLabelsLayout,
			lnrWaterGraphMainLayout,
			includeHeader,
			llShareContent,
			llShareHeader;
	private List<Integer> mStepsColorList;
	List<Integer> weights;
	private CustomGauge gauge1;
	boolean isShareStopByPermission;

	public interface WaterUpdateDataListener {
		void onSave(final boolean isReload, final boolean isFromDownload);
	}

	private class WaterItem implements Comparable<WaterItem>{
		public static final int NUMBER_OF_VIEWS = 3;
		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;

		public static final int DEFAULT_SIZE = 2;

		public WaterMeasurements measurement;
		public int viewType;

		public WaterItem(WaterMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		@Override
		public int compareTo(WaterItem waterItem) {
			// Depends only on the argument's viewType: 0 against a LIST item, 1 against any other
			// type; the receiver's own type is not looked at.
			if(waterItem.viewType == WaterItem.LIST){
				return 0;
			}
			return 1;
		}
	}

	private List<WaterItem> mWaterItems;
	private WaterListAdapter mAdapter;
	/**
	 * Appends without clearing; earlier items stay in mWaterItems.
	 */
	private void addWaterItems(List<WaterMeasurements> waterMeasurements){
		for(WaterMeasurements measurement: waterMeasurements){
			mWaterItems.add(new WaterItem(measurement, WaterItem.LIST));
		}
	}
	//for check selected devices connected or not(paired or not)
	private boolean showSelectedWaterDevices(){

		try {
			if (sharedPreferences != null) {
				// True only when both the device name and the MAC are stored; any exception counts
				// as no device.
				if (sharedPreferences.getString("pref_last_connected_device_name_temperature", null) != null && sharedPreferences.getString("pref_last_connected_device_mac_temperature", null) != null) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "showSelectedWaterDevices : " + e);
			return false;
		}
	}

	public Date getDate(String date) {
		// A new formatter per call in the default locale; text not in "yyyy-MM-dd HH:mm:ss" form
		// yields null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date strDate = dateFormat.parse(date);
			return strDate;
		}catch (ParseException e) {

			e.printStackTrace();
			return null;
		}
	}

	@Subscribe
	public void onWaterConnectionStatus(final WaterConnectionStatus waterConnectionStatus) {

		if(waterConnectionStatus.getWaterConnectionStatus()) {//if device connected

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(connectionStatusLayoutWater != null && showSelectedWaterDevices()){
						connectionStatusLayoutWater.setVisibility(View.VISIBLE);
					}else{
						connectionStatusLayoutWater.setVisibility(View.GONE);
					}
					// Applied 50 ms later through mHandler, so mHandler must be set before a
					// connected event arrives.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							tvLastConnectedDeviceText.setVisibility(View.GONE);
							tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
							imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
						}
					},50);
				}
			});
		}else{//when disconnected

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(connectionStatusLayoutWater != null && showSelectedWaterDevices()){
						connectionStatusLayoutWater.setVisibility(View.VISIBLE);
					}else{
						connectionStatusLayoutWater.setVisibility(View.GONE);
					}
					tvLastConnectedDeviceText.setVisibility(View.VISIBLE);

					// A timestamp that was never stored falls back to 0, the epoch.
					String connectedDate = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_temperature",0)));
					tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected)+":");
					tvLastConnectedDeviceTimestamp.setText(" "+connectedDate);

					imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
				}
			});
		}
	}

	@Subscribe
	public void onSFT76DeviceConnected(WaterDeviceDisconnected event) {
		Log.d(TAG, "onSFT76DeviceConnected Connect");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(connectionStatusLayoutWater != null && showSelectedWaterDevices()){
					connectionStatusLayoutWater.setVisibility(View.VISIBLE);
				}else{
					connectionStatusLayoutWater.setVisibility(View.GONE);
				}
				mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected));
                    imgLastConnectedDeviceIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 300L);
                    }
                }, 50);
			}
		});
	}

	@Subscribe
	public void onSFT76DataTransferFinish(WaterDeviceDisconnected event) {
		Log.d(TAG, "WaterDeviceDisconnected disconnect in transfer finished");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After a transfer all three views are reloaded before the status row is updated.
				updateViewForOverview();
				updateViewForGraph();
                updateViewForDataList();
				if(connectionStatusLayoutWater != null && showSelectedWaterDevices()){
					connectionStatusLayoutWater.setVisibility(View.VISIBLE);
				}else{
					connectionStatusLayoutWater.setVisibility(View.GONE);
				}
				tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
				String connectedDate = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_temperature",0)));
				tvLastConnectedDeviceText.setText(getResources().getString(R.string.status_last_connected));
				tvLastConnectedDeviceTimestamp.setText(" "+connectedDate);
				imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
			}
		});
	}

	private class FetchCountOfWaterMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, Integer> {
        GraphDateClass graphDateClass = null;

        @Override
		protected Integer doInBackground(GraphDateClass... _date) {
            Integer dataCount = 0;
			if (mWaterdataHelper != null) {
                graphDateClass = new GraphDateClass();
                // Only the first argument is used; its dates are copied so onPostExecute can hand
                // them to the full fetch.
                graphDateClass.setStartDate(_date[0].getStartDate());
                graphDateClass.setEndDate(_date[0].getEndDate());
                String startDate = _date[0].getStartDate();
                String endDate = _date[0].getEndDate();

                // Null or empty bounds skip the query and the count stays 0.
                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")){
                    dataCount = mWaterdataHelper.countWaterMeasurmentsFromStartDateToEndDate(startDate, endDate);
                    return dataCount;
                }
            }
            return dataCount;
		}

		@Override
		protected void onPostExecute(Integer counts) {
		    datalistTotalMeasurements = counts;
		    // A positive count is only possible when the helper existed and both dates were
		    // non-empty, so graphDateClass is set whenever it is passed on here.
		    if(datalistTotalMeasurements > 0) {
                new FetchWaterMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
            }else{
                // No data in the range empties the list and refreshes the adapter instead of
                // fetching.
                clearWaterItems();
                mAdapter.notifyDataSetChanged();
            }
		}

	}

    private void handleShareView(boolean isShow) {
        // The share bar is always shown; isShow only controls whether it reacts to taps and
        // whether it is drawn in the water colour or grey.
        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(isShow);
        imgShare.setClickable(isShow);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_water), isShow, getResources().getDrawable(R.drawable.share_water)));
        txtShare.setTextColor(!isShow ? getResources().getColor(R.color.hfy_grey) : getResources().getColor(R.color.hfy_water));
    }



	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Empty result arrays, as delivered when the request is interrupted, are ignored entirely,
		// including the super call.
		if (grantResults != null && permissions != null
				&& grantResults.length != 0
				&& permissions.length != 0) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			switch (requestCode) {

				case REQUEST_CODE_FOR_WRITE_EXTERNAL_STORAGE:
					// Only the first result is checked; the request asks for a single permission.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// share was waiting for the storage permission
						if (isShareStopByPermission) {
							shareView();
						}
					} else {
						Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	}

	private boolean isPermissionStorageAllow() {
        // When the permission is not yet held, the share is recorded as pending so
        // onRequestPermissionsResult can resume it after a grant. The host activity must be a
        // TabbedActivity.
        if (!((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            isShareStopByPermission = true;
            return false;
        }
        return true;
    }

    private boolean isShareContentAllow(){
	    // A header showing only "-" means there is nothing to share; empty text is still allowed.
	    if(tvWaterHeaderValue.getText().length() > 0 && tvWaterHeaderValue.getText().toString().trim().equalsIgnoreCase("-")){
	        return false;
        }else{
	      return true;
        }
    }

    public boolean shareView() {
        // Cleared first so a later permission grant does not repeat this share.
        isShareStopByPermission = false;
	    if(isShareContentAllow()) {
            return setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Water, getResources().getString(R.string.lblWater));
        }else{
            return false;
        }
    }

    private boolean setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor _shareFor, String rightSideHeaderTitle) {
        try {
                    // The arrows and share bar are hidden only for the screenshot and put back to
                    // their previous visibility right after.
                    int beforeLeftImgStatus = imgLeftArrow.getVisibility();
                    int beforeRightImgStatus = imgRightArrow.getVisibility();

                    imgLeftArrow.setVisibility(View.GONE);
                    imgRightArrow.setVisibility(View.GONE);

                    rlShareView.setVisibility(View.GONE);

                    // Looked up from the window once and reused on later shares.
                    if (llShareContent == null)
                        llShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
                    final Bitmap bitmapContent = com.cydezo.util.Utilities.getScreenShot(llShareContent, true);

                    imgLeftArrow.setVisibility(beforeLeftImgStatus);
                    imgRightArrow.setVisibility(beforeRightImgStatus);

                    rlShareView.setVisibility(View.VISIBLE);
                    includeHeader.setVisibility(View.VISIBLE);
		if (llShareHeader == null) {
			llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, llShareContent, rightSideHeaderTitle, R.drawable.rounded_button_water, R.drawable.icon_water_overview);
		}
		// Writing the file and starting the share run on a later pass of mHandler's queue, after
		// this method has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {

					String fileLocation = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapContent, rightSideHeaderTitle);
					// includeHeader is shown only while the share file is built and hidden again
					// afterwards.
					includeHeader.setVisibility(View.GONE);
					if (com.cydezo.util.Utilities.shareImage(getActivity(), fileLocation, "")) {
						return;
					}
				} catch (Exception e) {
					log.error("Unable to share ", e);
				}
			}
		});

        } catch (Exception e) {
            log.error("Unable to share", e);
        }
        return false;
    }

	private void setNewGraph(boolean is_empty_view) {
        graphView.setCurrentXAxisLoadFor(currentGraphModeText);
        // The target is passed through getUnitWaterFromGlassesConsumed for the graph, while the
        // gauge uses getTargetWater unconverted.
        goal = (int) com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater());
        if (is_empty_view) {
            emptyGraphViewData(true,
                    robotoCondensedRegular,
                    GraphTitle.WATER,
                    R.color.hfy_water,
                    new int[]{R.color.hfy_water, R.color.hfy_water},
                    false,
                    currentGraphMode,
                    currentGraph,
                    currentGraphModeText,
                    relWaterLabelsLayout.getHeight(),
                    lnrWaterGraphMainLayout.getHeight(),
                    (int) (com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(22)));
        } else {
            // The target line is enabled only when there is data to draw.
            targetValue = goal;
            isTargetLineDisplay = true;
            setGraphViewProperty(true,
                    robotoCondensedRegular,
                    GraphTitle.WATER,
                    R.color.hfy_water,
                    new int[]{R.color.hfy_water, R.color.hfy_water},
                    false,
                    relWaterLabelsLayout.getHeight(),
                    lnrWaterGraphMainLayout.getHeight());
        }
    }

    private void setEmptyGaugeView() {
        // Two segments: the water colour and grey for the rest of the arc.
        mStepsColorList = new ArrayList<>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.hfy_water));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));

        gauge1.setStartValue(0);
        gauge1.setEndValue(Constants.currentUserWaterSettings.getTargetWater());
        gauge1.setSteps(2);
        gauge1.setIsRoundCorner(true);
        gauge1.setStepsColorList(mStepsColorList);
        gauge1.setTotalWeight(Constants.currentUserWaterSettings.getTargetWater());

        // Weights [0, target] with value 0 leave the water segment empty; for a target of 8 the
        // weights are [0, 8] against a total of 8.
        weights = new ArrayList<>();
        weights.add(0);
        weights.add(Constants.currentUserWaterSettings.getTargetWater());

        gauge1.setWeightList(weights);
        gauge1.setValue(0);
    }

    // newest measurement first
    private ArrayList<WaterMeasurements> sortListByTime(ArrayList<WaterMeasurements> listToSortHighest) {
        Collections.sort(listToSortHighest, new Comparator<WaterMeasurements>() {
            public int compare(WaterMeasurements m1, WaterMeasurements m2) {
                try {
                    // m2 is parsed first, so the order is descending: m1 at 10:00 and m2 at 12:00
                    // gives a positive result and m1 goes after m2. Uses the dateFormat field,
                    // which has to be assigned before this runs.
                    Date date1 = dateFormat.parse(m2.getMeasurementTime());
                    Date date2 = dateFormat.parse(m1.getMeasurementTime());
                    return Long.compare(date1.getTime(), date2.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparseable time makes the pair compare as 1, placing m1 after m2.
                    return 1;
                }
            }
        });
        return listToSortHighest;
    }

}
