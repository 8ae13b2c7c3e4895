package com.newstand.tasks;

import com.googleinappbilling.util.IabHelper;
import com.newstand.model.GetPriceFromIdentifier;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;

public class GetPriceFromIdentifierTask {

    public GetPriceFromIdentifierTask(IPriceFromIdentifier listener, IabHelper helper, GetPriceFromIdentifier request) {
    }

    public interface IPriceFromIdentifier {
        void onPriceCompleted(ArrayList<SingleIssuePrice> mPriceList, boolean isUserSubscribed, int notifyPosition,
                              int refreshCount, String from);
    }
}
