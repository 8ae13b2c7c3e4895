package com.dci.evrorex.pdf;

import android.support.v7.app.AppCompatActivity;

/**
 * The reader: an edition's pages.
 */
public class PDFActivity extends AppCompatActivity {
}
