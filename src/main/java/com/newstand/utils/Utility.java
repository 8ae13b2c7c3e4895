/*
 * Network and package helpers shared by the tasks: a connectivity check, the app's version code, a
 * form-encoded POST that parses a JSON answer, and a plain file download. post and download block
 * on I/O, so they must run off the main thread, as the tasks do. Both turn any exception into a
 * null or false result.
 */
package com.newstand.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrorex.channelworld.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Utility {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, and so false.
        return info != null && info.isConnected();
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is returned when the manager can't find the app's own package.
            return 0;
        }
    }

    /**
     * Posts the key/value pairs to the newsstand server's api/&lt;name&gt; (its address is the
     * server_url setting) and returns its JSON answer, or null when it can't be reached.
     */
    public static JSONObject post(Context context, String name, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // A null value is sent as an empty field instead of failing.
                String value = keyValues[i + 1] == null ? "" : keyValues[i + 1];
                // Pairs are read two at a time and an odd last key is dropped. For example,
                // ("magId", "8473", "issueId", null) gives magId=8473&issueId=.
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    context.getString(R.string.server_url) + "api/" + name).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // A non-2xx status makes getInputStream throw, and the catch turns that into null, as
            // it does for an answer that is not a JSON object.
            copy(connection.getInputStream(), answer);
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Fetches url into file; false when the fetch fails. */
    public static boolean download(String url, File file) {
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(new URL(url).openStream(), out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is deleted, so a failed fetch leaves no truncated file behind.
            file.delete();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        // The try closes the input stream even if a write fails; the output stays the caller's to
        // close.
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the > 0 test stops there and also on a 0
            // read.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
