package com.newstand.tasks;

import com.newstand.model.Flag;
import com.newstand.model.PurchaseData;

public class InsertSingleIssuePurchaseTask {

    public InsertSingleIssuePurchaseTask(ISingleIssueInserted listener, PurchaseData purchaseData) {
    }

    public interface ISingleIssueInserted {
        void onSingleIssueInserted(Flag flag, String purchaseData);

        void onSingleIssueInsertionFailed(String purchaseData);
    }
}
