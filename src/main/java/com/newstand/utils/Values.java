package com.newstand.utils;

public class Values {
    private static final Values INSTANCE = new Values();

    public static Values getInstance() {
        return INSTANCE;
    }

    /** The second half of the password of an encoded sei file name (the first is the edition id). */
    public String jGetKeyA() {
        return "channelworld-sei";
    }
}
