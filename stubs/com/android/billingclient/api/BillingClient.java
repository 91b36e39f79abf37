/*
 * Stand-in for the Play Billing library's client (no store here). The store answers unpaid: it
 * connects, owns no purchases, answers a consume with ITEM_NOT_OWNED and never reports a purchase
 * by itself. Callbacks come on the main looper.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final int ITEM_NOT_OWNED = 8;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface ConnectionListener {
        void onSetupFinished(int responseCode);
    }

    public interface ConsumeListener {
        void onConsumeResponse(int responseCode, String token);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Where the store would report purchase updates; this one has none to report. */
    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final ConnectionListener connectionListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionListener.onSetupFinished(OK);
            }
        });
    }

    /** The purchases the store owns: none. */
    public List<Purchase> queryPurchases() {
        return new ArrayList<>();
    }

    /** Nothing is owned, so every token answers ITEM_NOT_OWNED. */
    public void consumeAsync(final String token, final ConsumeListener consumeListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(ITEM_NOT_OWNED, token);
            }
        });
    }
}
