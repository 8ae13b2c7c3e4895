package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dci.evrorex.pdf.PDFActivity;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SpecialIssueTest extends AppTest {

    private static SpecialIssueActivity start() {
        Intent intent = new Intent().putExtra("magazineId", "8473");
        return Robolectric.buildActivity(SpecialIssueActivity.class, intent).setup().get();
    }

    /** The view of the cell at position, once its price or Read is shown. */
    private static TextView cell(SpecialIssueActivity activity, int position, int id, String text) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.activity_special_issue_recycler);
        TextView[] view = new TextView[1];
        waitUntil(() -> {
            View cell = grid.getLayoutManager().findViewByPosition(position);
            view[0] = cell == null ? null : (TextView) cell.findViewById(id);
            return view[0] != null && view[0].getText().toString().equals(text);
        });
        return view[0];
    }

    /** Waits until the progress, shown while loading, is closed. */
    private static void progressCloses(SpecialIssueActivity activity) {
        View progress = activity.findViewById(R.id.special_issue_activity_progress_wheel);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return progress.getVisibility() == View.GONE;
        });
    }

    @Test
    public void showsIssuesWithPricesAndDescription() {
        SpecialIssueActivity activity = start();
        cell(activity, 0, R.id.special_issue_action, "INR 299");
        cell(activity, 1, R.id.special_issue_action, "INR 249");
        cell(activity, 1, R.id.special_issue_description, "Description").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        progressCloses(activity);
    }

    @Test
    public void buyAsksForLoginThenAnOwnedIssueOpensInTheReader() {
        SpecialIssueActivity activity = start();
        cell(activity, 0, R.id.special_issue_action, "INR 299").performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());

        DbHelper dbHelper = new DbHelper(activity);
        dbHelper.open();
        ContentValues user = new ContentValues();
        user.put("user_id", "1");
        dbHelper.insertUserDetails(user);
        dbHelper.setPurchasedIssues("8473", new ArrayList<>(List.of("2001")));
        shadowOf(activity).receiveResult(login, MainActivityNew.LOGIN_RESULT_CODE, null);
        cell(activity, 1, R.id.special_issue_action, "INR 249");
        cell(activity, 0, R.id.special_issue_action, "Read").performClick();
        progressCloses(activity);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("2001", reader.getStringExtra("editionId"));

        activity.findViewById(R.id.top_bar_back_arrow_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failureClosesTheProgress() {
        server.stop();
        progressCloses(start());
    }
}
