package com.newstand.tasks;

import android.net.Uri;

public class ArticleShareImageTask {

    public ArticleShareImageTask(IArticleShareImageReady listener, String[] taskData) {
    }

    public interface IArticleShareImageReady {
        void onArticleShareImageReady(String imageurl, String downloadLink, String message, String subject, Uri uri);

        void onArticleShareFailed();
    }
}
