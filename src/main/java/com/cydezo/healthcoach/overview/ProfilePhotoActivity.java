/*
 * Lets a user pick a profile picture or keep letter initials, then runs a synchronization and
 * opens the tabbed main screen. onCreate wires the buttons and calls checkuserProfileUploadornot,
 * which switches between a picture layout and an initials layout on the isProfileTrue flag.
 * onClick routes to uploadNewImage, whose dialog offers gallery, camera, delete or cancel. Gallery
 * picks pass a storage permission check before BaseActivity.startIntentLoadImage, while camera
 * picks start ACTION_IMAGE_CAPTURE at once. onActivityResult turns either result into a Base64
 * UserProfilePicture row stored through commonDataHelper, and the flag is saved and restored when
 * the activity is recreated.
 */
package com.cydezo.healthcoach.overview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class ProfilePhotoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ProfilePhotoActivity";
    /**
     * Shown only in the picture state; btnchange_delete reopens the picture dialog with its delete
     * row, and btnstart runs the same synchronization path as btnInitials.
     */
    private Button btnstart, btnchange_delete;
    /**
     * Shown only in the initials state; opens the picture dialog without the delete row.
     */
    private Button btnAddProfile;
    /**
     * Shown only in the initials state; skips the picture and goes straight to synchronization or,
     * for guests, to the main screen.
     */
    private Button btnInitials;
    /**
     * Holds two upper-case letters from the user's first and last names, or "G" when either name
     * is missing or empty.
     */
    private TextView initials;
    private final Logger log = LoggerFactory.getLogger(ProfilePhotoActivity.class);
    /**
     * Row id returned by insertUserprofilepicture; only a positive value is passed on to
     * manageHistory.
     */
    private int insertedId;
    /**
     * Outcome codes that startSynchronization.doInBackground returns and onPostExecute maps to
     * navigation or an error dialog; they are unrelated to the request codes used for permissions
     * and picker results.
     */
    private static final int START_TABBED_ACTIVITY = 1;
    private static final int ACCOUNT_BLOCKED = 2;
    private static final int ERROR = 3;
    /**
     * Static, yet replaced on every onCreate, so code that reaches them through the class sees the
     * helpers of the most recently created instance.
     */
    public static CommonDataHelper commonDataHelper;
    public static UserDataHelper userDataHelper;
    /**
     * Chooses the layout in checkuserProfileUploadornot; it is set true after a picture is stored,
     * false after a delete, and saved under "IsProfile" across recreation.
     */
    private boolean isProfileTrue = false;
    /**
     * Marks that this activity itself issued the storage request, so onRequestPermissionsResult
     * opens the picker only in answer to that request; it is cleared once the picker opens.
     */
    private boolean isExternalStoragePermissionAsked = false;
    /**
     * Fetched lazily from GIFHorizontalProgressDialog.getInstance in onPreExecute and reused on
     * later runs.
     */
    private GIFHorizontalProgressDialog progressDialog;
    private ImageView ivProfilePic;
    private LinearLayout ll_profilepic = null, ll_initials = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);
        // Both helpers must exist before any click handler or onRestoreInstanceState reads them.
        commonDataHelper = new CommonDataHelper(this);
        userDataHelper = new UserDataHelper();

        isExternalStoragePermissionAsked = false;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.WHITE);
        ImageView toolbar_info_icon = (ImageView) toolbar.findViewById(R.id.ivInfo);
        toolbar_info_icon.setVisibility(View.GONE);
        TextView toolbar_title_text = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title_text.setVisibility(View.GONE);
        toolbar.setTitle(getResources().getString(com.dalnenor.bleapi.R.string.app_name));
        toolbar.setTitleTextColor(getResources().getColor(R.color.hfy));
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.drawable.app_icon);

        // setStatusBarColor exists from API 21 and takes effect only when the window draws system
        // bar backgrounds and is not translucent, hence the two flag changes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.hfy_reg));
        }

        initials = (TextView) findViewById(R.id.tvinitials);
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        btnAddProfile = (Button) findViewById(R.id.btnAddProfile);
        btnInitials = (Button) findViewById(R.id.btnInitials);
        ll_profilepic = (LinearLayout) findViewById(R.id.ll_profilepic);
        ll_initials = (LinearLayout) findViewById(R.id.ll_initials);

        btnInitials.setOnClickListener(this);
        btnchange_delete = (Button) findViewById(R.id.btnchange_delete);
        btnchange_delete.setOnClickListener(this);
        btnstart = (Button) findViewById(R.id.btnstart);
        btnstart.setOnClickListener(this);
        btnAddProfile.setOnClickListener(this);
        // Registers this instance so ApplicationMgmt.closeProfilePhotoActivity can later finish
        // it, and has ApplicationMgmt close the personal info screen.
        ApplicationMgmt.setProfilePhotoActivity(this);
        ApplicationMgmt.closePersonalInfoScreen();

        // onRestoreInstanceState runs after onCreate, so this first pass always sees isProfileTrue
        // as false and shows the initials layout. onRestoreInstanceState applies a restored true
        // value to the views.
        checkuserProfileUploadornot();
    }

    /**
     * Toggles eight views as one group so exactly one of the two layouts shows; in the initials
     * state it also calls uploadInitials, which rewrites the initials text from Constants and so
     * replaces any text the delete handler set just before.
     */
    private void checkuserProfileUploadornot() {
        if (isProfileTrue) {
            ivProfilePic.setVisibility(View.VISIBLE);
            initials.setVisibility(View.GONE);
            btnAddProfile.setVisibility(View.GONE);
            btnInitials.setVisibility(View.GONE);
            btnchange_delete.setVisibility(View.VISIBLE);
            btnstart.setVisibility(View.VISIBLE);
            ll_profilepic.setVisibility(View.VISIBLE);
            ll_initials.setVisibility(View.GONE);
        } else {
            ivProfilePic.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
            btnAddProfile.setVisibility(View.VISIBLE);
            btnInitials.setVisibility(View.VISIBLE);
            btnchange_delete.setVisibility(View.GONE);
            btnstart.setVisibility(View.GONE);
            ll_profilepic.setVisibility(View.GONE);
            ll_initials.setVisibility(View.VISIBLE);
            uploadInitials();
        }
        // Logs the raw visibility value, which is 0 for VISIBLE and 8 for GONE.
        Log.d("initials", "initials => " + initials.getVisibility());
    }

    @Override
    public void onClick(View view) {
        // Both picture buttons open the same dialog: 0 hides the delete option for a first upload
        // and 1 shows it for changing an existing picture. btnInitials and btnstart share the
        // finish path.
        switch (view.getId()) {
            case R.id.btnAddProfile:
                uploadNewImage(0);
                break;
            case R.id.btnchange_delete:
                uploadNewImage(1);
                break;
            case R.id.btnInitials:
            case R.id.btnstart:

                // Registered users synchronize on the thread pool before leaving; guests skip
                // synchronization and go straight to TabbedActivity.
                if (!Constants.IS_GUEST) {
                    startSynchronization task = new ProfilePhotoActivity.startSynchronization();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Closes this screen and the welcome screen through their static handles, then
                    // finishAffinity clears the rest of the task so Back cannot return to the
                    // sign-up screens.
                    ApplicationMgmt.closeProfilePhotoActivity();
                    WelcomeScreenNew.instance.finish();
                    Intent _intent = new Intent(getApplicationContext(), TabbedActivity.class);
                    TabbedActivity.isFromOtherActivity = true;
                    startActivity(_intent);
                    finishAffinity();
                }
                break;
        }
    }


    /**
     * Builds a fresh dialog on each call; any value of from other than 0 shows the delete row and
     * its divider view2. Every option dismisses the dialog after acting.
     */
    public void uploadNewImage(int from) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.profile_picture_upload_dailog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView tvSelectOptionGallary = (TextView) dialog.findViewById(R.id.tvSelectOptionGallary);
        TextView tvCaptureCamera = (TextView) dialog.findViewById(R.id.tvCaptureCamera);
        TextView tvDelete = (TextView) dialog.findViewById(R.id.tvDelete);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        View mView = (View) dialog.findViewById(R.id.view2);

        if (from == 0) {
            mView.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);
        }

        tvSelectOptionGallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // May only request the storage permission; in that case the picker opens later
                // from onRequestPermissionsResult.
                uploadImage();
                dialog.dismiss();
            }
        });

        tvCaptureCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeProfileImage();
                dialog.dismiss();
            }
        });

        // Reads the user's current picture row and keeps its id before deleting, because
        // manageHistory is passed that id after the row is gone.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfilePicture userProfilePictureDataForUser = commonDataHelper.geUserProfilePictureDataForUser(Constants.USER_ID);
                int id = userProfilePictureDataForUser.getUserProfilePictureId();
                dialog.dismiss();
                commonDataHelper.deleteProfileimagebyUser(userProfilePictureDataForUser);
                commonDataHelper.manageHistory(id);
                isProfileTrue = false;
                UserDetails mUserDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);

                // Queries again after the delete: if a picture is still stored for the user it
                // goes into ivProfilePic, otherwise initials are built from UserDetails; either
                // way isProfileTrue is now false, so the initials layout is shown.
                String profilePic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
                if (profilePic != null && !profilePic.equals("")) {
                    Bitmap b = Utilities.StringToBitMap(profilePic);
                    ivProfilePic.setImageBitmap(b);

                } else {
                    // A first name "sam" with last name "ray" gives "SR"; a null or empty name on
                    // either side gives "G".
                    if (mUserDetails.getFirstName() != null && mUserDetails.getLastName() != null && !mUserDetails.getLastName().equals("") && !mUserDetails.getFirstName().equals(""))
                        initials.setText(mUserDetails.getFirstName().substring(0, 1).toUpperCase() + mUserDetails.getLastName().substring(0, 1).toUpperCase());
                    else
                        initials.setText("G");
                }

                checkuserProfileUploadornot();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Same rule as the delete handler but reads Constants.FIRST_NAME and Constants.LAST_NAME;
     * substring(0, 1) is safe because both are checked to be non-empty first.
     */
    private void uploadInitials() {
        if (Constants.FIRST_NAME != null && Constants.LAST_NAME != null && !Constants.LAST_NAME.equals("") && !Constants.FIRST_NAME.equals(""))
            initials.setText(Constants.FIRST_NAME.substring(0, 1).toUpperCase() + Constants.LAST_NAME.substring(0, 1).toUpperCase());
        else
            initials.setText("G");
    }

    /**
     * No output URI is passed, so the camera returns only a small bitmap in the "data" extra,
     * which onActivityResult reads under START_CAMERA_INTENT.
     */
    public void takeProfileImage() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(pictureIntent,
                 START_CAMERA_INTENT);
    }

    private void uploadImage() {

        requestForExternalStoragePermission();
    }


    @SuppressLint("NewApi")
    private void requestForExternalStoragePermission() {
        Log.d(TAG, "requestForExternalStoragePermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "device with Android-M");

            // check permission granted from system settings
            int checkPermStatus = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Log.d(TAG, "check external storage write permission status : " + checkPermStatus);
            if (checkPermStatus != PackageManager.PERMISSION_GRANTED) {

                Log.d(TAG, "external storage permission not granted, request for permission");
                // Must equal the case 2 in onRequestPermissionsResult, or the grant result would
                // be ignored.
                int requestCode = 2;
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                Log.d(TAG, "permission : " + permission + " :: requestCode: " + requestCode);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                isExternalStoragePermissionAsked = true;
            } else {

                Log.d(TAG, "external storage permission already granted");
                // if permission is already granted, directly start the image load intent
                BaseActivity.startIntentLoadImage(this);
            }
        } else {
            Log.d(TAG, "device without Android-M");
            BaseActivity.startIntentLoadImage(this);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled permission request can deliver empty arrays, so results are handled, and
        // super is called, only when both arrays have entries.
        if (grantResults != null &&
                permissions != null &&
                grantResults.length != 0 &&
                permissions.length != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            switch (requestCode) {
                case 2:
                    // A grant for this activity's own request opens the picker; any other result
                    // falls into the denial branch.
                    if (isExternalStoragePermissionAsked && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        BaseActivity.startIntentLoadImage(this);
                        isExternalStoragePermissionAsked = false;
                    } else {
                        // After a denial, no rationale usually means the user chose not to be
                        // asked again, so the dialog tells them how to enable the permission; when
                        // a rationale is still possible nothing is shown and tapping gallery asks
                        // again.
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        Log.d(TAG, "external storage write permission denied : showRationale : " + showRationale);
                        if (!showRationale) {
                            // Not cancelable and the OK button has no listener, so OK is the only
                            // way to close it.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
                            dialog.setMessage(getResources().getString(com.gardedex.connect.HealthForYou.R.string.permission_denied_message_write_external_storage));
                            dialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
                            dialog.setCancelable(false);
                            AlertDialog ad = dialog.create();
                            ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Log.d(TAG, "external storage permission enable dialog display");
                                }
                            });
                            ad.show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Request code for the camera intent started in takeProfileImage.
     */
    private static final int START_CAMERA_INTENT = 1028;

    /**
     * Request code onActivityResult treats as a gallery pick; the picker is started by
     * BaseActivity.startIntentLoadImage, so a pick is handled only when that call uses this value.
     */
    private static final int START_INTENT_LOAD_IMAGE = 1027;

    /**
     * Handles only the gallery and camera codes; any other code, a cancelled result or null data
     * returns with nothing changed, and any exception in either branch is caught and logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case START_INTENT_LOAD_IMAGE:
                    switch (requestCode) {
                        case START_INTENT_LOAD_IMAGE:
                            if (requestCode == START_INTENT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
                                // Resolves the content URI to a file path through the MediaStore
                                // DATA column of the first row; the cursor is closed in finally
                                // even if reading fails.
                                Uri selectedImage = data.getData();
                                String[] filePath = {MediaStore.Images.Media.DATA};
                                Cursor c = ProfilePhotoActivity.this.getContentResolver().query(selectedImage, filePath, null, null, null);
                                String picturePath;
                                try {
                                    c.moveToFirst();
                                    int columnIndex = c.getColumnIndex(filePath[0]);
                                    picturePath = c.getString(columnIndex);
                                } finally {
                                    c.close();
                                }
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                // inSampleSize 4 quarters each dimension, so a 4000x3000 photo
                                // decodes as 1000x750, a sixteenth of the pixels.
                                options.inSampleSize = 4;
                                options.inPurgeable = true;
                                Bitmap myBitmap = BitmapFactory.decodeFile(picturePath, options);
                                // Stores two encodings: the PNG bytes go into the blob, and a
                                // separate JPEG at quality 100 from BitMapToString becomes the
                                // Base64 image data.
                                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] imageByte = baos.toByteArray();
                                String encodedimageString = BitMapToString(myBitmap);
                                UserProfilePicture mUserProfilePicture = new UserProfilePicture();
                                mUserProfilePicture.setImageData(encodedimageString);
                                mUserProfilePicture.setUserId(Constants.USER_ID);
                                mUserProfilePicture.setImageBlob(imageByte);
                                // Source is built from the app type and version, the device id,
                                // the fixed tag "UPP" and a record number.
                                mUserProfilePicture.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "UPP" + Utilities.getRecordNumber(0));

                                insertedId = commonDataHelper.insertUserprofilepicture(mUserProfilePicture);
                                if (insertedId > 0)
                                    commonDataHelper.manageHistory(insertedId);

                                ivProfilePic.setImageBitmap(myBitmap);
                                // Sets the global upload flag and the local state, then redraws so
                                // the picture layout replaces the initials.
                                Constants.IS_PROFILE_PHOTO_UPLOAD = true;
                                isProfileTrue = true;
                                checkuserProfileUploadornot();
                                return;
                            } else
                                return;
                        default:
                            return;
                    }
                case START_CAMERA_INTENT:
                    if (requestCode == START_CAMERA_INTENT && resultCode == Activity.RESULT_OK && null != data) {
                        // The camera thumbnail is used as delivered; here the blob holds the UTF-8
                        // bytes of the Base64 text rather than raw image bytes as in the gallery
                        // branch.
                        Bitmap bm = (Bitmap) data.getExtras().get("data");
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 4;
                        options.inPurgeable = true;
                        String encodedimageString = "";
                        byte[] abc = null;
                        try {

                            encodedimageString = encodeImage(bm);
                            abc = encodedimageString.getBytes("UTF-8");
                            UserProfilePicture mUserProfilePicture = new UserProfilePicture();
                            mUserProfilePicture.setImageData(encodedimageString);
                            mUserProfilePicture.setUserId(Constants.USER_ID);
                            mUserProfilePicture.setImageBlob(abc);
                            mUserProfilePicture.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "UPP" + Utilities.getRecordNumber(0));

                            insertedId = commonDataHelper.insertUserprofilepicture(mUserProfilePicture);
                            if (insertedId > 0)
                                commonDataHelper.manageHistory(insertedId);

                            Constants.IS_PROFILE_PHOTO_UPLOAD = true;


                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The thumbnail is shown and the picture state applied whether or not the
                        // storage step above completed.
                        ivProfilePic.setImageBitmap(bm);
                        isProfileTrue = true;
                        checkuserProfileUploadornot();

                        return;
                    } else
                        return;

            }
        } catch (Exception e) {
            this.log.error(e.getMessage());
        }
    }


    /**
     * Compresses to JPEG at quality 100 and Base64-encodes with DEFAULT flags, which wraps lines.
     * On OutOfMemoryError it retries once at quality 50; any other exception leaves the result
     * null.
     */
    public String BitMapToString(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] b = baos.toByteArray();

        String temp = null;
        try {
            System.gc();
            temp = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

            baos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

            b = baos.toByteArray();
            temp = Base64.encodeToString(b, Base64.DEFAULT);

            Log.e("EWN", "Out of memory error catched");
        }

        return temp;
    }



    /**
     * Same JPEG quality 100 and Base64 DEFAULT encoding as BitMapToString, with no memory
     * fallback, so a failure propagates to the caller's catch.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encImage;
    }

    /**
     * Replaces the default Back handling: closes this screen and opens TabbedActivity, without
     * running synchronization, finishing the welcome screen or clearing the task.
     */
    @Override
    public void onBackPressed() {
        ApplicationMgmt.closeProfilePhotoActivity();
        Intent _intent = new Intent(ProfilePhotoActivity.this, TabbedActivity.class);
        TabbedActivity.isFromOtherActivity = true;
        startActivity(_intent);
    }

    /**
     * Used for a blocked account or a failed synchronization; the user stays on this screen and
     * can start again.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        builder.setMessage(message);
        builder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Runs synchronization on the thread pool and maps its result code to START_TABBED_ACTIVITY,
     * ACCOUNT_BLOCKED or ERROR for onPostExecute.
     */
    private class startSynchronization extends AsyncTask<Void, String, Integer> {

        /**
         * The progress dialog is a shared instance, so it is shown only when neither this fragment
         * nor any other copy is already showing, which avoids adding it twice.
         */
        @Override
        protected void onPreExecute() {
            if (progressDialog == null)
                progressDialog = com.cydezo.util.GIFHorizontalProgressDialog.getInstance();
            log.error("Start New User Registration");
            if (!progressDialog.isVisible() && !com.cydezo.util.GIFHorizontalProgressDialog.isShowing) {
                progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(), TAG);
            }

            // Reapplies the same toolbar setup as onCreate.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(Color.WHITE);
            ImageView toolbar_info_icon = (ImageView) toolbar.findViewById(R.id.ivInfo);
            toolbar_info_icon.setVisibility(View.GONE);
            TextView toolbar_title_text = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbar_title_text.setVisibility(View.GONE);
            toolbar.setTitle(getResources().getString(com.dalnenor.bleapi.R.string.app_name));
            toolbar.setTitleTextColor(getResources().getColor(R.color.hfy));
            setSupportActionBar(toolbar);
            getSupportActionBar().setIcon(R.drawable.app_icon);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the main thread; it receives the in-progress message first and the completed
            // message only on success.
            progressDialog.setMessage(values[0]);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
            log.error("Synchronization Start After UserRegistration");
            Synchronization sm = new Synchronization(ProfilePhotoActivity.this);
            // Blocks this background thread until synchronization finishes. Codes 3 and 4 map to
            // ERROR, 5 to ACCOUNT_BLOCKED, 0 to START_TABBED_ACTIVITY, and any other code, such as
            // -1, to ERROR.
            int registration = sm.startSynchronization();
            // result codes: 3 invalid user, 4 deleted user, 5 user locked, 0 successful
            if (registration == 3) {
                log.error("Synchronization : INVALID_USER");
                return ERROR;
            } else if (registration == 4) {
                log.error("Synchronization : DELETED_USER");
                return ERROR;
            } else if (registration == 5) {
                log.error("Synchronization : USER_LOKED");
                return ACCOUNT_BLOCKED;
            } else if (registration == 0) {
                log.error("Synchronization : SYNCHRONIZATION_SUCCESSFUL");
                log.error("Synchronization : Registration Successful");
                publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization_Completed));
                return START_TABBED_ACTIVITY;
            } else {
                log.error("NewUserRegistrationTask : Regstration Response or Final Identifier was null");
                return ERROR;

            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismisses only a visible dialog, then navigates on success or shows the matching
            // error.
            if (progressDialog.isVisible())
                progressDialog.dismiss();
            // Success finishes the welcome screen, opens TabbedActivity flagged as coming from
            // another activity, and clears the task as the guest path does.
            if (result == START_TABBED_ACTIVITY) {
                WelcomeScreenNew.instance.finish();
                Intent _intent = new Intent(getApplicationContext(), TabbedActivity.class);
                TabbedActivity.isFromOtherActivity = true;
                startActivity(_intent);
                finishAffinity();
            } else if (result == ACCOUNT_BLOCKED) {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
            } else if (result == ERROR) {
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the flag before super so it is part of the saved bundle.
        outState.putBoolean("IsProfile", isProfileTrue);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so a restored true value here overrides the initials layout that
        // onCreate's first pass always shows; without the key, nothing changes.
        if(savedInstanceState != null && savedInstanceState.containsKey("IsProfile")) {
            isProfileTrue = savedInstanceState.getBoolean("IsProfile");
            // The new image view is empty, so the stored picture is shown again.
            if (isProfileTrue) {
                String profilePic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
                if (profilePic != null && !profilePic.equals(""))
                    ivProfilePic.setImageBitmap(Utilities.StringToBitMap(profilePic));
            }
            checkuserProfileUploadornot();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
