/*
 * Checks that tracked events reach the server's event log exactly once, and that they still arrive
 * when the first upload fails. Counts are taken per event type before each action, so events
 * already present from earlier work do not affect the comparisons.
 */
package com.video.yoha.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.syvano.events.EventFactory;
import com.syvano.events.EventManager;
import com.syvano.events.EventTracker;
import com.syvano.events.store.EventStore;
import com.video.yoha.AppTestBase;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

/** Job 4: behaviour events reach the event log in batches, retried while the server is down. */
public class EventUploadTest extends AppTestBase {

    private static boolean hasEvent(String type) {
        return countEvents(type) > 0;
    }

    /**
     * Counts received events whose type field equals the argument. optString yields an empty
     * string for an event without a type, so such events are not counted instead of causing a
     * failure.
     */
    private static long countEvents(String type) {
        return server.events().stream().filter(e -> type.equals(e.optString("type"))).count();
    }

    @Test
    public void anEventSentOnceIsNotSentAgainByTheNextSync() {
        // Baselines are read first because events from earlier tests may already be in the
        // server's log.
        long likes = countEvents("click_like");
        long unlikes = countEvents("click_unlike");
        EventTracker.track("click_like", "trending");
        EventManager.getInstance().flushPending();
        assertTrue(await(() -> countEvents("click_like") == likes + 1));
        // an event kept while there was no network goes out with the next sync of the store
        EventStore.save(Collections.singletonList(EventFactory.createEvent("click_unlike", new Bundle())));
        EventManager.getInstance().flush();
        // Advancing the main looper's clock by two minutes lets delayed work scheduled on it, such
        // as the store sync, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(await(() -> countEvents("click_unlike") > unlikes));
        // The like count must still be exactly one higher, so the sync that sent the stored unlike
        // did not resend the like.
        assertEquals(likes + 1, countEvents("click_like"));
    }

    @Test
    public void eventsSentWhileTheServerIsDownArriveInALaterTry() {
        server.setFailing(true);
        // The request count is taken before tracking, so the await below is satisfied by the
        // failed upload attempt itself.
        long before = count("POST /logs/");
        EventTracker.track("click_share", "trending");
        EventManager.getInstance().flushPending();
        assertTrue(await(() -> count("POST /logs/") > before));
        // The failed attempt reached the server but recorded no event.
        assertFalse(hasEvent("click_share"));
        server.setFailing(false);
        // the uploader tries again 5 s after a failure
        assertTrue(await(() -> {
            // Each poll advances the looper by one second, so the retry comes due after a few
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return hasEvent("click_share");
        }));
    }
}
