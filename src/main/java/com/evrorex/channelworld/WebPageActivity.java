package com.evrorex.channelworld;

import android.support.v7.app.AppCompatActivity;

/**
 * Shows the page at the url extra.
 */
public class WebPageActivity extends AppCompatActivity {
}
