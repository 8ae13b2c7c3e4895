/*
 * Starts the work from its constructor. The cover is downloaded into the cache on a pool thread
 * and turned into a content uri, then the result goes back to the listener on the main thread.
 */
package com.newstand.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.newstand.utils.Utility;

import java.io.File;

/**
 * Fetches the cover (taskData 0) for sharing through the file provider; with no cover link the share
 * is text only (a null uri). The listener is the activity.
 */
public class ArticleShareImageTask {

    /**
     * taskData needs five entries, and entries 1, 3, 2 and 4 go to the callback in that order. The
     * listener must be a Context.
     */
    public ArticleShareImageTask(final IArticleShareImageReady listener, final String[] taskData) {
        final Context context = (Context) listener;
        final boolean noCover = TextUtils.isEmpty(taskData[0]);
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                if (noCover) {
                    return null;
                }
                File file = new File(context.getCacheDir(), "share/" + Uri.parse(taskData[0]).getLastPathSegment());
                // The authority is the package name plus ".fileprovider", which must match the
                // provider the app declares.
                return Utility.download(taskData[0], file)
                        ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file) : null;
            }

            @Override
            protected void onPostExecute(Uri uri) {
                // Fails only when a cover was expected but no uri came back; no cover is a success
                // with a null uri.
                if (uri == null && !noCover) {
                    listener.onArticleShareFailed();
                } else {
                    listener.onArticleShareImageReady(taskData[1], taskData[3], taskData[2], taskData[4], uri);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface IArticleShareImageReady {
        void onArticleShareImageReady(String imageurl, String downloadLink, String message, String subject, Uri uri);

        void onArticleShareFailed();
    }
}
