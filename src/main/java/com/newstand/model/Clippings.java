/*
 * Holds one clipping read from server JSON, with missing keys as empty strings, and can travel
 * between components as a Parcelable. The parcel constructor and writeToParcel share one field
 * order that both must keep.
 */
package com.newstand.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Clippings implements Parcelable {
    private final String id;
    private final String title;
    private final String image;
    private final String editionId;
    private final String page;

    public Clippings(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        image = json.optString("image");
        editionId = json.optString("editionId");
        page = json.optString("page");
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them: id, title, image,
     * editionId, page. Reordering either side swaps the values.
     */
    private Clippings(Parcel in) {
        id = in.readString();
        title = in.readString();
        image = in.readString();
        editionId = in.readString();
        page = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getEditionId() {
        return editionId;
    }

    public String getPage() {
        return page;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(editionId);
        dest.writeString(page);
    }

    /**
     * Android uses this CREATOR to rebuild Clippings objects and arrays from a Parcel.
     */
    public static final Creator<Clippings> CREATOR = new Creator<Clippings>() {
        @Override
        public Clippings createFromParcel(Parcel in) {
            return new Clippings(in);
        }

        @Override
        public Clippings[] newArray(int size) {
            return new Clippings[size];
        }
    };
}
