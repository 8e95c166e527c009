package com.syvano.events.impression;

import android.os.Bundle;

import com.syvano.Feed;
import com.syvano.events.EventFactory;
import com.syvano.events.EventTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends one impression event per feed and type; reset(tag) forgets the feeds of that category so
 * they are reported again after a reload.
 */
public final class ImpressionTracker {

    private static final ImpressionTracker instance = new ImpressionTracker();

    /**
     * Category tag to the "type:feed id" keys already reported.
     */
    private final Map<String, Set<String>> reported = new HashMap<>();

    public static ImpressionTracker getInstance() {
        return instance;
    }

    private ImpressionTracker() {
    }

    /**
     * Synchronized so the check-and-add below cannot race between threads.
     */
    public synchronized void trackImpression(Feed feed, int position, String type, String source) {
        if (feed == null) {
            return;
        }
        // String.valueOf files a null tag under "null", and reset(null) clears that same set.
        String tag = String.valueOf(feed.getCategoryTag());
        Set<String> keys = reported.get(tag);
        if (keys == null) {
            keys = new HashSet<>();
            reported.put(tag, keys);
        }
        // add is false for a key already seen, so a feed is sent once per type until reset.
        // Different types of the same feed are each sent once.
        if (keys.add(type + ":" + feed.id)) {
            Bundle data = EventTracker.buildFeedBundle(feed, position);
            data.putString("source", source);
            EventTracker.sendEvent(EventFactory.createEvent(type, data));
        }
    }

    public synchronized void reset(String tag) {
        reported.remove(String.valueOf(tag));
    }
}
