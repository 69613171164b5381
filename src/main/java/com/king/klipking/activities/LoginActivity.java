/*
 * Login screen. It reads the country code, mobile number and password, and posts them as the
 * serviceRequest params to the login endpoint. On success it stores the returned user through
 * Helper, hands off to MainActivity.openHome and finishes. The forgot-password link instead starts
 * UserOtpVerifyActivity with a freshly generated six-digit code, the "-100" marker and the entered
 * number. One shared Helper progress dialog spans the request, and both response callbacks hide
 * it.
 */
package com.king.klipking.activities;

import android.content.Intent;
import android.os.Bundle;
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
import com.google.gson.Gson;
import com.king.klipking.MainActivity;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText countryCode, mobile, password;
    AppCompatButton loginButton;
    TextView forgotPassword;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login);
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose click reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        countryCode = findViewById(R.id.input_login_countrycode);
        mobile = findViewById(R.id.input_login_mobile);
        password = findViewById(R.id.input_login_password);
        loginButton = findViewById(R.id.but_login);
        forgotPassword = findViewById(R.id.forgot_password);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ccode = countryCode.getText().toString();
                String phone = mobile.getText().toString();
                String pass = password.getText().toString();
                // Only the length is checked, so a field holding just spaces, such as "  ", counts
                // as filled and is sent as it is.
                if (ccode.length() > 0 && phone.length() > 0 && pass.length() > 0) {
                    try {
                        userLogin(ccode, phone, pass);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Helper.showErrorAlertWithMessage(getString(R.string.all_fields_compulsory), LoginActivity.this);
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ccode = countryCode.getText().toString();
                String phone = mobile.getText().toString();
                // Forgot password needs only the country code and mobile number; the password
                // field is not read.
                if (ccode.length() > 0 && phone.length() > 0) {
                    // UserOtpVerifyActivity sends the OTP; user_id "-100" leads on to setting a new password.
                    Intent intent = new Intent(LoginActivity.this, UserOtpVerifyActivity.class);
                    intent.putExtra("OTP", Helper.generateRandomNumber(6));
                    intent.putExtra("user_id", "-100");
                    intent.putExtra("get_ccode", ccode);
                    intent.putExtra("get_phone", phone);
                    startActivity(intent);
                } else {
                    Helper.showErrorAlertWithMessage(getString(R.string.all_fields_compulsory), LoginActivity.this);
                }
            }
        });
    }

    /**
     * Builds {"serviceRequest":{"params":{"ccode":..,"mobile":..,"password":..}}} by serialising
     * AppRequest with Gson and re-parsing it as a JSONObject, which is the body type the
     * networking call takes. Without a connection it shows the internet error and sends nothing,
     * and no progress dialog is opened.
     */
    private void userLogin(String ccode, String phone, String pass) throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("ccode", ccode);
            params.put("mobile", phone);
            params.put("password", pass);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            JSONObject postData = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            // With no caching and network-only responses, each attempt reaches the server instead
            // of replaying an earlier reply.
            AndroidNetworking.post("https://www.app-backend.example/api/appapi/login")
                    .addJSONObjectBody(postData)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject result) {
                            Log.w("HEADERS", response.headers().toString());
                            // The dialog is hidden before branching, so it closes whether the
                            // login succeeds, is rejected or fails to parse.
                            Helper.hideProgressDialog();
                            try {
                                // Only success == 1 counts as a login; any other value shows the
                                // invalid-details alert. A missing "success" or "user" key throws
                                // JSONException, which is printed with no alert.
                                if (result.getInt("success") == 1) {
                                    User user = gson.fromJson(result.getJSONObject("user").toString(), User.class);
                                    // The user is saved before openHome, so on the next launch
                                    // MainActivity finds it and skips the login choice.
                                    Helper.saveUserDetails(LoginActivity.this, user);
                                    MainActivity.openHome(LoginActivity.this);
                                    // Finishing keeps Back on the intro or dashboard from
                                    // returning to the login form.
                                    finish();
                                } else {
                                    Helper.showErrorAlertWithMessage(getString(R.string.invalid_login_details), LoginActivity.this);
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
                            // Any failure that reaches onError, network or server, is shown with
                            // the same generic internet alert after the details are logged.
                            Helper.showInternetError(LoginActivity.this);
                        }
                    });
        } else {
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
