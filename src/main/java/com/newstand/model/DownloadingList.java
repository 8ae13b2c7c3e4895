/*
 * Pairs a download link with the edition it belongs to; both are kept as given and never change.
 */
package com.newstand.model;

public class DownloadingList {
    private final String url;
    private final String editionId;

    public DownloadingList(String url, String editionId) {
        this.url = url;
        this.editionId = editionId;
    }

    public String getUrl() {
        return url;
    }

    public String getEditionId() {
        return editionId;
    }
}
