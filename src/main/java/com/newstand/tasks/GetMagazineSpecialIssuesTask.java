/*
 * Starts from its constructor. A worker thread posts the request, parses the issues, reads bought
 * edition ids through its own short-lived database helper, and then reports success or failure
 * through a main-thread Handler.
 */
package com.newstand.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.newstand.db.DbHelper;
import com.newstand.model.ForexPrice;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.Issues;
import com.newstand.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the magazine's special issues and the forex rate in the background, with what the user
 * has bought; the listener (an activity) hears on the main thread.
 */
public class GetMagazineSpecialIssuesTask {

    public GetMagazineSpecialIssuesTask(final IGetMagazineSpecialIssueTask listener, final String magId) {
        // The application context is used so the worker thread does not hold the activity itself.
        final Context context = ((Context) listener).getApplicationContext();
        new Thread(() -> {
            JSONObject answer = Utility.post(context, "specialissues", "magId", magId);
            final JSONArray array = answer == null ? null : answer.optJSONArray("issues");
            final ArrayList<Issues> issues = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                issues.add(new Issues(array.optJSONObject(i)));
            }
            DbHelper dbHelper = new DbHelper(context);
            dbHelper.open();
            // The holder is null exactly when there was no answer or no issues array; an empty
            // array still succeeds with an empty list.
            final IssueDetailsHolder holder = array == null ? null : new IssueDetailsHolder(
                    new ForexPrice(answer.optJSONObject("forex")), issues, dbHelper.getPurchasedIssue(magId));
            // Closed before the callback is posted, so the listener gets plain lists and no open
            // helper.
            dbHelper.close();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (holder == null) {
                    listener.onSpecialIssueFailed();
                } else {
                    listener.onSpecialIssueCompleted(holder);
                }
            });
        }).start();
    }

    public interface IGetMagazineSpecialIssueTask {
        void onSpecialIssueCompleted(IssueDetailsHolder mSpecialIssuesHolder);

        void onSpecialIssueFailed();
    }
}
