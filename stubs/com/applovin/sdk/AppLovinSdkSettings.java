// Stand-in for AppLovin's AppLovinSdkSettings: holds the verbose logging flag the project sets.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    private boolean verboseLogging;

    public AppLovinSdkSettings(Context context) {
    }

    public void setVerboseLogging(boolean verbose) {
        verboseLogging = verbose;
    }
}
