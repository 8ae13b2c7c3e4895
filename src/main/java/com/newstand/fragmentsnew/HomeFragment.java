package com.newstand.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.newstand.model.*;
import java.util.ArrayList;

public class HomeFragment extends Fragment {

    public android.widget.TextView buyIssue;

    public static HomeFragment newInstance(String magId) {
        return new HomeFragment();
    }

    public void startSubscription(boolean isRecurring) {
    }

    public void updatePriceList(ArrayList<SingleIssuePrice> prices, int position, int count, boolean subscribed) {
    }

    public void notifyUserPurchase(PurchaseNotifyModel model) {
    }

    public interface IHomeFragment {
        void startReaderActivity(String magazineId, String editionId, String magName);

        void startDetailedArticleActivity(int adapterPosition, ArrayList<GetDetailedArticles.Articles> articles);

        void onHomeFragmentDescriptionTapped(String magDescHeading, String magDesc, String issueDescHeading, String issueDesc);

        void onSubscriptionTapped(String subscriptionType, ForexPrice priceObj, String localCurrency, boolean isRecurring);

        void onTryFreeTapped(ForexPrice forexPrice);

        void getSingleIssuePrice(GetPriceFromIdentifier getPriceFromIdentifier);

        void onHomeSingleIssuePayment(boolean isPaymentThroughGoogle, Issues issues, String localPrice, ForexPrice forexPrice,
                                      String andLocPrice, String andLocCurrency);

        void startSpecialIssueActivity();

        void downloadApplication(String externalLink);

        void onShareTapped(String thumbimage);

        void isArticleAvailable(String articleCount);

        void onIssueMoreTapped();

        void onMoreArticlesTapped();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
