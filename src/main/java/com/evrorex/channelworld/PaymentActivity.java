/*
 * Collects a card number and charges the edition price through CardGateway on a background thread.
 * It then records the transaction with the server: as a subscription with magazine and duration
 * when the subscription extra is "1", otherwise as a single-issue purchase with local price and
 * currency. All ids and amounts come from the launching intent's extras. Back on the UI thread,
 * the activity either sets its result and closes or shows which step failed.
 */
package com.evrorex.channelworld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.newstand.utils.Utility;
import com.payment.gateway.CardGateway;

import org.json.JSONObject;

/**
 * Card payment of a single issue or a subscription. A charged card is recorded on the server, then
 * the activity finishes with SINGLE_ISSUE_PAYMENT_RESULT_CODE or SUBSCRIPTION_RESULT_CODE; a
 * declined card or a failed record is shown and the activity stays.
 */
public class PaymentActivity extends AppCompatActivity {
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Intent in = getIntent();
        ((TextView) findViewById(R.id.payment_price)).setText(getString(R.string.payment_price,
                in.getStringExtra("editionPrice"), in.getStringExtra("local_cur"), in.getStringExtra("local_price")));
        message = findViewById(R.id.payment_message);
        final EditText card = findViewById(R.id.payment_card_number);
        findViewById(R.id.payment_pay).setOnClickListener(v -> pay(card.getText().toString().trim()));
    }

    private void pay(final String cardNumber) {
        final Intent in = getIntent();
        final boolean subscription = "1".equals(in.getStringExtra("subscription"));
        new Thread(() -> {
            String transaction = CardGateway.charge(cardNumber, in.getStringExtra("editionPrice"));
            // A null transaction means no charge was made, and then the server is not contacted.
            JSONObject answer = transaction == null ? null : subscription
                    ? Utility.post(this, "subscribe", "userId", in.getStringExtra("userId"), "magId",
                    in.getStringExtra("magId"), "duration", in.getStringExtra("subscDuration"),
                    "purchaseData", transaction, "via", "card")
                    : Utility.post(this, "purchase", "userId", in.getStringExtra("userId"), "issueId",
                    in.getStringExtra("issueId"), "purchaseData", transaction, "andLocalPrice",
                    in.getStringExtra("local_price"), "andLocalCurrency", in.getStringExtra("local_cur"), "via", "card");
            // Only flag "1" counts as recorded. A null answer or any other flag is a failure.
            final boolean recorded = answer != null && "1".equals(answer.optString("flag"));
            // The message tells the failures apart: no transaction gives card_declined, while a
            // charged but unrecorded card gives is_purchased_failed.
            final int failure = transaction == null ? R.string.card_declined : R.string.is_purchased_failed;
            runOnUiThread(() -> {
                if (recorded) {
                    setResult(subscription ? MainActivityNew.SUBSCRIPTION_RESULT_CODE
                            : MainActivityNew.SINGLE_ISSUE_PAYMENT_RESULT_CODE);
                    finish();
                } else {
                    message.setText(failure);
                }
            });
        }).start();
    }
}
