package com.newstand.tasks;

import com.newstand.model.Flag;
import com.newstand.model.PurchaseData;

public class InsertSubscriptionTask {

    public InsertSubscriptionTask(IInsertSubscription listener, PurchaseData purchaseData) {
    }

    public interface IInsertSubscription {
        void onSubscriptionInserted(Flag flag, String purchaseData);

        void onSubscriptionFailed(String purchaseData);
    }
}
