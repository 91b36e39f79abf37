/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder. A request carries nothing here; no
 * test devices are registered, so isTestDevice answers false.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
