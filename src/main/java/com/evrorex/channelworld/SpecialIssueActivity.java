/*
 * Lists a magazine's special issues in a grid, shows their prices and lets the user read an issue
 * or buy a single one. Buying goes through Google Play in-app billing or PaymentActivity, and
 * sends a user with no stored ID to login first. Data moves through callbacks:
 * GetMagazineSpecialIssuesTask fills the adapter, GetPriceFromIdentifierTask fills in prices, and
 * a finished purchase flows through InsertSingleIssuePurchaseTask, SyncUserData and
 * GetUserPurchases before the adapter is told which issues the user owns. purchaseIssueId,
 * andLocalPrice and andLocalCurrency are set when a purchase starts and read when the billing
 * result arrives, so they must stay untouched in between.
 */
package com.evrorex.channelworld;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.dci.evrorex.pdf.PDFActivity;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.Purchase;
import com.newstand.adapternew.HomeSpecialIssuesAdapter;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.Flag;
import com.newstand.model.ForexPrice;
import com.newstand.model.GetPriceFromIdentifier;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.Issues;
import com.newstand.model.PurchaseData;
import com.newstand.model.PurchaseNotifyModel;
import com.newstand.model.SingleIssuePrice;
import com.newstand.model.UserDetails;
import com.newstand.tasks.GetMagazineSpecialIssuesTask;
import com.newstand.tasks.GetPriceFromIdentifierTask;
import com.newstand.tasks.GetSubscriptionList;
import com.newstand.tasks.InsertSingleIssuePurchaseTask;
import com.newstand.tasks.SyncUserData;
import com.newstand.utils.FlurryLogEvent;
import com.newstand.utils.SharedPreferenceUtility;
import com.newstand.views.AdjustSizeScroll;
import com.newstand.views.MProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Special Issues Activity
 */
public class SpecialIssueActivity extends AppCompatActivity implements GetMagazineSpecialIssuesTask.IGetMagazineSpecialIssueTask,
		GetPriceFromIdentifierTask.IPriceFromIdentifier, InsertSingleIssuePurchaseTask.ISingleIssueInserted, SyncUserData.ISyncUserPurchase, View.OnClickListener {
	
	// Request and Result codes
	public final static int LOGIN_REQUEST_CODE = 200;
	/**
	 * Checked together with LOGIN_REQUEST_CODE in onActivityResult; only this exact result code
	 * from the login screen starts a refresh of the user's purchases.
	 */
	public final static int LOGIN_RESULT_CODE = 201;
	public final static int SINGLE_ISSUE_PAYMENT_REQUEST_CODE = 270;
	public final static int SINGLE_ISSUE_PAYMENT_RESULT_CODE = 271;
	/**
	 * Request code given to launchPurchaseFlow, so the billing result can be told apart from the
	 * login and payment results in onActivityResult.
	 */
	private final int GOOGLE_REQUEST_CODE = 10001;
	/**
	 * RESULT_OK is the success code; a Play purchase result with any other code, including a
	 * cancel, skips checkGoogleInAppPurchase.
	 */
	private final int GOOGLE_RESULT_CODE = RESULT_OK;

	/**
	 * Becomes true once a purchase flow has started; flurryPurchaseCancelled logs nothing until
	 * then, so failure events are only logged after a start event.
	 */
	private boolean isFlurryPaymentStarted = false;

	private String magazineId;

	private DbHelper dbHelper;

	private ForexPrice forex;

	private RequestManager glide;

	/**
	 * Local price and currency from the chosen issue, kept from startSingleIssuePayment until
	 * checkGoogleInAppPurchase copies them into PurchaseData.
	 */
	private String andLocalPrice;

	private String andLocalCurrency;

	/**
	 * Edition ID of the issue being bought through Google Play, read back when the billing result
	 * arrives.
	 */
	private String purchaseIssueId;

	private MProgress mProgress;

	private RecyclerView mSpecialIssueRecycler;

	private HomeSpecialIssuesAdapter mSpecialIssueAdapter;

	// ========================== Google In App Billing ===================================//
	private IabHelper mHelper;

	/**
	 * Built in initGoogleInApp and passed to every launchPurchaseFlow call.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	// ========================== End ========================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_issue);
		// init() starts the issue fetch, and the billing helper is created right after it in the
		// same call, before control goes back to the main loop.
		init();
		initGoogleInApp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing helper and sets mHelper to null; onActivityResult checks for null
		// before handing results to it.
		disposeBillingHelper();
		if (glide != null) {
			glide.pauseRequests();
			glide = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// The billing helper sees each result first. Whether or not it handles the result, the
		// branches below still run, so a Play purchase result also goes to
		// checkGoogleInAppPurchase.
		if (mHelper == null)
			super.onActivityResult(requestCode, resultCode, data);
		else if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);

		// Each successful branch sets SPECIAL_ISSUE_ACTIVITY_RESULT_CODE, so the calling screen
		// receives that code whenever this screen finishes afterwards.
		if (resultCode != RESULT_CANCELED) {
			// Login finished: reload the user's purchases so issues they already own show as
			// owned. The flow ends in notifyPurchases, which hides the progress again.
			if (requestCode == LOGIN_REQUEST_CODE && resultCode == LOGIN_RESULT_CODE) {
				displayProgress();
				new GetUserPurchases(this, dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
				setResult(MainActivityNew.SPECIAL_ISSUE_ACTIVITY_RESULT_CODE);

			} else if (requestCode == SINGLE_ISSUE_PAYMENT_REQUEST_CODE && resultCode == SINGLE_ISSUE_PAYMENT_RESULT_CODE) {
				displayProgress();
				new SyncUserData(this, null, dbHelper, magazineId, false).startSyncingSingleIssue();
				setResult(MainActivityNew.SPECIAL_ISSUE_ACTIVITY_RESULT_CODE);

			} else if (GOOGLE_REQUEST_CODE == requestCode && GOOGLE_RESULT_CODE == resultCode) {
				displayProgress();
				checkGoogleInAppPurchase(data);
				setResult(MainActivityNew.SPECIAL_ISSUE_ACTIVITY_RESULT_CODE);
			}
		}
	}

	/**
	 * Initializations
	 */
	private void init() {
		Intent mIntent = getIntent();
		// Magazine whose special issues are listed; it is also passed to the purchase sync, the
		// local purchase lookup and the reader.
		magazineId = mIntent.getStringExtra("magazineId");

		dbHelper = new DbHelper(this);
		// The helper is opened once here and used for user details and purchase lookups by this
		// activity and by GetUserPurchases.
		dbHelper.open();

		AppCompatImageButton backArrowButton = findViewById(R.id.top_bar_back_arrow_button);
		backArrowButton.setOnClickListener(this);

		mProgress = findViewById(R.id.special_issue_activity_progress_wheel);
		mSpecialIssueRecycler = findViewById(R.id.activity_special_issue_recycler);
		mSpecialIssueRecycler.setHasFixedSize(true);

		// Column count depends on the screen_type resource and the orientation. For example, "2"
		// in portrait gives 3 columns and in landscape 4, while "3" gives 4 and 6.
		if (getResources().getString(R.string.screen_type).equals("1")) {
			GridLayoutManager columnsGrid = new GridLayoutManager(this, 2);
			mSpecialIssueRecycler.setLayoutManager(columnsGrid);
			mSpecialIssueRecycler.setPadding(5, 5, 5, 0);
		} else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
			int noOfColumns = 4;
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				noOfColumns = 3;
			} else {
				noOfColumns = 4;
			}
			GridLayoutManager columnsGrid = new GridLayoutManager(this, noOfColumns);
			mSpecialIssueRecycler.setLayoutManager(columnsGrid);
			mSpecialIssueRecycler.setPadding(10, 10, 10, 0);
		} else if (getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
			int noOfColumns = 4;
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				noOfColumns = 4;
			} else {
				noOfColumns = 6;
			}
			GridLayoutManager columnsGrid = new GridLayoutManager(this, noOfColumns);
			mSpecialIssueRecycler.setLayoutManager(columnsGrid);
			mSpecialIssueRecycler.setPadding(15, 15, 15, 0);
		}

		displayProgress();
		// Starts the special-issue fetch; the result comes back through onSpecialIssueCompleted or
		// onSpecialIssueFailed, and either one hides the progress.
		new GetMagazineSpecialIssuesTask(this, magazineId);
	}

	/**
	 * Show Progress
	 */
	private void displayProgress() {
		// Dims the list to 30% opacity and fades the progress wheel in. The wheel is set VISIBLE
		// only when its fade ends, so it fades in from whatever alpha closeProgress left.
		mSpecialIssueRecycler.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
				.setListener(null);

		mProgress.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mProgress.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Close Progress
	 */
	private void closeProgress() {
		// Undoes displayProgress: restores the list to full opacity and sets the wheel GONE after
		// it fades out. Skipped while finishing so views are not animated during teardown.
		if (!isFinishing()) {
			if (mSpecialIssueRecycler != null) {
				mSpecialIssueRecycler.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
						.setListener(null);
			}
			if (mProgress != null) {
				mProgress.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mProgress.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	// ============================= Google In App Billing Start ================================//
	private void checkGoogleInAppPurchase(Intent data) {
		// Builds the server record from the Play result's INAPP_PURCHASE_DATA extra and the issue,
		// price and currency saved when the purchase started. The user must be stored in the
		// database by now, since startSingleIssuePayment only launches Play billing for a
		// logged-in user.
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		UserDetails userDetails = dbHelper.getUserDetails();
		PurchaseData mPurchaseData = new PurchaseData();
		mPurchaseData.setIssueId(purchaseIssueId);
		mPurchaseData.setUserId(userDetails.getUserID());
		mPurchaseData.setPurchaseData(purchaseData);
		mPurchaseData.setAndLocalPrice(andLocalPrice);
		mPurchaseData.setAndLocalCurrency(andLocalCurrency);
		// Result arrives in onSingleIssueInserted or onSingleIssueInsertionFailed.
		new InsertSingleIssuePurchaseTask(this, mPurchaseData);

		// Flurry
		flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_single), purchaseData,
				getResources().getString(R.string.flurry_payment_mode_google));
	}

	/**
	 * When an inventory query succeeds, consumes any owned purchase of one fixed product ID; a
	 * failed query is only logged.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure()) {
				Log.e("Error", "Failed to query inventory: " + result);
				return;
			}

			// The product ID is a fixed string; a null result means the user does not own that
			// product.
			Purchase proMonthlyPurchase = inventory.getPurchase("com.evrorex.tier1");

			if (proMonthlyPurchase != null) {
				mHelper.consumeAsync(proMonthlyPurchase, null);
			}

		}
	};

	/**
	 * Initialize Google In App Billing. Helps us to connect to the play store and make purchases
	 */
	private void initGoogleInApp() {

		// The resource string given as the helper's second argument is passed through unchanged.
		// Setup runs asynchronously, and its result is not checked.
		mHelper = new IabHelper(this, getResources().getString(R.string.edit_text_name));

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				// Setup failures are ignored
			}
		});

		// Consumes each successful purchase right away so the same in-app product can be bought
		// again for another issue. Recording the purchase is left to onActivityResult.
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (result.isFailure()) {
					return;
				} else if (purchase != null) {
					mHelper.consumeAsync(purchase, null);
				}
			}
		};
	}

	// ============================== Google In App Billing End ================================//

	/**
	 * Dispose the billing domain of the app
	 */
	private void disposeBillingHelper() {
		// Sets mHelper to null even if it was already null, so a later onActivityResult goes
		// straight to super.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	/**
	 * Callback when special issues have been retrieve
	 * 
	 * @param mSpecialIssuesHolder
	 *            holder of the special issues i.e. List of Magazines
	 */
	@Override
	public void onSpecialIssueCompleted(IssueDetailsHolder mSpecialIssuesHolder) {

		// Builds the adapter from the fetched list and sets it on the grid, then asks for prices
		// for every position. Prices fill in later through onPriceCompleted.
		if (isFinishing()) {
			return;
		}

		closeProgress();
		mSpecialIssueAdapter = new HomeSpecialIssuesAdapter(this, mSpecialIssuesHolder);
		mSpecialIssueRecycler.setAdapter(mSpecialIssueAdapter);
		forex = mSpecialIssuesHolder.getForexPrice();
		// Price request covering positions 0 to list size, for example 0 to 8 for eight issues,
		// flagged as special issues and carrying the forex rates returned with the list.
		GetPriceFromIdentifier getPriceFromIdentifier = new GetPriceFromIdentifier();
		getPriceFromIdentifier.setStartPosition(0);
		getPriceFromIdentifier.setEndPosition(mSpecialIssuesHolder.getSpecialIssueList().size());
		getPriceFromIdentifier.setSpecialIssue(true);
		getPriceFromIdentifier.setForexPrice(forex);
		getPriceFromIdentifier.setIssuesArrayList(mSpecialIssuesHolder.getSpecialIssueList());
		// The billing helper is passed along, presumably to look up Play prices by each issue's
		// identifier.
		new GetPriceFromIdentifierTask(this, mHelper, getPriceFromIdentifier);
		
		// Adapter events map to reading, buying and showing a description.
		mSpecialIssueAdapter.setiSpecialIssueAdapter(new HomeSpecialIssuesAdapter.ISpecialIssueAdapter() {
			@Override
			public void specialIssueReaderActivity(String editionId) {
				startReaderActivity(editionId);
			}

			@Override
			public void specialIssueStartPurchase(boolean isGoogleInApp, Issues issue, String price, String andLocalPrice, String andLocalCurrency) {
				startSingleIssuePayment(isGoogleInApp, issue, price, andLocalPrice, andLocalCurrency);
			}

			@Override
			public void specialIssueDesc(String heading, String desc) {
				// Empty top heading and text, so showDescription renders only the bottom section.
				showDescription("", "", heading, desc);
			}
		});
	}

	/**
	 * Callback when special issues list has failed to retrieve
	 */
	@Override
	public void onSpecialIssueFailed() {
		if (isFinishing()) {
			return;
		}
		closeProgress();
	}

	@Override
	public void onPriceCompleted(ArrayList<SingleIssuePrice> mPriceList, boolean isSpecialIssue, int startPosition, int endPosition, String hashCode) {
		// Only updates if the adapter exists; it is created in onSpecialIssueCompleted.
		if (isFinishing()) {
			return;
		}
		if (mSpecialIssueAdapter != null) {
			// Updates only the positions from startPosition to endPosition echoed back by the
			// price task.
			mSpecialIssueAdapter.updatePrice(mPriceList, startPosition, endPosition);
		}
	}

	/**
	 * Initiate Single Issue Payment
	 * 
	 * @param isGoogleInApp
	 *            flag to indicate Google In App Billing
	 * @param mSpecialIssueItem
	 *            Issue for which the payment needs to be initiated.
	 * @param newsStandPrice
	 *            NewsStand Price associated with the issue
	 */
	private void startSingleIssuePayment(boolean isGoogleInApp, Issues mSpecialIssueItem, String newsStandPrice, String localPrice, String localCurrency) {
		// Chooses between Google Play billing and PaymentActivity. A user with no stored ID is
		// sent to login instead, and no purchase-started event is logged then.
		if (isFinishing()) {
			return;
		}
		boolean purchaseStarted = false;
		UserDetails userDetails = dbHelper.getUserDetails();
		// A missing user, a null or empty ID, or the ID "0" all count as not logged in.
		if ((userDetails == null) || (userDetails.getUserID() == null) || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
			goToLoginActivity(true);
		} else {
			// Saved for checkGoogleInAppPurchase, which runs later in onActivityResult.
			this.andLocalPrice = localPrice;
			this.andLocalCurrency = localCurrency;
			// The payment mode is first stored as Google; the PaymentActivity branch below
			// overwrites it. The analytics methods read this preference back.
			SharedPreferenceUtility.getInstance(this).putString("purchase_type",
					getResources().getString(R.string.flurry_payment_mode_google));
			purchaseIssueId = mSpecialIssueItem.getEditionId();
			if (mHelper != null && isGoogleInApp) {
				String identifier = mSpecialIssueItem.getEditionPriceIdentifier();
				/**
				 * Try twice, else give up
				 */
				try {
					// The developer payload joins the user ID and edition ID with "###", for
					// example "42###1001".
					mHelper.launchPurchaseFlow(this, identifier, GOOGLE_REQUEST_CODE, "inapp", mPurchaseFinishedListener,
							userDetails.getUserID() + "###" + mSpecialIssueItem.getEditionId());
					purchaseStarted = true;
				} catch (Exception e) {
					e.printStackTrace();
					// flagEndAsync clears the helper's in-progress flag so a second launch is not
					// refused. If the retry also fails, the user is asked to retry and
					// purchaseStarted stays false.
					mHelper.flagEndAsync();
					try {
						mHelper.launchPurchaseFlow(this, identifier, GOOGLE_REQUEST_CODE, "inapp", mPurchaseFinishedListener,
								userDetails.getUserID() + "###" + mSpecialIssueItem.getEditionId());
						purchaseStarted = true;
					} catch (Exception e1) {
						e1.printStackTrace();
						Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
						mHelper.flagEndAsync();
					}

				}
			} else {
				// Non-Play path: the price is converted to USD and the rest goes to
				// PaymentActivity, whose success result code starts the sync in onActivityResult.
				SharedPreferenceUtility.getInstance(this).putString("purchase_type", getResources().getString(R.string.flurry_payment_mode_braintree));
				// newsStandPrice must be a currency code, whitespace, then an amount. For example,
				// "INR 250" with forex rate 0.014 gives 250 × 0.014 = 3.5, times 100 is 350,
				// rounded then divided by 100 gives 3.5, sent as "USD 3.5".
				double editionPriceUsd = Math
						.round(Float.parseFloat(newsStandPrice.split("\\s")[1]) * Float.parseFloat(forex.getForexDcr()) * 100.0)
						/ 100.0;
				Intent paymentIntent = new Intent(this, PaymentActivity.class);
				paymentIntent.putExtra("userId", userDetails.getUserID());
				paymentIntent.putExtra("magId", "" + magazineId);
				paymentIntent.putExtra("issueId", "" + mSpecialIssueItem.getEditionId());
				paymentIntent.putExtra("subscDuration", "");
				// The local amount is sent too, taken from the same second whitespace token.
				paymentIntent.putExtra("editionPrice", "USD " + editionPriceUsd);
				paymentIntent.putExtra("subscription", "0");
				paymentIntent.putExtra("itemId", "1");
				paymentIntent.putExtra("isNewstand", "1");
				paymentIntent.putExtra("priceIdentifier", "");
				paymentIntent.putExtra("countryCode", "" + userDetails.getCountry_Code());
				paymentIntent.putExtra("local_cur", "" + forex.getCurrencyCodes());
				paymentIntent.putExtra("local_price", "" + newsStandPrice.split("\\s")[1]);
				startActivityForResult(paymentIntent, SINGLE_ISSUE_PAYMENT_REQUEST_CODE);
				purchaseStarted = true;
			}
		}
		// Logs the start only when a flow actually launched, which also lets later failure events
		// be logged.
		if (purchaseStarted) {
			flurryPurchaseStarted();
		}

	}

	private void flurryPaymentLog(String type, String purchaseData, String paymentMode) {
		new FlurryLogEvent(this).flurryPaymentGoogleInapp("MainActivity", type, purchaseData, paymentMode);
	}

	/**
	 * Flurry Log - Purchasing Item.
	 */
	private void flurryPurchaseStarted() {
		// Sets the flag checked by flurryPurchaseCancelled, even if no payment mode is stored.
		isFlurryPaymentStarted = true;
		String paymentMode = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
		if (paymentMode != null && !paymentMode.isEmpty()) {
			try {
				new FlurryLogEvent(this).flurryPurchasingItem(paymentMode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Flurry Log - Purchasing Successful
	 * 
	 * @param purchaseData
	 *            purchase data
	 */
	private void flurryPurchaseSuccess(String purchaseData) {

		String paymentMode = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
		if (paymentMode != null && !paymentMode.isEmpty()) {
			try {
				new FlurryLogEvent(this).flurryPurchasingSuccessful(paymentMode, purchaseData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Flurry Log - Purchase Failed/Cancelled
	 * 
	 * @param reason
	 *            cancellation reason
	 * @param purchaseData
	 *            purchase data
	 */
	private void flurryPurchaseCancelled(String reason, String purchaseData) {
		// Failure events are logged only after a purchase flow has started on this activity
		// instance.
		if (!isFlurryPaymentStarted)
			return;
		// Reads user details without a null check; reaching this point needs a started purchase,
		// and starting one needs a stored user.
		String userId = dbHelper.getUserDetails().getUserID();
		String paymentMode = SharedPreferenceUtility.getInstance(this).getString("purchase_type", "");
		if (paymentMode != null && !paymentMode.isEmpty()) {
			try {
				new FlurryLogEvent(this).flurryPurchasingFailed(paymentMode, reason, userId, purchaseData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Start Login Activity
	 * 
	 * @param register
	 *            to register/login
	 */
	private void goToLoginActivity(boolean register) {
		Intent i = new Intent(this, LoginNewActivity.class);
		i.putExtra("isRegister", register);
		startActivityForResult(i, LOGIN_REQUEST_CODE);
	}

	/**
	 * Start PDF Reader Activity with given edition id
	 * 
	 * @param editionId
	 *            edition id of the issue to be read
	 */
	private void startReaderActivity(String editionId) {
		if (isFinishing()) {
			return;
		}
		// The page number is empty, so the reader opens without the bookmark extras.
		Intent pdfIntent = getReaderIntent(magazineId, editionId, getResources().getString(R.string.app_name), "");
		startActivity(pdfIntent);
	}

	private Intent getReaderIntent(String magId, String editionId, String name, String pageNum) {

		Intent pdfIntent = new Intent(this, PDFActivity.class);
		pdfIntent.putExtra("magazineName", name);
		pdfIntent.putExtra("magazineId", magId);
		pdfIntent.putExtra("editionId", "" + editionId);
		// Bookmark extras are added only for a non-empty page number.
		if (pageNum != null && !pageNum.isEmpty()) {
			pdfIntent.putExtra("user_selected", "bookmark");
			pdfIntent.putExtra("page", pageNum);
		}
		pdfIntent.setAction(Intent.ACTION_VIEW);
		// CLEAR_TOP reuses an existing reader instance in the task instead of stacking another
		// one.
		pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return pdfIntent;
	}

	/**
	 * Show Description
	 * 
	 * @param topHeading
	 *            top heading for the description
	 * @param topText
	 *            top text for the description
	 * @param bottomHeading
	 *            bottom heading for the description
	 * @param bottomText
	 *            bottom text for the description
	 */
	private void showDescription(String topHeading, String topText, String bottomHeading, String bottomText) {
		if (isFinishing()) {
			return;
		}
		final Dialog mIssueDescriptionDialog = new Dialog(this);
		mIssueDescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mIssueDescriptionDialog.setCanceledOnTouchOutside(true);

		mIssueDescriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mIssueDescriptionDialog.setContentView(R.layout.issue_description);

		// The scroll view is capped at 75% of screen height, for example 1440 px on a 1920 px
		// screen; longer text scrolls inside the dialog.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		AdjustSizeScroll scrollView = mIssueDescriptionDialog.findViewById(R.id.mag_description_scroll_view);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setMaxHeight((int) (screenHeight * 0.75));

		TextView mDescriptionValue = mIssueDescriptionDialog.findViewById(R.id.mag_description_value);

		scrollView.scrollTo(0, 0);
		String text = "";
		// Each section is added only when its text is non-empty, as bold heading, two line breaks,
		// then text. The top section is checked by its heading and the bottom one by its body, so
		// an empty bottom text hides the bottom heading too.
		if (!topHeading.equalsIgnoreCase("")) {
			String heading = "<b>" + topHeading + "</b> <br /> <br />";
			text = heading + topText + "<br /> <br />";
		}
		if (!bottomText.equalsIgnoreCase("")) {
			String heading = "<b>" + bottomHeading + "</b> <br /> <br />";
			text = text + heading + bottomText;
		}
		mDescriptionValue.setText(Html.fromHtml(text));

		LinearLayout mDummyLayout = mIssueDescriptionDialog.findViewById(R.id.dummyBtnLayout);
		mDummyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIssueDescriptionDialog.dismiss();
			}
		});

		mIssueDescriptionDialog.show();
	}

	/**
	 * Finish Current Activity with no result code associated
	 */
	private void finishActivity() {
		finish();
	}

	/**
	 * Callback when a view has been clicked.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener; other IDs are ignored.
		switch (v.getId()) {
		case R.id.top_bar_back_arrow_button:
			finishActivity();
			break;
		}
	}

	/**
	 * Notify the adapter of the user's purchases
	 * 
	 * @param subscribedNotifyModel
	 *            model for purchase notification
	 */
	private void notifyPurchases(PurchaseNotifyModel subscribedNotifyModel) {
		// End of the purchase refresh: hides the progress and hands the owned and subscribed issue
		// lists to the adapter. The model may be null when no user is logged in.
		closeProgress();

		if (mSpecialIssueAdapter != null) {
			mSpecialIssueAdapter.notifyUserPurchase(subscribedNotifyModel);
		}
	}

	// ================================== Syncing Users purchase with Server Start ====================================
	/**
	 * Start Syncing single issue purchases of the user with the server
	 */
	private void syncUserSingleIssue() {
		SyncUserData mSyncUserSingleIssueTask = new SyncUserData(this, null, dbHelper, magazineId, false);
		mSyncUserSingleIssueTask.startSyncingSingleIssue();
	}

	/**
	 * Display Failure Message when something went or failed due to some reason
	 * 
	 * @param message
	 *            message to display.
	 */
	private void displayFailureMessage(String message) {
		// The snackbar text view is fetched by the design library's snackbar_text ID to centre it
		// and make it white.
		Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_special_issue_parent), message, Snackbar.LENGTH_LONG);
		TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		snackbar.show();
	}

	@Override
	public void onSingleIssueInserted(Flag mFlag, String purchaseData) {
		if (isFinishing()) {
			return;
		}
		if (mFlag != null) {
			// Only flag "1" counts as success; it starts the sync that ends in a purchase refresh.
			// Any other flag and a null flag both show the same failure message, logged as a
			// server failure and an internet failure.
			if (mFlag.getFlag().equalsIgnoreCase("1")) {
				syncUserSingleIssue();

				// Flurry
				flurryPurchaseSuccess(purchaseData);

			} else {
				closeProgress();
				displayFailureMessage(getResources().getString(R.string.is_purchased_failed));

				// Flurry
				flurryPurchaseCancelled("Server Failure", "Flag: " + mFlag.getFlag() + ", Purchase Data: " + purchaseData);
			}
		} else {
			closeProgress();
			displayFailureMessage(getResources().getString(R.string.is_purchased_failed));

			// Flurry
			flurryPurchaseCancelled("Internet Failure", purchaseData);
		}
	}

	@Override
	public void onSingleIssueInsertionFailed(String purchaseData) {
		if (isFinishing()) {
			return;
		}
		closeProgress();
		displayFailureMessage(getResources().getString(R.string.is_purchased_failed));

		// Flurry
		flurryPurchaseCancelled("Internet Failure", purchaseData);
	}

	@Override
	public void onSingleIssueSyncCompleted() {
		if (isFinishing()) {
			return;
		}
		// Second step after a sync: reload purchases from the local database so the adapter shows
		// the new purchase.
		new GetUserPurchases(this, dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
	}

	/**
	 * Subscriptions are never synced from this screen, so nothing happens here.
	 */
	@Override
	public void onSubscriptionSyncCompleted() {

	}

	// ================================== Syncing Users purchase with Server End ====================================

	private static class GetUserPurchases extends AsyncTask<String, Void, PurchaseNotifyModel> {

		/**
		 * Weak reference so the background task does not keep a destroyed activity alive;
		 * onPostExecute skips the callback once it is gone.
		 */
		private WeakReference<SpecialIssueActivity> activityRef;
		private DbHelper dbHelper;

		public GetUserPurchases(SpecialIssueActivity activity, DbHelper dbHelper) {
			activityRef = new WeakReference<>(activity);
			this.dbHelper = dbHelper;
		}

		@Override
		protected PurchaseNotifyModel doInBackground(String... params) {
			PurchaseNotifyModel purchaseNotifyModel = null;
			UserDetails userDetails = dbHelper.getUserDetails();
			// Same not-logged-in rule as startSingleIssuePayment; returning null still reaches
			// notifyPurchases, which closes the progress.
			if ((userDetails == null) || (userDetails.getUserID() == null) || userDetails.getUserID().isEmpty() || userDetails.getUserID().equals("0")) {
				return null;
			}
			// params[0] is the magazine ID. Owned single issues and subscription-covered issues
			// are both read from the local database on a background thread.
			ArrayList<String> purchasedIssueIdList = dbHelper.getPurchasedIssue(params[0]);
			ArrayList<Issues> magazineIssueList = dbHelper.getMagazineIssue(params[0], "0", "");
			ArrayList<String> subscribedIssueIdList = new GetSubscriptionList().getSubscribedList(dbHelper, magazineIssueList, params[0]);
			purchaseNotifyModel = new PurchaseNotifyModel();
			purchaseNotifyModel.setSingleIssuePurchase(purchasedIssueIdList);
			purchaseNotifyModel.setSubscribedIssueList(subscribedIssueIdList);
			purchaseNotifyModel.setUserDetails(userDetails);
			return purchaseNotifyModel;
		}

		@Override
		protected void onPostExecute(PurchaseNotifyModel purchaseNotifyModel) {
			super.onPostExecute(purchaseNotifyModel);
			// Runs on the main thread; the activity is only called if it still exists.
			if (activityRef != null) {
				SpecialIssueActivity activity = activityRef.get();
				if (activity != null) {
					activity.notifyPurchases(purchaseNotifyModel);
				}
			}
		}
	}

}
