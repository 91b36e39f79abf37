package app.sdk;

/**
 * Callers are expected to check isLoaded before calling show, and to call load to load it again.
 */
public interface InterstitialAd extends AdItem {

    void load();

    boolean isLoaded();

    void show();
}
