package com.evrorex.channelworld;

import static com.evrorex.channelworld.IssuesTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.utils.EvrorexApp;
import com.newstand.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DownloadTest extends AppTest {

    /** Registers a user and stores it as the logged-in one. */
    static DbHelper login(Context context) {
        JSONObject user = Utility.post(context, "register", "email", "a@b.c", "password", "p", "name", "A",
                "deviceId", "d").optJSONObject("user");
        ContentValues values = new ContentValues();
        for (String column : new String[]{"user_id", "uuid", "usr_email", "country_code"}) {
            values.put(column, user.optString(column));
        }
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.open();
        dbHelper.insertUserDetails(values);
        return dbHelper;
    }

    private static Intent tapDownload(MainActivityNew activity, int position) {
        row(activity, position).findViewById(R.id.issue_download).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedService()) != null);
        return started[0];
    }

    @Test
    public void freeIssueIsStoredThenRemoved() {
        MainActivityNew activity = startMain();
        DbHelper dbHelper = login(activity);
        activity.findViewById(R.id.navigation_issues).performClick();
        row(activity, 1);
        activity.findViewById(R.id.issue_load_more).performClick();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                tapDownload(activity, 2)).create().startCommand(0, 1);
        File dir = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/8473/8473/1003");
        waitUntil(() -> dbHelper.getDownloadForMagazine("8473").contains("1003"));
        assertEquals(4, dir.list().length);
        service.withIntent(tapDownload(activity, 2)).startCommand(0, 2);
        waitUntil(() -> !dir.exists() && dbHelper.getDownloadForMagazine("8473").isEmpty());
    }

    @Test
    public void paidIssueIsRefusedAndOfflineIsReported() {
        MainActivityNew activity = startMain();
        login(activity);
        activity.findViewById(R.id.navigation_issues).performClick();
        row(activity, 0).findViewById(R.id.issue_download).performClick();
        waitUntil(() -> "You have not bought this issue.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(activity, 0).findViewById(R.id.issue_download).performClick();
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.no_internet),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }
}
