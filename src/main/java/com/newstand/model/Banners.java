/*
 * Holds one banner read from server JSON; any missing key reads as an empty string, and the object
 * does not change after construction.
 */
package com.newstand.model;

import org.json.JSONObject;

public class Banners {
    private final String type;
    private final String unit_id;
    private final String image;

    public Banners(JSONObject json) {
        type = json.optString("type");
        unit_id = json.optString("unit_id");
        image = json.optString("image");
    }

    public String getType() {
        return type;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getImage() {
        return image;
    }
}
