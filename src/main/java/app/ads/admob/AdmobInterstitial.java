/*
 * Wraps one AdMob interstitial ad unit. It holds at most one ad, hands that ad to show, and
 * reloads by itself after each close, show failure or load failure. loadAd must run on the main
 * thread, so load posts it to the main handler when called from another thread. The volatile
 * fields interstitialAd and loading gate every new request. loadAd returns early while a request
 * is pending or an ad is held, once this instance has shown maxFullTimes ads, or while
 * GoogleAds.isFullLimited reports a limit. show uses the held ad, or reports failure through
 * AdSdk.sendInterstitialShowCb when none is ready.
 */
package app.ads.admob;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;

import app.sdk.AdSdk;
import app.sdk.Logger2;

public class AdmobInterstitial extends AdListener implements app.sdk.InterstitialAd {
  private final String adUnitId;
  private final Activity activity;
  /**
   * Non-null from a successful load until the ad appears, fails to show or is dismissed. isLoaded
   * reads only this field.
   */
  private volatile InterstitialAd interstitialAd = null;
  private volatile boolean loading = false;
  /**
   * Counts show calls that had an ad ready. It is never reset here, so once it reaches
   * GoogleAds.maxFullTimes this instance stops loading.
   */
  private volatile int showCount = 0;

  public AdmobInterstitial(Activity activity, String id) {
    this.adUnitId = id;
    this.activity = activity;
    Logger2.debug("GInterstitial create");
    load();
  }

  @Override
  public String getKey() {
    return adUnitId;
  }

  @Override
  public void load() {
    // Comparing loopers tells whether the caller is already on the main thread. If so the load
    // starts at once; otherwise it is queued.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      loadAd();
    } else {
      AdSdk.getMainHandler()
          .post(
              new Runnable() {
                @Override
                public void run() {
                  loadAd();
                }
              });
    }
  }

  public void loadAd() {
    // Retries are posted only from load and show callbacks. After any early return here no request
    // is made, so no further retry is scheduled either.
    if (showCount >= GoogleAds.maxFullTimes) {
      Logger2.debug("GIntersitial is max times:" + showCount);
      return;
    }
    if (GoogleAds.isFullLimited()) {
      Logger2.debug("GIntersitial is daily max times");
      return;
    }
    // Blocks a second request while one is pending, and a replacement while an ad is still waiting
    // to be shown.
    if (loading || isLoaded()) {
      return;
    }
    AdSdk.logEventWithValue("M_F_LOAD", 1);
    loading = true;
    InterstitialAd.load(
        activity,
        adUnitId,
        GoogleAds.createAdRequest(activity),
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(@NonNull InterstitialAd ad) {
            Logger2.debug("GIntersitial load success, adId:" + adUnitId);
            interstitialAd = ad;
            loading = false;
            AdSdk.refreshInterstitialState();
            AdSdk.logEventWithValue("M_F_LOAD_S", 1);
            // The content callback is set on each newly loaded ad, so every ad carries its own
            // show, failure and close handling.
            interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Logger2.debug("GIntersitial show fail, adId:" + adUnitId);
                    // The ad is dropped and a fresh one is loaded after fullCompleteDelay; the
                    // caller is told that nothing was shown.
                    interstitialAd = null;
                    AdSdk.sendInterstitialShowCb(false);
                    AdSdk.getMainHandler()
                        .postDelayed(
                            new Runnable() {
                              @Override
                              public void run() {
                                load();
                              }
                            },
                            GoogleAds.fullCompleteDelay);
                  }

                  @Override
                  public void onAdShowedFullScreenContent() {
                    Logger2.debug("GIntersitial show success, adId:" + adUnitId);
                    // Clearing the ad as soon as it appears makes isLoaded false at once. The
                    // reload waits for the close callback.
                    interstitialAd = null;
                    AdSdk.logEventWithValue("AD_INTERSTITIAL_SHOW", 1);
                  }

                  @Override
                  public void onAdDismissedFullScreenContent() {
                    Logger2.debug("GIntersitial close, adId:" + adUnitId);
                    interstitialAd = null;
                    AdSdk.getMainHandler()
                        .postDelayed(
                            new Runnable() {
                              @Override
                              public void run() {
                                load();
                              }
                            },
                            GoogleAds.fullCompleteDelay);
                    // The caller gets true only when the ad is closed, not when it first appears.
                    AdSdk.sendInterstitialShowCb(true);
                    AdSdk.logEventWithValue("M_F_COMPLETE", 1);
                  }
                });
          }

          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Logger2.debug(
                "GIntersitial load fail, adId:" + adUnitId + ", err=" + loadAdError.getMessage());
            // Retries after failDelay until a load succeeds or a cap is hit.
            interstitialAd = null;
            loading = false;
            AdSdk.refreshInterstitialState();
            AdSdk.getMainHandler()
                .postDelayed(
                    new Runnable() {
                      @Override
                      public void run() {
                        load();
                      }
                    },
                    GoogleAds.failDelay);
            AdSdk.logEventWithValue("M_F_LOAD_F", 1);
          }
        });
  }

  @Override
  public boolean isLoaded() {
    return interstitialAd != null;
  }

  @Override
  public void show() {
    if (isLoaded()) {
      Logger2.debug("GIntersitial show, adId:" + adUnitId);
      // showCount rises before the SDK call, so a show that later fails still counts toward
      // maxFullTimes.
      showCount++;
      SpecialsBridge.interstitialAdShow(interstitialAd, activity);
      AdSdk.logEventWithValue("M_F_SHOW", 1);
      GoogleAds.notifyFullShown();
    } else {
      // With no ad ready the caller is told at once that nothing was shown. No load is started
      // from here.
      AdSdk.sendInterstitialShowCb(false);
    }
  }

  @Override
  public String getType() {
    return "google";
  }
}
