package com.newstand.tasks;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;

public class GetMagazineIssueTask {

    public GetMagazineIssueTask(IMagazineIssueTask listener, DbHelper dbHelper, String magId, String str, String nextOffset,
                                boolean firstPage) {
    }

    public interface IMagazineIssueTask {
        void onIssueTaskCompleted(IssueTaskResult issueTaskResult);
    }

    public static class IssueTaskResult {
        private final ArrayList<Issues> issues;
        private final ArrayList<String> subscribedList;
        private final ArrayList<SingleIssuePrice> singleIssuePrices;

        public IssueTaskResult(ArrayList<Issues> issues, ArrayList<String> subscribedList,
                               ArrayList<SingleIssuePrice> singleIssuePrices) {
            this.issues = issues;
            this.subscribedList = subscribedList;
            this.singleIssuePrices = singleIssuePrices;
        }

        public ArrayList<Issues> getIssues() {
            return issues;
        }

        public ArrayList<String> getSubscribedList() {
            return subscribedList;
        }

        public ArrayList<SingleIssuePrice> getSingleIssuePrices() {
            return singleIssuePrices;
        }
    }
}
