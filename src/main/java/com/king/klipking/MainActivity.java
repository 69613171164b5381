/*
 * Entry screen. It first stores any referral code found in the launch link's "code" query
 * parameter. Then, if a user is already stored, it goes straight on to the intro or the dashboard;
 * otherwise it shows buttons that open the login and sign-up screens. The referral code is saved
 * before the signed-in check, so it is kept even when the screen finishes at once. openHome is
 * shared with the login screen, which calls it after a successful login.
 */
package com.king.klipking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.king.klipking.activities.DashboardActivity;
import com.king.klipking.activities.IntroNewActivity;
import com.king.klipking.activities.LoginActivity;
import com.king.klipking.activities.RegisterActivity;
import com.king.klipking.helpers.Helper;

public class MainActivity extends AppCompatActivity {

    AppCompatButton loginButton, signUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A referral link (https://www.sample-shop.example/?code=...) opens the app here.
        Uri data = getIntent().getData();
        if (data != null && data.getQueryParameter("code") != null) {
            Helper.setReferredBy(this, data.getQueryParameter("code"));
        }

        if (Helper.getUser(this) != null) {
            openHome(this);
            // Finishing removes this screen from the back stack, so Back from the intro or
            // dashboard does not return here. The return also skips setContentView, so the buttons
            // are never looked up.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        loginButton = findViewById(R.id.but_login);
        signUpButton = findViewById(R.id.but_signup);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            }
        });
    }

    // As after OTP verification: the intro until it has been seen, else the dashboard.
    public static void openHome(Activity activity) {
        SharedPreferences intro_s = activity.getSharedPreferences("INTRO", Context.MODE_PRIVATE);
        // "FIRST" defaults to true, so the intro opens whenever the INTRO preferences hold no
        // value for it.
        boolean FIRST = intro_s.getBoolean("FIRST", true);
        if (FIRST) {
            activity.startActivity(new Intent(activity, IntroNewActivity.class));
        } else {
            activity.startActivity(new Intent(activity, DashboardActivity.class));
        }
    }
}
