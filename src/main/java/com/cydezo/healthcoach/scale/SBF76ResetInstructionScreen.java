/*
 * Shows the SBF76 scale reset instructions. On creation it sets up the toolbar, sends the scale
 * service a background disconnect request and waits for the Done button. Tapping Done runs the
 * base activity's scale-screen cleanup and finishes this screen, which is the only way out.
 */
package com.cydezo.healthcoach.scale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseActivity;

public class SBF76ResetInstructionScreen extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SBF76ResetInstructionScreen.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger("scale_log");

    private HFTextviewRobotoMedium tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbf76_reset_instruction);
        displayToolbar(
                R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title,
                R.id.ivBack,
                R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_SBF76,
                true,
                false,
                false);
        // This runs on every onCreate, so a recreated screen sends the disconnect request again.
        disconnectSBF76();
        tvDone = (HFTextviewRobotoMedium)findViewById(R.id.tvDone);
        tvDone.setOnClickListener(this);
    }

    /**
     * Starts the scale service with the "BackgroundDisconnect" extra set to true. Any exception is
     * logged and swallowed, so screen setup still continues.
     */
    private void disconnectSBF76(){
        try {
            Intent disconnectDevice = new Intent(this, SBF76ScaleService.class);
            disconnectDevice.putExtra("BackgroundDisconnect", true);
            this.startService(disconnectDevice);
            log.debug(TAG+"SBF76 Workflow Change: disconnect SBF76 call");
        } catch (Exception ex) {
            log.error(TAG+"SBF76 Workflow Change: disconnectSBF76", ex);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDone:
                // Passes this screen's tag to the base activity's scale-screen cleanup before this
                // screen finishes.
                closeActivitiesForScaleScreens(TAG);
                this.finish();
                break;
            // Only the Done view registers this listener, so other ids are ignored.
            default:
                break;
        }
    }


    // Back navigation is disabled on this screen; the user must tap "Done".
    @Override
    public void onBackPressed() {
    }
}
