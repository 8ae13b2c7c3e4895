/*
 * Fills the screen with a WebView created in code, with no layout resource, and loads the url
 * extra into it using the WebView's default settings.
 */
package com.evrorex.channelworld;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the page at the url extra.
 */
public class WebPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
