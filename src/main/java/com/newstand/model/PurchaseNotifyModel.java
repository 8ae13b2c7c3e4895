/*
 * Mutable holder for the user and the two owned-edition lists, with owns answering membership
 * across both lists.
 */
package com.newstand.model;

import java.util.ArrayList;

/**
 * What the user owns: bought editions and editions within a subscription.
 */
public class PurchaseNotifyModel {
    private ArrayList<String> singleIssuePurchase;
    private ArrayList<String> subscribedIssueList;
    private UserDetails userDetails;

    public ArrayList<String> getSingleIssuePurchase() {
        return singleIssuePurchase;
    }

    public void setSingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
        this.singleIssuePurchase = singleIssuePurchase;
    }

    public ArrayList<String> getSubscribedIssueList() {
        return subscribedIssueList;
    }

    public void setSubscribedIssueList(ArrayList<String> subscribedIssueList) {
        this.subscribedIssueList = subscribedIssueList;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * True if the id is in either list, for example "12" bought singly or covered by a
     * subscription. Both lists must be set first, or this throws NullPointerException.
     */
    public boolean owns(String editionId) {
        return singleIssuePurchase.contains(editionId) || subscribedIssueList.contains(editionId);
    }
}
