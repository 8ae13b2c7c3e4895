/*
 * Sends the app's button, purchase and payment-window events to Firebase Analytics. Each public
 * method names an event and passes alternating key and value strings to one shared builder.
 */
package com.newstand.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's analytics events, sent through Firebase Analytics.
 */
public class FireBaseLogEvent {
    private final FirebaseAnalytics analytics;

    public FireBaseLogEvent(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    private void log(String event, String... keyValues) {
        Bundle bundle = new Bundle();
        // Pairs are read two at a time, so an odd trailing key without a value is dropped. For
        // example, ("app", "x", "button") logs only app=x.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        analytics.logEvent(event, bundle);
    }

    public void fireBaseEventButtonClick(String appName, String button) {
        log("button_click", "app", appName, "button", button);
    }

    public void fireBaseEventPurchaseSuccess(String appName, String orderId, String item) {
        log("purchase_success", "app", appName, "order_id", orderId, "item", item);
    }

    public void fireBaseEventPurchaseFailure(String appName, String orderId, String item, String reason) {
        log("purchase_failure", "app", appName, "order_id", orderId, "item", item, "reason", reason);
    }

    public void fireBaseEventPaymentWindowCancelled(String magId, String appName, String duration, boolean freeTrial) {
        // The boolean goes in as the text "true" or "false", since every parameter is stored as a
        // string.
        log("payment_window_cancelled", "mag_id", magId, "app", appName, "duration", duration,
                "free_trial", String.valueOf(freeTrial));
    }
}
