package app.sdk;

/**
 * Starts loading an ad and later displays it.
 */
public interface AdController {

    void load();

    void show();
}
