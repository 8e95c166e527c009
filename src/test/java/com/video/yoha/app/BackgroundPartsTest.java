/*
 * Checks that start-up binds the push token exactly once and does not bind it again when
 * initialisation runs a second time, that a refreshed token is bound again, and that the default
 * uncaught-exception handler writes a crash log. Binding is counted from the server's recorded
 * requests, and a token must match between the server and PushChannel.GCM.
 */
package com.video.yoha.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milavia.video.utils.AppInitializer;
import com.syvano.push.PushChannel;
import com.syvano.push.services.FCInstanceIDService;
import com.syvano.storage.DirectoryHelper;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs 7 and 10: push token binding and the crash log. */
public class BackgroundPartsTest extends AppTestBase {

    @Test
    public void pushTokenIsBoundAtStartAndNotAgainWithinADay() throws Exception {
        // bound at start, once the device account exists
        assertTrue(await(() -> count("/binding/gcm/") == 1));
        String userId = UserProfileManager.getInstance().getUserId();
        // the server counts a request when it arrives, before it has stored the token
        assertTrue(await(() -> server.pushToken(userId, "gcm") != null));
        String token = server.pushToken(userId, "gcm");
        // The client's channel may store the token only after the request has gone out, so this
        // waits until both sides hold the same value.
        assertTrue(await(() -> token.equals(PushChannel.GCM.getToken())));
        // Runs the start-up initialisation again, then sleeps 1.5 s and idles once so any second
        // binding would have reached the server before the count is checked.
        AppInitializer.init(RuntimeEnvironment.getApplication());
        Thread.sleep(1500);
        await(() -> true);
        assertEquals(1, count("/binding/gcm/"));
    }

    @Test
    public void refreshedPushTokenIsBound() {
        assertTrue(await(() -> count("/binding/gcm/") == 1));
        String old = PushChannel.GCM.getToken();
        // the stand-in makes a new token once its stored one is gone
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid", 0).edit().clear().commit();
        // Starting the instance-id service acts as a token refresh; one more binding request
        // (count 2) and a new token stored on the server show it was bound.
        Robolectric.buildService(FCInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(await(() -> count("/binding/gcm/") == 2));
        String userId = UserProfileManager.getInstance().getUserId();
        assertTrue(await(() -> !old.equals(server.pushToken(userId, "gcm"))));
        String token = server.pushToken(userId, "gcm");
        assertTrue(await(() -> token.equals(PushChannel.GCM.getToken())));
    }

    @Test
    public void uncaughtExceptionLeavesACrashLog() {
        // Calls the handler directly on the test thread with a fresh exception; exactly one
        // crash-log file is expected in the "crash" directory.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] logs = DirectoryHelper.getDirectory(RuntimeEnvironment.getApplication(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-log-"));
    }
}
