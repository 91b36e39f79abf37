package app.sdk.ads;

import android.app.Activity;

import app.ads.admob.GoogleAds;
import app.ads.applovin.MaxSdk;
import app.ads.ironsource.IronSourceSdk;

import org.json.JSONObject;

/**
 * Starts the ad modules that read their own keys from the game's config; each one does nothing
 * without its app id.
 */
public class AdInit {
    public static void init(Activity activity, JSONObject config) {
        GoogleAds.init(activity, config);
        IronSourceSdk.init(activity, config);
        MaxSdk.init(activity, config);
    }
}
