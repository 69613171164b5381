// Stand-in for Google Mobile Ads' rewarded video ad (an ad service, not rebuilt here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
    boolean isLoaded();

    void show();
}
