/*
 * Parses a page of feeds: each entry of the "feeds" array goes through a shared FeedParser, then
 * gets its array position plus the page-level refresh_id and trending values, which are read once
 * from the envelope and copied into every feed.
 */
package com.syvano.json.parser;

import com.syvano.Feed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedListParser {

    private static FeedParser feedParser = new FeedParser();

    public List<Feed> parseFeeds(JSONObject jsonObject) {
        List<Feed> feeds;
        // A null object gives an immutable empty list, a missing "feeds" array gives an empty
        // ArrayList, and a non-object slot still yields a blank Feed from parseFeed.
        if (jsonObject == null) {
            feeds = Collections.emptyList();
        } else {
            JSONArray array = jsonObject.optJSONArray("feeds");
            String refreshId = jsonObject.optString("refresh_id");
            boolean isTrending = jsonObject.optBoolean("trending");
            feeds = new ArrayList<>();
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = array.optJSONObject(i);
                    Feed feed = feedParser.parseFeed(json);
                    // groupIndex holds the item's position in the array.
                    feed.groupIndex = i;
                    feed.trending = isTrending;
                    feed.refreshId = refreshId;
                    feeds.add(feed);
                }
            }
        }
        return feeds;
    }

}
