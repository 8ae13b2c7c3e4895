/*
 * Hosts three collection lists as child fragments in fixed containers: on-device downloads,
 * bookmarks and clips. The parts array holds them in that order. The two public methods reload
 * them for the activity: notifyOnClipDeleted reloads only the clips at index 2, and setAdapter
 * reloads all three.
 */
package com.newstand.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrorex.channelworld.R;
import com.newstand.fragment.BookmarkFragment;
import com.newstand.fragment.ClipsFragment;
import com.newstand.fragment.OnMyDeviceFragment;
import com.newstand.fragment.RowListFragment;

/**
 * On my device, bookmarks and clips, shown together.
 */
public class MyCollectionFragment extends Fragment {

    /**
     * The index order matters, because notifyOnClipDeleted relies on the clips being at index 2.
     */
    private final RowListFragment[] parts = {new OnMyDeviceFragment(), new BookmarkFragment(), new ClipsFragment()};

    public static MyCollectionFragment newInstance() {
        return new MyCollectionFragment();
    }

    public void notifyOnClipDeleted() {
        reload(parts[2]);
    }

    public void setAdapter() {
        for (RowListFragment part : parts) {
            reload(part);
        }
    }

    private static void reload(RowListFragment part) {
        // A part without a view is skipped; it loads anyway once its view is created.
        if (part.getView() != null) {
            part.load();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // commit only schedules the transaction, so the containers from the layout inflated below
        // are in place when it runs.
        getChildFragmentManager().beginTransaction().replace(R.id.my_collection_device, parts[0])
                .replace(R.id.my_collection_bookmarks, parts[1]).replace(R.id.my_collection_clips, parts[2]).commit();
        return inflater.inflate(R.layout.fragment_my_collection, container, false);
    }
}
