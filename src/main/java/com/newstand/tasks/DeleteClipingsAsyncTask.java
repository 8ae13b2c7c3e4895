package com.newstand.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.newstand.db.DbHelper;
import com.newstand.utils.Utility;

/**
 * Deletes the stored user's clips on the server in the background; the listener (an activity)
 * hears on the main thread.
 */
public class DeleteClipingsAsyncTask {

    public DeleteClipingsAsyncTask(final IDeleteClip listener, final String[] clipIds, final String magId) {
        final Context context = ((Context) listener).getApplicationContext();
        new Thread(() -> {
            DbHelper dbHelper = new DbHelper(context);
            dbHelper.open();
            String userId = dbHelper.getUserDetails().getUserID();
            dbHelper.close();
            Utility.post(context, "deleteclips", "userId", userId, "clipIds", String.join(",", clipIds),
                    "magId", magId);
            new Handler(Looper.getMainLooper()).post(listener::onClipDeleted);
        }).start();
    }

    public interface IDeleteClip {
        void onClipDeleted();
    }
}
