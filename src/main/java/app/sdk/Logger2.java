/*
 * Static logging wrapper that writes to Android Log under the tag "[SDK]", but only while the
 * enabled flag is set. The flag starts false, so every call does nothing until setEnabled(true).
 */
package app.sdk;

import android.util.Log;

public class Logger2 {
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    /**
     * Lets callers skip building costly messages; DeviceUtil checks it before logging device
     * details.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d("[SDK]", msg);
        }
    }

    public static void debug(String msg, Throwable err) {
        if (enabled) {
            Log.d("[SDK]", msg, err);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i("[SDK]", msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e("[SDK]", msg);
        }
    }

    public static void error(String msg, Throwable err) {
        if (enabled) {
            Log.e("[SDK]", msg, err);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w("[SDK]", msg);
        }
    }
}
