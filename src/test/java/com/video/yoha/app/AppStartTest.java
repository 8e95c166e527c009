/*
 * Checks the state start-up builds from the manifest, how UserProfileManager stores and reads back
 * a profile, that every request carries the os parameter and the device account's token, and that
 * an error body reaches the caller as a code and a label. Tests that use the network first wait
 * until the start-up account exists.
 */
package com.video.yoha.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.milavia.video.app.AlaskaApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvano.Feed;
import com.syvano.Profile;
import com.syvano.ValueItem;
import com.syvano.api.FeedActionApi;
import com.syvano.api.FeedApi;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Jobs 1 to 3: the app start, the device account and the decoration of every request. */
public class AppStartTest extends AppTestBase {

    @Test
    public void startUpRunsFromTheManifest() {
        // The check also holds for a subclass of AlaskaApp, such as the test application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AlaskaApp);
        // These checks rely on start-up having set up the image loader, the downloader's context
        // and a default crash handler.
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(FileDownloadHelper.getAppContext());
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void storedProfileReadsBackWithTokenAndCounts() throws Exception {
        UserProfileManager manager = UserProfileManager.getInstance();
        manager.updateProfile(new JSONObject()
                .put("id", "u9").put("token", "t9").put("account_type", "sms").put("fans_count", 3));
        manager.setAvatar("http://a.example/me.png");
        // A negative follow count is expected to be stored and read back as 0, both in the profile
        // and in the stored JSON.
        manager.setFollowCount(-2);
        Profile profile = manager.getCurrentProfile();
        assertEquals("t9", manager.getToken());
        assertEquals("u9", manager.getUserId());
        assertEquals(3, profile.fansCount);
        assertEquals(0, profile.followCount);
        JSONObject stored = new JSONObject(manager.getString("sms", "{}"));
        assertEquals(0, stored.getInt("follow_count"));
        assertEquals("http://a.example/me.png", stored.getString("avatar"));
        assertTrue(manager.isSmsLoggedIn());
        // Clears the SMS profile again so the profile singleton does not carry this account into
        // later tests.
        manager.clearSms();
    }

    @Test
    public void deviceAccountTokenAuthorisesLaterCalls() {
        assertTrue(await(() -> UserProfileManager.getInstance().isLoggedIn()));
        String token = UserProfileManager.getInstance().getToken();
        // The server maps the token the client holds back to the same user id.
        assertEquals(UserProfileManager.getInstance().getUserId(), server.userIdOfToken(token));
        AtomicReference<Integer> count = new AtomicReference<>();
        new FeedApi().fetchFeedsByFilter("trending", "", "next", 0, (error, feeds) -> count.set(feeds.size()));
        assertTrue(await(() -> count.get() != null));
        // The last recorded request is the feed call; its recorded line holds the path and query,
        // and ends with the Authorization header using the "HIN" scheme.
        String request = server.requests().get(server.requests().size() - 1);
        assertTrue(request, request.contains("/v1/feeds/") && request.contains("os=android")
                && request.endsWith("Authorization: HIN " + token));
    }

    @Test
    public void errorBodyReachesTheCallerAsCodeAndMessage() {
        assertTrue(await(() -> UserProfileManager.getInstance().isLoggedIn()));
        Feed missing = Feed.create();
        missing.id = "no-such-feed";
        AtomicReference<ValueItem> error = new AtomicReference<>();
        // There is no feed with this id, so the server answers with an error body, which must
        // reach the callback as code 82001 with a non-empty label.
        new FeedActionApi().reportFeed(missing, "spam", (item, ok) -> error.set(item));
        assertTrue(await(() -> error.get() != null));
        assertEquals(82001, error.get().code);
        assertTrue(error.get().label.length() > 0);
    }
}
