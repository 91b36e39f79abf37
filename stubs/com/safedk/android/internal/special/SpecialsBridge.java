/*
 * Stand-in for SafeDK's SpecialsBridge, through which the project shows Google full-screen ads.
 * It hands each show on to the ad's own show method.
 */
package com.safedk.android.internal.special;

import android.app.Activity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class SpecialsBridge {
    public static void interstitialAdShow(InterstitialAd ad, Activity activity) {
        ad.show(activity);
    }

    public static void rewardedAdShow(RewardedAd ad, Activity activity,
            OnUserEarnedRewardListener listener) {
        ad.show(activity, listener);
    }
}
