package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dci.evrorex.pdf.PDFActivity;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.Issues;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyCollectionTest extends AppTest {

    private DbHelper dbHelper;

    @Before
    public void openDb() {
        dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        dbHelper.open();
    }

    @After
    public void closeDb() {
        dbHelper.close();
    }

    private void logInSample() {
        ContentValues user = new ContentValues();
        user.put("user_id", "1");
        user.put("uuid", "sample-uuid-0001");
        dbHelper.insertUserDetails(user);
    }

    private static MainActivityNew openMyCollection() {
        MainActivityNew main = startMain();
        main.findViewById(R.id.navigation_my_collection).performClick();
        return main;
    }

    /** The rows of one part (its container id), once there are count of them. */
    private static ViewGroup rows(MainActivityNew main, int part, int count) {
        ViewGroup[] rows = new ViewGroup[1];
        waitUntil(() -> {
            ViewGroup view = (ViewGroup) main.findViewById(part);
            rows[0] = view == null || view.getChildCount() == 0 ? null
                    : (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
            return rows[0] != null && rows[0].getChildCount() == count;
        });
        return rows[0];
    }

    private static void tap(ViewGroup rows, int position, int id) {
        rows.getChildAt(position).findViewById(id).performClick();
    }

    private static Intent started(MainActivityNew main, Class<?> activity) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void downloadedIssueOpensInTheReader() throws Exception {
        JSONObject issue = server.data().getJSONArray("issues").getJSONObject(0);
        dbHelper.insertIssue("8473", false, new Issues(issue));
        dbHelper.setDownload("8473", "1001", "http://localhost:18473/pages/1001", "100");
        MainActivityNew main = openMyCollection();
        ViewGroup rows = rows(main, R.id.my_collection_device, 1);
        assertEquals("December 2026", ((TextView) rows.getChildAt(0).findViewById(R.id.row_title)).getText());
        tap(rows, 0, R.id.row_title);
        assertEquals("1001", started(main, PDFActivity.class).getStringExtra("editionId"));
    }

    @Test
    public void bookmarkOpensAtItsPage() {
        logInSample();
        dbHelper.insertBookmark("sample-uuid-0001", "8473", "1002", "Channel World", "Cloud", "5");
        MainActivityNew main = openMyCollection();
        tap(rows(main, R.id.my_collection_bookmarks, 1), 0, R.id.row_title);
        Intent reader = started(main, PDFActivity.class);
        assertEquals("1002 5", reader.getStringExtra("editionId") + " " + reader.getStringExtra("page"));
    }

    @Test
    public void clipsAreShownAndDeleted() {
        logInSample();
        MainActivityNew main = openMyCollection();
        ViewGroup rows = rows(main, R.id.my_collection_clips, 3);
        tap(rows, 0, R.id.row_title);
        Intent clip = started(main, ClippingActivity.class);
        ClippingActivity activity = Robolectric.buildActivity(ClippingActivity.class, clip).setup().get();
        assertEquals("Cloud chart, page 2", ((TextView) activity.findViewById(R.id.clip_title)).getText().toString());

        tap(rows, 1, R.id.row_button);
        rows(main, R.id.my_collection_clips, 2);
        assertEquals(2, server.clips.get("1").size());
    }

    @Test
    public void offlineDeletionShowsTheSnackbar() {
        logInSample();
        MainActivityNew main = openMyCollection();
        ViewGroup rows = rows(main, R.id.my_collection_clips, 3);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        tap(rows, 1, R.id.row_button);
        waitUntil(() -> main.findViewById(R.id.snackbar_text) != null);
        assertEquals(main.getString(R.string.please_check_your_internet),
                ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(3, server.clips.get("1").size());
    }

    @Test
    public void loggedOutEachPartOffersLogin() {
        MainActivityNew main = openMyCollection();
        tap(rows(main, R.id.my_collection_bookmarks, 1), 0, R.id.row_button);
        started(main, LoginNewActivity.class);
        tap(rows(main, R.id.my_collection_clips, 1), 0, R.id.row_button);
        started(main, LoginNewActivity.class);
    }
}
