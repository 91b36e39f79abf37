/*
 * Splash ad item with load, show and an isReady check.
 */
package app.sdk;

public interface SplashAd extends AdItem {
    void load();

    void show();

    boolean isReady();
}
