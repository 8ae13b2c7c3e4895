package com.evrorex.channelworld;

import android.support.v7.app.AppCompatActivity;

/**
 * Card payment of a single issue or a subscription.
 */
public class PaymentActivity extends AppCompatActivity {
}
