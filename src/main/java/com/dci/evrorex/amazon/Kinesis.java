/*
 * Sends magazine reading records as Kinesis PutRecord calls by HTTP POST to the server_url
 * resource. putMagazine joins its eight fields into one comma-separated line on the calling
 * thread. A new thread per call then wraps that line as Base64 Data in a JSON body, with stream
 * magazine-records and the user as partition key. Errors are only printed, and the caller gets no
 * result.
 */
package com.dci.evrorex.amazon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.evrorex.channelworld.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Kinesis {
    private final String endpoint;

    public Kinesis(Context context) {
        endpoint = context.getString(R.string.server_url);
    }

    /** Sends one CSV record from a background thread. */
    public void putMagazine(String magId, final String user, String orientation, String deviceType, String timestamp,
                            String deviceId, String status, String version) {
        // The fields are joined without quoting, and a null field becomes the text "null".
        final String record = TextUtils.join(",",
                new String[]{magId, user, orientation, deviceType, timestamp, deviceId, status, version});
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Using the user as PartitionKey sends all of one user's records to the same
                    // shard.
                    String body = new JSONObject().put("StreamName", "magazine-records").put("PartitionKey", user)
                            .put("Data", Base64.encodeToString(record.getBytes("UTF-8"), Base64.NO_WRAP)).toString();
                    HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                    // Enabling output makes HttpURLConnection send a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("X-Amz-Target", "Kinesis_20131202.PutRecord");
                    connection.setRequestProperty("Content-Type", "application/x-amz-json-1.1");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    // Reading the response code makes the request complete. The code itself is not
                    // checked.
                    connection.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
