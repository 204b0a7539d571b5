package com.cydezo.healthcoach.overview;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.squareup.otto.Subscribe;
import java.util.Date;

/**
 * Overview fragment that shows the activity sensor's connection and sync state, driven by
 * ActivitySensorConnectionStatus events from the Otto bus.
 */
public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    public static View progressBarLayout;
    private LinearLayout llSASFixConnection;
    private TextView tvLastConnectedDeviceTimestamp;
    private ImageView imgLastConnectedDeviceIndicator;
    private RelativeLayout connectionStatusLayoutActivity;
    private LinearLayout llSASConnected;
    private Runnable updateRunnable2;
    private Runnable runnableEvent;
    private TextView tvLastConnectedDeviceText;
    private SharedPreferences sharedPreferences;
    private Handler mHandler;
    private TextView tv_progress_circle;

    /**
     * Builds both update runnables on every event and runs the one that matches the event's flag:
     * runnableEvent when connected, updateRunnable2 when not.
     */
    @Subscribe
    public void onActivitySensorConnectionStatus(ActivitySensorConnectionStatus event) {

        // Both checks are needed because the runnables call getResources(), which throws once the
        // fragment is detached from its activity.
        if (isAdded()) {
            if (getActivity() != null) {

                runnableEvent = new Runnable() {
                    @Override
                    public void run() {

                        if (connectionStatusLayoutActivity != null && com.cydezo.util.Utilities.isASDevices()) {
                            connectionStatusLayoutActivity.setVisibility(View.VISIBLE);
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);

                        } else {
                            connectionStatusLayoutActivity.setVisibility(View.GONE);
                        }

                        // Sync flags are checked in the order SAS80, SAS82, SAS87, SAS88, and the
                        // first one set wins. Each one shows the progress bar only if that same
                        // model's background transfer flag is set.
                        if (BleConstants.isSAS80DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS80 ? View.VISIBLE : View.GONE);
                            tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                        } else if (BleConstants.isSAS82DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS82 ? View.VISIBLE : View.GONE);
                            tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                        } else if (BleConstants.isSAS87DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS87 ? View.VISIBLE : View.GONE);
                            tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                        } else if (BleConstants.isSAS88DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS88 ? View.VISIBLE : View.GONE);
                            tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                        } else if (!ScannerService.AnalogWatchConnected && !ScannerServiceSAS82.AnalogWatchConnected && !ScannerServiceSAS87.AnalogWatchConnected && !ScannerServiceSAS88.AnalogWatchConnected) {
                            llSASFixConnection.setVisibility(View.VISIBLE);
                            llSASConnected.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected));
                            progressBarLayout.setVisibility(View.GONE);

                        } else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            // Any model's background transfer shows the progress bar. Every branch
                            // sets the same message, so the order only matters if the messages
                            // ever differ.
                            if (Constants.isBackgroundDataTrasnferSAS80 || Constants.isBackgroundDataTrasnferSAS82 || Constants.isBackgroundDataTrasnferSAS87 || Constants.isBackgroundDataTrasnferSAS88) {
                                progressBarLayout.setVisibility(View.VISIBLE);
                                if (Constants.isBackgroundDataTrasnferSAS80) {
                                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                                } else if (Constants.isBackgroundDataTrasnferSAS82) {
                                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                                } else if (Constants.isBackgroundDataTrasnferSAS87) {
                                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                                } else if (Constants.isBackgroundDataTrasnferSAS88) {
                                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                                }
                            } else {
                                progressBarLayout.setVisibility(View.GONE);
                            }
                            tvLastConnectedDeviceText.setVisibility(View.GONE);
                            // In the connected state the timestamp view shows the "connected" text
                            // instead of a time, and the label above it is hidden.
                            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        }

                        // Every tick resets the dot to the normal indicator. Only
                        // updateRunnable2's disconnected path sets the very-high dot.
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                        // Reposts itself every 50 ms, so the connected view keeps refreshing until
                        // it is removed from mHandler's queue. It posts whatever runnableEvent
                        // holds when it runs, which is the instance built by the latest event.
                        mHandler.postDelayed(runnableEvent, 50);
                    }
                };

                //update runnable disconnected
                updateRunnable2 = new Runnable() {
                    @Override
                    public void run() {

                        // Unlike runnableEvent, this does not repost itself and runs once per
                        // disconnected event.
                        if (connectionStatusLayoutActivity != null && com.cydezo.util.Utilities.isASDevices()) {
                            connectionStatusLayoutActivity.setVisibility(View.VISIBLE);
                        } else {
                            connectionStatusLayoutActivity.setVisibility(View.GONE);
                        }

                        if (Constants.isBackgroundDataTrasnferSAS80 || Constants.isBackgroundDataTrasnferSAS82 || Constants.isBackgroundDataTrasnferSAS87 || Constants.isBackgroundDataTrasnferSAS88) {
                            progressBarLayout.setVisibility(View.VISIBLE);
                            if (Constants.isBackgroundDataTrasnferSAS80) {
                                tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                            } else if (Constants.isBackgroundDataTrasnferSAS82) {
                                tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                            } else if (Constants.isBackgroundDataTrasnferSAS87) {
                                tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                            } else if (Constants.isBackgroundDataTrasnferSAS88) {
                                tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                            }
                        } else {
                            progressBarLayout.setVisibility(View.GONE);
                        }

                        // Sync state overrides connection state: while any model syncs, the
                        // connected panel shows with a syncing label and no timestamp.
                        if (BleConstants.isSAS80DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS82DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS87DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS88DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);

                            // A watch connected to any of the four scanner services counts as
                            // connected, even though the event reported disconnected.
                            if (ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected || ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected) {
                                llSASFixConnection.setVisibility(View.GONE);
                                llSASConnected.setVisibility(View.VISIBLE);
                                tvLastConnectedDeviceText.setVisibility(View.GONE);
                                tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));

                            } else {
                                llSASFixConnection.setVisibility(View.VISIBLE);
                                llSASConnected.setVisibility(View.GONE);
                                tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                                tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");

                                progressBarLayout.setVisibility(View.GONE);

                                // If no connection was ever stored this is 0, and the view shows
                                // the Unix epoch as the last connection time.
                                long connectedTimeStamp = sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0);
                                Date date = new Date(connectedTimeStamp);
                                String sDate = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(date);

                                // The leading space separates the time from the "Last connected:"
                                // label, which carries the colon.
                                tvLastConnectedDeviceTimestamp.setText(" " + sDate);
                                imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                            }
                        }


                    }

                };

                // View updates go through runOnUiThread, so they run on the UI thread whatever
                // thread delivered the event.
                getActivity().runOnUiThread(event.getActivitySensorConnectionStatus() ? runnableEvent : updateRunnable2);

            }

        }

    }

    /**
     * Opens ActivityUpdateData as a dialog for entering a new activity record.
     */
    private void openDataEditScreen() {
        // bundle will contain dialog arguments.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);


        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Removes any fragment already shown under the "dialog" tag, so at most one such dialog
        // exists.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // The back button pops this transaction, which closes the dialog.
        ft.addToBackStack(null);

        DialogFragment newFragment = ActivityUpdateData.newInstance("activity");
        // adding arguments to DialogFragment ie newFragment and calling its show() method
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");

        // Request code 1019 identifies results that the dialog sends back to this fragment.
        newFragment.setTargetFragment(this, 1019);

    }

}
