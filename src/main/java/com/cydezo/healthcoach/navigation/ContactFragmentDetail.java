/*
 * A settings screen for detailed logging and for feedback email content. onCreateView inflates the
 * layout, sets up the activity toolbar and restores a stored detailed-logging flag into a switch.
 * Each change of the switch writes the flag back. getDeviceInformation builds an email body from
 * the app version, the OS version, the phone name and the user's trusted devices read from the
 * database. sendLogFiles passes SOURCE_FOLDER to AppZip, writes the zip to destinationPath and
 * sends the body through a chooser, attaching the zip only when chkSendLog is checked. appZip is
 * created in onCreateView, so sendLogFiles must run after it.
 */
package com.cydezo.healthcoach.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.more.AppZip;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.util.BaseFragment;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class ContactFragmentDetail extends BaseFragment {

	/**
	 * One more than ContactFragmentHFY.TAG_ID; for example 10 there gives 11 here. onCreateView
	 * passes it to the screen tracker.
	 */
	public static final int TAG_ID = ContactFragmentHFY.TAG_ID+1;

	private String TAG = SettingsListViewFragment.class.getSimpleName();

	private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);

	private View contactFragment = null;

	private Switch detailed_login;

	private CheckBox chkSendLog;

	/**
	 * Filled by showSelectedDevices, which only appends. getDeviceInformation clears the list
	 * first, so repeated calls do not duplicate entries.
	 */
	private ArrayList<String> displayedDevices = new ArrayList<>();

	private WebView imprintWebView;

	private AlertDialog alertDialog;

	AppZip appZip;
	String temp;
	/**
	 * Both paths sit under the external storage root, so the zip file is written beside the source
	 * folder, not inside it.
	 */
	String SOURCE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HealthForYou";
	String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HealthForYouLogs.zip";
	/**
	 * Assigned in onCreateView and used later by the switch listener to write the flag.
	 */
	private SharedPreferences sharedpreferences =null;
		@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			ApplicationMgmt.setTrackerScreenName(TAG_ID);
		contactFragment = inflater.inflate(R.layout.fragment_contact_details, container, false);
		displayToolbar();
		// sendLogFiles uses this AppZip, so it depends on onCreateView having run first.
		appZip = new AppZip(SOURCE_FOLDER);
		selectImprintData();

		detailed_login = (Switch) contactFragment.findViewById(R.id.detailed_login);

		// The same file and key "is_detailed_logging_on" are written by the listener below, so the
		// switch shows the last stored value.
		sharedpreferences = getActivity().getSharedPreferences("Prefs_detailed_log", Context.MODE_PRIVATE);
		String switchstatus = "";

		// The switch is set before its listener is attached, so restoring the state does not show
		// the dialog or trigger a write. Any exception is swallowed and leaves the switch at its
		// layout default.
		try {
			boolean isOn = sharedpreferences.getBoolean("is_detailed_logging_on",false);
			switchstatus = ""+isOn;
			System.out.println("switchstatus => "+switchstatus);
			System.out.println("is_detailed_logging_on => "+isOn);
			if(isOn == true){
				detailed_login.setChecked(true);
			}else{
				detailed_login.setChecked(false);
			}

		}catch(Exception e){

		}


		// Reads the state from detailed_login rather than the isChecked argument. commit writes
		// the preference synchronously before the handler returns.
		detailed_login.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked)
			{
				//called whenever the state of the toggle button changed
				//you get the current state from detailed_login.isChecked()

				if (detailed_login.isChecked()) {

					// show does not block, so the flag is stored as true right away, whether or
					// not the user has pressed OK yet.
					showDetailedLogggingDialog();
					sharedpreferences.edit().putBoolean("is_detailed_logging_on", true).commit();

				} else {
					sharedpreferences.edit().putBoolean("is_detailed_logging_on", false).commit();
				}
			}
		});

		return contactFragment;
	}

	/**
	 * The dialog cannot be cancelled with back or an outside touch; only the OK button dismisses
	 * it.
	 */
	private void showDetailedLogggingDialog() {


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		builder.setMessage(R.string.Send_detail_log_alert);
		builder.setCancelable(false);

		builder.setNeutralButton(R.string.lbl_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert1 = builder.create();
		alert1.show();
	}

	private void displayToolbar() {
		// The casts below require the host activity to be a TabbedActivity; any other host throws
		// ClassCastException.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
		((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
		ImageView infoImageView = (ImageView) toolbar.findViewById(R.id.ivInfo);
		infoImageView.setVisibility(View.GONE);
		TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		title.setText(getResources().getString(R.string.nav_item_contact_loggin_detail));
		title.setTextColor(getResources().getColor(R.color.toolbar_title_color));
		TextView initialTextView = (TextView) toolbar.findViewById(R.id.initials);
		initialTextView.setVisibility(View.GONE);
		ImageView imageView = (ImageView) toolbar.findViewById(R.id.ibProfile);
		imageView.setVisibility(View.GONE);
		((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
		// The null check covers a click that arrives after the fragment has been detached from its
		// activity.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		});
		setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	protected void sendLogFiles() {
		// The list of files under SOURCE_FOLDER is built first, then the zip is written, so the
		// attached file reflects the folder at call time.
		appZip.generateFileList(new File(SOURCE_FOLDER));
		appZip.zipIt(destinationPath);

		String deviceInformation = getDeviceInformation();
		// A null or unchecked chkSendLog takes the else branch, which sends the same recipient,
		// subject, type and body but no attachment.
		if (chkSendLog != null && chkSendLog.isChecked()) {
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Text_email)});
			email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Text_EmailSubject));
			email.putExtra(Intent.EXTRA_TEXT, deviceInformation);
			email.setType(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Txt_DocType));
			// Put file
			email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destinationPath)));
			startActivity(Intent.createChooser(email, getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Txt_Send_Email)));
		} else {

			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Text_email)});
			email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Text_EmailSubject));
			email.putExtra(Intent.EXTRA_TEXT, deviceInformation);
			email.setType(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Txt_DocType));
			startActivity(Intent.createChooser(email, getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Txt_Send_Email)));
		}
	}

	public String getDeviceInformation() {
		StringBuilder emailBody = new StringBuilder();

		String osVersion = Build.VERSION.RELEASE; //OS Version

		int i;
		String hfyVersion = "";

		try {
			// If the package lookup fails, hfyVersion stays empty and the body shows just "V".
			hfyVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		displayedDevices.clear();

		showSelectedDevices();

		StringBuilder devicesList = new StringBuilder("");

		// Joins names with ", " and no trailing comma; for example ["BC57", "AS81"] gives "BC57,
		// AS81". An empty list gives an empty string.
		if (displayedDevices != null && displayedDevices.size() > 0) {
			for (i = 0; i < displayedDevices.size(); i++) {
				devicesList.append(displayedDevices.get(i));

				if (i != displayedDevices.size() - 1) {
					devicesList.append(", ");
				}
			}
		}

		// The body is the intro text, then a "---" block of labelled lines for version, OS, phone
		// and devices, then the closing text.
		emailBody.append(getResources().getString(R.string.Feedback_mail_body) + "\n\n ---\n");

		emailBody.append(getResources().getString(R.string.Feedback_mail_body_version_hfy) + " V" + hfyVersion + "\n");

		emailBody.append(getResources().getString(R.string.Feedback_mail_body_operatin_system) + " Android " + osVersion + "\n");

		emailBody.append(getResources().getString(R.string.Feedback_mail_body_smartphone) + " " + getDeviceName() + "\n");

		emailBody.append(getResources().getString(R.string.Feedback_mail_body_connected_device) + " " + devicesList + "\n");

		emailBody.append("---\n\n" + getResources().getString(R.string.Feedback_mail_body_end));

		return emailBody.toString();
	}

	//Get Connected devices
	public ArrayList<String> showSelectedDevices() {

		String deviceRow = "";

		// Selects each device linked to Constants.USER_ID whose IsTrusted is 1, with null counted
		// as 0. DISTINCT and ordering by DeviceID keep one row per device in a stable order.
		Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT Distinct D.DeviceID, D.DeviceName, D.DeviceClassId, D.Unit, D.NoOfSupportedUsers" + " FROM Devices as D" + " join DeviceClientRelationship DCR" + " on D.DeviceId = DCR.DeviceId" + " Where DCR.UserId = ?" + "  And ifNull(DCR.IsTrusted, 0) = 1" + " Order By D.DeviceID", new String[]{String.valueOf(Constants.USER_ID)});

		if (cursor != null && cursor.moveToFirst()) {

			while (!cursor.isAfterLast()) {

				String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));

				// Only names in this fixed set of seven are listed; any other device row is
				// skipped.
				if (deviceName.equals("BC57") || deviceName.equals("SBF75") || deviceName.equals("SBM67") || deviceName.equals("SBM68") || deviceName.equals("SPO55") || deviceName.equals("SFT76") || deviceName.equals("SFT81")) {
					deviceRow = deviceName;

					displayedDevices.add(deviceRow);
				}

				cursor.moveToNext(); //next row
			}
		}

		// "AS81" is added after the database rows whenever the current activity sensor settings
		// hold a non-empty MAC address.
		if (Constants.currentUserActivitySensorSettings.getMacAddress() != null && !Constants.currentUserActivitySensorSettings.getMacAddress().equals("")) {
			displayedDevices.add("AS81");
		}
		Log.e("displayedDevices :",""+displayedDevices.toString());

		// Closes the cursor and then releases the database opened above through DatabaseManager.
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return displayedDevices;
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix test is case-sensitive. For example, manufacturer "acme" with model "acme X1"
		// gives "Acme X1", while model "X1" gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Changes only the first character, and only when it is not already upper case. Null or empty
	 * input returns "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}


	//Get Imprint data
	private void selectImprintData() {

		String columns[] = {"Info"};
		String where = "Lower(Culture)=? AND Type=? AND IsDeleted=?";
		// Matches the lowercased Constants.LANGUAGE against the lowercased Culture. Only
		// non-deleted "Imprint" rows count, the newest by CreatedDate, limited to one row.
		String args[] = new String[]{Constants.LANGUAGE.toLowerCase(), "Imprint", "0"};

		Cursor cursor = DatabaseManager.getInstance().openDatabase().query("LegalInformation", columns, where, args, null, null, "CreatedDate DESC", "1");


		// A null or empty cursor skips the read. The database is closed either way.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String info = "";
				while (!cursor.isAfterLast()) {

					info = info + cursor.getString(cursor.getColumnIndex("Info"));

					cursor.moveToNext();
				}

			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
	}

	public boolean haveInternet() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false when there is no active network; otherwise returns whether that network
		// reports it is connected.
		return info != null && info.isConnected();
	}
}
