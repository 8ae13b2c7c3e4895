package com.newstand.adapternew;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.Issues;
import com.newstand.model.PurchaseNotifyModel;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;

/**
 * The special issues grid: cover, name, price, read or buy, description.
 */
public class HomeSpecialIssuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public HomeSpecialIssuesAdapter(Context context, IssueDetailsHolder holder) {
    }

    public void setiSpecialIssueAdapter(ISpecialIssueAdapter listener) {
    }

    public void updatePrice(ArrayList<SingleIssuePrice> prices, int start, int end) {
    }

    public void notifyUserPurchase(PurchaseNotifyModel model) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public interface ISpecialIssueAdapter {
        void specialIssueReaderActivity(String editionId);

        void specialIssueStartPurchase(boolean isGoogleInApp, Issues issue, String price, String andLocalPrice,
                                       String andLocalCurrency);

        void specialIssueDesc(String heading, String desc);
    }
}
