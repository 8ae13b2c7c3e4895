package com.evrorex.channelworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newstand.loginnew.LoginNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ArticlesTest extends AppTest {

    /** Opens the Articles tab and taps the article at position; returns the intent started. */
    private static Intent tapArticle(MainActivityNew main, int position) {
        main.findViewById(R.id.navigation_articles).performClick();
        ViewGroup[] rows = new ViewGroup[1];
        waitUntil(() -> {
            View list = main.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout).getView();
            rows[0] = list == null ? null : (ViewGroup) ((ViewGroup) list).getChildAt(0);
            return rows[0] != null && rows[0].getChildCount() == 4;
        });
        rows[0].getChildAt(position).findViewById(R.id.row_title).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static String text(DetailedArticleActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedArticleIsShown() {
        Intent intent = tapArticle(startMain(), 1);
        DetailedArticleActivity article = Robolectric.buildActivity(DetailedArticleActivity.class, intent).setup().get();
        assertEquals("Security Skills Gap", text(article, R.id.article_title));
        assertEquals(View.GONE, article.findViewById(R.id.article_login).getVisibility());
    }

    @Test
    public void lockedArticleAsksForLoginAndIsReopenedAfterIt() {
        MainActivityNew main = startMain();
        Intent intent = tapArticle(main, 2);
        DetailedArticleActivity article = Robolectric.buildActivity(DetailedArticleActivity.class, intent).setup().get();
        assertEquals("Distributor Margins", text(article, R.id.article_title));
        article.findViewById(R.id.article_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(article).getNextStartedActivityForResult();
        assertEquals(LoginNewActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(article).receiveResult(login.intent, MainActivityNew.LOGIN_RESULT_CODE, null);
        assertTrue(article.isFinishing());
        assertEquals(MainActivityNew.DETAILED_ARTICLE_RESULT_CODE, shadowOf(article).getResultCode());
        Intent result = shadowOf(article).getResultIntent();
        assertEquals(2, result.getIntExtra("position", -1));

        shadowOf(main).receiveResult(intent, MainActivityNew.DETAILED_ARTICLE_RESULT_CODE, result);
        Intent[] reopened = new Intent[1];
        waitUntil(() -> (reopened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(DetailedArticleActivity.class.getName(), reopened[0].getComponent().getClassName());
        assertEquals(2, reopened[0].getIntExtra("position", -1));
    }
}
