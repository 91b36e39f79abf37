/*
 * Serves rewarded video from an ordered list of unit ids, loading one id at a time until one
 * succeeds. A load failure moves to the next id and retries after the short retryDelay; after the
 * last id fails, it wraps to the first and waits failDelay. Otherwise it follows the same flow as
 * GoogleRewardedVideo for loading, show caps, reward reporting and reload delays, while getKey
 * reports the id now being tried. A closed ad rewinds to the first id, whereas a show failure
 * retries the same id.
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

/**
 * Google Rewarded Video 多 unitId 瀑布流
 */
public class GoogleWaterfallVideo implements SplashAd {

    /**
     * Must hold at least one id, since resetWaterfall reads unitIds[0] in the constructor;
     * GoogleAds builds this class only with a non-empty list.
     */
    private final String[] unitIds;
    /**
     * Cursor into unitIds; currentUnitId always equals unitIds[waterfallIndex], because both are
     * changed together.
     */
    private volatile int waterfallIndex = 0;
    private volatile String currentUnitId;

    private volatile RewardedAd rewardedAd = null;
    private volatile RewardItem reward = null;
    private volatile boolean loading = false;
    private volatile int showCount = 0;

    private final Activity activity;

    public GoogleWaterfallVideo(Activity activity, String[] unitIds) {
        this.activity = activity;
        this.unitIds = unitIds;
        resetWaterfall();
        Logger2.debug("[SDK] 创建GVideo:" + getKey());
        load();
    }

    /**
     * 前进一步；到底时重置并返回 true（需大间隔），否则 false
     */
    private boolean advanceWaterfall() {
        // With three ids, a failure at index 0 moves to 1 and returns false; a failure at index 2
        // wraps to 0 and returns true.
        if (waterfallIndex < unitIds.length - 1) {
            waterfallIndex++;
            currentUnitId = unitIds[waterfallIndex];
            return false;
        }
        resetWaterfall();
        return true;
    }

    private void resetWaterfall() {
        waterfallIndex = 0;
        currentUnitId = unitIds[0];
    }

    public void preload() {
        // The caps are checked on every attempt, including between waterfall steps.
        if (showCount >= GoogleAds.maxVideoTimes) {
            Logger2.debug("GVideo is max times:" + showCount);
            return;
        }
        if (GoogleAds.isVideoLimited()) {
            Logger2.debug("GVideo is max daily times");
            return;
        }
        if (!loading && !isReady()) {
            Logger2.debug("GVideo preloadAdVideo:" + getKey());
            loading = true;
            // Loads the id under the cursor at call time; the cursor moves only in the failure
            // callback.
            RewardedAd.load(activity, getKey(), GoogleAds.createAdRequest(activity), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Logger2.debug("[SDK] GVideo load fail:" + getKey());
                    rewardedAd = null;
                    loading = false;
                    AdSdk.refreshVideoState();
                    AdSdk.logEventWithValue("M_V_LOAD_F", 1.0F);
                    // atEnd chooses the delay: retryDelay (1000 ms) before the next id in a pass,
                    // or failDelay after a whole pass has failed.
                    boolean atEnd = advanceWaterfall();
                    int delay = atEnd ? GoogleAds.failDelay : GoogleAds.retryDelay;
                    AdSdk.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Goes through load, so the retry runs on the main thread and checks
                            // the caps again.
                            load();
                        }
                    }, delay);
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    Logger2.debug("[SDK] GVideo load success:" + getKey());
                    rewardedAd = ad;
                    loading = false;
                    AdSdk.refreshVideoState();
                    AdSdk.logEventWithValue("M_V_LOAD_S", 1.0F);
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            Logger2.debug("[SDK] GVideo show success:" + getKey());
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Logger2.debug("[SDK] GVideo show fail:" + getKey());
                            AdSdk.sendVideoShowCb(false);
                            // The cursor is left unchanged, so the reload tries the same id that
                            // had just loaded.
                            rewardedAd = null;
                            reward = null;
                            AdSdk.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load();
                                }
                            }, GoogleAds.videoCompleteDelay);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Logger2.debug("[SDK] GVideo close:" + getKey());
                            AdSdk.sendVideoShowCb(reward != null);
                            rewardedAd = null;
                            reward = null;
                            // After a completed display, the next load starts again from the first
                            // id in the list.
                            resetWaterfall();
                            AdSdk.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load();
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
            // Counted before display, so a failed show still uses up one of the maxVideoTimes
            // slots.
            showCount++;
            SpecialsBridge.rewardedAdShow(rewardedAd, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Logger2.debug("[SDK] GVideo onRewarded:" + getKey());
                    reward = rewardItem;
                }
            });
            AdSdk.logEventWithValue("M_V_SHOW", 1.0F);
            GoogleAds.notifyVideoShown();
        }
    }

    @Override
    public boolean isReady() {
        return rewardedAd != null;
    }

    @Override
    public String getKey() {
        // Changes as the waterfall advances, so the key names the id currently loading or loaded.
        return currentUnitId;
    }

    @Override
    public void load() {
        // Keeps loads and cursor changes on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            preload();
        } else {
            AdSdk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    preload();
                }
            });
        }
    }

    @Override
    public String getType() {
        return "google";
    }
}
