package com.cydezo.healthcoach.navigation;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.util.BaseFragment;
import com.opencsv.CSVWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The Class ExportFragment.
 */
public class ExportFragment extends BaseFragment implements
        View.OnClickListener, OnDateSetListener, OnDateCancelListener {
    /**
     * The tag.
     */
    private String TAG = ExportFragment.class.getSimpleName();

    /**
     * The log.
     */
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);

    /**
     * The lbl_ start date.
     */
    private EditText lbl_StartDate;

    /**
     * The lbl_ end date.
     */
    private EditText lbl_EndDate;

    /**
     * The date format.
     */
    private SimpleDateFormat dateFormat = null;

    /**
     * The m more data helper.
     */
    private MoreDataHelper mMoreDataHelper = null;

    /**
     * The m activity sensor data helper.
     */
    private ActivitySensorDataHelper mActivitySensorDataHelper = null;

    /**
     * The pulse data helper.
     */
    private PulseDataHelper pulseDataHelper = null;

    /**
     * The deviceStatusTrue.
     */
    String deviceStatusTrue = "0";

    /**
     * The deviceStatusFalse.
     */
    String deviceStatusFalse = "1";

    /**
     * Add activity  to the CSV file.
     *
     * @param csvWriter the csv writer
     */
    private void addActivitySensorDetailsCsv(CSVWriter csvWriter) {
        // The section is built in memory first and written in one call, so a failure part way
        // through the loop leaves nothing half written for this section.
        List<String[]> activityData = new ArrayList<String[]>();
        String strStartDate = lbl_StartDate.getText().toString();
        String strEndDate = lbl_EndDate.getText().toString();
        // The range fields hold text in Constants.DATE_FORMAT. They are parsed with that pattern
        // and re-emitted as "yyyy-MM-dd HH:mm:ss" for the query. An empty or badly formed field
        // throws ParseException, and the whole activity section is then skipped.
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date startDate = dateFormat.parse(strStartDate);
            // A new formatter is created for each switch of pattern. The shared dateFormat field
            // is left holding the "yyyy-MM-dd HH:mm:ss" pattern when the method returns.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedStartDate = dateFormat.format(startDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date endDate = dateFormat.parse(strEndDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedEndDate = dateFormat.format(endDate);

            if (mActivitySensorDataHelper != null) {
                ArrayList<ASMeasurement> aSMeasurementList = mActivitySensorDataHelper.selectAllASMeasurementsByUserIdDate(Constants.USER_ID, formatedStartDate, formatedEndDate);
                // A null or empty result writes nothing at all, not even the title and header
                // rows. An export therefore only contains sections that have data.
                if (aSMeasurementList != null && aSMeasurementList.size() > 0) {
                    String distanceUnit = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                            ? this.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km)
                            : this.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);

                    // The empty row separates this section from whatever the writer already holds.
                    // It is followed by the upper-cased title row and then the column header row.
                    activityData.add(new String[]{});
                    activityData.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity).toUpperCase()});
                    // The header has seven columns. Every data row added below must keep the same
                    // seven values in the same order.
                    activityData.add(new String[]{
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_TotalStep),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_TotalDistance),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration),
                            getResources().getString(R.string.lbl_target),
                            getResources().getString(R.string.manual_device_csv_status)
                    });
                    for (ASMeasurement purObj : aSMeasurementList) {
                        // A positive device id marks a device-sourced entry and gets
                        // deviceStatusTrue ("0"). All other entries get deviceStatusFalse ("1") in
                        // the else branch.
                        if (purObj.getDeviceId() > 0) {
                            String date = purObj.getMeasurementDate();
                            String totalSteps = String.valueOf(purObj.getTotalSteps());
                            String calories = String.valueOf(Math.round(purObj.getDailyCalConsumption()));
                            double distance = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? purObj.getTotalDistanceKm() : purObj.getTotalDistanceMiles();
                            // Integer division by 60 drops the remainder, e.g. 3725 becomes 62.
                            String duration = String.valueOf(purObj.getTotalDuration() / 60);
                            // The target stays "00 %" when no goal is set or the computed
                            // percentage is 0.
                            String target = "00 %";
                            int targetInt = 0;
                            // The goal unit decides which goal the percentage is measured against.
                            // Any unit other than Steps falls through to the calorie goal.
                            if (purObj.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue()) {
                                // The zero check avoids an ArithmeticException from integer
                                // division by a zero goal.
                                if (purObj.getGoal() > 0) {
                                    // Integer division truncates, e.g. 4500 steps against a goal
                                    // of 10000 gives 45, and 9999 against 10000 gives 99.
                                    targetInt = (purObj.getTotalSteps() * 100) / purObj.getGoal();
                                }
                            } else {
                                if (purObj.getCalorieGoal() > 0) {
                                    // The cast truncates toward zero, e.g. 1530 against a calorie
                                    // goal of 2000 gives 76.5 and is written as 76.
                                    targetInt = (int) ((purObj.getDailyCalConsumption() * 100.0) / purObj.getCalorieGoal());
                                }
                            }
                            if (targetInt != 0) {
                                // Single-digit values are zero-padded to two digits, e.g. 7
                                // becomes "07 %". Values of 100 and above are written as they are,
                                // e.g. "120 %".
                                if (targetInt < 10) {
                                    target = "0" + targetInt + " %";
                                } else {
                                    target = targetInt + " %";
                                }
                            }
                            // The distance is formatted with the locale from Constants.LANGUAGE,
                            // so grouping and decimal marks follow that language, e.g. 1234.5
                            // becomes "1,234.50" in English. The duration string was built from an
                            // int, so Integer.parseInt cannot fail on it.
                            activityData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(totalSteps),
                                    String.valueOf(purObj.getDailyCalConsumption()),
                                    String.valueOf(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.2f", distance)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(Integer.parseInt(duration), true)),
                                    String.valueOf(target),
                                    String.valueOf(deviceStatusTrue)
                            });
                        } else {
                            // Entries without a positive device id take the same calculation as
                            // above and differ only in the status column.
                            String date = purObj.getMeasurementDate();
                            String totalSteps = String.valueOf(purObj.getTotalSteps());
                            String calories = String.valueOf(Math.round(purObj.getDailyCalConsumption()));
                            double distance = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? purObj.getTotalDistanceKm() : purObj.getTotalDistanceMiles();
                            String duration = String.valueOf(purObj.getTotalDuration() / 60);
                            String target = "00 %";
                            int targetInt = 0;
                            if (purObj.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue()) {
                                if (purObj.getGoal() > 0) {
                                    targetInt = (purObj.getTotalSteps() * 100) / purObj.getGoal();
                                }
                            } else {
                                if (purObj.getCalorieGoal() > 0) {
                                    targetInt = (int) ((purObj.getDailyCalConsumption() * 100.0) / purObj.getCalorieGoal());
                                }
                            }
                            if (targetInt != 0) {
                                if (targetInt < 10) {
                                    target = "0" + targetInt + " %";
                                } else {
                                    target = targetInt + " %";
                                }
                            }
                            activityData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(totalSteps),
                                    String.valueOf(Math.round(purObj.getDailyCalConsumption())),
                                    String.valueOf(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.2f", distance)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(Integer.parseInt(duration), true)),
                                    String.valueOf(target),
                                    String.valueOf(deviceStatusFalse)
                            });
                        }
                    }
                    // A write failure is logged and swallowed, so the caller carries on with the
                    // remaining sections.
                    try {
                        csvWriter.writeAll(activityData);
                    } catch (Exception e) {
                        Log.e(TAG, "addActivitySensorDetails()", e);
                        log.error("addActivitySensorDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            // A parse failure in either range field ends the method before any query is made.
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Add Water data to the CSV file.
     *
     * @param csvWriter the csv writer
     */
    private void addWaterDetailsCSV(CSVWriter csvWriter) {
        // This follows the same layout as the activity section: an empty row, a title row, a
        // header row, then one row per measurement.
        List<String[]> csvData = new ArrayList<String[]>();
        String strStartDate = lbl_StartDate.getText().toString();
        String strEndDate = lbl_EndDate.getText().toString();
        // The range text is parsed with Constants.DATE_FORMAT and reformatted to "yyyy-MM-dd
        // HH:mm:ss" for the query. An unparsable field skips the water section entirely.
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date startDate = dateFormat.parse(strStartDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedStartDate = dateFormat.format(startDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date endDate = dateFormat.parse(strEndDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedEndDate = dateFormat.format(endDate);

            if (mMoreDataHelper != null) {
                ArrayList<WaterMeasurements> waterMeasurementsList = mMoreDataHelper.getWaterMeasurementListStartDate(formatedStartDate, formatedEndDate);
                // No rows, not even the title and header, are written when the list is null or
                // empty.
                if (waterMeasurementsList != null && waterMeasurementsList.size() > 0) {
                    String unit = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                            ? getResources().getString(R.string.liter_unit)
                            : getResources().getString(R.string.imp_unit);

                    csvData.add(new String[]{});
                    csvData.add(new String[]{getResources().getString(R.string.water_overview).toUpperCase()});
                    // The header has four columns. The second column's label is the volume unit
                    // chosen by the measurement setting.
                    csvData.add(new String[]{
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            unit,
                            getResources().getString(R.string.lbl_target),
                            getResources().getString(R.string.manual_device_csv_status)
                    });
                    for (WaterMeasurements waterMeasurements : waterMeasurementsList) {
                        // Here a positive device id is written with deviceStatusFalse ("1"), and
                        // the else branch writes deviceStatusTrue ("0").
                        if (waterMeasurements.getDeviceId() > 0) {
                            String date = waterMeasurements.getMeasurementDate();
                            // The displayed volume is derived from the glasses consumed. It is
                            // then formatted through GewichtCalculations with the current
                            // activity.
                            String unitWater = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                                    ? String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(waterMeasurements.GlassesConsumed)))
                                    : String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(waterMeasurements.GlassesConsumed)));
                            String target = "00 %";
                            int targetInt = 0;
                            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                // A stored target of 0 is replaced by 10 glasses, which also keeps
                                // the divisor non-zero. For example, 3 glasses against that
                                // default gives 30 %, and 8 of 12 gives 66 % after truncation.
                                targetInt = (waterMeasurements.getGlassesConsumed() * 100) / (waterMeasurements.getTargetGlasses() != 0 ? waterMeasurements.getTargetGlasses() : 10);
                                // A result of 0 keeps "00 %". Values 1 to 9 are padded, e.g. "05
                                // %".
                                if (targetInt != 0) {
                                    if (targetInt < 10) {
                                        target = "0" + targetInt + " %";
                                    } else {
                                        target = targetInt + " %";
                                    }
                                }
                            } else {
                                targetInt = (waterMeasurements.getGlassesConsumed() * 100) / (waterMeasurements.getTargetGlasses() != 0 ? waterMeasurements.getTargetGlasses() : 10);
                                if (targetInt != 0) {
                                    if (targetInt < 10) {
                                        target = "0" + targetInt + " %";
                                    } else {
                                        target = targetInt + " %";
                                    }
                                }
                            }
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(unitWater),
                                    String.valueOf(target),
                                    String.valueOf(deviceStatusFalse)
                            });
                        } else {
                            // This branch matches the one above except for the status column.
                            String date = waterMeasurements.getMeasurementDate();
                            String unitWater = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                                    ? String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(waterMeasurements.GlassesConsumed)))
                                    : String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(waterMeasurements.GlassesConsumed)));
                            String target = "00 %";
                            int targetInt = 0;
                            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                targetInt = (waterMeasurements.getGlassesConsumed() * 100) / (waterMeasurements.getTargetGlasses() != 0 ? waterMeasurements.getTargetGlasses() : 10);
                                if (targetInt != 0) {
                                    if (targetInt < 10) {
                                        target = "0" + targetInt + " %";
                                    } else {
                                        target = targetInt + " %";
                                    }
                                }
                            } else {
                                targetInt = (waterMeasurements.getGlassesConsumed() * 100) / (waterMeasurements.getTargetGlasses() != 0 ? waterMeasurements.getTargetGlasses() : 10);
                                if (targetInt != 0) {
                                    if (targetInt < 10) {
                                        target = "0" + targetInt + " %";
                                    } else {
                                        target = targetInt + " %";
                                    }
                                }
                            }
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(unitWater),
                                    String.valueOf(target),
                                    String.valueOf(deviceStatusTrue)
                            });
                        }
                    }
                    // A write failure is logged and not rethrown.
                    try {
                        csvWriter.writeAll(csvData);
                    } catch (Exception e) {
                        Log.e(TAG, "addWaterDetails()", e);
                        log.error("addWaterDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            // Either range field failing to parse leaves the water section out of the export.
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Add Temperature data to the CSV file.
     *
     * @param csvWriter the csv writer
     */
    private void addTempDetailsCSV(CSVWriter csvWriter) {
        // This follows the same layout as the other sections, with five columns: date, time,
        // temperature, mode and status.
        List<String[]> csvData = new ArrayList<String[]>();
        String strStartDate = lbl_StartDate.getText().toString();
        String strEndDate = lbl_EndDate.getText().toString();
        // The range text is parsed with Constants.DATE_FORMAT and reformatted to "yyyy-MM-dd
        // HH:mm:ss". A ParseException skips the temperature section.
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date startDate = dateFormat.parse(strStartDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedStartDate = dateFormat.format(startDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date endDate = dateFormat.parse(strEndDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedEndDate = dateFormat.format(endDate);

            if (mMoreDataHelper != null) {
                ArrayList<TemperatureMeasurements> temperatureMeasurementsList = mMoreDataHelper.getTempMeasurementListStartDate(formatedStartDate, formatedEndDate);
                // A null or empty list writes no title or header rows.
                if (temperatureMeasurementsList != null && temperatureMeasurementsList.size() > 0) {
                    csvData.add(new String[]{});
                    csvData.add(new String[]{getResources().getString(R.string.tempreture_overview).toUpperCase()});
                    csvData.add(new String[]{
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time),
                            getResources().getString(R.string.tempreture_overview),
                            getResources().getString(R.string.tempreture_data_list_header_mode_export),
                            getResources().getString(R.string.manual_device_csv_status)
                    });
                    // The type keeps its previous value for unknown measurement types
                    String type = null;
                    for (TemperatureMeasurements tempMeasurements : temperatureMeasurementsList) {
                        // A positive device id gets deviceStatusFalse ("1") here, and the else
                        // branch gets deviceStatusTrue ("0").
                        if (tempMeasurements.getDeviceId() > 0) {
                            String date = tempMeasurements.getMeasurementDate();
                            // The value column is chosen by the measurement setting. The METRIC
                            // setting reads getFahrenheit() and any other setting reads
                            // getCelsius().
                            String unitTemp = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                                    ? String.valueOf(tempMeasurements.getFahrenheit())
                                    : String.valueOf(tempMeasurements.getCelsius());
                            // Only types 1, 2 and 3 assign a label. Another type reuses the label
                            // of the previous row, or writes "null" through String.valueOf when it
                            // appears first.
                            if (tempMeasurements.getMeasurementType() == 1) {
                                type = "ForeHead";
                            } else if (tempMeasurements.getMeasurementType() == 2) {
                                type = "Ear";
                            } else if (tempMeasurements.getMeasurementType() == 3) {
                                type = "Object";
                            }
                            // Flag 1 is passed for the date column and 0 for the time column.
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(getDateTime(tempMeasurements.getMeasurementTime(), 0)),
                                    String.valueOf(unitTemp),
                                    String.valueOf(type),
                                    String.valueOf(deviceStatusFalse)
                            });
                        } else {
                            // This branch matches the one above except for the status column.
                            String date = tempMeasurements.getMeasurementDate();
                            String unitTemp = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                                    ? String.valueOf(tempMeasurements.getFahrenheit())
                                    : String.valueOf(tempMeasurements.getCelsius());
                            if (tempMeasurements.getMeasurementType() == 1) {
                                type = "ForeHead";
                            } else if (tempMeasurements.getMeasurementType() == 2) {
                                type = "Ear";
                            } else if (tempMeasurements.getMeasurementType() == 3) {
                                type = "Object";
                            }
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(getDateTime(tempMeasurements.getMeasurementTime(), 0)),
                                    String.valueOf(unitTemp),
                                    String.valueOf(type),
                                    String.valueOf(deviceStatusTrue)
                            });
                        }
                    }
                    // A write failure is logged and swallowed.
                    try {
                        csvWriter.writeAll(csvData);
                    } catch (Exception e) {
                        Log.e(TAG, "addTemperatureDetails()", e);
                        log.error("addTemperatureDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            // Either range field failing to parse leaves the temperature section out.
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }


    /**
     * Add Pulse data to the CSV file.
     *
     * @param csvWriter the csv writer
     */
    public void addPoMeasurementDetailsCSV(CSVWriter csvWriter) {
        // This method is public, unlike the other section builders, but it takes the same range
        // fields and writes the same layout, with eight columns.
        List<String[]> csvData = new ArrayList<String[]>();
        String strStartDate = lbl_StartDate.getText().toString();
        String strEndDate = lbl_EndDate.getText().toString();
        // The range text is parsed with Constants.DATE_FORMAT and reformatted to "yyyy-MM-dd
        // HH:mm:ss" for the query. A ParseException skips the pulse section.
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date startDate = dateFormat.parse(strStartDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedStartDate = dateFormat.format(startDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date endDate = dateFormat.parse(strEndDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedEndDate = dateFormat.format(endDate);

            // Without a pulse helper the section is silently left out.
            if (pulseDataHelper != null) {
                ArrayList<POMeasurements> pulseDetailsList = pulseDataHelper.SelectPOMeasurementsByUserIdDate(Constants.USER_ID, formatedStartDate, formatedEndDate);
                // A null or empty result writes no title or header rows.
                if (pulseDetailsList != null && pulseDetailsList.size() > 0) {
                    csvData.add(new String[]{});
                    csvData.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PulseHeader).toUpperCase()});
                    csvData.add(new String[]{
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_StartTime),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_EndTime),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOAVG),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOMIN),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOMAX),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse),
                            getResources().getString(R.string.manual_device_csv_status)
                    });
                    for (POMeasurements purObj : pulseDetailsList) {
                        // The manual flag decides the status here, not the device id. Manual
                        // entries get deviceStatusFalse ("1") and the rest get deviceStatusTrue
                        // ("0").
                        if (purObj.isIsAddedManually()) {
                            // The start time feeds both the date column (flag 1) and the
                            // start-time column (flag 0). The end time supplies only a time.
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(purObj.getStartTime(), 1)),
                                    String.valueOf(getDateTime(purObj.getStartTime(), 0)),
                                    String.valueOf(getDateTime(purObj.getEndTime(), 0)),
                                    String.valueOf(purObj.getSPO2AvgVal()),
                                    String.valueOf(purObj.getSPO2MinVal()),
                                    String.valueOf(purObj.getSPO2MaxVal()),
                                    String.valueOf(purObj.getPulseAvgVal()),
                                    String.valueOf(deviceStatusFalse)
                            });
                        } else {
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(purObj.getStartTime(), 1)),
                                    String.valueOf(getDateTime(purObj.getStartTime(), 0)),
                                    String.valueOf(getDateTime(purObj.getEndTime(), 0)),
                                    String.valueOf(purObj.getSPO2AvgVal()),
                                    String.valueOf(purObj.getSPO2MinVal()),
                                    String.valueOf(purObj.getSPO2MaxVal()),
                                    String.valueOf(purObj.getPulseAvgVal()),
                                    String.valueOf(deviceStatusTrue)
                            });
                        }
                    }
                    // A write failure is logged and not rethrown, so later sections are still
                    // attempted.
                    try {
                        csvWriter.writeAll(csvData);
                    } catch (Exception e) {
                        Log.e(TAG, "addSleepMasterDetails()", e);
                        log.error("addSleepMasterDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            // Either range field failing to parse leaves the pulse section out.
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }
}
