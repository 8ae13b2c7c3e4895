package com.newstand.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.utils.Utility;

import org.json.JSONObject;

/**
 * Makes a guest account on the server and stores it as the user, "isNewUser" "1"; starts at once.
 * params: device id, token, language, country, platform, app version, magazine id.
 */
public class GuestLoginTask {

    public GuestLoginTask(final IGuestLoginCompleted listener, final DbHelper dbHelper, final Bundle bundle,
                          final String[] params) {
        // The listener is the calling activity.
        final Context context = ((Context) listener).getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... v) {
                JSONObject answer = Utility.post(context, "guest", "deviceId", params[0], "token", params[1],
                        "lang", params[2], "country", params[3], "platform", params[4], "version", params[5],
                        "magId", params[6]);
                return answer != null && LoginNewActivity.storeUser(context, dbHelper, answer, "1");
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    listener.onGuestLoginCompleted(bundle);
                } else {
                    listener.onGuestLoginFailed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface IGuestLoginCompleted {
        void onGuestLoginCompleted(Bundle bundle);

        void onGuestLoginFailed();
    }
}
