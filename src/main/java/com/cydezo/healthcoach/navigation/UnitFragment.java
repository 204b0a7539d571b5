/*
 * Lets the user choose metric or imperial units and saves the choice. onCreateView restores the
 * saved value from the "UnitStatusAPP" preferences into the radio group. The change listener only
 * updates the global Constants.METRIC_FORMAT. bindUnitStatus writes that global back to
 * preferences, and it runs from onDetach, so a selection is saved only when the fragment detaches.
 * onCreateView also prepares a SettingsDataHelper and decimal symbols that use the resource
 * separator.
 */
package com.cydezo.healthcoach.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.sas80.SAS80MoveReminderSettings;
import com.cydezo.util.BaseFragment;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

public class UnitFragment extends BaseFragment {
    private RadioGroup rbtnUnitGroup;
    private RadioButton rbtnUnitStatus;
    private View unitFragment = null;
    private String separator = "";
    private SettingsDataHelper settingsDataHelper = null;
    /**
     * The id is chained to SAS80MoveReminderSettings.TAG_ID plus one, so changing that id shifts
     * this one.
     */
    public static final int TAG_ID = SAS80MoveReminderSettings.TAG_ID + 1;
    /**
     * The symbols start from the default locale; onCreateView then replaces their decimal
     * separator with the app's resource value.
     */
    private DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        unitFragment = inflater.inflate(R.layout.fragment_unit_layout, container, false);
        displayToolbar();
        rbtnUnitGroup = (RadioGroup) unitFragment.findViewById(R.id.rbtnUnitGroup);
        // The preferences file name and key must match the ones in bindUnitStatus, or a saved
        // choice is never read back.
        SharedPreferences pref = getActivity().getSharedPreferences("UnitStatusAPP", Context.MODE_PRIVATE);
        // When nothing is saved, the current global METRIC_FORMAT is used. Any value other than
        // exactly "Imperial" checks Metric.
        String value = pref.getString("UnitStatus", Constants.METRIC_FORMAT);
        if (value.equals("Imperial"))
            rbtnUnitGroup.check(R.id.rbtnImperial);
        else
            rbtnUnitGroup.check(R.id.rbtnMetric);
        // The listener is attached after the initial check, so restoring the saved state does not
        // rewrite METRIC_FORMAT.
        rbtnUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The strings set here must equal the "Imperial" literal tested on restore. Other
                // ids leave METRIC_FORMAT unchanged.
                switch (checkedId) {
                    case R.id.rbtnImperial:
                        Constants.METRIC_FORMAT = "Imperial";
                        break;

                    case R.id.rbtnMetric:
                        Constants.METRIC_FORMAT = "Metric";
                        break;
                }

            }
        });
        settingsDataHelper = new SettingsDataHelper(getActivity());
        separator = getResources().getString(R.string.separator);
        // Only the first character of the separator resource is used; an empty resource string
        // would throw StringIndexOutOfBoundsException.
        decimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
        ApplicationMgmt.setDeviceInfoScreenActivity(getActivity());
        return unitFragment;
    }

    /**
     * Persists the global METRIC_FORMAT, not the radio state, so the saved value is whatever was
     * last set through the listener or elsewhere. apply() writes to disk asynchronously.
     */
    public void bindUnitStatus() {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("UnitStatusAPP", Context.MODE_PRIVATE).edit();

        editor.putString("UnitStatus", Constants.METRIC_FORMAT);
        editor.apply();

    }

    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);

        ImageView ivProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        ivProfile.setVisibility(View.GONE);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnitSelection));

        TextView initials = (TextView) toolbar.findViewById(R.id.initials);
        initials.setVisibility(View.GONE);

        // Unlike the other toolbar setups, this one does not call setSupportActionBar and relies
        // on an action bar already set on the host. requireNonNull fails at this point if there is
        // none.
        ActionBar supportActionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        Objects.requireNonNull(supportActionBar).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The unit choice is written on detach, so a selection made on this screen is saved when
        // the user leaves it.
        bindUnitStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sets the global IS_NEW_TASK flag every time this fragment is destroyed.
        Constants.IS_NEW_TASK = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-creates the helper only if it is missing, since onCreateView normally creates it
        // before onResume runs.
        if (settingsDataHelper == null) {
            settingsDataHelper = new SettingsDataHelper(getActivity());
        }

    }


}
