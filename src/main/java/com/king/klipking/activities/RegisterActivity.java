/*
 * Collects sign-up details, posts them as JSON to a registration endpoint, and on success opens
 * the OTP verification screen. onCreate wires the views, asks for SMS permissions, pre-fills a
 * stored referral code, creates a six-digit OTP and builds the country list used by the
 * country-code picker. The sign-up click checks the terms box and required fields, wraps the
 * values in ServiceRequest and AppRequest, turns them into JSON with Gson, and passes the result
 * to userReg. Typing a nine-character referral code calls getReferName, which shows the referrer's
 * name under the field.
 */
package com.king.klipking.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.king.klipking.Cpc;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.ServiceRequest;
import com.king.klipking.views.CityListDialog;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends ActivityManagePermission {

    /**
     * Created once in onCreate, sent to the server in the registration params and later passed to
     * the verification screen, so both sides receive the same value.
     */
    String OTP;
    /**
     * The email field is hidden in onCreate, yet its text is still read and sent as "email".
     */
    EditText regFName, regLName, regEmail, regPass, regPhone, regReferCode;
    TextView countryCode, referbyname, termstext;
    Toolbar toolbar;
    CheckBox termscheck;

    /**
     * Each entry has the form "Name (+code)"; the picker callback cuts the digits back out of that
     * form, so a change to the format here needs a matching change there.
     */
    List<String> countryNamesCodes = new ArrayList<>();
    /**
     * Filled on every sign-up click and read again in the delayed Runnable after a successful
     * registration, which runs after the input fields have been cleared.
     */
    String get_phone = "", get_ccode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.signup);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        regFName = findViewById(R.id.input_reg_fName);
        regLName = findViewById(R.id.input_reg_lName);
        regEmail = findViewById(R.id.input_reg_email);
        // Hidden here, so the request carries whatever the field happens to hold.
        regEmail.setVisibility(View.GONE);
        regPass = findViewById(R.id.input_reg_password);
        regPhone = findViewById(R.id.input_reg_mobile);
        regReferCode = findViewById(R.id.input_refer_code);
        countryCode = findViewById(R.id.input_reg_countrycode);
        referbyname = findViewById(R.id.referbyname);
        termstext = findViewById(R.id.termstext);
        termscheck = findViewById(R.id.termscheck);

        // Requests READ_SMS and RECEIVE_SMS as the screen opens; see askPermission for what each
        // outcome does.
        askPermission();

        // The referral code field is only pre-filled when a referral code has been stored.
        if (Helper.getReferredBy(this) != null) {
            regReferCode.setText(Helper.getReferredBy(this));
        }

        // A new activity instance starts with OTP null, so every creation, including a recreation,
        // draws a fresh six-digit code.
        if(OTP == null){
            OTP = Helper.generateRandomNumber(6);
        }

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Maps each supported region to "display name (+dialing code)", with the name in the app's
        // language from Cpc; for example, region "DE" in an English locale gives "Germany (+49)".
        for (String code : getSupportedRegions(phoneNumberUtil)){
            // Concatenating with "" turns the int dialing code into a String.
            String dialingCode = "" + phoneNumberUtil.getCountryCodeForRegion(code);
            String displayCountryName = getRegionDisplayName(code, new Locale(((Cpc)getApplicationContext()).getLang()));
            countryNamesCodes.add(displayCountryName + " (+" + dialingCode + ")");
        }


        countryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is copied into a new array on each click because CityListDialog takes
                // an array.
                String[] simpleArray = new String[countryNamesCodes.size()];
                countryNamesCodes.toArray(simpleArray);
                CityListDialog cd = new CityListDialog(
                        RegisterActivity.this, simpleArray, selectedCode -> {
                    // For "Germany (+49)", start points at "(", start + 2 skips "(+", and end
                    // stops before ")", which leaves "49".
                    int start = selectedCode.indexOf("(");
                    int end = selectedCode.indexOf(")");
                    selectedCode = selectedCode.substring(start + 2, end);
                    // The view shows only the digits, and that is what the sign-up click reads
                    // into get_ccode.
                    RegisterActivity.this.countryCode.setText(selectedCode);
                });
                cd.show();
            }
        });

        AppCompatButton signUpButton = findViewById(R.id.but_sign_up);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                String firstname = regFName.getText().toString();
                String lastname = regLName.getText().toString();
                String email = regEmail.getText().toString();
                String password = regPass.getText().toString();
                get_phone = regPhone.getText().toString();
                get_ccode = countryCode.getText().toString();
                String refercode = regReferCode.getText().toString();


                // The terms check runs first; only after it passes are the required fields
                // checked, each with its own alert message.
                if(termscheck.isChecked()) {


                    // Only emptiness is tested, so a value made of spaces passes; email and
                    // referral code are optional.
                    if (firstname.length()>0 && lastname.length() > 0 &&
                            password.length() > 0 && get_phone.length() > 0 && get_ccode.length() > 0) {

                        // The params end up nested inside ServiceRequest, which sits inside
                        // AppRequest; Gson serialises that structure and the result is parsed
                        // again as a JSONObject body.
                        HashMap<String, String> params = new HashMap<>();

                        try {

                            params.put("firstname", firstname);
                            params.put("lastname", lastname);
                            params.put("email", email);
                            params.put("password", password);
                            params.put("ccode", get_ccode);
                            params.put("mobile", get_phone);
                            params.put("refercode", refercode);
                            params.put("otp", OTP);

                            ServiceRequest serviceRequest = new ServiceRequest();
                            serviceRequest.setParams(params);

                            AppRequest appRequest = new AppRequest();
                            appRequest.setServiceRequest(serviceRequest);

                            Gson gson = new Gson();

                            // If the Gson output cannot be parsed here, the exception is only
                            // logged and no request is sent.
                            JSONObject object = new JSONObject(gson.toJson(appRequest));

                            userReg(object, view);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else
                        Helper.showErrorAlertWithMessage(getString(R.string.all_fields_compulsory), RegisterActivity.this);
                } else
                    Helper.showErrorAlertWithMessage(getString(R.string.termstext), RegisterActivity.this);
            }
        });

        regReferCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lookup runs only when the text length becomes exactly 9; each edit that brings
                // it back to 9 sends another request, and codes of other lengths are never looked
                // up.
                if(s.length() == 9){
                    try {
                        getReferName(s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        termstext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click; it shows a bundled HTML asset in a WebView
                // with JavaScript enabled.
                final Dialog dialog = new Dialog(RegisterActivity.this);
                dialog.setContentView(R.layout.dialog_terms);
                dialog.setTitle("Terms & Conditions");

                WebView tncweb = dialog.findViewById(R.id.termsweb);
                tncweb.getSettings().setJavaScriptEnabled(true);
                tncweb.loadUrl("file:///android_asset/TCklipking.html");

                AppCompatButton dialogButton = dialog.findViewById(R.id.close);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // The full-screen size is applied to the dialog window after show().
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back, and the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void askPermission(){
        // If the user denies, a Snackbar anchored to the phone field asks for permission; if they
        // deny permanently, the system settings open instead.
        askCompactPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, new PermissionResult() {
            @Override
            public void permissionGranted() {}
            @Override
            public void permissionDenied() {
                Snackbar.make(regPhone,
                        "Give Permission To verify Mobile Number",
                        Snackbar.LENGTH_SHORT).show();
            }
            @Override
            public void permissionForeverDenied() {
                openSettingsApp(RegisterActivity.this);
            }
        });
    }

    /**
     * Checks connectivity, shows the progress dialog and posts the body with caching turned off.
     * When "success" is 1, it clears the form, reads "user_id", waits 3000 ms so the success
     * Snackbar can be seen, then opens UserOtpVerifyActivity and closes this screen. Any other
     * success value shows the server's "response_message". A network error hides the progress
     * dialog and shows the internet error.
     */
    private void userReg(JSONObject object, View v) {
        if (Helper.isInternetAvailable(RegisterActivity.this)) {

            Helper.showProgressDialog(RegisterActivity.this);

            AndroidNetworking.enableLogging();

            AndroidNetworking.post("https://www.videoapp.example/kk/appapi/register_user")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject result) {
                            Log.w("HEADERS", response.headers().toString());
                            Log.e("SERV_RESP", result.toString());
                            try {
                                // If "success" or a later key is missing, a JSONException is
                                // thrown, caught below and only logged.
                                if (result.getInt("success") == 1) {
                                    Helper.hideProgressDialog();
                                    Snackbar.make(v, R.string.reg_success, Snackbar.LENGTH_LONG).show();

                                    regFName.setText("");
                                    regLName.setText("");
                                    regEmail.setText("");
                                    regPass.setText("");
                                    regPhone.setText("");
                                    regReferCode.setText("");

                                    // Declared final so the delayed Runnable can capture it.
                                    final int userId = result.getInt("user_id");

                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(RegisterActivity.this, UserOtpVerifyActivity.class);
                                            intent.putExtra("OTP", OTP);
                                            // The user id, code and phone are all passed as String
                                            // extras; appending "" converts the int.
                                            intent.putExtra("user_id", userId + "");
                                            intent.putExtra("get_ccode", get_ccode + "");
                                            intent.putExtra("get_phone", get_phone + "");
                                            startActivity(intent);
                                            // finish() takes registration off the back stack, so
                                            // Back from the verification screen does not return to
                                            // this form.
                                            finish();
                                        }
                                    }, 3000);

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(result.getString("response_message"), RegisterActivity.this);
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
                            // handle error
                            Helper.showInternetError(RegisterActivity.this);

                        }
                    });
        } else {
            Helper.showInternetError(RegisterActivity.this);
        }

    }

    /**
     * Posts the code as "refer_code" in the same AppRequest wrapper. When "success" is 1, it shows
     * the user's firstname and lastname joined by a space in referbyname; otherwise it shows the
     * generic error alert. A network error only shows the internet error. Both request paths skip
     * Helper.showProgressDialog.
     */
    private void getReferName(String referrer) throws JSONException {
        if (Helper.isInternetAvailable(RegisterActivity.this)) {

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();

            params.put("refer_code", referrer);

            serviceRequest.setParams(params);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            JSONObject object = new JSONObject(gson.toJson(appRequest));
            Log.d("getAppSettings", object.toString());

            AndroidNetworking.enableLogging();

            AndroidNetworking.post("https://www.videoapp.example/kk/appapi/get_refer_name")
                    .addJSONObjectBody(object)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject result) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                               if (result.getInt("success") == 1) {

                                    JSONObject userObj = result.getJSONObject("user");

                                    String fname = userObj.getString("firstname");
                                    String lname = userObj.getString("lastname");

                                    referbyname.setText(fname + " " + lname);


                                }else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), RegisterActivity.this);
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
                            // handle error
                            Helper.showInternetError(RegisterActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(RegisterActivity.this);
        }
    }

    // Looked up by reflection so either method name of the phone number library works
    private Set<String> getSupportedRegions(PhoneNumberUtil phoneUtil) {
        // Any failure during the reflective call, including the unchecked cast, ends in the outer
        // catch and returns an empty set, which leaves the country picker list empty.
        try {
            try {
                return (Set<String>) phoneUtil.getClass()
                        .getMethod("getSupportedRegions").invoke(phoneUtil);
            } catch (NoSuchMethodException e) {
                // Reached only when getSupportedRegions does not exist on the class.
                return (Set<String>) phoneUtil.getClass()
                        .getMethod("getSupportedCountries").invoke(phoneUtil);
            }
        } catch (Exception e) {
            return new HashSet<String>();
        }
    }

    /**
     * Returns "" for null, for "ZZ" (unknown region) and for "001" (non-geographic numbers); any
     * other code is shown as its country name in the given locale, for example "FR" in English
     * gives "France".
     */
    public String getRegionDisplayName(String isoCode, Locale languageCode) {
        if (isoCode == null || isoCode.equals("ZZ") || isoCode.equals("001")) {
            return "";
        }
        return new Locale("", isoCode).getDisplayCountry(languageCode);
    }
}
