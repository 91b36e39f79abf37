/*
 * Stand-in for Google Mobile Ads' AdSize: only the standard BANNER size (320x50 dp), which AdView
 * uses to measure itself.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
