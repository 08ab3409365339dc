// A plain stand-in for the Google Play in-app billing helper's Inventory, in stubs/, not the
// real one.
package com.bratetro.app.utils.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned when the inventory was queried.
 */
public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<>(purchases);
    }

    /** The owned purchase of the sku, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
