package app.ads.applovin;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import app.ads.core.EventDispatcher;
import app.sdk.AdSdk;
import app.sdk.Logger2;
import app.sdk.SplashAd;

import java.util.concurrent.TimeUnit;

public class MaxRewarded implements MaxRewardedAdListener, SplashAd {

    private final AppLovinSdk sdk;
    private final Activity activity;

    /**
     * This flag is true from a request until onAdLoaded or onAdLoadFailed clears it. volatile
     * makes writes from one thread visible to reads on another.
     */
    private volatile boolean loading = false;
    /**
     * Set only by onUserRewarded, and read and reset in onAdHidden. A display failure leaves it
     * unchanged.
     */
    private volatile boolean rewarded = false;

    public final String adUnitId;
    private final MaxRewardedAd rewardedAd;
    private volatile int retryCount;

    public MaxRewarded(AppLovinSdk sdk, MaxAdRevenueListener revenueListener, Activity activity, String adUnitId) {
        this.sdk = sdk;
        this.activity = activity;
        this.adUnitId = adUnitId;

        rewardedAd = MaxRewardedAd.getInstance(adUnitId, sdk, activity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(revenueListener);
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

    @Override
    public void show(){
        if (isReady()) {
            rewardedAd.showAd();
            AdSdk.logEventWithValue("MAX_V_SHOW", 1f);
        }
    }

    @Override
    public boolean isReady() {
        return rewardedAd.isReady();
    }

    public void loadAd() {
        // Both conditions must hold. A pending request or an ad that is already ready makes this
        // call a no-op, so repeated load() calls send at most one request.
        if (!loading && !rewardedAd.isReady()) {
            loading = true;
            rewardedAd.loadAd();
            AdSdk.logEventWithValue("MAX_V_LOAD", 1f);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Logger2.debug("MAXVideo Load Success:"+adUnitId);
        loading = false;
        AdSdk.refreshVideoState();
        AdSdk.logEventWithValue("MAX_V_LOAD_S", 1f);
        retryCount = 0;
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

        Logger2.debug("MAXVideo Load Failed:"+this.adUnitId);
        // Clearing the flag before the retry is posted lets the delayed load() get past the guard
        // in loadAd.
        loading = false;
        AdSdk.refreshVideoState();
        AdSdk.logEventWithValue("MAX_V_LOAD_F", 1f);
        retryCount += 1;

        // Uses the same backoff as the interstitial: 2, 4, 8 and 16 s, then 32 s for the fifth and
        // every later consecutive failure.
        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5, retryCount)));
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delay);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Logger2.debug("MAXVideo show:" + adUnitId);
        EventDispatcher.getInstance().dispatch(1, getKey());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Logger2.debug("MAXVideo close:" + adUnitId);
        // Reports the flag before resetting it. A reward followed by a close gives true. A close
        // with no reward callback gives false.
        AdSdk.sendVideoShowCb(rewarded);
        rewarded = false;
        load();
        EventDispatcher.getInstance().dispatch(3, getKey());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A display failure always reports false and requests a new ad. It does not touch the
        // reward flag.
        AdSdk.sendVideoShowCb(false);
        load();
        AdSdk.refreshVideoState();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Logger2.debug("MAXVideo clicked:" + adUnitId);
        EventDispatcher.getInstance().dispatch(2, getKey());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        AdSdk.logEventWithValue("MAX_V_COMPLETE", 1f);
        AdSdk.logEventWithValue("AD_VIDEO_COMPLETE", 1f);
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        Logger2.debug("MAXVideo onRewarded:" + adUnitId);
        rewarded = true;
    }
}
