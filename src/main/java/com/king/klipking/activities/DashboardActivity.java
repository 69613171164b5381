/*
 * Runs the signed-in user's main screen: a navigation drawer, a news badge in the options menu, a
 * banner ad and one container that shows the home or profile fragment. onCreate builds the drawer
 * first and then sends four JSON POST requests: device registration, activity count, share
 * messages and a user refresh. Their callbacks update the drawer header, the news count, shared
 * DataHolder state and the stored user. The activity count request also raises the forced-update
 * and daily-upload dialogs, and it runs again on every resume after the first. Hosted fragments
 * call back with their toolbar so the drawer toggle can be attached to it.
 */
package com.king.klipking.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.king.klipking.MainActivity;
import com.king.klipking.R;
import com.king.klipking.fragments.HomeFragment;
import com.king.klipking.fragments.ProfileFragment;
import com.king.klipking.helpers.DataHolder;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.Sharemessage;
import com.king.klipking.models.User;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.mikepenz.iconics.typeface.library.materialdesigndx.MaterialDesignDx;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the home and profile fragments and receives their toolbar callbacks. The drawer in result
 * must be built before either callback arrives. That holds because fragment transactions committed
 * in onCreate are only carried out after onCreate returns.
 */
public class DashboardActivity extends AppCompatActivity implements ProfileFragment.OnProfileFragmentInteractionListener, HomeFragment.OnUserHomeInteractionListener {
    /**
     * Share messages filled by getShareMessages. The list object itself is handed to
     * DataHolder.shareMessages, so other screens see whatever this list holds.
     */
    List<Sharemessage> msgList = new ArrayList<>();
    SpaceNavigationView spaceNavigationView;
    private AccountHeader headerResult = null;
    /**
     * The built navigation drawer. Its header views are looked up once in onCreate, and its toggle
     * is bound to each fragment's toolbar.
     */
    private Drawer result = null;
    IProfile profile;
    TextView user_text;
    /**
     * Drawer header label that the activity count response writes to. It must be found before
     * getActivityCount is first called.
     */
    TextView task_count;
    ImageView userAvatar;
    /**
     * Current user, read through Helper.getUser in onCreate and again on each resume. The activity
     * count, device and user requests take the user id from here.
     */
    User user;
    private AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Installed versionName, compared with the server's app_version in the activity count
     * response.
     */
    String appversionname;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user so that details saved by an earlier get_user response are used by
        // requests made from now on.
        user = Helper.getUser(this);
        // Skipped on the first resume because onCreate has already started this request. Later
        // resumes, such as returning from another screen, refresh the header count and the news
        // badge.
        if(is_active){
            try {
                getActivityCount();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        is_active = true;


        // Runs on every resume, so coming back from any screen shows the home fragment again even
        // if the profile tab was open. On first start it replaces the HomeFragment just committed
        // in onCreate.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContainer, new HomeFragment())
                .commit();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the bottom bar's selection. onCreate passes the same bundle to
        // initWithSaveInstanceState to restore it.
        spaceNavigationView.onSaveInstanceState(outState);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Loaded first because the device, activity and user requests below, and the header
        // greeting, all read the user from it.
        user = Helper.getUser(DashboardActivity.this);

        try {
            appversionname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The banner ad loads with a default request each time the activity is created.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The device's Settings.Secure.ANDROID_ID, which saveDeviceID sends to the server together
        // with the user id.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("DEVID",android_id);
        try {
            saveDeviceID(android_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shows the home fragment. The commit is carried out after onCreate returns, by which time
        // the drawer below is built, so the fragment's toolbar callback finds result set.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContainer, new HomeFragment())
                .commit();

        spaceNavigationView = findViewById(R.id.space);
        // Must receive the saved bundle so the bar can restore the state written in
        // onSaveInstanceState.
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);

        spaceNavigationView.addSpaceItem(new SpaceItem("Home", R.drawable.ic_home_black_24dp));
        spaceNavigationView.addSpaceItem(new SpaceItem("Profile", R.drawable.ic_person_outline_black_24dp));
        spaceNavigationView.setCentreButtonIcon(R.drawable.ic_add_white);
        spaceNavigationView.setCentreButtonColor(getResources().getColor(R.color.primary)); // Set button color of center button. Optional
        spaceNavigationView.setInActiveCentreButtonIconColor(getResources().getColor(R.color.white));

        // The centre button opens the post editor. Items 0 and 1 swap the home and profile
        // fragments into the same container, matching the order in which the two items were added
        // above.
        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent newPostIntent = new Intent(DashboardActivity.this, AddPostActivity.class);
                startActivity(newPostIntent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                if(itemIndex == 1){
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainContainer, new ProfileFragment())
                            .commit();
                }
                else if(itemIndex == 0){
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainContainer, new HomeFragment())
                            .commit();
                }
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                // Reselecting a tab only shows a toast with its index and label. The fragment is
                // not replaced.
                Toast.makeText(DashboardActivity.this, itemIndex + " " + itemName, Toast.LENGTH_SHORT).show();
            }
        });

        // The bar is configured but hidden. With it gone, screens are reached through the drawer
        // and the news menu item.
        spaceNavigationView.setVisibility(View.GONE);
        // All drawer entries share one style. Each identifier is the value the click listener
        // below switches on.
        PrimaryDrawerItem homeBtnItem = new PrimaryDrawerItem().withIdentifier(1).withIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.side_home)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem myProfileBtnItem = new PrimaryDrawerItem().withIdentifier(2).withIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_person)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.side_myprofile)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem editProfileBtnItem = new PrimaryDrawerItem().withIdentifier(3).withIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_edit)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.side_editprofile)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem referEarnBtnItem = new PrimaryDrawerItem().withIdentifier(4).withIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_device_hub)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.side_refer)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem shareBtnItem = new PrimaryDrawerItem().withIdentifier(5).withIcon(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_rate_review)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.side_share)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem logoutBtnItem = new PrimaryDrawerItem().withIdentifier(6).withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_logout)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.side_logout)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem myNetworkBtnItem = new PrimaryDrawerItem().withIdentifier(7).withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_network_cell)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.side_mynetwork)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem reportsBtnItem = new PrimaryDrawerItem().withIdentifier(8).withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_group_work)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.side_reports)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem newsBtnItem = new PrimaryDrawerItem().withIdentifier(9).withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_announcement)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.news_updates)).withTextColor(getResources().getColor(R.color.sidelinks));
        PrimaryDrawerItem galleryBtnItem = new PrimaryDrawerItem().withIdentifier(10).withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_photo_album)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.gallery)).withTextColor(getResources().getColor(R.color.sidelinks));

        PrimaryDrawerItem contactBtnItem = new PrimaryDrawerItem().withIdentifier(11).withIcon(new IconicsDrawable(this).icon(MaterialDesignDx.Icon.gmf_call)).withIconTintingEnabled(true).withIconColor(getResources().getColor(R.color.sidelinks)).withName(getString(R.string.contact)).withTextColor(getResources().getColor(R.color.sidelinks));


        DrawerBuilder builder = new DrawerBuilder().withActivity(this).withHeader(R.layout.nav_header_main);
        // This call sets the on-screen order: home, profile, network, reports, news, gallery, edit
        // profile, refer, contact, logout.
        builder.addDrawerItems(homeBtnItem,myProfileBtnItem, myNetworkBtnItem, reportsBtnItem, newsBtnItem, galleryBtnItem, editProfileBtnItem, referEarnBtnItem, contactBtnItem, logoutBtnItem);
        builder.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // Dispatches on the item's identifier, not its position, so reordering the
                // addDrawerItems call does not change what each entry opens.
                if (drawerItem != null) {
                    if (drawerItem.getIdentifier() == 1) {
                        // Home finishes this activity and starts it again with its original
                        // intent. That rebuilds the drawer and repeats every request made in
                        // onCreate.
                        finish();
                        startActivity(getIntent());
                    }  else if (drawerItem.getIdentifier() == 2) {
                        Intent strtIntent = new Intent(DashboardActivity.this, MyProfileActivity.class);
                        startActivity(strtIntent);
                    }
                    else if (drawerItem.getIdentifier() == 3) {
                        Intent startIntent = new Intent(DashboardActivity.this, UserEditProfileActivity.class);
                        startActivity(startIntent);
                    }
                    else if (drawerItem.getIdentifier() == 4) {
                        Intent startIntent = new Intent(DashboardActivity.this, ReferActivity.class);
                        startActivity(startIntent);
                    }

                    else if (drawerItem.getIdentifier() == 5) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or android.app.Activity.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                    else if (drawerItem.getIdentifier() == 6) {
                        // Logout asks for confirmation first, and only the positive button clears
                        // data.
                        final AlertDialog alertDialog = new AlertDialog.Builder(DashboardActivity.this).create();
                        alertDialog.setTitle(getString(R.string.side_logout));
                        alertDialog.setMessage(getString(R.string.sure_logout));

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent backIntent = new Intent(DashboardActivity.this, MainActivity.class);
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this);
                                // Clears every key in the default shared preferences, then opens
                                // MainActivity. Finishing this activity afterwards means Back
                                // cannot return to the dashboard.
                                settings.edit().clear().apply();
                                startActivity(backIntent);
                                DashboardActivity.this.finish();

                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // alertDialog is declared final so this anonymous listener can
                                // reference it.
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    }
                    else if (drawerItem.getIdentifier() == 7) {
                        Intent startIntent = new Intent(DashboardActivity.this, NetworkActivity.class);
                        startActivity(startIntent);
                    }
                    else if (drawerItem.getIdentifier() == 8) {
                        // Reports, gallery and contact open web pages in whichever app handles
                        // ACTION_VIEW for the URI, not in an in-app screen.
                        Uri uri = Uri.parse("https://www.videoshare.example/");
                        Intent startIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(startIntent);
                    }
                    else if (drawerItem.getIdentifier() == 9) {

                        Intent startIntent = new Intent(DashboardActivity.this, NewsActivity.class);
                        startActivity(startIntent);
                    }
                    else if (drawerItem.getIdentifier() == 10) {
                        Uri uri = Uri.parse("https://www.videoshare.example/gallery");
                        Intent startIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(startIntent);
                    }
                    else if (drawerItem.getIdentifier() == 11) {
                        Uri uri = Uri.parse("https://www.videoshare.example/pages/contact");
                        Intent startIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(startIntent);
                    }

                }
                // Returning false leaves the click unconsumed, so the drawer library's default
                // handling runs after this switch.
                return false;
            }
        });

        result = builder.build();
        // The header layout comes from nav_header_main, set on the builder. Its views can only be
        // reached after build.
        user_text = result.getHeader().findViewById(R.id.user_text);
        task_count = result.getHeader().findViewById(R.id.task_count);

        userAvatar = result.getHeader().findViewById(R.id.imageView);
        // The greeting uses the cached user's first name. It is not refreshed when get_user
        // answers later.
        user_text.setText("Welcome " + user.getFirstname());
        // The avatar address is the server's upload folder plus the stored file name. Glide
        // centre-crops it to 600x600, caches it on disk and shows a grey circle until it loads.
        Glide.with(DashboardActivity.this).load("https://www.videoshare.example/kk/uploads/" + user.getProfilePic()).apply(new RequestOptions().centerCrop().override(600, 600).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.bg_circle_grey)).into(userAvatar);

        try {
            // Called only after task_count has been found above, because the response writes into
            // it.
            getActivityCount();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            getShareMessages();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body for the user refresh is built here and passed to getUser, while the other three
        // requests each build their own body.
        HashMap<String, String> paramsReq = new HashMap<String, String>();
        try {
            paramsReq.put("user_id", user.getUserId());
            ServiceRequest servReq = new ServiceRequest();
            servReq.setParams(paramsReq);
            AppRequest appReq = new AppRequest();
            appReq.setServiceRequest(servReq);
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appReq));
            Log.d("OBJ", obj.toString());
            getUser(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Set by onResume once it has checked it. The first resume finds it false and skips the
     * activity count that onCreate has just fetched; every later resume fetches it again.
     */
    boolean is_active = false;

    /**
     * Posts the user id to total_activity. On success it saves the current-hour value through
     * Helper, fills the header count, stores the news count and rebuilds the options menu, then
     * may raise the update and upload dialogs. Without a connection it only shows the internet
     * error.
     */
    private void getActivityCount() throws JSONException {
        if (Helper.isInternetAvailable(DashboardActivity.this)) {

            ServiceRequest servReq = new ServiceRequest();
            HashMap<String, String> paramsReq = new HashMap<String, String>();
            paramsReq.put("user_id", user.getUserId());
            servReq.setParams(paramsReq);
            AppRequest appReq = new AppRequest();
            appReq.setServiceRequest(servReq);
            Gson gson = new Gson();
            // Gson turns the AppRequest, ServiceRequest and params envelope into JSON text, which
            // is reparsed so it can be sent as a JSONObject body. All four requests here use this
            // same envelope.
            JSONObject obj = new JSONObject(gson.toJson(appReq));
            Log.d("getActivity", obj.toString());
            AndroidNetworking.enableLogging();
            // With no response caching and a network-only fetch, each call reflects the server's
            // current state.
            AndroidNetworking.post("https://www.videoshare.example/kk/appapi/total_activity")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {

                        @Override
                        public void onResponse(Response response, JSONObject result) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // A missing or wrongly typed field throws JSONException. The catch
                                // below only prints the stack trace, so the screen stays as it
                                // was.
                                if (result.getInt("success") == 1) {
                                    Log.d("TOTALACTIVITY", result.getString("activity"));
                                    Helper.saveCurrentHourActivity(DashboardActivity.this, result.getString("currenthour"));
                                    // For example, an activity value of "120" shows as "120/700
                                    // points".
                                    task_count.setText(result.getString("activity") + "/" + "700 points");

                                    // newscount arrives as a string and is parsed here.
                                    // invalidateOptionsMenu then makes onCreateOptionsMenu run
                                    // again, and its setupBadge reads this new value.
                                    mNewsItemCount = Integer.parseInt(result.getString("newscount"));
                                    invalidateOptionsMenu();

                                    // Strings are compared exactly, so any difference raises the
                                    // dialog, older or newer. For example, "1.2" against "1.2.0"
                                    // counts as different.
                                    if(!appversionname.equals(result.getString("app_version"))) {


                                        // Not cancelable, so only OK closes it. OK sends the user
                                        // to the store, and the check runs again on the next
                                        // resume.
                                        new AlertDialog.Builder(DashboardActivity.this)
                                                .setTitle("Update App")
                                                .setMessage("You must update app to continue")
                                                .setCancelable(false)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        final String appPackageName = getPackageName(); // getPackageName() from Context or android.app.Activity.
                                                        try {
                                                            // Tries the store app's market scheme first. If no
                                                            // app can handle it, it falls back to the web store
                                                            // page.
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                        } catch (ActivityNotFoundException anfe) {
                                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                        }


                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    }

                                    // When is_video_posted is the string "0", prompts for an
                                    // upload. Unlike the update dialog, this one can be dismissed.
                                    if(result.getString("is_video_posted").equals("0")) {


                                        new AlertDialog.Builder(DashboardActivity.this)
                                                .setTitle("Upload Video")
                                                .setMessage("You must upload a video everyday")
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent startIntent = new Intent(DashboardActivity.this, AddPostActivity.class);
                                                        startActivity(startIntent);

                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    }

                                } else {
                                    
                                    // Hides the shared progress dialog in case another request
                                    // left it showing, then shows a generic error.
                                    Helper.hideProgressDialog();
                                
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), DashboardActivity.this);
                                
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                            // After logging the error body, detail and code, any network or server
                            // error is reported to the user as an internet error.
                            Helper.showInternetError(DashboardActivity.this);
                        }
                    });

        } else {
            
            Helper.showInternetError(DashboardActivity.this);

        }
    }

    /**
     * Fetches the share message list; onCreate makes the only call. On success it appends the
     * parsed messages to msgList and publishes that list through DataHolder.shareMessages.
     */
    private void getShareMessages() throws JSONException {
        if (Helper.isInternetAvailable(DashboardActivity.this)) {
            

            ServiceRequest servReq = new ServiceRequest();

            HashMap<String, String> paramsReq = new HashMap<String, String>();
            paramsReq.put("user_id", "");
            servReq.setParams(paramsReq);
            
            AppRequest appReq = new AppRequest();
            appReq.setServiceRequest(servReq);
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appReq));
            Log.d("getShareMessages", obj.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.videoshare.example/kk/appapi/sharemessages")
                .addJSONObjectBody(obj)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .build()
                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {

                    @Override
                    public void onResponse(Response response, JSONObject result) {
                        Log.w("HEADERS", response.headers().toString());
                        try {
                            if (result.getInt("success") == 1) {
                                JSONArray actArray = result.getJSONArray("messages");
                                // The TypeToken captures the generic ArrayList<Sharemessage> type,
                                // so Gson builds Sharemessage objects instead of plain maps.
                                Type type = new TypeToken<ArrayList<Sharemessage>>() {
                                }.getType();
                                ArrayList<Sharemessage> msgsTemp = gson.fromJson(actArray.toString(), type);
                                // msgList starts empty for each activity instance and this runs
                                // once per instance, so the list holds one response's messages.
                                msgList.addAll(msgsTemp);

                                // DataHolder receives a reference to this list, not a copy, so
                                // later changes to msgList are visible through it.
                                DataHolder.shareMessages = msgList;

                            } else {
                                
                                Helper.hideProgressDialog();
                                
                                Helper.showErrorAlertWithMessage(getString(R.string.error), DashboardActivity.this);
                                
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // handle error
                        Log.e("ERROR", "" + anError.getErrorBody());
                        Log.e("ERROR", anError.getErrorDetail());
                        Log.e("ERROR", anError.getErrorCode() + "");
                        Helper.showInternetError(DashboardActivity.this);
                    }
                });

        } else {
            
            Helper.showInternetError(DashboardActivity.this);

        }
    }

    /**
     * Takes a prepared request body, shows the progress dialog and posts it to get_user. On
     * success it parses the "user" object into User and saves it through Helper. Any other success
     * value shows the invalid-login message.
     */
    private void getUser(JSONObject obj) {
        if (Helper.isInternetAvailable(DashboardActivity.this)) {
            
            Helper.showProgressDialog(DashboardActivity.this);
            
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.videoshare.example/kk/appapi/get_user")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {

                        @Override
                        public void onResponse(Response response, JSONObject result) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (result.getInt("success") == 1) {
                                    Log.d("RESPONSE", result.toString());
                                    Helper.hideProgressDialog();
                                    JSONObject tempUser = result.getJSONObject("user");
                                    // Gson maps the JSON keys onto User fields by their names.
                                    User tempU = new Gson().fromJson(tempUser.toString(), User.class);
                                    Helper.saveUserDetails(DashboardActivity.this, tempU);


                                } else {
                                    
                                    Helper.hideProgressDialog();
                                    
                                    Helper.showErrorAlertWithMessage(getString(R.string.invalid_login_details), DashboardActivity.this);
                                    
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                            // Hides the progress dialog before showing the error so it does not
                            // stay on screen.
                            Helper.hideProgressDialog();
                            Helper.showInternetError(DashboardActivity.this);
                        }
                    });
        } else {
            
            Helper.showInternetError(DashboardActivity.this);
            
        }
    }

    /**
     * Registers this device id against the user and shows the progress dialog while waiting. A
     * success value of 0 is treated as a rejection that signs the user out, and any value other
     * than 1 or 0 shows a generic error.
     */
    private void saveDeviceID(String deviceid) throws JSONException {
        if (Helper.isInternetAvailable(DashboardActivity.this)) {

            Helper.showProgressDialog(DashboardActivity.this);
            
            ServiceRequest servReq = new ServiceRequest();
            HashMap<String, String> paramsReq = new HashMap<String, String>();
            paramsReq.put("user_id", user.getUserId());
            paramsReq.put("device_id", deviceid);
            servReq.setParams(paramsReq);
            AppRequest appReq = new AppRequest();
            appReq.setServiceRequest(servReq);
            Gson gson = new Gson();
            JSONObject obj = new JSONObject(gson.toJson(appReq));
            Log.d("SaveDevice", obj.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.videoshare.example/kk/appapi/save_device")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {

                        @Override
                        public void onResponse(Response response, JSONObject result) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                if (result.getInt("success") == 1) {
                                    Helper.hideProgressDialog();

                                } else if (result.getInt("success") == 0) {
                                    Helper.hideProgressDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                                    // Not cancelable and has only an OK button, so the user must
                                    // acknowledge the server's response_message. OK then signs
                                    // them out: preferences are cleared, MainActivity is opened
                                    // and the dashboard finishes.
                                    builder.setCancelable(false)
                                        .setTitle(R.string.error)
                                        .setMessage(result.getString("response_message"))
                                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent backIntent = new Intent(DashboardActivity.this, MainActivity.class);
                                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this);
                                                settings.edit().clear().apply();
                                                startActivity(backIntent);
                                                DashboardActivity.this.finish();
                                                
                                            }
                                        });
                                    builder.create().show();
                                } else {
                                    
                                    Helper.hideProgressDialog();
                                    
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), DashboardActivity.this);
                                    
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            Helper.hideProgressDialog();
                            Helper.showInternetError(DashboardActivity.this);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                            
                        }
                    });
        } else {
            
            Helper.showInternetError(DashboardActivity.this);
            
        }
    }

    /**
     * Badge view inside the news item's action layout. It is null until onCreateOptionsMenu has
     * run, which setupBadge checks for.
     */
    TextView textNewsItemCount;
    /**
     * News count from the last activity count response. A value of 0 hides the badge.
     */
    int mNewsItemCount = 0;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getMenuInflater().inflate(R.menu.menu_news, menu);
        
        final MenuItem menuItem = menu.findItem(R.id.action_news);

        // The news item uses a custom action view, and clicks on such a view are not routed to
        // onOptionsItemSelected by themselves. The listener below forwards them.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textNewsItemCount = actionView.findViewById(R.id.cart_badge);

        // Applies mNewsItemCount now, so a menu rebuilt by invalidateOptionsMenu shows the latest
        // count.
        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The news item opens the news list. Other items fall through to the default handling.
        if (item.getItemId() == R.id.action_news) {
            Intent startNews = new Intent(DashboardActivity.this, NewsActivity.class);
            startActivity(startNews);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the badge when the count is 0 and otherwise shows it capped at 99: 5 shows "5" and 150
     * shows "99". A negative count is not 0, so it is shown as it is.
     */
    private void setupBadge() {

        if (textNewsItemCount != null) {
            if (mNewsItemCount == 0) {
                // Visibility is changed only when it differs from the target state.
                if (textNewsItemCount.getVisibility() != View.GONE) {
                    textNewsItemCount.setVisibility(View.GONE);
                }
            } else {
                textNewsItemCount.setText(String.valueOf(Math.min(mNewsItemCount, 99)));
                if (textNewsItemCount.getVisibility() != View.VISIBLE) {
                    textNewsItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called with the home fragment's toolbar. It makes that toolbar the action bar, binds the
     * drawer toggle to it and syncs the toggle icon with the drawer's open state, then sets the
     * app name as the title.
     */
    @Override
    public void onHomeFragmentInitialised(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        result.setToolbar(this, toolbar, true);
        result.getActionBarDrawerToggle().syncState();
        getSupportActionBar().setTitle(R.string.app_name);
        
    }

    /**
     * Binds the profile fragment's toolbar and drawer toggle in the same way, but does not set a
     * title.
     */
    @Override
    public void onInitialised(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        result.setToolbar(this, toolbar, true);
        result.getActionBarDrawerToggle().syncState();
        
    }


}
