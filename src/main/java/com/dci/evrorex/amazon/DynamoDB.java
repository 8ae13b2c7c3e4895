package com.dci.evrorex.amazon;

import android.content.Context;

import com.newstand.model.Bookmarks;

public class DynamoDB {

    public DynamoDB(Context context) {
    }

    public void insertBookmarks(String uuid, Bookmarks bookmark) {
    }

    public void insertBookmarkVersion(String uuid, String version) {
    }

    public void deleteBookmarks(String uuid, String id) {
    }
}
