package com.evrorex.channelworld;

import android.support.v7.app.AppCompatActivity;

/**
 * Shows the clip at position of clipList.
 */
public class ClippingActivity extends AppCompatActivity {
}
