package com.newstand.tasks;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import java.util.ArrayList;

public class GetSubscriptionList {

    public ArrayList<String> getSubscribedList(DbHelper dbHelper, ArrayList<Issues> issues, String magId) {
        return new ArrayList<>();
    }
}
