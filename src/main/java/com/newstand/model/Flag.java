/*
 * Holds one string value, set once at construction.
 */
package com.newstand.model;

public class Flag {
    private final String flag;

    public Flag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
