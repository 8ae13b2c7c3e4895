/*
 * Logs the app's payment events to Flurry through the static FlurryAgent, so the Context passed to
 * the constructor is not kept. Each method names an event and passes key and value pairs to a
 * shared builder that turns them into a map.
 */
package com.newstand.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * The app's payment events, sent through Flurry.
 */
public class FlurryLogEvent {

    public FlurryLogEvent(Context context) {
    }

    private void log(String event, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A repeated key keeps only its last value, since the pairs go into a HashMap; an odd
            // trailing key is skipped.
            params.put(keyValues[i], keyValues[i + 1]);
        }
        FlurryAgent.logEvent(event, params);
    }

    public void flurryPaymentGoogleInapp(String screen, String type, String purchaseData, String paymentMode) {
        log("Payment", "screen", screen, "type", type, "data", purchaseData, "mode", paymentMode);
    }

    public void flurryPurchasingItem(String paymentMode) {
        log("Purchasing Item", "mode", paymentMode);
    }

    public void flurryPurchasingSuccessful(String paymentMode, String purchaseData) {
        log("Purchase Successful", "mode", paymentMode, "data", purchaseData);
    }

    public void flurryPurchasingFailed(String paymentMode, String reason, String userId, String purchaseData) {
        log("Purchase Failed", "mode", paymentMode, "reason", reason, "user", userId, "data", purchaseData);
    }
}
