/*
 * One shared MoPub rewarded video listener routes each event, by ad unit id, to the
 * MoPubRewardedAd registered for that id. Events for ids that have no registered object are
 * dropped. A concurrent map holds the entries, so registering and looking up can happen on
 * different threads. Each handler only looks up the target and forwards the event.
 */
package ads.mopub;

import androidx.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import app.sdk.Logger2;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * mopub奇葩设计，自带load回调
 */
public class RewardedVideoDispatcher implements MoPubRewardedVideoListener {

    /**
     * Single dispatcher shared by every rewarded unit; register always returns it.
     */
    private static final RewardedVideoDispatcher instance = new RewardedVideoDispatcher();
    private final Map<String, MoPubRewardedAd> listeners;

    public RewardedVideoDispatcher() {
        this.listeners = new ConcurrentHashMap<String, MoPubRewardedAd>();
    }

    public static MoPubRewardedVideoListener register(String adUnitId, MoPubRewardedAd listener) {
        // A later registration with the same id replaces the earlier object.
        instance.listeners.put(adUnitId, listener);
        return instance;
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        MoPubRewardedAd listener = listeners.get(adUnitId);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        Logger2.debug("[SDK] MBVideo close:" + adUnitId);
        MoPubRewardedAd listener = listeners.get(adUnitId);
        if (listener != null) {
            listener.onPlayClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        Logger2.debug("[SDK] MBVideo complete:" + adUnitIds.toString());
        // One completion event can name several units, and each registered one gets
        // onPlayComplete.
        for (String adUnitId : adUnitIds) {
            MoPubRewardedAd listener = listeners.get(adUnitId);
            if (listener != null) {
                listener.onPlayComplete();
            }
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        MoPubRewardedAd listener = listeners.get(adUnitId);
        if (listener != null) {
            listener.onLoadFailed(errorCode);
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        MoPubRewardedAd listener = listeners.get(adUnitId);
        if (listener != null) {
            listener.onLoaded();
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        MoPubRewardedAd listener = listeners.get(adUnitId);
        if (listener != null) {
            listener.onPlaybackError();
        }
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        MoPubRewardedAd listener = listeners.get(adUnitId);
        // Forwarded even though onStarted currently does nothing, so every SDK event has a
        // matching method.
        if (listener != null) {
            listener.onStarted();
        }
    }
}
