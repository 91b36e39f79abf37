/*
 * Adapts ironSource's global rewarded video to the app's SplashAd interface. Readiness comes
 * directly from isRewardedVideoAvailable, and load() has an empty body. The reward callback stores
 * the placement. The close callback turns its presence into the show result and clears it for the
 * next showing.
 */
package app.ads.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import app.ads.core.EventDispatcher;
import app.sdk.AdSdk;
import app.sdk.Logger2;
import app.sdk.SplashAd;

public class IronSourceRewardedVideo implements SplashAd, RewardedVideoListener {

    /**
     * Holds the placement from the latest reward until a close consumes it. transient affects only
     * Java serialization.
     */
    private transient Placement rewardPlacement;

    @Override
    public void load() {
        // 不需要手动加载
    }

    @Override
    public String getKey() {
        return "ironvideo";
    }

    @Override
    public String getType() {
        return "ironsource";
    }

    @Override
    public void show(){
        // When no video is available this does nothing, and no show callback reaches AdSdk.
        if (isReady()) {
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public boolean isReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
        Logger2.debug("IronSrc Video Changed:" + isAvailable);
        AdSdk.refreshVideoState();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger2.debug("IronSrc Video Opened");
        EventDispatcher.getInstance().dispatch(1, getKey());
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Logger2.debug("IronSrc Video Started");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Logger2.debug("IronSrc Video Ended");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Logger2.debug("IronSrc Video Rewarded:" + placement);
        rewardPlacement = placement;
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        Logger2.debug("IronSrc Video Show Failed:" + ironSourceError);
        // A show failure reports false and leaves rewardPlacement unchanged.
        AdSdk.sendVideoShowCb(false);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger2.debug("IronSrc Video Closed");
        // A rewarded and then closed video gives true and clears the placement. A close with no
        // reward callback gives false.
        if (rewardPlacement != null) {
            rewardPlacement = null;
            AdSdk.sendVideoShowCb(true);
        } else {
            AdSdk.sendVideoShowCb(false);
        }
        EventDispatcher.getInstance().dispatch(3, getKey());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        Logger2.debug("IronSrc Video Clicked ");
        EventDispatcher.getInstance().dispatch(2, getKey());
    }
}
