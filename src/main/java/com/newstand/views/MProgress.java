package com.newstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress wheel shown while a task runs.
 */
public class MProgress extends ProgressBar {

    public MProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
