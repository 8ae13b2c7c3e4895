package com.dci.evrorex.amazon;

import android.content.Context;

public class Kinesis {

    public Kinesis(Context context) {
    }

    public void putMagazine(String magId, String user, String orientation, String deviceType, String timestamp,
                            String deviceId, String status, String version) {
    }
}
