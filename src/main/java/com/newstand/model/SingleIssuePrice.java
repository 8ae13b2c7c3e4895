/*
 * Immutable price for one issue: the price string, whether payment goes through Google, and a
 * separate local price and currency, all kept exactly as passed without conversion.
 */
package com.newstand.model;

public class SingleIssuePrice {
    private final String price;
    private final boolean paymentThroughGoogle;
    private final String andLocalPrice;
    private final String andLocalCurrency;

    public SingleIssuePrice(String price, boolean paymentThroughGoogle, String andLocalPrice, String andLocalCurrency) {
        this.price = price;
        this.paymentThroughGoogle = paymentThroughGoogle;
        this.andLocalPrice = andLocalPrice;
        this.andLocalCurrency = andLocalCurrency;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public String getAndLocalPrice() {
        return andLocalPrice;
    }

    public String getAndLocalCurrency() {
        return andLocalCurrency;
    }
}
