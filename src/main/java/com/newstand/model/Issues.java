/*
 * Wraps one edition's JSON and reads each field from it on every getter call, with missing keys as
 * empty strings. The formats array is parsed once into Formats objects at construction.
 * downloadPercentage is local state that the JSON does not carry.
 */
package com.newstand.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One edition as the server sends it, kept as JSON so that DbHelper can store it whole.
 */
public class Issues {
    private final JSONObject json;
    private final ArrayList<Formats> formats = new ArrayList<>();
    /**
     * Empty until a caller sets a progress value; it is not written back into json.
     */
    private String downloadPercentage = "";

    public Issues(JSONObject json) {
        this.json = json;
        // Done here because getFormats reads only this list, not json.
        setFormats(json.optJSONArray("formats"));
    }

    public JSONObject getJson() {
        return json;
    }

    public String getEditionId() {
        return json.optString("editionId");
    }

    public String getEditionName() {
        return json.optString("editionName");
    }

    public String getEditionDate() {
        return json.optString("editionDate");
    }

    public String getEditionDescription() {
        return json.optString("editionDescription");
    }

    public String getEditionCover() {
        return json.optString("editionCover");
    }

    public String getEditionPrice() {
        return json.optString("editionPrice");
    }

    public String getEditionPriceIdentifier() {
        return json.optString("editionPriceIdentifier");
    }

    /**
     * Only the exact string "1" means free; a missing isFree gives "" and so false.
     */
    public boolean isFree() {
        return json.optString("isFree").equals("1");
    }

    public String getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownloadPercentage(String downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public ArrayList<Formats> getFormats() {
        return formats;
    }

    /**
     * Clears before filling, so a repeat call replaces the list rather than appending to it; a
     * null array leaves the list empty.
     */
    public void setFormats(JSONArray array) {
        formats.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            formats.add(new Formats(array.optJSONObject(i)));
        }
    }

    /**
     * Reads one format's fields from its JSON on each call, with missing keys as empty strings.
     */
    public static class Formats {
        private final JSONObject json;

        public Formats(JSONObject json) {
            this.json = json;
        }

        public String getFormat_type() {
            return json.optString("format_type");
        }

        public String getPath() {
            return json.optString("path");
        }

        public String getIs_sei() {
            return json.optString("is_sei");
        }

        public String getIssthree() {
            return json.optString("issthree");
        }

        public String getNumber_pages() {
            return json.optString("number_pages");
        }

        public String getBucketname() {
            return json.optString("bucketname");
        }
    }
}
