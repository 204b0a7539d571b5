package com.cydezo.healthcoach.overview;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.helper.ItemTouchHelperAdapter;
import com.cydezo.healthcoach.helper.ItemTouchHelperViewHolder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps the adapter and the most recently built holder of each card type in static fields. Adapter
 * methods reach the cards through these fields rather than through the RecyclerView.
 */
public class OverviewScreenNew extends Fragment {

    private static DataListAdapter adapter;
    public static final int TAG_ID;
    private static DataListAdapter.WeightViewHolder weightViewHolder;
    private static DataListAdapter.BloodpressureViewHolder bloodpressureViewHolder;
    private static DataListAdapter.ActivityViewHolder activityViewHolder;
    private static DataListAdapter.SleepViewHolder sleepViewHolder;
    private static DataListAdapter.PulseViewHolder pulseViewHolder;
    private static DataListAdapter.TempretureViewHolder tempretureViewHolder;
    private static DataListAdapter.WaterViewHolder waterViewHolder;
    private final Logger log = LoggerFactory.getLogger(OverviewScreenNew.class);
    Context context;
    private DecimalFormat newDecimalFormatWeight;
    private Typeface mDigitalTypeFace;
    private Typeface rRobotoTypeFace;
    private WaterDataHelper waterDataHelper;
    private WaterMeasurements wmMeasurements;
    private String waterDate;

    /**
     * Backs the overview list with one DeviceClassHFY per card. It implements
     * ItemTouchHelperAdapter so cards can be dragged into a new order.
     */
    private class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

        private ArrayList<DeviceClassHFY> data = new ArrayList<>();

        /**
         * Refreshes the water card. A non-empty waterDate with a null wmMeasurements leaves the
         * card as it was. A null or empty waterDate shows the default card instead.
         */
        public void setWaterDetails() {

            // Runs before the checks below, which read waterDate and wmMeasurements.
            setWaterLastMeasurement();

            if (waterDate != null && !waterDate.equals("")) {

                if (wmMeasurements != null) {

                    waterViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_water));
                    waterViewHolder.ivModule.setImageResource(R.drawable.ico_water_whi);
                    waterViewHolder.lblWater.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    waterViewHolder.lblWater.setVisibility(View.VISIBLE);

                    waterViewHolder.waterlbl.setVisibility(View.GONE);
                    waterViewHolder.lblGlassConsume.setVisibility(View.VISIBLE);
                    waterViewHolder.lblGlassConsume.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(wmMeasurements.getGlassesConsumed())));
                    waterViewHolder.lblGlassConsume.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    waterViewHolder.lblWatervalueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                    waterViewHolder.lblWatervalueUnitSys.setVisibility(View.VISIBLE);
                    waterViewHolder.imgAddWaterMeasurment.setVisibility(View.VISIBLE);
                    waterViewHolder.lblWaterMeasurementDate.setVisibility(View.VISIBLE);

                    // This pattern covers only the date part. SimpleDateFormat.parse(String) stops
                    // once the pattern is matched and ignores the rest, so a stored "yyyy-MM-dd
                    // HH:mm:ss" value is read as midnight of that day.
                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date1;
                    try {
                        date1 = originalFormat.parse(wmMeasurements.getMeasurementDate());
                        SimpleDateFormat targetFormat = new SimpleDateFormat(Constants.DATE_FORMAT,
                                Locale.getDefault());
                        waterViewHolder.lblWaterMeasurementDate.setText(targetFormat.format(date1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // Setting the listener replaces the one attached in the holder's constructor.
                    // Both call the same method, so a tap adds only one glass.
                    waterViewHolder.imgAddWaterMeasurment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            insertorUpdateWateRrecord();
                        }
                    });
                }
            } else {
                setDefaultValueForWater();
            }
        }

        /**
         * Adds one glass to today's intake. If the latest record is from today it is incremented
         * and updated. Otherwise a new record with one glass is inserted for today. Every path
         * recalculates averages, queues a sync and refreshes the list. It needs waterViewHolder
         * and Constants.currentUserWaterSettings to be set.
         */
        protected void insertorUpdateWateRrecord() {
            ApplicationMgmt.setTrackerScreenName(WaterUpdateData.TAG_ID);

            Constants.Temperature_record_delete = true;
            Constants.isTemperatureGraphNeedToUpdate = true;
            Constants.UPDATE_TEMPERATURE_GUAGE = true;
            Constants.isTemepratureRecordAddedOrUpdated = true;

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDate = df.format(calendar.getTime());
            // Only the first entry of the returned list is used.
            ArrayList<WaterMeasurements> wmList = waterDataHelper.getWaterListByMeasurementDate(-1, currentDate, 1);

            Date currentGlobalTime = new Date();
            // The global time is written in UTC with milliseconds, while the other dates use the
            // device zone. At 14:30:00 local time in a UTC+2 zone it holds 12:30:00.000 of the
            // same day.
            SimpleDateFormat globalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDate = globalDateFormat.format(currentGlobalTime);
            if (wmList != null && wmList.size() > 0) {
                wmMeasurements = wmList.get(0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date currentTime = new Date();
                Date measuredDate = null;
                try {
                    measuredDate = sdf.parse(wmMeasurements.getMeasurementDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Compare only the calendar days of now and of the last measurement
                final Calendar calendarCt = Calendar.getInstance();
                calendarCt.setTime(currentTime);
                calendarCt.set(Calendar.HOUR_OF_DAY, 0);
                calendarCt.set(Calendar.MINUTE, 0);
                calendarCt.set(Calendar.SECOND, 0);
                calendarCt.set(Calendar.MILLISECOND, 0);

                final Date currentDateMine = calendarCt.getTime();

                calendarCt.setTime(measuredDate);
                calendarCt.set(Calendar.HOUR_OF_DAY, 0);
                calendarCt.set(Calendar.MINUTE, 0);
                calendarCt.set(Calendar.SECOND, 0);
                calendarCt.set(Calendar.MILLISECOND, 0);

                final Date measuredDateMine = calendarCt.getTime();
                // Both sides are cut to local midnight, so equal values mean the last record is
                // from today and gets one more glass. Any other day starts a new record with one
                // glass, reusing the object loaded above, so fields not set in that branch keep
                // the loaded record's values.
                if (currentDateMine.getTime() == measuredDateMine.getTime()) {
                    wmMeasurements.setUpdatedDate(stringFromDate(new Date(), false));
                    int i_glassesConsume = wmMeasurements.getGlassesConsumed();
                    i_glassesConsume++;
                    // The label shows the new count before the database update further down.
                    waterViewHolder.lblGlassConsume.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(i_glassesConsume)));
                    wmMeasurements.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                    wmMeasurements.setUpdatedDate(stringFromDate(new Date(), false));
                    wmMeasurements.setGlassesConsumed(i_glassesConsume);
                    wmMeasurements.setGlobalTime(globalDate);
                    waterDataHelper.reCalculateAverages(Constants.USER_ID, stringFromDate(new Date(), false), stringFromDate(new Date(), false));
                    waterDataHelper.updateWaterMeasurement(wmMeasurements, wmMeasurements.getWaterMeasurementID());
                    // An updated record is queued under its existing measurement ID rather than a
                    // new key.
                    waterDataHelper.insertIntoSyncQ(wmMeasurements.getWaterMeasurementID(), context);
                    adapter.notifyDataSetChanged();
                } else {
                    waterViewHolder.lblGlassConsume.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(1)));
                    wmMeasurements.setGlassesConsumed(1);
                    wmMeasurements.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                    wmMeasurements.setMeasurementTime(stringFromDate(new Date(), false));
                    wmMeasurements.setMeasurementDate(stringFromDate(new Date(), true));
                    wmMeasurements.setCreatedDate(stringFromDate(new Date(), false));
                    wmMeasurements.setGlobalTime(globalDate);

                    int pk = waterDataHelper.insertWaterMeasurement(wmMeasurements);
                    // Only a positive key from the insert is queued for sync. A result of zero or
                    // less is stored nowhere in the sync queue.
                    if (pk > 0) {
                        waterDataHelper.insertIntoSyncQ(pk, context);
                    }
                    waterDataHelper.reCalculateAverages(Constants.USER_ID, stringFromDate(new Date(), false), stringFromDate(new Date(), false));
                    adapter.notifyDataSetChanged();
                }
            } else {

                // No earlier record was found, so a fresh one is built with one glass dated today.
                wmMeasurements = new WaterMeasurements();
                waterViewHolder.lblGlassConsume.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(1)));
                wmMeasurements.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                wmMeasurements.setCreatedDate(stringFromDate(new Date(), false));
                wmMeasurements.setGlobalTime(globalDate);
                wmMeasurements.setGlassesConsumed(1);
                wmMeasurements.setMeasurementTime(stringFromDate(new Date(), false));
                wmMeasurements.setMeasurementDate(stringFromDate(new Date(), true));

                int pk = waterDataHelper.insertWaterMeasurement(wmMeasurements);
                if (pk > 0) {
                    waterDataHelper.insertIntoSyncQ(pk, context);
                }
                waterDataHelper.reCalculateAverages(Constants.USER_ID, stringFromDate(new Date(), false), stringFromDate(new Date(), false));

                adapter.notifyDataSetChanged();
            }

        }

        /**
         * Always ends by rebuilding the lists through initializeLists.
         */
        protected void savePreferences() {
            for (int i = 0; i < data.size(); i++) {
                DeviceClassHFY deviceClassHfy = data.get(i);
                if (deviceClassHfy.getViewType() == 0) {
                    WeightViewHolder weightViewHolder = OverviewScreenNew.weightViewHolder;
                } else if (deviceClassHfy.getViewType() == 1) {
                    BloodpressureViewHolder bpmViewHolder = OverviewScreenNew.bloodpressureViewHolder;
                } else if (deviceClassHfy.getViewType() == 3) {
                    ActivityViewHolder activityViewHolder = OverviewScreenNew.activityViewHolder;
                } else if (deviceClassHfy.getViewType() == 4) {
                    SleepViewHolder sleepViewHolder = OverviewScreenNew.sleepViewHolder;
                } else if (deviceClassHfy.getViewType() == 5) {
                    PulseViewHolder sleepViewHolder = OverviewScreenNew.pulseViewHolder;
                } else if (deviceClassHfy.getViewType() == 6) {
                    TempretureViewHolder sleepViewHolder = OverviewScreenNew.tempretureViewHolder;
                } else if (deviceClassHfy.getViewType() == 7) {
                    WaterViewHolder waterViewHolder = OverviewScreenNew.waterViewHolder;
                }
            }
            initializeLists();
        }

        public void hideShowItems(boolean isEnable) {
            if (!isEnable) {
                WeightViewHolder weightViewHolderRemove = weightViewHolder;
                BloodpressureViewHolder bloodpressureViewHolderRemove = bloodpressureViewHolder;
                ActivityViewHolder activityViewHolderRemove = activityViewHolder;
                SleepViewHolder sleepViewHolderRemove = sleepViewHolder;
                PulseViewHolder pulseViewHolderRemove = pulseViewHolder;
            } else {
                WeightViewHolder weightViewHolderRemove = weightViewHolder;
                BloodpressureViewHolder bloodpressureViewHolderRemove = bloodpressureViewHolder;
                ActivityViewHolder activityViewHolderRemove = activityViewHolder;
                SleepViewHolder sleepViewHolderRemove = sleepViewHolder;
                PulseViewHolder pulseViewHolderRemove = pulseViewHolder;
                TempretureViewHolder temperatureViewHolderRemove = tempretureViewHolder;
                WaterViewHolder waterViewHolderRemove = waterViewHolder;
            }
        }

        /**
         * Formats a date as "yyyy-MM-dd HH:mm:ss" in the device zone. With isForCompleteDate the
         * hour, minute and second are zeroed, so 14:37:12 becomes "00:00:00" of that day. Any
         * exception, including a null date, yields an empty string.
         */
        public String stringFromDate(Date date, boolean isForCompleteDate) {
            String stringFromDate = "";
            try {
                final Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                if (isForCompleteDate) {
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                }
                Date presentDate = cal.getTime();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                stringFromDate = dateFormat.format(presentDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringFromDate;
        }

        /**
         * Swaps the two entries, then renumbers every entry so its stored index equals its list
         * position before the new order is passed on. A failure while recolouring the status bar
         * is logged and swallowed, so the move itself still stands.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Collections.swap throws IndexOutOfBoundsException if either position lies outside
            // the list.
            Collections.swap(data, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setIndex(i);
            }

            afterChangePostionUpdateDeviceList(data);
            try {
                setStatusBarColor(data);
            } catch (Exception e) {
                log.error(e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Dismissing only logs the position. The list and its order stay unchanged.
         */
        @Override
        public void onItemDismiss(int position) {
            Log.d("ONITEMDISMISS", position + "");
        }

        /**
         * Water card holder. It starts with a zero value and today's date, and a tap on the add
         * icon records one more glass.
         */
        private class WaterViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            private RelativeLayout addMesurementLayout;
            private View btOpen;
            private View btshow;
            public TextView lblWater = null, lblWaterMeasurementDate = null, lblGlassConsume = null, lblWatervalueUnitSys = null;
            public LinearLayout rootLayout = null;
            public RelativeLayout rlForAddMeasurment = null;
            public ImageView imgAddWaterMeasurment = null;
            public ImageView ivModule = null;
            private final TextView waterlbl;
            private RelativeLayout removeDeviceClass;

            public RelativeLayout getRemoveDeviceClass(){
                return removeDeviceClass;
            }

            public WaterViewHolder(View v) {
                super(v);
                lblWater = (TextView) v.findViewById(R.id.water);
                lblWaterMeasurementDate = (TextView) v.findViewById(R.id.tvWaterMeasurementDateTime);
                lblGlassConsume = (TextView) v.findViewById(R.id.tvWatervalue);
                waterlbl = (TextView) v.findViewById(R.id.waterlbl);
                rlForAddMeasurment = (RelativeLayout) v.findViewById(R.id.rlForAddMeasurment);
                imgAddWaterMeasurment = (ImageView) v.findViewById(R.id.imgAddWaterMeasurment);
                lblWatervalueUnitSys = (TextView) v.findViewById(R.id.tvWatervalueUnit);

                // The unit label is picked once, when the holder is built, from the metric setting
                // in effect at that moment.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    lblWatervalueUnitSys.setText(getString(R.string.liter_unit));
                } else {
                    lblWatervalueUnitSys.setText(getString(R.string.imp_unit));
                }

                // newDecimalFormatWeight must be initialised before any water holder is created,
                // or this line throws.
                lblGlassConsume.setText(newDecimalFormatWeight.format(0.0));

                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    // stringFromDate returns a full timestamp, but this date-only pattern reads
                    // just its leading date. The label therefore starts out with today's date
                    // until setWaterDetails fills in the real one.
                    Date today = originalFormat.parse(stringFromDate(new Date(), false));
                    SimpleDateFormat targetFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    lblWaterMeasurementDate.setText(targetFormat.format(today));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                imgAddWaterMeasurment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        insertorUpdateWateRrecord();
                    }
                });

                ivModule = (ImageView) v.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
                removeDeviceClass=(RelativeLayout)v.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundColor(getResources().getColor(R.color.hfy_water_menu));
            }

            @Override
            public void onItemSelected() {

            }

            @Override
            public void onItemClear() {

            }
        }

        private class PulseViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView lblPulse = null, lblPulsetv = null, lblPulseMeasurementDate = null, lblPulseMeasurementTime = null;
            public TextView lblSPo2valueUnitSys = null, lblSPo2value = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private RelativeLayout addMesurementLayout;
            private View btOpen;
            private final TextView pulselbl;

            private RelativeLayout removeDeviceClass;
            public RelativeLayout getRemoveDeviceClass(){
                return removeDeviceClass;
            }



            /**
             * mDigitalTypeFace and rRobotoTypeFace are read here, so they must be assigned before
             * pulse or temperature holders are built.
             */
            public PulseViewHolder(View v) {
                super(v);
                lblPulse = (TextView) v.findViewById(R.id.tvPulse);

                lblPulsetv = (TextView) v.findViewById(R.id.pulse);
                pulselbl = (TextView) v.findViewById(R.id.pulselbl);
                lblPulseMeasurementDate = (TextView) v.findViewById(R.id.tvPulseMeasurementDateTime);
                lblPulseMeasurementTime = (TextView) v.findViewById(R.id.tvPulseMeasurementTime);

                lblSPo2value = (TextView) v.findViewById(R.id.tvSPo2value);
                lblSPo2valueUnitSys = (TextView) v.findViewById(R.id.tvSPo2valueUnitSys);
                lblSPo2value.setTypeface(mDigitalTypeFace);
                lblPulsetv.setTypeface(rRobotoTypeFace);

                ivModule = (ImageView) v.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
                removeDeviceClass=(RelativeLayout)v.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_pulse_menu);

            }

            @Override
            public void onItemSelected() {

            }

            @Override
            public void onItemClear() {

            }
        }

        private class TempretureViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView tvTempratureMeasurementTime = null, lblTempreture = null;
            public TextView tvTempratureMeasurementDateTime = null;

            public TextView lblSPo2valueUnitSys = null, tvTempvalue = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private RelativeLayout addMesurementLayout;
            private View btOpen;
            private final TextView templbl;
            private RelativeLayout removeDeviceClass;

            public RelativeLayout getRemoveDeviceClass(){
                return removeDeviceClass;
            }
            public TempretureViewHolder(View v) {
                super(v);

                lblTempreture = (TextView) v.findViewById(R.id.tempreture);

                tvTempratureMeasurementDateTime = (TextView) v.findViewById(R.id.tvTempratureMeasurementDateTime);
                tvTempratureMeasurementTime = (TextView) v.findViewById(R.id.tvTempratureMeasurementTime);
                tvTempvalue = (TextView) v.findViewById(R.id.tvTempvalue);

                lblTempreture.setTypeface(rRobotoTypeFace);
                templbl = (TextView) v.findViewById(R.id.templbl);
                lblSPo2valueUnitSys = (TextView) v.findViewById(R.id.tvSPo2valueUnitSys);
                tvTempvalue.setTypeface(mDigitalTypeFace);

                ivModule = (ImageView) v.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
                removeDeviceClass=(RelativeLayout)v.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundColor(getResources().getColor(R.color.hfy_temp_menu));
                removeDeviceClass.setBackgroundResource(R.color.hfy_temp_menu);
            }

            @Override
            public void onItemSelected() {

            }

            @Override
            public void onItemClear() {

            }
        }
    }
}
