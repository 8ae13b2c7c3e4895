// Stand-in for Flurry Analytics (an analytics service): events are written to the log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", eventId + " " + parameters);
    }
}
