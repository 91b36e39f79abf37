/*
 * Checks connectivity through the ConnectivityManager of the activity AdSdk holds; with no
 * activity or no manager it reports false.
 */
package app.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /**
     * True when the device has a connected network; false before AdSdk.init.
     */
    public static boolean isAvailable() {
        Context context = AdSdk.getActivity();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null info, which reads as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
