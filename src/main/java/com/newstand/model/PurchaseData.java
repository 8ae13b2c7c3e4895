/*
 * Mutable holder filled through setters before a purchase is recorded.
 */
package com.newstand.model;

/**
 * A Google purchase to record on the server: a single issue (issueId) or a subscription (magId
 * and subscriptionDuration).
 */
public class PurchaseData {
    /**
     * These three start as "", so the kind not in use reads empty. A single-issue purchase sets
     * issueId and leaves magId and subscriptionDuration as ""; a subscription sets magId and
     * subscriptionDuration and leaves issueId as "".
     */
    private String issueId = "";
    private String magId = "";
    private String subscriptionDuration = "";
    /**
     * The remaining fields stay null until their setters run.
     */
    private String userId;
    /**
     * Holds the purchase record text as passed in; nothing here parses it.
     */
    private String purchaseData;
    private String andLocalPrice;
    private String andLocalCurrency;

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getMagId() {
        return magId;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getSubscriptionDuration() {
        return subscriptionDuration;
    }

    public void setSubscriptionDuration(String subscriptionDuration) {
        this.subscriptionDuration = subscriptionDuration;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getAndLocalPrice() {
        return andLocalPrice;
    }

    public void setAndLocalPrice(String andLocalPrice) {
        this.andLocalPrice = andLocalPrice;
    }

    public String getAndLocalCurrency() {
        return andLocalCurrency;
    }

    public void setAndLocalCurrency(String andLocalCurrency) {
        this.andLocalCurrency = andLocalCurrency;
    }
}
