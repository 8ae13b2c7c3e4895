/*
 * Shows the logged-in user's clips from the server, or a login row when nobody is logged in. load
 * either starts the "clips" fetch with the user id or adds the login row. onFetched then builds
 * one row per clip. A tap on a clip's title passes the whole list and its position to the activity
 * as IClippingFragment. The clip's delete button passes that clip's id, in a one-element array, to
 * the same activity.
 */
package com.newstand.fragment;

import com.evrorex.channelworld.R;
import com.newstand.model.Clippings;
import com.newstand.model.UserDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in user's clips from the server; a tap shows one, a button deletes it.
 */
public class ClipsFragment extends RowListFragment {

    public interface IClippingFragment {
        void onClipTapped(ArrayList<Clippings> clippingsArrayList, int position);

        void onClipLoginTapped();

        void onClipDeletion(String[] clipIds);
    }

    @Override
    public void load() {
        // Cleared now so the login row replaces any old clips; after a fetch, the rows are cleared
        // again before onFetched runs.
        rows.removeAllViews();
        UserDetails user = dbHelper.getUserDetails();
        if (user.isLoggedIn()) {
            fetch("clips", "userId", user.getUserID());
        } else {
            addLoginRow(v -> ((IClippingFragment) getActivity()).onClipLoginTapped());
        }
    }

    @Override
    protected void onFetched(JSONObject answer) {
        // No answer, or no "clips" array, leaves the list empty and adds no rows.
        JSONArray array = answer == null ? null : answer.optJSONArray("clips");
        final ArrayList<Clippings> clips = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            clips.add(new Clippings(array.optJSONObject(i)));
        }
        for (int i = 0; i < clips.size(); i++) {
            final int position = i;
            // Read out here so the delete lambda holds the clip's id rather than its list index.
            final String id = clips.get(i).getId();
            addRow(clips.get(i).getTitle(), R.string.collection_delete,
                    v -> ((IClippingFragment) getActivity()).onClipTapped(clips, position),
                    v -> ((IClippingFragment) getActivity()).onClipDeletion(new String[]{id}));
        }
    }
}
