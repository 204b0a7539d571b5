/*
 * Shown after a scale reset. On creation it asks the matching scale service to disconnect in the
 * background, and the user can only leave through the Done button, which closes every scale
 * screen.
 */
package com.cydezo.healthcoach.scale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseActivity;

public class ResetInstructionScreen extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ResetInstructionScreen.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger("scale_log");
    private HFTextviewRobotoMedium tvDone;
    /**
     * Taken from the "currentScaleName" extra. When it is absent the value is null, and both the
     * toolbar title and the service choice fall to SBF77.
     */
    private String currentScaleName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbf76_reset_instruction);

        //Get bundle information.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("currentScaleName")){
            currentScaleName = bundle.getString("currentScaleName");
        }

        //Display Toolbar with back arrow.
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack
                , R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white
                , "SBF76".equalsIgnoreCase(currentScaleName)? R.string.Settings_Device_SBF76 :R.string.Settings_Device_SBF77
                , true, false, false);

        //Disconnect scale connection
        disconnectScale();

        //Done button initialization
        tvDone = findViewById(R.id.tvDone);
        tvDone.setOnClickListener(this);
    }

    /**
     * Disconnect scale from the manual screen
     */
    private void disconnectScale(){
        try{
            Intent scalescanningIntent = new Intent(this, "SBF76".equalsIgnoreCase(currentScaleName)?SBF76ScaleService.class:SBF77ScaleService.class);
            scalescanningIntent.putExtra("BackgroundDisconnect", true);
            startService(scalescanningIntent);
            log.debug(TAG + " Workflow Change: disconnect "+currentScaleName);
        } catch (Exception e){
            log.error(TAG + "SBF76 Workflow Change: disconnectSBF76", e);
        }
    }

    @Override
    public void onBackPressed() {
        //disable back press dont do anything
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tvDone){
            //close activities on completing the reset scale.
            closeActivitiesForScaleScreens(TAG);
            finish();
        }
    }
}
