package com.newstand.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.newstand.model.*;
import java.util.ArrayList;

public class IssueFragmentNew extends Fragment {

    public static IssueFragmentNew newInstance(String magId) {
        return new IssueFragmentNew();
    }

    public void updatePriceList(ArrayList<SingleIssuePrice> prices, int position, int count) {
    }

    public void notifyPurchase(PurchaseNotifyModel model) {
    }

    public void onLoadMoreCompleted(ArrayList<Issues> issues, ArrayList<String> subscribed, ArrayList<SingleIssuePrice> prices) {
    }

    public interface IIssueFragmentNew {
        void checkForIssuePriceList(GetPriceFromIdentifier getPriceFromIdentifier);

        void onIssueFragmentRead(String magazineId, String editionId, String magName);

        void onIssueFragmentDesc(String magDescHeading, String magDesc, String issueDescHeading, String issueDesc);

        void onIssuePriceTapped(boolean isPaymentThroughGoogle, Issues issueObject, String priceUsd, ForexPrice forexPrice,
                                String andLocPrice, String andLocCurrency);

        void loadMore(String nextOffset, String str);

        void onDownloadTapped(Issues issueObject, String userName, String source);

        void onIssueDelete(String editionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
