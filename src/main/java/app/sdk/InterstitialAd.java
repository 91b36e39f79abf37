package app.sdk;

/**
 * Callers are expected to check isLoaded before calling show, and to call release when finished.
 */
public interface InterstitialAd extends AdItem {

    void release();

    boolean isLoaded();

    void show();
}
