/*
 * Builds one Glide-loaded image view per banner from a JSON list. It reports a tap with the whole
 * banner list and the tapped image's position.
 */
package com.newstand.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.newstand.model.Banners;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The home banners; a tap reports the list and the tapped position.
 */
public class BannerViewNewCustom extends LinearLayout implements View.OnClickListener {
    private final ArrayList<Banners> banners = new ArrayList<>();
    private OnItemBannerClickListener listener;

    public BannerViewNewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows one image per banner of the server's list. */
    public void setBanners(JSONArray list, OnItemBannerClickListener listener) {
        this.listener = listener;
        // Each call appends to banners and to the children without clearing either.
        for (int i = 0; i < list.length(); i++) {
            banners.add(new Banners(list.optJSONObject(i)));
            ImageView image = new ImageView(getContext());
            // Every image shares this one click handler, which tells them apart by child position.
            image.setOnClickListener(this);
            addView(image);
            Glide.with(this).load(banners.get(i).getImage()).into(image);
        }
    }

    @Override
    public void onClick(View v) {
        // The child index serves as the banner position because images are added in list order.
        listener.onSingleTapListener(banners, indexOfChild(v));
    }

    public interface OnItemBannerClickListener {
        void onSingleTapListener(ArrayList<Banners> list, int currentPosition);
    }
}
