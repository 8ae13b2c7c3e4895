/*
 * Mutable holder filled through setters and read back by the code that handles the price request;
 * it has no logic of its own.
 */
package com.newstand.model;

import java.util.ArrayList;

/**
 * A price request for the issues from startPosition to endPosition; from names who asked
 * ("HomeFrag", "IssueFrag") and comes back with the prices.
 */
public class GetPriceFromIdentifier {
    /**
     * Both positions default to 0 until set; nothing here checks that start does not exceed end.
     */
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;
    private boolean subscribed;
    /**
     * Null until setForexPrice is called.
     */
    private ForexPrice forexPrice;
    /**
     * Null until setIssuesArrayList is called; the setter keeps the caller's list rather than a
     * copy.
     */
    private ArrayList<Issues> issuesArrayList;
    /**
     * Starts as an empty string, so getFrom returns "" when no requester was set.
     */
    private String from = "";

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isSpecialIssue() {
        return specialIssue;
    }

    public void setSpecialIssue(boolean specialIssue) {
        this.specialIssue = specialIssue;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(ForexPrice forexPrice) {
        this.forexPrice = forexPrice;
    }

    public ArrayList<Issues> getIssuesArrayList() {
        return issuesArrayList;
    }

    public void setIssuesArrayList(ArrayList<Issues> issuesArrayList) {
        this.issuesArrayList = issuesArrayList;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
