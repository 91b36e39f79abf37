package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.j;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;
import app.sdk.billing.BillingManager;

/** Issue 11: restore, purchases the store reports, consuming. The store answers unpaid unless a test says. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @After
    public void unpaid() {
        BillingClient.ownedPurchases.clear();
    }

    private static void start() {
        TestSupport.launch();
        TestSupport.idle();
        TestSupport.clearOutput();
    }

    @Test
    public void restoreTellsTheGame() {
        start();
        AdSdk.restorePurchases();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("event_restore_payment", "{\"success\":true}"));
    }

    @Test
    public void reportedPurchaseIsPaidLoggedAndConsumed() {
        start();
        AdSdk.recordInappPrice("gem", 2.5f);
        TestSupport.idle();
        assertFalse(AdSdk.isPurchased("gem"));

        BillingClient.reportPurchaseUpdate(BillingClient.OK, List.of(new j("gem", "tok1")));
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("event_payment", "{\"success\":true,\"pid\":\"gem\",\"token\":\"tok1\"}"));
        assertTrue(TestSupport.output().contains("[facebook] purchase 2.5 USD\n"));
        assertTrue(AdSdk.isPurchased("gem"));

        AdSdk.consumePurchase("tok1");
        TestSupport.idle();
        assertFalse(AdSdk.isPurchased("gem"));
    }

    @Test
    public void canceledOrFailedPurchaseTellsTheGameFailure() {
        start();
        String failed = "{\"success\":false,\"pid\":\"\",\"token\":\"\"}";
        BillingClient.reportPurchaseUpdate(BillingClient.USER_CANCELED, null);
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("event_payment", failed));
        TestSupport.clearOutput();
        BillingClient.reportPurchaseUpdate(BillingClient.ERROR, null);
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("event_payment", failed));
    }

    @Test
    public void nullTokensAreIgnored() {
        start();
        BillingClient.ownedPurchases.add(new j("gem", "null"));
        AdSdk.consumePurchase(null);
        AdSdk.consumePurchase("null");
        TestSupport.idle();
        assertTrue(AdSdk.isPurchased("gem"));
    }

    @Test
    public void consumingAnUnknownTokenIsReportedFailed() {
        Activity activity = TestSupport.launch();
        final int[] result = {-1};
        BillingManager manager = new BillingManager(activity, new BillingManager.Listener() {
            public void onPurchaseSuccess(List<j> purchases) { }
            public void onBillingClientSetupFinished() { }
            public void onPurchaseCanceled() { }
            public void onPurchaseFail(int code) { }
            public void onConsumeFinished(String token, int code) { result[0] = code; }
            public void onRestoreFinished(List<j> purchases, int code) { }
        }, Set.of());
        manager.consume("unknown");
        TestSupport.idle();
        assertEquals(BillingClient.ITEM_NOT_OWNED, result[0]);
    }
}
