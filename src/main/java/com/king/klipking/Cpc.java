/*
 * Application class that, at startup, applies the user's saved language and then sets up the
 * app-wide libraries: the Facebook SDK with app-event logging, a default-font interceptor, mobile
 * ads, and the AndroidNetworking client backed by a custom OkHttp client. It also logs the first
 * app signature and saves it through Helper for OTP use. changeLang, getLang and onCreate all read
 * the same locale preference key. The locale field that changeLang sets is what
 * onConfigurationChanged reapplies later.
 */
package com.king.klipking;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDexApplication;

import com.androidnetworking.AndroidNetworking;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.king.klipking.helpers.AppSignatureHelper;
import com.king.klipking.helpers.Helper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Cpc extends MultiDexApplication {

    public static ArrayList<AppCompatActivity> activeActivities = new ArrayList<>();

    /**
     * Stays null until changeLang gets a non-empty language, so onConfigurationChanged does
     * nothing while no choice has been saved.
     */
    private Locale locale = null;

    // method used for change configuration if locale changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after super so the stored choice is set again as the default locale after every
        // configuration change, whatever the new configuration says.
        if (locale != null) {
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.setLocale(locale);
            getBaseContext().createConfigurationContext(config);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reads with an empty default so that a first launch with no saved choice leaves the
        // system locale untouched, because changeLang ignores "".
        changeLang(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.locale_lang), ""));

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        //initializing fonts
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        //initializing admob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // This client serves every AndroidNetworking request, including the multipart video
        // upload. Timeouts are 30 s to connect, 60 s to read and 120 s to write.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();

        //initializing android networking
        AndroidNetworking.initialize(getApplicationContext(),okHttpClient);

        AppSignatureHelper appSignature = new AppSignatureHelper(this);
        ArrayList<String> signature = appSignature.getAppSignatures();

        // Only the first entry of the signature list is logged and saved.
        Log.e("OTP appSignature: ", signature.get(0));

        Helper.saveOTPSignature(getApplicationContext(),signature.get(0));
    }

    // method for change app language by using shared preference of language selected by user
    public void changeLang(String lang) {
        Configuration config = getBaseContext().getResources().getConfiguration();
        // An empty string means no language was chosen, so the configuration and the default
        // locale stay as they are.
        if (!"".equals(lang)) {
            Log.d("LANGGG", "Language: " + lang);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(getString(R.string.locale_lang), lang);
            editor.apply();
            // The value is read back from preferences after apply(), so the locale is built from
            // what is stored, which is the same string just written.
            String defaultgLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.locale_lang), "");
            Log.d("LANGGG", "Language_NEW: " + defaultgLanguage);
            locale = new Locale(defaultgLanguage);
            Locale.setDefault(locale);
            config.setLocale(locale);
            getBaseContext().createConfigurationContext(config);
        }
    }

    // method for getting language of app by using shared preference of language selected by user
    public String getLang() {
        // Unlike the read in onCreate, this defaults to "en" when nothing is saved.
        String defaultgLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.locale_lang), "en");
        return defaultgLanguage;
    }
}
