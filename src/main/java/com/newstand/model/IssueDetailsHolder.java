/*
 * Bundles the forex rate, the special issues and the bought edition ids for one result. It keeps
 * the caller's lists themselves, so later changes to them show through the getters.
 */
package com.newstand.model;

import java.util.ArrayList;

public class IssueDetailsHolder {
    private final ForexPrice forexPrice;
    private final ArrayList<Issues> specialIssueList;
    /** The edition ids the user has bought. */
    private final ArrayList<String> purchased;

    public IssueDetailsHolder(ForexPrice forexPrice, ArrayList<Issues> specialIssueList, ArrayList<String> purchased) {
        this.forexPrice = forexPrice;
        this.specialIssueList = specialIssueList;
        this.purchased = purchased;
    }

    public ArrayList<String> getPurchased() {
        return purchased;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public ArrayList<Issues> getSpecialIssueList() {
        return specialIssueList;
    }
}
