/*
 * Home tab for one magazine. onCreateView routes every button tap to onClick and starts a
 * background request for the "home" answer. That background step also stores the latest issue in
 * the database and works out whether the logged-in user already bought it or is subscribed to it;
 * onPostExecute passes both to show. show fills the cover, name, banners and article rows, then
 * asks the activity for the latest issue's price. The activity answers through updatePriceList,
 * and purchases arrive through notifyUserPurchase; both may turn the buy button into Read.
 */
package com.newstand.fragmentsnew;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrorex.channelworld.R;
import com.newstand.db.DbHelper;
import com.newstand.model.*;
import com.newstand.tasks.GetSubscriptionList;
import com.newstand.utils.Utility;
import com.newstand.views.BannerViewNewCustom;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/** The Home tab, filled from the server's home answer. */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Public so the activity can reach it; it starts as the buy label and is changed only to Read,
     * through showRead.
     */
    public Button buyIssue;
    private IHomeFragment listener;
    private View content;
    private LinearLayout articleRows;
    /**
     * The "magazine" object of the home answer, holding name, description, articleCount,
     * externalLink and the forex data.
     */
    private JSONObject magazine;
    private ForexPrice forex;
    /**
     * Null until show runs; onClick, showRead and canRead all depend on that.
     */
    private Issues latest;
    /**
     * Filled in the same loop as the article rows, so a row's index in articleRows is meant to be
     * its article's index here.
     */
    private final ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();
    /**
     * Set by updatePriceList; while it is null, a buy tap on an issue that cannot be read does
     * nothing.
     */
    private SingleIssuePrice price;
    private PurchaseNotifyModel purchases;
    /** The price request's subscribed flag: the logged-in user owns the latest issue. */
    private boolean owned;

    public static HomeFragment newInstance(String magId) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("magId", magId);
        fragment.setArguments(args);
        return fragment;
    }

    public void startSubscription(boolean isRecurring) {
        // Passes an empty subscription type and uses the forex currency codes as the local
        // currency; forex must already be set by show.
        listener.onSubscriptionTapped("", forex, forex.getCurrencyCodes(), isRecurring);
    }

    public void updatePriceList(ArrayList<SingleIssuePrice> prices, int position, int count, boolean subscribed) {
        // Only the first price is used, because show's request covers just positions 0 to 1, the
        // latest issue alone.
        price = prices.get(0);
        owned = subscribed;
        showRead();
    }

    public void notifyUserPurchase(PurchaseNotifyModel model) {
        purchases = model;
        showRead();
    }

    private void showRead() {
        // A null latest means the home answer is not shown yet; show's own price request reaches
        // this method again later.
        if (latest != null && canRead()) {
            buyIssue.setText(R.string.read);
        }
    }

    /** A free, bought or subscribed latest issue is read, not bought. */
    private boolean canRead() {
        // && binds tighter than ||, so purchases is null-checked only in the last alternative; a
        // free issue can be read even before any purchases have arrived.
        return latest.isFree() || owned || purchases != null && purchases.owns(latest.getEditionId());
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
        content = inflater.inflate(R.layout.fragment_home, container, false);
        // The activity must implement IHomeFragment; the cast fails otherwise.
        listener = (IHomeFragment) getActivity();
        buyIssue = (Button) content.findViewById(R.id.home_buy);
        articleRows = (LinearLayout) content.findViewById(R.id.home_articles);
        // All of these go through onClick, which tells them apart by id.
        for (int id : new int[]{R.id.home_buy, R.id.home_cover, R.id.home_subscribe, R.id.home_try_free,
                R.id.home_description, R.id.home_more_issues, R.id.home_more_articles, R.id.home_special_issues,
                R.id.home_share, R.id.home_download_app}) {
            content.findViewById(id).setOnClickListener(this);
        }
        // The application context is captured on the main thread for the background step, which
        // may outlive the fragment's own context.
        final Context context = getContext().getApplicationContext();
        // Runs on the thread pool so it does not wait behind other AsyncTasks on the default
        // serial executor. The private ownsLatest field carries the result from the background
        // thread to onPostExecute.
        new AsyncTask<String, Void, JSONObject>() {
            private boolean ownsLatest;

            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject answer = Utility.post(context, "home", "magId", params[0]);
                // An answer without "latest" is treated like no answer: nothing is stored and show
                // is never called.
                if (answer != null && answer.has("latest")) {
                    // Stored so that the user's subscriptions can cover it (GetSubscriptionList).
                    DbHelper dbHelper = new DbHelper(context);
                    dbHelper.open();
                    Issues issue = new Issues(answer.optJSONObject("latest"));
                    dbHelper.insertIssue(params[0], false, issue);
                    // Bought or subscribed, as MainActivityNew's GetUserPurchases reads it.
                    ownsLatest = dbHelper.getUserDetails().isLoggedIn()
                            && (dbHelper.getPurchasedIssue(params[0]).contains(issue.getEditionId())
                            || !new GetSubscriptionList().getSubscribedList(dbHelper,
                            new ArrayList<>(Collections.singletonList(issue)), params[0]).isEmpty());
                    dbHelper.close();
                }
                return answer;
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                // isAdded guards against the fragment having left its activity while the request
                // ran.
                if (answer != null && answer.has("latest") && isAdded()) {
                    show(answer, ownsLatest);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getArguments().getString("magId"));
        return content;
    }

    private void show(JSONObject answer, boolean ownsLatest) {
        magazine = answer.optJSONObject("magazine");
        // The magazine's own price data, later passed on with purchases and subscriptions.
        forex = new ForexPrice(magazine.optJSONObject("forex"));
        latest = new Issues(answer.optJSONObject("latest"));
        ((TextView) content.findViewById(R.id.home_name)).setText(latest.getEditionName());
        Glide.with(this).load(latest.getEditionCover()).into((ImageView) content.findViewById(R.id.home_cover));
        ((BannerViewNewCustom) content.findViewById(R.id.home_banners)).setBanners(answer.optJSONArray("banners"),
                (BannerViewNewCustom.OnItemBannerClickListener) getActivity());
        JSONArray list = answer.optJSONArray("articles");
        // Each text row gets this fragment as its listener; onClick recognises a row by its parent
        // being articleRows.
        for (int i = 0; i < list.length(); i++) {
            articles.add(new GetDetailedArticles.Articles(list.optJSONObject(i)));
            TextView row = new TextView(getContext());
            row.setText(articles.get(i).getTitle());
            row.setOnClickListener(this);
            articleRows.addView(row);
        }
        // The activity receives the article count as a string; a count of "0" then hides the
        // more-articles button.
        listener.isArticleAvailable(magazine.optString("articleCount"));
        if ("0".equals(magazine.optString("articleCount"))) {
            content.findViewById(R.id.home_more_articles).setVisibility(View.GONE);
        }
        // The request covers the single latest issue, positions 0 to 1, and carries ownsLatest as
        // its subscribed flag, which comes back to updatePriceList as owned.
        GetPriceFromIdentifier request = new GetPriceFromIdentifier();
        request.setFrom("HomeFrag");
        request.setStartPosition(0);
        request.setEndPosition(1);
        request.setSubscribed(ownsLatest);
        request.setForexPrice(forex);
        request.setIssuesArrayList(new ArrayList<>(Collections.singletonList(latest)));
        listener.getSingleIssuePrice(request);
    }

    @Override
    public void onClick(View v) {
        // Taps made before show has filled latest are ignored, since every branch reads latest or
        // magazine.
        if (latest == null) {
            return;
        }
        int id = v.getId();
        // Checked first because article rows have no id of their own; the index of the tapped view
        // picks the article, so the third row opens articles index 2.
        if (v.getParent() == articleRows) {
            listener.startDetailedArticleActivity(articleRows.indexOfChild(v), articles);
        } else if (id == R.id.home_cover || id == R.id.home_buy && canRead()) {
            listener.startReaderActivity(getArguments().getString("magId"), latest.getEditionId(),
                    magazine.optString("name"));
        } else if (id == R.id.home_buy && price != null) {
            listener.onHomeSingleIssuePayment(price.isPaymentThroughGoogle(), latest, price.getPrice(), forex,
                    price.getAndLocalPrice(), price.getAndLocalCurrency());
        } else if (id == R.id.home_subscribe) {
            startSubscription(false);
        } else if (id == R.id.home_try_free) {
            listener.onTryFreeTapped(forex);
        } else if (id == R.id.home_description) {
            listener.onHomeFragmentDescriptionTapped(magazine.optString("name"), magazine.optString("description"),
                    latest.getEditionName(), latest.getEditionDescription());
        } else if (id == R.id.home_more_issues) {
            listener.onIssueMoreTapped();
        } else if (id == R.id.home_more_articles) {
            listener.onMoreArticlesTapped();
        } else if (id == R.id.home_special_issues) {
            listener.startSpecialIssueActivity();
        } else if (id == R.id.home_share) {
            listener.onShareTapped(latest.getEditionCover());
        } else if (id == R.id.home_download_app) {
            listener.downloadApplication(magazine.optString("externalLink"));
        }
    }
}
