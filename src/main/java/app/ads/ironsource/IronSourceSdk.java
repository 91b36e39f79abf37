/*
 * Entry point that starts ironSource at most once from the JSON config when ironsrc_appid is
 * present. It registers activity lifecycle callbacks and hands setup off to IronSourceInitializer.
 * The interstitial wrapper reads the two public static delays: reloadDelayMs (30 000 ms) after a
 * load failure, and retryDelayMs (1 000 ms) after a close or a show failure.
 */
package app.ads.ironsource;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.AppActivity;

import com.ironsource.mediationsdk.IronSource;

import app.sdk.Logger2;

import org.json.JSONObject;

public class IronSourceSdk {

    /**
     * Stays false when ironsrc_appid is absent or empty, so a later call may try again. Once set,
     * it is never cleared.
     */
    private static boolean initialized = false;
    public static int reloadDelayMs = 30 * 1000;
    public static int retryDelayMs = 1 * 1000;

    public static void init(Activity activity, JSONObject config) {
        if (initialized) {
            return;
        }
        try {
            if (config.has("ironsrc_appid")) {
                String appKey = config.getString("ironsrc_appid");
                if (appKey == null || appKey.length() <= 0) {
                    return;
                }
                Logger2.debug("IronSrc init:" + appKey);
                initialized = true;
                // The callbacks are registered on the Application, so they receive every activity.
                // Only AppActivity instances pass resume and pause on to IronSource.
                activity.getApplication().registerActivityLifecycleCallbacks(new IronSourceLifecycleCallbacks());
                // The initializer starts its work in the constructor, so no reference to it is
                // kept.
                new IronSourceInitializer(activity, appKey, config);
            }
        } catch (Throwable e) {
            Logger2.error("IronSrc tryInit失败", e);
        }
    }

    private final static class IronSourceLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if(activity instanceof AppActivity) {
                IronSource.onResume(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            if(activity instanceof AppActivity) {
                IronSource.onPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
