/*
 * Verifies a phone number with a one-time code carried in the launching intent. On creation it
 * starts the SMS retriever and, once that succeeds, asks the backend to send that same code by SMS
 * to the given country code and number. A broadcast receiver, registered only while the activity
 * is resumed, pulls the first six-digit run from an "otpMessage" broadcast into the input field.
 * Submitting compares the typed code with the intent's code. On a match, a "-100" user id leads to
 * password setup, and any other id goes through a verify request and then a profile fetch, which
 * stores the user and opens the intro or dashboard screen.
 */
package com.king.klipking.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.models.User;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects string extras under the case-sensitive keys "OTP", "user_id", "get_ccode" and
 * "get_phone"; user_id must be non-null by the time a matching code is submitted, because it is
 * dereferenced there.
 */
public class UserOtpVerifyActivity extends AppCompatActivity {


    AppCompatButton submitButton, cancelButton;
    User user;
    EditText otpEditText;
    /**
     * OTP is the expected code, both sent to the backend and compared on submit; get_ccode and
     * get_phone address the SMS; user_id picks the submit branch and keys the verify and profile
     * requests.
     */
    String phone, OTP, user_id, get_phone, get_ccode;
    TextView resendotp;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The SMS request is made only from the success callback, so it goes out after listening has
     * begun; if starting the retriever fails, the user sees a toast and no SMS is requested at
     * all.
     */
    private void getReadyToRetrieveSMS() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(UserOtpVerifyActivity.this,
                        "Waiting for the OTP to be retrieved...", Toast.LENGTH_SHORT).show();
                sendSms();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Toast.makeText(UserOtpVerifyActivity.this,
                        "Unable to start listening to OTP SMS", Toast.LENGTH_SHORT).show();
            }
        });
    }




    // Our handler for received Intents. This will be called whenever an Intent
    // with an action named "otpMessage" is broadcasted.

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");

            // If the message holds no six-digit run, the empty string is written, clearing
            // whatever the user had typed.
            String otp = extractDigits(message);

            otpEditText.setText(otp);


        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "otpMessage".
        registerReceiver(mMessageReceiver, new IntentFilter("otpMessage"));
    }

    @Override
    protected void onPause() {
        // Registration here and in onResume must stay paired: moving one call alone would leave
        // the receiver registered while paused, or make unregisterReceiver throw for a receiver
        // that is not registered.
        super.onPause();
        // Unregister since the activity is not visible
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otp_verify);
        OTP = getIntent().getStringExtra("OTP");
        user_id = getIntent().getStringExtra("user_id");
        phone = getIntent().getStringExtra("PHONE");
        get_ccode = getIntent().getStringExtra("get_ccode");
        get_phone = getIntent().getStringExtra("get_phone");
        resendotp = findViewById(R.id.resendotp);
        submitButton = findViewById(R.id.but_otp_submit);
        cancelButton = findViewById(R.id.but_otp_cancel);


        // Runs on every creation of the activity, so each new instance starts the retriever and
        // requests another SMS.
        getReadyToRetrieveSMS();

        otpEditText = findViewById(R.id.input_otp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpEditText.getText().toString();
                // Both the length and the exact match must hold: with OTP "048213", typing
                // "048213" passes, while "48213" fails the length test. Any other input is ignored
                // without feedback.
                if (otp.length() == 6 && otp.equals(OTP)) {

                    // "-100" marks a user who still has to set a password
                    if (user_id.equals("-100")) {
                        // The number goes on under the "PHONE" key, and finish() keeps this screen
                        // off the back stack.
                        Intent intent = new Intent(UserOtpVerifyActivity.this, UserSetPasswordActivity.class);
                        intent.putExtra("PHONE", get_phone);
                        startActivity(intent);
                        finish();
                    } else {
                        try {
                            // The JSONException can only come from building the request body
                            // inside verifyUser; network and server failures are reported through
                            // its callbacks instead.
                            verifyUser();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        resendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Restarts listening and sends another request carrying the same OTP value from
                // the intent; no new code is produced here.
                getReadyToRetrieveSMS();
            }
        });
    }

    /**
     * Catches the body-building JSONException from sendOTP so it can be called from the
     * retriever's success callback.
     */
    public void sendSms() {
        try {
            sendOTP(get_ccode, get_phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first run of six consecutive digits found anywhere in the text, or "" if there
     * is none. For "Your code is 482913." it returns "482913"; for "1234567" it returns "123456",
     * because find() stops at the first match.
     */
    public static String extractDigits(final String in) {
        final Pattern p = Pattern.compile("(\\d{6})");
        final Matcher m = p.matcher(in);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    /**
     * Wraps the parameters in a ServiceRequest inside an AppRequest, and Gson serialises them as
     * the JSON body. A success flag of 1 just closes the progress dialog; any other value shows an
     * update error, and a transport error shows the internet error. When there is no connection,
     * no dialog is opened and no request is sent.
     */
    private void sendOTP(String ccode, String mobile) throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);
            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("ccode", ccode);
            params.put("mobile", mobile);
            params.put("otp", OTP);
            params.put("otp_sign", Helper.getOTPSignature(this));
            request.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);
            Gson gson = new Gson();

            // Gson output is re-parsed into a JSONObject for the request builder; this parse is
            // the source of the declared JSONException.
            JSONObject postData = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.app-backend.example/api/appapi/send_otp_android")
                    .addJSONObjectBody(postData)
                    .doNotCacheResponse().getResponseOnlyFromNetwork()
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response response, JSONObject jsonObject) {
                    Log.w("HEADERS", response.headers().toString());
                    Log.e("SERV_RESP", jsonObject.toString());
                    try {
                        // getInt throws when "success" is absent or not numeric, which lands in
                        // the catch below.
                        if (jsonObject.getInt("success") == 1) {
                            Helper.hideProgressDialog();
                        } else {
                            Helper.hideProgressDialog();
                            Helper.showErrorAlertWithMessage(getString(R.string.update_error), UserOtpVerifyActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onError(ANError anError) {
                    Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                    Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                    Log.e("ERROR", anError.getErrorCode() + "");
                    Helper.hideProgressDialog();
                    Helper.showInternetError(UserOtpVerifyActivity.this);
                }
            });
        } else {
            Helper.showInternetError(this);
        }
    }

    /**
     * Posts user_id with verify_status "1" at IMMEDIATE priority. The dialog is closed before the
     * response is examined, so it goes away on every response outcome, and only a success
     * continues to getUserProfile.
     */
    private void verifyUser() throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);
            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("verify_status", "1");
            request.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);
            Gson gson = new Gson();

            JSONObject postData = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.app-backend.example/api/appapi/verify_otp")
                    .addJSONObjectBody(postData)
                    .doNotCacheResponse().getResponseOnlyFromNetwork().setPriority(Priority.IMMEDIATE)
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response response, JSONObject jsonObject) {
                    Log.w("HEADERS", response.headers().toString());
                    Helper.hideProgressDialog();
                    try {
                        if (jsonObject.getInt("success") == 1) {
                            // The snackbar is anchored to the submit button; a missing
                            // "response_message" throws and falls to the outer catch, which shows
                            // the generic error instead of fetching the profile.
                            Snackbar.make(submitButton, jsonObject.getString("response_message"), Snackbar.LENGTH_LONG).show();
                            try {
                                getUserProfile();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Helper.showErrorAlertWithMessage(getString(R.string.error), UserOtpVerifyActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helper.showErrorAlertWithMessage(getString(R.string.error), UserOtpVerifyActivity.this);
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Helper.hideProgressDialog();
                    Helper.showInternetError(UserOtpVerifyActivity.this);
                    Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                    Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                    Log.e("ERROR", anError.getErrorCode() + "");
                }
            });
        } else {
            Helper.showInternetError(this);
        }
    }

    /**
     * Opens no progress dialog of its own, though its callbacks still call hideProgressDialog. On
     * success it stores the returned user and leaves this screen; a non-success flag is reported
     * as an internet error rather than with a server message.
     */
    private void getUserProfile() throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            ServiceRequest request = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            request.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(request);
            Gson gson = new Gson();

            JSONObject postData = new JSONObject(gson.toJson(appRequest));
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.app-backend.example/api/appapi/get_user")
                    .addJSONObjectBody(postData)
                    .doNotCacheResponse().getResponseOnlyFromNetwork().setPriority(Priority.IMMEDIATE)
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response response, JSONObject jsonObject) {
                    Log.w("HEADERS", response.headers().toString());
                    try {
                        if (jsonObject.getInt("success") == 1) {
                            Helper.hideProgressDialog();
                            JSONObject userObj = jsonObject.getJSONObject("user");
                            // The "user" object is mapped onto User by Gson and saved through
                            // Helper before any navigation, so the next screen can read the stored
                            // details.
                            User updatedUser = new Gson().fromJson(userObj.toString(), User.class);
                            Helper.saveUserDetails(UserOtpVerifyActivity.this, updatedUser);

                            SharedPreferences intro_s = getSharedPreferences("INTRO", Context.MODE_PRIVATE);
                            // FIRST defaults to true when the INTRO preference has never been
                            // written, so the intro screen is chosen then; this code only reads
                            // the flag and never changes it.
                            boolean FIRST = intro_s.getBoolean("FIRST", true);

                            if (FIRST) {
                                Intent i = new Intent(UserOtpVerifyActivity.this, IntroNewActivity.class);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(UserOtpVerifyActivity.this, DashboardActivity.class);
                                startActivity(i);
                            }
                            // Finishing after either start means the back button does not return
                            // to the code entry screen.
                            finish();
                        } else {
                            Helper.hideProgressDialog();
                            Helper.showInternetError(UserOtpVerifyActivity.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onError(ANError anError) {
                    Helper.hideProgressDialog();
                    Helper.showInternetError(UserOtpVerifyActivity.this);
                    Log.e("ERROR", String.valueOf(anError.getErrorBody()));
                    Log.e("ERROR", String.valueOf(anError.getErrorDetail()));
                    Log.e("ERROR", anError.getErrorCode() + "");
                }
            });
        } else {
            Helper.showInternetError(this);
        }
    }


}
