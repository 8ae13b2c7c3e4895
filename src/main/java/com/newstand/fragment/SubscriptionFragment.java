package com.newstand.fragment;

import android.support.v4.app.DialogFragment;

import com.newstand.model.ForexPrice;

public class SubscriptionFragment extends DialogFragment {

    public static SubscriptionFragment newInstance(String magId, String subscriptionType, ForexPrice forexPrice,
                                                   String localCurrency, boolean isRecurring) {
        return new SubscriptionFragment();
    }

    public interface ISubPriceTapped {
        void onSubPriceTapped(boolean isPayThroughGoogle, String duration, String usdPrice, String identifier,
                              String currencyCode, String displayPrice, String andLocPrice, String andLocCurrency);
    }
}
