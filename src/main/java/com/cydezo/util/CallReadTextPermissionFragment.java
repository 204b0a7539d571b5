/*
 * Shows an explanation screen before asking for phone-state, SMS, contacts and call-log
 * permissions, then moves on to a chosen screen. Its arguments supply an origin code, the target
 * class and a Device, which are passed on to Utilities. The first Next tap asks for permissions;
 * once the static Constants.isPermissionAsked flag is true, Next opens the target class directly.
 * For result code 5, each permission denied without a rationale gets its own explanation dialog.
 */
package com.cydezo.util;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;

public class CallReadTextPermissionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set to one more than LocationPermissionFragment.TAG_ID, so the two ids always differ by one.
     */
    public static final int TAG_ID = LocationPermissionFragment.TAG_ID + 1;
    private String TAG = CallReadTextPermissionFragment.class.getSimpleName();
    private View callReadTextPermissionFragment;
    private Class<?> selectedClass;

    HFTextviewRobotoMedium tvNext = null;
    private Device device;
    private int from;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        callReadTextPermissionFragment = inflater.inflate(R.layout.frg_read_call_text_permission, container, false);
        // Locks the host activity to portrait while this screen is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        displayToolbar();
        Bundle bundle = getArguments();
        // All three keys must be present. If any is missing, from stays 0 and selectedClass and
        // device stay null, and those values still go to Utilities on Next.
        if (bundle != null && bundle.containsKey("From") && bundle.containsKey("selectedClass") &&
                bundle.containsKey("device")) {
            from = bundle.getInt("From");
            selectedClass = (Class<?>) bundle.getSerializable("selectedClass");
            device = (Device) bundle.getSerializable("device");
        }
        return callReadTextPermissionFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews();
        addListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        // Because isPermissionAsked is a static flag, it stays set for later instances too, so
        // they skip the request and navigate directly.
        if (v.getId() == R.id.tvNext) {
            if (!Constants.isPermissionAsked) {
                checkForCallReadTextPermission();
            } else {
                Utilities.openSelectedClass(getActivity(), selectedClass, device, from);
            }
        }

    }

    private void checkForCallReadTextPermission() {
        if (Utilities.needToAskForCallReadTextPermission(getActivity())) {
            // The flag is set only when Utilities reports that asking is needed. The request below
            // is made either way, so while the flag stays false, each tap requests again.
            Constants.isPermissionAsked = true;
        }

        Utilities.requestMultiplePermissions(getActivity(), this, device, selectedClass, from);

    }


    /**
     * Casts the host to TabbedActivity, so the fragment must live in one. The shared toolbar gets
     * a white background and an empty title, and its info, initials and profile views are hidden.
     */
    private void displayToolbar() {
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);

        final ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);

        final TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText("");

        final TextView initials = (TextView) toolbar.findViewById(R.id.initials);
        initials.setVisibility(View.GONE);

        ImageView ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        ibProfile.setVisibility(View.GONE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a tap that arrives after the fragment has been detached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        // A white status bar with the light-status flag gives dark icons.
        // BaseFragment.onDestroyView restores the previous visibility flags.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * initialization of views
     */
    private void initViews() {
        // onViewCreated runs after onCreateView, so the inflated root is already stored when this
        // lookup happens.
        tvNext = (HFTextviewRobotoMedium) callReadTextPermissionFragment.findViewById(R.id.tvNext);
    }

    /**
     * add listeners
     */
    private void addListeners() {
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A cancelled request delivers empty arrays, and nothing is done.
        if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) {
            // If request is cancelled result array is empty and permissions is empty
            return;
        }

        switch (requestCode) {

            // Only request code 5 is handled here; every other code goes to the superclass.
            case 5:

                for (int i = 0; i < permissions.length; i++) {
                    // Guards against grantResults being shorter than permissions and skips empty
                    // permission names.
                    if (i < grantResults.length && !TextUtils.isEmpty(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            Log.d("Permissions", "Permission Denied: " + permissions[i]);
                            // After a denial, false from shouldShowRequestPermissionRationale
                            // means the system will not show the prompt again. Only then is an
                            // explanation dialog shown, and only for these four permissions. If
                            // several were denied this way, several dialogs open one after
                            // another.
                            if (!shouldShowRequestPermissionRationale(permissions[i])) {
                                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                                    AlertDialog.Builder mSettingsDialog =
                                            new AlertDialog.Builder(getActivity());
                                    mSettingsDialog.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    mSettingsDialog.setMessage(getResources().getString(R.string.permission_denied_message_read_phone_state));
                                    // A null listener means OK only dismisses. The dialog cannot
                                    // be cancelled, so OK is the only way out.
                                    mSettingsDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    mSettingsDialog.setCancelable(false);
                                    AlertDialog ad = mSettingsDialog.create();
                                    // The dismiss listener only logs; it does no further work.
                                    ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.d(TAG, "read phone state permission enable dialog display");
                                        }
                                    });

                                    ad.show();
                                } else if (permissions[i].equals(Manifest.permission.RECEIVE_SMS)) {

                                    AlertDialog.Builder mSettingsDialog =
                                            new AlertDialog.Builder(getActivity());
                                    mSettingsDialog.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    mSettingsDialog.setMessage(getResources().getString(R.string.permission_denied_message_receive_sms));
                                    mSettingsDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    mSettingsDialog.setCancelable(false);
                                    AlertDialog ad = mSettingsDialog.create();
                                    ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.d(TAG, "receive SMS permission enable dialog display");
                                        }
                                    });

                                    ad.show();
                                } else if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {

                                    AlertDialog.Builder mSettingsDialog =
                                            new AlertDialog.Builder(getActivity());
                                    mSettingsDialog.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    mSettingsDialog.setMessage(getResources().getString(R.string.permission_request_read_contacts));
                                    mSettingsDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    mSettingsDialog.setCancelable(false);
                                    AlertDialog ad = mSettingsDialog.create();
                                    ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.d(TAG, "read contacts permission enable dialog display");
                                        }
                                    });

                                    ad.show();
                                } else if (permissions[i].equals(Manifest.permission.READ_CALL_LOG)) {

                                    AlertDialog.Builder mSettingsDialog =
                                            new AlertDialog.Builder(getActivity());
                                    mSettingsDialog.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                                    mSettingsDialog.setMessage(getResources().getString(R.string.permission_request_read_call_log));
                                    mSettingsDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                                    mSettingsDialog.setCancelable(false);
                                    AlertDialog ad = mSettingsDialog.create();
                                    ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            Log.d(TAG, "read call log permission enable dialog display");
                                        }
                                    });

                                    ad.show();
                                }
                            }
                        }

                    }
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


}
