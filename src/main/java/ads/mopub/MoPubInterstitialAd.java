/*
 * Wraps one interstitial ad unit: it loads on the main thread, shows on request, and reloads after
 * a dismissal or failure. The showing flag links a show() call to the next listener callback.
 * reportShowResult sends that attempt's outcome to AdSdk once and then clears the flag. showCount
 * stops further loads once maxShows ads have been shown. When MoPubManager.checkHealth is on, a
 * repeating timer also reloads the unit about every 30 seconds.
 */
package ads.mopub;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import app.sdk.AdSdk;
import app.sdk.InterstitialAd;
import app.sdk.Logger2;

public class MoPubInterstitialAd implements InterstitialAd, MoPubInterstitial.InterstitialAdListener {
    private final String adUnitId;
    private final Activity activity;
    /**
     * Milliseconds to wait after a dismissal before loading the next ad.
     */
    private final int reloadDelay;
    private final int maxShows;
    private MoPubInterstitial interstitial;
    /**
     * True from a successful interstitial.show() until the next dismiss, fail or load callback
     * reports the outcome.
     */
    private volatile boolean showing = false;
    /**
     * Counts only shows the SDK accepted; loadAd compares it against maxShows.
     */
    private volatile int showCount = 0;

    public MoPubInterstitialAd(Activity activity, String adUnitId, int reloadDelay, int maxShows) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.reloadDelay = reloadDelay;
        this.maxShows = maxShows;
        createInterstitial();
    }

    private void scheduleLoad(int delay) {
        // Refreshes the shared interstitial state now, then posts load() to run after delay
        // milliseconds.
        trackLoad();
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delay);
    }

    private void trackLoad() {
        AdSdk.refreshInterstitialState();
    }

    @Override
    public String getKey() {
        return adUnitId;
    }

    @Override
    public void load() {
        // load() may be called from any thread, but loadAd always runs on the main looper, either
        // directly or through a posted runnable.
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

    public void createInterstitial() {
        // The old instance is destroyed before being replaced, so a second call does not leave two
        // interstitials holding this listener.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
        interstitial = new MoPubInterstitial(activity, adUnitId);
        interstitial.setInterstitialAdListener(this);
        MoPubManager.applyTestDevices(interstitial);
        load();

        if (MoPubManager.checkHealth) {
            // Math.random() is in [0, 1), so the jitter lies between -15000 and 15000 ms;
            // scheduleHealthCheck adds 30000. For example, 0.9 gives 12000, and the first check
            // runs at 42000 ms.
            scheduleHealthCheck((int) ((Math.random() - 0.5) * 30 * 1000));
        }
    }

    public void loadAd() {
        // Once the cap is reached, no more loads happen. The default cap, Integer.MAX_VALUE, is
        // never reached in practice.
        if (this.showCount >= this.maxShows) {
            Logger2.debug("MBFull is max times:" + this.showCount);
            return;
        }
        // A ready ad is kept rather than loaded again.
        if (!isLoaded()) {
            Logger2.debug("MBFull load:" + adUnitId);
            interstitial.load();
        }
    }

    @Override
    public boolean isLoaded() {
        return interstitial.isReady();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        AdSdk.logEventWithValue("AD_INTERSTITIAL_CLICK", 1.0F);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Logger2.debug("MBInterstitial  Dismissed:" + adUnitId);
        // The reload is scheduled first, then a pending show is reported as successful.
        scheduleLoad(reloadDelay);
        reportShowResult(true);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode code) {
        Logger2.debug("MBInterstitial加载失败:" + adUnitId);
        // A failure is retried after MoPubManager.failDelay and ends any pending show as
        // unsuccessful.
        scheduleLoad(MoPubManager.failDelay);
        reportShowResult(false);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Logger2.debug("MBInterstitial成功:" + adUnitId);
        trackLoad();
        // If a show is still pending when a load completes, it is reported as unsuccessful and the
        // flag is cleared.
        reportShowResult(false);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        AdSdk.logEventWithValue("AD_INTERSTITIAL_SHOW", 1.0F);
    }

    @Override
    public void show() {
        Logger2.debug("MBInterstitial show:" + adUnitId);
        if (isLoaded()) {
            showing = true;
            // If show() returns false, nothing was displayed: the flag is reset and failure is
            // reported at once. Only accepted shows raise showCount.
            if (!interstitial.show()) {
                showing = false;
                AdSdk.sendInterstitialShowCb(false);
            } else {
                this.showCount++;
            }
        } else {
            AdSdk.sendInterstitialShowCb(false);
        }
    }

    public void scheduleHealthCheck(int delay) {
        AdSdk.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("MBInterstitial checkHealth:" + MoPubInterstitialAd.this.adUnitId);
                // Each run reschedules itself with delay 0, so after the jittered first run checks
                // repeat every 30 seconds for the life of the process.
                scheduleHealthCheck(0);
                AdSdk.refreshInterstitialState();
                load();
            }
        }, delay + 30 * 1000);
    }

    /**
     * Does nothing unless a show is pending, so each show attempt is reported at most once.
     */
    private void reportShowResult(boolean result) {
        if (showing) {
            AdSdk.sendInterstitialShowCb(result);
            showing = false;
        }
    }

    @Override
    public String getType() {
        return "mopub";
    }
}
