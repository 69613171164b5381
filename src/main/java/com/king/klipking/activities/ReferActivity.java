/*
 * Displays the signed-in user's referral code and lets them share it as a short Firebase Dynamic
 * Link. The code is read once in onCreate into refercode, and createlink puts it into the deep
 * link's query string, so the share button depends on onCreate having run. Link creation runs
 * asynchronously; on success the short link goes to the system share action as plain text. A
 * banner ad loads with the layout, and an interstitial is shown once it has loaded.
 */
package com.king.klipking.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;

public class ReferActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Kept so the shared link carries the same code shown on screen.
     */
    String refercode;

    TextView refer_code;
    AppCompatImageButton copy_code;
    AppCompatButton share_btn;
    private AdView mAdView;

    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referfriend);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Refer");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refer_code = findViewById(R.id.refer_code);
        copy_code = findViewById(R.id.copy_code);
        share_btn = findViewById(R.id.share_btn);

        refercode = Helper.getUser(this).getmy_refer_code();
        refer_code.setText(refercode);

        // Each tap starts a new link-creation request; there is no guard against repeated taps.
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createlink();
            }
        });


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Ad code
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Toast.makeText(ReferActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();

            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }


    /**
     * The Android parameters name the app package, so the link opens this app when it is
     * installed. The listener is bound to this activity, so it is dropped if the activity stops
     * before the link is ready.
     */
    public void createlink(){
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.sample-shop.example/?code=" + refercode))
                .setDomainUriPrefix("https://links.sample-shop.example")
                // Open links with this app on Android
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.king.klipking").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // When link creation fails the user gets the generic error.
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            // The preview link is only logged; only the short link is shared.
                            Uri flowchartLink = task.getResult().getPreviewLink();
                            Log.d("JORDAN DYNAMIC LINK", shortLink.toString());
                            Log.d("JORDAN DYNAMIC LINK", flowchartLink.toString());
                            // ACTION_SEND with no chooser lets the system pick, or ask, which app
                            // receives the text.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        } else {
                            Helper.showErrorAlertWithMessage(getString(R.string.error), ReferActivity.this);
                        }
                    }
                });
    }

    /**
     * Only passes the result to the superclass; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            // Returning true marks the up-arrow as handled, so the superclass is not asked.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
