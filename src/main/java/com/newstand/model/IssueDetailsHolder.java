package com.newstand.model;

import java.util.ArrayList;

public class IssueDetailsHolder {
    private final ForexPrice forexPrice;
    private final ArrayList<Issues> specialIssueList;

    public IssueDetailsHolder(ForexPrice forexPrice, ArrayList<Issues> specialIssueList) {
        this.forexPrice = forexPrice;
        this.specialIssueList = specialIssueList;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public ArrayList<Issues> getSpecialIssueList() {
        return specialIssueList;
    }
}
