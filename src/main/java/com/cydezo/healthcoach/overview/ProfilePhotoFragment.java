/*
 * Lets the user give their profile either a photo from the device gallery or a monogram built from
 * the stored first and last name. onCreateView wires the buttons to onClick, which routes to
 * uploadInitials or uploadImage. uploadImage either opens the picker at once or raises a
 * pending-request flag, which onRequestPermissionsResult reads when the storage permission answer
 * arrives. When the picker returns, onActivityResult resolves the chosen image to a file path
 * through MediaStore, decodes it into the image view and swaps the add and initials buttons for
 * the change and start buttons.
 */
package com.cydezo.healthcoach.overview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.util.BaseActivity;

public class ProfilePhotoFragment extends Fragment implements View.OnClickListener {
    /**
     * Screen id passed to ApplicationMgmt when the view is created; it is derived as one past
     * PersonalInfoScreen.TAG_ID, so changing that constant shifts this one too.
     */
    public static final int TAG_ID = PersonalInfoScreen.TAG_ID+1;
    private String TAG = SettingsListViewFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);
    TextView initials;
    ImageView ivProfilePic;
    Button btnstart,btnInitials, btnchange_delete, btnAddProfile;
    /**
     * Set when uploadImage could not open the picker straight away. The permission callback opens
     * the picker on a grant only while this is true, and clears it afterwards.
     */
    private boolean isExternalStoragePermissionAsked;
    /**
     * Root view inflated in onCreateView; the widget fields below are looked up from it.
     */
    private View profilePhotoFragment = null;

    public ProfilePhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        profilePhotoFragment = inflater.inflate(R.layout.fragment_profile_photo, container, false);

        // Reset on every view creation so a request left over from an earlier view does not make a
        // later grant open the picker.
        isExternalStoragePermissionAsked = false;
        initials = (TextView) profilePhotoFragment.findViewById(R.id.initials);

        ivProfilePic = (ImageView) profilePhotoFragment.findViewById(R.id.ivProfilePic);
        btnAddProfile = (Button) profilePhotoFragment.findViewById(R.id.btnAddProfile);
        btnInitials = (Button) profilePhotoFragment.findViewById(R.id.btnInitials);
        btnInitials.setOnClickListener(this);
        btnchange_delete = (Button) profilePhotoFragment.findViewById(R.id.btnchange_delete);
        btnchange_delete.setOnClickListener(this);
        btnstart = (Button) profilePhotoFragment.findViewById(R.id.btnstart);
        btnstart.setOnClickListener(this);

        btnAddProfile.setOnClickListener(this);

        // Starting state: the monogram text is shown and the photo is hidden until an image is
        // picked; the change and start buttons are not touched here.
        initials.setVisibility(View.VISIBLE);
        ivProfilePic.setVisibility(View.GONE);
        btnAddProfile.setVisibility(View.VISIBLE);
        btnInitials.setVisibility(View.VISIBLE);

        return profilePhotoFragment;
    }

    @Override
    public void onClick(View view) {
        // The add button and the change/delete button both lead into the same
        // permission-then-picker flow.
        switch(view.getId()) {
            case R.id.btnAddProfile:
                uploadImage();
                break;
            case R.id.btnInitials:
               uploadInitials();
                break;
            case R.id.btnchange_delete:
                uploadImage();
                break;

            default:
                break;
        }
    }

    /**
     * Shows "G" when either name in Constants is null or empty. Otherwise it joins the upper-cased
     * first letters, so a first name "sam" and a last name "lee" give "SL".
     */
    private void uploadInitials() {

        if (Constants.FIRST_NAME==null || Constants.LAST_NAME==null || Constants.FIRST_NAME.equals("") || Constants.LAST_NAME.equals("")) {
            initials.setVisibility(View.VISIBLE);
            initials.setText("G");
        } else {
            initials.setVisibility(View.VISIBLE);
            initials.setText(Constants.FIRST_NAME.substring(0, 1).toUpperCase() + Constants.LAST_NAME.substring(0, 1).toUpperCase());
        }
    }

    private void uploadImage() {
        // BaseActivity decides whether the permission is already held; when it reports false, the
        // flag is raised so the result callback can open the picker later.
        if (BaseActivity.checkAndAskPermissionExternalStorage(this, getActivity())) {
            BaseActivity.startIntentLoadImage(getActivity());
        } else {
            isExternalStoragePermissionAsked = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty result arrays end the call here, before super is reached and before index 0 is
        // read below.
        if (grantResults == null || permissions==null || grantResults.length==0 || permissions.length==0)
            return;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // external storage permission request
            case 2: {
                // Only the first permission's result is checked. A grant opens the picker only
                // while a request from uploadImage is pending; a grant with the flag clear falls
                // into the else branch.
                if (isExternalStoragePermissionAsked && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BaseActivity.startIntentLoadImage(getActivity());
                    isExternalStoragePermissionAsked = false;
                }   else {
                    boolean shouldShowPermissionRationale = false;
                    shouldShowPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    Log.d(TAG, "external storage write permission denied : showRationale : " + shouldShowPermissionRationale);
                    // When no rationale is to be shown, a non-cancelable alert with a single OK
                    // button explains the denial and the picker stays closed. When a rationale
                    // would be shown, the picker is opened anyway and the pending flag is cleared.
                    if (!shouldShowPermissionRationale) {
                        //Permission is denied permanently, inform the user.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        String alertTitle = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                        alertDialogBuilder.setTitle(alertTitle);
                        String alertMessage = getResources().getString(R.string.permission_denied_message_write_external_storage);
                        alertDialogBuilder.setMessage(alertMessage);
                        alertDialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                        alertDialogBuilder.setCancelable(false);
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.d(TAG, "external storage permission enable dialog display");
                            }
                        });
                        alertDialog.show();
                    }   else {
                        BaseActivity.startIntentLoadImage(getActivity());
                        isExternalStoragePermissionAsked = false;
                    }
                }
            }
            break;
            default: {

            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // image picker request
        if (requestCode == 1027) {
            try {
                // A cancelled pick or a missing intent skips the decode but still reaches the
                // button swap below, since that code sits outside this condition.
                if (requestCode == 1027 && resultCode == Activity.RESULT_OK
                        && null != data) {
                    initials.setVisibility(View.GONE);
                    ivProfilePic.setVisibility(View.VISIBLE);
                    Uri selectedImage = data.getData();
                    // The picked content URI is turned into a file path by querying its MediaStore
                    // DATA column, and that path is then decoded with BitmapFactory.decodeFile.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    android.database.Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();

                    ivProfilePic.setImageBitmap(BitmapFactory.decodeFile(imgDecodableString));
                }
                // Once the picker returns with this request code, the add and initials buttons
                // give way to change/delete and start, whatever the result code was.
                btnAddProfile.setVisibility(View.GONE);
                btnInitials.setVisibility(View.GONE);
                btnchange_delete.setVisibility(View.VISIBLE);
                btnstart.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // A failure in the query, the cursor reads or the decode is only logged. Because
                // the swap comes later in the same try block, the buttons then stay as they were.
                log.error(e.getMessage());
            }

        }
    }


}
