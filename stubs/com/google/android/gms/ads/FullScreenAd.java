/*
 * Stand-in part that Google Mobile Ads' InterstitialAd and RewardedAd stand-ins share: the content
 * callback, and the rule that an ad shows once, so a second show of the same ad gets
 * onAdFailedToShowFullScreenContent (on the main looper).
 */
package com.google.android.gms.ads;

import android.os.Handler;

public abstract class FullScreenAd {
    protected FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Marks the ad shown; true, with the failure posted, when it had been shown before. */
    protected boolean shownBefore(Handler main) {
        if (!shown) {
            shown = true;
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
                }
            }
        });
        return true;
    }
}
