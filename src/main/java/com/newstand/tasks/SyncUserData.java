/*
 * Replaces a magazine's stored subscription periods or bought edition ids with the server's lists.
 * Each start method runs one post on a new thread, writes to dbHelper from that thread, then posts
 * the matching callback to the main looper whether or not the fetch worked. The user is fixed at
 * construction.
 */
package com.newstand.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.newstand.db.DbHelper;
import com.newstand.model.UserDetails;
import com.newstand.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the user's bought issues or subscriptions from the server into dbHelper. The listener (an
 * activity) is told on the main thread, also after a failed fetch, which leaves the stored ones.
 */
public class SyncUserData {
    private final ISyncUserPurchase listener;
    private final UserDetails user;
    private final DbHelper dbHelper;
    private final String magId;

    /** user null: the stored user. */
    public SyncUserData(ISyncUserPurchase listener, UserDetails user, DbHelper dbHelper, String magId, boolean subscription) {
        this.listener = listener;
        // Looked up once here, so a null user must already be stored, and later changes to the
        // stored user don't reach a sync.
        this.user = user != null ? user : dbHelper.getUserDetails();
        this.dbHelper = dbHelper;
        this.magId = magId;
    }

    public void startSyncingSubscriptions() {
        sync("usersubscriptions", true);
    }

    public void startSyncingSingleIssue() {
        sync("userpurchases", false);
    }

    private void sync(final String name, final boolean subscriptions) {
        // The listener serves as the Context for the post, so it must be one.
        final Context context = (Context) listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer = Utility.post(context, name, "userId", user.getUserID(), "magId", magId);
            // An unreachable server, or an answer lacking the array, leaves list null, and neither
            // table is touched.
            JSONArray list = answer == null ? null : answer.optJSONArray(subscriptions ? "subscriptions" : "issues");
            if (list != null && subscriptions) {
                ArrayList<String[]> periods = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject period = list.optJSONObject(i);
                    // Each period becomes {start, end}, the shape GetSubscriptionList reads as [0]
                    // and [1].
                    periods.add(new String[]{period.optString("start"), period.optString("end")});
                }
                dbHelper.setSubscriptions(magId, periods);
            } else if (list != null) {
                ArrayList<String> editionIds = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    // optString turns numeric ids in the array into their text.
                    editionIds.add(list.optString(i));
                }
                dbHelper.setPurchasedIssues(magId, editionIds);
            }
            // Posted even after a failed fetch, so the callback alone does not signal success.
            main.post(subscriptions ? listener::onSubscriptionSyncCompleted : listener::onSingleIssueSyncCompleted);
        }).start();
    }

    public interface ISyncUserPurchase {
        void onSubscriptionSyncCompleted();

        void onSingleIssueSyncCompleted();
    }
}
