/*
 * Lists the logged-in user's bookmarks from the local database, or shows a single login row for a
 * logged-out user. A tap on a bookmark row passes its magazine name, title, edition id and page to
 * the activity as IBookMark.
 */
package com.newstand.fragment;

import com.evrorex.channelworld.R;
import com.newstand.model.Bookmarks;
import com.newstand.model.UserDetails;

/**
 * The logged-in user's bookmarks; a tap opens the reader at the page.
 */
public class BookmarkFragment extends RowListFragment {

    public interface IBookMark {
        void onBookMarkTapped(String magName, String title, String editionId, String pageNumber);

        void onBookMarkLogin();
    }

    @Override
    public void load() {
        // Cleared first because this list is filled at once, and load may run again on the same
        // view when MyCollectionFragment reloads it.
        rows.removeAllViews();
        UserDetails user = dbHelper.getUserDetails();
        if (!user.isLoggedIn()) {
            addLoginRow(v -> ((IBookMark) getActivity()).onBookMarkLogin());
            return;
        }
        // Bookmarks are looked up by the user's uuid; each row reads as the collection_page string
        // formed from title and page.
        for (final Bookmarks b : dbHelper.getBookmarks(user.getUuID())) {
            addRow(getString(R.string.collection_page, b.getTitle(), b.getPage()), 0, v -> ((IBookMark) getActivity())
                    .onBookMarkTapped(b.getMagName(), b.getTitle(), b.getEditionId(), b.getPage()), null);
        }
    }
}
