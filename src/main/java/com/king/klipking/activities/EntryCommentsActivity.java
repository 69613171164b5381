/*
 * Shows the comments on one post, loads them page by page from the backend, and lets the signed-in
 * user post a new one. onCreate decodes the post from the intent. It sets up a reversed list whose
 * scroll listener calls getComments for further pages, and keeps the comment box hidden until an
 * interstitial ad has loaded or failed. A successful addComment inserts a locally built Comment at
 * index 0 of the list shared with the adapter, updates the matching posts cached in DataHolder,
 * hides the box again, requests the next ad and records the action through addActivity. Each
 * request wraps its parameters in a ServiceRequest inside an AppRequest and posts the Gson JSON of
 * it.
 */
package com.king.klipking.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.klipking.R;
import com.king.klipking.adapters.CommentsListAdapter;
import com.king.klipking.helpers.DataHolder;
import com.king.klipking.helpers.EndlessRecyclerViewScrollListener;
import com.king.klipking.helpers.Helper;
import com.king.klipking.helpers.WrapContentLinearLayoutManager;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.Comment;
import com.king.klipking.models.Posts;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the rewarded-video listener; of those callbacks, only onRewardedVideoAdLoaded,
 * onRewarded and onRewardedVideoAdFailedToLoad have bodies.
 */
public class EntryCommentsActivity extends AppCompatActivity implements
        RewardedVideoAdListener {
    CommentsListAdapter adapter;
    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * The post being viewed, decoded in onCreate; its post id keys every request here, and its
     * user id is sent as other_user_id when commenting.
     */
    Posts eventEntry;
    /**
     * Progress view shown while a page of comments is requested and hidden when that page's
     * response or error arrives.
     */
    View loading;
    EditText commentEditText;
    AppCompatImageButton submitCommentButton;
    /**
     * The same list instance is handed to the adapter; code here mutates it in place and then
     * calls a notify method instead of passing a new list.
     */
    List<Comment> commentList = new ArrayList<>();
    private AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Holds the input and send button; it is hidden while waiting for an ad and made visible by
     * the ad callbacks or by onRewarded.
     */
    LinearLayout comment_submit_box;
    /**
     * Replaced by onRewardedVideoAdFailedToLoad, so the listener callbacks read whichever instance
     * the field holds when they fire.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_comments);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Toast.makeText(this, "Please wait while the page is loading....", Toast.LENGTH_LONG).show();

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner ad loads independently of the comment flow and gates nothing.
        mAdView.loadAd(adRequest);

        // The comment box is revealed once the interstitial ad has loaded or failed to load
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_COMMENTS_INTERSTITIAL_AD_UNIT_ID");
        // Both callbacks reveal the comment box; a failed load also shows a toast.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // isLoaded is checked again before show; the box is revealed whether or not the ad
                // was actually shown.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                // comment_submit_box is assigned near the end of onCreate, so this callback
                // depends on arriving after onCreate has returned.
                comment_submit_box.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(EntryCommentsActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
                comment_submit_box.setVisibility(View.VISIBLE);
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        // The caller must put the post as JSON under the "ENTRY" extra; getComments and addComment
        // read its ids.
        String eventEntryString = getIntent().getStringExtra("ENTRY");
        eventEntry = new Gson().fromJson(eventEntryString, Posts.class);

        loading = findViewById(R.id.loading);

        adapter = new CommentsListAdapter(EntryCommentsActivity.this, commentList);
        recyclerView = findViewById(R.id.recycler_comments);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                EntryCommentsActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With reverseLayout, index 0 is drawn at the bottom, so the newest comment inserted at 0
        // sits just above the input box.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        try {
            // The first page is requested explicitly; later page numbers come from the scroll
            // listener below. A JSONException while building the body is only printed.
            getComments(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // EndlessRecyclerViewScrollListener decides when onLoadMore is called and supplies the
        // page number; each call appends that page to commentList.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    getComments(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        commentEditText = findViewById(R.id.input_comment);
        submitCommentButton = findViewById(R.id.but_submit_comment);

        // Starts disabled because the field is empty; the watcher below keeps the button in step
        // with the text.
        submitCommentButton.setEnabled(false);
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables sending, including text made only of spaces.
                if (s.toString().length() > 0) {
                    submitCommentButton.setEnabled(true);
                } else {
                    submitCommentButton.setEnabled(false);
                }
            }
        });

        submitCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before sending so the list and progress dialog are not
                // covered.
                hideSoftKeyboard();

                // The text is sent untrimmed; the field is cleared only after the server reports
                // success, so a failed post keeps the text for another try.
                String message = commentEditText.getText().toString();
                try {
                    addComment(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        comment_submit_box = findViewById(R.id.comment_submit_box);

        comment_submit_box.setVisibility(View.GONE);

    }

    /**
     * Uses the focused view's window token, so it does nothing when no view has focus.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Posts commentText for the current post and, on success, shows it locally instead of
     * refetching the list. Without a connection it only shows the internet error and sends
     * nothing. A JSONException from building the body goes to the caller; one from parsing the
     * response is printed inside the callback.
     */
    private void addComment(final String commentText) throws JSONException {
        if (Helper.isInternetAvailable(EntryCommentsActivity.this)) {

            // The dialog opened here is closed by both branches of a parsed response and by
            // onError.
            Helper.showProgressDialog(EntryCommentsActivity.this);

            ServiceRequest mRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", eventEntry.getPostId());
            params.put("user_id", Helper.getUser(EntryCommentsActivity.this).getUserId());
            params.put("other_user_id", eventEntry.getUserId());
            params.put("comment_text", commentText);

            Log.e("COMMENT", commentText);
            mRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(mRequest);

            Gson gson = new Gson();

            // Gson writes the AppRequest as a JSON string, which is parsed again into a JSONObject
            // because addJSONObjectBody takes a JSONObject.
            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            // Caching is turned off and the response is taken only from the network, so each post
            // reaches the server.
            AndroidNetworking.post("https://www.app-backend.example/appapi/comment_entry")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // success must be 1; any other value shows the generic error. A
                                // missing key throws JSONException, which is only printed.
                                if (response.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    Log.d("RESPPP", response.getString("comment_id"));

                                    // The new Comment is built from the stored user and the
                                    // server's comment_id, so it can be shown without reloading
                                    // the list.
                                    User myself = Helper.getUser(EntryCommentsActivity.this);

                                    Comment newComment = new Comment();
                                    newComment.setCommentId(response.getString("comment_id"));
                                    newComment.setUserId(myself.getUserId());
                                    newComment.setProfilePic(myself.getProfilePic());
                                    newComment.setCommentText(commentText);
                                    newComment.setFirstname(myself.getFirstname());
                                    newComment.setLastname(myself.getLastname());

                                    // The timestamp is the device's current time written in UTC as
                                    // yyyy-MM-dd HH:mm:ss.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                    format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                                    String date = format.format(new Date());

                                    newComment.setAddedOn(date);
                                    // Index 0 is the newest end and is drawn at the bottom of the
                                    // reversed list.
                                    commentList.add(0, newComment);

                                    // Keep the cached feed lists in sync with the new comment
                                    if (DataHolder.ALL_ENTRIES_SELECTED_POS > -1) {
                                        // Only a position above -1 is touched; the comment is
                                        // prepended to that cached post's comments.
                                        Log.d("C_COUNT_BEF", "" + DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).getComments().size());
                                        DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).getComments().add(0, newComment);
                                        // The count is kept as a string: for example, "4" is
                                        // parsed to 4 and stored back as "5".
                                        int commentCount = Integer.parseInt(DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).getCommentcount());
                                        DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).setCommentcount("" + (commentCount + 1));
                                        Log.d("C_COUNT_AFT", "" + DataHolder.allEntries.get(DataHolder.ALL_ENTRIES_SELECTED_POS).getComments().size());
                                        Log.d("ADDING", "TOALL");
                                    }
                                    // Same update for the following-entries cache; both caches are
                                    // updated when both positions are set.
                                    if (DataHolder.FOLLOWING_ENTRIES_SELECTED_POS > -1) {
                                        DataHolder.followingEntries.get(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS).getComments().add(0, newComment);
                                        int commentCount = Integer.parseInt(DataHolder.followingEntries.get(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS).getCommentcount());
                                        DataHolder.followingEntries.get(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS).setCommentcount("" + (commentCount + 1));
                                        Log.w("ADDING", "TO FOLLOWING");
                                    }

                                    // Only one row was added, at 0, so a single insert
                                    // notification is enough; scrolling to 0 then shows it at the
                                    // bottom.
                                    adapter.notifyItemInserted(0);
                                    commentEditText.setText("");
                                    submitCommentButton.setEnabled(false);
                                    recyclerView.scrollToPosition(0);

                                    // The box is hidden again after each successful post, and
                                    // the next ad's callback reveals it for the next comment.
                                    comment_submit_box.setVisibility(View.GONE);
                                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                    // Records the comment as an activity; that call opens its own
                                    // progress dialog, and any JSONException it throws lands in
                                    // the surrounding catch.
                                    addActivity();

                                } else {
                                    Helper.hideProgressDialog();

                                    Helper.showErrorAlertWithMessage(
                                            getString(R.string.error),
                                            EntryCommentsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Any network or HTTP failure closes the dialog and shows the internet
                            // error; the typed text stays in the field.
                            Helper.hideProgressDialog();
                            Helper.showInternetError(EntryCommentsActivity.this);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                        }
                    });
        } else {
            Helper.showInternetError(EntryCommentsActivity.this);
        }
    }

    /**
     * Fetches one page of comments for the post and appends it to commentList. The loading view
     * covers the request and is hidden on both response and error.
     */
    private void getComments(int page) throws JSONException {
        if (Helper.isInternetAvailable(EntryCommentsActivity.this)) {

            loading.setVisibility(View.VISIBLE);

            ServiceRequest mRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", eventEntry.getPostId());
            // The page number is sent as a decimal string; for example, page 2 becomes "2".
            params.put("page", page + "");

            mRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(mRequest);
            Gson gson = new Gson();

            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            Log.d("getcomments", obj.toString());

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.app-backend.example/appapi/get_comments")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());

                            try {
                                loading.setVisibility(View.GONE);
                                if (response.getInt("success") == 1) {
                                    // A missing comments array throws JSONException, which is
                                    // printed and leaves the list as it was.
                                    JSONArray commentArray = response.getJSONArray("comments");

                                    // The anonymous TypeToken subclass keeps the generic type
                                    // ArrayList<Comment> at runtime, so Gson builds Comment
                                    // objects instead of maps.
                                    Type listType = new TypeToken<ArrayList<Comment>>() {
                                    }.getType();
                                    List<Comment> comments = gson.fromJson(commentArray.toString(), listType);
                                    // Pages are appended at the end, which the reversed layout
                                    // draws above the rows already shown.
                                    commentList.addAll(comments);
                                    // notifyDataSetChanged rebinds every row, including those from
                                    // earlier pages.
                                    adapter.notifyDataSetChanged();
                                    // Only the first page scrolls to the newest comment; later
                                    // pages keep the place the user scrolled to.
                                    if (page == 1) {
                                        recyclerView.scrollToPosition(0);
                                    }

                                } else {
                                    Helper.hideProgressDialog();

                                    Helper.showErrorAlertWithMessage(
                                            getString(R.string.error),
                                            EntryCommentsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            loading.setVisibility(View.GONE);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                            Helper.showInternetError(EntryCommentsActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(EntryCommentsActivity.this);
        }
    }

    /**
     * Tells the backend the current user commented on this post, with act_type "comment". It runs
     * only after a successful addComment and uses the same progress-dialog and error handling; the
     * response is checked only for success.
     */
    private void addActivity() throws JSONException {
        if (Helper.isInternetAvailable(EntryCommentsActivity.this)) {

            Helper.showProgressDialog(EntryCommentsActivity.this);

            ServiceRequest mRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", eventEntry.getPostId());
            params.put("user_id", Helper.getUser(EntryCommentsActivity.this).getUserId());
            params.put("act_type", "comment");

            mRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(mRequest);

            Gson gson = new Gson();

            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.app-backend.example/appapi/add_activity")
                    .addJSONObjectBody(obj)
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
                                } else {
                                    Helper.hideProgressDialog();

                                    Helper.showErrorAlertWithMessage(
                                            getString(R.string.error),
                                            EntryCommentsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            Helper.showInternetError(EntryCommentsActivity.this);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                        }
                    });
        } else {
            Helper.showInternetError(EntryCommentsActivity.this);
        }
    }

    /**
     * Shows the rewarded video as soon as it loads, after checking isLoaded again.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    /**
     * Earning a reward unlocks the comment box in the same way the interstitial callbacks do.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        comment_submit_box.setVisibility(View.VISIBLE);


    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Replaces mInterstitialAd with a new instance whose listener behaves like the one in
     * onCreate, so the box is revealed whether that ad loads or fails.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

        // Fall back to an interstitial ad
        mInterstitialAd = new InterstitialAd(EntryCommentsActivity.this);
        mInterstitialAd.setAdUnitId("YOUR_COMMENTS_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                comment_submit_box.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(EntryCommentsActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
                comment_submit_box.setVisibility(View.VISIBLE);
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
