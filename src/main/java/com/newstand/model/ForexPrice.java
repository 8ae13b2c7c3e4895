/*
 * Reads the rate and currency codes from server JSON as strings, empty when missing; being
 * Serializable lets it go into an Intent or Bundle.
 */
package com.newstand.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The rate that converts the magazine's local currency to USD.
 */
public class ForexPrice implements Serializable {
    private final String forexDcr;
    private final String currencyCodes;

    public ForexPrice(JSONObject json) {
        forexDcr = json.optString("forexDcr");
        currencyCodes = json.optString("currencyCodes");
    }

    public String getForexDcr() {
        return forexDcr;
    }

    public String getCurrencyCodes() {
        return currencyCodes;
    }
}
