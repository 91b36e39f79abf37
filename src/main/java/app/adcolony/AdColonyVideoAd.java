/*
 * Loads and shows rewarded videos for one AdColony zone. It follows the same cycle as the
 * interstitial class: main-thread requests gated by the per-instance and daily caps, and delayed
 * reloads after close, expiry and fill failure. It also tracks whether the current play earned a
 * reward through AdColony's reward listener. The reward flag is set in onReward and reported to
 * AdSdk, then reset, when the ad closes. Shows and clicks are reported to AdColonyManager for the
 * daily limits.
 */
package app.adcolony;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.sdk.AdSdk;
import app.sdk.Logger2;
import app.sdk.SplashAd;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

/**
 * AdColony 激励广告
 */

public class AdColonyVideoAd extends AdColonyInterstitialListener implements SplashAd,AdColonyRewardListener {
    private final Activity activity;
    private final String zoneId;
    /**
     * Set only by onReward and reset in onClosed, so each close reports just that play's reward.
     */
    private volatile boolean rewarded = false;
    private volatile boolean loading = false;
    /**
     * Never reset, so this instance stops requesting once it reaches maxVideoTimes.
     */
    private volatile int shownCount = 0;
    /**
     * The filled ad; it is cleared on close, expiry and fill failure so that the next requestAd
     * passes its isReady gate.
     */
    private volatile AdColonyInterstitial interstitial = null;
    private AdColonyAdOptions options;
    public AdColonyVideoAd(Activity activity, String zoneId) {
        this.activity = activity;
        this.zoneId = zoneId;
        Logger2.debug("[SDK] ADCVideo create :" + this.zoneId);
        this.options = new AdColonyAdOptions();
        this.load();
    }

    @Override
    public String getType() {
        return "adcolony";
    }


    @Override
    public void load() {
        // requestAd always runs on the main thread, so its loading check and set are never run by
        // two threads at once.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.requestAd();
        } else {
            AdSdk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AdColonyVideoAd.this.requestAd();
                }
            });
        }
    }

    @Override
    public String getKey() {
        return this.zoneId;
    }

    @Override
    public void show() {
        // When no ready ad exists, show returns without any callback, unlike the interstitial
        // class.
        if (this.isReady()) {
            this.shownCount ++;
            // AdColony has one global reward listener: the ad being shown takes it, so its reward
            // is credited to this zone.
            AdColony.setRewardListener(this);
            this.interstitial.show();
            AdSdk.logEventWithValue("A_V_SHOW", 1.0f);
            AdColonyManager.onVideoShown();
        }
    }

    @Override
    public boolean isReady() {
        // An expired ad counts as not ready, so requestAd replaces it.
        return this.interstitial != null && !this.interstitial.isExpired();
    }

    public void requestAd() {
        //判断当前播放次数是否最大
        if(shownCount >= AdColonyManager.maxVideoTimes) {
            Logger2.debug("ADCVideo is max times:" + shownCount);
            return;
        }
        //判断是否已经最大了
        if(AdColonyManager.isVideoLimited()){
            Logger2.debug("ADCVideo is max daily times");
            return;
        }
        // Prevents a second request while one is pending or while a valid ad is held.
        if (this.loading || this.isReady()) {
            return;
        }
        Logger2.debug("ADCVideo preloadAdVideo:" + this.zoneId);
        this.loading = true;
        this.interstitial = null;
        //此监听器接收来自广告请求的回调
        AdColony.requestInterstitial(zoneId, this, options);
        AdSdk.logEventWithValue("A_V_LOAD", 1.0f);
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        AdColonyManager.onVideoClicked();
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        Logger2.debug("[SDK] ADCVideo onClose:" + this.zoneId);
        // A user who closes before onReward fires gets false, and the flag resets before the next
        // play.
        AdSdk.sendVideoShowCb(this.rewarded);
        this.rewarded = false;
        // Clearing the ad lets the delayed load pass the isReady gate.
        this.interstitial = null;
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdColonyVideoAd.this.load();
            }
        }, AdColonyManager.delayCompleteVideoMs);
    }


    @Override
    public void onExpiring(AdColonyInterstitial ad) {
        // Expiry reloads after the completion delay, not after delayFailMs.
        this.loading = false;
        this.interstitial = null;
        AdSdk.refreshVideoState();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdColonyVideoAd.this.load();
            }
        }, AdColonyManager.delayCompleteVideoMs);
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
        // The ad is stored before refreshVideoState, so AdSdk sees isReady as true.
        this.interstitial = ad;
        this.loading = false;
        Logger2.debug("[SDK] ADCVideo Load Success:" + this.zoneId);
        AdSdk.refreshVideoState();
        //加载成功
        AdSdk.logEventWithValue("A_V_LOAD_S", 1.0f);
    }
    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        Logger2.debug("[SDK] ADCVideo Load Failed:" + this.zoneId);
        this.loading = false;
        this.interstitial = null;
        AdSdk.refreshVideoState();
        // A fill failure retries after delayFailMs rather than immediately.
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdColonyVideoAd.this.load();
            }
        }, AdColonyManager.delayFailMs);
        //加载失败
        AdSdk.logEventWithValue("A_V_LOAD_F", 1.0f);
    }

    @Override
    public void onReward(AdColonyReward reward) {
        // 奖励回调，记录已获得奖励
        Logger2.debug("[SDK] ADCVideo onRewarded:" + this.zoneId);
        // Read when the ad closes, and both a zone-level and a combined completion event are
        // logged.
        this.rewarded = true;
        AdSdk.logEventWithValue("A_V_COMPLETE", 1.0f);
        //组合事件
        AdSdk.logEventWithValue("AD_VIDEO_COMPLETE", 1.0f);
    }
}
