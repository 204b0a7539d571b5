/*
 * Shows a list of the devices and browsers the user has logged in from, with the time of each
 * login, and lets the user clear that list. A background task loads rows from the data helper into
 * one list that the fragment and its adapter share. The list is refilled in place and the adapter
 * is then told to redraw. The delete label starts a second background task that passes a snapshot
 * of the displayed rows to the helper, reloads the list when the delete succeeds, and then shows a
 * confirmation dialog. Update events from the notification bus, received only while the fragment
 * is resumed, trigger a reload.
 */
package com.cydezo.healthcoach.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.core.events.UserDeviceLoginHistoryUpdated;
import com.obbetia.connect.healthmanager.core.json.UserDeviceLoginHistory;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.UserDeviceLoginHistoryDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoSemiBold;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ClientInformationFragment extends BaseFragment {
    private String TAG = ClientInformationFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ClientInformationFragment.class);
    private Activity activity;
    private UserDeviceLoginHistoryDataHelper userDeviceLoginHistoryDataHelper;
    private ClientInfoAdapter clientInfoAdapter;
    /**
     * This is the same list instance the adapter holds. It is filled in place, so reassigning it
     * would leave the adapter showing a stale list.
     */
    public List<UserDeviceLoginHistory> userDeviceLoginHistoryList;
    private RecyclerView rvClientInfo;
    private HFTextviewRobotoSemiBold lblDeleteClientList;
    SimpleDateFormat dateFormatGlobalTime;
    private DeleteClientInfoTask deleteClientInfoTask;
    private ClientInformationAsyncTask clientInformationAsyncTask;
    private GIFHorizontalProgressDialog progressDialog;
    SimpleDateFormat displayLastLoginDateTimeFormat;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_client_information, container, false);

        return root;
    }

    /**
     * The order matters: views and variables must exist before the toolbar and adapter are set up,
     * and the load runs last because its result touches the adapter and the delete label.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initVariables();
        displayToolbar();
        postInitViews();
        initListeners();
        initClientInformation("onViewCreated");
    }

    private void initViews(View view) {
        rvClientInfo = (RecyclerView) view.findViewById(R.id.rvClientInfo);
        lblDeleteClientList = (HFTextviewRobotoSemiBold) view.findViewById(R.id.lblDeleteClientList);
    }

    private void initVariables() {
        activity = getActivity();
        userDeviceLoginHistoryDataHelper = new UserDeviceLoginHistoryDataHelper();
        userDeviceLoginHistoryList = new ArrayList<>();

        // Parses the first 19 characters of a stored login time as a UTC timestamp with no
        // fractional seconds or zone suffix.
        dateFormatGlobalTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        dateFormatGlobalTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The pattern is built once, when the view is created. A TIME_FORMAT of "24-hours" gives
        // the app date format plus HH:mm:ss, and any other value gives 12-hour time with an AM/PM
        // marker. No zone is set, so output is in the device's default time zone.
        displayLastLoginDateTimeFormat = new SimpleDateFormat(Constants.DATE_FORMAT + ("24-hours".equals(Constants.TIME_FORMAT) ? " HH:mm:ss" : " hh:mm:ss a"), Locale.getDefault());
    }

    /**
     * Requires the host activity to be a TabbedActivity, because of the casts below. Hides the
     * info, profile and initials views, sets the title and makes the back arrow act as the system
     * back.
     */
    private void displayToolbar() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) activity).setSupportActionBar(toolbar);
        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);

        TextView toolbarTitle = activity.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_client_information));
        toolbarTitle.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        TextView initialsView = (TextView) toolbar.findViewById(R.id.initials);

        ImageView ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        ibProfile.setVisibility(View.GONE);
        initialsView.setVisibility(View.GONE);
        ((TabbedActivity) activity).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        toolbar.setNavigationOnClickListener(v -> {
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


    /**
     * The delete label stays hidden until a load returns at least one row.
     */
    private void postInitViews() {
        lblDeleteClientList.setVisibility(View.GONE);
        rvClientInfo.setLayoutManager(new LinearLayoutManager(activity));
        clientInfoAdapter = new ClientInfoAdapter(userDeviceLoginHistoryList);
        rvClientInfo.setAdapter(clientInfoAdapter);
        rvClientInfo.addItemDecoration(new ClientInfoDivider(activity));
    }

    private void initListeners() {
        lblDeleteClientList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClientInfoDelete();
            }
        });
    }


    /**
     * Cancels a load that is still running, then starts a new one on the thread pool so that only
     * the latest load is expected to refresh the list. Failures to start are logged with the
     * caller's name.
     */
    private void initClientInformation(String calledFrom) {
        try {
            cancelAsync(clientInformationAsyncTask);
            clientInformationAsyncTask = new ClientInformationAsyncTask();
            clientInformationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        } catch (Exception ex) {
            log.error(TAG + " " + calledFrom + " initClientInformation error:" + ex.getMessage() + ", " + ex.getCause());
        }

    }


    public class ClientInfoAdapter extends RecyclerView.Adapter<ClientInfoAdapter.ViewHolder> {
        public List<UserDeviceLoginHistory> userDeviceLoginHistoryLists;

        public ClientInfoAdapter(List<UserDeviceLoginHistory> userDeviceLoginHistoryLists) {
            this.userDeviceLoginHistoryLists = userDeviceLoginHistoryLists;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_item_client_info, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return userDeviceLoginHistoryLists != null ? userDeviceLoginHistoryLists.size() : 0;
        }


        /**
         * Prefers the holder's current adapter position when it differs from the passed one, and
         * skips binding when that position is past the end of the list.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int pos) {
            int position = pos;
            if (position != holder.getAdapterPosition()) {
                position = holder.getAdapterPosition();
            }
            if (userDeviceLoginHistoryLists != null && position < userDeviceLoginHistoryLists.size()) {
                UserDeviceLoginHistory userDeviceLoginHistory = userDeviceLoginHistoryLists.get(position);


                // Web logins show the localized web browser label followed by the browser name,
                // for example "<label> <browser>". Every other platform shows the phone model.
                if (UserDeviceLoginHistoryDataHelper.Platform.Web.getPlatformValue().equals(userDeviceLoginHistory.getPlatform())) {
                    holder.tvPlatform.setText(String.format("%s %s", getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_web_browser), userDeviceLoginHistory.getBrowser()));
                } else {
                    holder.tvPlatform.setText(userDeviceLoginHistory.getPhoneModel());
                }
                holder.tvLoggedInDate.setText(getLoginDateTimeFormat(userDeviceLoginHistory.getLoginDateTime()));
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public View view;
            public LinearLayout llMainItems;
            public HFTextviewRobotoRegular tvPlatform;
            public HFTextviewRobotoRegular tvLoggedInDate;


            public ViewHolder(View view) {
                super(view);
                this.view = view;
                tvPlatform = (HFTextviewRobotoRegular) view.findViewById(R.id.tvPlatform);
                tvLoggedInDate = (HFTextviewRobotoRegular) this.view.findViewById(R.id.tvLoggedInDate);
                llMainItems = (LinearLayout) this.view.findViewById(R.id.llMainItems);
            }
        }

    }


    /**
     * Turns a stored UTC timestamp into the display format in local time. If the input is null,
     * shorter than 19 characters or unparseable, the error is logged and the input is returned
     * unchanged.
     */
    private String getLoginDateTimeFormat(String loginDateTime) {
        try {
            String date = loginDateTime.substring(0, 19);
            Date value = dateFormatGlobalTime.parse(date);
            return displayLastLoginDateTimeFormat.format(value);
        } catch (Exception ex) {
            log.error(TAG + " getLoginDateTimeFormat error:" + ex.getMessage() + ", " + ex.getCause());
        }
        return loginDateTime;
    }


    /**
     * Reads rows on a background thread and applies them to the shared list on the UI thread.
     */
    private class ClientInformationAsyncTask extends AsyncTask<Boolean, Void, ArrayList<UserDeviceLoginHistory>> {

        @Override
        protected ArrayList<UserDeviceLoginHistory> doInBackground(Boolean... params) {
            return userDeviceLoginHistoryDataHelper.getClientInformationForDisplay();
        }


        @Override
        protected void onPostExecute(ArrayList<UserDeviceLoginHistory> result) {
            super.onPostExecute(result);

            // Clearing first means a null or empty result leaves the list empty rather than
            // showing old rows.
            userDeviceLoginHistoryList.clear();
            if (result != null && result.size() > 0) {
                userDeviceLoginHistoryList.addAll(result);
            } else {
                log.debug(TAG + " NO DATA AVAILABLE");


            }
            // The delete label is shown only when there is something to delete.
            lblDeleteClientList.setVisibility(userDeviceLoginHistoryList.size() > 0 ? View.VISIBLE : View.GONE);
            clientInfoAdapter.notifyDataSetChanged();

        }
    }


    /**
     * Cancels only a task whose status is RUNNING, with interruption allowed. A null, pending or
     * finished task is left alone, and any exception here is ignored.
     */
    private void cancelAsync(AsyncTask task) {
        try {
            if (task != null) {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the progress dialog and stops running tasks before the views they update are torn
     * down.
     */
    @Override
    public void onDestroyView() {
        hideProgressDialog("onDestroyView");
        cancelAsync(clientInformationAsyncTask);
        cancelAsync(deleteClientInfoTask);
        super.onDestroyView();
    }

    /**
     * Bus events may arrive off the UI thread, so the reload is posted to it. If the fragment has
     * no activity, the resulting exception is caught and logged.
     */
    @Subscribe
    public void onUserDeviceLoginHistoryUpdated(UserDeviceLoginHistoryUpdated userDeviceLoginHistoryUpdated) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    initClientInformation("onUserDeviceLoginHistoryUpdated");

                }
            });
        } catch (Exception e) {
            log.error(TAG + " onUserDeviceLoginHistoryUpdated error:" + e.getMessage() + ", " + e.getCause());
        }
    }

    /**
     * Bus registration lasts only from resume to pause, so updates posted while the fragment is
     * paused are not received.
     */
    @Override
    public void onResume() {
        super.onResume();
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        BleApi.getNotificationInstance().unregister(this);
        super.onPause();
    }

    /**
     * Replaces any earlier delete task with a new one on the thread pool.
     */
    private void processClientInfoDelete() {
        if (deleteClientInfoTask != null) {
            cancelAsync(deleteClientInfoTask);
        }
        deleteClientInfoTask = new DeleteClientInfoTask();
        deleteClientInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class DeleteClientInfoTask extends AsyncTask<Void, Void, Boolean> {
        private List<UserDeviceLoginHistory> rowsToDelete;

        @Override
        protected void onPreExecute() {
            // Copies the list on the UI thread so the background delete works on a fixed set even
            // if a reload changes the shared list meanwhile.
            rowsToDelete = new ArrayList<>(userDeviceLoginHistoryList);
            // Disabling the label blocks repeated taps until onPostExecute re-enables it.
            lblDeleteClientList.setEnabled(false);
            showProgressDialog("DeleteClientInfoTask - onPreExecute");

        }

        @Override
        protected Boolean doInBackground(final Void... params) {

            try {
                log.info(TAG + " Deleting client info start");
                // Passes a copy of the rows held in the displayed list when the delete started, for
                // Constants.USER_ID. Any exception is reported as a failed delete.
                return userDeviceLoginHistoryDataHelper.deleteUserDeviceLoginHistoryByUser(activity, Constants.USER_ID, rowsToDelete);
            } catch (Exception ex) {
                log.error(TAG + " DeleteClientInfoTask - Error: " + ex.getMessage() + ", " + ex.getCause());
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            lblDeleteClientList.setEnabled(true);
            log.info(TAG + " Deleting client info end - result:" + result);
            // The list is reloaded only after a successful delete. On failure the old rows stay
            // shown.
            if (result) {
                initClientInformation("DeleteClientInfoTask");
            }
            hideProgressDialog("DeleteClientInfoTask - onPostExecute");
            // The confirmation dialog is shown whether or not the delete succeeded.
            showDeleteClientListAlert();
        }
    }

    /**
     * Shows a full-width, untitled dialog that closes when its OK button is pressed. Errors such
     * as a missing activity are logged instead of thrown.
     */
    private void showDeleteClientListAlert() {
        try {
            final Dialog dialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.core.R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_delete_client_info);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        } catch (Exception ex) {
            log.error(TAG + " showDeleteClientListAlert - error:" + ex.getMessage() + ", " + ex.getCause());
        }
    }


    /**
     * Gets the dialog instance lazily and makes it non-cancelable. It is shown only when neither
     * this instance nor the static isShowing flag reports a visible dialog, which keeps a second
     * copy from stacking.
     */
    private void showProgressDialog(String calledFrom) {
        if (progressDialog == null) {
            progressDialog = GIFHorizontalProgressDialog.getInstance();
        }
        try {
            progressDialog.setMessage(getResources().getString((com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc)));
            progressDialog.setCancelable(false);
            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                progressDialog.show(activity.getFragmentManager(), TAG);
            }
        } catch (Exception ex) {
            log.error(TAG + " " + calledFrom + " - error:" + ex.getMessage() + ", " + ex.getCause());
        }
    }


    /**
     * Dismisses when either this instance is visible or the static flag says a dialog is showing.
     * Errors are logged with the caller's name.
     */
    private void hideProgressDialog(String calledFrom) {
        try {
            if (progressDialog != null && (progressDialog.isVisible() || GIFHorizontalProgressDialog.isShowing)) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            log.error(TAG + " " + calledFrom + " - error:" + ex.getMessage() + ", " + ex.getCause());
        }
    }

}
