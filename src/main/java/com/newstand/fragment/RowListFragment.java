/*
 * Base for the collection lists. onCreateView opens a DbHelper, builds a ScrollView around the
 * vertical rows layout and calls the subclass's load; onDestroyView closes the helper, so dbHelper
 * may be used only between those two calls. Subclasses fill rows with addRow or addLoginRow,
 * either at once or through fetch. fetch posts to the server off the main thread and hands the
 * answer to onFetched.
 */
package com.newstand.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrorex.channelworld.R;
import com.newstand.db.DbHelper;
import com.newstand.utils.Utility;

import org.json.JSONObject;

/**
 * A scrolling column of rows, each a tappable title with an optional button.
 */
public abstract class RowListFragment extends Fragment {

    /**
     * The vertical container inside the scroll view; each row is one of its children.
     */
    protected LinearLayout rows;

    protected DbHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new helper is opened for each view and paired with the close in onDestroyView.
        dbHelper = new DbHelper(getContext());
        dbHelper.open();
        ScrollView scroll = new ScrollView(getContext());
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        // Runs after rows exists, since every load adds to it.
        load();
        return scroll;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dbHelper.close();
    }

    /** Fills the rows afresh. */
    public abstract void load();

    /** Answer of a server call, on the main thread while the view is there; null when unreachable. */
    protected void onFetched(JSONObject answer) {
    }

    protected void fetch(final String name, final String... keyValues) {
        // Taken on the main thread before the thread starts, because getContext() returns null
        // once the fragment is detached.
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            final JSONObject answer = Utility.post(context, name, keyValues);
            new Handler(Looper.getMainLooper()).post(() -> {
                // The answer is dropped if the view was destroyed in the meantime, because rows
                // then belongs to a dead view and dbHelper is closed.
                if (getView() != null) {
                    // Clearing here means a subclass's onFetched always starts from an empty list.
                    rows.removeAllViews();
                    onFetched(answer);
                }
            });
        }).start();
    }

    protected void addRow(String title, int button, View.OnClickListener onTap, View.OnClickListener onButton) {
        // Inflated with rows as the parent for layout params but not attached; addView below
        // attaches it at the end.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.collection_row, rows, false);
        TextView text = (TextView) row.findViewById(R.id.row_title);
        text.setText(title);
        text.setOnClickListener(onTap);
        Button action = (Button) row.findViewById(R.id.row_button);
        // A value of 0 means no button: the button is hidden and onButton is ignored. Any other
        // value is a string resource used as the button's label.
        if (button == 0) {
            action.setVisibility(View.GONE);
        } else {
            action.setText(button);
            action.setOnClickListener(onButton);
        }
        rows.addView(row);
    }

    /** A row asking a logged-out user to log in. */
    protected void addLoginRow(View.OnClickListener onLogin) {
        // The title gets no tap listener; only the login button acts.
        addRow(getString(R.string.collection_log_in_to_see), R.string.login_login, null, onLogin);
    }
}
