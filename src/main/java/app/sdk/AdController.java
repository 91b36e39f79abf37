package app.sdk;

/**
 * A banner registered by name: shown and hidden on the game's request.
 */
public interface AdController {

    void hide();

    void show();
}
