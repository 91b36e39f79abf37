/*
 * Runs the SDK's device-facing calls against Robolectric shadows and a local ip-api server. It
 * covers the country and address lookups and their stored copies, the operator MCC, the geocoded
 * country code, app identity and signature, key-value storage and install id. It also covers
 * clipboard, vibration, store and share intents, an image overlay and network state.
 * PlacesGeocoder replaces Geocoder for the whole class, so every instance returns the one shared
 * list a test fills. Each test launches the activity itself, and a second launch is the app's next
 * start.
 */
package app.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.AppActivity;
import app.TestSupport;
import server.IpApiServer;

/** The device and system calls the game makes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCallsTest.PlacesGeocoder.class)
public class DeviceCallsTest {
    /** Robolectric's ShadowGeocoder answers per instance; the SDK makes a new Geocoder each time. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static so a test can fill it before the SDK creates its Geocoder; it is empty unless a
         * test adds an address.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Ignores the coordinates and the maximum and returns the shared list itself.
            return places;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ipApiCountryAndAddressAreKeptForTheNextStart() throws Exception {
        IpApiServer ipApi = new IpApiServer();
        // Listens on port 80 for the SDK's ip-api lookup, and the test then waits for the country
        // it answers.
        ipApi.start(80);
        try {
            TestSupport.launch();
            TestSupport.waitFor("ip-api answer", () -> "US".equals(AdSdk.getSystemInfo()), 10000);
            assertEquals("127.0.0.1", AdSdk.getDeviceIdentifier());
        } finally {
            ipApi.stop();
        }
        TestSupport.launch();   // next start, ip-api out of reach
        // Read without any wait, so these values must come from what the first launch stored.
        assertEquals("US", AdSdk.getSystemInfo());
        assertEquals("127.0.0.1", AdSdk.getDeviceIdentifier());
    }

    @Test
    public void androidIdIsTheSimOperatorsMccAndTheStatNamesItsCountry() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The first three digits of this operator, 460, are what getAndroidId returns, and the
        // launch logs the MCC_CN stat for them.
        shadowOf(tm).setSimOperator("46001");
        TestSupport.launch();
        assertTrue(TestSupport.output().contains("[firebase] MCC_CN "));
        assertEquals("460", AdSdk.getAndroidId());
        shadowOf(tm).setNetworkOperator("31026");   // the network operator comes first
        assertEquals("310", AdSdk.getAndroidId());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent the answer is 000, even though an operator is still set.
        assertEquals("000", AdSdk.getAndroidId());
    }

    @Test
    public void countryCodeIsTheGeocodedOneWithLocationPermissionElseTheStoredOneAndNoProviderGivesNull() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.68);
        here.setLongitude(139.69);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address japan = new Address(Locale.JAPAN);
        japan.setCountryCode("JP");
        PlacesGeocoder.places.add(japan);

        TestSupport.launch();
        // Without location permission, the stored value is returned rather than a geocoded one.
        AdSdk.setKvValue("country_code", "DE");   // as an earlier start stored it
        assertEquals("DE", AdSdk.getCountryCode());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.launch();
        // With fine location granted, the next start geocodes the fix to JP and overwrites the
        // stored DE.
        TestSupport.waitFor("geocoded country", () -> "JP".equals(AdSdk.getCountryCode()), 10000);
        assertEquals("JP", AdSdk.getKvValue("country_code"));

        // With both providers off and no fix yet, the caller is answered with null.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        List<Location> answers = new ArrayList<>();
        // Called directly with both providers disabled, and the callback runs exactly once before
        // this returns, with null.
        new LocationFetcher().requestLocation(app, answers::add);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void appIdentityInstallIdAndKeyValues() {
        AppActivity activity = TestSupport.launch();
        assertEquals("1.0.0 1 com.happy.fish",
                AdSdk.getAppVersionName() + " " + AdSdk.getAppVersionCode() + " " + AdSdk.getPackageName());
        // Gives the package a known signature so the expected fingerprint is fixed; it is written
        // as colon-separated hex pairs with a trailing colon.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.happy.fish").signatures =
                new Signature[]{new Signature("0102")};
        assertEquals("0C:A6:23:E2:85:5F:2C:75:C8:42:AD:30:2F:E8:20:E4:1B:4D:19:7D:", AdSdk.getAppSignSha1());

        AdSdk.setKvValue("level", "3");
        // A second set of the same key replaces the first.
        AdSdk.setKvValue("level", "4");
        assertEquals("4", AdSdk.getKvValue("level"));

        String installId = AdSdk.getInstallId();
        assertFalse(installId.isEmpty());
        // The install id must be the same after a relaunch.
        TestSupport.launch();
        assertEquals(installId, AdSdk.getInstallId());
    }

    @Test
    public void deviceActions() throws Exception {
        AppActivity activity = TestSupport.launch();
        String[] pasted = new String[1];
        Thread script = new Thread(() -> {   // the game calls from its script thread
            // These run off the main thread, and join waits up to 5 s for them to finish.
            AdSdk.copyToClipboard("gift-42");
            pasted[0] = AdSdk.getClipboardText();
        });
        script.start();
        script.join(5000);
        assertEquals("gift-42", pasted[0]);

        // The float duration is truncated, so 250.9 becomes 250 ms.
        AdSdk.vibrate2(250.9f);
        assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Each store or share call starts an activity; started() idles the looper and takes the
        // next intent Robolectric recorded.
        assertEquals("market://details?id=com.happy.fish", started(activity, AdSdk::openAppStore).getDataString());
        assertEquals("market://details?id=com.other.app",
                started(activity, () -> AdSdk.openStore("com.other.app")).getDataString());
        // The started intent carries the SEND intent in its EXTRA_INTENT.
        Intent send = started(activity, () -> AdSdk.shareText("text/plain", "come play"))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.SEND text/plain come play",
                send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));

        AdSdk.showOverlayImage("splash");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is expected as the last child of the content view right after the call, with
        // no idle.
        ImageView overlay = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(overlay.getDrawable());

        assertTrue(AdSdk.isNetworkAvaiable());
        // Clearing the active network info makes the same call answer false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AdSdk.isNetworkAvaiable());
    }

    private static Intent started(AppActivity activity, Runnable call) {
        call.run();
        TestSupport.idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
