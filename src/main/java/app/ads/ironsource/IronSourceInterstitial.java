/*
 * Drives ironSource's single global interstitial through the app's InterstitialAd interface. The
 * showing and loading flags block new requests while one is pending or an ad is on screen.
 * loadAfter refreshes AdSdk state and schedules loadInterstitial on the main thread. The callbacks
 * clear the flags, report the show result through notifyResult and schedule the next load:
 * reloadDelayMs after a load failure, and retryDelayMs after a close or a show failure.
 */
package app.ads.ironsource;

import android.os.Looper;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import app.ads.core.EventDispatcher;
import app.sdk.AdSdk;
import app.sdk.InterstitialAd;
import app.sdk.Logger2;

public class IronSourceInterstitial implements InterstitialAd, InterstitialListener {

    /**
     * Set in show() and cleared only by notifyResult, which runs on close, on show failure and on
     * load failure.
     */
    private volatile boolean showing = false;
    private volatile boolean loading = false;

    public IronSourceInterstitial() {
    }

    @Override
    public String getKey() {
        return "IronSrcFull";
    }

    @Override
    public String getType() {
        return "ironsource";
    }

    /**
     * Waits delay ms on the main thread; a delay of 0 on the main thread loads at once.
     */
    public void loadAfter(int delay) {
        // AdSdk state is refreshed before the load is scheduled, even when the load itself runs
        // later.
        AdSdk.refreshInterstitialState();
        if (delay <= 0 && Looper.getMainLooper() == Looper.myLooper()) {
            loadInterstitial();
        } else {
            AdSdk.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            }, delay);
        }
    }

    @Override
    public void load() {
        loadAfter(0);
    }

    public void loadInterstitial() {
        // Returns while a show or a request is in progress, or when an ad is ready. Because of
        // this, the loads scheduled by several callbacks send at most one request at a time.
        if (showing || loading || IronSource.isInterstitialReady()) {
            return;
        }
        loading = true;
        Logger2.debug("IronSrc load Full ");
        IronSource.loadInterstitial();
    }

    @Override
    public boolean isLoaded() {
        // Reports false during a pending load or an active show, even if the SDK says an ad is
        // ready.
        return !showing && !loading && IronSource.isInterstitialReady();
    }

    @Override
    public void show() {
        if (isLoaded()) {
            showing = true;
            IronSource.showInterstitial();
        } else {
            // A show with no ad ready reports false to AdSdk immediately.
            AdSdk.sendInterstitialShowCb(false);
        }
    }

    @Override
    public void onInterstitialAdReady() {
        Logger2.debug("IronSrc Full Load Success");
        loading = false;
        AdSdk.refreshInterstitialState();
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        Logger2.debug("IronSrc Full Load Failed:" + ironSourceError);
        loading = false;
        // notifyResult reports only while showing is set, so a load failure outside a show sends
        // no callback.
        notifyResult(false);
        loadAfter(IronSourceSdk.reloadDelayMs);
    }

    @Override
    public void onInterstitialAdOpened() {
        Logger2.debug("IronSrc Full Opened");
    }

    @Override
    public void onInterstitialAdClosed() {
        Logger2.debug("IronSrc Full Closed");
        notifyResult(true);
        loadAfter(IronSourceSdk.retryDelayMs);
        EventDispatcher.getInstance().dispatch(6, getKey());
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Logger2.debug("IronSrc Full Show Success");
        EventDispatcher.getInstance().dispatch(4, getKey());
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        Logger2.debug("IronSrc Full Show Failed " + ironSourceError);
        notifyResult(false);
        loadAfter(IronSourceSdk.retryDelayMs);
    }

    @Override
    public void onInterstitialAdClicked() {
        Logger2.debug("IronSrc Full Clicked");
    }

    /**
     * Sends at most one result per show, because clearing the flag turns any later call into a
     * no-op until the next show.
     */
    private void notifyResult(boolean response) {
        if (showing) {
            AdSdk.sendInterstitialShowCb(response);
            showing = false;
        }
    }
}
