/*
 * Sends a Google single-issue purchase to the server's purchase endpoint from a thread started by
 * the constructor, then calls the listener back on the main looper. The listener is cast to the
 * Context for the request, so it must be one. Both callbacks carry the purchase data string, so
 * the caller can tell which purchase each result concerns.
 */
package com.newstand.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.newstand.model.Flag;
import com.newstand.model.PurchaseData;
import com.newstand.utils.Utility;

import org.json.JSONObject;

/**
 * Records a single issue bought through Google on the server; the listener (an activity) gets the
 * server's flag, or the failure when the server can't be reached.
 */
public class InsertSingleIssuePurchaseTask {

    public InsertSingleIssuePurchaseTask(final ISingleIssueInserted listener, final PurchaseData data) {
        final Context context = (Context) listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final JSONObject answer = Utility.post(context, "purchase", "userId", data.getUserId(),
                    "issueId", data.getIssueId(), "purchaseData", data.getPurchaseData(),
                    "andLocalPrice", data.getAndLocalPrice(), "andLocalCurrency", data.getAndLocalCurrency(),
                    "via", "google");
            main.post(() -> {
                // Null only when the post threw; any parsed answer, even an error body, goes to
                // onSingleIssueInserted.
                if (answer == null) {
                    listener.onSingleIssueInsertionFailed(data.getPurchaseData());
                } else {
                    // A missing flag field builds the Flag from "" rather than reporting failure.
                    listener.onSingleIssueInserted(new Flag(answer.optString("flag")), data.getPurchaseData());
                }
            });
        }).start();
    }

    public interface ISingleIssueInserted {
        void onSingleIssueInserted(Flag flag, String purchaseData);

        void onSingleIssueInsertionFailed(String purchaseData);
    }
}
