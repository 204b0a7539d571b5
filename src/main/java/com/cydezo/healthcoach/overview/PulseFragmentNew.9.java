package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This fragment lists pulse oximeter measurements for the current user. Tapping a row opens an
 * edit dialog, and the list is reloaded in the background.
 */
public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);
    private int currentPosition;
    private PulseDataHelper mPulsedataHelper;
    private ListView mPulseOxiList;
    private int noOfMeasurements;
    private int requestFrom;
    ArrayList<POMeasurements> dataList;
    private LinearLayout mOverviewLayout;
    private LinearLayout mDataHeaderLayout;

    /**
     * This caches a row's child views so a recycled LIST row can be rebound without calling
     * findViewById again.
     */
    static class ViewHolder {
        public TextView tvStartTime;
        public TextView tvDate;
        public TextView tvDuration;
        public TextView tvSpoAvg;
        public TextView tvPulseAvg;
        LinearLayout layoutArrow;
        LinearLayout layout;
        View viewDataListDate;
        View viewDataListTime;
        View viewDataListDuration;
        View viewDataListSpo2;
    }

    private class PulseOxiItem implements Comparable<PulseOxiItem> {
        /**
         * View types must lie in 0 to NUMBER_OF_VIEWS - 1, because ListView requires
         * getItemViewType to stay below getViewTypeCount. OVERVIEW is 0, LIST_HEADER is 1 and LIST
         * is 2.
         */
        public static final int LIST_HEADER = 1;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = 2;
        public static final int LIST = 2;
        public static final int OVERVIEW = 0;

        public POMeasurements measurement;
        public int viewType;


        public PulseOxiItem(POMeasurements measurement, int type) {
            this.measurement = measurement;
            viewType = type;
        }


        /**
         * LIST items sort by getDiffFromStartDate in descending order, compared in whole seconds
         * after truncating division. For example, with this at 5000 ms and other at 12000 ms the
         * result is 12 - 5 = 7, so this sorts after other. Values of 1000 ms and 1999 ms both
         * become 1 and compare equal. When other is not a LIST item the result is always 1.
         */
        @Override
        public int compareTo(PulseOxiItem other) {
            int compare = 1;

            if (other.viewType == PulseOxiItem.LIST) {
                compare = (int) ((other.measurement.getDiffFromStartDate()) / 1000
                        - (measurement.getDiffFromStartDate()) / 1000);

            }

            return compare;
        }

    }

    static class BloodPressureItemHolder {
        LinearLayout layout;
        LinearLayout layoutArrow;
        TextView date;
        TextView time;
        TextView spo;
        TextView pulsemin;
        TextView duration;

    }

    private class DataListAdapter extends ArrayAdapter<PulseOxiItem>  {
        private List<PulseOxiItem> data = null;
        private LayoutInflater inflater = null;
        private Date date = null;
        private String strStepRun = "";
        private String strStepWalk = "";
        private String strIntensiveDuraton;
        private String strTime = "";
        private String temp = "";
        private String strNormalDuration = "";
        private LayoutInflater mInflater;
        private int color;
        private SimpleDateFormat dateFormat;
        private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        private SimpleDateFormat dateFormat4;
        private Date poMesuermentDateTime = null;


        public DataListAdapter(Context context, int viewResourceId, List<PulseOxiItem> entities) {
            super(context, viewResourceId, entities);
            this.data = entities;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getViewTypeCount() {
            // This count must match the three view types, OVERVIEW, LIST_HEADER and LIST.
            return PulseOxiItem.NUMBER_OF_VIEWS;

        }

        @Override
        public int getItemViewType(int position) {
            // The type decides which recycled view is handed back, so a row never receives a
            // convertView inflated for a different type.
            return data.get(position).viewType;

        }

        /**
         * Rebuilding dateFormat2 picks up a changed Constants.DATE_FORMAT or default locale. The
         * field initializer reads both only once, at construction.
         */
        public void setDateFormat() {
            dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PulseOxiItem item = data.get(position);
            ViewHolder holder = null;

            if (view == null) {
                if (item.viewType == PulseOxiItem.OVERVIEW) {
                    view = mInflater.inflate(R.layout.pulseoxi_overview_layout, parent, false);
                    mOverviewLayout = (LinearLayout) view.findViewById(R.id.layoutOverview);
                    initOverviewLayout();
                    initFilterGraphDataListLayout();
                } else if (item.viewType == PulseOxiItem.LIST_HEADER) {
                    view = mInflater.inflate(R.layout.pulseoxi_list_header_layout, parent, false);
                    mDataHeaderLayout = (LinearLayout) view.findViewById(R.id.layoutDatalistHeaderPulseOxi);
                    initializeDatalistVariables();
                } else if (item.viewType == PulseOxiItem.LIST) {
                    view = mInflater.inflate(R.layout.pulse_oxi_list_item, parent, false);
                    holder.tvDate = (TextView) view.findViewById(R.id.tvTime);
                    holder.tvStartTime = (TextView) view.findViewById(R.id.tvNormalSteps);
                    holder.tvDuration = (TextView) view.findViewById(R.id.tvIntensiveSteps);
                    holder.tvSpoAvg = (TextView) view.findViewById(R.id.tvNormalDuration);
                    holder.tvPulseAvg = (TextView) view.findViewById(R.id.tvIntensiveDuration);
                    holder.viewDataListDate = view.findViewById(R.id.viewDataListDate);
                    holder.viewDataListTime = view.findViewById(R.id.viewDataListTime);
                    holder.viewDataListDuration = view.findViewById(R.id.viewDataListDuration);
                    holder.viewDataListSpo2 = view.findViewById(R.id.viewDataListSpo2);


                }
                view.setTag(holder);
            } else if (item.viewType == PulseOxiItem.LIST) {
                holder = (ViewHolder) view.getTag();
            }

            if (item.viewType == PulseOxiItem.LIST) {

                String tempStartDate = "";
                try {
                    tempStartDate = item.measurement.getStartTime();
                    poMesuermentDateTime = dateFormat1.parse(tempStartDate);
                    tempStartDate = dateFormat2.format(poMesuermentDateTime);
                    String temp = item.measurement.getEndTime();
                    poMesuermentDateTime = dateFormat3.parse(temp);
                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault()); // 24 hours
                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        dateFormat4 = new SimpleDateFormat("hh:mm a", Locale.getDefault()); // 12 hours
                    }
                    dateFormat4.format(poMesuermentDateTime);


                } catch (ParseException e) {
                    Log.e(TAG, "getView()", e);
                    log.error("getView() - ", e);
                }

                holder.tvDate.setBackgroundColor(color);
                holder.tvDate.setText(tempStartDate);
                holder.layoutArrow.setBackgroundColor(color);
                holder.tvSpoAvg.setText(item.measurement.getSPO2AvgVal());
                holder.tvSpoAvg.setBackgroundColor(color);
                holder.tvPulseAvg.setText("" + item.measurement.getPulseAvgVal());
                holder.tvPulseAvg.setBackgroundColor(color);
                String strduration = com.cydezo.util.Utilities.convertMinutesIntoTime(item.measurement.getDuration(), true);
                holder.tvDuration.setText("" + strduration);
                holder.tvDuration.setBackgroundColor(color);

            }

            return view;
        }

    }

    private class MeasurementParam {
        private int id;
        private String measurementTime;
        private int limit;

        public int getId() {
            return id;
        }

        public void setId(final int id) {
            this.id = id;
        }

        public String getMeasurementTime() {
            return measurementTime;
        }

        public void setMeasurementTime(final String measurementTime) {
            this.measurementTime = measurementTime;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(final int limit) {
            this.limit = limit;
        }

    }

    /**
     * This adapter mixes one overview row, one header row and measurement rows in one list.
     * Tapping a measurement row opens the PulseUpdateData dialog for it.
     */
    private class PulseOxiListAdapter extends ArrayAdapter<PulseOxiItem> implements View.OnClickListener {
        private List<PulseOxiItem> mItems;
        private Context mContext;
        private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        private SimpleDateFormat dateFormat4;
        private Date pulseOxiDateTime = null;
        private int oddRowBackground = 0;
        private int evenRowBackground = 0;
        private String strSPO2Avg;
        private String strPulse;
        private String strDuration;
        private int color;
        private String temp;
        private LayoutInflater mInflater;


        public PulseOxiListAdapter(Context context, List<PulseOxiItem> posts) {
            super(context, R.layout.pulseoxi_portrait_list_item_new, posts);
            mContext = context;
            mItems = posts;

            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // oddRowBackground holds the color resource named for even rows, and evenRowBackground
            // holds ilink_white. Both are read through getActivity(), so the fragment must be
            // attached when this adapter is built.
            oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background);
            evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white);

        }


        @Override
        public int getViewTypeCount() {
            // This count must match the three view types, OVERVIEW, LIST_HEADER and LIST.
            return PulseOxiItem.NUMBER_OF_VIEWS;

        }

        @Override
        public int getItemViewType(int position) {
            // The type decides which recycled view is handed back, so a row never receives a
            // convertView inflated for a different type.
            return mItems.get(position).viewType;

        }

        /**
         * Rebuilding dateFormat2 picks up a changed Constants.DATE_FORMAT or default locale. The
         * field initializer reads both only once, at construction.
         */
        public void setDateFormat() {
            dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PulseOxiItem item = mItems.get(position);
            ViewHolder holder = null;

            if (view == null) {
                holder = new ViewHolder();
                if (item.viewType == PulseOxiItem.OVERVIEW) {
                    view = mInflater.inflate(R.layout.pulseoxi_overview_layout, parent, false);
                    // Each newly inflated overview row replaces the fragment's mOverviewLayout and
                    // reruns its setup. A recycled overview row does not.
                    mOverviewLayout = (LinearLayout) view.findViewById(R.id.layoutOverview);
                    initOverviewLayout();
                    initFilterGraphDataListLayout();
                } else if (item.viewType == PulseOxiItem.LIST_HEADER) {
                    // Each newly inflated header row replaces mDataHeaderLayout and reruns the
                    // data list setup.
                    view = mInflater.inflate(R.layout.pulseoxi_list_header_layout, parent, false);
                    mDataHeaderLayout = (LinearLayout) view.findViewById(R.id.layoutDatalistHeaderPulseOxi);
                    initializeDatalistVariables();
                } else if (item.viewType == PulseOxiItem.LIST) {
                    view = mInflater.inflate(R.layout.pulseoxi_portrait_list_item_new, parent, false);
                    holder.tvDate = (TextView) view.findViewById(R.id.label_date_range);
                    holder.tvStartTime = (TextView) view.findViewById(R.id.label_time);
                    holder.tvDuration = (TextView) view.findViewById(R.id.label_po_duration);
                    holder.tvSpoAvg = (TextView) view.findViewById(R.id.label_po_spo);
                    holder.tvPulseAvg = (TextView) view.findViewById(R.id.label_po_pulsemin);
                    holder.layoutArrow = (LinearLayout) view.findViewById(R.id.layoutGridArrow);
                    holder.layout = (LinearLayout) view.findViewById(R.id.pulseOXiListRootLayout);
                    holder.viewDataListDate = view.findViewById(R.id.viewDataListDate);
                    holder.viewDataListTime = view.findViewById(R.id.viewDataListTime);
                    holder.viewDataListDuration = view.findViewById(R.id.viewDataListDuration);
                    holder.viewDataListSpo2 = view.findViewById(R.id.viewDataListSpo2);
                }
                // Every new view gets a holder, but only LIST rows fill it and read it back.
                view.setTag(holder);
            } else if (item.viewType == PulseOxiItem.LIST) {
                holder = (ViewHolder) view.getTag();
            }

            if (item.viewType == PulseOxiItem.LIST) {

                String tempStartDate = "";
                String tempStartTime = "";
                try {
                    tempStartDate = item.measurement.getStartDate();
                    // DateFormat.parse(String) reads only the leading date part and ignores
                    // trailing text. If a parse throws, the text fields keep their last value, so
                    // the raw getStartDate or getStartTime string is shown instead.
                    pulseOxiDateTime = dateFormat1.parse(tempStartDate);
                    tempStartDate = dateFormat2.format(pulseOxiDateTime);
                    tempStartTime = item.measurement.getStartTime();
                    // getStartTime must carry a full "yyyy-MM-dd HH:mm:ss" timestamp. The time of
                    // day is taken from it, not from getStartDate.
                    pulseOxiDateTime = dateFormat3.parse(tempStartTime);

                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault()); // 24 hours
                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        // This 12-hour pattern prints no AM/PM marker.
                        dateFormat4 = new SimpleDateFormat("hh:mm", Locale.getDefault());  // 12 hours
                    }
                    tempStartTime = dateFormat4.format(pulseOxiDateTime);

                } catch (ParseException e) {
                    Log.e(TAG, "getView()", e);
                    log.error("getView() - ", e);


                }


                // Concatenating with "" never yields null. A null value prints as "null", so "-"
                // appears only when the value itself is an empty string.
                temp = "" + item.measurement.getSPO2AvgVal();

                if (temp == null || temp.length() <= 0) {
                    temp = "-";
                }
                strSPO2Avg = temp;


                temp = "" + item.measurement.getPulseAvgVal();

                if (temp == null || temp.length() <= 0) {
                    temp = "-";
                }
                strPulse = temp;

                String strduration = com.cydezo.util.Utilities.convertMinutesIntoTime(item.measurement.getDuration(), true);

                // Odd rows get the tinted background, separators take the opposite color
                if (position % 2 != 0) {
                    color = oddRowBackground;

                    holder.viewDataListDate.setBackgroundColor(evenRowBackground);
                    holder.viewDataListTime.setBackgroundColor(evenRowBackground);
                    holder.viewDataListDuration.setBackgroundColor(evenRowBackground);
                    holder.viewDataListSpo2.setBackgroundColor(evenRowBackground);


                } else {
                    color = evenRowBackground;
                    holder.viewDataListDate.setBackgroundColor(oddRowBackground);
                    holder.viewDataListTime.setBackgroundColor(oddRowBackground);
                    holder.viewDataListDuration.setBackgroundColor(oddRowBackground);
                    holder.viewDataListSpo2.setBackgroundColor(oddRowBackground);
                }
                holder.tvDate.setBackgroundColor(color);
                holder.tvDate.setText(tempStartDate);
                holder.tvStartTime.setBackgroundColor(color);
                holder.tvStartTime.setText(tempStartTime);
                holder.tvSpoAvg.setBackgroundColor(color);
                holder.tvSpoAvg.setText(strSPO2Avg);
                holder.tvPulseAvg.setBackgroundColor(color);
                holder.tvPulseAvg.setText(strPulse);
                holder.tvDuration.setBackgroundColor(color);
                holder.tvDuration.setText("" + strduration);

                holder.layoutArrow.setBackgroundColor(color);

                // The listener is set on each bind, so recycled rows keep responding to clicks.
                holder.layout.setOnClickListener(this);


            }


            return view;
        }

        @Override
        public void onClick(View v) {
            int itemPosition = -1;
            if (v.getId() == R.id.pulseOXiListRootLayout) {
                // getPositionForView returns -1 when the view is not in the list, which the check
                // below relies on. The position indexes mItems directly, so the ListView must have
                // no header views of its own that would shift positions.
                itemPosition = mPulseOxiList.getPositionForView((View) v);
            }
            if (itemPosition != -1) {

                PulseOxiItem item = mItems.get(itemPosition);
                POMeasurements measurements = item.measurement;
                // These static values let the update dialog find the calling activity and list
                // position.
                Constants.IS_NEW_TASK = true;
                Constants.activityContext = getActivity();
                Constants.pulse_list_itemposition = itemPosition;

                Bundle args = new Bundle();
                args.putBoolean("isUpdatedRecord", true);
                args.putInt("id", measurements.getPOMeasurementId());
                args.putInt("orientation", 0);
                args.putInt("dataListPositionBP", itemPosition);
                args.putInt("currentPosition", currentPosition);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Any earlier "dialog" fragment is removed in the same transaction, so only one
                // update dialog is shown at a time. addToBackStack lets Back dismiss it.
                final Fragment fragmentPreviousPB = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (fragmentPreviousPB != null) {
                    ft.remove(fragmentPreviousPB); // removes a previous dialog
                }
                ft.addToBackStack(null);
                DialogFragment dialog = PulseUpdateData.newInstance("pulse");

                // Arguments must be set before the dialog is attached. show commits the
                // transaction.
                dialog.setArguments(args);
                dialog.show(ft, "dialog");
                // The dialog reports back to this fragment under request code 1022.
                dialog.setTargetFragment(PulseFragmentNew.this, 1022);
            }

        }


    }

    /**
     * The GraphDateClass parameters are not read. Every measurement of Constants.USER_ID is
     * loaded.
     */
    private class FetchPulseOxiMeasurementTaskBetweenDates extends AsyncTask<GraphDateClass, Void, ArrayList<POMeasurements>> {

        @Override
        protected ArrayList<POMeasurements> doInBackground(GraphDateClass... params) {
            // Without a data helper the result is null, which onPostExecute treats like an empty
            // result.
            if (mPulsedataHelper != null) {
                return mPulsedataHelper
                        .SelectPOMeasurementsByUserId(Constants.USER_ID);

            } else {
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<POMeasurements> result) {

            if (result != null && result.size() > 0) {
                noOfMeasurements = result.size();
                if (dataList == null) {
                    dataList = new ArrayList<POMeasurements>();
                }
                // Clearing and refilling keeps the same list instance, so anything already holding
                // dataList sees the new rows.
                dataList.clear();
                dataList.addAll(result);

                // A single measurement resets the position to 0. With more than one, a nonzero
                // position steps back by one and is clamped to the last index. For example, 9 with
                // 4 measurements becomes 8, then 3. A position of 0 stays 0.
                if (noOfMeasurements == 1) {
                    currentPosition = 0;
                } else if (noOfMeasurements > 1 && currentPosition != 0) {
                    currentPosition--;
                    if (currentPosition >= noOfMeasurements) {
                        currentPosition = noOfMeasurements - 1;
                    }
                }
                setInitialData(currentPosition);
            } else {
                // On a null or empty result, dataList keeps its previous contents; only the count
                // drops to 0.
                noOfMeasurements = 0;
            }

            // This runs in both branches, after noOfMeasurements has its new value.
            enableDisableArrows();



            if (dataList.size() <= 0) {

                hideTextViewForNoData();
            }
            // requestFrom is reset after every load, whatever the result.
            requestFrom = -1;

        }

        @Override
        protected void onPreExecute() {

        }

    }

}
