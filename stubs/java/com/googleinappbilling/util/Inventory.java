// Stand-in for the Google Play in-app billing helper (Google Play billing is not available here).
package com.googleinappbilling.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases the store holds for this user, by sku. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
