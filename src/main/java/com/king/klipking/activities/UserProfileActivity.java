/*
 * Shows another user's profile. The "USER" extra is a Gson JSON User whose name and avatar fill
 * the header, and whose posts fill a two-column grid page by page. onResume clears the list and
 * loads page 1; the endless scroll listener then asks getUserEntries for page 2, 3 and so on as
 * the grid nears its end. Each page's posts are appended to the entries list that EntriesAdapter
 * shows. The empty view appears only while that list is still empty after a load.
 */
package com.king.klipking.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.klipking.R;
import com.king.klipking.adapters.EntriesAdapter;
import com.king.klipking.helpers.EndlessRecyclerViewScrollListener;
import com.king.klipking.helpers.Helper;
import com.king.klipking.helpers.WrapContentGridLayoutManager;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.Posts;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {

    User user;
    Toolbar toolbar;
    TextView userName;
    ImageView avatarImageView;
    RecyclerView recyclerView;
    EntriesAdapter adapter;
    /**
     * The adapter holds this same list, so it is always changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    List<Posts> entries = new ArrayList<>();
    ProgressBar loadingProgressBar;
    View noView;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        user = new Gson().fromJson(getIntent().getStringExtra("USER"), User.class);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userName = findViewById(R.id.user_name);
        avatarImageView = findViewById(R.id.avatarImageVIew);
        loadingProgressBar = findViewById(R.id.loading);
        noView = findViewById(R.id.no_view);

        userName.setText(user.getFirstname() + " " + user.getLastname());
        // An empty profile_pic means there is no picture: the placeholder icon is set and no image
        // request is made.
        if (user.getProfilePic().length() > 0) {
            // Glide loads the image centre-cropped at 600×600 and keeps it in the disk cache,
            // showing the grey circle until it arrives.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .override(600, 600)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.bg_circle_grey);
            Glide.with(this)
                    .load("https://api.sample-host.example/kk/uploads/" + user.getProfilePic())
                    .apply(requestOptions)
                    .into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.ic_user_placeholder);
        }

        recyclerView = findViewById(R.id.recycler_entries_profile);
        // Two columns. Because this is a GridLayoutManager, the scroll listener's threshold
        // becomes 5 × 2 = 10 items from the end.
        WrapContentGridLayoutManager mLayoutManager = new WrapContentGridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new EntriesAdapter(entries, this);
        recyclerView.setAdapter(adapter);
        // Page 1 is requested by onResume, so the first load this listener triggers passes page 2.
        // A JSONException is only printed.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    getUserEntries(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Emptying the list before requesting page 1 keeps a return to this screen from
            // showing posts twice.
            entries.clear();
            adapter.notifyDataSetChanged();
            getUserEntries(1);
            // resetState puts the page counter back to 1 and marks a load as pending, so the
            // listener waits for the page-1 items before it can ask for page 2.
            endlessRecyclerViewScrollListener.resetState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNoView() {
        // Visible only when the list holds no posts, for example when page 1 came back empty.
        noView.setVisibility(entries.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts user_id and the page number to user_posts, wrapped in the same serviceRequest/params
     * body as the other requests. The "entries" array of a successful reply is parsed into Posts
     * and appended, so pages pile up in the order their replies arrive.
     */
    private void getUserEntries(int page) throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user.getUserId());
            // The params map holds strings, so a page such as 3 is sent as "3".
            params.put("page", "" + page);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://api.sample-host.example/kk/appapi/user_posts")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            // The loading bar is hidden on every reply. When success is not 1,
                            // nothing is added and the empty view is left as it was.
                            loadingProgressBar.setVisibility(View.GONE);
                            try {
                                if (response.getInt("success") == 1) {
                                    JSONArray entriesArray = response.getJSONArray("entries");
                                    // The anonymous TypeToken subclass keeps the generic type
                                    // ArrayList<Posts>, so Gson builds Posts objects rather than
                                    // maps.
                                    Type listType = new TypeToken<ArrayList<Posts>>(){}.getType();
                                    List<Posts> newEntries = gson.fromJson(entriesArray.toString(), listType);
                                    entries.addAll(newEntries);
                                    adapter.notifyDataSetChanged();
                                    showNoView();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // After a parse failure, the empty view still reflects whatever
                                // the list already holds.
                                showNoView();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            loadingProgressBar.setVisibility(View.GONE);
                            showNoView();
                            // On failure the posts already shown stay, and the generic internet
                            // alert is added on top.
                            Helper.showInternetError(UserProfileActivity.this);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });
        } else {
            // Offline, it does the same as the error path but without sending a request.
            loadingProgressBar.setVisibility(View.GONE);
            showNoView();
            Helper.showInternetError(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
