/*
 * Shows a profile: name, counters and avatar come from the user stored by Helper, plus a paged
 * two-column grid of that user's posts fetched from the server. onResume reloads the stored user,
 * clears the grid and asks for page 1, while the scroll listener asks for later pages through the
 * same getUserEntries. Changing the avatar runs a chain: permissions, the image picker,
 * onActivityResult previewing the pick, a multipart upload, then a profile update that sends the
 * returned filename and, on success, passes the user to saveUserDetails. The host must implement
 * OnProfileFragmentInteractionListener and receives the toolbar once views are bound.
 */
package com.king.klipking.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.klipking.R;
import com.king.klipking.activities.UserEditProfileActivity;
import com.king.klipking.adapters.EntriesAdapter;
import com.king.klipking.helpers.EndlessRecyclerViewScrollListener;
import com.king.klipking.helpers.Helper;
import com.king.klipking.helpers.WrapContentGridLayoutManager;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.Posts;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;
import com.thebrownarrow.permissionhelper.FragmentManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends FragmentManagePermission
{
    private Toolbar toolbar;
    EntriesAdapter adapter;
    View whiteLayout;
    /**
     * Handed to the adapter at creation; every change made to it here is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    List<Posts> entries = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Read from Helper in onCreate and again in each onResume; the upload chain writes the new
     * picture filename into it before the profile update sends it.
     */
    User user;
    TextView user_name, entriesCount, followersCount, followingCount;
    private ProgressBar loadingProgressBar;
    AppCompatImageButton editProfile;
    private OnProfileFragmentInteractionListener mListener;
    // The host, kept for the photo upload and profile update, whose answers may arrive after the
    // fragment has left it (the dashboard swaps in Home when it returns from the picker).
    private Activity activity;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    AppCompatButton addProfilePicButton;
    View enteries, followers, following, noView;
    ImageView avatarImageView;
    /**
     * Built from the picked Uri's path and passed straight to the upload.
     */
    File profilePhotoFile;
    ImageView largeImage;
    View largeImageBg;
    /**
     * Drives the loading of later pages through onLoadMore; it is reset in onResume together with
     * the list.
     */
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as user and entries across configuration
        // changes, while the views are still rebuilt in onViewCreated.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
        // getActivity is already set here, because onCreate follows onAttach.
        user = Helper.getUser(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        noView = view.findViewById(R.id.no_view);
        addProfilePicButton = view.findViewById(R.id.but_add_profile_pic);
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        loadingProgressBar = view.findViewById(R.id.loading);
        largeImage = view.findViewById(R.id.largeImage);
        largeImageBg = view.findViewById(R.id.largeImageBG);

        editProfile = view.findViewById(R.id.but_edit_profile);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When that activity finishes, this fragment's onResume reloads the user and
                // fetches page 1 again.
                Intent intent = new Intent(getActivity(), UserEditProfileActivity.class);
                startActivity(intent);
            }
        });

        recyclerView = view.findViewById(R.id.recycler_entries_profile);
        // A grid manager created with 2, giving two columns of posts; the same manager is given to
        // the scroll listener below.
        WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new EntriesAdapter(entries, getActivity());
        recyclerView.setAdapter(adapter);
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                try
                {
                    getUserEntries(page);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };

        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        user_name = view.findViewById(R.id.user_name);
        entriesCount = view.findViewById(R.id.text_entries_count);
        followersCount = view.findViewById(R.id.text_follwers_count);
        followingCount = view.findViewById(R.id.text_following_count);
        enteries = view.findViewById(R.id.but_enteries);
        followers = view.findViewById(R.id.but_followers);
        following = view.findViewById(R.id.but_following);
        // Counters are set from the user read in onCreate and refreshed from storage in onResume.
        entriesCount.setText(user.getEntriescount());
        followersCount.setText(user.getFollowers());
        followingCount.setText(user.getFollowing());

        addProfilePicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button is passed so that a permission-denied Snackbar has a view to anchor
                // to.
                getGallery(addProfilePicButton);
            }
        });

        avatarImageView = view.findViewById(R.id.avatarImageVIew);
        avatarImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        whiteLayout = view.findViewById(R.id.whiteLayout);
        user_name.setText(user.getFirstname()+" "+user.getLastname());

        // A non-empty stored filename means a picture exists: the add button is hidden and the
        // image is loaded from the server by that filename, cropped and sized to 600 by 600, with
        // Glide caching both the original and the resized version on disk. An empty name shows the
        // placeholder in both the avatar and the large image.
        if (user.getProfilePic().length() > 0)
        {
            addProfilePicButton.setVisibility(View.GONE);
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(600, 600)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.bg_circle_grey);
            Glide.with(this)
                    .load("https://api.sample-host.example/kk/uploads/"+user.getProfilePic())
                    .apply(requestOptions)
                    .into(avatarImageView);


        }
        else
        {
            avatarImageView.setImageResource(R.drawable.ic_user_placeholder);
            largeImage.setImageResource(R.drawable.ic_user_placeholder);
        }


        // mListener is set in onAttach, which throws if the host lacks the interface, so it is
        // non-null here while the fragment is attached.
        mListener.onInitialised(toolbar);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading from Helper picks up any user saved since the last visit, for example by
        // saveUserDetails after an avatar update.
        user = Helper.getUser(getActivity());
        entriesCount.setText(user.getEntriescount());
        followersCount.setText(user.getFollowers());
        followingCount.setText(user.getFollowing());

        if (user.getProfilePic().length() > 0)
        {

        }
        else
        {

        }

        try
        {
            // Clearing the list and requesting page 1 on every resume avoids duplicates, because
            // getUserEntries appends results rather than replacing them. The scroll listener is
            // reset alongside the list.
            entries.clear();
            adapter.notifyDataSetChanged();
            getUserEntries(1);
            endlessRecyclerViewScrollListener.resetState();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // After super.onAttach, getActivity already returns the host; it is stored before the
        // interface check.
        activity = getActivity();
        if (context instanceof OnProfileFragmentInteractionListener)
        {
            mListener = (OnProfileFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProfileFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    public interface OnProfileFragmentInteractionListener
    {
        /**
         * Called once per onViewCreated with this fragment's toolbar.
         */
        void onInitialised(Toolbar toolbar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. On OK, data and its Uri are assumed to be present.
        if (resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            String filePath = uri.getPath();
            Log.d("DEVLOG", filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decode only fills outWidth and outHeight in options
            // and allocates no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(600,600)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.bg_circle_grey);
            // The picked image is shown at once from the Uri, with the same crop, size and
            // placeholder as the stored avatar, before the upload finishes.
            Glide.with(this)
                    .load(uri)
                    .apply(requestOptions)
                    .into(avatarImageView);

            // The Uri's path is used directly as a filesystem path for the upload.
            profilePhotoFile = new File(uri.getPath());
            userUploadPic(profilePhotoFile);
        }
    }

    private void getGallery(View v)
    {
        // When both storage-write and camera permissions are already granted, the picker opens
        // directly. It is limited to the gallery, uses a square 1:1 crop and caps results at 1080
        // by 1080 pixels.
        if (isPermissionsGranted(getActivity(), new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        })) {
            ImagePicker.Companion.with(this)
                    .galleryOnly()
                    .crop(1f,1f)
                    .compress(1024)         //Final image size will be less than 1 MB(Optional)
                    .maxResultSize(1080, 1080)
                    .start();
        }
        else
        {
            // Otherwise both permissions are requested, and the callback decides what happens
            // next.
            askCompactPermissions(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, new PermissionResult()
            {
                @Override
                public void permissionGranted()
                {
                    // After a grant the picker is started without galleryOnly, unlike the direct
                    // branch above, with the same crop and size limits.
                    ImagePicker.Companion.with(ProfileFragment.this)
                            .crop(1f,1f)
                            .compress(1024)         //Final image size will be less than 1 MB(Optional)
                            .maxResultSize(1080, 1080)
                            .start();
                }

                @Override
                public void permissionDenied()
                {
                    Snackbar.make(v, "Please Give permissions to continue", BaseTransientBottomBar.LENGTH_SHORT).show();
                }

                @Override
                public void permissionForeverDenied()
                {
                    // For a permanent denial, openSettingsApp is called with the host instead of
                    // showing the Snackbar.
                    openSettingsApp(getActivity());
                }
            });
        }
    }

    private void userUploadPic(File file)
    {
        if (Helper.isInternetAvailable(activity)) {
            Helper.showProgressDialog(activity);
            AndroidNetworking.enableLogging();
            AndroidNetworking.upload("https://api.sample-host.example/kk/appapi/upload_image")
                    .addMultipartFile("filedata",file)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .setUploadProgressListener(new UploadProgressListener()
                    {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // Progress is a whole percent: 512 of 2048 bytes gives 512 * 100 /
                            // 2048 = 25. Multiplying before dividing keeps integer division from
                            // truncating the result to 0.
                            Helper.percentProgressDialog((int)(bytesUploaded * 100 / totalBytes));
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {

                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                if (response.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    // The filename is written into user before userUpdateProfile
                                    // runs, because that request reads profile_pic from user; its
                                    // JSONException is caught by the surrounding try.
                                    user.setProfilePic(response.getString("filename"));
                                    addProfilePicButton.setVisibility(View.GONE);
                                    userUpdateProfile();
                                } else {
                                    Helper.hideProgressDialog();
                                    // A success value other than 1 hides the dialog and shows a
                                    // generic error; the user and the stored profile stay
                                    // unchanged.
                                    Helper.showErrorAlertWithMessage(activity.getString(R.string.error), activity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            // Any network or HTTP failure is reported as an internet error after
                            // the body, detail and code are logged.
                            Helper.showInternetError(activity);

                        }
                    });
        } else {
            Helper.showInternetError(activity);
        }
    }

    private void userUpdateProfile() throws JSONException {
        if (Helper.isInternetAvailable(activity)) {
            Helper.showProgressDialog(activity);
            // Every editable field is sent again from user, not only profile_pic, so the request
            // carries the whole current profile with the new picture name.
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", user.getUserId());
            param.put("firstname", user.getFirstname());
            param.put("lastname", user.getLastname());
            param.put("about", user.getAbout());
            param.put("location", user.getLocation());
            param.put("profile_pic", user.getProfilePic());
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.setParams(param);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            // Gson serializes the AppRequest wrapper around the ServiceRequest params, and the
            // text is parsed back into a JSONObject for the body; that parse is the source of the
            // declared JSONException.
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));

            Log.d("EDITPROFILE", jsonObject.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://api.sample-host.example/kk/appapi/user_edit_profile")
                    .addJSONObjectBody(jsonObject)// posting json
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {

                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                if (response.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    Toast.makeText(activity, "" + activity.getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                                    // Only a confirmed update passes user to saveUserDetails; on
                                    // failure the in-memory user keeps the new filename, but
                                    // nothing is saved.
                                    Helper.saveUserDetails(activity, user);
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(activity.getString(R.string.error), activity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Failures are logged and reported the same way as for the upload.
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.hideProgressDialog();
                            Helper.showInternetError(activity);

                        }
                    });
        } else {
            Helper.showInternetError(activity);
        }
    }

    private void getUserEntries(int page) throws JSONException
    {
        if (Helper.isInternetAvailable(getActivity()))
        {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user.getUserId());
            // The page number is sent as a string; for example, page 3 becomes "3".
            params.put("page", ""+page);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));
            Log.d("getuserentries", jsonObject.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://api.sample-host.example/kk/appapi/user_posts")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener()
                    {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response)
                        {
                            // The spinner is hidden on every outcome: any success value, a parse
                            // failure, a network error and the offline branch.
                            loadingProgressBar.setVisibility(View.GONE);
                            try
                            {
                                if (response.getInt("success") == 1)
                                {
                                    JSONArray entriesArray = response.getJSONArray("entries");
                                    // The TypeToken keeps the generic element type, so Gson builds
                                    // Posts objects rather than maps.
                                    Type listType = new TypeToken<ArrayList<Posts>>(){}.getType();
                                    List<Posts> newEntries = gson.fromJson(entriesArray.toString(), listType);
                                    // Results are appended, so pages accumulate: a list of 10
                                    // items followed by a page of 10 leaves 20. A success value
                                    // other than 1 changes neither the list nor the empty view.
                                    entries.addAll(newEntries);
                                    adapter.notifyDataSetChanged();
                                    // The empty view shows only when the list is still empty after
                                    // the append, such as a first page with no entries.
                                    if (entries.size() == 0) {
                                        noView.setVisibility(View.VISIBLE);
                                    } else {
                                        noView.setVisibility(View.GONE);
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                // A malformed answer leaves the list as it was and only updates
                                // the empty view.
                                if (entries.size()==0)
                                {
                                    noView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    noView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onError(ANError anError)
                        {
                            loadingProgressBar.setVisibility(View.GONE);
                            if (entries.size()==0)
                            {
                                noView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                noView.setVisibility(View.GONE);
                            }
                            // The error is shown even when earlier pages are on screen, and those
                            // pages stay in the list.
                            Helper.showInternetError(getActivity());
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });
        }
        else
        {
            // Offline, no request is made; the spinner and the empty view are handled as on a
            // failed request.
            loadingProgressBar.setVisibility(View.GONE);
            if (entries.size()==0)
            {
                noView.setVisibility(View.VISIBLE);
            }
            else
            {
                noView.setVisibility(View.GONE);
            }
            Helper.showInternetError(getActivity());
        }
    }

}
