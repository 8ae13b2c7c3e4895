package com.newstand.utils;

import android.app.Application;

import com.evrorex.channelworld.R;
import com.facebook.FacebookSdk;

public class EvrorexApp extends Application {
    /** Where downloaded issues are stored. */
    public static String ROOT_DIRECTORY;

    @Override
    public void onCreate() {
        super.onCreate();
        ROOT_DIRECTORY = getFilesDir().getAbsolutePath();
        // for LoginManager's sign-out
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
    }
}
