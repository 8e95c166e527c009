package com.video.yoha.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvano.events.EventManager;
import com.syvano.events.EventTracker;
import com.video.yoha.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** Job 4: behaviour events reach the event log in batches, retried while the server is down. */
public class EventUploadTest extends AppTestBase {

    private static boolean hasEvent(String type) {
        for (JSONObject event : server.events()) {
            if (type.equals(event.optString("type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsSentWhileTheServerIsDownArriveInALaterTry() {
        server.setFailing(true);
        long before = count("POST /logs/");
        EventTracker.track("click_share", "trending");
        EventManager.getInstance().flushPending();
        assertTrue(await(() -> count("POST /logs/") > before));
        assertFalse(hasEvent("click_share"));
        server.setFailing(false);
        // the uploader tries again 5 s after a failure
        assertTrue(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return hasEvent("click_share");
        }));
    }
}
