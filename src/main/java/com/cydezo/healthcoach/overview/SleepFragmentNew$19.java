package com.cydezo.healthcoach.overview;

import android.view.View;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;

/**
 * UI update for the connection header of SleepFragmentNew. It holds a reference to the fragment
 * and must run on the main thread because it writes views.
 */
class SleepFragmentNew$19 implements Runnable {
   final SleepFragmentNew this$0;

   SleepFragmentNew$19(SleepFragmentNew sleepFragmentNew) {
      this.this$0 = sleepFragmentNew;
   }

   @Override
   public void run() {
      // The sync flags are checked in the order SAS80, SAS82, SAS87, SAS88, and the first one set
      // decides the text. A sync state always outranks the connection state.
      if(BleConstants.isSAS80DataSync) {
         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.SAS80_syncronizing));
         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
         // The progress layout is shown only when a background transfer runs for the same model
         // that is syncing.
         SleepFragmentNew.progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS80?View.VISIBLE:View.GONE);
         this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
      } else if(BleConstants.isSAS82DataSync) {
         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.SAS82_syncronizing));
         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
         SleepFragmentNew.progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS82?View.VISIBLE:View.GONE);
         this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
      } else if(BleConstants.isSAS87DataSync) {
         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.SAS87_syncronizing));
         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
         SleepFragmentNew.progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS87?View.VISIBLE:View.GONE);
         this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
      } else if(BleConstants.isSAS88DataSync) {
         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.SAS88_syncronizing));
         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
         SleepFragmentNew.progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS88?View.VISIBLE:View.GONE);
         this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
      } else if(!ScannerService.AnalogWatchConnected && !ScannerServiceSAS82.AnalogWatchConnected && !ScannerServiceSAS87.AnalogWatchConnected && !ScannerServiceSAS88.AnalogWatchConnected) {
         this.this$0.llSASFixConnection.setVisibility(View.VISIBLE);
         this.this$0.llSASConnected.setVisibility(View.GONE);
         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.last_connected));
         SleepFragmentNew.progressBarLayout.setVisibility(View.GONE);
      } else {
         // At least one watch is connected. The timestamp field is reused to show the connected
         // status text.
         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
         // In the connected state, progress is shown if any model has a background transfer. The
         // message is the same for every model.
         if(!Constants.isBackgroundDataTrasnferSAS80 && !Constants.isBackgroundDataTrasnferSAS82 && !Constants.isBackgroundDataTrasnferSAS87 && !Constants.isBackgroundDataTrasnferSAS88) {
            SleepFragmentNew.progressBarLayout.setVisibility(View.GONE);
         } else {
            SleepFragmentNew.progressBarLayout.setVisibility(View.VISIBLE);
            if(Constants.isBackgroundDataTrasnferSAS80) {
               this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
            } else if(Constants.isBackgroundDataTrasnferSAS82) {
               this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
            } else if(Constants.isBackgroundDataTrasnferSAS87) {
               this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
            } else if(Constants.isBackgroundDataTrasnferSAS88) {
               this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
            }
         }

         this.this$0.tvLastConnectedDeviceText.setVisibility(View.GONE);
         this.this$0.tvLastConnectedDeviceTimestamp.setText(this.this$0.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
      }

      // Runs after every branch, so the indicator dot is set whatever the sync or connection
      // state.
      this.this$0.imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
   }
}
