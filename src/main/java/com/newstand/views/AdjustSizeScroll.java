/*
 * A ScrollView that is as tall as its content up to a settable maximum, then scrolls.
 */
package com.newstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height.
 */
public class AdjustSizeScroll extends ScrollView {
    /**
     * A quarter of the int range, so the AT_MOST size still fits in the bits that MeasureSpec
     * keeps for the size.
     */
    private int maxHeight = Integer.MAX_VALUE >> 2;

    public AdjustSizeScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height limit is replaced by AT_MOST maxHeight, so the view may come out
        // shorter but never taller.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
