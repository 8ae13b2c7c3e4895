package com.evrorex.channelworld;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads an issue's pages (type 6) or removes a download (type 4).
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
