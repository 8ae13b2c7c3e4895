/*
 * Lists one magazine's articles as rows of titles fetched from the server. newInstance stores the
 * magazine id in the arguments, and load asks for "articles" with that id. onFetched turns the
 * answer into one row per article. A tap on a row hands the activity, which must implement
 * IArticleListFragment, the row's position and the whole list.
 */
package com.newstand.fragment;

import android.os.Bundle;

import com.newstand.model.GetDetailedArticles;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The magazine's articles; a tap opens one.
 */
public class ArticleListFragment extends RowListFragment {

    public static ArticleListFragment newInstance(String magId) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString("magId", magId);
        fragment.setArguments(args);
        return fragment;
    }

    public interface IArticleListFragment {
        void onArticleTapped(int position, ArrayList<GetDetailedArticles.Articles> articlesArrayList);
    }

    @Override
    public void load() {
        // fetch's callback clears the rows before onFetched runs, so repeated loads do not stack
        // rows.
        fetch("articles", "magId", getArguments().getString("magId"));
    }

    @Override
    protected void onFetched(JSONObject answer) {
        // A null answer, or one without an "articles" array, gives an empty list and so no rows.
        JSONArray array = answer == null ? null : answer.optJSONArray("articles");
        final ArrayList<GetDetailedArticles.Articles> articles = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            articles.add(new GetDetailedArticles.Articles(array.optJSONObject(i)));
        }
        for (int i = 0; i < articles.size(); i++) {
            // Copied to a final local so each lambda keeps its own index; with three articles the
            // taps pass 0, 1 and 2.
            final int position = i;
            addRow(articles.get(i).getTitle(), 0,
                    v -> ((IArticleListFragment) getActivity()).onArticleTapped(position, articles), null);
        }
    }
}
