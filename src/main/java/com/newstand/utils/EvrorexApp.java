/*
 * Sets the app-wide download directory to the app's private files directory in
 * Application.onCreate, which runs before any activity is created.
 */
package com.newstand.utils;

import android.app.Application;

public class EvrorexApp extends Application {
    /** Where downloaded issues are stored. */
    public static String ROOT_DIRECTORY;

    @Override
    public void onCreate() {
        super.onCreate();
        ROOT_DIRECTORY = getFilesDir().getAbsolutePath();
    }
}
