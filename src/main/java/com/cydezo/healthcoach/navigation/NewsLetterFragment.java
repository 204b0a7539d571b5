/*
 * Lets the user view and change the information newsletter consent stored in the local User table,
 * and queues each saved change for sync. onCreateView loads the font, styles the shared toolbar
 * and calls initialdata. initialdata binds the views, shows the German-only views, loads both
 * newsletter flags from the User row into static Constants fields and mirrors the information flag
 * into the checkbox. Those Constants fields are the shared state: the checkbox listener writes
 * them and updateUserDetails reads them. Tapping the footer saves the User row and queues a JSON
 * copy when the update hits a row, then goes back.
 */
package com.cydezo.healthcoach.navigation;

import android.content.ContentValues;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The fragment is its own click listener for both the footer and the checkbox, so onClick has to
 * tell them apart by view id.
 */
public class NewsLetterFragment extends BaseFragment implements View.OnClickListener {

    private View newsLetterFragment = null;
    private TextView tvnewsletter, tvfooter, tvClickHere;
    private Typeface robotoCondensedRegular;
    private CheckBox informationNewsLetter;
    private TextView tvLidl, tvNewsLetterText;
    private View viewLidl;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsLetterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        newsLetterFragment = inflater.inflate(R.layout.fragment_newsletter, container, false);
        // Has to be set before initialdata, which applies this typeface to the checkbox and two
        // text views.
        robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        displayToolbar();
        initialdata();

        return newsLetterFragment;
    }

    private void initialdata() {
        informationNewsLetter = (CheckBox) newsLetterFragment.findViewById(R.id.informationNewsLetter);
        tvnewsletter = (TextView) newsLetterFragment.findViewById(R.id.tvnewsletter);
        tvfooter = (TextView) newsLetterFragment.findViewById(R.id.tvfooter);
        tvClickHere = (TextView) newsLetterFragment.findViewById(R.id.tvClickHere);
        tvLidl = (TextView) newsLetterFragment.findViewById(R.id.tvLidl);
        viewLidl = newsLetterFragment.findViewById(R.id.viewLidl);
        tvNewsLetterText = (TextView) newsLetterFragment.findViewById(R.id.tvNewsLetterText);
        // Compares the default locale's text form with hyphens in place of underscores: "de_DE"
        // becomes "de-DE" and matches, while "de_AT" or a bare "de" does not, so only that exact
        // locale shows the three views below.
        boolean isGermanLangeage = Locale
                .getDefault()
                .toString()
                .replace("_", "-")
                .equalsIgnoreCase("de-DE");
        viewLidl.setVisibility(isGermanLangeage ? View.VISIBLE : View.GONE);
        tvLidl.setVisibility(isGermanLangeage ? View.VISIBLE : View.GONE);
        tvNewsLetterText.setVisibility(isGermanLangeage ? View.VISIBLE : View.GONE);

        informationNewsLetter.setTypeface(robotoCondensedRegular);
        tvnewsletter.setTypeface(robotoCondensedRegular);
        tvClickHere.setTypeface(robotoCondensedRegular);
        tvfooter.setTextColor(getResources().getColor(R.color.black));
        tvfooter.setOnClickListener(this);
        // The checkbox also reports clicks here, but onClick ignores any view other than tvfooter;
        // the checkbox state is tracked by the checked-change listener instead.
        informationNewsLetter.setOnClickListener(this);
        tvnewsletter.setText(Html.fromHtml(getString(R.string.lbl_newsletter_dataProtection)));
        // LinkMovementMethod lets links inside the HTML string respond to taps.
        tvnewsletter.setMovementMethod(LinkMovementMethod.getInstance());
        tvClickHere.setText(Html.fromHtml(getString(R.string.lbl_newsletter_personalized_clickhere)));

        tvNewsLetterText.setText(Html.fromHtml(getString(R.string.lbl_newsletter_personalized)));
        tvNewsLetterText.setMovementMethod(LinkMovementMethod.getInstance());
        Log.d("checkbox:", "" + Constants.isPersonalisedNewsletter);
        Log.d("checkbox:", "" + Constants.isInformationNewsLetter);

        // Runs before the listener is attached and before setChecked below, because the stored
        // flags it loads into Constants decide the initial checked state.
        setUserDetails();
        informationNewsLetter
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            Constants.isInformationNewsLetter = 1;
                        } else {
                            Constants.isInformationNewsLetter = 0;
                        }
                    }
                });

        // The listener is already attached, so if setChecked changes the box's state, the listener
        // fires and writes back the same value that was just read.
        if (Constants.isInformationNewsLetter == 1) {
            informationNewsLetter.setChecked(true);
        } else {
            informationNewsLetter.setChecked(false);
        }
    }

    /**
     *'Set up' the {@link androidx.appcompat.widget.Toolbar}.
     */
    private void displayToolbar() {
        /* Initilasing Toolbar and it's Views */
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);

        final ImageView mIconInfo = (ImageView) toolbar
                .findViewById(R.id.ivInfo);
        mIconInfo.setVisibility(View.GONE);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.lbl_newsletter));
        mTitle.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        /* User's initials */
        final TextView mUserInitials = (TextView) toolbar.findViewById(R.id.initials);
        mUserInitials.setVisibility(View.GONE);

        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        /*
         * When Toolbar's navigation (back) button is pressed, the OnBackPressed method from parent
         * activity (TabbedActivity) is called.
         */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        setStatusBarWhite(8192);
    }

    @Override
    public void onClick(View view) {
        // updateUserDetails runs before onBackPressed, so the User row is written before the
        // fragment leaves.
        if (view.getId() == tvfooter.getId()) {
            updateUserDetails();
            getActivity().onBackPressed();
        }
    }

    /**
     * This method update the details about PersonalisedNewsletter,InformationNewsLetter,
     * Gender, UpdateDate, PersonalisedNewsletterGlobalTime, InformationNewsLetterGlobalTime
     * in Database
     */
    private void updateUserDetails() {
        // Pattern without milliseconds, in the device's default time zone, used for the two
        // GlobalTime columns below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault());
        try {
            new SimpleDateFormat(Constants.DATE_FORMAT,
                    Locale.getDefault());
        } catch (Exception exception) {

        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "Select * from User where UserId=" + Constants.USER_ID;
        Cursor cursor = db.rawQuery(sql, null);
        // Nothing is written when no User row matches USER_ID.
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                // Each save writes both flags, Gender and UpdatedDate, whether or not anything
                // changed.
                values.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
                values.put("InformationNewsLetter", Constants.isInformationNewsLetter);
                values.put("Gender", Constants.Gender);
                String updatedDate = Utilities.stringFromDate(new Date(), false);
                values.put("UpdatedDate", updatedDate);
                Date currentDate = new Date();
                SimpleDateFormat utcDate = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                utcDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The stored value comes from the row read before the update, so a change can be
                // detected. For example, stored 0 and Constants 1 adds
                // PersonalisedNewsletterGlobalTime; equal values leave that column as it was.
                if (Constants.isPersonalisedNewsletter != cursor.getInt(cursor.getColumnIndex("PersonalisedNewsletter"))) {
                    values.put("PersonalisedNewsletterGlobalTime", sdf.format(currentDate));
                }
                if (Constants.isInformationNewsLetter != cursor.getInt(
                        cursor.getColumnIndex("InformationNewsLetter"))) {
                    values.put("InformationNewsLetterGlobalTime", sdf.format(currentDate));
                }
                // If at least one row changes, manageHistory queues the new state; with zero rows
                // updated nothing is queued.
                int updatedRows = db.update("User", values, "UserId=" + Constants.USER_ID, null);
                if (updatedRows > 0) {
                    manageHistory();
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }
    /**
     * Re-reads the User row after the update, so the queued record holds the new values.
     * CommonDataHelper.getJSONString converts it using descriptors that tag DOB, CreatedDate and
     * UpdatedDate as DATE with a pattern and DeviceId as String. The JSON is inserted into
     * SynchronizationQueue with TableName "User", adding one queue row per successful save.
     */
    private void manageHistory() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "Select * from User Where UserId=" + Constants.USER_ID;
        Cursor LogCursor = db.rawQuery(sql, null);
        String json = CommonDataHelper.getJSONString(getActivity(),
                LogCursor, new String[] { "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                        "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                        "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                        "DeviceId@String@" });
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "User");
        values.put("RecordData", json);
        db.insert("SynchronizationQueue", null, values);
        LogCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Copies the first User row's two newsletter flags into Constants; with no matching row
     * Constants keep whatever values they held before.
     */
    private void setUserDetails() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "Select * from User where UserId=" + Constants.USER_ID;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Constants.isPersonalisedNewsletter = cursor.getInt(cursor.getColumnIndex("PersonalisedNewsletter"));
            Constants.isInformationNewsLetter = cursor.getInt(cursor.getColumnIndex("InformationNewsLetter"));
        }
        DatabaseManager.getInstance().closeDatabase();
        cursor.close();
    }

}
