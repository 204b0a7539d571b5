package com.cydezo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.R;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoBold;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data picker will be show data from String array and array list. Picker always base on String array when adapting the data with array list.
 * Methods {@link #refreshValues(ArrayList, TextView)} and {@link #refreshValues(ArrayList, TextView, boolean)} can be used after calling initialization of HFYDataPicker.
 */
public class HFYDataPicker extends AlertDialog implements NumberPicker.OnValueChangeListener {

    private DataSet callBackDataSet;
    private NumberPicker hfyDataPicker;
    private TextView tvSelected;

    private String selectedValue = "";
    private int selectedIndex = 0;
    private boolean isDefaultSelection = true;

    private Context context;
    private ArrayList<String> stringArrayList;
    private String[] stringArrayData;

    /**
     * Interface to get selected values
     */
    public interface DataSet {

        /**
         * confirm listener
         *
         * @param value value of the string
         * @param position position in list
         */
        void onDataSetConfirm(String value, int position);

        /**
         * cancel listener
         */
        void onDataSetCancel();


        /**
         * refresh value listener
         *
         * @param value value of the string
         * @param position position in list
         */
        void onRefreshed(String value, int position);
    }

    /**
     * Constructor
     * @param context context
     * @param theme theme
     * @param callBackDataSet callBackDataSet
     * @param stringArrayList stringArrayList
     * @param stringArrayData stringArrayData
     * @param tvSelected tvSelected
     * @param isCancelable is cancelable
     * @param mIndex mIndex
     */
    public HFYDataPicker(Context context, int theme, DataSet callBackDataSet,
                         ArrayList<String> stringArrayList, String[] stringArrayData, TextView tvSelected,final boolean isCancelable, int mIndex) {
        super(context, theme);
        // The no-title feature has to be requested before the dialog content is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.callBackDataSet = callBackDataSet;
        // The caller's list is kept by reference, so setEmpty() also clears the caller's list.
        this.stringArrayList = stringArrayList;
        this.stringArrayData = stringArrayData;
        this.tvSelected = tvSelected;
        this.context = context;

        // An index of -1 means no fixed selection: in default mode the index is derived from the
        // selected value, otherwise mIndex is reused on every refresh.
        if (mIndex != -1){
            isDefaultSelection = false;
            selectedIndex = mIndex;
        }else {
            isDefaultSelection = true;
        }

        setCancelable(isCancelable);

        //Inflate dialog
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hfy_data_picker_dialog, null);
        setView(view);
        // Keep the dialog sized to the picker and buttons when a window is available.
        if (getWindow() != null) {
            this.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        //Init dialog buttons
        Button buttonSet = view.findViewById(R.id.buttonSet);
        Button buttonCancel = view.findViewById(R.id.buttonCancel);

        //Confirm button listener
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackDataSet != null) {
                    // Confirm reports the value and index last set by scrolling, showDataPicker(),
                    // a refresh or setSelection().
                    callBackDataSet.onDataSetConfirm(selectedValue, selectedIndex);
                }
                dismiss();
            }
        });

        //Cancel button listener
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackDataSet != null) {
                    callBackDataSet.onDataSetCancel();
                }
                dismiss();
            }
        });

        hfyDataPicker = view.findViewById(R.id.hfy_data_picker);

        //Init default data set index
        if (stringArrayList != null) {
            // When both a list and an array are given, the list wins and the array is ignored.
            setArrayListPicker();

        } else if (stringArrayData != null) {
            setStringArrayPicker();
        }

    }

    /**
     * String array and arraylist support constructor
     * @param context context
     * @param callBackDataSet callBackDataSet
     * @param stringArrayList stringArrayList
     * @param tvSelected set your selected value text view
     * @param isCancelable is cancelable
     * @param mIndex set your default or latest selection
     */
    public HFYDataPicker(Context context, DataSet callBackDataSet,
                         ArrayList<String> stringArrayList, TextView tvSelected, final boolean isCancelable, int mIndex) {
        this(context, -1, callBackDataSet, stringArrayList, null, tvSelected,isCancelable, mIndex);
    }

    public HFYDataPicker(Context context, DataSet callBackDataSet,
                         ArrayList<String> stringArrayList, TextView tvSelected,final boolean isCancelable) {
        this(context, -1, callBackDataSet, stringArrayList, null, tvSelected,isCancelable, -1);
    }

    /**
     * String array and arraylist support constructor
     * @param context context
     * @param callBackDataSet callBackDataSet
     * @param stringArrayData stringArrayData
     * @param tvSelected set your selected value text view
     * @param isCancelable is cancelable
     * @param mIndex set your default or latest selection
     */
    public HFYDataPicker(Context context, DataSet callBackDataSet, String[] stringArrayData, TextView tvSelected,final boolean isCancelable, int mIndex) {
        this(context, -1, callBackDataSet, null, stringArrayData, tvSelected,isCancelable, mIndex);
    }

    public HFYDataPicker(Context context, DataSet callBackDataSet, String[] stringArrayData, TextView tvSelected,final boolean isCancelable) {
        this(context, -1, callBackDataSet, null, stringArrayData, tvSelected,isCancelable, -1);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Indexing the displayed labels by the new value works because the minimum is always 0, so
        // a picker value equals the array index.
        selectedValue = picker.getDisplayedValues()[newVal];
        selectedIndex = picker.getValue();
    }


    /**
     * Show data picker with new selection value.
     * @param tvSelected tvSelected
     */
    public void showDataPicker(TextView tvSelected) {
        //Init default data set index
        if (stringArrayList != null && stringArrayList.size() > 0) {

            // Position the picker on the text view's current text; an empty text, or one not in
            // the list, selects the first entry.
            selectedValue = tvSelected.getText().toString();
            if (selectedValue.isEmpty() || !stringArrayList.contains(selectedValue)){
                selectedValue = stringArrayList.get(0);
            }

            selectedIndex = stringArrayList.indexOf(selectedValue);
            hfyDataPicker.setValue(selectedIndex);
            show();
        } else if (stringArrayData != null && stringArrayData.length > 0) {

            // Position the picker on the text view's current text; an empty text, or one not in
            // the array, selects the first entry.
            selectedValue = tvSelected.getText().toString();
            List<String> dataList = Arrays.asList(stringArrayData);
            if (selectedValue.isEmpty() || !dataList.contains(selectedValue)){
                selectedValue = stringArrayData[0];
            }

            selectedIndex = dataList.indexOf(selectedValue);
            hfyDataPicker.setValue(selectedIndex);
            show();
        }
    }

    public void refreshValues(ArrayList<String> stringArrayList,TextView tvSelected) {
        refreshValues(stringArrayList,tvSelected,true);
    }

    public void refreshValues(String stringArrayData[],TextView tvSelected) {
        refreshValues(stringArrayData, tvSelected,true);
    }

    /**
     * Refresh values for picker.
     *
     * @param stringArrayList Use this if you want to pass array list values.
     *                        Alternative 'stringArrayData'
     * @param notifyListener  Set true or false to notify the DataSet listeners
     */
    public void refreshValues(ArrayList<String> stringArrayList,
                              TextView tvSelected, boolean notifyListener) {
        this.stringArrayList = stringArrayList;
        this.tvSelected = tvSelected;
        if (stringArrayList != null && stringArrayList.size() > 0) {

            //Refresh selected text value
            if (isDefaultSelection) {
                // In default mode a refresh selects the last entry, e.g. three entries select
                // index 2.
                selectedValue = stringArrayList.get(stringArrayList.size() - 1);
            }else{
                // A fixed selection reuses the stored index; past the end of the new list it
                // moves to the last entry.
                selectedIndex = Math.min(selectedIndex, stringArrayList.size() - 1);
                selectedValue = stringArrayList.get(selectedIndex);
            }

            setArrayListPicker();
            //No values selected, update selection index to '0'
            //In this case values can be updated from DataSet listeners
            if (notifyListener && callBackDataSet != null) {
                // A value not found in the new data is reported to the listener as position 0.
                int selectIndex = this.stringArrayList.indexOf(selectedValue);
                callBackDataSet.onRefreshed(selectedValue,
                        (selectIndex == -1) ? 0 : selectIndex);
            }
        }
    }

    /**
     * Refresh values for picker.
     *
     * @param stringArrayData Use this if you want to pass String Array data values.
     *                        Alternative 'stringArrayList'
     * @param notifyListener  Set true or false to notify the DataSet listeners
     */
    public void refreshValues(String[] stringArrayData, TextView tvSelected,
                              boolean notifyListener) {
        this.stringArrayData = stringArrayData;
        this.tvSelected = tvSelected;

        if (stringArrayData != null && stringArrayData.length > 0) {
            //Refresh selected text value
            if (isDefaultSelection) {
                selectedValue = stringArrayData[stringArrayData.length - 1];
            }else{
                // A fixed selection reuses the stored index; past the end of the new array it
                // moves to the last entry.
                selectedIndex = Math.min(selectedIndex, stringArrayData.length - 1);
                selectedValue = stringArrayData[selectedIndex];
            }

            setStringArrayPicker();
            //No values selected, update selection index to '0'
            //In this case values can be updated from DataSet listeners
            if (notifyListener && callBackDataSet != null) {
                List<String> dataList = Arrays.asList(this.stringArrayData);
                int selectIndex = dataList.indexOf(selectedValue);
                callBackDataSet.onRefreshed(selectedValue,
                        (selectIndex == -1) ? 0 : selectIndex);
            }
        }
    }

    /**
     * Set string array values to data picker
     */
    private void setStringArrayPicker() {
        if (stringArrayData.length > 0) {

            // Clear the old labels before changing the range, so an old label array is never
            // paired with a range of a different size when the data shrinks or grows.
            hfyDataPicker.setDisplayedValues(null);
            hfyDataPicker.setMinValue(0);
            hfyDataPicker.setMaxValue(stringArrayData.length - 1);
            hfyDataPicker.setDisplayedValues(stringArrayData);
            // Without wrapping, the first and last entries are the ends of the wheel.
            hfyDataPicker.setWrapSelectorWheel(false);
            hfyDataPicker.setOnValueChangedListener(this);

            // Only in default mode is the index looked up from the selected value; a missing value
            // falls back to 0.
            if (isDefaultSelection) {
                List<String> dataList = Arrays.asList(stringArrayData);
                int selectIndex = dataList.indexOf(selectedValue);
                selectedIndex = (selectIndex == -1) ? 0 : selectIndex;
            }

            hfyDataPicker.setValue(selectedIndex);
        }
    }

    /**
     * Set array list values to data picker
     */
    private void setArrayListPicker() {
        if (stringArrayList.size() > 0) {

            // Clear the old labels before changing the range, so an old label array is never
            // paired with a range of a different size when the data shrinks or grows.
            hfyDataPicker.setDisplayedValues(null);
            hfyDataPicker.setMinValue(0);
            hfyDataPicker.setMaxValue(stringArrayList.size() - 1);

            //Convert to string array list
            String[] dataArrays = new String[stringArrayList.size()];
            // The presized array receives the list elements in order.
            dataArrays = stringArrayList.toArray(dataArrays);

            hfyDataPicker.setDisplayedValues(dataArrays);
            hfyDataPicker.setWrapSelectorWheel(false);
            hfyDataPicker.setOnValueChangedListener(this);

            // Only in default mode is the index looked up from the selected value; a missing value
            // falls back to 0.
            if (isDefaultSelection) {
                int selectIndex = stringArrayList.indexOf(selectedValue);
                selectedIndex = (selectIndex == -1) ? 0 : selectIndex;
            }

            hfyDataPicker.setValue(selectedIndex);
        }
    }

    /**
     * sets the desired position in picker
     *
     * @param selectedIndex selectedIndex
     */
    public void setSelection(int selectedIndex) {

        // An index outside the current range is ignored, and no listener is called.
        if (selectedIndex >= hfyDataPicker.getMinValue() && selectedIndex <= hfyDataPicker.getMaxValue()) {
            hfyDataPicker.setValue(selectedIndex);
            this.selectedIndex = selectedIndex;

            // The selected value is only updated here when a listener is set.
            if (callBackDataSet != null) {
                if (stringArrayList != null && stringArrayList.size() > 0) {
                    selectedValue = stringArrayList.get(selectedIndex);
                } else if (stringArrayData != null && stringArrayData.length > 0) {
                    selectedValue = stringArrayData[selectedIndex];
                }
                callBackDataSet.onRefreshed(selectedValue, selectedIndex);
            }

        }
    }

    /**
     * sets the desired position in picker after deleting all the values in the
     * data picker
     */
    public void setEmpty(HFTextviewRobotoBold textViewSelected) {

        if (stringArrayList != null && stringArrayList.size() > 0) {
            // This empties the list that was passed in, not a copy of it.
            stringArrayList.clear();
            setEmptyArrayListPicker();
        } else if (stringArrayData != null && stringArrayData.length > 0) {
            // With an empty array, showDataPicker() no longer shows the dialog until new values
            // are set through refreshValues().
            stringArrayData = new String[]{};
            setEmptyArrayListPicker();
        }

        // Empty Text view selected
        textViewSelected.setText("");
    }

    /**
     * Empty array list values to data picker
     */
    private void setEmptyArrayListPicker() {

        hfyDataPicker.setDisplayedValues(null);
        hfyDataPicker.setMinValue(0);
        // An empty picker collapses to the single position 0 with no labels.
        hfyDataPicker.setMaxValue(0);
        hfyDataPicker.setWrapSelectorWheel(false);
        hfyDataPicker.setValue(0);
    }

}
