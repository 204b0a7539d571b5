/*
 * Lets the user add a new medication record or edit an existing one, and delete it when editing.
 * onCreate builds a number formatter and a digit filter for the strength and dose fields, fills
 * three unit spinners from MedicationDataHelper and, in edit mode, loads the stored row through
 * getData. The spinner listeners keep the chosen stored unit values in fields that insertRecord
 * and updateRecord later write into ContentValues. Saving runs validation on the UI thread, then
 * UserOperationTask inserts, updates or deletes on a background thread and returns the outcome to
 * the caller with setResult before finishing. Shared Constants flags tell other screens that data
 * changed.
 */
package com.cydezo.healthcoach.medication;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Sequence : Start
 * onCreate -> setSpinnerData -> getData (for Update record mode) -> afterTextChanged -> onClick
 * Sequence : End
 */
public class MedicationUpdateData extends BaseActivity implements View.OnClickListener, TextWatcher
{
    
    /**
     * Failures in the catch blocks are written both to the platform log under TAG and to this
     * logger.
     */
    private final Logger log = LoggerFactory.getLogger(MedicationUpdateData.class);

    private static final String TAG = "MedicationUpdateData";

    private EditText etMedicationName = null;
    // Update record value - 1 : Strength value (left side) in Strength section
    private EditText etStrength = null;
    private EditText etDose = null;
    private EditText etHowOftenTaken = null;
    private EditText etReasonTaking = null;
    private EditText etComment = null;
    private Spinner spinnerStrength = null;

    /**
     * Row id returned by insertRecord; it stays 0 in edit mode but is still put into the result
     * intent by onPostExecute.
     */
    private int insertId;
    private Spinner spinnerDose = null;
    private Spinner spinnerHowOftenTaken = null;
    private Button btnUpdate = null;

    private DecimalFormat decimalFormat = null;
    private String mStrengthUnit = null; // Update record value - 2 : Strength unit in Strength section
    /**
     * Stored dose unit, taken from doseValueList by the dose spinner listener or loaded by
     * getData; saved as DoseUnit.
     */
    private String mDoseUnit = null;
    private String mHowOftenTaken = null; // HowTaken from DB value
    private TextView tvMedicationName = null;
    private MedicationDataHelper medicationDataHelper = null;

    /**
     * Set from the "isUpdatedRecord" extra; it picks update over insert in the task and makes the
     * delete menu item visible.
     */
    private boolean isUpdateRecord = false;
    /**
     * Row id from the "id" extra, used to load, update and delete the record; a missing extra
     * gives 0.
     */
    private int medicationId = 0;
    /**
     * Helper arrays paired by index: the unit arrays hold the labels shown in a spinner, the value
     * arrays hold what is stored for the label at the same index.
     */
    private String[] strengthValue = null;
    private String[] strengthUnit = null;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Copies of the helper arrays shifted by one, with a blank entry at index 0 meaning no unit
     * chosen.
     */
    private List<String> strengthUnitList;
    private List<String> strengthValueList;

    /**
     * Compiled once in onCreate for the current locale; afterTextChanged reuses it for every edit
     * of the strength and dose fields.
     */
    private Pattern mPattern;
    private Matcher mMatcher;
    //Dose
    private String[] doseUnit = null;
    private String[] doseValue = null;
    private List<String> doseUnitList;
    private List<String> doseValueList;

    //how Taken Every
    private String[] howTakenUnit = null;
    private String[] howTakenValue = null;
    private List<String> howTakenUnitList;
    private List<String> howTakenValueList;

    /**
     * Its first character becomes the decimal separator for both formatting and parsing numbers.
     */
    private String separator = "";

    /**
     * Written in doInBackground and read in onPostExecute: above 0 means saved, 0 brings up the
     * duplicate-record message, and -1 (an exception) leaves the screen open with no message.
     */
    private int mInsertUpdateCount;

    /**
     * Name loaded by getData, passed to updateMedicationRecord together with the new values.
     */
    private String oldName = "";
    private TextView tvAddMedication;

    private Locale mLocale = null;
    /**
     * Both patterns accept digits with at most one separator, such as "12.5", ".5" or "12." for
     * the English one; the empty string matches both.
     */
    private String regxEnglish = "^\\d*\\.?\\d*$";
    private String regxGerman = "^\\d*\\,?\\d*$";

    /**
     * One instance from GIFHorizontalProgressDialog.getInstance, fetched when the first task
     * starts and reused by later tasks.
     */
    private GIFHorizontalProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_medicationdata);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(false);
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        separator = getResources().getString(R.string.separator);
        decimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
        // "#.#" with the fraction digit limit raised keeps every fraction digit, using the separator
        // from resources. 12.34 formats as "12.34", or "12,34" with a comma separator. The same
        // instance parses the saved text, so display and storage agree.
        decimalFormat = new DecimalFormat("#.#", decimalFormatSymbols);
        decimalFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
        // A grouping size of 0 turns grouping off, so 1234.5 is shown as "1234.5" with no
        // thousands mark.
        decimalFormat.setGroupingSize(0);

        medicationDataHelper = new MedicationDataHelper(this);

        etMedicationName = (EditText) findViewById(R.id.edupdate_medication_name);
        // Update record value - 3 : Strength value (left side) in Strength section
        etStrength = (EditText) findViewById(R.id.edupdate_medication_strenght1);
        etDose = (EditText) findViewById(R.id.edupdate_medication_dose1);
        etHowOftenTaken = (EditText) findViewById(R.id.edupdate_medication_how_oftentaken);
        etReasonTaking = (EditText) findViewById(R.id.edupdate_medication_reason_taking);
        etComment = (EditText) findViewById(R.id.edupdate_medication_comment);
        tvAddMedication = (TextView) findViewById(R.id.tv_add_medication);
        tvMedicationName = (TextView) findViewById(R.id.txtNewsLetters);
        spinnerStrength = (Spinner) findViewById(R.id.medication_spinner);
        spinnerDose = (Spinner) findViewById(R.id.medication_dose2spinner);
        spinnerHowOftenTaken = (Spinner) findViewById(R.id.medication_howtakenspinner);
        btnUpdate = (Button) findViewById(R.id.btn_medication_update);

        // Mark the medication name as a required field
        tvMedicationName.setText(Html.fromHtml(tvMedicationName.getText().toString() + "<sup>&nbsp;*</sup>"));

        // Only strength and dose get the numeric filter; name, how-often, reason and comment stay
        // free text.
        etStrength.addTextChangedListener(this);
        etDose.addTextChangedListener(this);
        mLocale = getResources().getConfiguration().locale;
        // Locale strings such as "en_US" contain "en" and get the dot pattern; "de_DE" gets the
        // comma pattern. afterTextChanged repeats the same test.
        if ((mLocale.toString().contains("en")))
        {
            mPattern = Pattern.compile(regxEnglish);
        }
        else
        {
            mPattern = Pattern.compile(regxGerman);
        }

        // Must run before the adapters below, which show its lists, and before getData, which
        // searches them.
        setSpinnerData();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, strengthUnitList);
        spinnerStrength.setAdapter(dataAdapter);

        // The selected position indexes the value list, not the label list: position 0 stores "",
        // and position 2 stores strengthValue[1]. Each value array therefore needs at least as
        // many entries as its label array.
        spinnerStrength.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Update record value - 4 : Strength unit in Strength section
                mStrengthUnit = strengthValueList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, doseUnitList);
        spinnerDose.setAdapter(dataAdapter2);
        // Same position rule as the strength spinner; the stored dose unit comes from
        // doseValueList.
        spinnerDose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                mDoseUnit = doseValueList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, howTakenUnitList);
        spinnerHowOftenTaken.setAdapter(dataAdapter3);
        // Same position rule; the value picked here is saved as HowTaken, while the free-text
        // field beside it is saved as HowOftenTaken.
        spinnerHowOftenTaken.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                mHowOftenTaken = howTakenValueList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // Both extras are read in either mode. getData runs after all three adapters are set so it
        // can move the spinners to the stored units.
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            // Bundle returns false and 0 for missing keys, so a launch without extras opens in add
            // mode.
            isUpdateRecord = bundle.getBoolean("isUpdatedRecord");
            medicationId = bundle.getInt("id");

            if (bundle.getBoolean("isUpdatedRecord"))
            {
                tvAddMedication.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Medication_EditMedication));
                getData();
            }
            else
            {
                tvAddMedication.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Medication_AddMedication));
            }
        }

        btnUpdate.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.update_data_mode_menu, menu);
        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete_record);
        // A record that has not been stored yet has nothing to delete, so the item is hidden in
        // add mode.
        if (isUpdateRecord)
        {
            deleteMenuItem.setVisible(true);
        }   
        else
        {
            deleteMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // deleteRecord only shows a confirmation dialog, so IS_NEW_TASK is set here before the
        // user answers.
        case R.id.action_delete_record:
            deleteRecord();
            Constants.IS_NEW_TASK = true;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setSpinnerData()
    {
        // Six arrays, read once per onCreate; each label array is paired by index with the value
        // array after it.
        strengthUnit = medicationDataHelper.getStrengthUnit();
        strengthValue = medicationDataHelper.getStrengthValue();
        doseUnit = medicationDataHelper.getDoseUnit();
        doseValue = medicationDataHelper.getDoseValue();
        howTakenUnit = medicationDataHelper.getHowTakenUnit();
        howTakenValue = medicationDataHelper.getHowTakenValue();

        strengthUnitList = new ArrayList<>();
        // Each loop puts array element i at list index i+1 after the blank entry, so with labels
        // {"mg","g"} the list is {"","mg","g"}.
        strengthUnitList.add(0, "");
        for(int i = 0, j = 1; i < strengthUnit.length; i++, j++)
        {
            strengthUnitList.add(j, strengthUnit[i]);
        }

        strengthValueList = new ArrayList<>();
        strengthValueList.add(0, "");
        for(int i = 0, j = 1; i < strengthValue.length; i++, j++)
        {
            strengthValueList.add(j, strengthValue[i]);
        }

        doseUnitList = new ArrayList<>();
        doseUnitList.add(0, "");
        for(int i = 0, j = 1; i < doseUnit.length; i++, j++)
        {
            doseUnitList.add(j, doseUnit[i]);
        }

        doseValueList = new ArrayList<>();
        doseValueList.add(0, "");
        for(int i = 0, j = 1; i < doseValue.length; i++, j++)
        {
            doseValueList.add(j, doseValue[i]);
        }

        howTakenUnitList = new ArrayList<>();
        howTakenUnitList.add(0, "");
        for(int i = 0, j = 1; i < howTakenUnit.length; i++, j++)
        {
            howTakenUnitList.add(j, howTakenUnit[i]);
        }

        howTakenValueList = new ArrayList<>();
        howTakenValueList.add(0, "");
        for(int i = 0, j = 1; i < howTakenValue.length; i++, j++)
        {
            howTakenValueList.add(j, howTakenValue[i]);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Only the digit fields registered in onCreate reach this watcher. Editing s here calls
        // the watcher again on the changed text, so each replace is checked in turn.
        if (!(mLocale.toString().contains("en")))
        {
            // Assumes the dot was just typed as the last character: "2." becomes "2,". Any other
            // dot position still only changes the last character.
            if (s.toString().contains("."))
            {
                s = s.replace(s.length() - 1, s.length(), ",");
            }
        }

        // Empty text matches the pattern, so the removal below never runs on an empty field.
        mMatcher = mPattern.matcher(s.toString());
        if (!mMatcher.find())
        {
            // The last typed character is dropped when the text no longer matches: "1.2." becomes
            // "1.2", and in the English pattern "1a" becomes "1".
            s = s.replace(s.length() - 1, s.length(), "");
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void onClick(View v)
    {
        // Only the save button is registered with this listener.
        if (v.getId() == btnUpdate.getId())
        {
            if(validation())
            {
                Constants.IS_NEW_TASK = true;
                // true selects the insert/update branch of UserOperationTask; false is used for
                // delete.
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
            }
        }
    }

    /**
     * Loads the row for medicationId and fills every field. The three stored unit fields are also
     * set here so a save is correct even if no spinner listener fires.
     */
    private void getData()
    {
        ArrayList<Medication> medicationList = null;
        // The helper returns a list; only its first element is used, and a null or empty result
        // leaves the form blank.
        medicationList = medicationDataHelper.getSelectedMedicationData(medicationId);

        if (medicationList != null && medicationList.size() > 0)
        {
            String name;
            double strength;
            double dose = 0.0;

            Medication medication = medicationList.get(0);
            name = medication.getMedicationName();
            strength = medication.getStrength();
            mStrengthUnit = medication.getStrengthUnit();
            dose = medication.getDoseValue();
            mDoseUnit = medication.getDoseUnit();
            mHowOftenTaken = medication.getHowTaken();
            oldName = name;

            etMedicationName.setText(name);

            // A stored 0 is shown as an empty field, and insertRecord or updateRecord store an
            // empty field as 0.0. Other values go through decimalFormat, so 12.5 shows as "12.5"
            // or "12,5".
            if (strength == 0.0)
            {
                etStrength.setText("");
            }
            else
            {
                String strSt = "" + decimalFormat.format(strength);
                etStrength.setText(strSt + "");
            }

            // The helper's string lookup for the stored unit is matched against the label list; if
            // nothing matches, index 0, the blank entry, is selected. When the listener then runs,
            // it sets mStrengthUnit again from the value list at the chosen index.
            String data2 = medicationDataHelper.getSelectedMedicationData(mStrengthUnit);
            int key2 = 0;
            for(int i = 0; i < strengthUnitList.size(); i++)
            {
                String value2 = strengthUnitList.get(i);
                if(value2.equals(data2))
                {
                    key2 = i;
                    break;
                }
            }
            spinnerStrength.setSelection(key2, true);


            // Same lookup and fallback to the blank entry, for how the medication is taken.
            String data4 = medicationDataHelper.getSelectedMedicationData(mHowOftenTaken);
            int key4 = 0;
            for(int i = 0; i < howTakenUnitList.size(); i++)
            {
                String value = howTakenUnitList.get(i);
                if(value.equals(data4))
                {
                    key4 = i;
                    break;
                }
            }
            spinnerHowOftenTaken.setSelection(key4, true);

            // Same lookup and fallback, for the dose unit.
            String data3 = medicationDataHelper.getSelectedMedicationData(mDoseUnit);
            int key3 = 0;
            for(int i = 0; i < doseUnitList.size(); i++)
            {
                String value3 = doseUnitList.get(i);
                if(value3.equals(data3))
                {
                    key3 = i;
                    break;
                }
            }
            spinnerDose.setSelection(key3, true);

            if (dose == 0.0)
            {
                etDose.setText("");
            }
            else
            {
                String strSt = "" + decimalFormat.format(dose);
                etDose.setText(strSt + "");
            }
            etHowOftenTaken.setText(medication.getHowOftenTaken());
            etReasonTaking.setText(medication.getReasonForTaking());
            etComment.setText(medication.getNote());
        }
    }

    /**
     * Collects every problem into one message under the required-field header and shows it once.
     * The name is required, and a value and its unit must be given together or both left empty.
     */
    private boolean validation()
    {
        String medicationName = etMedicationName.getText().toString();
        String strengthValue = etStrength.getText().toString();
        // Selected items are the spinner labels, so the blank entry at index 0 has length 0.
        String strengthUnit = spinnerStrength.getSelectedItem().toString();
        String doseValue = etDose.getText().toString();
        String doseUnit = spinnerDose.getSelectedItem().toString();

        String errMsg = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
        boolean flag = true;

        if (medicationName.trim().length() == 0)
        {
            errMsg = errMsg + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.title_Medication);
            flag = false;
        }

        // Only one of the two strength checks can be true at a time, so the strength line appears
        // at most once. With "5" and no unit, the message adds the strength label.
        if (strengthValue.length() >= 1 && strengthUnit.length() == 0)
        {
            errMsg = errMsg + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.Medication_DataEdit_Strength);
            flag = false;
        }

        // Focus moves to the value field in this case; a missing unit gets no focus change.
        if (strengthUnit.length() >= 1 && strengthValue.length() == 0)
        {
            errMsg = errMsg + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.Medication_DataEdit_Strength);
            etStrength.requestFocus();
            flag = false;
        }

        // Dose follows the same pairing rules and focus behaviour as strength.
        if (doseValue.length() >= 1 && doseUnit.length() == 0)
        {
            errMsg = errMsg + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.Medication_DataEdit_Dose);
            flag = false;
        }

        if (doseUnit.length() >= 1 && doseValue.length() == 0)
        {
            errMsg = errMsg + "\n" + getString(com.obbetia.connect.healthmanager.core.R.string.Medication_DataEdit_Dose);
            etDose.requestFocus();
            flag = false;
        }

        // On failure the error is shown and false stops onClick from starting the task.
        if (!flag)
        {
            showError(errMsg);
        }

        return flag;
    }

    /**
     * Shows a modal alert with one OK button that just dismisses it; the caller keeps running.
     */
    private void showError(String error)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        alert.setMessage(error);
        alert.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Runs one database operation off the UI thread: a true parameter inserts or updates, false
     * deletes. It reports back through mInsertUpdateCount and the result intent.
     */
    private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean>
    {

        @Override
        protected void onPreExecute()
        {

            if (progressDialog == null)
            {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
            }

            // The dialog is shown only if neither this instance nor the static isShowing flag says
            // one is already up, so overlapping tasks do not stack dialogs.
            if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing)
            {
                progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(), TAG);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params)
        {
            // Exactly one Boolean is expected; onClick passes true and the delete confirmation
            // passes false.
            Boolean isUpdateOperation = params[0];
            if (isUpdateOperation)
            {
                try
                {
                    // isUpdateRecord fixes the branch for the whole activity: insert in add mode,
                    // update in edit mode.
                    if (!isUpdateRecord)
                    {
                        mInsertUpdateCount = insertRecord();
                        Constants.isMedicationRecordAddedOrUpdated = true;
                    }
                    else if (isUpdateRecord)
                    {
                        mInsertUpdateCount = updateRecord();
                        Constants.isMedicationRecordAddedOrUpdated = true;
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "UserOperationTask : Insert/Update Record", e);
                    log.error("UserOperationTask : Insert/Update Record", e);
                }
            }
            else
            {
                // The helper is called in this order: delete, then manageHistory, then delete
                // again, all with the same id. mInsertUpdateCount is not changed on this path.
                try
                {
                    medicationDataHelper.deleteMedicationRecord(medicationId);
                    medicationDataHelper.manageHistory(medicationId);
                    medicationDataHelper.deleteMedicationRecord(medicationId);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "UserOperationTask : Delete Record", e);
                    log.error("UserOperationTask : Delete Record", e);
                }
            }

            // Hands the mode to onPostExecute on the UI thread; success or failure is read from
            // mInsertUpdateCount.
            return isUpdateOperation;
        }

        @Override
        protected void onPostExecute(Boolean isUpdateOperation)
        {
            // Dismisses only if visible, so a dialog that never showed is left alone.
            if (progressDialog.isVisible())
            {
                progressDialog.dismiss();
            }

            if (isUpdateOperation)
            {
                // Success returns RESULT_OK with operation "Update" for both insert and update,
                // then closes the screen.
                if (mInsertUpdateCount > 0)
                {
                    Intent medicationIntent = new Intent();
                    medicationIntent.putExtra("operation", "Update");
                    medicationIntent.putExtra("id", medicationId);
                    medicationIntent.putExtra("insertId", insertId);
                    setResult(RESULT_OK, medicationIntent);
                    finish();
                }
                else if (mInsertUpdateCount == 0)
                {
                    showError(getString(com.obbetia.connect.healthmanager.core.R.string.DuplicateMedicationRecord));
                }
            }
            else
            {
                // Delete returns RESULT_OK without checking the outcome, since doInBackground's
                // delete branch records no result.
                Intent medicationIntent = new Intent();
                medicationIntent.putExtra("operation", "Delete");
                medicationIntent.putExtra("id", medicationId);
                medicationIntent.putExtra("insertId", insertId);
                setResult(RESULT_OK, medicationIntent);
                finish();
            }
        }

    }

    /*
     * Database operation methods - Start
     */
    private int updateRecord()
    {
        // Rewrites the row for medicationId from the form, stamping local and UTC times and a new
        // UpdatedSource. It returns the helper's count, or -1 if an exception happens before a
        // positive count.
        int updateId = 0;
        Date createdDate = new Date();
        // One Date is formatted twice: first in the default zone, then in UTC. At 14:30 local time
        // in UTC+2, UpdatedDate gets "...T14:30:00" and GlobalTime gets "...T12:30:00".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String currentDate = simpleDateFormat.format(createdDate);

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String globalDate = simpleDateFormat.format(createdDate);

        try
        {
            double strength1;
            double strength2;
            
            // decimalFormat uses the resource separator, so "12,5" parses to 12.5 when that
            // separator is a comma; an empty field is stored as 0.0.
            strength1 = (etStrength.getText().toString().length() == 0) ? 0.0 : decimalFormat.parse(etStrength.getText().toString()).doubleValue();
            strength2 = (etDose.getText().toString().length() == 0) ? 0.0 : decimalFormat.parse(etDose.getText().toString()).doubleValue();
            
            ArrayList<Medication> medicationList = null;

            medicationList = medicationDataHelper.getSelectedMedicationData(medicationId);
            if (medicationList != null && medicationList.size() > 0)
            {
                Medication medication = medicationList.get(0);
                String source = medication.getSource();
                int position = source.indexOf("MED");
                int lenght = source.length();
                // Everything from "MED" onward, the record number, is kept, and the current
                // app/device prefix is put in front. If "MED" is missing, indexOf gives -1 and
                // substring throws. The catch below logs it and -1 is returned.
                source = source.substring(position, lenght);
                // The current app type/version and device id come first, then the part from "MED"
                // on.
                source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source;

                ContentValues contentValues = new ContentValues();
                contentValues.put("UserId", Constants.USER_ID);
                contentValues.put("MedicationName", etMedicationName.getText().toString().trim());
                contentValues.put("Strength", strength1);
                contentValues.put("StrengthUnit", mStrengthUnit);
                contentValues.put("Dose", strength2);
                contentValues.put("DoseUnit", mDoseUnit);
                contentValues.put("HowTaken", mHowOftenTaken);
                contentValues.put("HowOftenTaken", etHowOftenTaken.getText().toString());
                contentValues.put("ReasonForTaking", etReasonTaking.getText().toString());
                contentValues.put("Note", etComment.getText().toString());
                contentValues.put("UpdatedDate", currentDate);
                contentValues.put("GlobalTime", globalDate);
                contentValues.put("UpdatedSource", source);
                // The name loaded by getData goes with the new values; the returned count decides
                // the result.
                updateId = medicationDataHelper.updateMedicationRecord(medicationId, contentValues, oldName);
                // History is recorded only after a positive update.
                if (updateId > 0)
                {
                    medicationDataHelper.manageHistory(medicationId);
                }
            }
        }

        catch (Exception exception)
        {
            Log.e(TAG, "updateRecord()", exception);
            log.error("updateRecord() - ", exception);
            // A positive count is kept even if a later step such as manageHistory throws, so
            // onPostExecute still reports success.
            if (updateId <= 0)
            {
                updateId = -1;
            }
        }

        return updateId;
    }

    /**
     * Creates a row from the form with IsDeleted false and IsNewRecord true. It returns the new
     * row id, or -1 if an exception happens before a positive id. The id is also copied to the
     * insertId field for the result intent.
     */
    private int insertRecord()
    {
        int insertId = 0;
        Date createdDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String currentDate = simpleDateFormat.format(createdDate);

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String globalDate = simpleDateFormat.format(createdDate);

        try
        {
            double strength1;
            double strength2;
            strength1 = (etStrength.getText().toString().length() == 0) ? 0.0 : decimalFormat.parse(etStrength.getText().toString()).doubleValue();
            strength2 = (etDose.getText().toString().length() == 0) ? 0.0 : decimalFormat.parse(etDose.getText().toString()).doubleValue();

            // The local insertId holds the helper's max value only to build the source string; the
            // insert result replaces it below.
            insertId = medicationDataHelper.getMedicationMaxValue();

            // The source is the app type/version, device id, "MED" and the record number from
            // Utilities; updateRecord later keeps everything from "MED" on.
            String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MED" + Utilities.getRecordNumber(insertId);

            ContentValues contentValues = new ContentValues();
            contentValues.put("UserId", Constants.USER_ID);
            contentValues.put("MedicationName", etMedicationName.getText().toString().trim());
            contentValues.put("Strength", strength1);
            contentValues.put("StrengthUnit", mStrengthUnit);
            contentValues.put("Dose", strength2);
            contentValues.put("DoseUnit", mDoseUnit);
            contentValues.put("HowTaken", mHowOftenTaken);
            contentValues.put("HowOftenTaken", etHowOftenTaken.getText().toString());
            contentValues.put("ReasonForTaking", etReasonTaking.getText().toString());
            contentValues.put("Note", etComment.getText().toString());
            contentValues.put("IsDeleted", false);
            contentValues.put("IsNewRecord", true);
            contentValues.put("CreatedDate", currentDate);
            contentValues.put("GlobalTime", globalDate);
            contentValues.put("Source", source);
            insertId = medicationDataHelper.insertMedicationRecord(contentValues);
            // Copied to the field so onPostExecute can return it; the local variable shadows the
            // field.
            this.insertId = insertId;
            if (insertId > 0)
            {
                medicationDataHelper.manageHistory(insertId);
            }
        }

        catch (Exception exception)
        {
            Log.e(TAG, "insertRecord()", exception);
            log.error("insertRecord() - ", exception);
            // A positive id is kept if manageHistory throws, so the insert still counts as done.
            if (insertId <= 0)
            {
                insertId = -1;
            }
        }

        return insertId;
    }

    /**
     * Asks for confirmation. "Yes" starts the delete task and "No" closes the dialog, leaving the
     * record unchanged.
     */
    private void deleteRecord()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMedication_btnDeleteMessage);
        alert.setMessage(com.obbetia.connect.healthmanager.core.R.string.DeleteMedication_lblConfirmationMessage).setCancelable(false).setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Runs on the UI thread, so isMedicationRecordAddedOrUpdated is set as soon as the
                // delete task starts, before it finishes.
                new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                Constants.isMedicationRecordAddedOrUpdated = true;
            }
        }).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    /*
     * Database operation methods - End
     */
    
    @Override
    public void finish()
    {
        super.finish();
        // Every way out through finish, including the task's success paths, sets IS_NEW_TASK after
        // the activity is told to close.
        Constants.IS_NEW_TASK = true;
    }
}
