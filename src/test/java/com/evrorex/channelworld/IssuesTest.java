/*
 * Drives the Issues tab, the reader, downloads and the special-issues screen as a logged-out or
 * logged-in user. Logging in only inserts a user row through DbHelper, which the app reads in
 * place of a real sign-in. Each open() starts a new MainActivityNew, so rows stored in the
 * database survive into the next activity, much like a restart. The view helpers wait for
 * RecyclerView rows to be laid out before touching them, and started() collects whatever activity
 * or service a tap launched.
 */
package com.evrorex.channelworld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dci.evrorex.pdf.PDFActivity;
import com.newstand.db.DbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IssuesTest extends AppTest {
    /**
     * Reassigned by every open(); the other helpers always act on the latest activity.
     */
    private MainActivityNew main;
    private DbHelper db;

    /** Opens the Issues tab and loads both pages. */
    private void open(boolean login) {
        // A second open() in the same test replaces both fields, but rows already written to the
        // database are kept.
        main = startMain();
        db = new DbHelper(main);
        db.open();
        if (login) {
            // The user row must exist before the list loads, because prices and buttons are bound
            // from login state while loading.
            login();
        }
        loadIssues();
    }

    private void loadIssues() {
        main.findViewById(R.id.navigation_issues).performClick();
        // The second page is requested only after row 1 of the first page is bound; otherwise the
        // load-more button may not be ready yet.
        view(1, R.id.issue_name);
        main.findViewById(R.id.issue_load_more).performClick();
    }

    /** Logs in as the data file's sample account. */
    private void login() {
        // Unlike PurchaseTest.login, this also sets a uuid, which bookmarks are stored under.
        var values = new ContentValues();
        values.put("user_id", "1");
        values.put("uuid", "sample-uuid-0001");
        db.insertUserDetails(values);
    }

    private static View view(Activity a, int listId, int row, int id) {
        // A one-element array lets the lambda hand out the holder it found. A holder is null until
        // its row is laid out, so the wait covers both the list existing and the row being bound.
        var h = new RecyclerView.ViewHolder[1];
        waitUntil(() -> a.findViewById(listId) instanceof RecyclerView list
                && (h[0] = list.findViewHolderForAdapterPosition(row)) != null);
        return h[0].itemView.findViewById(id);
    }

    private View view(int row, int id) {
        return view(main, R.id.issue_list, row, id);
    }

    private Intent tap(int row, int id) {
        view(row, id).performClick();
        return started();
    }

    /**
     * Download taps start DownloadService instead of an activity, so both queues are checked,
     * activities first.
     */
    private Intent started() {
        var next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                || (next[0] = shadowOf(main).getNextStartedService()) != null);
        return next[0];
    }

    private PDFActivity reader(Intent intent, int page) {
        var reader = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        // The reader shows its current page as its title, so "Page 1" means the first page is
        // rendered.
        waitUntil(() -> reader.getTitle().toString().equals("Page " + page));
        return reader;
    }

    @Test
    public void newUserPagesIssuesAndReachesHandlers() {
        open(false);
        assertEquals("INR 149", ((TextView) view(1, R.id.issue_price)).getText());
        assertEquals("INR 99", ((TextView) view(3, R.id.issue_price)).getText());
        // VISIBLE is 0, so this asserts that the load-more button is hidden or gone once both
        // pages are in.
        assertTrue(main.findViewById(R.id.issue_load_more).getVisibility() != 0);
        assertEquals("1001", tap(0, R.id.issue_cover).getStringExtra("editionId"));
        view(0, R.id.issue_desc).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A logged-out user tapping a price is sent to register first, which the isRegister extra
        // marks.
        assertTrue(tap(0, R.id.issue_price).getBooleanExtra("isRegister", false));
    }

    @Test
    public void ownerReadsOwnedAndFreeIssuesAfterRestart() throws Exception {
        // Stores purchases and a subscription period, marks issue 5 as free, then reopens without
        // login(). The user row from the first open is still present.
        open(true);
        db.setPurchasedIssues("8473", new ArrayList<>(List.of("1002", "2001")));
        db.setSubscriptions("8473", new ArrayList<>(List.<String[]>of(new String[]{"2026-12-01", "2027-01-01"})));
        server.data().getJSONArray("issues").getJSONObject(5).put("isFree", "1");
        open(false);
        String read = main.getString(R.string.read);
        for (int row = 0; row < 4; row++) {
            // Rows 0 to 2 show the Read label; row 3 still shows its price.
            assertEquals(row < 3 ? read : "INR 99", ((TextView) view(row, R.id.issue_price)).getText());
        }
        assertEquals("1002", tap(1, R.id.issue_price).getStringExtra("editionId"));
        main.findViewById(R.id.navigation_home).performClick();
        // After the purchases are stored, the Home buy button changes to Read, and tapping it
        // opens edition 1001.
        waitUntil(() -> main.findViewById(R.id.home_buy) instanceof TextView b && b.getText().equals(read));
        main.findViewById(R.id.home_buy).performClick();
        assertEquals("1001", started().getStringExtra("editionId"));
        // Special issues are loaded for the same magazine id; row 0 shows Read and row 1 opens
        // edition 2002.
        var special = Robolectric.buildActivity(SpecialIssueActivity.class, new Intent().putExtra("magazineId", "8473"))
                .setup().get();
        assertEquals(read, ((TextView) view(special, R.id.activity_special_issue_recycler, 0, R.id.special_issue_action)).getText());
        view(special, R.id.activity_special_issue_recycler, 1, R.id.special_issue_action).performClick();
        assertEquals("2002", shadowOf(special).getNextStartedActivity().getStringExtra("editionId"));
    }

    @Test
    public void downloadStoresRemovesRefusesAndNeedsNetwork() {
        open(true);
        var service = Robolectric.buildService(DownloadService.class).create().get();
        // The service is created directly and given the intent the download tap started, with
        // start ids 1 and 2 for the two commands.
        service.onStartCommand(tap(2, R.id.issue_download), 0, 1);
        var dir = new File(main.getFilesDir(), "Evrorex/8473/8473/1003");
        waitUntil(() -> db.getDownloadForMagazine("8473").contains("1003"));
        // The finished download leaves four entries in the issue's folder.
        assertEquals(4, dir.list().length);
        // The list is reloaded so that row 2 rebinds and its button reads Remove.
        loadIssues();
        assertEquals(main.getString(R.string.remove), ((TextView) view(2, R.id.issue_download)).getText());
        service.onStartCommand(tap(2, R.id.issue_download), 0, 2);
        waitUntil(() -> !dir.exists() && db.getDownloadForMagazine("8473").isEmpty());
        // Row 0 is not owned by this user, so its download is refused with a toast. After the
        // active network is cleared, the same tap shows a no-internet snackbar instead.
        view(0, R.id.issue_download).performClick();
        waitUntil(() -> ShadowToast.showedToast("You have not bought this issue."));
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view(0, R.id.issue_download).performClick();
        waitUntil(() -> main.findViewById(R.id.snackbar_text) instanceof TextView t
                && t.getText().equals(main.getString(R.string.no_internet)));
    }

    /**
     * Runs with Robolectric's native graphics mode, so pages are actually drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readerPagesBookmarksUnbookmarksAndOpensBookmark() throws Exception {
        open(true);
        var read = tap(2, R.id.issue_cover);
        var reader = reader(read, 1);
        reader.findViewById(R.id.reader_next).performClick();
        reader.findViewById(R.id.reader_bookmark).performClick();
        var bookmark = db.getBookmarks("sample-uuid-0001").get(0);
        // One tap on next goes to page 2, so the saved bookmark holds the issue name and page 2.
        assertEquals("October 2026, 2", bookmark.getTitle() + ", " + bookmark.getPage());
        String key = "Bookmarks/sample-uuid-0001/" + bookmark.getId();
        // Puts a copy of the bookmark in the remote store. The final assertion then shows that
        // logout's sync removed it after the local unbookmark.
        server.dynamoItems().put(key, new JSONObject());
        reader.findViewById(R.id.reader_bookmark).performClick();
        assertTrue(db.getBookmarks("sample-uuid-0001").isEmpty());
        // Reopening with user_selected set to bookmark and page "3" lands on page 3.
        reader(read.putExtra("user_selected", "bookmark").putExtra("page", "3"), 3);
        main.findViewById(R.id.navigation_settings).performClick();
        waitUntil(() -> main.findViewById(R.id.settings_logout) != null);
        main.findViewById(R.id.settings_logout).performClick();
        waitUntil(() -> server.dynamoItems().containsKey("BookmarkVersion/sample-uuid-0001"));
        assertFalse(server.dynamoItems().containsKey(key));
    }

    @Test
    public void loggedOutReaderAsksLoginThenReopens() {
        open(false);
        var read = tap(0, R.id.issue_cover);
        var reader = shadowOf(Robolectric.buildActivity(PDFActivity.class, read).setup().get());
        // Without a user the reader starts login. Returning LOGIN_RESULT_CODE makes the reader
        // finish with READER_LOGIN_RESULT_CODE, which main then handles by opening the issue
        // again.
        reader.receiveResult(reader.getNextStartedActivity(), MainActivityNew.LOGIN_RESULT_CODE, null);
        assertEquals(MainActivityNew.READER_LOGIN_RESULT_CODE, reader.getResultCode());
        login();
        shadowOf(main).receiveResult(read, reader.getResultCode(), reader.getResultIntent());
        assertEquals("1001", started().getStringExtra("editionId"));
    }
}
