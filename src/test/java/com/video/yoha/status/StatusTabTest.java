/*
 * Drives the status tab in a Robolectric activity against AppTestBase's server and a status folder
 * on disk. Host adds the StatusFragment during setup. Helpers find the tag page that is shown, its
 * adapter and rows, and the tag bar, laying views out first so that view holders exist before
 * clicks. setUp empties the scanner's folder and resets the click throttle. The tests seed video
 * files with fake metadata, tap tags or buttons, and poll with await until the UI, the cache files
 * or the server's counters match.
 */
package com.video.yoha.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.EndlessRecyclerView;
import com.milavia.video.base.VideoBaseActivity;
import com.milavia.video.download.DownloadCache;
import com.milavia.video.mvp.main.videolist.status.StatusFragment;
import com.milavia.video.mvp.main.videolist.status.StatusTagFragment;
import com.milavia.video.mvp.main.videolist.status.scanner.WhatsAppStatusScanner;
import com.milavia.video.mvp.mainlist.video.cache.ProxyCacheProvider;
import com.milavia.video.utils.ClickThrottle;
import com.simple.database.dao.provider.DaoProvider;
import com.syvano.Feed;
import com.syvano.dao.WaStatusCategoryDao;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.storage.DirectoryHelper;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** The status tab: WhatsApp statuses, saving one, server tags with paging, sharing to WhatsApp. */
public class StatusTabTest extends AppTestBase {

    /** Plain screen hosting the status tab the way MainActivity does. */
    public static class Host extends VideoBaseActivity {
        /**
         * Created with the activity so tests can reach it as host.tab. PagedHost changes its
         * visibility hint before initViews adds it.
         */
        StatusFragment tab = new StatusFragment();

        @Override
        protected void initViews() {
            // The container needs an id for the fragment transaction, and commitNow attaches the
            // tab synchronously inside initViews.
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            getFragmentManager().beginTransaction().add(root.getId(), tab).commitNow();
        }
    }

    /** The tab as a page the pager does not show yet, as MainActivity starts on another tab. */
    public static class PagedHost extends Host {
        {
            // This runs in an instance initializer while the activity is constructed, so the hint
            // is set before initViews adds the fragment.
            tab.setUserVisibleHint(false);
        }
    }

    /**
     * The folder the scanner reads, taken from its private static statusDir field.
     */
    private File statuses;
    /**
     * share_count of the shared feed before the share. It is set in shareAndReturnAfter and
     * compared by the two share tests.
     */
    private int sharesBefore;

    @Before
    public void setUp() throws Exception {
        // ClickThrottle keeps the last tap of an earlier test, whose clock started over.
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // With the last tap time reset to zero, the shadow clock is moved a second beyond it
        // before any tap of this test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The path is read reflectively from the scanner, so the test files land where the tab
        // looks.
        Field dir = WhatsAppStatusScanner.class.getDeclaredField("statusDir");
        dir.setAccessible(true);
        statuses = new File((String) dir.get(null));
        // Clears files left by earlier tests, since the tests assert exact item counts.
        statuses.mkdirs();
        for (File f : statuses.listFiles()) {
            f.delete();
        }
    }

    /**
     * Writes a three-byte file with the given modification time and registers a 720 by 1280 video
     * size for its path with the shadow retriever. Files without this metadata are the ones the
     * tests call unreadable.
     */
    private File putStatus(String name, long modified) throws Exception {
        File f = new File(statuses, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        f.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return f;
    }

    /**
     * Several tag pages can be added at once with only one visible, so this returns the first one
     * that is not hidden. It returns null before the tab has added any page.
     */
    private static StatusTagFragment shownTag(Activity host) {
        for (Fragment f : host.getFragmentManager().getFragments()) {
            if (f instanceof StatusTagFragment && !f.isHidden()) {
                return (StatusTagFragment) f;
            }
        }
        return null;
    }

    /**
     * Null until a tag page is shown, which lets await poll on it.
     */
    private static BaseRecyclerAdapter<Feed, ?> list(Activity host) {
        StatusTagFragment tag = shownTag(host);
        return tag == null ? null : tag.getFeedAdapter();
    }

    /**
     * The list is laid out 20000 tall so that every row the tests use gets a view holder; rows not
     * laid out have none.
     */
    private static View row(Activity host, int position) {
        RecyclerView rv = shownTag(host).getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView tagBar(Activity host) {
        return host.findViewById(R.id.status_cate_recyclerview);
    }

    /**
     * Lays the bar out 4000 wide so the tapped tag has a holder, then clicks its view. Position 0
     * is the WhatsApp tag, as the restart test checks.
     */
    private static void tapTag(Activity host, int position) {
        RecyclerView bar = tagBar(host);
        bar.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 4000, 200);
        bar.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the tab, lists the server's tags as a language change does, and taps the first server tag. */
    private Host openServerTag() {
        // Waits for the first tag page before asking for tags. If that page never appears, the
        // later assert fails.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        await(() -> list(host) != null);
        host.tab.refreshTags();
        // More than one item means the server's tags have arrived beside the WhatsApp tag.
        assertTrue(await(() -> tagBar(host).getAdapter().getItemCount() > 1));
        tapTag(host, 1);
        // The page switch and its first load are asynchronous. The wait ends only when the shown
        // page is not the WhatsApp one and has rows.
        assertTrue(await(() -> shownTag(host) != null && !shownTag(host).isWhatsAppSelected()
                && list(host).getItemCount() > 0));
        return host;
    }

    @Test
    public void afterARestartTheWhatsAppTagIsFirstAndASecondTagCanBeSelected() {
        ActivityController<Host> first = Robolectric.buildActivity(Host.class).setup();
        // the first start caches the server's tags
        assertTrue(await(() -> DaoProvider.forClass(WaStatusCategoryDao.class).getDao().query(null, null, null, null).size() > 1));
        // The second activity below starts with the tags already stored in the database.
        first.pause().stop().destroy();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(await(() -> tagBar(host).getAdapter().getItemCount() > 1 && shownTag(host) != null));
        assertTrue(shownTag(host).isWhatsAppSelected());
        tapTag(host, 1);
        assertTrue(await(() -> shownTag(host) != null && !shownTag(host).isWhatsAppSelected() && list(host).getItemCount() > 0));
    }

    @Test
    public void aTabNotYetShownListsTheServersTagsFromTheStart() {
        // PagedHost marks the tab as not visible before it is added. The tag bar must still fill,
        // and exactly one tag page must be added.
        Host host = Robolectric.buildActivity(PagedHost.class).setup().get();
        assertTrue(await(() -> tagBar(host).getAdapter().getItemCount() > 1
                && host.getFragmentManager().getFragments().stream().filter(f -> f instanceof StatusTagFragment).count() == 1));
    }

    @Test
    public void tagsFarFromTheSelectedOneLeaveTheScreen() {
        // Tapping tag 2 and then tag 3 moves the selection two places from tag 1. After that the
        // first page must be removed from the fragment manager, not just hidden.
        Host host = openServerTag();
        StatusTagFragment first = shownTag(host);
        tapTag(host, 2);
        assertTrue(await(() -> shownTag(host) != first));
        tapTag(host, 3);
        assertTrue(await(() -> !first.isAdded()));
    }

    @Test
    public void whatsAppStatusesAreListedNewestFirst() throws Exception {
        // The times are 30, 10 and 20 seconds ago, written in mixed order, so the list must sort
        // by time with the newest first. note.txt must not appear, which leaves three items.
        long now = System.currentTimeMillis();
        File old = putStatus("old.mp4", now - 30000);
        File newest = putStatus("newest.mp4", now - 10000);
        File middle = putStatus("middle.mp4", now - 20000);
        new File(statuses, "note.txt").createNewFile();

        Host host = Robolectric.buildActivity(Host.class).setup().get();

        assertTrue(await(() -> list(host) != null && list(host).getItemCount() == 3));
        assertTrue(shownTag(host).isWhatsAppSelected());
        assertEquals(newest.getAbsolutePath(), list(host).getItem(0).fileUrl);
        assertEquals(middle.getAbsolutePath(), list(host).getItem(1).fileUrl);
        assertEquals(old.getAbsolutePath(), list(host).getItem(2).fileUrl);
    }

    @Test
    public void statusesAreListedWhenFewerThanFiveOfMoreFilesCanBeRead() throws Exception {
        long now = System.currentTimeMillis();
        // Four readable statuses one second apart, plus two empty files with no metadata. All four
        // readable ones must still be listed.
        for (int i = 0; i < 4; i++) {
            putStatus("s" + i + ".mp4", now - i * 1000);
        }
        new File(statuses, "unreadable1.mp4").createNewFile();
        new File(statuses, "unreadable2.mp4").createNewFile();

        Host host = Robolectric.buildActivity(Host.class).setup().get();

        assertTrue(await(() -> list(host) != null && list(host).getItemCount() == 4));
    }

    @Test
    public void savingAStatusCopiesItIntoTheSaveFolderAndMarksItSaved() throws Exception {
        File status = putStatus("friend.mp4", System.currentTimeMillis());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(await(() -> list(host) != null && list(host).getItemCount() == 1));
        Feed feed = list(host).getItem(0);
        View row = row(host, 0);

        row.findViewById(R.id.video_download_layout).performClick();

        // The save folder name is the share_app_name string plus "_Status_Saver". The copy must
        // keep the file name and its three bytes.
        File saved = new File(DirectoryHelper.getDirectory(host,
                host.getString(R.string.share_app_name) + "_Status_Saver"), status.getName());
        TextView label = row.findViewById(R.id.download_tv);
        // Waits for both the copied bytes and the row label changing to the downloaded text.
        assertTrue(await(() -> saved.length() == 3 && host.getString(R.string.downloaded).contentEquals(label.getText())));
        assertTrue(DownloadCache.getInstance().hasCache(feed));
    }

    @Test
    public void aServerTagListsItsVideosAndLoadsMore() {
        Host host = openServerTag();
        // The first page of a server tag holds ten feeds here.
        assertEquals(10, list(host).getItemCount());
        // a status may be an image
        list(host).getItem(0).type = "image";
        // Rebinding row 0 as an image must still give a row with a cover view.
        list(host).notifyItemChanged(0);
        assertNotNull(row(host, 0).findViewById(R.id.video_cover));

        ((EndlessRecyclerView) shownTag(host).getRecyclerView()).startLoadMore();

        assertTrue(await(() -> list(host).getItemCount() == 12));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/status/") && r.contains("/prev/")));
    }

    /** Taps share on the first server video (already downloaded) and returns from WhatsApp. */
    private Feed shareAndReturnAfter(Duration away) throws Exception {
        // Installs an enabled WhatsApp package with the shadow package manager, since the share
        // must go to that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        whatsApp.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        Host host = openServerTag();
        Feed feed = list(host).getItem(0);
        // Share count before the share, for the tests to compare against afterwards.
        sharesBefore = server.feedState(feed.id).optInt("share_count");
        View row = row(host, 0);
        // Writing three bytes at the proxy cache path of the feed's URL gives the video a cached
        // file. The sent intent must then carry an EXTRA_STREAM.
        File cached = ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl);
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[]{1, 2, 3});
        }

        row.findViewById(R.id.status_share_layout).performClick();

        // The share is started for a result, so the test waits for it here and answers it later
        // through receiveResult.
        assertTrue(await(() -> shadowOf(host).peekNextStartedActivityForResult() != null));
        Intent sent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The app times the trip with the wall clock.
        ShadowSystemClock.advanceBy(away);
        // Sleeps for the same span so that the real clock moves too, then delivers RESULT_OK as
        // the return from WhatsApp.
        Thread.sleep(away.toMillis());
        shadowOf(host).receiveResult(sent, Activity.RESULT_OK, null);
        return feed;
    }

    @Test
    public void aShareReturnedAfterAFewSecondsCountsOnTheServer() throws Exception {
        // 3500 ms away must count as a share, while the next test's 200 ms must not, so the app's
        // limit lies between them.
        Feed feed = shareAndReturnAfter(Duration.ofMillis(3500));
        assertTrue(await(() -> server.feedState(feed.id).optInt("share_count") == sharesBefore + 1));
    }

    @Test
    public void aShareReturnedAtOnceDoesNotCount() throws Exception {
        Feed feed = shareAndReturnAfter(Duration.ofMillis(200));
        // Runs pending main-thread work and waits half a second, so any share report would reach
        // the server before the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(sharesBefore, server.feedState(feed.id).optInt("share_count"));
    }

    @Test
    public void aServerVideoSavesToItsEnd() throws Exception {
        Host host = openServerTag();
        Feed feed = list(host).getItem(0);
        int downloads = server.feedState(feed.id).getInt("dl_count");
        View row = row(host, 0);
        TextView label = row.findViewById(R.id.download_tv);
        // a download that fails leaves the button ready to try again
        server.setFailing(true);
        row.findViewById(R.id.video_download_layout).performClick();
        assertTrue(await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return host.getString(R.string.download).contentEquals(label.getText());
        }));
        server.setFailing(false);
        // Moves the clock a second before the second tap on the same button.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        row.findViewById(R.id.video_download_layout).performClick();

        assertTrue(await(() -> {
            // FileDownloader hands its progress to the main thread a few milliseconds later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return host.getString(R.string.downloaded).contentEquals(label.getText());
        }));
        // The cached file must match, byte for byte, what the server serves at the feed's URL.
        try (InputStream in = new URL(feed.fileUrl).openStream()) {
            assertArrayEquals(in.readAllBytes(),
                    Files.readAllBytes(ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl).toPath()));
        }
        assertTrue(DownloadCache.getInstance().hasCache(feed));
        // dl_count grows by exactly one over both tries, so the failed try does not count.
        assertTrue(await(() -> server.feedState(feed.id).optInt("dl_count") == downloads + 1));
    }
}
