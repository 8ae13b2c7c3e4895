package com.newstand.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.newstand.model.*;
import java.util.ArrayList;

public class ClipsFragment extends Fragment {

    public interface IClippingFragment {
        void onClipTapped(ArrayList<Clippings> clippingsArrayList, int position);

        void onClipLoginTapped();

        void onClipDeletion(String[] clipIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
