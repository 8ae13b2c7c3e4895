/*
 * Shows one edition's pages as images named 1.png, 2.png and so on from a folder built from the
 * magazine and edition ids, with previous, next and bookmark-toggle buttons. onCreate opens the
 * local database and picks the start page: 1, or the bookmarked page. It then shows the page if
 * the edition is fully downloaded, sends a logged-out user to login, or fetches the pages on a
 * background thread. fetch asks the server for access, decrypts the image base URL and saves each
 * page, then shows the page on the UI thread. onActivityResult passes a successful login back and
 * always closes the reader.
 */
package com.dci.evrorex.pdf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.dci.evrorex.jncrypt.Security;
import com.evrorex.channelworld.MainActivityNew;
import com.evrorex.channelworld.R;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.Issues;
import com.newstand.utils.EvrorexApp;
import com.newstand.utils.Utility;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The reader: an edition's page images, fetched into its download folder first when not downloaded.
 */
public class PDFActivity extends AppCompatActivity {
    private DbHelper dbHelper;
    private File dir;
    /**
     * The current page, 1-based. show() changes it only when that page's file exists.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        dbHelper = new DbHelper(this);
        dbHelper.open();
        String magId = getIntent().getStringExtra("magazineId");
        String editionId = getIntent().getStringExtra("editionId");
        // The magazine id appears twice, matching DownloadService's removal path, so magId 12 and
        // editionId 34 give ROOT/Evrorex/12/12/34.
        dir = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/" + magId + "/" + magId + "/" + editionId);
        if ("bookmark".equals(getIntent().getStringExtra("user_selected"))) {
            // parseInt throws if the page extra is missing or not a number.
            page = Integer.parseInt(getIntent().getStringExtra("page"));
        }
        // A step past either end does nothing, because show() finds no file for that page.
        findViewById(R.id.reader_previous).setOnClickListener(v -> show(page - 1));
        findViewById(R.id.reader_next).setOnClickListener(v -> show(page + 1));
        // A bookmark is titled with the issue's name, or the magazine's where the issue is not stored.
        ArrayList<Issues> stored = dbHelper.getMagazineIssue(magId, "0", editionId);
        String title = stored.isEmpty() ? getIntent().getStringExtra("magazineName") : stored.get(0).getEditionName();
        findViewById(R.id.reader_bookmark).setOnClickListener(v -> bookmark(magId, editionId, title));
        String userId = dbHelper.getUserDetails().getUserID();
        // Only a download recorded at exactly 100 percent counts. A partial download by a
        // logged-in user goes through fetch again.
        if (dbHelper.getDownloadForMagazine(magId).contains(editionId)) {
            show(page);
        } else if (userId.isEmpty()) {
            startActivityForResult(new Intent(this, LoginNewActivity.class).putExtra("isRegister", true),
                    MainActivityNew.LOGIN_REQUEST_CODE);
        } else {
            // Network work stays off the UI thread, and fetch posts its UI changes back with
            // runOnUiThread.
            new Thread(() -> fetch(userId, magId, editionId)).start();
        }
    }

    /** Bookmarks the page, or removes its bookmark when it has one. */
    private void bookmark(String magId, String editionId, String title) {
        String uuid = dbHelper.getUserDetails().getUuID();
        // removeBookmark returns true only when it marked an active bookmark of this page. So taps
        // alternate between removing and adding.
        if (!dbHelper.removeBookmark(uuid, editionId, String.valueOf(page))) {
            dbHelper.insertBookmark(uuid, magId, editionId, getIntent().getStringExtra("magazineName"), title,
                    String.valueOf(page));
        }
    }

    /** Fetches the pages if the server grants them; a refusal shows its message. */
    private void fetch(String userId, String magId, String editionId) {
        JSONObject answer = Utility.post(this, "download", "userId", userId, "magId", magId, "issueId", editionId);
        // A null answer is treated as no connection. Any status other than "1" is a refusal, and
        // its server message is shown before the reader closes.
        if (answer == null || !answer.optString("status").equals("1")) {
            runOnUiThread(() -> {
                Toast.makeText(this, answer == null ? getString(R.string.no_internet) : answer.optString("message"),
                        Toast.LENGTH_LONG).show();
                finish();
            });
            return;
        }
        // Only the first format is used; its path is decrypted with the edition id as password.
        JSONObject format = answer.optJSONArray("formats").optJSONObject(0);
        String url = Security.getD(format.optString("path"), editionId);
        int pages = Integer.parseInt(format.optString("number_pages"));
        for (int n = 1; n <= pages; n++) {
            // Pages are saved in order, stopping at the first failure and keeping the earlier
            // ones. Nothing is written to the downloads table here, so a later open fetches again.
            if (!Utility.download(url + "/" + n, new File(dir, n + ".png"))) {
                break;
            }
        }
        // The start page appears only if its file was saved.
        runOnUiThread(() -> show(page));
    }

    private void show(int n) {
        File file = new File(dir, n + ".png");
        if (file.exists()) {
            page = n;
            ((ImageView) findViewById(R.id.reader_page)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            setTitle(getString(R.string.reader_page, n));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancelled login, just closes the reader.
        if (resultCode == MainActivityNew.LOGIN_RESULT_CODE) {
            setResult(MainActivityNew.READER_LOGIN_RESULT_CODE, new Intent()
                    .putExtra("editionId", getIntent().getStringExtra("editionId"))
                    .putExtra("magName", getIntent().getStringExtra("magazineName")));
        }
        finish();
    }
}
