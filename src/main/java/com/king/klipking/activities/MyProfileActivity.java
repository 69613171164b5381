/*
 * Hosts ProfileFragment in profileContainer and receives a toolbar through onInitialised. The
 * toolbar becomes the action bar with an up arrow, which onOptionsItemSelected turns into a back
 * press. An interstitial ad is requested on creation and shown as soon as it loads; a failed load
 * only shows a toast.
 */
package com.king.klipking.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.king.klipking.R;
import com.king.klipking.fragments.ProfileFragment;

public class MyProfileActivity extends AppCompatActivity implements
        ProfileFragment.OnProfileFragmentInteractionListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.profileContainer, new ProfileFragment()).
                commit();

        // The ad gates nothing on this screen; nothing waits on these callbacks.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_PROFILE_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(MyProfileActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private InterstitialAd mInterstitialAd;

    @Override
    public void onInitialised(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow arrives as android.R.id.home and is handled as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
