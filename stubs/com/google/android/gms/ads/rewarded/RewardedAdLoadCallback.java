/*
 * Stand-in for Google Mobile Ads' RewardedAdLoadCallback: the result of RewardedAd.load, delivered
 * on the main looper.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
