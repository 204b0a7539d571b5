/*
 * Shows a confirmation screen with a toolbar and one button. Both that button and the system back
 * action open WelcomeLoginScreen, forward the FromReg integer extra from the launching intent,
 * reset Constants.IS_CLOUD to false and finish this activity; the back path also calls
 * ApplicationMgmt.closeProfilePhotoActivity first.
 */
package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.WelcomeLoginScreen;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

/**
 * Description : Confirmation activity class.
 */
public class ConfirmationActivity extends BaseActivity implements View.OnClickListener {

    //Button to go to the welcome login screen
    Button btnGotIt;
    /**
     * The progressDialog.
     */
    private GIFHorizontalProgressDialog progressDialog;
    /**
     * Launching intent, kept so FromReg can be forwarded when leaving.
     */
    private Intent allInfo;
    private final Logger log = LoggerFactory
            .getLogger(ConfirmationActivity.class);

    private static final String TAG = "ConfirmationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        allInfo = getIntent();

        // Called with showBackButton false, so the toolbar back icon is hidden and the screen is
        // left through the button or system back.
        displayToolbar(R.id.toolbar_agreement, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,
                R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
                getResources().getString(R.string.toolbar_lbl_confirmation), true, false);
        btnGotIt = findViewById(R.id.btnGotIt);
        btnGotIt.setOnClickListener(this);

    }

    /**
     * Description :This method is used to display appropriate toolbar
     * param resToolbar resToolbar
     * param resBackground resBackground
     * param resTvToolbar resTvToolbar
     * param resBackIcon resBackIcon
     * param resBackIconColor resBackIconColor
     * param resBackColor resBackColor
     * param title title
     * param showTitle showTitle
     * param showBackButton showBackButton
     */
    public Toolbar displayToolbar(int resToolbar, int resBackground, int resTvToolbar, int resBackIcon, int resBackIconColor, int resBackColor, String title, boolean showTitle, boolean showBackButton) {

        // The toolbar becomes the support action bar; the title is drawn by the TextView inside
        // it, and the action bar's own title is emptied further down.
        Toolbar toolbar = findViewById(resToolbar);
        toolbar.setBackgroundColor(getResources().getColor(resBackground));
        setSupportActionBar(toolbar);
        TextView toolbarText = (TextView) toolbar.findViewById(resTvToolbar);
        // Title text colour comes from the fifth argument, resBackIconColor.
        toolbarText.setTextColor(getResources().getColor(resBackIconColor));
        toolbarText.setText(title);
        if (showTitle) {
            toolbarText.setVisibility(View.VISIBLE);
        } else toolbarText.setVisibility(View.GONE);
        ImageView backBtn = (ImageView) toolbar.findViewById(resBackIcon);
        if (showBackButton) {
            backBtn.setVisibility(View.VISIBLE);
        } else backBtn.setVisibility(View.GONE);
        // Attached even when the icon is hidden; it routes to onBackPressed so both ways out share
        // one path.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmationActivity.this.onBackPressed();
            }
        });
        getSupportActionBar().setTitle("");
        Window window = getWindow();
        // Draw the system bar backgrounds and make the status bar opaque
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        return toolbar;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnGotIt:
                Intent intent = new Intent(ConfirmationActivity.this, WelcomeLoginScreen.class);
                // Forwards FromReg, defaulting to 0 when there is no launching intent or no such
                // extra.
                intent.putExtra("FromReg", allInfo != null ? allInfo.getIntExtra("FromReg", 0) : 0);
                startActivity(intent);
                Constants.IS_CLOUD = false;
                // Finishing removes this screen from the back stack, so going back from the
                // welcome screen does not return here.
                finish();

                break;


        }
    }

    /**
     * Replaces the default back behaviour entirely; super is not called, so the activity closes
     * only through the finish call below.
     */
    @Override
    public void onBackPressed() {
        ApplicationMgmt.closeProfilePhotoActivity();
        Intent intent = new Intent(ConfirmationActivity.this, WelcomeLoginScreen.class);
        intent.putExtra("FromReg", allInfo != null ? allInfo.getIntExtra("FromReg", 0) : 0);
        Constants.IS_CLOUD = false;
        startActivity(intent);
        finish();
    }
}
