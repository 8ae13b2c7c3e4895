/*
 * Asks the server to grant a download of one issue. On status "1" the background step stores the
 * returned formats on the issue and any sei fingerprint in the database. onPostExecute then
 * refreshes the activity's purchases and either hands the issue to the activity's download or
 * shows a toast.
 */
package com.newstand.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.evrorex.channelworld.MainActivityNew;
import com.evrorex.channelworld.R;
import com.newstand.db.DbHelper;
import com.newstand.model.Issues;
import com.newstand.utils.Utility;

import org.json.JSONObject;

/**
 * Asks the server for the right to download the issue; on a grant takes its formats and sei name and
 * starts the download, else shows the server's message.
 */
public class GetUserDownloadTask extends AsyncTask<String, Void, JSONObject> {
    private final MainActivityNew activity;
    private final Issues issues;
    private final boolean onlyDownload;
    private final String userName;
    private final DbHelper dbHelper;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private String source;

    public GetUserDownloadTask(MainActivityNew activity, Issues issues, boolean onlyDownload, String userName, String magId,
                               DbHelper dbHelper) {
        this.activity = activity;
        this.issues = issues;
        this.onlyDownload = onlyDownload;
        this.userName = userName;
        this.dbHelper = dbHelper;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // params is positional: index 1 is the source, 2 the magazine id, 3 the issue id and 9 the
        // user id, so execute needs at least ten values.
        source = params[1];
        JSONObject answer = Utility.post(activity, "download", "userId", params[9], "magId", params[2], "issueId", params[3]);
        // optString gives "" for a missing status, so anything but "1" counts as refused.
        if (answer != null && answer.optString("status").equals("1")) {
            issues.setFormats(answer.optJSONArray("formats"));
            JSONObject sei = answer.optJSONObject("sei");
            if (sei != null) {
                dbHelper.insertSei(params[2], issues.getEditionId(), sei.optString("fp"), false);
            }
        }
        return answer;
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // Purchases are refreshed whether or not the grant succeeded.
        activity.notifyPurchases(null, null);
        if (answer != null && answer.optString("status").equals("1")) {
            // A partial percentage makes startIssueDownload start the download without asking again.
            issues.setDownloadPercentage("1");
            activity.startIssueDownload(issues, userName, source, false, onlyDownload);
            // Cleared right after the call, so the issue does not stay marked as partly
            // downloaded.
            issues.setDownloadPercentage("");
        } else {
            // A null answer means the server could not be reached, so a generic string is shown;
            // otherwise the server's own message is shown.
            Toast.makeText(activity, answer == null ? activity.getString(R.string.some_thing_went_wrong)
                    : answer.optString("message"), Toast.LENGTH_LONG).show();
        }
    }
}
