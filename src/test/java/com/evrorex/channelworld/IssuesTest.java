package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dci.evrorex.pdf.PDFActivity;
import com.newstand.loginnew.LoginNewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IssuesTest extends AppTest {

    static View row(MainActivityNew activity, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitUntil(() -> activity.findViewById(R.id.issue_list) != null && (holder[0] = ((RecyclerView)
                activity.findViewById(R.id.issue_list)).findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserListsPagesWithPricesAndReachesTheHandlers() {
        MainActivityNew activity = startMain();
        activity.findViewById(R.id.navigation_issues).performClick();
        assertEquals("December 2026", text(row(activity, 0), R.id.issue_name));
        waitUntil(() -> text(row(activity, 1), R.id.issue_price).equals("INR 149"));
        View loadMore = activity.findViewById(R.id.issue_load_more);
        loadMore.performClick();
        assertEquals("Free", text(row(activity, 2), R.id.issue_price));
        assertEquals("INR 99", text(row(activity, 3), R.id.issue_price));
        assertEquals(View.GONE, loadMore.getVisibility());
        RecyclerView list = activity.findViewById(R.id.issue_list);
        assertEquals(4, list.getAdapter().getItemCount());

        row(activity, 0).findViewById(R.id.issue_read).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1001", read.getStringExtra("editionId"));
        row(activity, 0).findViewById(R.id.issue_desc).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        row(activity, 0).findViewById(R.id.issue_price).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
