package com.cydezo.healthcoach.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.activitysensor.ActivitySensorActivitySettings;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.WelcomeLoginScreen;
import com.cydezo.healthcoach.po60.PO60AddRemoveDeviceActivity;
import com.cydezo.healthcoach.registration.DeviceInfoListScreen;
import com.cydezo.healthcoach.registration.EmailInfoScreenNew;
import com.cydezo.healthcoach.scale.Bf800PairingScaleSelectionList;
import com.cydezo.healthcoach.temperature.SFT76AddRemoveDeviceActivity;
import com.cydezo.healthcoach.temperature.SFT81AddRemoveDeviceActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Lifecycle order matters here: onCreateView returns the cached layout, onActivityCreated builds
 * lists and adapters only on its first call, and onResume either rebuilds everything after a
 * language change or refreshes just the device section. Because the fragment keeps its layout and
 * adapters across view recreation, the fields set once in onActivityCreated (listView, adapter and
 * the seven ListAdapters) are still used by every later onResume.
 */
public class SettingsListViewFragment extends Fragment {
    /**
     * Used as the logcat tag, as the message prefix for the file logger and as the fragment tag
     * when the progress dialog is shown.
     */
    private String TAG = SettingsListViewFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);

    /**
     * NEW_USER and EXISTING_USER are sent as the "User" extra by the cloud sign-up dialog in
     * CheckSyncVersion.onPostExecute, telling the next screen which radio button was chosen.
     */
    public static final int NEW_USER = 1;
    public static final int EXISTING_USER = 2;

    /**
     * Inflated once in onCreateView and handed back on every later call, so the views inside it
     * outlive a single view lifecycle.
     */
    private LinearLayout layout;
    /**
     * Names of the current user's trusted devices as read by showSelectedDevices; each call
     * replaces it with a new list and it is null until the first call, so getMyDevicesList calls
     * showSelectedDevices before its contains checks. Names outside the fixed set checked in
     * getMyDevicesList are kept here but never become rows.
     */
    public ArrayList<String> displayedDevices = null;
    private SeparatedListAdapter adapter;

    /**
     * Section titles in a fixed order: index 0 profile, 1 devices, 2 system, 3 synchronization, 4
     * logout, 5 register, 6 app version. The counter loops in onActivityCreated and onResume pair
     * each index with an adapter, so reordering this list means changing both loops.
     */
    private List<String> sectionList = new ArrayList<String>();
    private List<ListItem> profileSettingsItemList = new ArrayList<ListItem>();
    private List<ListItem> myDevicesItemList = new ArrayList<ListItem>();
    private List<ListItem> systemSettingsItemList = new ArrayList<ListItem>();
    private List<ListItem> synchronizationItemList = new ArrayList<ListItem>();
    private List<ListItem> logoutItemList = new ArrayList<ListItem>();
    private List<ListItem> registerOnlineItemList = new ArrayList<ListItem>();
    private List<ListItem> appVersionItemList = new ArrayList<ListItem>();

    /**
     * Each adapter keeps a reference to its item list, so clearing and refilling the list in the
     * get...List methods and then notifying the adapters updates the rows without creating new
     * adapters.
     */
    private ListAdapter profileSettingsListAdapter = null, myDevicesListAdapter = null,
            systemSettingsListAdapter = null, synchronizationListAdapter = null,
            logoutListAdapter = null, registerOnlineListAdapter = null, appVersionListAdapter = null;
    private ListView listView = null;
    /**
     * Obtained from GIFHorizontalProgressDialog.getInstance the first time CheckSyncVersion runs
     * and dismissed in its onPostExecute.
     */
    private GIFHorizontalProgressDialog progressDialog = null;

    /**
     * Set on the first onActivityCreated so later calls leave the existing lists, adapters and
     * click listener in place; counter is not reset there, so the section loop depends on running
     * only this once.
     */
    private boolean mIsViewInitiated = false;
    /**
     * Decides what a successful server check leads to: true opens the cloud sign-up dialog, false
     * opens UpdatePasswordScreen. It is set just before CheckSyncVersion starts and read in its
     * onPostExecute.
     */
    private boolean isSignUpToCloud = false;
    /**
     * Used as both the key and the value of an intent extra, so the next screen can detect the
     * sign-up path by the key being present.
     */
    public static final String SIGNUP_CLOUD = "SIGNUP_CLOUD";
    /**
     * Cached PIN-lock state of the current user. isSafeLoginActivated() can only raise it to true
     * from the database; the PIN dialog callbacks in openCodeLockDialog are what set it back to
     * false, and the security ListItem copies it for the switch.
     */
    private boolean isSafeLoginActivated = false;
    /**
     * Index into sectionList while sections are added to SeparatedListAdapter; it starts at 0 for
     * the first build and is reset to 0 before the rebuild in onResume.
     */
    private int counter = 0;
    /**
     * Last SafeLoginPIN read from the User table in the PIN dialog callbacks; null when that
     * column is null.
     */
    private String pinNo = null;
    /**
     * Version name shown in the last section; it keeps its previous value, initially empty, when
     * the package lookup fails.
     */
    private String appVersion = "";
    /**
     * Cloud sign-up dialog, kept in a field so the radio-group listener created with it can
     * dismiss it.
     */
    private Dialog custom;

    /*Devices*/
    private Device deviceSBF70 = null, deviceSAS75 = null, deviceSBM67 = null,
            deviceSBM69 = null, deviceSBM68 = null, deviceSBM37 = null, deviceSBC53 = null, devicePO60 = null,
            deviceBC57 = null, deviceSFT76 = null, deviceSFT81 = null;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after
     * configuration or process changes.
     */
    public SettingsListViewFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate only on the first call; later calls reuse the same layout after detaching it
        // from its previous parent, since a view that already has a parent cannot be added to
        // another.
        if (layout == null) {
            layout = (LinearLayout) inflater.inflate(R.layout.fragment_settings_listview,
                    container, false);
        } else if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }

        return layout;
    }

    /**
     * Builds the screen once: fills the item lists, wraps each in a ListAdapter, assembles the
     * sections into SeparatedListAdapter and wires taps to startActivity(String). The fragment is
     * attached at this point, so getActivity() is available for the adapters and the view lookup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mIsViewInitiated) {
            mIsViewInitiated = true;

            // Fills sectionList and all seven item lists; it has to run before the section loop
            // below, which iterates sectionList.
            prepereItemList();

            profileSettingsListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, profileSettingsItemList);
            myDevicesListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, myDevicesItemList);
            systemSettingsListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, systemSettingsItemList);
            synchronizationListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, synchronizationItemList);
            logoutListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, logoutItemList);
            registerOnlineListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, registerOnlineItemList);
            appVersionListAdapter = new ListAdapter(getActivity(), R.layout.list_item_new, appVersionItemList);

            adapter = new SeparatedListAdapter(getActivity());
            // Walks sectionList in order and adds the matching adapter for each index. Sections 3
            // and 5 can be skipped, which shifts the section numbers SeparatedListAdapter assigns
            // afterwards: for an account user the sections end up as profile 0, devices 1, system
            // 2, synchronization 3, logout 4, app version 5; for a guest with an empty
            // FINAL_IDENTIFIER they are profile 0, devices 1, system 2, logout 3, register 4, app
            // version 5.
            for (String title : sectionList) {
                //Different Adapter for different sections of List
                if (counter == 0) {
                    adapter.addSection(title, profileSettingsListAdapter);
                } else if (counter == 1) {
                    adapter.addSection(title, myDevicesListAdapter);
                } else if (counter == 2) {
                    adapter.addSection(title, systemSettingsListAdapter);
                } else if (counter == 3) {
                    // Guests get no synchronization section.
                    if (!Constants.IS_GUEST)
                        adapter.addSection(title, synchronizationListAdapter);
                } else if (counter == 4) {
                    adapter.addSection(title, logoutListAdapter);
                } else if (counter == 5) {
                    // The cloud sign-up section appears only for a guest whose FINAL_IDENTIFIER is
                    // empty.
                    if (Constants.IS_GUEST && Constants.FINAL_IDENTIFIER.equals(""))
                        adapter.addSection(title, registerOnlineListAdapter);
                } else if (counter == 6) {
                    adapter.addSection(title, appVersionListAdapter);
                }
                counter++;
            }
            // The ListView is looked up in the activity's view hierarchy, which by now contains
            // this fragment's layout.
            listView = (ListView) getActivity().findViewById(R.id.list);
            listView.setAdapter(adapter);

            // SeparatedListAdapter.isEnabled disables header rows, so taps normally arrive for
            // item rows only; the size check still ignores the empty list that getItem returns for
            // a header.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<Object> selectedValue = adapter.getItem(position);
                    if (selectedValue.size() > 0) {
                        // Element 0 is the section number and element 1 the ListItem, as built in
                        // SeparatedListAdapter.getItem.
                        int sectionNumber = (Integer) selectedValue.get(0);
                        ListItem selectedItem = (ListItem) selectedValue.get(1);
                        Log.d(TAG, "Section: " + sectionNumber + ", Position: " + position + ", Text: " + selectedItem.text);
                        // Routing uses only the row's label, not its section or position, so two
                        // rows with the same text would open the same target.
                        startActivity(selectedItem.text);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the section titles and every section's rows from current resources and state. It
     * runs once from onActivityCreated and again from onResume after a language change, so each
     * step clears its list before adding. The logout section title is the localized Logout label
     * for a guest and Constants.EMAIL_ID for an account user.
     */
    private void prepereItemList() {
        String logoutTitle = "";

        if (Constants.IS_GUEST) {
            logoutTitle = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Logout);
        } else {
            logoutTitle = Constants.EMAIL_ID;
        }

        String profileSettingsTitle = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UserSettings); //profile settings
        String myDevicesTitle = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_DevicesHeader); //my devices
        String systemSettingsTitle = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_SystemSettings); //system settings
        String synchronizationTitle = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MoreScreen_Menu_Synchronization); //synchronization
        String logout = logoutTitle; //logout
        String register = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_SignUpToCloud);
        String app_version = " "; //add space to display in second column
        // Clearing matters because this method also runs after a language change; without it the
        // titles would be appended a second time.
        sectionList.clear();
        sectionList.add(profileSettingsTitle); //profile settings
        sectionList.add(myDevicesTitle); //my devices
        sectionList.add(systemSettingsTitle); //system settings
        sectionList.add(synchronizationTitle); //synchronization
        sectionList.add(logout); // logout
        sectionList.add(register); //register
        sectionList.add(app_version); //app version

        //Prepare list for each section

        getProfileSettingsList();

        getMyDevicesList();

        getSystemSettingsList();

        getSynchronizationList();

        getLogoutList();

        getregisterOnlineList();

        getAppVersionList();
    }

    /**
     * Reports whether the active network is connected; getActiveNetworkInfo returns null when
     * there is no default network, which counts as offline.
     */
    private boolean haveInternet() {
        NetworkInfo info = ((ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Opens the target for a tapped row, chosen by comparing listItemText with the labels the
     * get...List methods used to build the rows. Device rows compare against literal model strings
     * or device resources, settings rows against localized strings, so a label changed in one
     * place must be changed in the other. Text that matches no branch does nothing.
     */
    private void startActivity(String listItemText) {
        /*profileSettings*/
        if (getResources().getString(R.string.lbl_personal_info).equals(listItemText)) {
            Constants.activityContext = getActivity();
            startActivity(new Intent(getActivity(), ProfileUpdateScreen.class));
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AccountSettings).equals(listItemText)) {
            // Account settings goes through the server check, so without a connection only a
            // non-cancelable alert with an OK button is shown.
            if (!haveInternet()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                alertDialog.setMessage(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                // A successful check then opens UpdatePasswordScreen rather than the sign-up
                // dialog.
                isSignUpToCloud = false;
                // THREAD_POOL_EXECUTOR lets the check run in parallel with other AsyncTasks
                // instead of queueing behind them on the default serial executor.
                new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }/*myDevices*/ else if (listItemText.equals("SBF75")) {
            // Each device branch opens its settings screen only when the device supports Bluetooth
            // LE and otherwise shows the Ble_Not_Supported alert. The intent carries "From" = 1
            // and the Device object showSelectedDevices cached for that model name, which is still
            // null if no trusted row of that name has been read.
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(), Bf800PairingScaleSelectionList.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSBF70);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals("SAS75")) {
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(),
                        ActivitySensorActivitySettings.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSAS75);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals("SBM67")) {
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(),
                        SBM67DeviceSettingsScreen.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSBM67);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals("SBM69")) {
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(),
                        SBM69DeviceSettingsScreen.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSBM69);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals("SBM68")) {
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(),
                        SBM68DeviceSettingsScreen.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSBM68);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals("AS81")) {
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(),
                        ActivitySensorActivitySettings.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSAS75);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals("SBM37")) {
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(),
                        SBM37DeviceSettingsScreen.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSBM37);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals("SBC53")) {
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(),
                        SBC53DeviceSettingsScreen.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSBC53);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals(getResources().getString(R.string.Settings_Device_PO60))) { //PO60
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(), PO60AddRemoveDeviceActivity.class);
                i.putExtra("From", 1);
                i.putExtra("device", devicePO60);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals(getResources().getString(R.string.Settings_Device_SFT76))) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(), SFT76AddRemoveDeviceActivity.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSFT76);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals(getResources().getString(R.string.Settings_Device_SFT81))) { //SFT81
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(), SFT81AddRemoveDeviceActivity.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceSFT81);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (listItemText.equals(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_Device_BC57))) {
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Intent i = new Intent(getActivity(), BC57DeviceSettingsScreen.class);
                i.putExtra("From", 1);
                i.putExtra("device", deviceBC57);
                startActivity(i);
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice).equals(listItemText)) {
            Intent intent = new Intent(getActivity(), DeviceInfoListScreen.class);
            intent.putExtra("From", 1);
            startActivity(intent);
        } /*systemSetting*/ else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_Target).equals(listItemText)) {
            Constants.activityContext = getActivity();
            startActivity(new Intent(getActivity(), TargetSettingScreen.class));
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_Languages).equals(listItemText)) {
            Constants.activityContext = getActivity();
            startActivity(new Intent(getActivity(), LanguageSelectionScreen.class));
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnitSelection).equals(listItemText)) {
            Constants.activityContext = getActivity();
            startActivity(new Intent(getActivity(), UnitSelectionScreen.class));
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_DateFormat).equals(listItemText)) {
            Constants.activityContext = getActivity();
            startActivity(new Intent(getActivity(), DateFormatSelectionScreen.class));
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_TimeFormat).equals(listItemText)) {
            Constants.activityContext = getActivity();
            startActivity(new Intent(getActivity(), TimeFormatSelectionScreen.class));
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_FirstDayOfWeek).equals(listItemText)) {
            Constants.activityContext = getActivity();
            startActivity(new Intent(getActivity(), FirstDayofWeekSelectionScreen.class));
        } /*synchronization*/ else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SynchronizationDetail_lbl_Automatic).equals(listItemText)) {
            // Synchronization settings also require a connection; offline, the same non-cancelable
            // alert is shown.
            if (!haveInternet()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                alertDialog.setMessage(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                // The sync timer is stopped before the settings open; the cast requires the host
                // activity to be a TabbedActivity, otherwise it throws ClassCastException.
                if (getActivity() != null) {
                    ((TabbedActivity) getActivity()).stopSyncTimer();
                    final Intent intent = new Intent(getActivity(), SynchronizationSettings.class);
                    // Started through the activity, so the result for request code 1011 is
                    // delivered to the activity's onActivityResult rather than to this fragment.
                    getActivity().startActivityForResult(intent, 1011);
                }

            }
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Logout).equals(listItemText)) { //logout
            // Matches the localized Logout label, which is the text of the only row in the logout
            // section for guests and account users alike.
            logoutUser();
        } else if (getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_SignUpToCloud).equals(listItemText)) { //register
            if (!haveInternet()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                alertDialog.setMessage(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                // A successful check then opens the sign-up dialog.
                isSignUpToCloud = true;
                new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    //profile Settings
    private void getProfileSettingsList() {
        // Rows are personal info, account settings for non-guests only, and security, in that
        // order, so the security row is at index 2 for an account user and index 1 for a guest;
        // openCodeLockDialog relies on exactly these indices.
        profileSettingsItemList.clear();

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(R.string.lbl_personal_info);
            profileSettingsItemList.add(listItem);
        }
        {
            //add account settings only when not guest
            if (!Constants.IS_GUEST) {
                ListItem listItem = new ListItem();
                listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AccountSettings);
                profileSettingsItemList.add(listItem);
            }
        }
        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Security);
            // The security row's selected flag comes from the stored PIN and becomes the switch's
            // initial state in ListAdapter.getView.
            if (isSafeLoginActivated()) {
                listItem.selected = true;
            } else {
                listItem.selected = false;
            }
            profileSettingsItemList.add(listItem);
        }
    }

    //myDevices
    private void getMyDevicesList() {
        // Rows for known models come in a fixed order regardless of the query's DeviceID order,
        // and the Add device row is always last. showSelectedDevices runs first because it
        // replaces displayedDevices and refreshes the cached Device objects used when a row is
        // tapped.
        myDevicesItemList.clear();
        showSelectedDevices();

        // AS81 is listed whenever the current user's activity sensor settings hold a non-empty MAC
        // address; logoutUser leaves a new ActivitySensorSettings object in this global rather
        // than null.
        if (Constants.currentUserActivitySensorSettings.getMacAddress() != null
                && !Constants.currentUserActivitySensorSettings.getMacAddress().equals("")) {
            ListItem listItem = new ListItem();
            listItem.text = "AS81";
            myDevicesItemList.add(listItem);
        }
        if (displayedDevices.contains("SBF75")) {
            ListItem listItem = new ListItem();
            listItem.text = "SBF75";
            myDevicesItemList.add(listItem);
        }

        if (displayedDevices.contains("SBM37")) {
            ListItem listItem = new ListItem();
            listItem.text = "SBM37";
            myDevicesItemList.add(listItem);
        }
        if (displayedDevices.contains("SBM67")) {
            ListItem listItem = new ListItem();
            listItem.text = "SBM67";
            myDevicesItemList.add(listItem);
        }
        if (displayedDevices.contains("SBM69")) {
            ListItem listItem = new ListItem();
            listItem.text = "SBM69";
            myDevicesItemList.add(listItem);
        }
        if (displayedDevices.contains("SBM68")) {
            ListItem listItem = new ListItem();
            listItem.text = "SBM68";
            myDevicesItemList.add(listItem);
        }
        if (displayedDevices.contains("SBC53")) {
            ListItem listItem = new ListItem();
            listItem.text = "SBC53";
            myDevicesItemList.add(listItem);
        }
        // Devices stored as SPO55 are shown under the PO60 resource label, which
        // startActivity(String) maps back to devicePO60.
        if (displayedDevices.contains("SPO55")) {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(R.string.Settings_Device_PO60);
            myDevicesItemList.add(listItem);
        }
        if (displayedDevices.contains("SFT76")) {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(R.string.Settings_Device_SFT76);
            myDevicesItemList.add(listItem);
        }
        if (displayedDevices.contains("SFT81")) {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(R.string.Settings_Device_SFT81);
            myDevicesItemList.add(listItem);
        }
        if (displayedDevices.contains("BC57")) {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_Device_BC57);
            myDevicesItemList.add(listItem);
        }
        {
            // Always appended, so the devices section has at least one row even when the user has
            // no trusted devices.
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_AddDevice);
            myDevicesItemList.add(listItem);
        }
    }

    //systemSettings
    private void getSystemSettingsList() {
        // Each label here must equal a branch in startActivity(String) for its row to open
        // anything.
        systemSettingsItemList.clear();

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_Target);
            systemSettingsItemList.add(listItem);
        }

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_Languages);
            systemSettingsItemList.add(listItem);
        }

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnitSelection);
            systemSettingsItemList.add(listItem);
        }

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_DateFormat);
            systemSettingsItemList.add(listItem);
        }

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_TimeFormat);
            systemSettingsItemList.add(listItem);
        }

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_FirstDayOfWeek);
            systemSettingsItemList.add(listItem);
        }
    }

    //synchronization
    private void getSynchronizationList() {
        // Built for everyone, but the section is only added to the adapter for non-guests.
        synchronizationItemList.clear();

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SynchronizationDetail_lbl_Automatic);
            synchronizationItemList.add(listItem);
        }
    }

    //logout
    private void getLogoutList() {
        logoutItemList.clear();

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Logout);
            logoutItemList.add(listItem);
        }
    }

    //registerOnlineItemList
    private void getregisterOnlineList() {
        // Built for everyone, but shown only for a guest whose FINAL_IDENTIFIER is empty.
        registerOnlineItemList.clear();

        {
            ListItem listItem = new ListItem();
            listItem.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_SignUpToCloud);
            registerOnlineItemList.add(listItem);
        }
    }

    //appVersionItemList
    private void getAppVersionList() {
        // Produces the single app version row: the app_version_text prefix followed by the
        // installed package's versionName.
        appVersionItemList.clear();

        ListItem listItem = new ListItem();
        try {
            // On NameNotFoundException the previous appVersion is kept, which is the empty string
            // on the first call, so the row shows only the prefix.
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            log.error(TAG,"getAppVersionList() "+e);
        }
        // ListAdapter.getView finds this row through section index 5 and position 0 to give it the
        // right-aligned layout; no branch in startActivity(String) matches its text, so tapping it
        // does nothing.
        listItem.text = getString(com.obbetia.connect.healthmanager.core.R.string.app_version_text) + appVersion;
        appVersionItemList.add(listItem);
    }

    /**
     * Row view references stored as the row's tag; since ListAdapter.getView inflates a new row on
     * every call, the tag is never read back.
     */
    private class ViewHolder {
        public TextView txtListItem;
        public Switch switchControll;
    }

    /**
     * Per-section adapter over a list of ListItem. SeparatedListAdapter calls its four-argument
     * getView, which also receives the section number, instead of the standard three-argument one.
     */
    public class ListAdapter extends ArrayAdapter<ListItem> {
        private LayoutInflater inflater;
        private List<ListItem> data;

        public ListAdapter(Context context, int resource, List<ListItem> objects) {
            super(context, resource, objects);
            this.data = objects;
            // The inflater comes from the fragment's activity rather than from the context
            // argument; every adapter in this file is built with getActivity() as that context.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Chooses one of three layouts per row: a switch row for the security item, a
         * right-aligned row for the app version and a plain left-aligned row for everything else.
         * convertView is ignored and a new row is inflated on each call, so no recycled view can
         * carry an old switch listener or gravity.
         */
        public View getView(final int sectionIndex, final int position, View convertView, ViewGroup parent) {
            View rowView = null;
            final ListItem listItem = data.get(position);
            // The security row is recognised by its localized label, the same string
            // getProfileSettingsList used.
            if (listItem.text.equals(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Security))) {
                ViewHolder viewHolder = new ViewHolder();
                rowView = inflater.inflate(R.layout.list_item_new_with_switch, null);
                viewHolder.txtListItem = (TextView) rowView.findViewById(R.id.txtItemTextNewWithSwitch);
                viewHolder.switchControll = (Switch) rowView.findViewById(R.id.switch1);
                rowView.setTag(viewHolder);
                viewHolder.txtListItem.setText(listItem.text);
                // The checked state is applied before the listener is attached, so restoring it
                // does not open the PIN dialog.
                viewHolder.switchControll.setChecked(listItem.selected);
                // Toggling the switch opens the PIN dialog and remembers the new state.
                viewHolder.switchControll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        openCodeLockDialog();
                        // openCodeLockDialog returns once the dialog is shown, so selected takes
                        // the switch state at once; the PIN callbacks later overwrite it with the
                        // stored state and refresh the list, which rebuilds this switch.
                        listItem.selected = isChecked;
                    }
                });
            } else {
                /*right-aligned list item for section = 5 and position = 0
                 * for AppVersion in section
                 * */
                if (sectionIndex == 5 && position == 0) {
                    // Both section orders traced in onActivityCreated put the app version at
                    // section 5: profile, devices, system, synchronization, logout, app version
                    // for an account user, and profile, devices, system, logout, register, app
                    // version for a guest with an empty FINAL_IDENTIFIER.
                    ViewHolder viewHolder = new ViewHolder();
                    rowView = inflater.inflate(R.layout.list_item_app_version, null);
                    viewHolder.txtListItem = (TextView) rowView.findViewById(R.id.txtItemTextNew);
                    viewHolder.txtListItem.setGravity(Gravity.RIGHT);
                    viewHolder.switchControll = null;
                    rowView.setTag(viewHolder);
                    viewHolder.txtListItem.setText(listItem.text);
                } else {
                    // Every other row uses the plain layout with its text pinned to the left.
                    ViewHolder viewHolder = new ViewHolder();
                    rowView = inflater.inflate(R.layout.list_item_new, null);
                    viewHolder.txtListItem = (TextView) rowView.findViewById(R.id.txtItemTextNew);
                    viewHolder.txtListItem.setGravity(Gravity.LEFT);
                    viewHolder.switchControll = null;
                    rowView.setTag(viewHolder);
                    viewHolder.txtListItem.setText(listItem.text);
                }
            }
            return rowView;
        }
    }

    /**
     * One row: text is both what is displayed and the key startActivity(String) dispatches on;
     * selected is read only for the security row's switch.
     */
    public class ListItem {
        public String text;
        public boolean selected = false;
    }

    /**
     * Shows a message string in an alert with a single neutral OK button that dismisses it; the
     * server check uses it for its mismatch and failure outcomes.
     */
    private void showError(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Ends the session: clears the last-active flag in the database, resets the user's global
     * profile and device configuration in Constants, opens WelcomeScreenNew and asks
     * ApplicationMgmt to close the tabbed activity.
     */
    private void logoutUser() {
        log.error(TAG+" logoutUser()");
        // Must run before USER_ID is reset below, because it selects and updates the User row by
        // Constants.USER_ID.
        updateActiveUser();
        Constants.USER_ID = 0;
        Constants.PASSWORD = "";
        Constants.FIRST_NAME = "";
        Constants.LAST_NAME = "";
        Constants.DOB = "";
        Constants.HeightCM = 0;
        Constants.HeightFeet = 0;
        Constants.HeightInch = 0;
        Constants.IS_CLOUD = false;
        Constants.IS_GUEST = false;
        Constants.Gender = 0;
        Constants.APP_DEVICE_ID = null;
        Constants.BM75DeviceConfiguration = null;
        Constants.SBM68DeviceConfiguration = null;
        Constants.BC57DeviceConfiguration = null;
        Constants.SBM37DeviceConfiguration = null;
        Constants.SBC53DeviceConfiguration = null;
        Constants.GL50DeviceConfiguration = null;
        Constants.SPO55DeviceConfiguration = null;
        Constants.SFT76DeviceConfiguration = null;
        Constants.SFT81DeviceConfiguration = null;

        Constants.currentBm75User = null;
        Constants.currentSBM68User = null;
        Constants.currentSBM37User = null;
        Constants.currentSBC53User = null;
        Constants.currentBc57User = null;
        Constants.currentUserActivitySensorSettings = null;
        // A new empty settings object replaces the old one, so code that calls getMacAddress on
        // it, such as getMyDevicesList, finds an object after logout.
        Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
        Constants.currentDeviceId = 0;
        Constants.isBluetoothDevicesAdded = false;
        Constants.isNfcDevicesAdded = false;

        startActivity(new Intent(getActivity(), WelcomeScreenNew.class));
        ApplicationMgmt.closeTabbedActivity();
    }

    /**
     * Sets IsLastActive to false on the current user's User row when a row with that UserId
     * exists, opening and closing the database through DatabaseManager around the query and
     * update.
     */
    private void updateActiveUser() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("IsLastActive", false);
                db.update("User", values, "UserId=" + Constants.USER_ID, null);
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Runs CheckSyncVersionService.callWebErvice on a background thread while a progress dialog is
     * shown, then acts on the outcome on the UI thread. doInBackground returns 7, 8 or 9, and
     * onPostExecute turns these into the sign-up dialog or UpdatePasswordScreen, a
     * version-mismatch alert, or a request-failed alert.
     */
    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // Call/initialize progress dialog
            if (progressDialog == null)
                progressDialog = GIFHorizontalProgressDialog.getInstance();

            // The dialog instance is shared, so it is shown only when neither this instance nor
            // the static isShowing flag says it is already on screen.
            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.show(getActivity().getFragmentManager(), TAG);
            }
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            try {
                // Any exception here, including a null response reaching contains, goes to the
                // catch and ends in 9.
                String versionStatus = CheckSyncVersionService.callWebErvice();
                // a response containing "Message" is treated as a failed request
                if (!versionStatus.contains("\"Message\"")) {
                    // Boolean.valueOf(String) is true only for "true" in any letter case, so for
                    // example "true" gives 7, "false" gives 8, and any other text without
                    // "Message" also gives 8.
                    if (Boolean.valueOf(versionStatus)) {
                        return 7;
                    } else if (!Boolean.valueOf(versionStatus)) {
                        return 8;
                    }
                } else {
                    return 9;
                }
            } catch (Exception ex) {
                Log.e(TAG, "CheckSyncVersion", ex);
                log.error("CheckSyncVersion - ", ex);
            }
            // Reached only after the call or its parsing threw.
            return 9;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed before the isAdded check, so the progress dialog closes even when the
            // outcome is dropped.
            if (progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
            // The user may have left the page (back, rotation) while the check ran; a detached
            // fragment has no activity or resources to show the outcome with.
            if (!isAdded()) {
                return;
            }
            // 8 and 9 show an alert; 7 continues according to isSignUpToCloud, which the tapped
            // row set before the task started.
            if (result == 8) {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
            } else if (result == 7) {
                if (isSignUpToCloud) {
                    // The dialog's layout offers a new-user and an existing-user radio button, and
                    // choosing either acts at once with no confirm button.
                    custom = new Dialog(getActivity());
                    custom.setTitle(getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_SignUpToCloud));
                    custom.setContentView(R.layout.activity_clouddialog_screen);
                    // Returning false leaves every key, including back, to the dialog's default
                    // handling.
                    custom.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    });

                    final RadioGroup rdgrp = (RadioGroup) custom.findViewById(R.id.radioGroupSignup);
                    rdgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            RadioButton newUser = (RadioButton) rdgrp.findViewById(R.id.radioNewUser);
                            RadioButton existingUser = (RadioButton) rdgrp.findViewById(R.id.radioExistingUser);
                            if (newUser.isChecked()) {
                                // Both choices set Constants.IS_CLOUD to true and dismiss the
                                // dialog before starting the next screen with SIGNUP_CLOUD, "From"
                                // = 1 and a "User" value of NEW_USER or EXISTING_USER.
                                Constants.IS_CLOUD = true;
                                custom.dismiss();
                                Intent i = new Intent(getActivity(),
                                        EmailInfoScreenNew.class);
                                i.putExtra(SIGNUP_CLOUD, SIGNUP_CLOUD);
                                i.putExtra("From", 1);
                                i.putExtra("User", NEW_USER);

                                startActivity(i);
                            } else if (existingUser.isChecked()) {
                                Constants.IS_CLOUD = true;
                                custom.dismiss();
                                Intent i = new Intent(getActivity(),
                                        WelcomeLoginScreen.class);
                                i.putExtra(SIGNUP_CLOUD, SIGNUP_CLOUD);
                                i.putExtra("From", 1);
                                i.putExtra("User", EXISTING_USER);
                                startActivity(i);
                            }
                        }
                    });
                    custom.show();
                } else {
                    // For account settings the current activity is stored in
                    // Constants.activityContext before UpdatePasswordScreen opens.
                    Constants.activityContext = getActivity();
                    final Intent intent = new Intent(getActivity(), UpdatePasswordScreen.class);
                    startActivity(intent);
                }
            } else if (result == 9) {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
        }
    }

    /**
     * Reads the current user's SafeLoginPIN and sets the cached flag to true when it is neither
     * null nor empty. It never sets the flag to false, so a false result depends on the field's
     * earlier value, which starts false and is lowered only by the PIN dialog callbacks.
     */
    private boolean isSafeLoginActivated() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select SafeLoginPIN from User Where UserId=" + Constants.USER_ID, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getString(cursor.getColumnIndex("SafeLoginPIN")) != null &&
                    cursor.getString(cursor.getColumnIndex("SafeLoginPIN")).length() != 0) {
                isSafeLoginActivated = true;
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return isSafeLoginActivated;
    }

    /**
     * Shows the PIN dialog for the security switch. With no PIN stored, OK saves the entered PIN;
     * with a PIN stored, OK must match it to remove it. Both OK paths and cancel set
     * isSafeLoginActivated and copy it into the security ListItem so the redrawn switch shows the
     * stored state. The last PinDialog argument is the negation of the state when the dialog
     * opens.
     */
    private void openCodeLockDialog() {
        PinDialog pinDialog = new PinDialog(getActivity(), new PinDialog.PinDialogListener() {
            @Override
            public void onOk(Dialog dialog, String pin) {
                // isSafeLoginActivated, read when OK is pressed, chooses between setting a new PIN
                // and removing the existing one.
                if (!isSafeLoginActivated) {
                    // An empty PIN is refused with a toast and the dialog stays open, because
                    // dismiss is called only after a successful save.
                    if (pin.length() > 0) {
                        long utc = new Date().getTime();
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        ContentValues values = new ContentValues();
                        values.put("SafeLogin", true);
                        values.put("SafeLoginPIN", pin);
                        // UpdatedDate is stored as a double of the millisecond time; for example a
                        // utc of 1234 becomes 1234.0.
                        values.put("UpdatedDate", Double.parseDouble(String.valueOf(utc)));
                        db.update("User", values, "UserId=" + Constants.USER_ID, null);
                        Constants.isCodeLockActive = true;
                        isSafeLoginActivated = true;
                        // Security is row 1 for a guest, who has no account settings row, and row
                        // 2 otherwise, matching getProfileSettingsList.
                        if (Constants.IS_GUEST)
                            profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                        else
                            profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                        // The ListView observes SeparatedListAdapter, the adapter set on it, so
                        // notifying that adapter is what redraws the rows and re-inflates the
                        // switch with the new state.
                        profileSettingsListAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        DatabaseManager.getInstance().closeDatabase();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), getString(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Removing the lock: the stored PIN is read again and compared with the
                    // entered one.
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                    Cursor cursor = db.rawQuery("Select SafeLoginPIN from User Where UserId=" + Constants.USER_ID, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        pinNo = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                        if (pinNo != null) {
                            if (pinNo.length() > 0) {
                                // A match clears SafeLogin and SafeLoginPIN, lowers the global and
                                // cached flags and closes the dialog.
                                if (pinNo.equals(pin)) {
                                    long utc = new Date().getTime();
                                    ContentValues values = new ContentValues();
                                    values.put("SafeLogin", false);
                                    values.put("SafeLoginPIN", "");
                                    values.put("UpdatedDate", Double.parseDouble(String.valueOf(utc)));
                                    db.update("User", values, "UserId=" + Constants.USER_ID, null);
                                    Constants.isCodeLockActive = false;
                                    isSafeLoginActivated = false;
                                    if (Constants.IS_GUEST)
                                        profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                                    else
                                        profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                                    dialog.dismiss();
                                } else {
                                    // A wrong PIN keeps the lock on and leaves the dialog open
                                    // with an invalid-PIN toast.
                                    isSafeLoginActivated = true;
                                    if (Constants.IS_GUEST)
                                        profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                                    else
                                        profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                                    Toast.makeText(getActivity(), getString(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // With a null stored PIN the row simply mirrors the unchanged cached
                            // flag.
                            if (Constants.IS_GUEST)
                                profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                            else
                                profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                        }
                    }
                    // The list is refreshed for every outcome of the removal path before the
                    // cursor and database are closed.
                    profileSettingsListAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    cursor.close();
                    DatabaseManager.getInstance().closeDatabase();
                }
                // Runs after every OK press, including both branches and the empty-PIN case,
                // queueing a snapshot of the User row for synchronization.
                manageHistory();
            }

            // Cancel reloads the stored PIN and sets the cached flag from it, non-empty meaning
            // on, so the switch that was toggled to open the dialog returns to the stored state
            // after the refresh below.
            @Override
            public void onCancel(Dialog dialog) {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                Cursor cursor = db.rawQuery("Select SafeLoginPIN from User Where UserId=" + Constants.USER_ID, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    pinNo = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
                    if (pinNo != null) {
                        if (pinNo.length() > 0) {
                            isSafeLoginActivated = true;
                            if (Constants.IS_GUEST)
                                profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                            else
                                profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                        } else {
                            isSafeLoginActivated = false;
                            if (Constants.IS_GUEST)
                                profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                            else
                                profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                        }
                    } else {
                        if (Constants.IS_GUEST)
                            profileSettingsItemList.get(1).selected = isSafeLoginActivated;
                        else
                            profileSettingsItemList.get(2).selected = isSafeLoginActivated;
                    }
                }
                profileSettingsListAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                cursor.close();
                DatabaseManager.getInstance().closeDatabase();
                dialog.dismiss();
            }
        }, false, !isSafeLoginActivated);
        pinDialog.show();
    }

    /**
     * Queues the current user's full User row for upload: the row is serialized by
     * CommonDataHelper.getJSONString and inserted into SynchronizationQueue with UserId, TableName
     * "User" and the JSON as RecordData.
     */
    private void manageHistory() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
        // Each entry names a column, a type and, for dates, a format pattern, separated by "@";
        // these specs are handed unchanged to CommonDataHelper.getJSONString.
        String[] ConvertColumns = new String[]{"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@"};
        String jsonString = CommonDataHelper.getJSONString(getActivity(), cursor, ConvertColumns);
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "User");
        values.put("RecordData", jsonString);
        db.insert("SynchronizationQueue", null, values);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * After a language change (Constants.IS_LANGUAGE) the locale is applied and every title and
     * row is rebuilt, because sections are keyed by their localized titles. Otherwise only the
     * devices section is reloaded, so devices added or removed in another screen show up on
     * return; on the first resume this repeats the query onActivityCreated just ran.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constants.IS_LANGUAGE) {
            Utilities.setLocale(Constants.LANGUAGE, getActivity());
            prepereItemList();
            // The old adapter is detached first; the item ListAdapters are reused because
            // prepereItemList refilled the same lists they wrap.
            listView.setAdapter(null);
            adapter = new SeparatedListAdapter(getActivity());
            // counter must start again at 0, since the first build left it at 7 after walking all
            // seven titles.
            counter = 0;
            for (String title : sectionList) {
                //Different Adapter for different sections of List
                if (counter == 0) {
                    adapter.addSection(title, profileSettingsListAdapter);
                } else if (counter == 1) {
                    adapter.addSection(title, myDevicesListAdapter);
                } else if (counter == 2) {
                    adapter.addSection(title, systemSettingsListAdapter);
                } else if (counter == 3) {
                    if (!Constants.IS_GUEST)
                        adapter.addSection(title, synchronizationListAdapter);
                } else if (counter == 4) {
                    adapter.addSection(title, logoutListAdapter);
                } else if (counter == 5) {
                    if (Constants.IS_GUEST && Constants.FINAL_IDENTIFIER.equals(""))
                        adapter.addSection(title, registerOnlineListAdapter);
                } else if (counter == 6) {
                    adapter.addSection(title, appVersionListAdapter);
                }
                counter++;
            }
            listView.setAdapter(adapter);
        } else {
            // Re-queries the trusted devices and rebuilds the device rows; notifying
            // SeparatedListAdapter is what makes the ListView redraw with the new row count.
            getMyDevicesList();
            myDevicesListAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        }
    }

    /* Retrieve Selected Devices from DB*/
    public void showSelectedDevices() {
        // Reads the current user's trusted devices, fills displayedDevices with their names in
        // DeviceID order and refreshes the cached Device object for each known model name. Device
        // objects for models no longer returned keep their previous value, because only matching
        // rows assign a field.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Only links with IsTrusted = 1 count, and ifNull makes a missing IsTrusted count as 0.
        // DISTINCT collapses duplicate rows that several relationship rows for the same device and
        // user would produce.
        Cursor cursor = db.rawQuery("SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers " +
                "FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = " + Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID", null);
        displayedDevices = new ArrayList<String>();
        String deviceName = null;
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                // If two trusted devices share a model name, the later one in DeviceID order
                // overwrites the field, so a tap opens the settings for the highest DeviceID of
                // that model.
                if (deviceName.equals("SBF75")) {
                    deviceSBF70 = new Device();
                    deviceSBF70.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSBF70.setDeviceName(deviceName);
                    deviceSBF70.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSBF70.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SAS75")) {
                    deviceSAS75 = new Device();
                    deviceSAS75.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSAS75.setDeviceName(deviceName);
                    deviceSAS75.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSAS75.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SBM67")) {
                    deviceSBM67 = new Device();
                    deviceSBM67.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSBM67.setDeviceName(deviceName);
                    deviceSBM67.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSBM67.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SBM69")) {
                    deviceSBM69 = new Device();
                    deviceSBM69.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSBM69.setDeviceName(deviceName);
                    deviceSBM69.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSBM69.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SBM68")) {
                    deviceSBM68 = new Device();
                    deviceSBM68.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSBM68.setDeviceName(deviceName);
                    deviceSBM68.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSBM68.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SBM37")) {
                    deviceSBM37 = new Device();
                    deviceSBM37.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSBM37.setDeviceName(deviceName);
                    deviceSBM37.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSBM37.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SBC53")) {
                    deviceSBC53 = new Device();
                    deviceSBC53.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSBC53.setDeviceName(deviceName);
                    deviceSBC53.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSBC53.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SPO55")) {
                    devicePO60 = new Device();
                    devicePO60.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    devicePO60.setDeviceName(deviceName);
                    devicePO60.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    devicePO60.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SFT76")) {
                    deviceSFT76 = new Device();
                    deviceSFT76.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSFT76.setDeviceName(deviceName);
                    deviceSFT76.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSFT76.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("BC57")) {
                    deviceBC57 = new Device();
                    deviceBC57.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceBC57.setDeviceName(deviceName);
                    deviceBC57.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceBC57.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                } else if (deviceName.equals("SFT81")) {
                    deviceSFT81 = new Device();
                    deviceSFT81.setDeviceClassId(cursor.getInt(cursor.getColumnIndex("DeviceClassId")));
                    deviceSFT81.setDeviceName(deviceName);
                    deviceSFT81.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceID")));
                    deviceSFT81.setDeviceUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                }
                // Every name is recorded, including models with no cached field; getMyDevicesList
                // decides which names become rows.
                displayedDevices.add(deviceName);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Shows a resource string in an OK alert; the device branches use it for the Bluetooth LE
     * unsupported message.
     */
    private void showMessage(int message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Flattens the sections into one list: each section takes one header row followed by its
     * items, so section k starts at the sum of item count + 1 over all earlier sections. For
     * example, with 3 profile rows and 2 device rows, position 0 is the profile header, 1 to 3 the
     * profile items, 4 the devices header and 5 to 6 the device items.
     */
    public class SeparatedListAdapter extends BaseAdapter {
        /**
         * LinkedHashMap keeps insertion order, which is the display order. Sections are keyed by
         * title, so adding a title equal to an existing one replaces that adapter in place while
         * headers gains a second entry.
         */
        public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
        /**
         * Holds header titles in the same order as sections, so header index sectionnum in getView
         * matches the section being drawn.
         */
        public final ArrayAdapter<String> headers;
        public final static int TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context) {
            // ArrayAdapter with only a layout id expects list_header to be a TextView, into which
            // each title is written.
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        public void addSection(String section, ListAdapter adapter) {
            headers.add(section);
            sections.put(section, adapter);
        }

        //Returns the section number and the item at the position; empty for a header
        @Override
        public List<Object> getItem(int position) {
            // Walks sections, subtracting each section's size (items + 1) until position falls
            // inside one. Continuing the class example, getItem(5): the profile section has size
            // 4, so position becomes 1 in section 1; the devices section has size 3, and 1 < 3
            // returns [1, device item 0].
            int sectionnum = 0;
            List<Object> valuesList = new ArrayList<Object>();
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                // Position 0 within a section is its header, for which an empty list is returned.
                if (position == 0)
                    return valuesList;
                if (position < size) {
                    valuesList.add(sectionnum);
                    valuesList.add(adapter.getItem(position - 1));
                    return valuesList;
                }
                position -= size;
                sectionnum++;
            }
            // A position past the last section returns null.
            return null;
        }

        @Override
        public int getCount() {
            // One header per section plus its items; for the class example this is 4 + 3 = 7.
            int total = 0;
            for (ListAdapter adapter : this.sections.values())
                total += adapter.getCount() + 1;
            return total;
        }

        @Override
        public int getViewTypeCount() {
            // One type for headers plus each section adapter's types; an ArrayAdapter reports a
            // single type, so six sections give 7.
            int total = 1;
            for (ListAdapter adapter : this.sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        @Override
        public int getItemViewType(int position) {
            // Headers are type 0; items of a section get 1 plus the types of all earlier sections,
            // so with single-type adapters section 0's items are type 1 and section 1's are type
            // 2. Each section thereby has its own type below getViewTypeCount, as ListView
            // requires.
            int type = 1;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0)
                    return TYPE_SECTION_HEADER;
                if (position < size)
                    return type + adapter.getItemViewType(position - 1);
                position -= size;
                type += adapter.getViewTypeCount();
            }
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers cannot be clicked or selected; item rows can.
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Locates the section and offset the same way as getItem, drawing headers through the
            // headers adapter and items through ListAdapter's getView overload with the section
            // number.
            int sectionnum = 0;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0)
                    return headers.getView(sectionnum, convertView, parent);
                if (position < size)
                    return adapter.getView(sectionnum, position - 1, convertView, parent);
                position -= size;
                sectionnum++;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The flat position doubles as the id, so ids shift whenever rows are added or removed
            // above a row.
            return position;
        }
    }
}
