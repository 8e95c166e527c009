package com.video.yoha.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavia.video.utils.AppInitializer;
import com.syvano.events.EventManager;
import com.syvano.events.EventTracker;
import com.syvano.push.PushChannel;
import com.syvano.storage.DirectoryHelper;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** Jobs 4, 7 and 10: event upload with retries, push token binding, crash log. */
public class BackgroundPartsTest extends AppTestBase {

    private static boolean hasEvent(String type) {
        for (JSONObject event : server.events()) {
            if (type.equals(event.optString("type"))) {
                return true;
            }
        }
        return false;
    }

    private static long count(String part) {
        return server.requests().stream().filter(r -> r.contains(part)).count();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(await(() -> hasEvent("click_share")));
    }

    @Test
    public void pushTokenIsBoundAtStartAndNotAgainWithinADay() throws Exception {
        assertTrue(await(() -> UserProfileManager.getInstance().isLoggedIn()));
        AppInitializer.init(RuntimeEnvironment.getApplication());
        assertTrue(await(() -> count("/binding/gcm/") == 1));
        String token = server.pushToken(UserProfileManager.getInstance().getUserId(), "gcm");
        assertNotNull(token);
        assertTrue(await(() -> token.equals(PushChannel.GCM.getToken())));
        AppInitializer.init(RuntimeEnvironment.getApplication());
        Thread.sleep(1500);
        await(() -> true);
        assertEquals(1, count("/binding/gcm/"));
    }

    @Test
    public void uncaughtExceptionLeavesACrashLog() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] logs = DirectoryHelper.getDirectory(RuntimeEnvironment.getApplication(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-log-"));
    }
}
