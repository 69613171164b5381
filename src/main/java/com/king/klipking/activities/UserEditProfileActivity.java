/*
 * Lets the stored user edit name, location, about text and profile picture, and saves the changes
 * to the server. onCreate loads the User through Helper, fills the fields, shows the current
 * picture with Glide and starts loading an interstitial ad. A picked image is kept in
 * profilePhotoFile by onActivityResult. On update, the edited text is written into the user
 * object; then either userUpdateProfile runs directly, or userUploadPic runs first, stores the
 * returned filename in user and then calls userUpdateProfile. The local copy is saved only after
 * the edit endpoint reports success.
 */
package com.king.klipking.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.File;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditProfileActivity extends ActivityManagePermission {
    /**
     * Shared by the click handler and both requests; it is changed before any request, so after a
     * failed save the in-memory values stay edited while the stored copy does not.
     */
    User user;
    /**
     * Stays null until an image is picked; the update click uses this to decide whether an upload
     * comes first.
     */
    File profilePhotoFile;
    AppCompatButton updateButton;
    EditText fNameEditText, lNameEditText, locationEditText, aboutEditText;
    ImageView profileImageView;

    Toolbar toolbar;
    /**
     * Shown as soon as it finishes loading, which can happen while the user is editing.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_profile);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_profile_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        user = Helper.getUser(this);

        updateButton = findViewById(R.id.but_update);
        fNameEditText = findViewById(R.id.input_update_fName);
        lNameEditText = findViewById(R.id.input_update_lName);
        locationEditText = findViewById(R.id.input_update_location);
        aboutEditText = findViewById(R.id.input_update_about);
        profileImageView = findViewById(R.id.img_profilePic);

        fNameEditText.setText(user.getFirstname());
        lNameEditText.setText(user.getLastname());
        locationEditText.setText(user.getLocation());
        aboutEditText.setText(user.getAbout());


        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                hideSoftKeyboard();

                String firstname = fNameEditText.getText().toString();
                String lastname = lNameEditText.getText().toString();
                String location = locationEditText.getText().toString();
                String about = aboutEditText.getText().toString();

                // Must come before either request, because userUpdateProfile builds its params
                // from user and not from the fields.
                user.setFirstname(firstname);
                user.setLastname(lastname);
                user.setLocation(location);
                user.setAbout(about);

                if(profilePhotoFile == null) {
                    try {
                        userUpdateProfile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    userUploadPic(profilePhotoFile);
                }
            }
        });


        // An empty filename means no picture, and a grey circle is shown. Otherwise the file under
        // the uploads path is loaded, cropped to 600x600 and cached on disk.
        if(user.getProfilePic().length() > 0) {
            Glide.with(this)
                    .load("https://www.videoapp.example/kk/uploads/" + user.getProfilePic())
                    .apply(new RequestOptions().centerCrop().override(600, 600).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(profileImageView);
        }
        else
            profileImageView.setImageResource(R.drawable.bg_circle_grey);

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGallery(profileImageView);
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it has loaded; a load failure only shows a Toast.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Toast.makeText(UserEditProfileActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * If both permissions are already granted, it opens a gallery-only picker. Otherwise it asks
     * for them, and on grant opens the picker without galleryOnly, so the camera is offered as
     * well. Both paths crop to 1:1, pass 1024 to compress and cap the result at 1080x1080.
     */
    private void getGallery(View view) {

        String[] perms = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        if(isPermissionsGranted(UserEditProfileActivity.this, perms)){
            ImagePicker.Companion.with(UserEditProfileActivity.this)
                    .galleryOnly()
                    .crop(1f, 1f)
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .start();
        }else{
            // This array lists the same two permissions as perms, in a different order.
            askCompactPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    ImagePicker.Companion.with(UserEditProfileActivity.this)
                            .crop(1f, 1f)
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();
                }

                @Override
                public void permissionDenied() {
                    Snackbar.make(view, "Please Give permissions to continue", Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void permissionForeverDenied() {
                    openSettingsApp(UserEditProfileActivity.this);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any successful result delivered here is treated as the
        // picked image.
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns a file Uri; the file is uploaded when the profile is saved.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // A File is built from the Uri's path for the later upload, while the preview loads
            // the Uri directly.
            profilePhotoFile = new File(uri.getPath());
            Glide.with(this)
                    .load(uri)
                    .apply(new RequestOptions().centerCrop().override(600, 600))
                    .into(profileImageView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true after going back, so the item does not reach super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideSoftKeyboard() {
        // If no view has focus, there is no window token to use, so nothing is done.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sends the file as the multipart part "filedata" and updates the progress dialog with a
     * percentage. When "success" is 1, it hides that dialog, stores the returned "filename" as the
     * profile picture and calls userUpdateProfile, which opens its own dialog. Any other outcome
     * shows an error.
     */
    private void userUploadPic(File file) {
        if (Helper.isInternetAvailable(UserEditProfileActivity.this)) {

            Helper.showProgressDialog(UserEditProfileActivity.this);

            AndroidNetworking.enableLogging();

            AndroidNetworking.upload("https://www.videoapp.example/kk/appapi/upload_image")
                    .addMultipartFile("filedata", file)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build().setUploadProgressListener(new UploadProgressListener() {
                @Override
                public void onProgress(long bytesUploaded, long totalBytes) {

                        // The multiplication happens in long before the division; for example,
                        // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                        Helper.percentProgressDialog((int) (bytesUploaded * 100 / totalBytes));

                }
            })

                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (object.getInt("success") == 1) {
                                    Helper.hideProgressDialog();

                                    user.setProfilePic(object.getString("filename"));

                                    // profilePhotoFile stays set, so a later update click uploads
                                    // the same file again before saving.
                                    userUpdateProfile();

                                }
                                else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UserEditProfileActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("ERROR", "" + error.getErrorBody());
                            Log.e("ERROR", error.getErrorDetail());
                            Log.e("ERROR", error.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UserEditProfileActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(UserEditProfileActivity.this);
        }
    }

    /**
     * Sends all six fields from user, with profile_pic holding either the existing filename or the
     * one just uploaded. When "success" is 1, it shows a Toast and saves the user locally; the
     * screen stays open either way.
     */
    private void userUpdateProfile() throws JSONException {
        if (Helper.isInternetAvailable(UserEditProfileActivity.this)) {

            Helper.showProgressDialog(UserEditProfileActivity.this);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user.getUserId());
            params.put("firstname", user.getFirstname());
            params.put("lastname", user.getLastname());
            params.put("about", user.getAbout());
            params.put("location", user.getLocation());
            params.put("profile_pic", user.getProfilePic());

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            JSONObject object = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();

            AndroidNetworking.post("https://www.videoapp.example/kk/appapi/user_edit_profile")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject object) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (object.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    Toast.makeText(UserEditProfileActivity.this, getResources().getString(R.string.update_success)+"", Toast.LENGTH_SHORT).show();
                                    // The user is saved locally only after the server accepts the
                                    // change, so the stored copy matches what the server holds.
                                    Helper.saveUserDetails(UserEditProfileActivity.this, user);

                                }
                                else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UserEditProfileActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("ERROR", "" + error.getErrorBody());
                            Log.e("ERROR", error.getErrorDetail());
                            Log.e("ERROR", error.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UserEditProfileActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(UserEditProfileActivity.this);
        }
    }
}
