/*
 * Posts a Google subscription purchase, with its duration and local price, to the server's
 * subscribe endpoint from a thread started in the constructor. The result is delivered on the main
 * looper. The listener doubles as the Context for the request, so it must be one.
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
 * Records a subscription bought through Google on the server; the listener (an activity) gets the
 * server's flag, or the failure when the server can't be reached.
 */
public class InsertSubscriptionTask {

    public InsertSubscriptionTask(final IInsertSubscription listener, final PurchaseData data) {
        final Context context = (Context) listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final JSONObject answer = Utility.post(context, "subscribe", "userId", data.getUserId(),
                    "magId", data.getMagId(), "duration", data.getSubscriptionDuration(),
                    "purchaseData", data.getPurchaseData(), "andLocalPrice", data.getAndLocalPrice(),
                    "andLocalCurrency", data.getAndLocalCurrency(), "via", "google");
            main.post(() -> {
                // Null only when the post failed. Both callbacks echo the purchase data, so
                // several pending purchases can be matched.
                if (answer == null) {
                    listener.onSubscriptionFailed(data.getPurchaseData());
                } else {
                    // The flag is read as a string even when the server omits it, which gives an
                    // empty flag rather than a failure.
                    listener.onSubscriptionInserted(new Flag(answer.optString("flag")), data.getPurchaseData());
                }
            });
        }).start();
    }

    public interface IInsertSubscription {
        void onSubscriptionInserted(Flag flag, String purchaseData);

        void onSubscriptionFailed(String purchaseData);
    }
}
