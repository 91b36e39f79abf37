package app.sdk.net;

import android.app.Activity;

import app.tracker.UnityTracker;

import org.json.JSONObject;

/**
 * Starts the activation tracker when the config names its url (a template with {0} for the
 * advertising id); without the key it does nothing.
 */
public class NetInit {
    public static void init(Activity activity, JSONObject config) {
        String url = config.optString("unity_tracker_url", null);
        if (url != null && url.length() > 0) {
            UnityTracker.init(activity.getApplication(), url);
        }
    }
}
