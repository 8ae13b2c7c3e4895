/*
 * Writes and deletes bookmark items in two DynamoDB tables through a single client built from
 * string resources. The constructor points the client at the server_url resource, so every request
 * goes there rather than to a region endpoint. Each public method turns its arguments into a map
 * of string attributes with item() and issues one putItem or deleteItem. Bookmarks items are keyed
 * by uuid plus id, which is why deleteBookmarks needs only those two. No exception is caught here,
 * so service errors reach the caller.
 */
package com.dci.evrorex.amazon;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.evrorex.channelworld.R;
import com.newstand.model.Bookmarks;

import java.util.HashMap;
import java.util.Map;

/** Bookmarks in DynamoDB at server_url; the calls block. */
public class DynamoDB {
    private final AmazonDynamoDBClient client;

    public DynamoDB(Context context) {
        // aws_key is a placeholder, no real key: the endpoint is the local stand-in.
        String key = context.getString(R.string.aws_key);
        // The same resource string serves as both the access key id and the secret key.
        client = new AmazonDynamoDBClient(new BasicAWSCredentials(key, key));
        client.setEndpoint(context.getString(R.string.server_url));
    }

    /**
     * Builds an attribute map from alternating name and value arguments; item("uuid", "u1", "id",
     * "7") gives {uuid: S "u1", id: S "7"}. The argument count must be even, and a repeated name
     * overwrites its earlier value.
     */
    private static Map<String, AttributeValue> item(String... keyValues) {
        Map<String, AttributeValue> item = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            item.put(keyValues[i], new AttributeValue(keyValues[i + 1]));
        }
        return item;
    }

    public void insertBookmarks(String uuid, Bookmarks bookmark) {
        // putItem replaces any item with the same uuid and id, so saving a bookmark again
        // overwrites it instead of adding a copy.
        client.putItem(new PutItemRequest("Bookmarks", item("uuid", uuid, "id", bookmark.getId(),
                "editionId", bookmark.getEditionId(), "magName", bookmark.getMagName(),
                "title", bookmark.getTitle(), "page", bookmark.getPage())));
    }

    public void insertBookmarkVersion(String uuid, String version) {
        client.putItem(new PutItemRequest("BookmarkVersion", item("uuid", uuid, "version", version)));
    }

    public void deleteBookmarks(String uuid, String id) {
        client.deleteItem(new DeleteItemRequest("Bookmarks", item("uuid", uuid, "id", id)));
    }
}
