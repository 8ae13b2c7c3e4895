package com.newstand.tasks;

import com.newstand.db.DbHelper;
import com.newstand.model.UserDetails;

public class SyncUserData {

    public SyncUserData(ISyncUserPurchase listener, UserDetails user, DbHelper dbHelper, String magId, boolean subscription) {
    }

    public void starSyncingSubscriptions() {
    }

    public void starSyncingSingleIssue() {
    }

    public interface ISyncUserPurchase {
        void onSubscriptionSyncCompleted();

        void onSingleIssueSyncCompleted();
    }
}
