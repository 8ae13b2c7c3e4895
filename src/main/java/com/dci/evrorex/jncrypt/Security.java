package com.dci.evrorex.jncrypt;

public class Security {

    public static String getD(String data, String editionId) {
        return data;
    }

    public static String getE(String data, String editionId, String key) {
        return data;
    }
}
