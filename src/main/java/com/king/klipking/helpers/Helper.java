package com.king.klipking.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.models.User;

import java.util.Random;

/**
 * Static helpers shared by the screens: the stored user and settings (default preferences, which
 * logout clears), the connection check, the one progress dialog and the alert dialogs.
 */
public class Helper {

    private static ProgressDialog progressDialog;

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    // Returns null when nobody is signed in.
    public static User getUser(Context ctx) {
        String json = prefs(ctx).getString("USER", null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void saveUserDetails(Context ctx, User user) {
        prefs(ctx).edit().putString("USER", new Gson().toJson(user)).apply();
    }

    public static boolean isInternetAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showProgressDialog(Context ctx) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(ctx);
        progressDialog.show();
    }

    // Shows the upload progress, e.g. 25 as "25%", in the dialog opened by showProgressDialog.
    public static void percentProgressDialog(int percent) {
        if (progressDialog != null) {
            progressDialog.setMessage(percent + "%");
        }
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void showErrorAlertWithMessage(String message, Context ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showInternetError(Context ctx) {
        showErrorAlertWithMessage(ctx.getString(R.string.internet_error), ctx);
    }

    // The OTP: a string of the given number of random digits.
    public static String generateRandomNumber(int digits) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // The referral code a referral link opened the app with; null when there was none.
    public static String getReferredBy(Context ctx) {
        return prefs(ctx).getString("REFERRED_BY", null);
    }

    public static void setReferredBy(Context ctx, String code) {
        prefs(ctx).edit().putString("REFERRED_BY", code).apply();
    }

    // The SMS Retriever hash is kept in its own file, so logout (which clears the default
    // preferences) does not lose it until the next app start.
    public static void saveOTPSignature(Context ctx, String signature) {
        ctx.getSharedPreferences("otp", Context.MODE_PRIVATE).edit().putString("OTP_SIGNATURE", signature).apply();
    }

    public static String getOTPSignature(Context ctx) {
        return ctx.getSharedPreferences("otp", Context.MODE_PRIVATE).getString("OTP_SIGNATURE", "");
    }

    public static void saveCurrentHourActivity(Context ctx, String count) {
        prefs(ctx).edit().putString("CURRENT_HOUR_ACTIVITY", count).apply();
    }

    public static String getWeb1(Context ctx) {
        return ctx.getString(R.string.web1_url);
    }

    public static String getWeb2(Context ctx) {
        return ctx.getString(R.string.web2_url);
    }

    public static String getVid3(Context ctx) {
        return ctx.getString(R.string.vid3_id);
    }
}
