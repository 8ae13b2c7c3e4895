/*
 * Wraps one string value, fp, fixed at construction.
 */
package com.newstand.model;

public class GetMagazineSeiSample {
    private final String fp;

    public GetMagazineSeiSample(String fp) {
        this.fp = fp;
    }

    public String getFp() {
        return fp;
    }
}
