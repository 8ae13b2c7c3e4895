package com.newstand.tasks;

import android.os.Handler;
import android.os.Looper;

import com.googleinappbilling.util.IabHelper;
import com.newstand.model.GetPriceFromIdentifier;
import com.newstand.model.Issues;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;

/**
 * Prices the requested issues with their own local price from the server ("INR 199"). They are paid
 * through Google only while the store is set up; the Google local price and currency are that price's
 * two parts.
 */
public class GetPriceFromIdentifierTask {

    public GetPriceFromIdentifierTask(final IPriceFromIdentifier listener, IabHelper helper, final GetPriceFromIdentifier request) {
        boolean google = helper != null && helper.isSetupDone();
        final ArrayList<SingleIssuePrice> prices = new ArrayList<>();
        ArrayList<Issues> issues = request.getIssuesArrayList();
        for (int i = request.getStartPosition(); i < request.getEndPosition() && i < issues.size(); i++) {
            prices.add(priceOf(issues.get(i), google));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPriceCompleted(prices, request.isSubscribed(), request.getStartPosition(),
                        prices.size(), request.getFrom());
            }
        });
    }

    /** The issue's own price ("INR 199" or "Free"); paid through Google only when google and it has an amount. */
    static SingleIssuePrice priceOf(Issues issue, boolean google) {
        String price = issue.getEditionPrice();
        String[] parts = price.split("\\s");
        return new SingleIssuePrice(price, google && parts.length == 2, parts.length == 2 ? parts[1] : "",
                parts.length == 2 ? parts[0] : "");
    }

        public interface IPriceFromIdentifier {
        void onPriceCompleted(ArrayList<SingleIssuePrice> mPriceList, boolean isUserSubscribed, int notifyPosition,
                              int refreshCount, String from);
    }
}
