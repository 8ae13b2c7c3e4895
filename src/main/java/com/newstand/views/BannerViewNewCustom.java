package com.newstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.newstand.model.Banners;

import java.util.ArrayList;

/**
 * The home banners; a tap reports the list and the tapped position.
 */
public class BannerViewNewCustom extends LinearLayout {

    public BannerViewNewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemBannerClickListener {
        void onSingleTapListener(ArrayList<Banners> list, int currentPosition);
    }
}
