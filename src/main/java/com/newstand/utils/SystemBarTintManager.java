package com.newstand.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar on KitKat, where the window can't: a view of the status bar's height
 * laid over the top of the translucent status bar.
 */
public class SystemBarTintManager {
    private final View statusBarView;

    public SystemBarTintManager(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        statusBarView = new View(activity);
        statusBarView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        statusBarView.setBackgroundColor(color);
    }
}
