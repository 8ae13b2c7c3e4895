/*
 * Dialog that lists a magazine's subscription plans as buttons. onCreateView hands the magazine id
 * and forex price from the arguments, along with the activity's IAB helper, to a
 * GetSubscriptionPriceTask. The task reports back through this fragment's ISubscriptionTask
 * methods. On success, one button is added per plan; a tap passes that plan's price details to the
 * activity as ISubPriceTapped and closes the dialog. On failure, a toast is shown and the dialog
 * closes.
 */
package com.newstand.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrorex.channelworld.MainActivityNew;
import com.evrorex.channelworld.R;
import com.newstand.model.ForexPrice;
import com.newstand.model.SubscriptionDetails;
import com.newstand.tasks.GetSubscriptionPriceTask;

import java.util.ArrayList;

/**
 * The magazine's subscription plans with their prices; a tapped plan goes to the activity.
 */
public class SubscriptionFragment extends DialogFragment implements GetSubscriptionPriceTask.ISubscriptionTask {
    /**
     * The container in fragment_subscription that receives one button per plan.
     */
    private LinearLayout plans;

    public static SubscriptionFragment newInstance(String magId, String subscriptionType, ForexPrice forexPrice,
                                                   String localCurrency, boolean isRecurring) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putString("magId", magId);
        // ForexPrice travels as a Serializable in the arguments and is read back in onCreateView.
        args.putSerializable("forexPrice", forexPrice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        plans = view.findViewById(R.id.subscription_plans);
        // The activity must be a MainActivityNew for getIabHelper; the task gets this fragment as
        // its callback.
        new GetSubscriptionPriceTask(this, ((MainActivityNew) getActivity()).getIabHelper(),
                (ForexPrice) getArguments().getSerializable("forexPrice"), getArguments().getString("magId"));
        return view;
    }

    @Override
    public void onSubscriptionTaskCompleted(boolean isFreeTrialAvailable, ArrayList<SubscriptionDetails> subscriptionDetails) {
        // The task may report after the dialog has been dismissed; without this check, getString
        // would throw on a detached fragment.
        if (!isAdded()) {
            return;
        }
        for (final SubscriptionDetails details : subscriptionDetails) {
            // Each plan shows only its default price; the button label is the subscription_plan
            // string built from duration, price, currency code and display price.
            final SubscriptionDetails.Price price = details.getDefaultPrice();
            Button plan = new Button(getContext());
            plan.setText(getString(R.string.subscription_plan, price.getSubscriptionDuration(),
                    price.getSubscriptionPrice(), details.getCurrencyCode(), details.getDisplayPrice()));
            plan.setOnClickListener(v -> {
                ((ISubPriceTapped) getActivity()).onSubPriceTapped(details.isPaymentThroughGoogle(),
                        price.getSubscriptionDuration(), price.getSubscriptionPrice(), price.getSubscriptionIdentifier(),
                        details.getCurrencyCode(), details.getDisplayPrice(), details.getAndLocalPrice(),
                        details.getAndLocalCurrency());
                // Closes the dialog once the activity has the chosen plan.
                dismiss();
            });
            plans.addView(plan);
        }
    }

    @Override
    public void onSubscriptionTaskFailed() {
        if (isAdded()) {
            Toast.makeText(getContext(), R.string.some_thing_went_wrong, Toast.LENGTH_LONG).show();
            // The state-loss variant lets the dialog close even when the failure arrives after the
            // activity has saved its state, where dismiss() would throw.
            dismissAllowingStateLoss();
        }
    }

    public interface ISubPriceTapped {
        void onSubPriceTapped(boolean isPayThroughGoogle, String duration, String usdPrice, String identifier,
                              String currencyCode, String displayPrice, String andLocPrice, String andLocCurrency);
    }
}
