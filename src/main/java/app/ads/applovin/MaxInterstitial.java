/*
 * Wraps one AppLovin MAX interstitial unit behind the app's InterstitialAd interface. MAX listener
 * callbacks become AdSdk state refreshes, analytics counters and EventDispatcher events. load()
 * moves each load request onto the main thread. A failed load schedules its own retry with a
 * capped exponential backoff. Closing an ad or failing to display it requests the next ad, and
 * AdSdk receives the show result through sendInterstitialShowCb.
 */
package app.ads.applovin;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import app.ads.core.EventDispatcher;
import app.sdk.AdSdk;
import app.sdk.InterstitialAd;
import app.sdk.Logger2;

import java.util.concurrent.TimeUnit;

/**
 * One instance per ad unit id. getKey returns that id, so dispatched events name the unit. The
 * first load starts in the constructor.
 */
public class MaxInterstitial implements MaxAdListener, InterstitialAd {

    private final Activity activity;
    private final MaxInterstitialAd interstitial;
    private final AppLovinSdk sdk;
    private final String adUnitId;
    /**
     * Counts consecutive load failures since the last success. It sets the retry delay in
     * onAdLoadFailed and is reset to 0 in onAdLoaded.
     */
    private int retryCount;

    public MaxInterstitial(AppLovinSdk sdk, MaxAdRevenueListener revenueListener, Activity activity, String adUnitId) {
        this.sdk = sdk;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.interstitial = new MaxInterstitialAd(this.adUnitId, sdk, activity);
        interstitial.setListener(this);
        interstitial.setRevenueListener(revenueListener);
        // 加载广告
        load();
    }
    @Override
    public String getKey() {
        return adUnitId;
    }

    @Override
    public String getType() {
        return "max";
    }

    @Override
    public void load() {
        // The two loopers match only on the main thread. From any other thread the request is
        // posted to AdSdk's main handler instead of running here.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            loadAd();
        } else {
            AdSdk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            });
        }
    }

    public void loadAd() {
        // Issues no request while an ad is ready, so the extra load() calls from the close,
        // display-failure and retry paths are harmless.
        if (!interstitial.isReady()) {
            AdSdk.logEventWithValue("MAX_F_LOAD", 1f);
            interstitial.loadAd();
        }
    }

    @Override
    public boolean isLoaded() {
        return interstitial.isReady();
    }

    @Override
    public void show() {
        // With no ad ready this does nothing, and no show callback reaches AdSdk.
        if (isLoaded()) {
            Logger2.debug("MAXFull show, adId:" + adUnitId);
            interstitial.showAd();
            AdSdk.logEventWithValue("MAX_F_SHOW", 1f);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Logger2.debug("MAXFull onAdLoaded, adId:" + adUnitId);
        AdSdk.refreshInterstitialState();
        AdSdk.logEventWithValue("MAX_F_LOAD_S", 1f);
        retryCount = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Logger2.debug("MAXFull Load Failed, adId:" + this.adUnitId + ", err=" + error);
        AdSdk.refreshInterstitialState();
        AdSdk.logEventWithValue("MAX_F_LOAD_F", 1f);
        retryCount += 1;
        // 指数退避
        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryCount)));
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delay);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        AdSdk.logEventWithValue("AD_INTERSTITIAL_SHOW", 1f);
        EventDispatcher.getInstance().dispatch(4, getKey());
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Logger2.debug("MAXFull Closed, adId:" + adUnitId);
        // The next ad is requested before AdSdk is told that the show finished with true.
        load();
        AdSdk.sendInterstitialShowCb(true);
        AdSdk.logEventWithValue("MAX_F_COMPLETE", 1f);
        EventDispatcher.getInstance().dispatch(6, getKey());
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Logger2.debug("MAXFull clicked:" + adUnitId);
        AdSdk.logEventWithValue("AD_INTERSTITIAL_CLICK", 1f);
        EventDispatcher.getInstance().dispatch(5, getKey());
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // A display failure tells the caller that nothing was shown, then reloads.
        AdSdk.sendInterstitialShowCb(false);
        load();
        AdSdk.refreshInterstitialState();
    }
}
