/*
 * Stand-in for AdColony's app options: holds nothing the stand-in SDK uses.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        return this;
    }
}
