/*
 * MD5 hex digests of text, and work queued onto the main thread through one Handler bound to the
 * main looper.
 */
package app.sdk;

import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;

public class CommonUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * MD5 of the UTF-8 text as lowercase hex; "" if the digest is not available.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a signed byte into 0..255, so -1 prints as "ff"; the 16 digest
                // bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            Logger2.error("CommonUtil.hash error", e);
            return "";
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // Posts even when called from the main thread, so the runnable runs later, not inline.
        mainHandler.post(runnable);
    }
}
