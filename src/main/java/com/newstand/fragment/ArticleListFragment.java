package com.newstand.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.newstand.model.*;
import java.util.ArrayList;

public class ArticleListFragment extends Fragment {

    public static ArticleListFragment newInstance(String magId) {
        return new ArticleListFragment();
    }

    public interface IArticleListFragment {
        void onArticleTapped(int position, ArrayList<GetDetailedArticles.Articles> articlesArrayList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
