/*
 * Works out which of a magazine's issues fall inside a subscription period stored in the database.
 * It compares the dates as plain strings.
 */
package com.newstand.tasks;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import java.util.ArrayList;

public class GetSubscriptionList {

    /** The edition ids of issues dated within a stored subscription: start <= date < end, all yyyy-MM-dd. */
    public ArrayList<String> getSubscribedList(DbHelper dbHelper, ArrayList<Issues> issues, String magId) {
        ArrayList<String> subscribed = new ArrayList<>();
        ArrayList<String[]> periods = dbHelper.getSubscriptions(magId);
        for (Issues issue : issues) {
            String date = issue.getEditionDate();
            for (String[] period : periods) {
                // String order matches date order here because both sides are zero-padded
                // yyyy-MM-dd. For example, the period 2026-01-01 to 2026-07-01 holds 2026-06-30
                // but not 2026-07-01.
                if (period[0].compareTo(date) <= 0 && date.compareTo(period[1]) < 0) {
                    subscribed.add(issue.getEditionId());
                    // The break keeps an issue that lies in overlapping periods from being added
                    // twice.
                    break;
                }
            }
        }
        return subscribed;
    }
}
