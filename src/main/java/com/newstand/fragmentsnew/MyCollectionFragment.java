package com.newstand.fragmentsnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MyCollectionFragment extends Fragment {

    public static MyCollectionFragment newInstance() {
        return new MyCollectionFragment();
    }

    public void notifyOnClipDeleted() {
    }

    public void setAdapter() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
