/*
 * Fetches the magazine's ad campaign on a new thread and stores it as JSON text; callers get no
 * callback.
 */
package com.newstand.tasks;

import android.content.Context;

import com.newstand.db.DbHelper;
import com.newstand.utils.Utility;

import org.json.JSONObject;

public class GetAdCampaign {

    public GetAdCampaign(final Context context, final DbHelper dbHelper, final String magId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = Utility.post(context, "adcampaign", "magId", magId);
                // A null answer, or one without campaign, stores nothing and reports nothing.
                if (answer != null && answer.has("campaign")) {
                    dbHelper.insertAdCampaign(magId, answer.optJSONObject("campaign").toString());
                }
            }
        }).start();
    }
}
