/*
 * Stand-in for MoPub's banner view: a FrameLayout. loadAd fills it on the main looper, giving it a
 * standard banner's 50dp height so the filled banner takes its place on screen.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
            }
        });
    }
}
