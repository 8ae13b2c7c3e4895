/*
 * Displays an article chosen by index from a serialized list extra. It shows the full text, or
 * only the summary and a login button when the article is locked and no user is logged in. The
 * database is opened just to read the login state and is closed again right after.
 */
package com.evrorex.channelworld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.GetDetailedArticles;

import java.util.ArrayList;

/**
 * One article (extras articlemodel, position, from). A locked one shows only its summary and a
 * login to a logged-out user; after the login it finishes so that the caller reopens it.
 */
public class DetailedArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_article);
        ArrayList<?> articles = (ArrayList<?>) getIntent().getSerializableExtra("articlemodel");
        GetDetailedArticles.Articles article =
                (GetDetailedArticles.Articles) articles.get(getIntent().getIntExtra("position", 0));
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        // An unlocked article is shown in full whether or not anyone is logged in.
        boolean locked = article.isLocked() && !dbHelper.getUserDetails().isLoggedIn();
        dbHelper.close();
        ((TextView) findViewById(R.id.article_title)).setText(article.getTitle());
        ((TextView) findViewById(R.id.article_text)).setText(locked ? article.getSummary() : article.getText());
        View login = findViewById(R.id.article_login);
        login.setVisibility(locked ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is gone, since a gone view gets no clicks.
        login.setOnClickListener(v -> startActivityForResult(new Intent(this, LoginNewActivity.class)
                .putExtra("isRegister", false), MainActivityNew.LOGIN_REQUEST_CODE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancelled login, leaves the summary view open.
        if (requestCode == MainActivityNew.LOGIN_REQUEST_CODE && resultCode == MainActivityNew.LOGIN_RESULT_CODE) {
            // putExtras copies the original articlemodel, position and from extras, giving the
            // caller what it needs to open the same article again.
            setResult(MainActivityNew.DETAILED_ARTICLE_RESULT_CODE, new Intent().putExtras(getIntent()));
            finish();
        }
    }
}
