/*
 * Drives one rewarded video unit through IDLE, LOADING, READY and SHOWING, with SDK events
 * arriving through RewardedVideoDispatcher. loadAd starts a load only when the unit is idle or
 * ready without a cached video, and posts a 30 second timeout tagged with a counter value. That
 * timeout resets and reloads only if no newer load has started and the state is still LOADING. A
 * reward token is set when playback completes and checked when the video closes, to report whether
 * a reward was earned.
 */
package ads.mopub;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideos;

import app.sdk.AdSdk;
import app.sdk.Logger2;
import app.sdk.SplashAd;

import java.util.concurrent.atomic.AtomicInteger;

public class MoPubRewardedAd implements SplashAd {

    public enum VideoState {
        IDLE,
        LOADING,
        READY,
        SHOWING,
    }

    private final Activity activity;
    public final String adUnitId;
    /**
     * Volatile because callbacks write it on the main thread while isReady may read it from
     * another.
     */
    private volatile VideoState state;
    /**
     * Non-null only between onPlayComplete and the following onPlayClosed; only whether it is set
     * matters.
     */
    private volatile Object rewardToken;
    /**
     * Incremented on every load attempt, so each timeout task can tell whether it belongs to the
     * latest load.
     */
    private final AtomicInteger taskCounter;
    private final int closeDelay;
    private final int maxShows;

    private volatile int showCount = 0;

    private class LoadTimeoutTask implements Runnable {
        private final String adUnitId;
        private final int taskId;

        public LoadTimeoutTask(String adUnitId, int taskId) {
            this.adUnitId = adUnitId;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            // 当前taskcount = 原taskcount，说明没有触发新load
            // 当前view = 当前持有view,否则持有新view
            // 当前状态 = loading,否则有新load完成/新show等操作触发状态变化
            if (taskCounter.get() == taskId && adUnitId.equals(MoPubRewardedAd.this.adUnitId) && state == VideoState.LOADING) {
                Logger2.debug("MBVideo onLoadTimeout:" + adUnitId + " taskId:" + taskId);
                // The state goes to IDLE first; otherwise loadAd would return early because it is
                // still LOADING.
                setState(VideoState.IDLE);
                load();
            }
        }
    }

    public MoPubRewardedAd(Activity activity, String adUnitId, int closeDelay, int maxShows) {
        Logger2.debug("MBVideo create:" + adUnitId);
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.state = VideoState.IDLE;
        this.rewardToken = null;
        this.taskCounter = new AtomicInteger(0);
        this.closeDelay = closeDelay;
        this.maxShows = maxShows;

        // Registering maps this unit's id to this object in the shared dispatcher, replacing any
        // earlier object for that id. The same dispatcher is returned and set as the SDK listener
        // each time.
        MoPubRewardedVideos.setRewardedVideoListener(RewardedVideoDispatcher.register(adUnitId, this));
        load();

        if (MoPubManager.checkHealth) {
            // Same jitter as interstitials: the first check runs between 15 and 45 seconds, then
            // every 30 seconds.
            scheduleHealthCheck((int) ((Math.random() - 0.5) * 30 * 1000));
        }
    }

    @Override
    public boolean isReady() {
        // Both the local state and the SDK's cache must agree before a show is allowed.
        return this.state == VideoState.READY && MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    @Override
    public String getKey() {
        return adUnitId;
    }

    public void loadAd() {
        if (this.showCount >= this.maxShows) {
            Logger2.debug("MBVideo is max times:" + this.showCount);
            return;
        }
        if (state == VideoState.LOADING) {
            return;
        }
        if (state == VideoState.SHOWING) { // 弹出的时候load是不生效的
            return;
        }
        // A video the SDK already holds is marked READY without another request. This also catches
        // a READY state whose video is still cached.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            // 已缓存
            setState(VideoState.READY);
            return;
        }

        setState(VideoState.LOADING);

        // For example, the first load gets id 1. If a second load takes id 2 before task 1 fires,
        // task 1 sees counter 2 and does nothing.
        int id = taskCounter.incrementAndGet();
        AdSdk.getMainHandler().postDelayed(new LoadTimeoutTask(adUnitId, id), 30 * 1000);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        Logger2.debug("MBVideo loadRewardedVideo:" + adUnitId + " taskId:" + id);
    }

    boolean hasReward() {
        return rewardToken != null;
    }

    public void onLoaded() {
        Logger2.debug(" MBVideo onLoadSuccess:" + adUnitId);
        setState(VideoState.READY);
        AdSdk.refreshVideoState();
    }

    public void onStarted() {
    }

    public void onPlayClosed() {
        Logger2.debug(" MBVideo onPlayClosed:" + adUnitId);
        // Reports whether the reward was earned, then clears the token so the next show starts
        // without one.
        AdSdk.sendVideoShowCb(this.hasReward());
        setReward(null);
        setState(VideoState.IDLE);

        // Waits closeDelay milliseconds after a close before loading the next video.
        scheduleLoad(closeDelay);
    }

    public void onPlayComplete() {
        AdSdk.logEventWithValue("AD_VIDEO_COMPLETE", 1.0F);
        Logger2.debug(" MBVideo onPlayComplete:" + adUnitId);
        setReward(new Object());
    }

    public void onPlaybackError() {
        Logger2.debug(" MBVideo onPlaybackError:" + adUnitId);
        setState(VideoState.IDLE);
        // A playback error returns the unit to IDLE and retries after closeDelay, the same as
        // after a close.
        scheduleLoad(closeDelay);
    }

    public void onAdClicked() {
        AdSdk.logEventWithValue("AD_VIDEO_CLICK", 1.0F);
    }

    public void scheduleHealthCheck(int delay) {
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("MBVideo checkHealth:" + MoPubRewardedAd.this.adUnitId);
                scheduleHealthCheck(0);
                AdSdk.refreshVideoState();
                load();
            }
        }, delay + 30 * 1000);
    }

    @Override
    public void show() {
        if (isReady()) {
            Logger2.debug(" MBVideo showAdVideo:" + adUnitId);
            // The count rises before the SDK is asked to show, so it counts attempts that reached
            // the SDK.
            this.showCount++;
            setState(VideoState.SHOWING);
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
        } else {
            // A unit that is not ready reports failure to AdSdk at once.
            AdSdk.sendVideoShowCb(false);
        }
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

    public void onLoadFailed(MoPubErrorCode errorCode) {
        Logger2.debug(" MBVideo onLoadFail:" + adUnitId + ", errorCode=" + errorCode);
        setState(VideoState.IDLE);
        // A failed load waits the shared failDelay before retrying.
        scheduleLoad(MoPubManager.failDelay);
    }

    void scheduleLoad(int delay) {
        // The video state is refreshed now, and load runs after delay milliseconds on the main
        // handler.
        AdSdk.refreshVideoState();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delay);
    }

    public void setState(VideoState newState) {
        state = newState;
    }

    void setReward(Object reward) {
        this.rewardToken = reward;
    }

    @Override
    public String getType() {
        return "mopub";
    }
}
