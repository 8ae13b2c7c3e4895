/*
 * UI tests of the articles, special issues and collection screens, run against the local server.
 * Views are found by their visible text, waiting until enough matches exist. Started activities
 * are checked from the shadow's queue. Results from a login screen are fed back by hand with
 * receiveResult.
 */
package com.evrorex.channelworld;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.dci.evrorex.pdf.PDFActivity;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.Issues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CollectionTest extends AppTest {

    /**
     * Collects every view under the window whose text contains the string, so one text may match
     * several views.
     */
    private static List<View> all(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /**
     * Waits until at least index+1 matches exist; for example, index 1 needs two views.
     */
    private static View view(Activity a, String text, int index) {
        waitUntil(() -> all(a, text).size() > index);
        return all(a, text).get(index);
    }

    private static Intent next(Activity a, Class<?> started) {
        // peek leaves the intent queued and getNextStartedActivity then takes it, so each started
        // activity is checked once.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static DbHelper db(String userId) {
        // Writes a user row straight into the database; loggedOutCollection passes an empty id and
        // the others pass "1".
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("uuid", "u1");
        db.insertUserDetails(v);
        return db;
    }

    @Test
    public void lockedArticleAsksForLogin() {
        MainActivityNew main = startMain();
        main.findViewById(R.id.navigation_articles).performClick();
        view(main, "Distributor Margins", 0).performClick();
        Intent shown = next(main, DetailedArticleActivity.class);
        Activity article = buildActivity(DetailedArticleActivity.class, shown).setup().get();
        view(article, "Distributor Margins", 0);
        view(article, "Log in", 0).performClick();
        // Code 201 is handed back as the login screen's result. The article's own result is then
        // passed on to the main activity.
        shadowOf(article).receiveResult(next(article, LoginNewActivity.class), 201, null);
        shadowOf(main).receiveResult(shown, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
        // After login, the main activity opens the article again with position 2.
        assertEquals(2, next(main, DetailedArticleActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void specialIssues() {
        Intent intent = new Intent().putExtra("magazineId", "8473");
        Activity a = buildActivity(SpecialIssueActivity.class, intent).setup().get();
        // Waits for the price text, which shows that the list came from the server.
        view(a, "INR 249", 0);
        view(a, "Description", 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view(a, "INR 299", 0).performClick();
        Intent login = next(a, LoginNewActivity.class);
        // The purchase is written to the database before the login result arrives, so the screen
        // then offers Read for issue 2001.
        db("1").setPurchasedIssues("8473", new ArrayList<>(List.of("2001")));
        shadowOf(a).receiveResult(login, 201, null);
        view(a, "Read", 0).performClick();
        assertEquals("2001", next(a, PDFActivity.class).getStringExtra("editionId"));
        a.findViewById(R.id.top_bar_back_arrow_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void specialIssuesFailureClosesProgress() {
        // With the server stopped, the special issues request fails.
        server.stop();
        Activity a = buildActivity(SpecialIssueActivity.class, new Intent().putExtra("magazineId", "8473")).setup().get();
        View list = a.findViewById(R.id.activity_special_issue_recycler);
        // idleFor also runs delayed main-thread work; the list's alpha returning to 1 shows that
        // the failure path ended the loading state.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAlpha() == 1f;
        });
    }

    @Test
    public void loggedOutCollection() throws Exception {
        DbHelper db = db("");
        // An issue from the server's data is stored with a download record, so the collection has
        // something to open while logged out.
        db.insertIssue("8473", false, new Issues(server.data().getJSONArray("issues").getJSONObject(0)));
        db.setDownload("8473", "1001", "u", "100");
        MainActivityNew main = startMain();
        main.findViewById(R.id.navigation_my_collection).performClick();
        view(main, "December 2026", 0).performClick();
        next(main, PDFActivity.class);
        view(main, "Log in", 1).performClick();
        next(main, LoginNewActivity.class);
        // Indexes 1 and 3 pick separate Log in entries, and each must open the login activity.
        view(main, "Log in", 3).performClick();
        next(main, LoginNewActivity.class);
    }

    @Test
    public void loggedInCollection() {
        // The bookmark's page "5" is expected back as the PDF intent's page extra.
        db("1").insertBookmark("u1", "8473", "1002", "M", "Cloud", "5");
        MainActivityNew main = startMain();
        main.findViewById(R.id.navigation_my_collection).performClick();
        view(main, "Cloud, page 5", 0).performClick();
        assertEquals("5", next(main, PDFActivity.class).getStringExtra("page"));
        view(main, "Cloud chart", 0).performClick();
        view(buildActivity(ClippingActivity.class, next(main, ClippingActivity.class)).setup().get(),
                "Cloud chart, page 2", 0);
        view(main, "Delete", 1).performClick();
        // The first delete goes through, leaving two Delete buttons.
        waitUntil(() -> all(main, "Delete").size() == 2);
        // Clearing the active network makes the next delete stop at the offline message, so the
        // server still holds two clips for user 1.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(main, "Delete", 1).performClick();
        view(main, main.getString(R.string.please_check_your_internet), 0);
        assertEquals(2, server.clips.get("1").size());
    }
}
