/*
 * Builds one plan from server JSON plus values the caller supplies. The plan object gives the
 * default Price, the currency and the display price, while the payment route and the local price
 * and currency come from the arguments. All values are strings as read, with missing keys as empty
 * strings.
 */
package com.newstand.model;

import org.json.JSONObject;

/**
 * One subscription plan: its default price (label, USD price, store identifier) and its local
 * prices.
 */
public class SubscriptionDetails {
    private final boolean paymentThroughGoogle;
    private final Price defaultPrice;
    private final String currencyCode;
    private final String displayPrice;
    private final String andLocalPrice;
    private final String andLocalCurrency;

    public SubscriptionDetails(JSONObject plan, boolean paymentThroughGoogle, String andLocalPrice, String andLocalCurrency) {
        this.paymentThroughGoogle = paymentThroughGoogle;
        // The plan's label becomes subscriptionDuration, usdPrice becomes subscriptionPrice and
        // identifier becomes subscriptionIdentifier.
        defaultPrice = new Price(plan.optString("label"), plan.optString("usdPrice"), plan.optString("identifier"));
        currencyCode = plan.optString("currency");
        // displayPrice comes from localPrice in the JSON, unlike andLocalPrice, which the caller
        // passes in.
        displayPrice = plan.optString("localPrice");
        this.andLocalPrice = andLocalPrice;
        this.andLocalCurrency = andLocalCurrency;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public Price getDefaultPrice() {
        return defaultPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public String getAndLocalPrice() {
        return andLocalPrice;
    }

    public String getAndLocalCurrency() {
        return andLocalCurrency;
    }

    /**
     * Immutable triple of duration label, price and store identifier.
     */
    public static class Price {
        private final String subscriptionDuration;
        private final String subscriptionPrice;
        private final String subscriptionIdentifier;

        public Price(String subscriptionDuration, String subscriptionPrice, String subscriptionIdentifier) {
            this.subscriptionDuration = subscriptionDuration;
            this.subscriptionPrice = subscriptionPrice;
            this.subscriptionIdentifier = subscriptionIdentifier;
        }

        public String getSubscriptionDuration() {
            return subscriptionDuration;
        }

        public String getSubscriptionPrice() {
            return subscriptionPrice;
        }

        public String getSubscriptionIdentifier() {
            return subscriptionIdentifier;
        }
    }
}
