// Stand-in for the Google Play in-app billing helper (Google Play billing is not available here).
// The store is unavailable unless a test's own call makes it available to the next helper; then a
// purchase opens the store's purchase screen, whose result carries the purchase the store would return.
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class IabHelper {

    private static boolean storeAvailable;
    private boolean setupDone;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Only for tests: whether the next helper set up finds the store; the ones after it don't. */
    public static void setStoreAvailableForTest(boolean available) {
        storeAvailable = available;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = storeAvailable;
        storeAvailable = false;
        listener.onIabSetupFinished(setupDone ? new IabResult(0, "Setup successful.")
                : new IabResult(3, "Billing service unavailable on device."));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, String itemType,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        if (!setupDone) {
            throw new IllegalStateException("Billing service unavailable on device.");
        }
        try {
            String data = new JSONObject().put("orderId", "GPA." + System.nanoTime()).put("productId", sku)
                    .put("developerPayload", payload).put("purchaseTime", System.currentTimeMillis()).toString();
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data), requestCode);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void flagEndAsync() {
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
    }

    /** Passes the purchase screen's result to the purchase listener; false for other results. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        Purchase purchase = null;
        try {
            if (resultCode == Activity.RESULT_OK && data != null) {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onIabPurchaseFinished(purchase != null ? new IabResult(0, "Success")
                : new IabResult(-1005, "User canceled."), purchase);
        return true;
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
