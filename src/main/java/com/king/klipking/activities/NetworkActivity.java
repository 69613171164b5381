/*
 * Shows how many people sit at each of five network levels for the signed-in user. onCreate reads
 * the stored user, loads a banner ad, looks up the five count views and calls getNetworkCount.
 * That method posts the user id to the backend and writes each returned count into its view.
 * Without a connection, or when the request fails, only the internet error is shown and the views
 * are left unchanged.
 */
package com.king.klipking.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * The stored user is read once in onCreate; its id is the only request parameter.
     */
    User user;
    /**
     * One view per level, filled from first_level_count through fifth_level_count in the response.
     */
    TextView level1_count, level2_count, level3_count, level4_count, level5_count;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("My Network");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set before getNetworkCount runs, since that method reads the user's id.
        user = Helper.getUser(NetworkActivity.this);


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        level1_count = findViewById(R.id.level1_count);
        level2_count = findViewById(R.id.level2_count);
        level3_count = findViewById(R.id.level3_count);
        level4_count = findViewById(R.id.level4_count);
        level5_count = findViewById(R.id.level5_count);


        try {
            getNetworkCount();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a ServiceRequest holding user_id, wraps it in an AppRequest and posts its Gson JSON.
     * The response callback runs after onCreate has returned and fills the five views.
     */
    private void getNetworkCount() throws JSONException {
        if (Helper.isInternetAvailable(NetworkActivity.this)) {

            ServiceRequest mRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user.getUserId());

            mRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(mRequest);

            Gson gson = new Gson();

            // The Gson string is parsed again into a JSONObject because addJSONObjectBody takes a
            // JSONObject.
            JSONObject obj = new JSONObject(gson.toJson(appRequest));

            Log.d("getActivity", obj.toString());
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.app-backend.example/appapi/get_user_network")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // success must be 1; any other value shows the generic error alert
                                // instead of the counts.
                                if (response.getInt("success") == 1) {
                                    // Each int is turned into a String before setText, since
                                    // TextView.setText(int) would treat the number as a string
                                    // resource id. A missing key throws JSONException, which stops
                                    // the remaining views from being filled.
                                    level1_count.setText(response.getInt("first_level_count") + "");
                                    level2_count.setText(response.getInt("second_level_count") + "");
                                    level3_count.setText(response.getInt("third_level_count") + "");
                                    level4_count.setText(response.getInt("forth_level_count") + "");
                                    level5_count.setText(response.getInt("fifth_level_count") + "");

                                } else {
                                    Helper.hideProgressDialog();

                                    Helper.showErrorAlertWithMessage(
                                            getString(R.string.error),
                                            NetworkActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Failures are logged and reported as an internet error; no count view
                            // is changed.
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", "" + anError.getErrorCode());
                            Helper.showInternetError(NetworkActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(NetworkActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
