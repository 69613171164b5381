/*
 * Shows a list of news items fetched from a remote endpoint, then tells the server that this user
 * has viewed them. onCreate passes the same list instance held in announcelist to the adapter, so
 * the network callback only appends to that list and notifies the adapter. A second request,
 * markRead, runs only after a successful news load and carries the stored user's id. A banner ad
 * loads with the layout, and an interstitial ad is shown as soon as it finishes loading.
 */
package com.king.klipking.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.klipking.R;
import com.king.klipking.adapters.NewsAdapter;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.Newsupdates;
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

public class NewsActivity extends AppCompatActivity {
    /**
     * Read from stored app data in onCreate before getNews runs, so it is already set when a news
     * response leads to markRead, which sends its user id.
     */
    User user;

    RecyclerView recyclerView;
    NewsAdapter messageadapter;

    /**
     * The same instance goes to the adapter in onCreate; the response handler adds to it and then
     * notifies the adapter, rather than building a new list.
     */
    private List<Newsupdates> announcelist = new ArrayList<>();

    View loading, noView;

    Toolbar toolbar;
    private AdView mAdView;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.news_updates));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        user = Helper.getUser(this);
        loading = findViewById(R.id.loading);
        // Starts hidden; no step in this class makes it visible again.
        loading.setVisibility(View.GONE);

        noView = findViewById(R.id.no_view);

        recyclerView = findViewById(R.id.recycler_list);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Must be created before getNews, because the response callback calls notifyDataSetChanged
        // on it.
        messageadapter = new NewsAdapter(this, announcelist);
        recyclerView.setAdapter(messageadapter);

        // A JSONException here can only come from building the request body, since the network
        // reply is handled in its own callback.
        try {
            getNews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Ads Integration
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the interstitial the moment it loads, over the news list, without waiting
                // for any user action.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Toast.makeText(NewsActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();

            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Wraps an empty parameter map in a ServiceRequest inside an AppRequest, turns it into JSON
     * with Gson and reparses it as a JSONObject for the networking library. With no connection
     * nothing is sent and no message is shown. Cache is skipped, so each opening of the screen
     * goes to the network.
     */
    private void getNews() throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.setParams(new HashMap<String, String>());
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            final Gson gson = new Gson();
            JSONObject jsonObjectTmp = new JSONObject(gson.toJson(appRequest));
            Log.w("POST_NEWS", jsonObjectTmp.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.sample-shop.example/ss/appapi/newsupdates")
                    .addJSONObjectBody(jsonObjectTmp)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response okHttpResponse, JSONObject response) {
                    Log.w("HEADERS", okHttpResponse.headers().toString());
                    Log.w("RESPONSE_CHATUSER", response.toString());
                    try {
                        // Only success equal to 1 counts as a good reply; any other value shows
                        // the generic error. A missing success or news key throws JSONException,
                        // which the catch below only logs.
                        if (response.getInt("success") == 1) {

                            JSONArray news_array = response.getJSONArray("news");

                            // Gson needs the full generic type, because ArrayList<Newsupdates>
                            // loses its element type at runtime.
                            Type type = new TypeToken<ArrayList<Newsupdates>>() {
                            }.getType();
                            ArrayList<Newsupdates> newslist = gson.fromJson(news_array.toString(), type);
                            // Items are appended, not replaced; getNews is called once, from
                            // onCreate, so a single load fills the list.
                            announcelist.addAll(newslist);
                            messageadapter.notifyDataSetChanged();
                            // Reports the news as viewed only after it has been shown; a
                            // JSONException from building that request falls into the catch below.
                            markRead();

                        } else {
                            Helper.showErrorAlertWithMessage(getString(R.string.error), NewsActivity.this);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EER", e.toString());

                    }

                }

                @Override
                public void onError(ANError anError) {
                    // Any failed request, not only a lost connection, shows the internet error
                    // message.
                    Helper.showInternetError(NewsActivity.this);
                    Log.e("ERROR", anError.toString());
                }
            });
        }

    }

    /**
     * Sends the same request envelope with the stored user's id as user_id. The reply is only
     * checked for success; no local state changes. Like getNews, it does nothing when there is no
     * connection.
     */
    private void markRead() throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> param = new HashMap<>();
            param.put("user_id", user.getUserId());
            serviceRequest.setParams(param);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            final Gson gson = new Gson();
            JSONObject jsonObjectTmp = new JSONObject(gson.toJson(appRequest));
            Log.w("POST_NEWS", jsonObjectTmp.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.sample-shop.example/ss/appapi/news_viewed")
                    .addJSONObjectBody(jsonObjectTmp)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response okHttpResponse, JSONObject response) {
                    Log.w("HEADERS", okHttpResponse.headers().toString());
                    Log.w("RESPONSE_CHATUSER", response.toString());
                    try {
                        // A successful reply needs no further action; only a value other than 1 is
                        // shown to the user.
                        if (response.getInt("success") != 1) {
                            Helper.showErrorAlertWithMessage(getString(R.string.error), NewsActivity.this);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EER", e.toString());

                    }

                }

                @Override
                public void onError(ANError anError) {
                    Helper.showInternetError(NewsActivity.this);
                    Log.e("ERROR", anError.toString());
                }
            });
        }

    }


}
