/*
 * Wraps one rewarded ad unit: it loads an ad on the main thread, keeps at most one loaded ad,
 * shows it on request and reports through AdSdk whether the user earned the reward. The
 * constructor starts loading, and delayed posts restart it after each load failure, close or show
 * error. Loading stops once this instance has reached GoogleAds.maxVideoTimes shows or the shared
 * daily limit applies. The reward item captured while the ad plays is read when it closes to
 * decide the result.
 */
package app.ads.admob;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;

import app.sdk.AdSdk;
import app.sdk.Logger2;
import app.sdk.SplashAd;

public class GoogleRewardedVideo implements SplashAd {

    /**
     * Fixed for the object's lifetime and returned as its key.
     */
    public final String unitId;

    /**
     * Non-null means ready; cleared after a close or show failure so that preload fetches a fresh
     * ad.
     */
    private volatile RewardedAd rewardedAd = null;
    /**
     * Written by the reward listener while the ad plays and read on dismissal; cleared together
     * with the ad so the next show cannot report an old reward.
     */
    private volatile RewardItem reward = null;
    /**
     * Stops a second load from starting while one is in flight.
     */
    private volatile boolean loading = false;
    /**
     * Counts show calls for this instance only, against GoogleAds.maxVideoTimes; it is never
     * reset.
     */
    private volatile int showCount = 0;

    private final Activity activity;

    public GoogleRewardedVideo(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        Logger2.debug("[SDK] 创建GVideo:" + unitId);
        // Loading starts in the constructor.
        load();
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null;
    }

    @Override
    public String getKey() {
        return unitId;
    }

    @Override
    public String getType() {
        return "google";
    }

    @Override
    public void load() {
        // The SDK load and the state fields are touched on the main thread; calls from other
        // threads are posted to the main handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            preload();
        } else {
            AdSdk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    GoogleRewardedVideo.this.preload();
                }
            });
        }
    }

    public void preload() {
        // When a cap stops the load, no retry is scheduled, so the instance stays not ready until
        // load is called again.
        if (showCount >= GoogleAds.maxVideoTimes) {
            Logger2.debug("GVideo is max times:" + showCount);
            return;
        }
        if (GoogleAds.isVideoLimited()) {
            Logger2.debug("GVideo is max daily times");
            return;
        }
        if (!loading && !isReady()) {
            Logger2.debug("GVideo preloadAdVideo:" + unitId);
            loading = true;
            // loading is cleared in both callbacks, so the next preload can start another request.
            RewardedAd.load(activity, unitId, GoogleAds.createAdRequest(activity), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Logger2.debug("[SDK] GVideo load fail:" + unitId);
                    GoogleRewardedVideo.this.rewardedAd = null;
                    GoogleRewardedVideo.this.loading = false;
                    AdSdk.refreshVideoState();
                    // Retries after failDelay, which is at least 30000 ms once init has merged the
                    // config, going through load so the caps are checked again.
                    AdSdk.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GoogleRewardedVideo.this.load();
                        }
                    }, GoogleAds.failDelay);
                    AdSdk.logEventWithValue("M_V_LOAD_F", 1.0F);
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    Logger2.debug("[SDK] GVideo load success:" + unitId);
                    GoogleRewardedVideo.this.rewardedAd = ad;
                    GoogleRewardedVideo.this.loading = false;
                    AdSdk.refreshVideoState();
                    AdSdk.logEventWithValue("M_V_LOAD_S", 1.0F);
                    // Display callbacks are attached to each newly loaded ad before it can be
                    // shown.
                    GoogleRewardedVideo.this.rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Logger2.debug("[SDK] GVideo show success:" + unitId);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Logger2.debug("[SDK] GVideo show fail:" + unitId);
                            // A failed display reports false and schedules a reload after
                            // videoCompleteDelay, like a normal close.
                            AdSdk.sendVideoShowCb(false);
                            GoogleRewardedVideo.this.rewardedAd = null;
                            GoogleRewardedVideo.this.reward = null;
                            AdSdk.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GoogleRewardedVideo.this.load();
                                }
                            }, GoogleAds.videoCompleteDelay);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Logger2.debug("[SDK] GVideo close:" + unitId);
                            // Reports true only if onUserEarnedReward ran during this display.
                            AdSdk.sendVideoShowCb(GoogleRewardedVideo.this.reward != null);
                            GoogleRewardedVideo.this.rewardedAd = null;
                            GoogleRewardedVideo.this.reward = null;
                            AdSdk.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GoogleRewardedVideo.this.load();
                                }
                            }, GoogleAds.videoCompleteDelay);
                            AdSdk.logEventWithValue("M_V_COMPLETE", 1.0F);
                            AdSdk.logEventWithValue("AD_VIDEO_COMPLETE", 1.0F);
                        }
                    });
                }
            });
            AdSdk.logEventWithValue("M_V_LOAD", 1.0F);
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            // The count rises before display, so a show that then fails still uses up one of the
            // maxVideoTimes slots.
            showCount++;
            SpecialsBridge.rewardedAdShow(rewardedAd, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Logger2.debug("[SDK] GVideo onRewarded:" + unitId);
                    GoogleRewardedVideo.this.reward = rewardItem;
                }
            });
            AdSdk.logEventWithValue("M_V_SHOW", 1.0F);
            // Counts the show against the shared daily limit; when no ad is ready, show does
            // nothing.
            GoogleAds.notifyVideoShown();
        }
    }

}
