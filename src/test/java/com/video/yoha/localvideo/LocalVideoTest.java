/*
 * Tests the local-video feature under Robolectric: scanning external storage into folders, the
 * database table of found videos, the folder screen and the local player. Scans are started
 * through a presenter, and their results arrive on the EventBus. The test registers itself,
 * collects each finished scan in a list guarded by its own lock, and waits for that list to grow
 * past its size before the scan. Fake videos are small files whose duration is registered with the
 * shadow metadata retriever. Screens are started from a host activity and then built from the
 * intent that activity recorded.
 */
package com.video.yoha.localvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.milavia.video.mvp.login.LoginActivity;
import com.milavia.video.mvp.main.videolist.localvideo.LocalVideoPresenter;
import com.milavia.video.mvp.main.videolist.localvideo.model.VideoFolder;
import com.milavia.video.mvp.main.videolist.localvideo.ui.LocalVideoPlayerActivity;
import com.milavia.video.mvp.main.videolist.localvideo.ui.VideoFolderActivity;
import com.simple.database.dao.provider.DaoProvider;
import com.syvano.dao.LocalVideoDao;
import com.syvano.localvideo.LocalVideo;
import com.syvano.localvideo.LocalVideoFolder;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class LocalVideoTest extends AppTestBase {

    /**
     * Written by onEvent and read by the test thread, so every access goes through this object's
     * lock.
     */
    private final List<VideoFolder> results = new ArrayList<>();

    /**
     * EventBus subscriber method. Only results with scanFinished set are kept, so progress events
     * sent during a scan never count as its result.
     */
    public synchronized void onEvent(VideoFolder folder) {
        if (folder.scanFinished) {
            results.add(folder);
        }
    }

    private synchronized int resultCount() {
        return results.size();
    }

    /**
     * Writes a 16-byte placeholder under external storage, creating missing parent folders first.
     * It sets the file's modification time and registers its duration with the shadow retriever,
     * so a duration lookup succeeds even though the bytes are not a real video.
     */
    private static File video(String dir, String name, long durationMs, long modified) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[16]);
        }
        f.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return f;
    }

    /**
     * Returns 0 when no folder of that name is in the result, which lets the tests assert that a
     * folder is absent as well as count its videos.
     */
    private static int count(VideoFolder result, String folderName) {
        for (LocalVideoFolder f : result.folders) {
            if (f.folderName.equals(folderName)) {
                return f.getVideoCount();
            }
        }
        return 0;
    }

    private VideoFolder scan() {
        return scan(new LocalVideoPresenter());
    }

    private VideoFolder scan(LocalVideoPresenter presenter) {
        // The count is taken before the scan starts, so only a result delivered after this call
        // satisfies the wait; the newest result is returned.
        int before = resultCount();
        presenter.startScan(RuntimeEnvironment.getApplication());
        assertTrue(await(() -> resultCount() > before));
        synchronized (this) {
            return results.get(results.size() - 1);
        }
    }

    @Test
    public void scanGroupsVideosAndKeepsTableInStepAfterDelete() throws Exception {
        video("WhatsApp/Media/WhatsApp Video", "a.mp4", 5000, 1000000L);
        File b = video("DCIM/Camera", "b.mp4", 6000, 2000000L);
        video("DCIM/Camera", "c.MOV", 7000, 3000000L);
        // This file has the same folder and duration as c.MOV, yet the counts below leave it out,
        // so only its extension can exclude it; c.MOV shows that an upper-case extension is still
        // counted.
        video("DCIM/Camera", "notes.txt", 7000, 3000000L);
        EventBus.getDefault().register(this);
        try {
            VideoFolder first = scan();
            // The video under WhatsApp/Media/WhatsApp Video is expected in a folder named WhatsApp
            // rather than one named after its last path segment.
            assertEquals(1, count(first, "WhatsApp"));
            assertEquals(2, count(first, "Camera"));
            // One table row per video found: a, b and c, but not the text file.
            assertEquals(3, DaoProvider.forClass(LocalVideoDao.class).query().list().size());

            // The delete must succeed, or the second scan would not see one fewer file.
            assertTrue(b.delete());
            VideoFolder second = scan();
            assertEquals(1, count(second, "Camera"));
            List<LocalVideo> rows = DaoProvider.forClass(LocalVideoDao.class).query().list();
            assertEquals(2, rows.size());
            // Every row left must point at an existing file, so the row for the deleted b has been
            // removed and not just hidden from the folder counts.
            for (LocalVideo row : rows) {
                assertTrue(row.file.exists());
            }
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this instance
            // subscribed while later tests run.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void aScanThatCouldNotListTheStorageLetsTheNextScanRun() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        video("DCIM/Camera", "a.mp4", 5000, 1000000L);
        // One presenter is used for both scans, so this checks that a failed listing does not
        // leave it unable to start the next scan.
        LocalVideoPresenter presenter = new LocalVideoPresenter();
        EventBus.getDefault().register(this);
        try {
            // a file where the storage folder should be: it can't be listed
            ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", "").toPath());
            // The unlistable storage still yields a finished result, with no Camera folder,
            // because scan() only returns once a new result arrives.
            assertEquals(0, count(scan(presenter), "Camera"));

            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            assertEquals(1, count(scan(presenter), "Camera"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Builds a Camera folder in memory with one file per duration, named v0, v1 and so on. Video i
     * gets the modification time 1000000 × (i + 1) ms, so later arguments are newer: folder(1000,
     * 2000, 3000) makes v2, of 3000 ms, the newest.
     */
    private static LocalVideoFolder folder(long... durations) throws Exception {
        LocalVideoFolder folder = new LocalVideoFolder("Camera", "DCIM/Camera");
        for (int i = 0; i < durations.length; i++) {
            File f = video("DCIM/Camera", "v" + i + ".mp4", durations[i], 1000000L * (i + 1));
            folder.addVideo(new LocalVideo(f.getAbsolutePath(), durations[i]), false);
        }
        return folder;
    }

    /**
     * A plain activity used only to start screens from; its shadow records each intent a start
     * call makes.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds the activity from the last intent the host started, so it must follow a start call on
     * host; getNextStartedActivity consumes that intent.
     */
    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void folderScreenListsVideosNewestFirst() throws Exception {
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        // Singapore was 7:30 ahead of UTC in 1970 and is 8 hours ahead now
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        try {
            LocalVideoFolder folder = folder(1000, 2000, 3000);
            VideoFolderActivity.start(host, folder);
            VideoFolderActivity activity = open(VideoFolderActivity.class);
            assertTrue(await(() -> activity.findViewById(R.id.video_recycler_view) != null));
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.video_recycler_view);
            assertEquals(3, list.getAdapter().getItemCount());
            List<?> items = ((com.syvano.list.adapter.BaseRecyclerAdapter<?, ?>) list.getAdapter()).getItems();
            // Newest first: v2 (3000 ms) is at position 0 and v0 (1000 ms) at position 2.
            assertEquals(3000, ((LocalVideo) items.get(0)).duration);
            assertEquals(1000, ((LocalVideo) items.get(2)).duration);
            // A RecyclerView binds no view holders until it is measured and laid out, so the list
            // is given a 1080×2000 size before position 0 is looked up.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            TextView duration = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.local_video_duration_tv);
            // 3000 ms is shown as "00:03". The zone's 1970 offset includes a half hour, so any
            // dependence of this text on the default zone would show up here.
            assertEquals("00:03", duration.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private LocalVideoPlayerActivity player(LocalVideoFolder folder, int position) {
        LocalVideoPlayerActivity.start(host, folder, position);
        return open(LocalVideoPlayerActivity.class);
    }

    @Test
    public void nextAtLastVideoClosesPlayer() throws Exception {
        // Position 1 is the last of two videos, so pressing next ends the player instead of
        // wrapping round to the first video.
        LocalVideoPlayerActivity activity = player(folder(1000, 2000), 1);
        activity.findViewById(R.id.next_video_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number by default. Comparing snapshots of
     * these threads before and after shows whether the player started or stopped a progress timer.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void playerFillsItsBufferBarAndLeavingStopsItsProgressTimer() throws Exception {
        // video() registers 5000 ms for this path; the copy below replaces the 16 placeholder
        // bytes with real media from the test server and keeps that registration.
        File clip = video("DCIM/Camera", "clip.mp4", 5000, 1000000L);
        try (InputStream in = new URL(server.baseUrl() + "media/video-0.mp4").openStream()) {
            Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        LocalVideoFolder folder = new LocalVideoFolder("Camera", "DCIM/Camera");
        folder.addVideo(new LocalVideo(clip.getAbsolutePath(), 5000), false);
        // Timer threads already alive, for example from earlier tests, are set aside so that only
        // a new one counts.
        Set<Thread> before = timers();
        LocalVideoPlayerActivity.start(host, folder, 0);
        ActivityController<LocalVideoPlayerActivity> player = Robolectric.buildActivity(
                LocalVideoPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // playback has begun once the progress timer ticks
        assertTrue(await(() -> {
            // Each poll advances the main looper by 50 ms so that posted playback callbacks and
            // progress updates get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !before.containsAll(timers());
        }));
        // a local file is all buffered: the buffered part fills the bar, whose scale is the duration in ms
        SeekBar bar = player.get().findViewById(R.id.play_progress);
        assertTrue(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // SeekBar's default max is 100, so a larger max shows the bar has been rescaled to the
            // clip's duration before the buffered part is compared with it.
            return bar.getMax() > 100 && bar.getSecondaryProgress() == bar.getMax();
        }));

        // Driving the lifecycle through to destroy is the step expected to cancel the timer. The
        // last wait passes once no timer thread beyond the "before" set is alive.
        player.pause().stop().destroy();

        assertTrue(await(() -> before.containsAll(timers())));
    }

    @Test
    public void postingLongVideoIsRefused() throws Exception {
        // 90 s is over the limit the tips string names, so a toast is shown and no screen is
        // started.
        LocalVideoPlayerActivity activity = player(folder(90 * 1000), 0);
        activity.findViewById(R.id.post_button).performClick();
        assertEquals(activity.getString(R.string.one_minute_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void postingShortVideoAsksForLoginFirst() throws Exception {
        // 30 s is within the limit, so posting goes on, and the next screen started is login.
        LocalVideoPlayerActivity activity = player(folder(30 * 1000), 0);
        activity.findViewById(R.id.post_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
