// Stand-in for AppLovin MAX's MaxInterstitialAd. No ad service behind it: loadAd fills
// (onAdLoaded), showAd runs onAdDisplayed, the revenue listener's onAdRevenuePaid, then onAdHidden;
// all callbacks are posted to the main looper (see MaxFullscreenAd).
//
// Test-only switch: failNextLoads. While it is above 0, each loadAd takes one off it and is answered
// with onAdLoadFailed(adUnitId, MaxError) instead of a fill (to test the retry delay).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends MaxFullscreenAd {

    /** Test-only: how many of the next loads (of any interstitial ad unit) fail. */
    public static int failNextLoads = 0;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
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
}
