// Stand-in for what AppLovin MAX's two full-screen ads share (MaxInterstitialAd, MaxRewardedAd).
// No ad service behind it: loadAd fills (onAdLoaded) unless a subclass's test-only switch says the
// load fails (onAdLoadFailed); showAd runs onAdDisplayed, the revenue listener's onAdRevenuePaid,
// then onAdHidden, with the subclass's own callbacks around the revenue; all callbacks are posted
// to the main looper.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /** Whether this load fails; only MaxRewardedAd has a test-only switch for it. */
    boolean takeFailure() {
        return false;
    }

    /** The show's own callbacks before the revenue is paid. */
    void beforeRevenue(MaxAd ad) {
    }

    /** The show's own callbacks after the revenue is paid, before the ad is hidden. */
    void afterRevenue(MaxAd ad) {
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        final boolean fail = takeFailure();
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (listener != null) {
                        listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
                    }
                    return;
                }
                loadedAd = new MaxAd(adUnitId, format);
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
            }
        });
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    if (listener != null) {
                        listener.onAdDisplayFailed(null, new MaxError(-23, "Ad not ready"));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                    beforeRevenue(ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                if (listener != null) {
                    afterRevenue(ad);
                    listener.onAdHidden(ad);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
