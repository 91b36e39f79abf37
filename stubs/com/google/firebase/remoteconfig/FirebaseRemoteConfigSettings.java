/*
 * Stand-in for Firebase Remote Config's settings. The stand-in Remote Config has no settings to
 * apply: Builder().build() gives an empty settings object.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
