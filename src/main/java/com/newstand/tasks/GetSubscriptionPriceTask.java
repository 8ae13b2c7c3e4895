/*
 * Fetches a magazine's subscription plans from the server on a background thread and hands them to
 * the listener on the main thread. The constructor starts the work at once. The store's setup
 * state is read once, before the thread starts, and is given to every plan built. A missing
 * answer, or one without a plans array, reports failure instead.
 */
package com.newstand.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.googleinappbilling.util.IabHelper;
import com.newstand.model.ForexPrice;
import com.newstand.model.SubscriptionDetails;
import com.newstand.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the magazine's subscription plans, the free-trial plan first. They are paid through
 * Google only while the store is set up; the Google local price and currency are the plan's own.
 */
public class GetSubscriptionPriceTask {

    /** listener: an activity or an added fragment. */
    public GetSubscriptionPriceTask(final ISubscriptionTask listener, IabHelper helper, ForexPrice forexPrice, final String magId) {
        final boolean google = helper != null && helper.isSetupDone();
        // The listener must be a Fragment or a Context, or this cast throws. For a Fragment, its
        // current context is taken.
        final Context context = listener instanceof Fragment ? ((Fragment) listener).getContext() : (Context) listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer = Utility.post(context, "subscriptions", "magId", magId);
            final JSONArray plans = answer == null ? null : answer.optJSONArray("plans");
            if (plans == null) {
                main.post(listener::onSubscriptionTaskFailed);
                return;
            }
            final ArrayList<SubscriptionDetails> details = new ArrayList<>();
            // An empty plans array still counts as success and delivers an empty list.
            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.optJSONObject(i);
                details.add(new SubscriptionDetails(plan, google, plan.optString("localPrice"), plan.optString("currency")));
            }
            // Only the exact string "1" turns the free trial on; a missing field gives "" and so
            // false.
            final boolean freeTrial = "1".equals(answer.optString("freeTrial"));
            main.post(() -> listener.onSubscriptionTaskCompleted(freeTrial, details));
        }).start();
    }

    public interface ISubscriptionTask {
        void onSubscriptionTaskCompleted(boolean isFreeTrialAvailable, ArrayList<SubscriptionDetails> subscriptionDetails);

        void onSubscriptionTaskFailed();
    }
}
