package com.newstand.tasks;

import android.content.Context;

import com.newstand.db.DbHelper;

public class GetAdCampaign {

    public GetAdCampaign(Context context, DbHelper dbHelper, String magId) {
    }
}
