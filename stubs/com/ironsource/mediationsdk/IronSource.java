// Stand-in for ironSource's IronSource entry class (mediation SDK), with only the statics the
// project calls. No ad service behind it: init makes rewarded video available, loads fill, and a
// show runs its callbacks in order (opened, show succeeded / started, impression, ended, rewarded,
// closed), each delivered on the main looper. Every show pays one impression of a small fixed
// revenue to the impression data listeners. Rewarded video refills by itself after it closes.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final double IMPRESSION_REVENUE = 0.002;

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<ImpressionDataListener>();
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The app key and activity are ignored here, unlike ironSource, where init connects to its
     * service with that key; only REWARDED_VIDEO gets anything, and interstitials become ready
     * only through loadInterstitial.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT unit : adUnits) {
            if (unit == AD_UNIT.REWARDED_VIDEO) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setRewardedVideoAvailable(true);
                    }
                });
            }
        }
    }

    /** No advertising id here (no Play services); the caller falls back to its own. */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    /**
     * The id is dropped here, unlike the real SDK, which keeps it to identify the user.
     */
    public static void setUserId(String userId) {
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    /**
     * Empty in this stub, unlike the real SDK, which uses the activity lifecycle calls.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Always reports a load in this stub, never a failure, and ignores the banner size.
     */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        post(new Runnable() {
            @Override
            public void run() {
                if (banner.getBannerListener() != null) {
                    banner.getBannerListener().onBannerAdLoaded();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static void showInterstitial() {
        final InterstitialListener l = interstitialListener;
        if (!interstitialReady) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                    }
                }
            });
            return;
        }
        interstitialReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onInterstitialAdOpened();
                    l.onInterstitialAdShowSucceeded();
                }
                payImpression("interstitial");
                if (l != null) {
                    l.onInterstitialAdClosed();
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        final RewardedVideoListener l = rewardedVideoListener;
        if (!rewardedVideoAvailable) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    }
                }
            });
            return;
        }
        setRewardedVideoAvailable(false);
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoAdStarted();
                }
                payImpression("rewarded_video");
                if (l != null) {
                    l.onRewardedVideoAdEnded();
                    l.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
                    l.onRewardedVideoAdClosed();
                }
                setRewardedVideoAvailable(true);
            }
        });
    }

    private static void setRewardedVideoAvailable(boolean available) {
        rewardedVideoAvailable = available;
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    private static void payImpression(String adUnit) {
        ImpressionData data = new ImpressionData(adUnit, "ironSource", "Default", IMPRESSION_REVENUE);
        for (ImpressionDataListener listener : new ArrayList<ImpressionDataListener>(impressionListeners)) {
            listener.onImpressionSuccess(data);
        }
    }
}
