/*
 * Pages through a magazine's issues in a RecyclerView. The activity, as IIssueFragmentNew, loads
 * each page on loadMore and returns it through onLoadMoreCompleted. That method appends the page's
 * issues, prices and subscribed edition ids, then asks the activity to price the new range;
 * updatePriceList writes those prices back in place and rebinds only that range. The adapter reads
 * issues and prices at the same index, so the two lists must stay aligned. Purchases from
 * notifyPurchase, and the downloads in the database, decide each row's labels at bind time.
 */
package com.newstand.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrorex.channelworld.R;
import com.newstand.db.DbHelper;
import com.newstand.model.*;
import com.newstand.tasks.GetMagazineIssueTask;

import java.util.ArrayList;

/**
 * The magazine's issues, a page at a time, each with its cover (tap to read), price (Read once
 * owned), description and download.
 */
public class IssueFragmentNew extends Fragment {
    private final ArrayList<Issues> issues = new ArrayList<>();
    private final ArrayList<SingleIssuePrice> prices = new ArrayList<>();
    /**
     * Edition ids the user is subscribed to; any issue listed here counts as owned.
     */
    private final ArrayList<String> subscribed = new ArrayList<>();
    private PurchaseNotifyModel purchases;
    private ForexPrice forex;
    /**
     * Offset of the next page. It starts at "0"; an empty value from a loaded page means there are
     * no more pages and hides the load-more view.
     */
    private String nextOffset = "0";
    private View loadMore;
    private IIssueFragmentNew host;
    /** Open while the view is: rows read the downloads and the user from it. */
    private DbHelper dbHelper;
    /**
     * Created with the fragment, so the loaded pages outlive a destroyed and recreated view.
     */
    private final Adapter adapter = new Adapter();

    public static IssueFragmentNew newInstance(String magId) {
        IssueFragmentNew fragment = new IssueFragmentNew();
        Bundle args = new Bundle();
        args.putString("magId", magId);
        fragment.setArguments(args);
        return fragment;
    }

    public void updatePriceList(ArrayList<SingleIssuePrice> list, int position, int count) {
        // The range must already exist in prices, filled by onLoadMoreCompleted; position 10 and
        // count 5 replace entries 10 to 14 and rebind those rows.
        for (int i = 0; i < count; i++) {
            prices.set(position + i, list.get(i));
        }
        adapter.notifyItemRangeChanged(position, count);
    }

    public void notifyPurchase(PurchaseNotifyModel model) {
        purchases = model;
        // Ownership is worked out per row at bind time, so every row is rebound.
        adapter.notifyDataSetChanged();
    }

    /** page is the task's IssueTaskResult.IssueList. */
    public void onLoadMoreCompleted(ArrayList<Issues> page, ArrayList<String> subscribed, ArrayList<SingleIssuePrice> pagePrices) {
        GetMagazineIssueTask.IssueTaskResult.IssueList list = (GetMagazineIssueTask.IssueTaskResult.IssueList) page;
        // The offset and button are updated before the empty check, so a final empty page still
        // hides load more.
        nextOffset = list.nextOffset;
        loadMore.setVisibility(nextOffset.isEmpty() ? View.GONE : View.VISIBLE);
        if (page.isEmpty()) {
            return;
        }
        forex = list.forex;
        // After a first page of 10, a second page of 5 gets start 10, is inserted at 10 to 14, and
        // the price request covers 10 to 15.
        int start = issues.size();
        issues.addAll(page);
        prices.addAll(pagePrices);
        this.subscribed.addAll(subscribed);
        adapter.notifyItemRangeInserted(start, page.size());
        GetPriceFromIdentifier request = new GetPriceFromIdentifier();
        request.setStartPosition(start);
        request.setEndPosition(issues.size());
        // The whole list goes with the request; the start and end positions pick the new range
        // within it.
        request.setIssuesArrayList(issues);
        request.setForexPrice(forex);
        request.setFrom("IssueFrag");
        host.checkForIssuePriceList(request);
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
        // The activity must implement IIssueFragmentNew.
        host = (IIssueFragmentNew) getActivity();
        dbHelper = new DbHelper(getContext());
        dbHelper.open();
        View view = inflater.inflate(R.layout.fragment_issues, container, false);
        RecyclerView list = view.findViewById(R.id.issue_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        loadMore = view.findViewById(R.id.issue_load_more);
        loadMore.setOnClickListener(v -> host.loadMore(nextOffset, ""));
        // Only a first, empty view fetches; a recreated view reuses the pages already held in
        // issues.
        if (issues.isEmpty()) {
            host.loadMore(nextOffset, "");
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dbHelper.close();
    }

    private void read(Issues issue) {
        // The app name is passed as the magazine name.
        host.onIssueFragmentRead(getArguments().getString("magId"), issue.getEditionId(), getString(R.string.app_name));
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_issue, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View v = holder.itemView;
            Issues issue = issues.get(position);
            SingleIssuePrice price = prices.get(position);
            // An issue counts as owned when it is free, listed in subscribed, or bought according
            // to the latest purchases; && binds tighter, so purchases may be null here.
            boolean owned = issue.isFree() || subscribed.contains(issue.getEditionId()) || purchases != null && purchases.owns(issue.getEditionId());
            ImageView cover = v.findViewById(R.id.issue_cover);
            Glide.with(IssueFragmentNew.this).load(issue.getEditionCover()).into(cover);
            // The cover opens the reader whether or not the issue is owned.
            cover.setOnClickListener(x -> read(issue));
            ((TextView) v.findViewById(R.id.issue_name)).setText(issue.getEditionName());
            TextView priceView = v.findViewById(R.id.issue_price);
            // Owned issues show Read and open the reader; other issues show the price and send a
            // tap to payment with this row's price and the fragment's forex.
            priceView.setText(owned ? getString(R.string.read) : price.getPrice());
            priceView.setOnClickListener(x -> {
                if (owned) {
                    read(issue);
                } else {
                    host.onIssuePriceTapped(price.isPaymentThroughGoogle(), issue, price.getPrice(), forex,
                            price.getAndLocalPrice(), price.getAndLocalCurrency());
                }
            });
            v.findViewById(R.id.issue_desc).setOnClickListener(x -> host.onIssueFragmentDesc("", "",
                    issue.getEditionName(), issue.getEditionDescription()));
            // A tap on a downloaded issue removes it (MainActivityNew.startIssueDownload).
            ((TextView) v.findViewById(R.id.issue_download)).setText(dbHelper.getDownloadForMagazine(
                    getArguments().getString("magId")).contains(issue.getEditionId()) ? R.string.remove : R.string.download);
            // The user id is read at tap time, not at bind time, so it reflects logins made after
            // the row was drawn.
            v.findViewById(R.id.issue_download).setOnClickListener(x -> host.onDownloadTapped(issue,
                    dbHelper.getUserDetails().getUserID(), "issues"));
        }

        @Override
        public int getItemCount() {
            return issues.size();
        }
    }
}
