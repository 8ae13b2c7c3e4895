// Stand-in for the Google Play in-app billing helper (Google Play billing is not available here).
package com.googleinappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its INAPP_PURCHASE_DATA JSON. */
public class Purchase {
    private final String originalJson;
    private final String sku;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        sku = new JSONObject(originalJson).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
