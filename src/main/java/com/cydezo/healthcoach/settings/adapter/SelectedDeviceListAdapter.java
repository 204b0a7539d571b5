/*
 * Shows each Device in the list as a row with its name, a picture and a connection status line,
 * choosing the picture and status source by matching the device name case-insensitively against
 * fixed model codes. The status comes from the "ConnectionPreferences" SharedPreferences file,
 * which holds a boolean connected flag and a long last-connection time per device family. Several
 * models share one pair of keys: SFT76 and SFT81 share the temperature keys, the three SBM models
 * share the BP keys, the three SBF models share the unsuffixed keys, and the four SAS models share
 * the activity sensor keys. The SAS models also count a static connected flag on their scanner
 * service class. getView picks the keys and hands the flag and formatted time to
 * setConnectionStatus, which writes the text, while a view holder stored in each row's tag avoids
 * repeated view lookups.
 */
package com.cydezo.healthcoach.settings.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.Utilities;

import java.util.ArrayList;
import java.util.Date;

public class SelectedDeviceListAdapter extends ArrayAdapter<Device> {
    /**
     * Opened once in the constructor and read again on every getView call, so the status shown is
     * whatever the preferences hold when a row is bound.
     */
    private SharedPreferences sharedPreferences;


    private LayoutInflater inflater;

    /**
     * The activity serves as the adapter's context and the source of the preferences file; the
     * layout id passed to super is the same one getView inflates itself.
     */
    public SelectedDeviceListAdapter(ArrayList<Device> siteList, TabbedActivity activity) {
        super(activity, R.layout.frg_add_device_selection_listview, siteList);
        inflater = LayoutInflater.from(getContext());
        this.sharedPreferences = this.getContext().getSharedPreferences(
                "ConnectionPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Out-of-range positions and null items bind nothing, and the passed convertView is
        // returned as it came.
        if (position < getCount() && getItem(position) != null) {
            final Device device = getItem(position);
            DeviceCategorySelectionViewHolder categoryViewHolder;
            // A new row is inflated only when no recycled view is offered; its three child views
            // are found once and kept in the holder set as the view's tag, which the else branch
            // reads back.
            if (convertView == null) {
                categoryViewHolder = new DeviceCategorySelectionViewHolder();
                // Passing false for attachToRoot lets the list attach the row itself while the
                // parent still supplies layout params.
                convertView = inflater.inflate(
                        R.layout.frg_add_device_selection_listview, parent,
                        false);
                categoryViewHolder.tvDeviceInstrumentName = (HFTextviewRobotoMedium) convertView
                        .findViewById(R.id.tvDeviceSelection);
                categoryViewHolder.imgDeviceInstrument = (ImageView) convertView
                        .findViewById(R.id.ivDeviceSelectionInstrument);
                categoryViewHolder.tvDeviceConnectionStatus = (HFTextviewRobotoMedium) convertView
                        .findViewById(R.id.tvDeviceConnectionStatus);
                convertView.setTag(categoryViewHolder);
            } else {
                categoryViewHolder = (DeviceCategorySelectionViewHolder) convertView
                        .getTag();
            }

            categoryViewHolder.tvDeviceInstrumentName
                    .setText(device != null ? device.getDeviceName() : "");

            // Matching ignores case, so a device named "spo55" takes this branch too; a name that
            // matches none of the branches sets only the name text.
            if (device.getDeviceName().equalsIgnoreCase("SPO55")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.my_device_spo55);
                // A missing timestamp reads as 0 and becomes new Date(0), the epoch, before
                // Utilities formats it.
                setConnectionStatus(sharedPreferences.getBoolean("pref_connection_status_pulse_oxi", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("pref_last_connection_timestamp_pulse_oxi", 0)),
                                true
                        ),
                        categoryViewHolder.tvDeviceConnectionStatus
                );
            } else if (device.getDeviceName().equalsIgnoreCase("SFT76")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sft76_new);
                // SFT76 and SFT81 read the same temperature keys, so both rows show the same
                // status.
                setConnectionStatus(sharedPreferences.getBoolean("pref_connection_status_temperature", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("pref_last_connection_timestamp_temperature", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SFT81")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.device_sft81);
                setConnectionStatus(sharedPreferences.getBoolean("pref_connection_status_temperature", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("pref_last_connection_timestamp_temperature", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM67")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sbm67_new);
                // SBM67, SBM68 and SBM69 all read the same BP keys; for example, if
                // ConnectionStatusBP is false, each of these rows shows the last-connection label,
                // a newline, then the formatted LastConnectionTimeStampBP.
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatusBP", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("LastConnectionTimeStampBP", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM69")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sbm69_new);
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatusBP", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("LastConnectionTimeStampBP", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sbm68_new);

                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatusBP", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("LastConnectionTimeStampBP", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SBF75")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sbf75_new);
                // SBF75, SBF76 and SBF77 read the keys without a device suffix.
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatus", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("LastConnectionTimeStamp", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SBF76")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sbf76_new);
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatus", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("LastConnectionTimeStamp", 0)),
                                true), categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SBF77")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.my_device_sbf77);
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatus", false),
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("LastConnectionTimeStamp", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SAS80")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sas80_new);
                // The row shows as connected if either the stored flag or the static flag on
                // ScannerService is true; the time is used only when both are false.
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false)
                                || ScannerService.AnalogWatchConnected,
                        com.cydezo.util.Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus
                );
            } else if (device.getDeviceName().equalsIgnoreCase("SAS82")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sas82_new);
                // Same keys as SAS80, but the live flag comes from ScannerServiceSAS82.
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false)
                                || ScannerServiceSAS82.AnalogWatchConnected,
                        Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)),
                                true),
                        categoryViewHolder.tvDeviceConnectionStatus
                );
            } else if (device.getDeviceName().equalsIgnoreCase("SAS87")) {
                // This branch sets the same picture as SAS82 and reads its live flag from
                // ScannerServiceSAS87.
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.sas82_new);
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false)
                        || ScannerServiceSAS87.AnalogWatchConnected, Utilities.getFormattedConnectionStatusTime(
                        new Date(sharedPreferences
                                .getLong(
                                        "LastConnectionTimeStampActivitySensor",
                                        0)),
                        true), categoryViewHolder.tvDeviceConnectionStatus);
            } else if (device.getDeviceName().equalsIgnoreCase("SAS88")) {
                categoryViewHolder.imgDeviceInstrument
                        .setImageResource(R.drawable.device_sas88);

                // Same keys as the other SAS models, with the live flag from ScannerServiceSAS88.
                setConnectionStatus(sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false)
                                || ScannerServiceSAS88.AnalogWatchConnected,
                        Utilities.getFormattedConnectionStatusTime(
                                new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)),
                                true), categoryViewHolder.tvDeviceConnectionStatus
                );
            }

        }
        return convertView;
    }

    /**
     * Writes the connected string when connectionStatus is true and ignores fromatedTime in that
     * case; otherwise it writes the last-connection label, a newline and the formatted time. The
     * connected string comes from the core library's resources and the label from the app's own
     * resources.
     */
    private void setConnectionStatus(boolean connectionStatus, String fromatedTime, TextView tvTxt) {
        if (connectionStatus) {
            tvTxt.setText(getContext().getResources()
                    .getString(com.obbetia.connect.healthmanager.core.R.string.pulse_bottom_status_connected));
        } else {
            tvTxt.setText(getContext()
                    .getResources().getString(
                            R.string.Device_lbl_lastConnectionStatus)
                    .concat("\n")
                    .concat(fromatedTime));
        }
    }

    /**
     * Caches the row's three child views so recycled rows skip findViewById; it is stored as the
     * row view's tag.
     */
    static private class DeviceCategorySelectionViewHolder {
        public HFTextviewRobotoMedium tvDeviceInstrumentName;
        public ImageView imgDeviceInstrument;
        public HFTextviewRobotoMedium tvDeviceConnectionStatus;
    }
}
