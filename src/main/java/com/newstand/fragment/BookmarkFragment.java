package com.newstand.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BookmarkFragment extends Fragment {

    public interface IBookMark {
        void onBookMarkTapped(String magName, String title, String editionId, String pageNumber);

        void onBookMarkLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
