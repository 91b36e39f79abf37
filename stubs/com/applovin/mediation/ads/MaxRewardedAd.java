// Stand-in for AppLovin MAX's MaxRewardedAd (one instance per ad unit id). No ad service behind it:
// loadAd fills (onAdLoaded), showAd runs onAdDisplayed, onRewardedVideoStarted, the revenue
// listener's onAdRevenuePaid, onRewardedVideoCompleted, onUserRewarded, then onAdHidden; all
// callbacks are posted to the main looper (see MaxFullscreenAd).
//
// Test-only switch: failNextLoads. While it is above 0, each loadAd takes one off it and is answered
// with onAdLoadFailed(adUnitId, MaxError) instead of a fill (to test the retry delay).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {

    /** Test-only: how many of the next loads (of any rewarded ad unit) fail. */
    public static int failNextLoads = 0;

    private static final Map<String, MaxRewardedAd> instances = new HashMap<String, MaxRewardedAd>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    boolean takeFailure() {
        if (failNextLoads > 0) {
            failNextLoads--;
            return true;
        }
        return false;
    }

    @Override
    void beforeRevenue(MaxAd ad) {
        ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad);
    }

    @Override
    void afterRevenue(MaxAd ad) {
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
        rewarded.onRewardedVideoCompleted(ad);
        rewarded.onUserRewarded(ad, new MaxReward());
    }
}
