/*
 * Loads interstitials with the same gates as a single-unit loader: one pending request, one held
 * ad, a per-instance maxFullTimes cap and the GoogleAds limit. On failure it walks through a list
 * of ad unit ids. Each failed load moves to the next id, and a failure on the last id wraps back
 * to the first. Retries inside the list wait retryDelay, and a wrap waits failDelay. A dismissed
 * ad also resets to the first id, so each new cycle starts from the top of the list.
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

public class AdmobInterstitialRotation extends AdListener implements app.sdk.InterstitialAd {
  private final Activity activity;
  /**
   * The list must hold at least one id, because the constructor's resetAdUnit reads index 0.
   */
  private final String[] adUnitIds;
  private volatile InterstitialAd interstitialAd;
  /**
   * Set together with adIndex, only by nextAdUnit and resetAdUnit.
   */
  private volatile String currentAdUnitId;
  private volatile int adIndex;
  private volatile boolean loading = false;
  private volatile int showCount = 0;

  public AdmobInterstitialRotation(Activity activity, String[] adUnitIds) {
    this.activity = activity;
    this.adUnitIds = adUnitIds;
    resetAdUnit();
    load();
  }

  /** 切换到下一个 adUnitId，到最后一个再从第一个开始 */
  private boolean nextAdUnit() {
    // Example with three ids: failures at index 0 and 1 move to index 1 and 2 and return false. A
    // failure at index 2 resets to 0 and returns true.
    if (adIndex < adUnitIds.length - 1) {
      adIndex++;
      this.currentAdUnitId = adUnitIds[adIndex];
      return false;
    } else {
      resetAdUnit();
      return true;// 到最后了再从第一个开始
    }
  }

  /** 重置到第一个 adUnitId */
  private void resetAdUnit() {
    this.adIndex = 0;
    this.currentAdUnitId = adUnitIds[adIndex];
  }

  @Override
  public String getKey() {
    // Returns the id the next request will use, which can differ from the id of the held ad. show
    // logs the held ad's own id instead.
    return currentAdUnitId;
  }

  @Override
  public void load() {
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
    if (showCount >= GoogleAds.maxFullTimes) {
      Logger2.debug("GIntersitial is max times:" + showCount);
      return;
    }
    if (GoogleAds.isFullLimited()) {
      Logger2.debug("GIntersitial is daily max times");
      return;
    }
    if (loading || isLoaded()) {
      return;
    }
    AdSdk.logEventWithValue("M_F_LOAD", 1);
    loading = true;
    // The id is read when the request is made. The callbacks call getKey again, so their log lines
    // show whatever id is current when they run.
    InterstitialAd.load(
        activity,
        getKey(),
        GoogleAds.createAdRequest(activity),
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(@NonNull InterstitialAd ad) {
            Logger2.debug("GIntersitial load success, adId:" + getKey());
            interstitialAd = ad;
            loading = false;
            AdSdk.refreshInterstitialState();
            AdSdk.logEventWithValue("M_F_LOAD_S", 1);
            interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                  @Override
                  public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Logger2.debug("GIntersitial show fail, adId:" + getKey());
                    // The ad unit is left as is, so the reload after fullCompleteDelay uses the same
                    // id. The caller is told that nothing was shown.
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
                    Logger2.debug("GIntersitial show success, adId:" + getKey());
                    interstitialAd = null;
                    AdSdk.logEventWithValue("AD_INTERSTITIAL_SHOW", 1);
                  }

                  @Override
                  public void onAdDismissedFullScreenContent() {
                    Logger2.debug("GIntersitial close, adId:" + getKey());
                    interstitialAd = null;
                    // After an ad closes, the next cycle starts again at the first id, whichever
                    // id supplied this ad.
                    resetAdUnit();
                    AdSdk.getMainHandler()
                        .postDelayed(
                            new Runnable() {
                              @Override
                              public void run() {
                                load();
                              }
                            },
                            GoogleAds.fullCompleteDelay);
                    AdSdk.sendInterstitialShowCb(true);
                    AdSdk.logEventWithValue("M_F_COMPLETE", 1);
                  }
                });
          }

          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Logger2.debug(
                "GIntersitial load fail, adId:"
                    + getKey()
                    + ", err="
                    + loadAdError.getMessage());
            interstitialAd = null;
            loading = false;
            AdSdk.refreshInterstitialState();
            // 最后一个 adUnitId 失败后回到第一个，并用较长的延迟重试
            boolean canReset = nextAdUnit();
            AdSdk.getMainHandler()
                .postDelayed(
                    new Runnable() {
                      @Override
                      public void run() {
                        load();
                      }
                    },
                    canReset ? GoogleAds.failDelay : GoogleAds.retryDelay);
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
      Logger2.debug("GIntersitial show, adId:" + interstitialAd.getAdUnitId());
      // Counted before the SDK call, so a show that fails afterwards still counts toward
      // maxFullTimes.
      showCount++;
      SpecialsBridge.interstitialAdShow(interstitialAd, activity);
      AdSdk.logEventWithValue("M_F_SHOW", 1);
      GoogleAds.notifyFullShown();
    } else {
      // With no ad ready the caller is told at once that nothing was shown. No load is triggered
      // here.
      AdSdk.sendInterstitialShowCb(false);
    }
  }

  @Override
  public String getType() {
    return "google";
  }
}
