/*
 * Binds the special issues from an IssueDetailsHolder to grid cells with a cover, a name, a
 * description button and an action button. Prices arrive later in batches through updatePrice, and
 * ownership through notifyUserPurchase; each call rebinds every cell. A cell reads Read and opens
 * the reader when the issue is free, bought at fetch time, or owned according to the latest model.
 * Otherwise it shows the price and starts a purchase, or stays blank and inert until that price is
 * known. All clicks go to the listener, which must be set before the first click.
 */
package com.newstand.adapternew;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrorex.channelworld.R;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.Issues;
import com.newstand.model.PurchaseNotifyModel;
import com.newstand.model.SingleIssuePrice;

import java.util.ArrayList;

/**
 * The special issues grid: cover, name, price (buy) or read (free or owned), description.
 */
public class HomeSpecialIssuesAdapter extends RecyclerView.Adapter<HomeSpecialIssuesAdapter.Cell> {

    private final Context context;

    private final ArrayList<Issues> issues;

    /**
     * Parallel to issues by index. An entry stays null until updatePrice fills it.
     */
    private final SingleIssuePrice[] prices;

    /** What the user had bought when the list was fetched. */
    private final ArrayList<String> purchased;

    /** What the user owns; null while logged out. */
    private PurchaseNotifyModel purchases;

    private ISpecialIssueAdapter listener;

    public HomeSpecialIssuesAdapter(Context context, IssueDetailsHolder holder) {
        this.context = context;
        issues = holder.getSpecialIssueList();
        prices = new SingleIssuePrice[issues.size()];
        purchased = holder.getPurchased();
    }

    public void setiSpecialIssueAdapter(ISpecialIssueAdapter listener) {
        this.listener = listener;
    }

    /** Prices of the issues from position start on. */
    public void updatePrice(ArrayList<SingleIssuePrice> prices, int start, int end) {
        // Copies the prices into positions start, start+1 and so on, ignoring end and dropping any
        // past the issue count. With 5 issues, start 3 and three prices, only positions 3 and 4
        // are filled.
        for (int i = 0; i < prices.size() && start + i < this.prices.length; i++) {
            this.prices[start + i] = prices.get(i);
        }
        notifyDataSetChanged();
    }

    public void notifyUserPurchase(PurchaseNotifyModel model) {
        purchases = model;
        notifyDataSetChanged();
    }

    @Override
    public Cell onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Cell(LayoutInflater.from(context).inflate(R.layout.special_issue_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(Cell cell, int position) {
        final Issues issue = issues.get(position);
        final SingleIssuePrice price = prices[position];
        Glide.with(context).load(issue.getEditionCover()).into(cell.cover);
        cell.name.setText(issue.getEditionName());
        cell.description.setOnClickListener(
                v -> listener.specialIssueDesc(issue.getEditionName(), issue.getEditionDescription()));
        // && binds tighter than ||, so the ownership check runs only when purchases is not null.
        if (issue.isFree() || purchased.contains(issue.getEditionId())
                || purchases != null && purchases.owns(issue.getEditionId())) {
            cell.action.setText(R.string.read);
            cell.action.setOnClickListener(v -> listener.specialIssueReaderActivity(issue.getEditionId()));
        } else {
            cell.action.setText(price == null ? "" : price.getPrice());
            // Cells are recycled, so a null listener clears a handler left by an earlier issue.
            // Without that, a price-less cell could start another issue's purchase.
            cell.action.setOnClickListener(price == null ? null : v -> listener.specialIssueStartPurchase(
                    price.isPaymentThroughGoogle(), issue, price.getPrice(), price.getAndLocalPrice(),
                    price.getAndLocalCurrency()));
        }
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    /**
     * Holds the four views looked up once per inflated cell, so binding does not search the layout
     * again.
     */
    static class Cell extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final Button action;
        final Button description;

        Cell(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.special_issue_cover);
            name = (TextView) view.findViewById(R.id.special_issue_name);
            action = (Button) view.findViewById(R.id.special_issue_action);
            description = (Button) view.findViewById(R.id.special_issue_description);
        }
    }

    /**
     * Callbacks for the cell actions. The purchase callback receives the displayed price along
     * with the local price and currency from the same SingleIssuePrice.
     */
    public interface ISpecialIssueAdapter {
        void specialIssueReaderActivity(String editionId);

        void specialIssueStartPurchase(boolean isGoogleInApp, Issues issue, String price, String andLocalPrice,
                                       String andLocalCurrency);

        void specialIssueDesc(String heading, String desc);
    }
}
