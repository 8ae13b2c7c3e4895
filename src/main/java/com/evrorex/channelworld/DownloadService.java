/*
 * Runs page downloads and download removals as jobs on one worker thread, so they execute one at a
 * time in arrival order. The running set of urls is shared between the main thread, which receives
 * commands, and the worker. A removal takes its url out at once, so a queued or running download
 * of that url stops before its next page. Progress goes to the downloads table after each page,
 * and a removal deletes the files and the row.
 */
package com.evrorex.channelworld;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.newstand.db.DbHelper;
import com.newstand.utils.EvrorexApp;
import com.newstand.utils.Utility;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an issue's pages (type 6) or removes a download (type 4), one request at a time on a
 * worker thread; a removal stops its running download first.
 */
public class DownloadService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * This is a concurrent set because onStartCommand changes it on the main thread while the
     * worker reads and removes entries.
     */
    private final Set<String> running = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private DbHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DbHelper(this);
        dbHelper.open();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        if (intent.getIntExtra("type", 0) == 6) {
            // zero_pdf_position is "edition,mag,1,format"
            String[] ids = intent.getStringExtra("zero_pdf_position").split(",");
            File root = new File(intent.getStringExtra("fileRoot"));
            int pages = Integer.parseInt(intent.getStringExtra("pageCount"));
            running.add(url);
            worker.execute(() -> {
                for (int n = 1; n <= pages && running.contains(url)
                        && Utility.download(url + "/" + n, new File(root, n + ".png")); n++) {
                    // Percentage after page n: page 3 of 12 gives 3*100/12 = 25, and the last page
                    // always gives exactly 100, which marks the edition as downloaded.
                    dbHelper.setDownload(ids[1], ids[0], url, String.valueOf(n * 100 / pages));
                }
                running.remove(url);
            });
        } else if (intent.getIntExtra("type", 0) == 4) {
            // Removing the url before queueing stops a running download at its next check, even
            // while this job waits behind it.
            running.remove(url);
            worker.execute(() -> {
                String[] download = dbHelper.getDownload(url);
                if (download != null) {
                    File dir = new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/" + download[0] + "/" + download[0]
                            + "/" + download[1]);
                    for (File file : dir.listFiles()) {
                        file.delete();
                    }
                    dir.delete();
                }
                // The row is removed even when no download with this url was found.
                dbHelper.removeDownload(url);
            });
        }
        // If the process is killed, the service is not restarted and queued jobs are lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
