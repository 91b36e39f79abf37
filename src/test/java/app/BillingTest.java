/*
 * Tests restore, purchase results, isPurchased and consuming through AdSdk. PaidStore, a
 * BillingClient subclass, keeps an owned list that queryPurchases copies and consumeAsync removes
 * from. startPaid swaps it into the app's BillingManager by reflection, so purchase reports reach
 * the listener the manager registered.
 */
package app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.AdSdk;
import app.sdk.billing.BillingManager;

/**
 * Restore, purchases the store reports, consuming. The store stand-in answers unpaid, so
 * the tests that need a paid store put their own PaidStore in place of the program's client.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** A store that owns what it reports bought, and reports to the listener the program gave. */
    private static class PaidStore extends BillingClient {
        final List<Purchase> owned = new ArrayList<>();
        final PurchasesUpdatedListener listener;
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        PaidStore(Context context, PurchasesUpdatedListener listener) {
            super(context, listener);
            this.listener = listener;
        }

        /**
         * OK purchases are added before the post, so the app already sees them owned when its
         * listener runs; other codes only notify.
         */
        void report(final int responseCode, final List<Purchase> purchases) {
            if (responseCode == OK) {
                owned.addAll(purchases);
            }
            // Posted to the main looper, so tests idle before asserting.
            mainHandler.post(() -> listener.onPurchasesUpdated(responseCode, purchases));
        }

        @Override
        public List<Purchase> queryPurchases() {
            return new ArrayList<>(owned);
        }

        @Override
        public void consumeAsync(final String token, final ConsumeListener consumeListener) {
            // Removes every purchase with the token; when none matched, the answer is
            // ITEM_NOT_OWNED.
            final boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
            mainHandler.post(() -> consumeListener.onConsumeResponse(consumed ? OK : ITEM_NOT_OWNED, token));
        }
    }

    /**
     * Opens a private field for reading and writing.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static AppActivity start() {
        AppActivity activity = TestSupport.launch();
        TestSupport.idle();
        TestSupport.clearOutput();
        return activity;
    }

    /** Starts the app and puts a PaidStore in place of its billing client. */
    private static PaidStore startPaid() throws Exception {
        AppActivity activity = start();
        // Reads AdSdk's static billingManager, then the listener the manager gave its
        // BillingClient, so the PaidStore reports to that same listener before it replaces the
        // client.
        Object manager = field(AdSdk.class, "billingManager").get(null);
        Field clientField = field(BillingManager.class, "billingClient");
        Object listener = field(BillingClient.class, "listener").get(clientField.get(manager));
        PaidStore store = new PaidStore(activity, (BillingClient.PurchasesUpdatedListener) listener);
        clientField.set(manager, store);
        return store;
    }

    @Test
    public void restoreTellsTheGame() {
        start();
        // Restore answers the game with success even though nothing is owned.
        AdSdk.restorePurchases();
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("event_restore_payment", "{\"success\":true}"));
    }

    @Test
    public void reportedPurchaseIsPaidLoggedAndConsumed() throws Exception {
        PaidStore store = startPaid();
        // The recorded price 2.5 is what later appears in the purchase log as 2.5 USD.
        AdSdk.recordInappPrice("gem", 2.5f);
        TestSupport.idle();
        assertFalse(AdSdk.isPurchased("gem"));

        // Owning gem with token tok1 yields a payment event that carries both.
        store.report(BillingClient.OK, List.of(new Purchase("gem", "tok1")));
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("event_payment", "{\"success\":true,\"pid\":\"gem\",\"token\":\"tok1\"}"));
        assertTrue(TestSupport.output().contains("[facebook] purchase 2.5 USD\n"));
        assertTrue(AdSdk.isPurchased("gem"));

        // Consuming tok1 removes it from the owned list, so gem is no longer purchased.
        AdSdk.consumePurchase("tok1");
        TestSupport.idle();
        assertFalse(AdSdk.isPurchased("gem"));
    }

    @Test
    public void canceledOrFailedPurchaseTellsTheGameFailure() throws Exception {
        PaidStore store = startPaid();
        // A failure carries an empty pid and an empty token.
        String failed = "{\"success\":false,\"pid\":\"\",\"token\":\"\"}";
        store.report(BillingClient.USER_CANCELED, null);
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("event_payment", failed));
        TestSupport.clearOutput();
        store.report(BillingClient.ERROR, null);
        TestSupport.idle();
        assertTrue(TestSupport.gameGot("event_payment", failed));
    }

    @Test
    public void nullTokensAreIgnored() throws Exception {
        PaidStore store = startPaid();
        // A purchase whose token is the text "null", to show that this text is ignored as a token,
        // just like a real null.
        store.owned.add(new Purchase("gem", "null"));
        AdSdk.consumePurchase(null);
        AdSdk.consumePurchase("null");
        TestSupport.idle();
        assertTrue(AdSdk.isPurchased("gem"));
    }
}
