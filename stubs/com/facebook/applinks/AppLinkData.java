/*
 * Stand-in for the Facebook SDK's AppLinkData (deferred deep links; no Facebook service here).
 * fetchDeferredAppLinkData hands back the link named by the system property
 * "fb.deferred.applink" (e.g. -Dfb.deferred.applink=myapp://pack/1), or null when it is unset
 * or empty; the handler is called on the main looper.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    public static final String PROPERTY = "fb.deferred.applink";

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        String link = System.getProperty(PROPERTY);
        final AppLinkData data = link == null || link.isEmpty() ? null : new AppLinkData(Uri.parse(link));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(data);
            }
        });
    }
}
