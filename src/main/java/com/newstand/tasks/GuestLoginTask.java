/*
 * Creates a guest account on the server from a thread started by the constructor, stores it as the
 * current user, and reports on the UI thread. The listener must be an Activity. On success it gets
 * back the bundle it passed in.
 */
package com.newstand.tasks;

import android.app.Activity;
import android.os.Bundle;

import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.utils.Utility;

import org.json.JSONObject;

/**
 * Starts at once: a guest account from the server becomes the user, "isNewUser" "1".
 * params: device id, token, language, country, platform, app version, magazine id.
 */
public class GuestLoginTask {

    public GuestLoginTask(IGuestLoginCompleted listener, DbHelper dbHelper, Bundle bundle, String[] params) {
        Activity activity = (Activity) listener;
        new Thread(() -> {
            JSONObject answer = Utility.post(activity, "guest", "deviceId", params[0], "token", params[1],
                    "lang", params[2], "country", params[3], "platform", params[4], "version", params[5],
                    "magId", params[6]);
            // Storing is skipped when the server can't be reached. A false result from storeUser
            // also reports failure.
            boolean stored = answer != null && LoginNewActivity.storeUser(activity, dbHelper, answer, "1");
            activity.runOnUiThread(() -> {
                if (stored) {
                    listener.onGuestLoginCompleted(bundle);
                } else {
                    listener.onGuestLoginFailed();
                }
            });
        }).start();
    }

    public interface IGuestLoginCompleted {
        void onGuestLoginCompleted(Bundle bundle);

        void onGuestLoginFailed();
    }
}
