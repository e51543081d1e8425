// Stand-in for the Play Billing Library 1.x (not obtainable here): b is BillingClient, made by
// b.a(context) (newBuilder) .a(listener) (setListener) .a() (build). There is no store behind it:
// it connects at once, has no purchase history, prices every sku it is asked about, and every
// purchase flow ends with USER_CANCELED and no purchase, so nothing is ever paid for. Only a
// test's own call to addTestPurchase makes the next flow return a purchase, which the app's
// signature check then judges. Answers arrive on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final String PRICE = "$1.99";

    private static final List<g> testPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final i purchasesUpdatedListener;
    private boolean ready;
    private boolean ended;

    private b(i purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests only: the next purchase flow answers OK with this purchase. */
    public static void addTestPurchase(g purchase) {
        synchronized (testPurchases) {
            testPurchases.add(purchase);
        }
    }

    /** newBuilder. */
    public static a a(Context context) {
        return new a();
    }

    public static class a {
        private i listener;

        /** setListener. */
        public a a(i listener) {
            this.listener = listener;
            return this;
        }

        /** build. */
        public b a() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new b(listener);
        }
    }

    /** startConnection: answers OK once connected. */
    public void a(final d listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                ready = true;
                listener.onBillingSetupFinished(OK);
            }
        });
    }

    /** isReady. */
    public boolean a() {
        return ready;
    }

    /** queryPurchaseHistoryAsync: nothing was ever bought. */
    public void a(String skuType, final h listener) {
        // skuType is ignored and the list is always empty, even after a test flow returned a
        // purchase.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(OK, new ArrayList<g>());
            }
        });
    }

    /** querySkuDetailsAsync: every requested sku, with a price. */
    public void a(k params, final l listener) {
        // The type in params is ignored, so every sku gets a price, where the Play Billing Library
        // returns details only for skus that exist in the store under that type.
        final List<j> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new j(sku, PRICE));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(OK, details);
            }
        });
    }

    /** launchBillingFlow: the flow starts (OK); its outcome goes to the PurchasesUpdatedListener. */
    public int a(Activity activity, e params) {
        // activity and params are ignored: no store screen is shown, and a pending test purchase
        // is returned whatever sku was asked for.
        final List<g> purchases;
        synchronized (testPurchases) {
            purchases = new ArrayList<>(testPurchases);
            testPurchases.clear();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchases.isEmpty()) {
                    purchasesUpdatedListener.onPurchasesUpdated(USER_CANCELED, null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(OK, purchases);
                }
            }
        });
        return OK;
    }

    /** endConnection. */
    public void b() {
        ready = false;
        ended = true;
    }
}
