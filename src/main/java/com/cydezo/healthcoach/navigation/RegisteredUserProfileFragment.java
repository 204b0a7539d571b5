/*
 * Shows the profile screen, whose label and action depend on whether the user is a guest.
 * onCreateView inflates the layout and fills the registration label from the global Constants:
 * guests see a sign-up label and registered users see their email. It then wires the
 * change-password text to this fragment's onClick and restyles the host activity's shared toolbar.
 * onClick branches three ways: an offline guest gets a blocking alert, an online guest is sent to
 * WelcomeScreenNew, and a registered user gets ChangeEmailPassword pushed by the host activity.
 */
package com.cydezo.healthcoach.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.HFYAppCompatActivity;

public class RegisteredUserProfileFragment extends BaseFragment implements View.OnClickListener {

    private View profileFragment = null;
    /**
     * Both views are bound in onCreateView. onClick compares against changepassword's id, so
     * clicks must not arrive before the view is created.
     */
    TextView  changepassword, registration;
    private Toolbar toolbar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        profileFragment = inflater.inflate(R.layout.fragment_profile_registered_user, container, false);
        registration = (TextView) profileFragment.findViewById(R.id.registration);
        changepassword = (TextView) profileFragment.findViewById(R.id.changepassword);
        changepassword.setOnClickListener(this);
        // IS_GUEST is a static flag read only here, so the label keeps its value even if the flag
        // changes while this view exists.
        if (Constants.IS_GUEST)
        {
            registration.setText(getResources().getString(R.string.lbl_personal_registration));
        }else {
            registration.setText(Constants.EMAIL_ID);
        }
        // The toolbar belongs to the activity rather than this layout, so each fragment that shows
        // it sets title, icons and colours again.
        displayToolbar();
        return profileFragment;
    }

    /**
     * Tag and logger are named after SettingsListViewFragment, so any log output from here appears
     * under that class name.
     */
    private String TAG = SettingsListViewFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);
    private UserDataHelper userDataHelper;

    private void displayToolbar() {
        // getActivity() is dereferenced without a check, which holds only while called from
        // onCreateView. The later casts throw ClassCastException unless the host is a
        // TabbedActivity.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        // The info icon, profile button and initials are hidden so that only the back arrow and
        // title remain.
        ivInfo.setVisibility(View.GONE);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.lbl_profile));
        title.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        TextView initials = (TextView) toolbar.findViewById(R.id.initials);
        ImageView btnProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        btnProfile.setVisibility(View.GONE);
        initials.setVisibility(View.GONE);
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can fire after the fragment has detached, when getActivity()
                // returns null, so back navigation is skipped then.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status-bar icons, which stay readable over
        // the white toolbar.
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


    /**
     * Returns true only when an active network exists and reports isConnected. With no network,
     * getActiveNetworkInfo returns null and the result stays false. A network that is still
     * connecting also gives false.
     */
    private boolean haveInternet() {
        boolean result = false;
        ConnectivityManager cm = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == changepassword.getId()) {
            if (Constants.IS_GUEST){

                // Guests need a connection to sign up, so an offline guest only gets the warning
                // dialog.
                if (!haveInternet()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                    builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet);
                    // The dialog cannot be dismissed by back or an outside tap; its OK button is
                    // the only way out.
                    builder.setCancelable(false);
                    builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // The online guest is sent to WelcomeScreenNew with a "SIGNUP_CLOUD" string
                    // extra and a boolean "Login" extra set to true.
                    Intent signUpIntent = new Intent(getActivity(), WelcomeScreenNew.class);
                    signUpIntent.putExtra("SIGNUP_CLOUD", "SIGNUP_CLOUD");
                    signUpIntent.putExtra("Login", true);
                    startActivity(signUpIntent);
                }
            } else{

                // A registered user gets a new ChangeEmailPassword screen. The cast requires the
                // host to be an HFYAppCompatActivity.
                ChangeEmailPassword changeEmailPassword = new ChangeEmailPassword();
                ((HFYAppCompatActivity) getActivity()).pushFrg(changeEmailPassword);
            }

        }
    }

}
