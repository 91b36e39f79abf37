/*
 * Checks that a banner listed in google_banners is added to the SDK's overlay layer as an AdView
 * that starts invisible, and that the by-id interstitial show and close calls, given the banner's
 * name, switch its visibility.
 */
package app.ads.admob;

import static app.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.ads.AdView;

import app.sdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class GoogleBannerTest {
    @Test
    public void bannerIsShownAndClosedByName() {
        launch();
        AdSdk.initWithParams("""
            {"google_appid":"app","google_banners":[{"type":"google","name":"home","id":"b1"}]}""");
        idle();
        View banner = AdSdk.getOverlayLayer().getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // The banner is reached by its name field "home", not by its unit id "b1".
        AdSdk.showInterstitialById("home");
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdSdk.closeInterstitialById("home");
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }
}
