/*
 * Lists the issues downloaded for the current magazine, taken from the database, one row each. A
 * tap passes the row's edition id and the app name to the activity as IOnMyDevice.
 */
package com.newstand.fragment;

import com.evrorex.channelworld.MainActivityNew;
import com.evrorex.channelworld.R;
import com.newstand.model.Issues;

import java.util.ArrayList;

/**
 * The magazine's downloaded issues; a tap opens one in the reader.
 */
public class OnMyDeviceFragment extends RowListFragment {

    public interface IOnMyDevice {
        void onMyDeviceReadTapped(String editionId, String magName);
    }

    @Override
    public void load() {
        rows.removeAllViews();
        // The magazine id comes from MainActivityNew's static field, not from the arguments.
        String magId = MainActivityNew.magazine_id;
        for (final String editionId : dbHelper.getDownloadForMagazine(magId)) {
            ArrayList<Issues> issue = dbHelper.getMagazineIssue(magId, "0", editionId);
            // When the database has no issue record for a download, its edition id serves as the
            // title.
            addRow(issue.isEmpty() ? editionId : issue.get(0).getEditionName(), 0, v -> ((IOnMyDevice) getActivity())
                    .onMyDeviceReadTapped(editionId, getString(R.string.app_name)), null);
        }
    }
}
