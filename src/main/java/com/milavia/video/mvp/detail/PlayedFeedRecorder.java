package com.milavia.video.mvp.detail;

import com.syvano.Feed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers, for this process, the ids of the feeds whose playback was started in the detail
 * screen.
 */
public class PlayedFeedRecorder {

    private static PlayedFeedRecorder instance;

    private final Set<String> playedIds = new LinkedHashSet<>();

    public static synchronized PlayedFeedRecorder getInstance() {
        if (instance == null) {
            instance = new PlayedFeedRecorder();
        }
        return instance;
    }

    /**
     * Null feeds are ignored. A repeated id is kept once, in the order it was first played.
     */
    public void record(Feed feed) {
        if (feed != null) {
            playedIds.add(feed.id);
        }
    }
}
