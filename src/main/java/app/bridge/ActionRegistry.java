/*
 * Holds one eagerly created, process-wide map from string keys to ActionListener instances.
 * register stores a listener, trigger runs its onAction, and isActive reports its isEnabled state.
 * A key with no listener is silently ignored by trigger and reported as inactive by isActive.
 */
package app.bridge;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {
    private static ActionRegistry instance = new ActionRegistry();

    public static ActionRegistry getInstance() {
        return instance;
    }

    private final Map<String, ActionListener> actions = new HashMap<String, ActionListener>();

    private ActionRegistry() {
    }

    public void register(final String key, final ActionListener listener) {
        // Registering again under the same key replaces the earlier listener.
        actions.put(key, listener);
    }

    public void trigger(final String key) {
        final ActionListener listener = actions.get(key);
        if (null != listener) {
            listener.onAction();
        }
    }

    public boolean isActive(final String key) {
        final ActionListener listener = actions.get(key);
        if (null != listener) {
            return listener.isEnabled();
        }

        return false;
    }

    public void attach(Activity activity) {

    }
}
