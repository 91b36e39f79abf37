/*
 * The constructor builds the BillingClient and starts its connection at once; setup success
 * arrives later through onBillingClientSetupFinished. Purchase updates are sorted into success,
 * cancel and fail. Consume and restore pass the store's answers to the same Listener given at
 * construction. The sku set and the type map are filled at construction and by record.
 */
package app.sdk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.sdk.Logger2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Talks to the store: connects at construction, passes purchase updates on, consumes and
 * restores purchases. Every listener callback comes on the main looper.
 */
public class BillingManager {
    public interface Listener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onBillingClientSetupFinished();

        void onPurchaseCanceled();

        void onPurchaseFail(int result);

        void onConsumeFinished(String token, int result);

        void onRestoreFinished(List<Purchase> purchases, int resultCode);
    }

    /**
     * Receives every purchase, setup, consume and restore result; it is never replaced after
     * construction.
     */
    private final Listener listener;
    private final Set<String> skus = new HashSet<>();
    private final Map<String, String> skuTypes = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BillingClient billingClient;

    public BillingManager(Activity activity, final Listener listener, Set<String> skus) {
        this.listener = listener;
        this.skus.addAll(skus);
        billingClient = new BillingClient(activity, new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // Any code other than OK or USER_CANCELED counts as a failure and is passed on
                // unchanged.
                if (responseCode == BillingClient.OK) {
                    listener.onPurchaseSuccess(purchases);
                } else if (responseCode == BillingClient.USER_CANCELED) {
                    listener.onPurchaseCanceled();
                } else {
                    Logger2.debug("Billing purchase fail: " + responseCode);
                    listener.onPurchaseFail(responseCode);
                }
            }
        });
        billingClient.startConnection(new BillingClient.ConnectionListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                Logger2.debug("Billing setup finished: " + responseCode);
                // A failed setup is only logged; the listener hears nothing.
                if (responseCode == BillingClient.OK) {
                    listener.onBillingClientSetupFinished();
                }
            }
        });
    }

    /**
     * Remembers the sku and its type, "inapp" or "subs".
     */
    public void record(String sku, String type) {
        skus.add(sku);
        skuTypes.put(sku, type);
    }

    /**
     * True when the store reports the sku owned.
     */
    public boolean isPurchased(String sku) {
        // Scans what the store reports owned at this moment; sku must not be null, since equals is
        // called on it.
        for (Purchase purchase : billingClient.queryPurchases()) {
            if (sku.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    public void consume(String token) {
        billingClient.consumeAsync(token, new BillingClient.ConsumeListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                Logger2.debug("Billing consume finished: " + responseCode);
                // The token handed back by the store is forwarded, not the one passed in.
                listener.onConsumeFinished(purchaseToken, responseCode);
            }
        });
    }

    /**
     * Queries the owned purchases; with report set, they go to onRestoreFinished.
     */
    public void restore(boolean report) {
        final List<Purchase> purchases = billingClient.queryPurchases();
        Logger2.debug("Billing restore: " + purchases.size() + " owned");
        // Without report, the query only feeds the debug log.
        if (!report) {
            return;
        }
        // The list is taken before posting, and the result code is always reported as OK.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRestoreFinished(purchases, BillingClient.OK);
            }
        });
    }
}
