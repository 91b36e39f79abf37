/*
 * Checks that with no ads configured, an interstitial show still sends the game a false
 * INTERSTITIAL_SHOW_CB once the looper runs, and no readiness query reports an ad.
 */
package app.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.TestSupport;

/** Showing ads in a process where no network has created an ad. */
@RunWith(RobolectricTestRunner.class)
public class NoAdsCreatedTest {
    @Test
    public void showInterstitialAnswersFalseWithNothingCreated() {
        TestSupport.launch();
        AdSdk.showInterstitial();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("INTERSTITIAL_SHOW_CB", "{\"success\":false}"));
        assertFalse(AdSdk.hasAdVideo() || AdSdk.hasAdInterstitial() || AdSdk.hasRewardVideoById("v1"));
    }
}
