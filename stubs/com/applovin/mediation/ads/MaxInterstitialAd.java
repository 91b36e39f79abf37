// Stand-in for AppLovin MAX's MaxInterstitialAd. No ad service behind it: loadAd fills
// (onAdLoaded), showAd runs onAdDisplayed, the revenue listener's onAdRevenuePaid, then onAdHidden;
// all callbacks are posted to the main looper (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends MaxFullscreenAd {

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
