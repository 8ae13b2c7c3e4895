/*
 * Buys the first served issue by card and through the Play store flow. The card gateway declines a
 * charge unless the test has told it to accept the next one. The store is reachable only when the
 * test enables it before the activity sets up billing. Purchases are confirmed by polling the
 * local purchase list. The static login and pay helpers are shared with SubscriptionTest.
 */
package com.evrorex.channelworld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.googleinappbilling.util.IabHelper;
import com.newstand.db.DbHelper;
import com.newstand.model.ForexPrice;
import com.newstand.model.Issues;
import com.payment.gateway.CardGateway;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PurchaseTest extends AppTest {

    /** Logs in the sample account (nothing bought). */
    static DbHelper login(Activity main) {
        DbHelper db = new DbHelper(main);
        db.open();
        ContentValues user = new ContentValues();
        user.put("user_id", "1");
        db.insertUserDetails(user);
        return db;
    }

    /**
     * Returns true when the card screen finished, meaning the charge went through; false means it
     * stayed open showing a message. Either way its result is forwarded to main.
     */
    static boolean pay(MainActivityNew main, Intent payment) {
        PaymentActivity card = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        card.findViewById(R.id.payment_pay).performClick();
        waitUntil(() -> card.isFinishing() || ((TextView) card.findViewById(R.id.payment_message)).length() > 0);
        shadowOf(main).receiveResult(payment, shadowOf(card).getResultCode(), null);
        return card.isFinishing();
    }

    /**
     * The first issue is built from the served JSON, and forex comes from the magazine data.
     * Whether a card or a store screen is started depends on whether billing setup succeeded.
     */
    private Intent buy(MainActivityNew main) throws Exception {
        main.onHomeSingleIssuePayment(main.getIabHelper().isSetupDone(), new Issues(server.data().getJSONArray("issues")
                .getJSONObject(0)), "INR 199", new ForexPrice(server.data().getJSONObject("magazine").getJSONObject("forex")),
                "199", "INR");
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cardPaysOnceAccepted() throws Exception {
        MainActivityNew main = startMain();
        DbHelper db = login(main);
        Intent payment = buy(main);
        // Although the local price passed is "INR 199", the card screen receives a USD amount
        // computed from the forex data.
        assertEquals("USD 2.41", payment.getStringExtra("editionPrice"));
        assertFalse(pay(main, payment));
        assertTrue(server.purchases.isEmpty());
        CardGateway.acceptNextChargeForTest();
        assertTrue(pay(main, payment));
        waitUntil(() -> db.getPurchasedIssue("8473").contains("1001"));
    }

    @Test
    public void googlePurchaseIsRecorded() throws Exception {
        // Must run before startMain, because availability applies only to the next helper that
        // sets up.
        IabHelper.setStoreAvailableForTest(true);
        MainActivityNew main = startMain();
        DbHelper db = login(main);
        Intent store = buy(main);
        // The store intent already carries the purchase data, so it is returned as its own result.
        shadowOf(main).receiveResult(store, Activity.RESULT_OK, store);
        waitUntil(() -> db.getPurchasedIssue("8473").contains("1001"));
        // With the server's accounts cleared, recording the second purchase fails and a snackbar
        // is shown.
        server.accounts.clear();
        store = buy(main);
        shadowOf(main).receiveResult(store, Activity.RESULT_OK, store);
        waitUntil(() -> main.findViewById(R.id.snackbar_text) != null);
    }
}
