package com.newstand.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.newstand.db.DbHelper;
import com.newstand.model.ForexPrice;
import com.newstand.model.Issues;
import com.newstand.model.SingleIssuePrice;
import com.newstand.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches and stores a page of the magazine's issues and reports it with the subscribed and bought
 * ones and their own prices; an unreachable server gives an empty last page.
 */
public class GetMagazineIssueTask {

    /** listener is the activity, which also gives the server's address. */
    public GetMagazineIssueTask(final IMagazineIssueTask listener, final DbHelper dbHelper, final String magId, String str,
                                final String nextOffset, boolean firstPage) {
        new Thread(() -> {
            JSONObject answer = Utility.post((Context) listener, "issues", "magId", magId, "offset", nextOffset);
            IssueTaskResult.IssueList issues = new IssueTaskResult.IssueList();
            ArrayList<SingleIssuePrice> prices = new ArrayList<>();
            JSONArray list = answer == null ? null : answer.optJSONArray("issues");
            for (int i = 0; list != null && i < list.length(); i++) {
                Issues issue = new Issues(list.optJSONObject(i));
                dbHelper.insertIssue(magId, false, issue);
                issues.add(issue);
                prices.add(GetPriceFromIdentifierTask.priceOf(issue, false));
            }
            if (answer != null) {
                issues.nextOffset = answer.optString("nextOffset");
                issues.forex = new ForexPrice(answer.optJSONObject("forex"));
            }
            ArrayList<String> owned = new GetSubscriptionList().getSubscribedList(dbHelper, issues, magId);
            owned.addAll(dbHelper.getPurchasedIssue(magId));
            IssueTaskResult result = new IssueTaskResult(issues, owned, prices);
            new Handler(Looper.getMainLooper()).post(() -> listener.onIssueTaskCompleted(result));
        }).start();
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

        /** An IssueList: the activity hands on only the lists, so the page's offset and rate travel in it. */
        public ArrayList<Issues> getIssues() {
            return issues;
        }

        public ArrayList<String> getSubscribedList() {
            return subscribedList;
        }

        public ArrayList<SingleIssuePrice> getSingleIssuePrices() {
            return singleIssuePrices;
        }

        /** One page of issues with the server's next offset ("" at the end) and forex rate. */
        public static class IssueList extends ArrayList<Issues> {
            public String nextOffset = "";
            public ForexPrice forex;
        }
    }
}
