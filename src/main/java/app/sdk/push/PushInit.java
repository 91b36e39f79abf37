package app.sdk.push;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The push module's hook in the init chain. No push service, key or callback is configured, so
 * there is nothing to start.
 */
public class PushInit {
    public static void init(Activity activity, JSONObject config) {
    }
}
