/*
 * Keeps the app's local data in a single SQLite database: one user row, issues stored as JSON,
 * purchases, subscriptions, bookmarks, downloads with progress, on-device records, sei file names
 * and ad campaigns. open() must be called before any other method, because every query uses the db
 * field it sets. Almost every column is TEXT, including "0"/"1" flags and download percentages, so
 * comparisons are string comparisons. Purchases and subscriptions are replaced per magazine by
 * deleting and reinserting rows, and setDownload keeps at most one downloads row per url.
 */
package com.newstand.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newstand.model.Bookmarks;
import com.newstand.model.DownloadingList;
import com.newstand.model.GetMagazineSeiSample;
import com.newstand.model.Issues;
import com.newstand.model.UserDetails;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's local store: one user row (user_id empty while logged out), the issues seen, the
 * user's purchases and subscriptions, bookmarks, downloads and the ad campaign.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * Each user column is created as TEXT defaulting to '', so a column not yet set reads as an
     * empty string.
     */
    private static final String[] USER_COLUMNS = {"user_id", "uuid", "usr_email", "usr_f_name", "country_code",
            "is_fb_usr", "is_publisher", "lib_usr_id", "usr_img", "bookmark_lst_ad_dt", "fav_lst_ad_dt",
            "pur_lst_ad_dt", "sub_lst_ad_dt", "mag_gold_lst_ad_dt"};
    /**
     * Set by open(). It is null before that, so a query made earlier fails.
     */
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        // The version is 1 and onUpgrade is empty, so raising the version alone would leave the
        // existing tables unchanged.
        super(context, "newstand.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // String.join adds the type after every column except the last, and the trailing literal
        // completes it: user_id TEXT DEFAULT '', … , mag_gold_lst_ad_dt TEXT DEFAULT ''.
        db.execSQL("CREATE TABLE user (" + String.join(" TEXT DEFAULT '', ", USER_COLUMNS) + " TEXT DEFAULT '')");
        // The single user row is created here, with user_id '' meaning logged out. No method
        // inserts a second row, and getUserDetails reads this one.
        db.execSQL("INSERT INTO user (user_id) VALUES ('')");
        // edition_id is the primary key, so storing an edition again replaces its row even under
        // another magazine or special flag.
        db.execSQL("CREATE TABLE issues (mag_id TEXT, edition_id TEXT PRIMARY KEY, is_special TEXT, edition_date TEXT, json TEXT)");
        db.execSQL("CREATE TABLE purchases (mag_id TEXT, edition_id TEXT)");
        db.execSQL("CREATE TABLE subscriptions (mag_id TEXT, start TEXT, end TEXT)");
        // status is '1' for an active bookmark and '2' for one marked removed.
        db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, mag_id TEXT,"
                + " edition_id TEXT, mag_name TEXT, title TEXT, page TEXT, status TEXT)");
        // This table has no key; setDownload keeps each url unique.
        db.execSQL("CREATE TABLE downloads (mag_id TEXT, edition_id TEXT, url TEXT, percentage TEXT)");
        db.execSQL("CREATE TABLE on_my_device (mag_id TEXT, edition_id TEXT, status TEXT, date TEXT, issue_name TEXT,"
                + " mag_name TEXT, format_type TEXT, time_stamp TEXT, extra TEXT, user_name TEXT)");
        db.execSQL("CREATE TABLE sei (mag_id TEXT, edition_id TEXT, fp TEXT, decoded TEXT)");
        db.execSQL("CREATE TABLE ad_campaign (mag_id TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Returns the first column of every row in query order, or an empty list when none match.
     */
    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    public UserDetails getUserDetails() {
        try (Cursor c = db.rawQuery("SELECT user_id, uuid, usr_email, country_code, is_fb_usr FROM user", null)) {
            // The row inserted by onCreate is always present, so the first row is read directly.
            c.moveToFirst();
            return new UserDetails(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
        }
    }

    /** Updates the single user row with the given columns. */
    public void insertUserDetails(ContentValues values) {
        // With no where clause, the update applies to every row, which is the single user row.
        db.update("user", values, null, null);
    }

    public void insertIssue(String magId, boolean special, Issues issue) {
        ContentValues values = new ContentValues();
        values.put("mag_id", magId);
        values.put("edition_id", issue.getEditionId());
        values.put("is_special", special ? "1" : "0");
        values.put("edition_date", issue.getEditionDate());
        values.put("json", issue.getJson().toString());
        db.insertWithOnConflict("issues", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored issues of a magazine, newest first; isSpecial "0" or "1", editionId "" for all. */
    public ArrayList<Issues> getMagazineIssue(String magId, String isSpecial, String editionId) {
        ArrayList<Issues> list = new ArrayList<>();
        // (? = '' OR edition_id = ?) lets an empty editionId match all editions. edition_date is
        // compared as text, so newest-first holds for sortable formats such as yyyy-MM-dd.
        for (String json : strings("SELECT json FROM issues WHERE mag_id = ? AND is_special = ? AND (? = '' OR edition_id = ?)"
                + " ORDER BY edition_date DESC", magId, isSpecial, editionId, editionId)) {
            try {
                list.add(new Issues(new JSONObject(json)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public void setPurchasedIssues(String magId, ArrayList<String> editionIds) {
        // This is a replace-all for the magazine: an empty list clears its purchases, and a
        // duplicate id is inserted twice.
        db.delete("purchases", "mag_id = ?", new String[]{magId});
        for (String editionId : editionIds) {
            db.execSQL("INSERT INTO purchases VALUES (?, ?)", new Object[]{magId, editionId});
        }
    }

    public ArrayList<String> getPurchasedIssue(String magId) {
        return strings("SELECT edition_id FROM purchases WHERE mag_id = ?", magId);
    }

    /** Replaces the magazine's subscriptions; each entry is {start, end} as yyyy-MM-dd. */
    public void setSubscriptions(String magId, ArrayList<String[]> periods) {
        // Old periods are deleted first. period[0] is the start and period[1] the end.
        db.delete("subscriptions", "mag_id = ?", new String[]{magId});
        for (String[] period : periods) {
            db.execSQL("INSERT INTO subscriptions VALUES (?, ?, ?)", new Object[]{magId, period[0], period[1]});
        }
    }

    public ArrayList<String[]> getSubscriptions(String magId) {
        ArrayList<String[]> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT start, end FROM subscriptions WHERE mag_id = ?", new String[]{magId})) {
            while (c.moveToNext()) {
                list.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return list;
    }

    /**
     * Clears purchases and subscriptions for every magazine.
     */
    public void deleteUserPurchaseTable() {
        db.delete("purchases", null, null);
        db.delete("subscriptions", null, null);
    }

    public void insertBookmark(String uuid, String magId, String editionId, String magName, String title, String page) {
        // A new bookmark starts active, and no duplicate check is made here. PDFActivity calls
        // this only after removeBookmark found no active bookmark.
        db.execSQL("INSERT INTO bookmarks (uuid, mag_id, edition_id, mag_name, title, page, status) VALUES (?, ?, ?, ?, ?, ?, '1')",
                new Object[]{uuid, magId, editionId, magName, title, page});
    }

    /** Marks the user's bookmark of the page "2" (deleted remotely at logout); false when it has none. */
    public boolean removeBookmark(String uuid, String editionId, String page) {
        ContentValues values = new ContentValues();
        values.put("status", "2");
        // This is a soft delete: only rows not yet '2' change, so a second call on the same page
        // returns false. The row stays and is still returned by getBookmarkSub(uuid, "2").
        return db.update("bookmarks", values, "uuid = ? AND edition_id = ? AND page = ? AND status != '2'",
                new String[]{uuid, editionId, page}) > 0;
    }

    private ArrayList<Bookmarks> bookmarks(String where, String... args) {
        ArrayList<Bookmarks> list = new ArrayList<>();
        // where is concatenated into the SQL text; only the two callers below supply it, and they
        // pass their values as args.
        try (Cursor c = db.rawQuery("SELECT id, edition_id, mag_name, title, page FROM bookmarks WHERE " + where, args)) {
            while (c.moveToNext()) {
                list.add(new Bookmarks(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        }
        return list;
    }

    /** The user's bookmarks with the given status. */
    public ArrayList<Bookmarks> getBookmarkSub(String uuid, String status) {
        return bookmarks("uuid = ? AND status = ?", uuid, status);
    }

    /** The user's bookmarks that are not marked for deletion. */
    public ArrayList<Bookmarks> getBookmarks(String uuid) {
        return bookmarks("uuid = ? AND status != '2'", uuid);
    }

    public void setDownload(String magId, String editionId, String url, String percentage) {
        // Delete-then-insert keeps one row per url. DownloadService calls this after every page,
        // so the row holds the latest percentage.
        removeDownload(url);
        db.execSQL("INSERT INTO downloads VALUES (?, ?, ?, ?)", new Object[]{magId, editionId, url, percentage});
    }

    public void removeDownload(String url) {
        db.delete("downloads", "url = ?", new String[]{url});
    }

    /** Downloads still running. */
    public ArrayList<DownloadingList> getDownloadingList() {
        ArrayList<DownloadingList> list = new ArrayList<>();
        // Any percentage other than the exact text '100' counts as running, including '0'.
        try (Cursor c = db.rawQuery("SELECT url, edition_id FROM downloads WHERE percentage != '100'", null)) {
            while (c.moveToNext()) {
                list.add(new DownloadingList(c.getString(0), c.getString(1)));
            }
        }
        return list;
    }

    /** Editions of the magazine that are fully downloaded. */
    public ArrayList<String> getDownloadForMagazine(String magId) {
        // Only the text '100' counts, which DownloadService writes after the last page.
        return strings("SELECT edition_id FROM downloads WHERE mag_id = ? AND percentage = '100'", magId);
    }

    public String getDownloadingURL(String magId, String editionId) {
        ArrayList<String> urls = strings("SELECT url FROM downloads WHERE mag_id = ? AND edition_id = ?", magId, editionId);
        // Returns '' when the edition has no row. With several rows for the edition, the first one
        // returned is used.
        return urls.isEmpty() ? "" : urls.get(0);
    }

    public void insertOnMyDev(String magId, String editionId, String status, String date, String issueName, String magName,
                              String formatType, String timeStamp, String extra, String userName) {
        db.execSQL("INSERT INTO on_my_device VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{magId, editionId, status, date, issueName, magName, formatType, timeStamp, extra, userName});
    }

    public void insertSei(String magId, String editionId, String fp, boolean decoded) {
        // decoded is stored as "1" or "0", which the two queries below filter on.
        db.execSQL("INSERT INTO sei VALUES (?, ?, ?, ?)", new Object[]{magId, editionId, fp, decoded ? "1" : "0"});
    }

    public boolean checkIfseiExist(String editionId) {
        // Only decoded rows count, so an edition with only encoded rows reports false.
        return !getMagazineSei(editionId).isEmpty();
    }

    /** The edition's sei file names already decoded. */
    public ArrayList<GetMagazineSeiSample> getMagazineSei(String editionId) {
        return sei(strings("SELECT fp FROM sei WHERE edition_id = ? AND decoded = '1'", editionId));
    }

    /** The edition's sei file names as the server sent them, still encoded. */
    public ArrayList<GetMagazineSeiSample> getMagazineSeiNew(String magId, String editionId) {
        return sei(strings("SELECT fp FROM sei WHERE mag_id = ? AND edition_id = ? AND decoded = '0'", magId, editionId));
    }

    private ArrayList<GetMagazineSeiSample> sei(ArrayList<String> fps) {
        ArrayList<GetMagazineSeiSample> list = new ArrayList<>();
        for (String fp : fps) {
            list.add(new GetMagazineSeiSample(fp));
        }
        return list;
    }

    public void insertAdCampaign(String magId, String json) {
        // Replacing on the mag_id key keeps one campaign per magazine.
        db.execSQL("INSERT OR REPLACE INTO ad_campaign VALUES (?, ?)", new Object[]{magId, json});
    }

    public String getAdCampaign(String magId) {
        ArrayList<String> list = strings("SELECT json FROM ad_campaign WHERE mag_id = ?", magId);
        // Returns '' when the magazine has no campaign.
        return list.isEmpty() ? "" : list.get(0);
    }

    /** The magazine and edition ids of the download from url, or null. */
    public String[] getDownload(String url) {
        try (Cursor c = db.rawQuery("SELECT mag_id, edition_id FROM downloads WHERE url = ?", new String[]{url})) {
            // Returns null when no row has this url. DownloadService then skips deleting files but
            // still removes the row.
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        }
    }
}
