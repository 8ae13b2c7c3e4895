/*
 * Walks through the subscription screens: choosing a plan before login, the free trial, paying for
 * a plan by card, and a trial attempt after the server is stopped. Plans are picked by clicking
 * the children of the subscription fragment's view. Screens started for a result are read from the
 * activity's queue.
 */
package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.payment.gateway.CardGateway;

import org.junit.Test;

import java.time.Duration;

public class SubscriptionTest extends AppTest {

    /**
     * Removes the start from the queue, so each call returns the next screen opened.
     */
    private static Intent started(MainActivityNew main) {
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * The fragment is shown only after the tap is handled, and its plans appear later, so the
     * helper waits for all four children.
     */
    private static Intent choosePlan(MainActivityNew main, int index) {
        main.onSubscriptionTapped("1", null, "INR", false);
        ViewGroup[] plans = new ViewGroup[1];
        waitUntil(() -> (plans[0] = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("SubscriptionFragment")
                .getView()).getChildCount() == 4);
        plans[0].getChildAt(index).performClick();
        return started(main);
    }

    @Test
    public void subscribeAndTryFree() throws Exception {
        MainActivityNew main = startMain();
        // Without a user, plan 0 sends the user to log in first.
        assertEquals("com.newstand.loginnew.LoginNewActivity", choosePlan(main, 0).getComponent().getClassName());
        PurchaseTest.login(main);
        main.onTryFreeTapped(null);
        // The trial asks for a duration of "2"; plan 1 below asks for "4".
        assertEquals("2", started(main).getStringExtra("subscDuration"));
        CardGateway.acceptNextChargeForTest();
        Intent payment = choosePlan(main, 1);
        assertEquals("4", payment.getStringExtra("subscDuration"));
        PurchaseTest.pay(main, payment);
        TextView buy = main.findViewById(R.id.home_buy);
        waitUntil(() -> buy.getText().toString().equals(main.getString(R.string.read)));
        // With the server stopped, the trial request fails and shows a snackbar. After two more
        // seconds of looper time the progress wheel has been hidden again.
        server.stop();
        main.onTryFreeTapped(null);
        waitUntil(() -> main.findViewById(R.id.snackbar_text) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, main.findViewById(R.id.progress_wheel).getVisibility());
    }
}
