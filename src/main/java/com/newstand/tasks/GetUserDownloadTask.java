package com.newstand.tasks;

import android.os.AsyncTask;

import com.evrorex.channelworld.MainActivityNew;
import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

public class GetUserDownloadTask extends AsyncTask<String, Void, Void> {

    public GetUserDownloadTask(MainActivityNew activity, Issues issues, boolean onlyDownload, String userName, String magId,
                               DbHelper dbHelper) {
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }
}
