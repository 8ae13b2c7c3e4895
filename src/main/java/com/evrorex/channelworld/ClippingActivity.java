/*
 * Displays one clipping from a parcelable list passed by the caller: the clipList and position
 * extras select it. Its title and page fill a formatted string, and Glide loads its image
 * asynchronously.
 */
package com.evrorex.channelworld;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstand.model.Clippings;

/**
 * Shows the clip at position of clipList: its title and page, and its image.
 */
public class ClippingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipping);
        // position defaults to 0. A missing list or an index past its end throws here.
        Clippings clip = getIntent().<Clippings>getParcelableArrayListExtra("clipList")
                .get(getIntent().getIntExtra("position", 0));
        ((TextView) findViewById(R.id.clip_title))
                .setText(getString(R.string.collection_page, clip.getTitle(), clip.getPage()));
        Glide.with(this).load(clip.getImage()).into((ImageView) findViewById(R.id.clip_image));
    }
}
