/*
 * Serves only as a namespace for Articles, which holds one article read from server JSON with
 * missing keys as empty strings.
 */
package com.newstand.model;

import org.json.JSONObject;

import java.io.Serializable;

public class GetDetailedArticles {

    /**
     * Serializable so a whole article can be passed in an Intent or Bundle.
     */
    public static class Articles implements Serializable {
        private final String id;
        private final String title;
        private final String summary;
        private final String text;
        private final String image;
        private final String locked;

        public Articles(JSONObject json) {
            id = json.optString("id");
            title = json.optString("title");
            summary = json.optString("summary");
            text = json.optString("text");
            image = json.optString("image");
            locked = json.optString("locked");
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }

        /**
         * Only the exact string "1" counts as locked. A missing key gives "" and so unlocked, and
         * so do "true" and "0".
         */
        public boolean isLocked() {
            return locked.equals("1");
        }
    }
}
