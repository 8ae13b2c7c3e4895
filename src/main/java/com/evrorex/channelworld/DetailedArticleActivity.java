package com.evrorex.channelworld;

import android.support.v7.app.AppCompatActivity;

/**
 * One article (extras articlemodel, position, from).
 */
public class DetailedArticleActivity extends AppCompatActivity {
}
