// A plain stand-in for the Google Play in-app billing helper (IabHelper), in stubs/, not the real
// one: it never talks to Google Play, and nothing is paid unless a test records a purchase.
package com.bratetro.app.utils.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Every answer is posted to the main looper.
 */
public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final int IABHELPER_PURCHASE_NOT_PAID = -1005;

    /** sku -> recorded, unconsumed purchase. Filled only by recordPurchaseForTest. */
    private static final Map<String, Purchase> OWNED = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean purchaseRunning;
    private int purchaseRequestCode;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * FOR TESTS ONLY: records that sku has been bought, as if Google Play had charged for it.
     * Nothing in the app calls this; without it every purchase flow answers "not paid".
     */
    public static void recordPurchaseForTest(String sku, String originalJson, String signature) {
        synchronized (OWNED) {
            OWNED.put(sku, new Purchase(sku, originalJson, signature));
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Answers with the recorded purchase of sku, or with a failure and a null Purchase when
     * none was recorded.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        purchaseRunning = true;
        purchaseRequestCode = requestCode;
        final Purchase purchase;
        synchronized (OWNED) {
            purchase = OWNED.get(sku);
        }
        final IabResult result = purchase != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                : new IabResult(IABHELPER_PURCHASE_NOT_PAID, "Purchase not paid: " + sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /** True only for the request code of the running purchase flow, which it then ends. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchaseRunning || requestCode != purchaseRequestCode) {
            return false;
        }
        purchaseRunning = false;
        return true;
    }

    /** Answers with the recorded purchases not yet consumed. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (OWNED) {
            inventory = new Inventory(OWNED);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        inventory);
            }
        });
    }

    /** Consumes an owned purchase, so it is gone afterwards; fails if it is not owned. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        boolean owned;
        synchronized (OWNED) {
            owned = purchase != null && OWNED.get(purchase.getSku()) == purchase;
            if (owned) {
                OWNED.remove(purchase.getSku());
            }
        }
        final IabResult result = owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                        + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void dispose() {
        purchaseRunning = false;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
