package com.video.yoha;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.video.yoha.server.StandInServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Runs the app from its manifest against one stand-in API server, which TestAlaskaApp starts
 * before the app's own start-up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * This is static, so one server serves every test in the JVM, along with the requests and
     * codes it has recorded.
     */
    protected static StandInServer server;

    /**
     * This is called from TestAlaskaApp.onCreate. The server starts only once, but its failing
     * switch is reset each time so one test's failures don't carry into the next.
     */
    public static synchronized StandInServer startServer() {
        if (server == null) {
            server = StandInServer.start();
        }
        server.setFailing(false);
        // each test wipes the app's storage but the profile singleton keeps its token: lists start over
        server.forgetServedFeeds();
        return server;
    }

    /** How many requests the server has received whose line contains the part. */
    public static long count(String part) {
        return server.requests().stream().filter(r -> r.contains(part)).count();
    }

    /** Runs the main looper until the condition holds, while network threads answer. */
    public static boolean await(BooleanSupplier condition) {
        // The deadline is 10 seconds. The method returns false on timeout or interrupt rather than
        // throwing, so callers must assert its result.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs the main-thread tasks posted so far. The sleep below gives background
            // network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
