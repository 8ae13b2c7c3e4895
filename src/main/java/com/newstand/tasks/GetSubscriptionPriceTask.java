package com.newstand.tasks;

import com.googleinappbilling.util.IabHelper;
import com.newstand.model.ForexPrice;
import com.newstand.model.SubscriptionDetails;

import java.util.ArrayList;

public class GetSubscriptionPriceTask {

    public GetSubscriptionPriceTask(ISubscriptionTask listener, IabHelper helper, ForexPrice forexPrice, String magId) {
    }

    public interface ISubscriptionTask {
        void onSubscriptionTaskCompleted(boolean isFreeTrialAvailable, ArrayList<SubscriptionDetails> subscriptionDetails);

        void onSubscriptionTaskFailed();
    }
}
