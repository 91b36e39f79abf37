/*
 * Loads and shows interstitials for one AdColony zone, with the instance acting as its own request
 * listener. Each load moves to the main thread and passes three gates before requesting: the
 * per-instance show cap, the manager's daily cap, and no request in flight or ad already held. The
 * fill, no-fill, expiry and close callbacks reset the state, notify AdSdk, and schedule another
 * load after a delay read from AdColonyManager. The instance therefore keeps one ad ready until a
 * cap stops it, and show counts each play against both caps.
 */
package app.adcolony;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.sdk.AdSdk;
import app.sdk.InterstitialAd;
import app.sdk.Logger2;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

/**
 * AdColony 插屏广告
 */

public class AdColonyFullAd extends AdColonyInterstitialListener implements InterstitialAd {
    private final Activity activity;
    private final String zoneId;
    /**
     * True from the request until fill, no-fill or expiry; it blocks duplicate requests in
     * requestAd.
     */
    private volatile boolean loading = false;
    /**
     * Never reset, so this instance stops requesting once it reaches maxFullTimes.
     */
    private volatile int shownCount = 0;
    /**
     * The filled ad, cleared on close, expiry and fill failure so that the next requestAd passes
     * its isLoaded gate.
     */
    private volatile AdColonyInterstitial interstitial = null;

    private AdColonyAdOptions options;

    public AdColonyFullAd(Activity activity, String zoneId) {
        this.activity = activity;
        this.zoneId = zoneId;
        Logger2.debug("[SDK] ADCFull create :" + this.zoneId);
        this.options = new AdColonyAdOptions();
        // Starts the first load at construction; load() is also the reload entry point used
        // after close, expiry and fill failure.
        this.load();
    }

    @Override
    public String getType() {
        return "adcolony";
    }

    @Override
    public String getKey() {
        return this.zoneId;
    }

    @Override
    public void load() {
        // requestAd always runs on the main thread, so the loading check and set in it are never
        // run by two threads at once.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.requestAd();
        } else {
            AdSdk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AdColonyFullAd.this.requestAd();
                }
            });
        }
    }

    public void requestAd() {
        //判断当前次数
        if(shownCount >= AdColonyManager.maxFullTimes) {
            Logger2.debug("ADCFull is max times:" + shownCount);
            return;
        }
        //判断每天次数
        if(AdColonyManager.isFullLimited()){
            Logger2.debug("ADCFull is max daily times");
            return;
        }

        // Prevents a second request while one is pending or while a valid ad is held.
        if (this.loading || this.isLoaded()) {
            return;
        }
        Logger2.debug("ADCFull preloadAdVideo:" + this.zoneId);
        this.loading = true;
        // Drops any expired ad so that only the new fill can set it.
        this.interstitial = null;
        //此监听器接收来自广告请求的回调
        AdColony.requestInterstitial(zoneId, this, options);
        AdSdk.logEventWithValue("A_F_LOAD", 1.0f);

    }

    @Override
    public boolean isLoaded() {
        // An expired ad counts as not loaded, so requestAd will replace it.
        return this.interstitial != null && !this.interstitial.isExpired();
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        AdColonyManager.onFullClicked();
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        Logger2.debug("[SDK] ADCFull onClose:" + this.zoneId);
        // Reports the close to AdSdk with true; the expiry path and a show with no ready ad report
        // false.
        AdSdk.sendInterstitialShowCb(true);
        this.interstitial = null;
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdColonyFullAd.this.load();
            }
        }, AdColonyManager.delayCompleteFullMs);
        AdSdk.refreshInterstitialState();
    }


    @Override
    public void onExpiring(AdColonyInterstitial ad) {
        // Expiry also clears loading, so the delayed load can issue a fresh request.
        this.loading = false;
        this.interstitial = null;
        AdSdk.refreshInterstitialState();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdColonyFullAd.this.load();
            }
        }, AdColonyManager.delayCompleteFullMs);

        AdSdk.sendInterstitialShowCb(false);
    }

    @Override
    public void onLeftApplication(AdColonyInterstitial ad) {
        // 当用户 “离开应用” 时，会调用此方法，例如点击广告或下载应用。
    }

    @Override
    public void onOpened(@NonNull AdColonyInterstitial ad) {
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        // The ad is stored before AdSdk is told to refresh, so its state check sees isLoaded as
        // true.
        this.interstitial = ad;
        this.loading = false;
        Logger2.debug("[SDK] ADCFull onLoad Success:" + this.zoneId);
        AdSdk.refreshInterstitialState();
        //加载成功
        AdSdk.logEventWithValue("A_F_LOAD_S", 1.0f);
    }
    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        Logger2.debug("[SDK] ADCFull onLoad Failed:" + this.zoneId);
        this.loading = false;
        this.interstitial = null;
        AdSdk.refreshInterstitialState();
        // A fill failure retries after delayFailMs, 30 seconds by default, instead of at once.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdColonyFullAd.this.load();
            }
        }, AdColonyManager.delayFailMs);
        //加载失败
        AdSdk.logEventWithValue("A_F_LOAD_F", 1.0f);
    }

    @Override
    public void show() {
        if (this.isLoaded()) {
            // Counted on each call that finds a ready ad, together with the daily record in
            // onFullShown.
            this.shownCount ++;
            this.interstitial.show();
            AdSdk.logEventWithValue("A_F_SHOW", 1.0f);
            AdColonyManager.onFullShown();
        } else {
            // With no ready ad, the caller is told at once with false instead of waiting for a
            // close.
            AdSdk.sendInterstitialShowCb(false);
        }
    }
}
