package com.newstand.tasks;

import android.os.Bundle;

import com.newstand.db.DbHelper;

public class GuestLoginTask {

    public GuestLoginTask(IGuestLoginCompleted listener, DbHelper dbHelper, Bundle bundle, String[] params) {
    }

    public interface IGuestLoginCompleted {
        void onGuestLoginCompleted(Bundle bundle);

        void onGuestLoginFailed();
    }
}
