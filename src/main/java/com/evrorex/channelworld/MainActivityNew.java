/*
 * Runs the app's main screen: a bottom navigation bar swaps the home, articles, issues, collection
 * and settings fragments into one container, and the activity implements the callback interfaces
 * of those fragments and of the background tasks, so navigation, reading, purchases, downloads and
 * logout requests all come back through it. Purchases start in startSubscriptionPayment or
 * startSingleIssuePayment, which either launch the IabHelper billing flow or open PaymentActivity.
 * Results arrive in onActivityResult, are posted to the server by insert tasks, then synced and
 * pushed to the visible fragment through GetUserPurchases and notifyPurchases. The fields
 * subscriptionDuration, purchaseIssueId and the local price pair must be set before a billing flow
 * starts, because checkGoogleInAppPurchase reads them when the result arrives.
 */
package com.evrorex.channelworld;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dci.evrorex.amazon.DynamoDB;
import com.dci.evrorex.amazon.Kinesis;
import com.dci.evrorex.jncrypt.Security;
import com.dci.evrorex.pdf.PDFActivity;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.Purchase;
import com.newstand.db.DbHelper;
import com.newstand.fragment.ArticleListFragment;
import com.newstand.fragment.AutoLogin;
import com.newstand.fragment.BookmarkFragment;
import com.newstand.fragment.ClipsFragment;
import com.newstand.fragment.OnMyDeviceFragment;
import com.newstand.fragment.SubscriptionFragment;
import com.newstand.fragmentsnew.HomeFragment;
import com.newstand.fragmentsnew.IssueFragmentNew;
import com.newstand.fragmentsnew.MyCollectionFragment;
import com.newstand.fragmentsnew.SettingsFragment;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.Banners;
import com.newstand.model.Bookmarks;
import com.newstand.model.Clippings;
import com.newstand.model.DownloadingList;
import com.newstand.model.Flag;
import com.newstand.model.ForexPrice;
import com.newstand.model.GetDetailedArticles;
import com.newstand.model.GetMagazineSeiSample;
import com.newstand.model.GetPriceFromIdentifier;
import com.newstand.model.Issues;
import com.newstand.model.PurchaseData;
import com.newstand.model.PurchaseNotifyModel;
import com.newstand.model.SingleIssuePrice;
import com.newstand.model.SubscriptionDetails;
import com.newstand.model.UserDetails;
import com.newstand.tasks.ArticleShareImageTask;
import com.newstand.tasks.DeleteClipingsAsyncTask;
import com.newstand.tasks.GetAdCampaign;
import com.newstand.tasks.GetMagazineIssueTask;
import com.newstand.tasks.GetPriceFromIdentifierTask;
import com.newstand.tasks.GetSubscriptionList;
import com.newstand.tasks.GetSubscriptionPriceTask;
import com.newstand.tasks.GetUserDownloadTask;
import com.newstand.tasks.GuestLoginTask;
import com.newstand.tasks.InsertSingleIssuePurchaseTask;
import com.newstand.tasks.InsertSubscriptionTask;
import com.newstand.tasks.SyncUserData;
import com.newstand.utils.FireBaseLogEvent;
import com.newstand.utils.FlurryLogEvent;
import com.newstand.utils.EvrorexApp;
import com.newstand.utils.SharedPreferenceUtility;
import com.newstand.utils.SystemBarTintManager;
import com.newstand.utils.Utility;
import com.newstand.utils.Values;
import com.newstand.views.AdjustSizeScroll;
import com.newstand.views.BannerViewNewCustom;
import com.newstand.views.MProgress;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The activity is the listener for every fragment and task interface named here, so each of them
 * reports to this one object. Many callbacks return early once isFinishing() is true, so a late
 * task result does not touch a closing activity or commit fragment changes on it.
 */
public class MainActivityNew extends AppCompatActivity implements BannerViewNewCustom.OnItemBannerClickListener,
        HomeFragment.IHomeFragment, ArticleListFragment.IArticleListFragment, IssueFragmentNew.IIssueFragmentNew,
        SettingsFragment.ISettings, SubscriptionFragment.ISubPriceTapped, OnMyDeviceFragment.IOnMyDevice, BookmarkFragment.IBookMark
        , GetPriceFromIdentifierTask.IPriceFromIdentifier, GuestLoginTask.IGuestLoginCompleted,
        ClipsFragment.IClippingFragment, InsertSubscriptionTask.IInsertSubscription, InsertSingleIssuePurchaseTask.ISingleIssueInserted,
        SyncUserData.ISyncUserPurchase, DeleteClipingsAsyncTask.IDeleteClip, GetMagazineIssueTask.IMagazineIssueTask, AutoLogin.IAutoLogin
        , GetSubscriptionPriceTask.ISubscriptionTask, ArticleShareImageTask.IArticleShareImageReady {

    /**
     * Request codes are paired with result codes. onActivityResult acts on a request only when the
     * result code matches its partner. For example, a login started with LOGIN_REQUEST_CODE (200)
     * refetches purchases only when LOGIN_RESULT_CODE (201) comes back; any other non-cancel
     * result for 200 falls through every branch and does nothing.
     */
    public static final int DETAILED_ARTICLE_LOGIN_CODE = 232;
    public static final int DETAILED_ARTICLE_REQUEST_CODE = 230;
    public static final int READER_REQUEST_CODE = 250;
    public static final int READER_RESULT_CODE = 251;
    public static final int DETAILED_ARTICLE_RESULT_CODE = 231;
    public static final int READER_LOGIN_RESULT_CODE = 253;
    public static final int SPECIAL_ISSUE_ACTIVITY_REQUEST_CODE = 256;
    public static final int SPECIAL_ISSUE_ACTIVITY_RESULT_CODE = 257;
    public static final int CLIP_REQUEST_CODE = 210;
    public static final int LOGIN_REQUEST_CODE = 200;
    public static final int LOGIN_RESULT_CODE = 201;
    public static final int SINGLE_ISSUE_PAYMENT_REQUEST_CODE = 270;
    public static final int SINGLE_ISSUE_PAYMENT_RESULT_CODE = 271;
    public static final int SUBSCRIPTION_REQUEST_CODE = 272;
    public static final int SUBSCRIPTION_RESULT_CODE = 273;
    /**
     * Passed to IabHelper.launchPurchaseFlow for both subscriptions and single issues, so one
     * branch of onActivityResult handles both kinds of Google result and tells them apart through
     * subscriptionDuration.
     */
    private final int GOOGLE_REQUEST_CODE = 10001;
    /**
     * Only a successful Google purchase result is accepted.
     */
    private final int GOOGLE_RESULT_CODE = RESULT_OK;
    /**
     * The magazine id this build serves. It goes to the fragment factories that take an id, to the
     * server tasks, to the reader intents and into the download file paths.
     */
    public static final String magazine_id = "8473";
    /**
     * Opened in onCreate before any task reads it. GetUserPurchases and LogoutTask reuse this same
     * instance from background threads.
     */
    private DbHelper dbHelper;
    private RelativeLayout mParentLayout;
    private MProgress mProgress;
    private BottomNavigationView bottomNavigationView;
    private IabHelper mHelper;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    /**
     * Duration code of the purchase in progress: "0" for a single issue, a code mapped from the
     * subscription string otherwise, and "-1" for an unmatched string. checkGoogleInAppPurchase
     * branches on it and the analytics labels include it, so it has to be set before a billing
     * flow is launched.
     */
    private String subscriptionDuration;
    /**
     * Edition id of the single issue being bought. It is set just before billing starts and read
     * back when the Google result arrives.
     */
    private String purchaseIssueId;
    /**
     * References to the fragment now in the container. Each loader sets the one it shows and nulls
     * some of the others, so callbacks test for null and isAdded() before updating a fragment that
     * may no longer be on screen.
     */
    private HomeFragment mHomeFragment;
    private IssueFragmentNew mIssueFragmentNew;
    private SettingsFragment mSettingsFragment;
    private MyCollectionFragment myCollectionFragment;
    private Values valuesObj;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Becomes true once a payment flow is opened and is not reset in this class.
     * flurryPurchaseCancelled and fireBaseSingleIssuePurchaseFailure log nothing until it is true.
     */
    private boolean isFlurryPaymentStarted = false;
    /**
     * Store price and currency for a Google purchase. They are kept here when the flow starts so
     * checkGoogleInAppPurchase can attach them to PurchaseData after the result returns.
     */
    private String andLocalPrice;
    private String andLocalCurrency;

    /**
     * Result of the last free-trial price lookup. It is sent with the payment-window-cancelled
     * event.
     */
    private boolean freeTrialAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.gray);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_main_new);
        // A screen_type value of "1" locks the screen to portrait. writeKinesis reads the same
        // resource to label the device as Mobile or Tablet.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        valuesObj = Values.getInstance();
        mParentLayout = findViewById(R.id.activity_main_parent);
        mProgress = findViewById(R.id.progress_wheel);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationListener();
        // The database is opened before GetAdCampaign and writeKinesis, both of which read
        // dbHelper, and before any fragment callback can reach it.
        dbHelper = new DbHelper(this);
        dbHelper.open();
        // Billing setup starts here so mHelper exists before any price lookup or purchase;
        // IabHelper finishes setup asynchronously.
        initGoogleInApp();
        new GetAdCampaign(MainActivityNew.this, dbHelper, magazine_id);
        writeKinesis();
        // Home is loaded last so the first screen appears only after the database and billing
        // helper exist.
        loadHomeFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released when the activity dies. disposeBillingHelper also nulls it, so
        // onActivityResult then passes every result straight to super.
        if(mHelper!=null){
            disposeBillingHelper();
        }
    }

    /**
     * Dims the content to 30% opacity and fades the progress wheel in over the platform long
     * animation time; the wheel is set VISIBLE only when its fade ends. Each call is meant to be
     * matched by closeProgress in the completion or failure callback of the task it covers.
     */
    private void displayProgress() {
        mParentLayout.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        mProgress.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgress.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Reverses displayProgress: the content returns to full opacity and the wheel is set GONE when
     * its fade ends. It returns early while the activity is finishing, and null views are skipped.
     */
    private void closeProgress() {
        if (isFinishing()){
            return;
        }
        if(mParentLayout!=null)
            mParentLayout.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        if(mProgress!=null)
            mProgress.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgress.setVisibility(View.GONE);
                }
            });
    }


    private void bottomNavigationListener() {
        bottomNavigationView
                .setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each tab builds a new fragment through its loader rather than reusing an
                        // old one. Returning true keeps the tapped item selected, and the final
                        // return true does the same for an id not listed here.
                        switch (item.getItemId()) {
                            case R.id.navigation_home:
                                loadHomeFragment();
                                return true;
                            case R.id.navigation_articles:
                                loadArticleFragment();
                                return true;
                            case R.id.navigation_issues:
                                loadIssueFragment();
                                return true;
                            case R.id.navigation_settings:
                                loadSettingsFragment();
                                return true;
                            case R.id.navigation_my_collection:
                                loadMyCollectionFragment();
                                return true;
                        }
                        return true;
                    }
                });
    }

    private void loadIssueFragment() {
        if (isFinishing()){
            return;
        }
        // A new IssueFragmentNew is made on every selection, so its list and prices load again
        // from scratch.
        mIssueFragmentNew = IssueFragmentNew.newInstance(magazine_id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in the container. commitAllowingStateLoss lets the
        // switch go through even after the activity state has been saved, at the cost of that
        // change not being restored with the state.
        fragmentTransaction.replace(R.id.activity_main_new_layout, mIssueFragmentNew);
        fragmentTransaction.commitAllowingStateLoss();
        // Stale references are cleared so notifyPurchases, onPriceCompleted and
        // onIssueTaskCompleted skip fragments that are no longer shown.
        mSettingsFragment = null;
        mHomeFragment = null;
        myCollectionFragment=null;
    }

    private void loadHomeFragment() {
        if (isFinishing()){
            return;
        }
        // Home is also what onBackPressed and onSettingsBackPressed return to, through a click on
        // the home tab.
        mHomeFragment = HomeFragment.newInstance(magazine_id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_main_new_layout, mHomeFragment);
        fragmentTransaction.commitAllowingStateLoss();
        mIssueFragmentNew = null;
        mSettingsFragment = null;
        myCollectionFragment=null;
    }

    private void loadArticleFragment() {
        if (isFinishing()){
            return;
        }
        // The article list is not kept in a field, so no callback in this class updates it; only
        // the other references are cleared.
        ArticleListFragment articleListFragment = ArticleListFragment.newInstance(magazine_id);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_main_new_layout, articleListFragment);
        fragmentTransaction.commitAllowingStateLoss();
        mIssueFragmentNew = null;
        mSettingsFragment = null;
        mHomeFragment = null;
        myCollectionFragment=null;
    }
    private void loadMyCollectionFragment() {
        if (isFinishing()){
            return;
        }
        // MyCollectionFragment takes no magazine id. onClipDeleted and notifyPurchases reach it
        // through this field.
        myCollectionFragment = MyCollectionFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_main_new_layout, myCollectionFragment);
        fragmentTransaction.commitAllowingStateLoss();
        mIssueFragmentNew = null;
        mSettingsFragment = null;
        mHomeFragment = null;
    }


    /**
     * Shows the magazine and issue descriptions in a borderless dialog. The text is built as HTML
     * from up to two heading and value pairs. All four strings must be non-null, because
     * equalsIgnoreCase is called on them.
     */
    public void displayMagDescription(
            String mag_desc_heading, String mag_desc_value, String issue_desc_heading, String issue_desc_value) {
        final Dialog mIssueDescriptionDialog = new Dialog(this);
        mIssueDescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIssueDescriptionDialog.setCanceledOnTouchOutside(true);

        // A transparent window background lets only the layout's own shape show around the
        // content.
        mIssueDescriptionDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mIssueDescriptionDialog.setContentView(R.layout.issue_description);

        // The scroll area is capped at 75% of the display height. For example, 1920 px gives a
        // maximum of 1440 px.
        final int phone_window_h = getResources().getDisplayMetrics().heightPixels;

        AdjustSizeScroll mag_description_scroll_view = mIssueDescriptionDialog.findViewById(R.id.mag_description_scroll_view);
        mag_description_scroll_view.setVerticalScrollBarEnabled(false);
        mag_description_scroll_view.setHorizontalScrollBarEnabled(false);
        mag_description_scroll_view.setMaxHeight((int) (phone_window_h * .75));
        TextView tv_desc = mIssueDescriptionDialog
                .findViewById(R.id.mag_description_value);

        // Scrolling to the top means a long description always opens at its first line.
        mag_description_scroll_view.scrollTo(0, 0);
        String text = "";
        // The magazine block is added only when its heading is non-empty, and the issue block only
        // when its value is non-empty. For example, heading "About" with value "Monthly" gives
        // "<b>About</b> <br /> <br />Monthly<br /> <br />". If both blocks are skipped, the dialog
        // shows empty text.
        if (!mag_desc_heading.equalsIgnoreCase("")) {
            text = text
                    + "<b>" + mag_desc_heading
                    + "</b> <br /> <br />";
            text = text + mag_desc_value + "<br /> <br />";
        }
        if (!issue_desc_value.equalsIgnoreCase("")) {
            text = text
                    + "<b>" + issue_desc_heading
                    + "</b> <br /> <br />";
            text = text + issue_desc_value;
        }
        tv_desc.setText(Html.fromHtml(text));
        LinearLayout dummyBtnLayout = mIssueDescriptionDialog
                .findViewById(R.id.dummyBtnLayout);
        // The layout's dummyBtnLayout is the close control; a touch outside the dialog also
        // cancels it.
        dummyBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIssueDescriptionDialog.dismiss();
            }
        });
        mIssueDescriptionDialog.show();
    }


    /**
     * Unlike the other loaders, this one has no isFinishing check and uses commit(), which throws
     * IllegalStateException if it is called after the activity state is saved. It clears only the
     * issue and home references.
     */
    private void loadSettingsFragment() {
        mSettingsFragment = SettingsFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.activity_main_new_layout, mSettingsFragment);
        fragmentTransaction.commit();
        mIssueFragmentNew = null;
        mHomeFragment = null;
    }

    /**
     * A user flagged as new (isNewUser "1") gets the register dialog instead of the article.
     * Otherwise the whole list and the tapped index go to DetailedArticleActivity so it can page
     * through them. A DETAILED_ARTICLE_RESULT_CODE result returns extras that notifyPurchases uses
     * to reopen the article.
     */
    private void gotoDetailedArticleActivity(ArrayList<GetDetailedArticles.Articles> articles, int adapterPosition) {
        if (isFinishing()){
            return;
        }
        String isNewUser = SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0");
        if (isNewUser.equals("1")) {
            showRegisterDialog();
        } else {
            Intent in = new Intent(MainActivityNew.this, DetailedArticleActivity.class);
            in.putExtra("articlemodel", articles);
            in.putExtra("position", adapterPosition);
            in.putExtra("from", "articles");
            startActivityForResult(in, DETAILED_ARTICLE_REQUEST_CODE);
        }

    }

    @Override
    public void onSingleTapListener(ArrayList<Banners> list, int currentPosition) {
        // Guards a stale index, for example position 3 in a list of 3 banners, which returns
        // silently.
        if (currentPosition >= list.size())
            return;
        Banners data = list.get(currentPosition);
        String link_type = data.getType();
        String link = data.getUnit_id();
        // Banner types are string codes. The type "1" action works only while the home fragment is
        // the one shown; on any other tab the tap does nothing.
        if (link_type.equals("1")) {
            //subscribe
            if (mHomeFragment != null && mHomeFragment.isAdded())
                mHomeFragment.startSubscription(false);
        } else if (link_type.equals("2") || link_type.equals("3")) {
            //Category and Issue
            //Do nothing
        } else if (link_type.equals("4")) {
            //Read Magazine
            startReaderActivity(magazine_id, link, getResources().getString(R.string.app_name));
        } else if (link_type.equals("5")) {
            //External link
            if (link.contains("play.google.co")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            } else {
                Intent webIntent = new Intent(this, WebPageActivity.class);
                webIntent.putExtra("url", link);
                startActivity(webIntent);
            }
        } else if (link_type.equals("0")) {
            //Do nothing
        }
    }

    @Override
    public void isArticleAvailable(String articleCount) {
        if (isFinishing()){
            return;
        }
        // The articles tab is removed only when the count is exactly "0"; null, empty or any other
        // value leaves it in place. Nothing in this class adds it back once it is removed.
        if (articleCount != null && !articleCount.isEmpty() && articleCount.equalsIgnoreCase("0"))
            bottomNavigationView.getMenu().removeItem(R.id.navigation_articles);

    }


    @Override
    public void onIssueMoreTapped() {
        if (isFinishing()){
            return;
        }
        // performClick on the tab's view selects it through the navigation listener, so the normal
        // loader runs and the tab highlight stays correct.
        bottomNavigationView.findViewById(R.id.navigation_issues).performClick();
    }

    @Override
    public void onMoreArticlesTapped() {
        if (isFinishing()){
            return;
        }
        bottomNavigationView.findViewById(R.id.navigation_articles).performClick();
    }

    @Override
    public void startReaderActivity(String magazineId, String editionId, String magName) {
        UserDetails userDetails = dbHelper.getUserDetails();
        // A user counts as logged in when the stored id is non-null, non-empty and not "0". The
        // same test guards both payment paths and GetUserPurchases. A logged-out user goes to the
        // login screen, and a successful login then refetches purchases.
        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty()
                && !userDetails.getUserID().equals("0")) {
            gotoReaderActivity(magazineId, editionId, magName);
        } else {
            goToLoginActivity(true);

        }
    }

    @Override
    public void startDetailedArticleActivity(int adapterPosition, ArrayList<GetDetailedArticles.Articles> articles) {
        gotoDetailedArticleActivity(articles, adapterPosition);
    }

    @Override
    public void onHomeFragmentDescriptionTapped(String mag_desc_heading, String mag_desc_value, String issue_desc_heading, String issue_desc_value) {
        displayMagDescription(
                mag_desc_heading, mag_desc_value, issue_desc_heading, issue_desc_value);
    }

    @Override
    public void onSubscriptionTapped(final String subscriptionType, ForexPrice priceObj, String localCurrency, boolean isRecurring) {
        if (isFinishing()){
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The plan picker opens as a dialog fragment; the chosen plan comes back through
        // onSubPriceTapped.
        SubscriptionFragment subscriptionFragment = SubscriptionFragment.newInstance(magazine_id, subscriptionType, priceObj, localCurrency, isRecurring);
        subscriptionFragment.show(fragmentManager, "SubscriptionFragment");
        new FireBaseLogEvent(this).fireBaseEventButtonClick(getResources().getString(R.string.app_name), "subscribe");

    }

    @Override
    public void onTryFreeTapped(ForexPrice forexPrice) {
        if (isFinishing()){
            return;
        }
        // The free-trial flow continues in onSubscriptionTaskCompleted or
        // onSubscriptionTaskFailed. The progress shown here is closed in either.
        displayProgress();
        new GetSubscriptionPriceTask(this, mHelper, forexPrice, magazine_id);
        new FireBaseLogEvent(this).fireBaseEventButtonClick(getResources().getString(R.string.app_name), "tryfree");

    }

    @Override
    public void getSingleIssuePrice(GetPriceFromIdentifier getPriceFromIdentifier) {
        if(isFinishing()){
            return;
        }
        // The task looks up store prices with mHelper and answers through onPriceCompleted. The
        // fragment that asks sets the "from" tag that routes the answer.
        new GetPriceFromIdentifierTask(this, mHelper, getPriceFromIdentifier);
    }

    @Override
    public void onHomeSingleIssuePayment(boolean isPaymentThroughGoogle, Issues issues, String localPrice, ForexPrice forexPrice,
                                         String andLocPrice, String andLocCurrency
    ) {
        if (isFinishing()){
            return;
        }
        // This is the same new-user gate as onIssuePriceTapped, applied before a single-issue
        // purchase from the home screen.
        String isNewUser = SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0");
        if(isNewUser.equals("1")){
            showRegisterDialog();
        }else {
            startSingleIssuePayment(isPaymentThroughGoogle, issues, localPrice, forexPrice, andLocPrice, andLocCurrency);
            new FireBaseLogEvent(this).fireBaseEventButtonClick(getResources().getString(R.string.app_name), "singleissue");
        }
    }

    @Override
    public void startSpecialIssueActivity() {
        if (isFinishing()){
            return;
        }
        Intent splIssueIntent = new Intent(this, SpecialIssueActivity.class);
        splIssueIntent.putExtra("magazineId", magazine_id);
        // The special-issue screen's login result comes back as
        // SPECIAL_ISSUE_ACTIVITY_RESULT_CODE, which makes onActivityResult refetch purchases.
        startActivityForResult(splIssueIntent, SPECIAL_ISSUE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void downloadApplication(String externalLink) {
        if(isFinishing()){
            return;
        }
        if(externalLink==null)
            return;
        // Opening an arbitrary link can throw, for example ActivityNotFoundException when no app
        // handles the scheme. That failure becomes a snackbar instead of a crash.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            displayFailureMessage(getResources().getString(R.string.some_thing_went_wrong));
        }

    }

    @Override
    public void onShareTapped(String thumbimage) {
        if(isFinishing()){
            return;
        }
        // Progress shown here is closed by onArticleShareImageReady or onArticleShareFailed, the
        // two answers of ArticleShareImageTask.
        displayProgress();
        String appname = getResources().getString(R.string.app_name);
        String message = "Download the " + appname + " " + "app and get 30 days of free access to the magazine";
        String downloadLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The task takes a five-slot array: thumbnail, app name, promotional message, a Play Store
        // link built from this package name, and an empty last slot.
        String[] taskData = new String[5];
        taskData[0] = thumbimage;
        taskData[1] = appname;
        taskData[2] = message;
        taskData[3] = downloadLink;
        taskData[4] = "";
        new ArticleShareImageTask(this, taskData);
    }

    private void initGoogleInApp() {

        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {

                if (result.isFailure()) {
                    Log.e("Error", "Failed to query inventory: " + result);
                    return;
                } else {
                    Purchase testPurchase = inventory.getPurchase("com.evrorex.tier1");
                    if (testPurchase != null) {
                        mHelper.consumeAsync(testPurchase, null);
                        return;
                    }
                }
            }
        };
        // The helper is built from a string resource, and setup runs asynchronously. A failed
        // setup is not acted on, so later purchase launches depend on the try and catch around
        // launchPurchaseFlow.
        mHelper = new IabHelper(this, getResources().getString(
                R.string.edit_text_name));
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Setup failures are ignored
                }
            }
        });

        // Each successful purchase delivered here is consumed at once with no completion listener.
        // A failure or null purchase is ignored here, because the server record is made separately
        // from onActivityResult through checkGoogleInAppPurchase.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                if (result.isFailure() || purchase == null) {
                    return;
                }
                mHelper.consumeAsync(purchase, null);
            }
        };
    }

    /**
     * Call this in the onDestroy Method
     */
    private void disposeBillingHelper() {
        if (mHelper != null)
            mHelper.dispose();
        // Nulling the field makes getIabHelper and the mHelper checks in the payment and result
        // code see that there is no helper after disposal.
        mHelper = null;
    }

    private void startSubscriptionPayment(boolean isPaymentThroughGoogle, String subscriptionType, String usdPrice, String identifier, String currencyCodes, String disPlayPrice, String andLocPrice, String andLocCurrency) {
        boolean isPaymentStarted = false;
        UserDetails userDetails = dbHelper.getUserDetails();
        // The subscription string is compared case-insensitively with the one-year, six-month,
        // three-month and one-month resources, and the match picks the code stored in
        // subscriptionDuration. An unmatched string stores "-1" and returns before any flow or
        // analytics event.
        if (subscriptionType.equalsIgnoreCase(getResources().getString(R.string.one_year))) {
            subscriptionDuration = "6";
        } else if (subscriptionType.equalsIgnoreCase(getResources().getString(R.string.six_months))) {
            subscriptionDuration = "5";
        } else if (subscriptionType.equalsIgnoreCase(getResources().getString(R.string.three_months))) {
            subscriptionDuration = "4";
        } else if (subscriptionType.equalsIgnoreCase(getResources().getString(R.string.one_month))) {
            subscriptionDuration = "2";
        } else {
            subscriptionDuration = "-1";
            return;
        }


        // The Google route needs a user id for the developer payload, so a logged-out user first
        // goes through guest login instead of the login screen.
        if (isPaymentThroughGoogle && mHelper != null) {
            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                // Log in as a guest first; payment resumes in onGuestLoginCompleted
                displayProgress();
                // Guest login parameters in array order: device ANDROID_ID, push token, language,
                // country code, platform, app version code and magazine id.
                String android_id = Settings.Secure
                        .getString(this.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                String fcmToken = SharedPreferenceUtility.getInstance(MainActivityNew.this).getString("fcm_token", "");
                String countryCode = userDetails.getCountry_Code();
                int versionCode = Utility.getAppVersion(this);
                String sVersionCode = versionCode + "";
                String[] params = new String[7];
                params[0] = android_id;
                params[1] = fcmToken;
                params[2] = "en";
                params[3] = countryCode;
                params[4] = "android";
                params[5] = sVersionCode;
                params[6] = magazine_id;
                // The bundle carries every argument of this call, with the raw subscription string
                // under "subDuration". onGuestLoginCompleted can then call this method again, and
                // the duration mapping runs a second time.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPaymentThroughGoogle", isPaymentThroughGoogle);
                bundle.putString("subDuration", subscriptionType);
                bundle.putString("usdPrice", usdPrice);
                bundle.putString("identifier", identifier);
                bundle.putString("currencyCode", currencyCodes);
                bundle.putString("localPrice", disPlayPrice);
                bundle.putString("andLocalPrice", andLocPrice);
                bundle.putString("andLocalCur", andLocCurrency);
                new GuestLoginTask(MainActivityNew.this, dbHelper, bundle, params);

            } else {
                // The local price pair is stored before launch so checkGoogleInAppPurchase can
                // attach it to the server record.
                this.andLocalCurrency = andLocCurrency;
                this.andLocalPrice = andLocPrice;
                // purchase_type in preferences tells the later analytics calls which payment route
                // was used.
                SharedPreferenceUtility.getInstance(this).putString("purchase_type", getResources().getString(R.string.flurry_payment_mode_google));
                try {
                    // The developer payload is the user id alone, for example "42". If the launch
                    // throws, flagEndAsync resets the helper's in-progress state and one retry
                    // follows. A second failure shows a toast, and no start event is logged.
                    mHelper.launchPurchaseFlow(this, identifier,
                            GOOGLE_REQUEST_CODE, "subs", mPurchaseFinishedListener, "" + userDetails.getUserID());
                    isPaymentStarted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    mHelper.flagEndAsync();
                    try {

                        mHelper.launchPurchaseFlow(this, identifier,
                                GOOGLE_REQUEST_CODE, "subs", mPurchaseFinishedListener, "" + userDetails.getUserID());
                        isPaymentStarted = true;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        mHelper.flagEndAsync();
                        Toast.makeText(this, "Please try again after sometime", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // On the non-Google route a logged-out user is sent to login and the payment does not
            // resume afterward. A logged-in user opens PaymentActivity with the price as "USD "
            // plus usdPrice, for example "USD 4.99", and subscription "1".
            if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
                goToLoginActivity(true);
            } else {
                SharedPreferenceUtility.getInstance(this).putString("purchase_type", getResources().getString(R.string.flurry_payment_mode_braintree));
                isPaymentStarted = true;
                Intent mIntent = new Intent(this, PaymentActivity.class);
                mIntent.putExtra("userId", userDetails.getUserID());
                mIntent.putExtra("magId", magazine_id);
                mIntent.putExtra("issueId", "");
                mIntent.putExtra("subscDuration", subscriptionDuration + "");
                mIntent.putExtra("editionPrice", "USD " + usdPrice);
                mIntent.putExtra("subscription", "1");
                mIntent.putExtra("itemId", "1");
                mIntent.putExtra("isNewstand", "1");
                mIntent.putExtra("priceIdentifier", "");
                mIntent.putExtra("countryCode", userDetails.getCountry_Code() + "");
                mIntent.putExtra("local_cur", currencyCodes + "");
                mIntent.putExtra("local_price", disPlayPrice);
                startActivityForResult(mIntent, SUBSCRIPTION_REQUEST_CODE);
            }

        }
        // Start events fire only when a flow was actually opened. Login redirects, guest login and
        // failed launches log nothing.
        if (isPaymentStarted) {
            flurryPurchaseStarted();
            fireBasePurchaseStarted();
        }
    }

    private void startSingleIssuePayment(boolean isPaymentThroughGoogle, Issues issues, String localPrice, ForexPrice forexPrice,
                                         String andLocPrice, String andLocCurrency) {
        // "0" tells checkGoogleInAppPurchase and the analytics calls that the purchase is a single
        // issue.
        subscriptionDuration = "0";
        UserDetails userDetails = dbHelper.getUserDetails();
        boolean isPaymentStarted = false;

        // Unlike subscriptions, there is no guest login here; any logged-out user is sent to the
        // login screen first.
        if (userDetails == null || userDetails.getUserID() == null || userDetails.getUserID().isEmpty() ||
                userDetails.getUserID().equals("0")) {
            goToLoginActivity(true);
        } else {
            this.andLocalPrice = andLocPrice;
            this.andLocalCurrency = andLocCurrency;
            // purchase_type is first set to the Google route and is overwritten below when
            // PaymentActivity is used instead.
            SharedPreferenceUtility.getInstance(this).putString("purchase_type", getResources().getString(R.string.flurry_payment_mode_google));
            purchaseIssueId = issues.getEditionId();
            if (mHelper != null && isPaymentThroughGoogle) {
                String identifier = issues.getEditionPriceIdentifier();
                try {
                    // The payload joins the user id and edition id with "###", so user 42 and
                    // edition 501 give "42###501". The retry works the same way as for
                    // subscriptions: flagEndAsync, one more attempt, then a toast.
                    mHelper.launchPurchaseFlow(this, identifier,
                            GOOGLE_REQUEST_CODE, "inapp", mPurchaseFinishedListener, "" + userDetails.getUserID() + "###" + issues.getEditionId());
                    isPaymentStarted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    mHelper.flagEndAsync();
                    try {
                        mHelper.launchPurchaseFlow(this, identifier,
                                GOOGLE_REQUEST_CODE, "inapp", mPurchaseFinishedListener, "" + userDetails.getUserID() + "###" + issues.getEditionId());
                        isPaymentStarted = true;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
                        mHelper.flagEndAsync();
                    }
                }
            } else {
                SharedPreferenceUtility.getInstance(this).putString("purchase_type", getResources().getString(R.string.flurry_payment_mode_braintree));
                isPaymentStarted = true;
                // isPaymentStarted is already true here, so start events fire even when the price
                // is missing and only a failure snackbar is shown.
                if (localPrice != null && !localPrice.equalsIgnoreCase("")) {
                    // localPrice must be a currency token, whitespace, then the amount; without a
                    // space, split returns one element and index 1 throws. The amount is turned
                    // into USD and rounded to cents. For example, "INR 250" at rate "0.012" gives
                    // 250 × 0.012 = 3.0, then Math.round(300.0) / 100.0 = 3.0, which is sent as
                    // "USD 3.0", with local_price "250".
                    String usdPrice = localPrice.split("\\s")[1];
                    double usdAmount = Float.parseFloat(usdPrice.trim()) * Float.parseFloat(forexPrice.getForexDcr());
                    usdPrice = String.valueOf(Math.round(usdAmount * 100.0) / 100.0);
                    Intent mIntent = new Intent(this, PaymentActivity.class);
                    mIntent.putExtra("userId", userDetails.getUserID());
                    mIntent.putExtra("magId", magazine_id);
                    mIntent.putExtra("issueId", "" + issues.getEditionId());
                    mIntent.putExtra("subscDuration", "");
                    mIntent.putExtra("editionPrice", "USD " + usdPrice);
                    mIntent.putExtra("subscription", "0");
                    mIntent.putExtra("itemId", "1");
                    mIntent.putExtra("isNewstand", "1");
                    mIntent.putExtra("priceIdentifier", "");
                    mIntent.putExtra("countryCode", userDetails.getCountry_Code() + "");
                    mIntent.putExtra("local_cur", forexPrice.getCurrencyCodes() + "");
                    mIntent.putExtra("local_price", localPrice.split("\\s")[1]);
                    startActivityForResult(mIntent, SINGLE_ISSUE_PAYMENT_REQUEST_CODE);
                } else {
                    displayFailureMessage(getResources().getString(R.string.some_thing_went_wrong));
                }
            }
        }
        if (isPaymentStarted) {
            flurryPurchaseStarted();
            fireBasePurchaseStarted();
        }
    }

    private void gotoReaderActivity(String magazineId, String editionId, String magName) {
        // This is the new-user gate for reading; everyone else opens the reader at no particular
        // page.
        String isNewUser = SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0");
        if (isNewUser.equals("1")) {
            showRegisterDialog();
        } else {
            startActivityForResult(getReaderIntent(magazineId, editionId, magName, ""), READER_REQUEST_CODE);
        }

    }

    /**
     * Builds the PDFActivity intent. A non-empty page adds the bookmark extras so the reader opens
     * at that page. editionId is joined to "" so a null id arrives as the text "null". CLEAR_TOP
     * removes activities stacked above an existing reader instead of adding another one.
     */
    private Intent getReaderIntent(String magazineId, String editionId, String magName, String page) {
        Intent readIntent = new Intent(this, PDFActivity.class);
        readIntent.putExtra("magazineName", magName);
        readIntent.putExtra("magazineId", magazineId);
        readIntent.putExtra("editionId", "" + editionId);
        if (page != null && !page.isEmpty()) {
            readIntent.putExtra("user_selected", "bookmark");
            readIntent.putExtra("page", page);
        }

        readIntent.setAction(Intent.ACTION_VIEW);
        readIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return readIntent;
    }

    private void displayFailureMessage(String message) {
        // The snackbar is anchored to the root layout, and its stock text view is centered and
        // made white.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main_parent), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Sends the raw purchase JSON from the Google result to the server. The result comes back
     * through onSingleIssueInserted or onSubscriptionInserted. subscriptionDuration "0" means a
     * single issue. Any other value is sent as the subscription duration code.
     */
    private void checkGoogleInAppPurchase(Intent data) {
        // The purchase JSON from Play billing is forwarded as a string without parsing. The user
        // id is read from the database again, so it reflects any guest login made before the flow.
        String dataString = data.getStringExtra("INAPP_PURCHASE_DATA");
        UserDetails userDetails = dbHelper.getUserDetails();
        if (subscriptionDuration.equals("0")) {
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.setIssueId(purchaseIssueId);
            purchaseData.setUserId(userDetails.getUserID());
            purchaseData.setPurchaseData(dataString);
            purchaseData.setAndLocalPrice(andLocalPrice);
            purchaseData.setAndLocalCurrency(andLocalCurrency);
            // The server's answer lands in onSingleIssueInserted or onSingleIssueInsertionFailed.
            // The progress opened in onActivityResult stays up until one of them runs.
            new InsertSingleIssuePurchaseTask(this, purchaseData);
            flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_single), dataString, getResources().getString(R.string.flurry_payment_mode_google));
            fireBasePaymentLog(getResources().getString(R.string.flurry_payment_type_single), dataString, getResources().getString(R.string.flurry_payment_mode_google));
        } else {
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.setMagId(magazine_id);
            purchaseData.setSubscriptionDuration(subscriptionDuration);
            purchaseData.setUserId(userDetails.getUserID());
            purchaseData.setPurchaseData(dataString);
            purchaseData.setAndLocalPrice(andLocalPrice);
            purchaseData.setAndLocalCurrency(andLocalCurrency);
            // The server's answer lands in onSubscriptionInserted or onSubscriptionFailed, and
            // progress stays up until then.
            new InsertSubscriptionTask(this, purchaseData);
            flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_subscription), dataString, getResources().getString(R.string.flurry_payment_mode_google));
            fireBasePaymentLog(getResources().getString(R.string.flurry_payment_type_subscription), dataString, getResources().getString(R.string.flurry_payment_mode_google));

        }
    }

    private void flurryPaymentLog(String type, String dataString, String paymentMode) {
        new FlurryLogEvent(this)
                .flurryPaymentGoogleInapp("MainActivity", type, dataString, paymentMode);
    }

    private void flurryPurchaseStarted() {
        // The flag is set before any check, so a later failure can be logged even when no
        // purchase_type is stored. Exceptions from the logger are swallowed so analytics cannot
        // break the purchase flow.
        isFlurryPaymentStarted = true;
        String purchase_type = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
        if (purchase_type != null && !purchase_type.isEmpty()) {
            try {
                new FlurryLogEvent(this).flurryPurchasingItem(purchase_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void flurryPurchaseSuccess(String purchaseData) {
        String purchase_type = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
        if (purchase_type != null && !purchase_type.isEmpty()) {
            try {
                new FlurryLogEvent(this).flurryPurchasingSuccessful(purchase_type, purchaseData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void flurryPurchaseCancelled(String reason, String data) {
        if (isFlurryPaymentStarted) {
            // The user id is read straight from the database, so user details must exist whenever
            // a payment has started.
            String userName = dbHelper.getUserDetails().getUserID();
            String purchase_type = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
            if (purchase_type != null && !purchase_type.isEmpty()) {
                try {
                    new FlurryLogEvent(this).flurryPurchasingFailed(purchase_type, reason, userName, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void fireBasePurchaseStarted() {
        isFlurryPaymentStarted = true;
        String purchase_type = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
        if (purchase_type != null && !purchase_type.isEmpty()) {

        }
    }

    private void fireBaseSubscribeFinished(String purchaseData) {
        String purchase_type = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");

        // The order id is parsed from the purchase JSON. Data that is not JSON, or that has no
        // orderId, throws inside the try, so no event is sent. The item label is the app name, " -
        // " and subscriptionDuration, for example "<app name> - 5".
        if (purchase_type != null && !purchase_type.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(purchaseData);
                String orderId = jsonObject.getString("orderId");
                new FireBaseLogEvent(this).fireBaseEventPurchaseSuccess(getResources().getString(R.string.app_name), orderId, getResources().getString(R.string.app_name) + " - " + subscriptionDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void fireBaseSubscribeFailed(String purchaseData, String failureType) {
        String purchase_type = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
        if (purchase_type != null && !purchase_type.isEmpty()) {
            // failureType is "Server Failure" or "Internet Failure", passed by the insert
            // callbacks; the JSON parsing works as it does for success.
            try {
                JSONObject jsonObject = new JSONObject(purchaseData);
                String orderId = jsonObject.getString("orderId");
                new FireBaseLogEvent(this).fireBaseEventPurchaseFailure(getResources().getString(R.string.app_name), orderId
                        , getResources().getString(R.string.app_name) + " - " + subscriptionDuration, failureType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fireBaseSingleIssuePurchaseSuccess(String purchaseData) {
        String purchase_type = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");

        if (purchase_type != null && !purchase_type.isEmpty()) {
            // The label ends in " - singleissue" instead of a duration code, so single issues and
            // subscriptions can be told apart.
            try {
                JSONObject jsonObject = new JSONObject(purchaseData);
                String orderId = jsonObject.getString("orderId");
                new FireBaseLogEvent(this).fireBaseEventPurchaseSuccess(getResources().getString(R.string.app_name), orderId, getResources().getString(R.string.app_name) + " - singleissue");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fireBaseSingleIssuePurchaseFailure(String reason, String purchaseData) {
        String purchase_type;
        // Unlike the subscription failure logger, this one is gated on the payment-started flag,
        // like flurryPurchaseCancelled.
        if (isFlurryPaymentStarted) {
            String userName = dbHelper.getUserDetails().getUserID();
            purchase_type = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
            if (purchase_type != null && !purchase_type.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    String orderId = jsonObject.getString("orderId");
                    new FireBaseLogEvent(this).fireBaseEventPurchaseFailure(getResources().getString(R.string.app_name), orderId,
                            getResources().getString(R.string.app_name) + " - singleissue", reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void fireBasePaymentLog(String type, String dataString, String paymentMode) {

    }

    private void syncUserSubscription() {
        // true selects subscription syncing. Completion comes back in onSubscriptionSyncCompleted,
        // which reloads purchases and in turn closes the progress.
        SyncUserData syncUserData = new SyncUserData(MainActivityNew.this, null, dbHelper, magazine_id, true);
        syncUserData.startSyncingSubscriptions();
    }

    private void syncUserSingleIssue() {
        // false selects single-issue syncing; completion comes back in onSingleIssueSyncCompleted.
        SyncUserData syncUserData = new SyncUserData(MainActivityNew.this, null, dbHelper, magazine_id, false);
        syncUserData.startSyncingSingleIssue();
    }

    private void startFetchUserPurchaseTask(Intent data) {
        // Shows progress, then reads purchases off the main thread. The returned intent is carried
        // along so notifyPurchases can reopen what the user had opened, and progress closes there.
        displayProgress();
        GetUserPurchases userPurchases = new GetUserPurchases(MainActivityNew.this, dbHelper, data);
        userPurchases.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine_id);
    }

    private void writeKinesis() {

        // Get the time in seconds.
        long milis = System.currentTimeMillis();
        // Milliseconds are cut to whole seconds by integer division, for example 12345678 ms
        // becomes "12345".
        String seconds = String.valueOf(milis / 1000);

        // Write the record to Kinesis
        String userName = "0";
        // dbHelper.getUserDetails() must return a row here, because getUserID is called on it
        // directly. A null or empty id is sent as "0".
        UserDetails userDetails = dbHelper.getUserDetails();
        String userID = userDetails.getUserID();
        if (userID != null) {
            userName = userID;
            if (userName.isEmpty())
                userName = "0";
        }
        String deviceId = userDetails.getCountry_Code();
        String deviceType = "Android";
        String orientation = "";
        if (getResources().getString(R.string.screen_type).equals("1")) {
            orientation = "Mobile";
        } else {
            orientation = "Tablet";
        }

        String status = "0";
        String magVersion = "0";
        Kinesis kinesis = new Kinesis(this);
        // A failure to send the record is only printed, so startup goes on without it.
        try {
            kinesis.putMagazine(magazine_id, userName, orientation, deviceType, seconds, deviceId, status, magVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The billing helper sees each result first. Whether or not it handles one, the checks
        // below still run, so a Google result is both passed to mPurchaseFinishedListener through
        // IabHelper and sent to checkGoogleInAppPurchase.
        if (mHelper == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (!mHelper.handleActivityResult(requestCode, resultCode,
                data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode != RESULT_CANCELED) {
            // After login, purchases are refetched with no intent, so fragments refresh but no
            // screen is reopened.
            if (requestCode == LOGIN_REQUEST_CODE && resultCode == LOGIN_RESULT_CODE) {
                startFetchUserPurchaseTask(null);
            } else if (requestCode == SINGLE_ISSUE_PAYMENT_REQUEST_CODE && resultCode == SINGLE_ISSUE_PAYMENT_RESULT_CODE) {
                // PaymentActivity success: progress stays up through the sync and GetUserPurchases
                // and is closed in notifyPurchases.
                displayProgress();
                syncUserSingleIssue();
                flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_single), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                fireBasePaymentLog(getResources().getString(R.string.flurry_payment_type_single), "", getResources().getString(R.string.flurry_payment_mode_braintree));
            } else if (requestCode == SUBSCRIPTION_REQUEST_CODE && resultCode == SUBSCRIPTION_RESULT_CODE) {
                displayProgress();
                syncUserSubscription();
                flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_subscription), "", getResources().getString(R.string.flurry_payment_mode_braintree));
                fireBasePaymentLog(getResources().getString(R.string.flurry_payment_type_subscription), "", getResources().getString(R.string.flurry_payment_mode_braintree));
            } else if (requestCode == DETAILED_ARTICLE_REQUEST_CODE && resultCode == DETAILED_ARTICLE_RESULT_CODE) {
                // Article, reader and special-issue results carry an intent that notifyPurchases
                // uses to reopen the article or edition after login.
                startFetchUserPurchaseTask(data);
            } else if (requestCode == READER_REQUEST_CODE && resultCode == READER_LOGIN_RESULT_CODE) {
                startFetchUserPurchaseTask(data);
            } else if (requestCode == SPECIAL_ISSUE_ACTIVITY_REQUEST_CODE && resultCode == SPECIAL_ISSUE_ACTIVITY_RESULT_CODE) {
                startFetchUserPurchaseTask(data);
            } else if (GOOGLE_REQUEST_CODE == requestCode && GOOGLE_RESULT_CODE == resultCode) {
                // Progress opened here is closed by whichever insert callback answers.
                displayProgress();
                checkGoogleInAppPurchase(data);
            }
        } else {
            // A cancelled billing window for a user still flagged as new clears the stored uid,
            // uuid, email and flag in preferences and empties user_id in the database. The login
            // check in startReaderActivity then treats the user as logged out.
            if (requestCode == GOOGLE_REQUEST_CODE && resultCode == RESULT_CANCELED) {
                String isNewUser = SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0");
                if (isNewUser.equals("1")) {
                    SharedPreferenceUtility.getInstance(this).putString("uid", "");
                    SharedPreferenceUtility.getInstance(this).putString("uuid", "");
                    SharedPreferenceUtility.getInstance(this).putString("email", "");
                    SharedPreferenceUtility.getInstance(this).putString("isNewUser", "0");
                    ContentValues values = new ContentValues();
                    values.put("user_id", "");
                    values.put("uuid", "");
                    dbHelper.insertUserDetails(values);
                }
                // The cancel event uses the duration code of this attempt and the free-trial flag
                // from the last lookup.
                new FireBaseLogEvent(this).fireBaseEventPaymentWindowCancelled(magazine_id, getResources().getString(R.string.app_name), subscriptionDuration, freeTrialAvailable);


            }

        }
    }

    @Override
    public void onArticleTapped(int position, ArrayList<GetDetailedArticles.Articles> articlesArrayList) {
        gotoDetailedArticleActivity(articlesArrayList, position);
    }

    @Override
    public void onMyDeviceReadTapped(String editionId, String magName) {
        // Opens the reader directly, without the new-user gate that gotoReaderActivity applies.
        startActivityForResult(getReaderIntent(magazine_id, editionId, magName, ""), READER_REQUEST_CODE);
    }

    @Override
    public void onDownloadTapped(Issues issueObject, String userName, String source) {
        // A download started from My Device is neither bulk nor download-only, so no My Device row
        // is added by startDownload.
        startIssueDownload(issueObject, userName, source, false, false);
    }


    @Override
    public void onBookMarkTapped(String magName, String title, String editionId, String pageNumber) {
        // The bookmark's page number goes through so the reader opens at that page.
        startActivityForResult(getReaderIntent(magazine_id, editionId, magName, pageNumber), READER_REQUEST_CODE);
    }

    @Override
    public void onBookMarkLogin() {
        goToLoginActivity(false);
    }

    @Override
    public void onClipTapped(ArrayList<Clippings> clippingsArrayList, int position) {
        Intent in = new Intent(this, ClippingActivity.class);
        in.putExtra("position", position);
        // The clip list goes as parcelables together with the tapped index so ClippingActivity can
        // page through the clips.
        in.putParcelableArrayListExtra("clipList", clippingsArrayList);
        startActivityForResult(in, CLIP_REQUEST_CODE);
    }

    @Override
    public void onClipDeleted() {
        if (isFinishing()){
            return;
        }
        closeProgress();
        // Only the held collection fragment is told to refresh; on any other tab the deletion
        // shows no visible change.
        if(myCollectionFragment!=null)
            myCollectionFragment.notifyOnClipDeleted();
    }

    @Override
    public void onClipLoginTapped() {
        goToLoginActivity(false);
    }

    @Override
    public void onClipDeletion(String[] clipIds) {
        // An offline check runs before any progress is shown, so the network failure appears
        // without a spinner.
        if (!Utility.isOnline(this)) {
            displayFailureMessage(getResources().getString(R.string.please_check_your_internet));
            return;
        }
        displayProgress();
        // DeleteClipingsAsyncTask answers through onClipDeleted, which closes the progress.
        new DeleteClipingsAsyncTask(this, clipIds, magazine_id);
    }

    @Override
    public void checkForIssuePriceList(GetPriceFromIdentifier getPriceFromIdentifier) {
        // Unlike getSingleIssuePrice, there is no isFinishing guard here; the result still comes
        // back through onPriceCompleted.
        new GetPriceFromIdentifierTask(this, mHelper, getPriceFromIdentifier);
    }


    @Override
    public void onIssueFragmentRead(String magazineId, String editionId, String magName) {
        gotoReaderActivity(magazineId, editionId, magName);
    }

    @Override
    public void onIssueFragmentDesc(String mag_desc_heading, String mag_desc_value,
                                    String issue_desc_heading, String issue_desc_value) {
        displayMagDescription(mag_desc_heading, mag_desc_value, issue_desc_heading, issue_desc_value);
    }

    @Override
    public void onIssuePriceTapped(boolean isPaymentThroughGoogle, Issues issueObject, String priceUsd, ForexPrice forexPrice,
                                   String andLocPrice, String andLocCurrency) {

        if (isFinishing()){
            return;
        }
        String isNewUser = SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0");
        if (isNewUser.equals("1")) {
            showRegisterDialog();
        } else {
            // priceUsd becomes localPrice in startSingleIssuePayment, which needs the "<currency>
            // <amount>" form when PaymentActivity is used.
            startSingleIssuePayment(isPaymentThroughGoogle, issueObject, priceUsd, forexPrice, andLocPrice, andLocCurrency);
            new FireBaseLogEvent(this).fireBaseEventButtonClick(getResources().getString(R.string.app_name), "singleissue");
        }

    }

    @Override
    public void loadMore(String nextOffset, String str) {
        if (isFinishing()){
            return;
        }
        displayProgress();
        // Results come back through onIssueTaskCompleted, which closes the progress and appends to
        // the issue list.
        new GetMagazineIssueTask(this, dbHelper, magazine_id, str, nextOffset, false);
    }

    @Override
    public void onPriceCompleted(ArrayList<SingleIssuePrice> mPriceList, boolean isUserSubscribed, int notifyPosition, int refreshCount, String from) {
        if (isFinishing()){
            return;
        }

        // The "from" tag routes prices to the fragment that asked. An unknown tag, or a fragment
        // that is no longer added, drops the result. "HomeFrag" needs a non-empty list, because
        // its first price is put on the buy button.
        switch (from) {
            case "IssueFrag":
                if(mIssueFragmentNew!=null && mIssueFragmentNew.isAdded())
                mIssueFragmentNew.updatePriceList(mPriceList, notifyPosition, refreshCount);
                break;
            case "HomeFrag":
                if (mHomeFragment != null && mHomeFragment.isAdded()) {
                    mHomeFragment.buyIssue.setText(mPriceList.get(0).getPrice());
                    mHomeFragment.updatePriceList(mPriceList, notifyPosition, refreshCount, isUserSubscribed);
                }
                break;
        }

    }

    private void setStatusBarColor(int color) {
        // Lollipop and later set the status bar color through the window. KitKat draws a tint view
        // with SystemBarTintManager, and earlier versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(color));
        }
    }


    /**
     * Gathers, off the main thread, the purchased single issues and the issues covered by
     * subscriptions for a logged-in user. The activity is held weakly so a destroyed activity can
     * be collected, and onPostExecute skips delivery once it is gone.
     */
    private static class GetUserPurchases extends AsyncTask<String, Void, PurchaseNotifyModel> {
        private WeakReference<MainActivityNew> activityRef;
        private DbHelper dbHelper;
        private Intent data;

        public GetUserPurchases(MainActivityNew man, DbHelper dbHelper, Intent data) {
            this.data = data;
            this.activityRef = new WeakReference<MainActivityNew>(man);
            this.dbHelper = dbHelper;
        }

        @Override
        protected PurchaseNotifyModel doInBackground(String... params) {
            String magazineId = params[0];
            UserDetails userDetails = null;
            PurchaseNotifyModel purchaseNotifyModel = null;
            userDetails = dbHelper.getUserDetails();
            // For a logged-out user the result stays null; notifyPurchases then only handles the
            // returned intent and updates no fragment.
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
                ArrayList<String> singleIssueList = dbHelper.getPurchasedIssue(magazineId);
                ArrayList<Issues> magazineIssueList = dbHelper.getMagazineIssue(magazineId, "0", "");
                GetSubscriptionList getSubscriptionList = new GetSubscriptionList();
                // Subscription coverage is worked out against the stored issue list, so issues
                // missing from the database cannot appear as subscribed.
                ArrayList<String> subscribedIssue = getSubscriptionList.getSubscribedList(dbHelper, magazineIssueList, magazineId);
                purchaseNotifyModel = new PurchaseNotifyModel();
                purchaseNotifyModel.setSingleIssuePurchase(singleIssueList);
                purchaseNotifyModel.setSubscribedIssueList(subscribedIssue);
                purchaseNotifyModel.setUserDetails(userDetails);
            }
            return purchaseNotifyModel;
        }

        @Override
        protected void onPostExecute(PurchaseNotifyModel purchasedNotifyModel) {
            super.onPostExecute(purchasedNotifyModel);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().notifyPurchases(purchasedNotifyModel, this.data);
            }
        }
    }

    public void notifyPurchases(PurchaseNotifyModel purchaseNotifyModel, Intent data) {
        if (isFinishing())
            return;

        // Closes the progress opened by startFetchUserPurchaseTask, by a payment result or by an
        // insert callback.
        closeProgress();

        if (data != null) {
            //Intent returned by the finished activity
            if (data.hasExtra("articlemodel")) {
                //reopen the detailed article
                int position = data.getIntExtra("position", 0);
                // The cast is unchecked; the extra is the article list that
                // gotoDetailedArticleActivity put in as a Serializable.
                ArrayList<GetDetailedArticles.Articles> articlesArrayList = (ArrayList<GetDetailedArticles.Articles>) data.getSerializableExtra("articlemodel");
                onArticleTapped(position, articlesArrayList);

            } else {
                String editionId = data.getStringExtra("editionId");
                String magName = data.getStringExtra("magName");
                // Reopening goes through startReaderActivity, so the login test and the new-user
                // gate apply again.
                if (editionId != null && !editionId.isEmpty()) {
                    startReaderActivity(magazine_id, editionId, magName);
                }
            }
        }


        if (purchaseNotifyModel != null) {
            //Update fragments
            if (mHomeFragment != null && mHomeFragment.isAdded()) {
                // Only the first held, added fragment in this order is updated, so home wins if
                // more than one reference is set.
                mHomeFragment.notifyUserPurchase(purchaseNotifyModel);
            } else if (mIssueFragmentNew != null && mIssueFragmentNew.isAdded()) {
                mIssueFragmentNew.notifyPurchase(purchaseNotifyModel);
            } else if (mSettingsFragment != null && mSettingsFragment.isAdded()) {
                mSettingsFragment.onLoginSuccessRefreshData();
            } else if (myCollectionFragment != null && myCollectionFragment.isAdded()) {
                myCollectionFragment.setAdapter();
            }
        }
    }


    @Override
    public void onSettingsLogin(boolean isRegister) {
        goToLoginActivity(isRegister);
    }

    private void goToLoginActivity(boolean isRegister) {
        Intent loginIntent = new Intent(this, LoginNewActivity.class);
        // isRegister chooses whether the login screen opens in register mode; a successful result
        // comes back as LOGIN_RESULT_CODE.
        loginIntent.putExtra("isRegister", isRegister);
        startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
    }

    @Override
    public void onLogout(DbHelper dbHelper, DynamoDB dynamoDB) {
        // The thread pool executor lets logout run without waiting behind other AsyncTasks on the
        // default serial executor.
        LogoutTask logoutTask = new LogoutTask(this, dbHelper, dynamoDB);
        logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void onLogoutCompleted() {
        // Only settings is refreshed, because logout is started from there; other fragments are
        // not told.
        if (mSettingsFragment != null)
            mSettingsFragment.onLoginSuccessRefreshData();
    }


    @Override
    public void onSubPriceTapped(boolean isPayThroughGoogle, String duration, String usdPrice,
                                 String identifier, String currencyCode, String displayPrice
            , String andLocPrice, String andLocCurrency) {
        // The Firebase label adds " months" to the raw duration string passed in.
        startSubscriptionPayment(isPayThroughGoogle, duration, usdPrice, identifier, currencyCode, displayPrice, andLocPrice, andLocCurrency);
        new FireBaseLogEvent(this).fireBaseEventButtonClick(getResources().getString(R.string.app_name), duration + " months");

    }


    /**
     * Uploads pending bookmark changes, signs out of the social provider, cancels queued
     * downloads, then clears the local user and purchase data. Any exception skips the remaining
     * steps, but onPostExecute still runs and shows a failure message.
     */
    private static class LogoutTask extends AsyncTask<Void, Intent, Void> {
        private WeakReference<MainActivityNew> mainActivityWeakReference;
        private DbHelper dbHelper;
        private DynamoDB dynamoDB;
        private boolean failed;

        public LogoutTask(MainActivityNew man, DbHelper dbh, DynamoDB db) {
            mainActivityWeakReference = new WeakReference<MainActivityNew>(man);
            dbHelper = dbh;
            dynamoDB = db;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                UserDetails mUserDetails = dbHelper.getUserDetails();
                // Without a DynamoDB handle the task stops before clearing anything, and failed
                // stays false, so no error is shown.
                if (dynamoDB == null) {
                    return null;
                }
                // Push pending bookmark changes before logging out
                ArrayList<Bookmarks> mBookMarkArray = dbHelper.getBookmarkSub(mUserDetails.getUuID(), "1");
                // Bookmarks flagged "1" are uploaded, and then a version stamp in whole seconds is
                // written. Bookmarks flagged "2" are deleted remotely and stamped the same way. A
                // list with no entries writes no stamp.
                if (mBookMarkArray.size() > 0) {
                    for (int k = 0; k < mBookMarkArray.size(); k++) {
                        dynamoDB.insertBookmarks(mUserDetails.getUuID(),
                                mBookMarkArray.get(k));
                    }
                    String strVersion = "" + System.currentTimeMillis() / 1000;
                    dynamoDB.insertBookmarkVersion(mUserDetails.getUuID(), strVersion);
                }
                mBookMarkArray = dbHelper.getBookmarkSub(mUserDetails.getUuID(), "2");
                if (mBookMarkArray.size() > 0) {
                    for (int k = 0; k < mBookMarkArray.size(); k++) {
                        dynamoDB.deleteBookmarks(mUserDetails.getUuID(),
                                mBookMarkArray.get(k).getId());
                    }
                    String strVersion = "" + System.currentTimeMillis() / 1000;
                    dynamoDB.insertBookmarkVersion(mUserDetails.getUuID(), strVersion);
                }
                // The provider flag decides the sign-out: "1" logs out through LoginManager, while
                // "2" clears the Twitter token, shuts down its client and removes the session
                // cookies.
                if (mUserDetails.getIsFBUser().equals("1")) {
                    LoginManager.getInstance().logOut();
                } else if (mUserDetails.getIsFBUser().equals("2")) {
                    Configuration configuration = new ConfigurationBuilder()
                            .setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
                            .setOAuthConsumerSecret(
                                    "YOUR_TWITTER_CONSUMER_SECRET")
                            .build();
                    final TwitterFactory factory = new TwitterFactory(
                            configuration);
                    final Twitter twitter = factory.getInstance();

                    // CookieSyncManager is created before CookieManager is used, which older
                    // Android versions need for cookie changes to take effect.
                    CookieSyncManager.createInstance(mainActivityWeakReference.get());
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeSessionCookie();

                    twitter.setOAuthAccessToken(null);
                    twitter.shutdown();
                }
                // Every user column is blanked and every last-sync date is set to "0", so the next
                // login syncs from the beginning.
                ContentValues values = new ContentValues();
                values.put("uuid", "");
                values.put("user_id", "");
                values.put("is_publisher", "");
                values.put("lib_usr_id", "");
                values.put("is_fb_usr", "");
                values.put("usr_f_name", "");
                values.put("usr_email", "");
                values.put("usr_img", "");
                values.put("bookmark_lst_ad_dt", "0");
                values.put("fav_lst_ad_dt", "0");
                values.put("pur_lst_ad_dt", "0");
                values.put("sub_lst_ad_dt", "0");
                values.put("mag_gold_lst_ad_dt", "0");
                ArrayList<DownloadingList> mDownloadingList = dbHelper.getDownloadingList();
                if (mDownloadingList != null && mDownloadingList.size() > 0) {

                    // Each stored URL is sent to DownloadService as a type-4 request. Intents go
                    // through publishProgress because startService is then called from
                    // onProgressUpdate on the main thread. An empty URL is skipped.
                    for (DownloadingList downloadingList : mDownloadingList) {
                        String url = downloadingList.getUrl();
                        if (!url.equals("")) {
                            Intent intent = new Intent(mainActivityWeakReference.get(), DownloadService.class);
                            intent.setAction("com.dci.evrorex.IDownloadService");
                            intent.putExtra("type", 4);
                            intent.putExtra("url", url);
                            intent.putExtra("bulk_download", true);
                            publishProgress(intent);
                        }
                    }
                }
                // The user row is overwritten only after the remote bookmark work and download
                // requests; the purchase table is deleted last.
                dbHelper.insertUserDetails(values);
                dbHelper.deleteUserPurchaseTable();
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Intent... intents) {
            super.onProgressUpdate(intents);
            Intent intent = intents[0];
            // Intents published after the activity has gone are dropped.
            if (mainActivityWeakReference != null && mainActivityWeakReference.get() != null && intent != null) {
                mainActivityWeakReference.get().startService(intent);
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mainActivityWeakReference != null && mainActivityWeakReference.get() != null) {
                // onLogoutCompleted runs even when failed is set, so settings refresh whatever was
                // cleared before the exception.
                mainActivityWeakReference.get().onLogoutCompleted();
                if (failed)
                    mainActivityWeakReference.get().displayFailureMessage(mainActivityWeakReference.get().getResources().getString(R.string.some_thing_went_wrong));
            }
        }
    }


    @Override
    public void onGuestLoginCompleted(Bundle bundle) {
        if (isFinishing())
            return;

        // Unpacks the bundle built in startSubscriptionPayment. If guest login stored a user id,
        // the repeated call takes the launch branch; if not, it starts guest login again.
        boolean isPayThroughGoogle = bundle.getBoolean("isPaymentThroughGoogle");
        String duration = bundle.getString("subDuration");
        String usdPrice = bundle.getString("usdPrice");
        String identifier = bundle.getString("identifier");
        String currencyCode = bundle.getString("currencyCode");
        String displayPrice = bundle.getString("localPrice");
        String andLocPrice = bundle.getString("andLocalPrice");
        String andLocCurrency = bundle.getString("andLocalCur");

        closeProgress();
        startSubscriptionPayment(isPayThroughGoogle, duration, usdPrice, identifier, currencyCode, displayPrice, andLocPrice, andLocCurrency);
    }

    @Override
    public void onSettingsBackPressed() {
        // Clicking the home tab runs the normal loader and keeps the navigation bar in sync.
        bottomNavigationView.findViewById(R.id.navigation_home).performClick();
    }

    @Override
    public void onGuestLoginFailed() {
        if (isFinishing()){
            return;
        }
        closeProgress();
        displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
    }

    public IabHelper getIabHelper() {
        // Returns null after onDestroy has disposed the helper.
        return mHelper;
    }

    @Override
    public void onBackPressed() {
        // From any other tab, Back goes to home first; only on home does the default Back close
        // the activity.
        if(bottomNavigationView.getSelectedItemId()==R.id.navigation_home)
            super.onBackPressed();
        else
            bottomNavigationView.findViewById(R.id.navigation_home).performClick();
    }

    @Override
    public void onSubscriptionInserted(Flag flag, String purchaseData) {
        if(isFinishing())
            return;
        // Server flag "1" means the purchase was recorded: syncing starts and the progress stays
        // up until notifyPurchases. Any other flag is logged as "Server Failure", and a null flag
        // as "Internet Failure"; both close the progress and show the failure message.
        if(flag!=null){
            if(flag.getFlag().equalsIgnoreCase("1")){
                syncUserSubscription();
                flurryPurchaseSuccess(purchaseData);
                fireBaseSubscribeFinished(purchaseData);
            }else {
                closeProgress();
                displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                flurryPurchaseCancelled("Server Failure","Flag: "+flag.getFlag()+", Purchase Data: "+purchaseData);
                fireBaseSubscribeFailed(purchaseData,"Server Failure");
            }

        }else {
            closeProgress();
            displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
            flurryPurchaseCancelled("Internet Failure",purchaseData);
            fireBaseSubscribeFailed(purchaseData,"Internet Failure");
        }
    }

    @Override
    public void onSubscriptionFailed(String purchaseData) {
        if(isFinishing())
            return;
        closeProgress();
        displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
        flurryPurchaseCancelled("Internet Failure",purchaseData);
        fireBaseSubscribeFailed(purchaseData,"Internet Failure");
    }

    @Override
    public void onSingleIssueInserted(Flag flag, String purchaseData) {
        if (isFinishing()){
            return;
        }
        // Same flag rules as onSubscriptionInserted, but the success path starts single-issue
        // syncing and the failures go to the single-issue logger.
        if(flag!=null){
            if(flag.getFlag().equalsIgnoreCase("1")){
                syncUserSingleIssue();
                flurryPurchaseSuccess(purchaseData);
                fireBaseSingleIssuePurchaseSuccess(purchaseData);
            }else {
                closeProgress();
                displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                flurryPurchaseCancelled("Server Failure","Flag: "+flag.getFlag()+", Purchase Data: "+purchaseData);
                fireBaseSingleIssuePurchaseFailure("Server Failure",purchaseData);
            }

        }else {
            closeProgress();
            displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
            flurryPurchaseCancelled("Internet Failure",purchaseData);
            fireBaseSingleIssuePurchaseFailure("Internet Failure",purchaseData);
        }
    }

    @Override
    public void onSingleIssueInsertionFailed(String purchaseData) {
        if (isFinishing()){
            return;
        }
        closeProgress();
        displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
        flurryPurchaseCancelled("Internet Failure",purchaseData);
        fireBaseSingleIssuePurchaseFailure("Internet Failure",purchaseData);
    }

    @Override
    public void onSubscriptionSyncCompleted() {
        if (isFinishing()){
            return;
        }
        // A null intent means the refresh only updates fragments and opens nothing.
        GetUserPurchases userPurchases = new GetUserPurchases(MainActivityNew.this, dbHelper, null);
        userPurchases.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine_id);
    }

    @Override
    public void onSingleIssueSyncCompleted() {
        if (isFinishing()){
            return;
        }
        GetUserPurchases userPurchases = new GetUserPurchases(MainActivityNew.this, dbHelper, null);
        userPurchases.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazine_id);
    }

    @Override
    public void onIssueTaskCompleted(GetMagazineIssueTask.IssueTaskResult issueTaskResult) {
        if (isFinishing()){
            return;
        }

        closeProgress();

        // The progress closes even when the issues tab is gone and the loaded page is dropped.
        if (mIssueFragmentNew != null && mIssueFragmentNew.isAdded()) {
            mIssueFragmentNew.onLoadMoreCompleted(issueTaskResult.getIssues(),issueTaskResult.getSubscribedList(),issueTaskResult.getSingleIssuePrices());
        }
    }


    @Override
    public void onIssueDelete(String editionId) {

    }


    public void startIssueDownload(Issues issues,String userName, String source, boolean isBulkDownload, boolean onlyDownload) {
        // Four cases. An edition already in the downloaded list is sent to deleteDownloadService.
        // A percentage that is set, not "0" and not "100", for example "45", resumes through
        // startDownload. "100" does nothing. An empty or "0" percentage asks the server first
        // through getUserDownload.
        String isNewUser = SharedPreferenceUtility.getInstance(this).getString("isNewUser", "0");
        if (isNewUser.equals("1")) {
            showRegisterDialog();
        } else {
            ArrayList<String> downloadedList = dbHelper.getDownloadForMagazine(magazine_id);
            String editionId = issues.getEditionId();

            if (downloadedList.contains(editionId)) {
                deleteDownloadService(editionId);
            } else if (!issues.getDownloadPercentage().isEmpty() && !issues.getDownloadPercentage().equalsIgnoreCase("0")) {
                if (!issues.getDownloadPercentage().equalsIgnoreCase("100")) {
                    startDownload(issues, userName, onlyDownload);
                }
            } else {
                getUserDownload(issues, userName, source, onlyDownload);
            }
        }
    }


    private void startDownload(Issues issues, String userName, boolean onlyDownload) {
        // An offline device gets the no-internet message; otherwise the service starts, and the My
        // Device row is added only for download-only requests.
        if (Utility.isOnline(this)) {
            startDownloadService(issues);
            if (onlyDownload) {
                insertOnMyDevice(issues, userName);
            }
        } else {
            displayFailureMessage(getResources().getString(R.string.no_internet));
        }
    }

    private void deleteDownloadService(String editionId) {

        // The stored URL for this edition goes to the service as a type-4 request; an empty URL
        // sends nothing.
        String url = dbHelper.getDownloadingURL(magazine_id, editionId);
        if (!url.equals("")) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.setAction("com.dci.evrorex.IDownloadService");
            intent.putExtra("type", 4);
            intent.putExtra("url", url);
            intent.putExtra("bulk_download", true);
            startService(intent);
        }
    }

    private void getUserDownload(Issues issues, String userName, String source, boolean onlyDownload) {
        if (Utility.isOnline(this)) {
            displayProgress();
            String subscription_id = "1";
            String issueid = issues.getEditionId();
            String cat = "";
            String action = "0";
            String deviceid = Settings.Secure
                    .getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            String devicetype = "android";
            String apptype = "android";
            String fcmToken = SharedPreferenceUtility.getInstance(this).getString("fcm_token", "");

            // Server request parameters in array order: subscription id "1", source, magazine id,
            // edition id, empty category, action "0", ANDROID_ID, device type, app type, user name
            // and push token.
            String[] params = new String[11];
            params[0] = subscription_id;
            params[1] = source;
            params[2] = magazine_id;
            params[3] = issueid;
            params[4] = cat;
            params[5] = action;
            params[6] = deviceid;
            params[7] = devicetype;
            params[8] = apptype;
            params[9] = userName;
            params[10] = fcmToken;
            new GetUserDownloadTask(this, issues, onlyDownload, userName, magazine_id, dbHelper)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            displayFailureMessage(getResources().getString(R.string.no_internet));
        }
    }

    private void insertOnMyDevice(Issues issues, String userName) {
        // The date uses a day, abbreviated month and four-digit year pattern in the default
        // locale; the millisecond timestamp is stored next to it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String currentDate = simpleDateFormat.format(new Date());
        String currentTimeStamp = System.currentTimeMillis() + "";
        String issueName = issues.getEditionName();
        String magName = getResources().getString(R.string.app_name);
        // Only the first format of the issue is recorded, so issues must have at least one format.
        String formatType = issues.getFormats().get(0).getFormat_type();
        dbHelper.insertOnMyDev(magazine_id, issues.getEditionId(), "1", currentDate, issueName, magName, formatType,
                currentTimeStamp, "", userName);
    }
    private void startDownloadService(Issues issues) {
        if(issues==null){
            return;
        }
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("com.dci.evrorex.IDownloadService");
        intent.putExtra("type", 6);

        String path = issues.getFormats().get(0).getPath();
        String issuetitleid = issues.getEditionId();
        String is_sei = issues.getFormats().get(0).getIs_sei();
        String issthree = issues.getFormats().get(0).getIssthree();
        String numberPages = issues.getFormats().get(0).getNumber_pages();
        String formatType = issues.getFormats().get(0).getFormat_type();
        String bucketName = "";

        // The download URL starts as Security.getD applied to the first format's path and the
        // edition id.
        String fullpath = Security.getD(path, issuetitleid);
        // For editions with is_sei "1", a file name is appended. A stored row supplies it
        // directly; otherwise it comes from getMagazineSeiNew through Security.getE. If neither
        // source has a row, the method returns without starting any download.
        if (is_sei.equalsIgnoreCase("1")) {
            if (dbHelper.checkIfseiExist(issuetitleid)) {
                GetMagazineSeiSample getMagSeiSample = dbHelper.getMagazineSei(issuetitleid).get(0);
                String name = getMagSeiSample.getFp();
                fullpath = fullpath + "/" + name;
            } else {
                ArrayList<GetMagazineSeiSample> mGetMagazineSeiSample = dbHelper
                        .getMagazineSeiNew(magazine_id, issuetitleid);
                if (mGetMagazineSeiSample.size() <= 0) {
                    return;
                }
                String name = Security.getE(mGetMagazineSeiSample.get(0).getFp(), issuetitleid, valuesObj.jGetKeyA());
                fullpath = fullpath + "/" + name;
            }
        }
        // When issthree is not "1", the URL is rebuilt through the multi-argument URI constructor,
        // which quotes illegal characters such as spaces; a malformed URL keeps the unquoted text.
        // When it is "1", a bucket name is computed instead and the URL is left as is.
        if (!issthree.equalsIgnoreCase("1")) {
            // Re-encode the URL so that special characters in the path are escaped
            try {
                URL url = new URL(fullpath);
                URI uri = new URI(url.getProtocol(), url.getUserInfo(),
                        url.getHost(), url.getPort(), url.getPath(),
                        url.getQuery(), url.getRef());
                fullpath = uri.toURL().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bucketName = Security.getD(issues.getFormats().get(0).getBucketname(), issuetitleid);
        }
        try {
            intent.putExtra("url", fullpath);
            // The position extra is edition id, magazine id, 1 and format type joined by commas,
            // for example "501,8473,1," followed by the format type.
            intent.putExtra("zero_pdf_position",
                    issuetitleid + "," + magazine_id + "," + 1 + "," + formatType);
            intent.putExtra("bulk_download", true);
            // Files go under ROOT_DIRECTORY/Evrorex/<magazineId>/<magazineId>/<editionId>. The
            // magazine id appears twice in the path.
            intent.putExtra("fileRoot", EvrorexApp.ROOT_DIRECTORY + "/Evrorex/"
                    + magazine_id + "/" + magazine_id + "/" + issuetitleid);
            intent.putExtra("pageCount", numberPages);
            intent.putExtra("bucket_name", bucketName);
            startService(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showRegisterDialog(){
        // The register dialog is skipped while finishing, because showing a dialog fragment then
        // can fail.
        if (isFinishing()){
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        AutoLogin newFragment = AutoLogin.newInstance();
        newFragment.show(fragmentManager,"Autologin Fragment");
    }


    @Override
    public void onAutoRegisterTapped() {
        if (isFinishing()){
            return;
        }
        // Auto-register goes to the login screen in register mode.
        goToLoginActivity(true);
    }

    @Override
    public void onSubscriptionTaskCompleted(boolean isFreeTrialAvailable, ArrayList<SubscriptionDetails> subscriptionDetails) {
        if (isFinishing()){
            return;
        }
        // The flag is saved before branching so a later cancel event reports it. Only the first
        // entry's default price is used to start the subscription, so the list must be non-empty
        // when a free trial is available.
        freeTrialAvailable = isFreeTrialAvailable;
        closeProgress();
        if (isFreeTrialAvailable) {
            SubscriptionDetails mSubscriptionDetails = subscriptionDetails.get(0);
            startSubscriptionPayment(mSubscriptionDetails.isPaymentThroughGoogle(),
                    mSubscriptionDetails.getDefaultPrice().getSubscriptionDuration(),
                    mSubscriptionDetails.getDefaultPrice().getSubscriptionPrice(),
                    mSubscriptionDetails.getDefaultPrice().getSubscriptionIdentifier(),
                    mSubscriptionDetails.getCurrencyCode(),
                    mSubscriptionDetails.getDisplayPrice(),
                    mSubscriptionDetails.getAndLocalPrice(),
                    mSubscriptionDetails.getAndLocalCurrency());
        } else {
            displayFailureMessage(getResources().getString(R.string.some_thing_went_wrong));
        }
    }

    @Override
    public void onSubscriptionTaskFailed() {
        if (isFinishing()){
            return;
        }
        closeProgress();
        displayFailureMessage(getResources().getString(R.string.some_thing_went_wrong));
    }

    @Override
    public void onArticleShareImageReady(String imageurl, String downloadLink, String message, String subject, Uri uri) {
        if (isFinishing()){
            return;
        }
        closeProgress();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // With an image URI the share sends the picture; otherwise plain text. The text is the
        // first argument, the download link and the message, separated by blank lines.
        if (uri != null) {
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            sendIntent.setType("text/plain");
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, imageurl);
        sendIntent.putExtra(Intent.EXTRA_TEXT, imageurl + "\n\n" + downloadLink + "\n\n" + message);
        // NEW_TASK is set on the intent being shared, while the chooser itself is started from
        // this activity.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, "Share with..."));
    }

    @Override
    public void onArticleShareFailed() {
        if (isFinishing()){
            return;
        }
        // Closes the share progress and reports the failure in a snackbar.
        closeProgress();
        displayFailureMessage(getResources().getString(R.string.some_thing_went_wrong));
    }
}
