/*
 * Stand-in for the Play Billing library's client (no store here). The store answers unpaid: it
 * connects, owns no purchases and knows no token to consume. Callbacks come on the main looper.
 *
 * Tests only: ownedPurchases is the list of purchases the store reports owned (tests fill and
 * clear it), and reportPurchaseUpdate(responseCode, purchases) delivers a purchase update to the
 * last client made, as the store does after a purchase: OK adds the purchases to ownedPurchases,
 * USER_CANCELED reports a canceled purchase, any other code a failed one.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final int ITEM_NOT_OWNED = 8;

    /** Tests only: the purchases the store reports owned. */
    public static final List<j> ownedPurchases = Collections.synchronizedList(new ArrayList<j>());

    private static volatile BillingClient last;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<j> purchases);
    }

    public interface ConnectionListener {
        void onSetupFinished(int responseCode);
    }

    public interface ConsumeListener {
        void onConsumeResponse(int responseCode, String token);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        last = this;
    }

    /** Tests only: the store reports a purchase update to the last client made. */
    public static void reportPurchaseUpdate(final int responseCode, final List<j> purchases) {
        final BillingClient client = last;
        if (responseCode == OK && purchases != null) {
            ownedPurchases.addAll(purchases);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    client.listener.onPurchasesUpdated(responseCode, purchases);
                }
            }
        });
    }

    public void startConnection(final ConnectionListener connectionListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionListener.onSetupFinished(OK);
            }
        });
    }

    /** The purchases the store owns, at once. */
    public List<j> queryPurchases() {
        synchronized (ownedPurchases) {
            return new ArrayList<>(ownedPurchases);
        }
    }

    /** Consumes an owned purchase (OK), or answers ITEM_NOT_OWNED for an unknown token. */
    public void consumeAsync(final String token, final ConsumeListener consumeListener) {
        int code = ITEM_NOT_OWNED;
        synchronized (ownedPurchases) {
            for (j purchase : ownedPurchases) {
                if (purchase.d().equals(token)) {
                    ownedPurchases.remove(purchase);
                    code = OK;
                    break;
                }
            }
        }
        final int responseCode = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(responseCode, token);
            }
        });
    }
}
