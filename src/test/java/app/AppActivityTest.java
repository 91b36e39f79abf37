/*
 * Checks that each launch increments the stored launch count, and that hideSplash hides the
 * overlay image the splash call added.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void eachLaunchRunsSdkInitAndCountsOneLaunch() {
        TestSupport.launch();
        // The count is kept as text in the key-value store.
        assertEquals("1", AdSdk.getKvValue("account_launch_times"));
        TestSupport.launch();
        assertEquals("2", AdSdk.getKvValue("account_launch_times"));
    }

    @Test
    public void hideSplashHidesTheOverlayImage() {
        ViewGroup content = TestSupport.launch().findViewById(android.R.id.content);
        AdSdk.showOverlayImage("splash");
        // The overlay is the last child added to the content view.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(AdSdk.isSplashShowing());

        AdSdk.hideSplash();
        // Idling lets the posted hide run before the visibility check.
        TestSupport.idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(AdSdk.isSplashShowing());
    }
}
