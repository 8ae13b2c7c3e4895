/*
 * Immutable bookmark value holding ids, magazine name, title and page exactly as passed, all as
 * strings with no parsing or checks.
 */
package com.newstand.model;

/**
 * A page bookmark. status "1" waits for upload, "2" waits for remote deletion.
 */
public class Bookmarks {
    private final String id;
    private final String editionId;
    private final String magName;
    private final String title;
    /**
     * Stored as text, so comparing pages compares strings unless they are converted first.
     */
    private final String page;

    public Bookmarks(String id, String editionId, String magName, String title, String page) {
        this.id = id;
        this.editionId = editionId;
        this.magName = magName;
        this.title = title;
        this.page = page;
    }

    public String getId() {
        return id;
    }

    public String getEditionId() {
        return editionId;
    }

    public String getMagName() {
        return magName;
    }

    public String getTitle() {
        return title;
    }

    public String getPage() {
        return page;
    }
}
