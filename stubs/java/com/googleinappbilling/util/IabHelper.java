// Stand-in for the Google Play in-app billing helper (Google Play billing is not available here).
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    private boolean setupDone;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, String itemType,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        throw new IllegalStateException("Billing service unavailable on device.");
    }

    public void flagEndAsync() {
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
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
