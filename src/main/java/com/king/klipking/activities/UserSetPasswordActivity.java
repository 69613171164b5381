/*
 * Lets a user choose a new password for the account whose phone number arrives in the launching
 * Intent, sends it to the server, then returns to login. onCreate reuses the change-password
 * layout, hides the current-password field and wires the button. A click checks that the two
 * new-password fields match before it calls updatePass. updatePass wraps the phone number and
 * password in the ServiceRequest/AppRequest envelope and posts it as JSON. It then reads the
 * integer success field of the reply: 1 clears the fields and opens LoginActivity after a short
 * delay, and any other value shows an error alert.
 */
package com.king.klipking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.ServiceRequest;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetPasswordActivity extends AppCompatActivity {

    /**
     * Looked up once in onCreate and read later by the click listener and by the response
     * callback.
     */
    EditText currPassEditText, newPassEditText, confNewPassEditText;
    AppCompatButton changePassButton;
    /**
     * Account phone number taken from the PHONE Intent extra and sent as the phone request
     * parameter.
     */
    String phone;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_change_password);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.update_password);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.change_pass_title)).setText(R.string.set_new_pass);


        // If the launching Intent has no PHONE extra this is null, and that null goes into the
        // request parameters.
        phone = getIntent().getStringExtra("PHONE");

        currPassEditText = findViewById(R.id.input_current_password);
        newPassEditText = findViewById(R.id.input_new_password);
        confNewPassEditText = findViewById(R.id.input_new_password_conf);


        // The layout is shared with the change-password screen; the current-password field is
        // hidden because this request carries only the phone number and the new password.
        currPassEditText.setVisibility(View.GONE);
        changePassButton = findViewById(R.id.but_change_pass);

        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPass = newPassEditText.getText().toString();
                // Plain string equality: two empty fields also count as a match, so an empty
                // password reaches updatePass.
                if (newPass.equals(confNewPassEditText.getText().toString())) {
                    try {
                        // The button is passed on as the anchor view for the success Snackbar.
                        updatePass(changePassButton, newPass);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Helper.showErrorAlertWithMessage(getString(R.string.pass_dont_match), UserSetPasswordActivity.this);
                }
            }
        });
    }

    /**
     * Makes a request only when a connection is available; otherwise it shows the connection error
     * and returns. The progress dialog shown here is hidden again in the success branch, the non-1
     * branch and the network-error callback.
     */
    private void updatePass(final View view, final String newPass) throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("password", newPass);

            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            // Gson turns the envelope into a string, which is parsed again into the JSONObject
            // that the networking library takes as a body; a parse failure surfaces as this
            // method's JSONException.
            JSONObject obj = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            // With caching off and the reply taken only from the network, each click makes a fresh
            // server call.
            AndroidNetworking.post("https://www.example-host.example/app/appapi/set_new_password")
                    .addJSONObjectBody(obj)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject result) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // getInt throws JSONException when success is missing or not
                                // numeric, and that case is only logged below.
                                int success = result.getInt("success");
                                if (success == 1) {
                                    Helper.hideProgressDialog();
                                    Snackbar.make(view, R.string.pass_updated, Snackbar.LENGTH_LONG).show();
                                    newPassEditText.setText("");
                                    confNewPassEditText.setText("");
                                    // The 2000 ms delay keeps the Snackbar visible before
                                    // LoginActivity starts; finish() takes this screen off the
                                    // back stack, so Back does not return to it.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(UserSetPasswordActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 2000);
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), UserSetPasswordActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Helper.hideProgressDialog();
                            // Any transport or HTTP failure is shown to the user as a connection
                            // problem, while the error body, detail and code go to the log.
                            Helper.showInternetError(UserSetPasswordActivity.this);
                            Log.e("ERROR", "" + anError.getErrorBody());
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the system Back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
