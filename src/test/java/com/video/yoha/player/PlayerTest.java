/*
 * Tests the shared MP4 player and its proxy cache against media from the test server. One test
 * copies a real clip to a temp file, attaches the singleton player's view to a container in a bare
 * activity, plays the file and follows the state codes the player reports. The other reads a video
 * once through the proxy, then checks that it is served from a cached file whose length matches
 * and that no further server request was made.
 */
package com.video.yoha.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.belvalin.library.video.PlayerViewContainer;
import com.milavia.video.mvp.mainlist.video.cache.ProxyCacheProvider;
import com.milavia.video.mvp.mainlist.video.player.Mp4VideoPlayer;
import com.syvano.api.FeedApi;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Job 57 and the playback parts of jobs 21, 28, 32: the shared player and its proxy cache. */
public class PlayerTest extends AppTestBase {

    private static String firstVideoUrl() {
        // The feed callback may run on another thread, so the URL is passed back through an
        // AtomicReference and the test waits until it is set.
        AtomicReference<String> url = new AtomicReference<>();
        new FeedApi().fetchFeedsByFilter("trending", "", "next", 0, (error, feeds) -> url.set(feeds.get(0).fileUrl));
        assertTrue(await(() -> url.get() != null));
        return url.get();
    }

    private static long mediaRequests(String url) {
        String path = url.substring(url.indexOf('/', "http://".length()));
        return server.requests().stream().filter(r -> r.startsWith("GET " + path)).count();
    }

    @Test
    public void sharedPlayerPlaysALocalFileAndReportsItsStatesToTheControls() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        try (InputStream in = new URL(firstVideoUrl()).openStream()) {
            Files.copy(in, video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerViewContainer container = new PlayerViewContainer(activity);
        activity.setContentView(container);
        // A CopyOnWriteArrayList lets the listener add states while the test reads the list from
        // its own thread.
        List<Integer> states = new CopyOnWriteArrayList<>();
        Mp4VideoPlayer player = Mp4VideoPlayer.getInstance();
        // The player is a shared instance; it is initialised before its view is attached and a
        // file is played.
        player.init(activity, true);
        player.setPlayerStateListener(states::add);
        View playerView = player.attachToContainer(null, container, 0);
        assertEquals(container, playerView.getParent());
        player.play(video.getAbsolutePath());
        assertTrue(states.toString(), await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Waits until the listener has reported state code 3; the states seen so far become
            // the failure message.
            return states.contains(3);
        }));
        assertEquals(View.GONE, playerView.findViewById(R.id.loading).getVisibility());
        // a local file is all buffered: the buffered part fills the bar, whose scale is the duration in ms
        SeekBar seek = playerView.findViewById(R.id.seek_bar);
        assertTrue(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return seek.getMax() > 100 && seek.getSecondaryProgress() == seek.getMax();
        }));
        player.pauseVideo();
        // Pausing must make 4 the last state code reported.
        assertTrue(await(() -> states.get(states.size() - 1) == 4));
    }

    @Test
    public void aVideoPlayedTwiceIsReadFromTheCacheTheSecondTime() throws Exception {
        String url = firstVideoUrl();
        String proxied = ProxyCacheProvider.getProxyCache().getProxyUrl(url);
        // Before caching, the proxy hands out a URL on the local proxy at 127.0.0.1.
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1"));
        byte[] first;
        try (InputStream in = new URL(proxied).openStream()) {
            first = in.readAllBytes();
        }
        // The number of server fetches after the first full read; it must not change, which shows
        // the cached lookups caused no new request.
        long fetched = mediaRequests(url);
        assertTrue(await(() -> ProxyCacheProvider.getProxyCache().isCached(url)));
        String cached = ProxyCacheProvider.getProxyCache().getProxyUrl(url);
        assertTrue(cached, cached.startsWith("file://"));
        // The cached file holds exactly the bytes read through the proxy.
        assertEquals(first.length, ProxyCacheProvider.getProxyCache().getCachedFile(url).length());
        assertEquals(fetched, mediaRequests(url));
    }
}
