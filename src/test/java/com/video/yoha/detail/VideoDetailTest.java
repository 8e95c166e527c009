/*
 * Exercises the video detail screen against the server. Feeds are fetched over HTTP, parsed, and
 * handed to the screen in a FeedCardModel with a start position; alternatively, the screen is
 * reached by tapping a trending card or a video on the profile. Results are checked on the page
 * views, on shared Feed objects and lists, and in the server's feed state. Every screen built here
 * is recorded in opened and taken down after the test unless it is already destroyed. Helpers
 * advance the main looper's clock so that posted and timed work runs.
 */
package com.video.yoha.detail;

import static com.video.yoha.comment.CommentsTest.call;
import static com.video.yoha.comment.CommentsTest.click;
import static com.video.yoha.comment.CommentsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.library.video.DogPlayerView;
import com.like.LikeButton;
import com.milavia.video.events.FeedCardModel;
import com.milavia.video.mvp.detail.DetailAdapter;
import com.milavia.video.mvp.detail.DetailViewHolder;
import com.milavia.video.mvp.detail.VideoDetailActivity;
import com.milavia.video.mvp.main.videolist.trending.TrendingVideoFragment;
import com.milavia.video.mvp.usercenter.ProfileActivity;
import com.syvano.Feed;
import com.syvano.json.parser.FeedListParser;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class VideoDetailTest extends AppTestBase {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Screens already destroyed during a test are skipped, so the lifecycle is not run on
            // them a second time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private <A extends Activity> A show(Class<A> screen, Intent intent) {
        // Runs the screen through its full setup and records its controller for closeScreens; a
        // null intent is passed through to the builder as it is.
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static List<Feed> feeds(String path, String token) throws Exception {
        // Turns the JSON list returned for the path into Feed objects using the app's own parser.
        return new FeedListParser().parseFeeds(call("GET", path, token, null));
    }

    private VideoDetailActivity open(List<Feed> feeds, int position) {
        // Starts the detail screen from a throwaway activity, with the feeds and the start
        // position wrapped in a FeedCardModel whose other two arguments are fixed test values. The
        // intent that call launched is then built into the real screen.
        VideoDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "test",
                new FeedCardModel(7, feeds, "detail-test", position));
        return openStarted();
    }

    /** Builds the screen that the app has just started. */
    private <A extends Activity> A openStarted(Class<A> screen) {
        // Takes the next intent the app started, so this must follow directly after the action
        // that started the screen. Another 500 ms of looper time lets the new screen's posted work
        // run.
        A activity = show(screen, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private VideoDetailActivity openStarted() {
        return openStarted(VideoDetailActivity.class);
    }

    /** Shows the trending list and taps its card at the position, which opens the detail screen. */
    private TrendingVideoFragment tapTrendingCard(int position) throws Exception {
        TrendingVideoFragment list = TrendingVideoFragment.newInstance();
        show(Activity.class, null).getFragmentManager().beginTransaction()
                .add(android.R.id.content, list).commitNow();
        // The list must hold its first 10 cards before scrolling. The target row is scrolled into
        // view, and one second of looper time lays it out so its view holder exists to be tapped.
        assertTrue(await(() -> list.getFeedAdapter().getItemCount() == 10));
        list.getEndlessRecyclerView().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(list.getEndlessRecyclerView().findViewHolderForAdapterPosition(position).itemView);
        return list;
    }

    /** Runs the main looper with its clock going, as the player needs, until the condition holds. */
    private static boolean awaitPlaying(BooleanSupplier condition) {
        return await(() -> {
            // Each poll advances 50 ms, so the player's timed work moves forward in small steps
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static RecyclerView.ViewHolder holder(VideoDetailActivity activity, int position) {
        // Returns null when the page at that position has no view holder, for example when it is
        // not laid out.
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void openingShowsThatFeed() throws Exception {
        String token = login("919800000201").getString("token");
        List<Feed> list = feeds("v1/feeds/ta/trending/next/", token);
        VideoDetailActivity activity = open(list, 2);

        // Opening at position 2 must bind that feed's title and user name into the page at that
        // position.
        TextView title = (TextView) holder(activity, 2).itemView.findViewById(R.id.title_tv);
        TextView user = (TextView) holder(activity, 2).itemView.findViewById(R.id.user_name_tv);
        assertEquals(list.get(2).title, title.getText().toString());
        assertEquals(list.get(2).user.name, user.getText().toString());
    }

    @Test
    public void likeReachesServerAndFailedUnlikeReverts() throws Exception {
        String token = login("919800000202").getString("token");
        List<Feed> list = feeds("v1/feeds/te/trending/next/", token);
        String id = list.get(0).id;
        // The server count is read before the tap, so the +1 check does not depend on earlier
        // tests.
        int favs = server.feedState(id).getInt("fav_count");
        VideoDetailActivity activity = open(list, 0);
        LikeButton like = (LikeButton) holder(activity, 0).itemView.findViewById(R.id.like_button);

        click(like);
        assertTrue(await(() -> server.feedState(id).optInt("fav_count") == favs + 1));
        // Both the shared Feed object and the button must show the like.
        assertTrue(await(() -> list.get(0).favorited) && like.isLiked());

        server.setFailing(true);
        // With the server failing, the second tap turns the button off at once. The failed request
        // then turns it back on and shows a toast, and the server count stays at favs + 1.
        click(like);
        assertFalse(like.isLiked());
        assertTrue(await(like::isLiked));
        assertEquals("Failed to like the video.", ShadowToast.getTextOfLatestToast());
        assertEquals(favs + 1, server.feedState(id).getInt("fav_count"));
    }

    @Test
    public void deletingOwnVideoFromTheProfileRemovesItThereAndOnTheServer() throws Exception {
        JSONObject me = login("919876500001");
        ProfileActivity.start(show(Activity.class, null), UserProfileManager.getInstance().getCurrentProfile());
        // The logged-in user's profile screen lists their videos; the first one is tapped to open
        // it in the detail screen.
        RecyclerView grid = openStarted(ProfileActivity.class).findViewById(R.id.recycler_view);
        BaseRecyclerAdapter<?, ?> videos = (BaseRecyclerAdapter<?, ?>) grid.getAdapter();
        assertTrue(await(() -> videos.getItemCount() > 0));
        Feed feed = (Feed) videos.getItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        VideoDetailActivity activity = openStarted();

        // On the user's own video, the report icon brings up a confirm dialog, and its positive
        // button deletes the video.
        click(holder(activity, 0).itemView.findViewById(R.id.report_imageview));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> server.feedState(feed.id).optBoolean("deleted")));
        assertTrue(await(activity::isFinishing));
        // Checking the grid's own item list shows that the profile screen dropped the video, not
        // only the server.
        assertFalse(videos.getItems().contains(feed));
        String left = call("GET", "v1/users/" + me.getString("id") + "/feeds/", me.getString("token"), null).toString();
        assertFalse(left.contains("\"" + feed.id + "\""));
    }

    @Test
    public void reportHidesTheFeed() throws Exception {
        String token = login("919800000203").getString("token");
        List<Feed> list = feeds("v1/feeds/ta/trending/next/", token);
        Feed reported = list.get(1);
        VideoDetailActivity activity = open(list, 1);

        click(holder(activity, 1).itemView.findViewById(R.id.report_imageview));
        // Submitting the report dialog sends the report for the feed shown at position 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_flag_submit));

        DetailAdapter adapter = (DetailAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        // The detail adapter's items must lose the feed, the shared Feed object must be flagged
        // reported, and the server's reports for the feed must hold the Spam or advertising
        // reason.
        assertTrue(await(() -> !adapter.getItems().contains(reported)));
        assertTrue(reported.reported);
        assertTrue(server.feedState(reported.id).getJSONArray("reports").toString().contains("Spam or advertising"));
    }

    @Test
    public void aReportAnsweredAfterTheScreenIsRecreatedFailsNoHandler() throws Exception {
        String token = login("919800000207").getString("token");
        List<Feed> list = feeds("v1/feeds/te/trending/next/", token);
        Feed reported = list.get(1);
        VideoDetailActivity activity = open(list, 1);
        // The controller of the screen just opened is the last one show recorded.
        ActivityController<?> screen = opened.get(opened.size() - 1);

        click(holder(activity, 1).itemView.findViewById(R.id.report_imageview));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_flag_submit));
        screen.recreate(); // the new screen has no feed list: the list went with the sticky start parameters

        // The report's answer is handled after the recreate. The shared Feed is still marked
        // reported, and no log under the Event tag carries a throwable.
        assertTrue(await(() -> reported.reported));
        assertTrue(ShadowLog.getLogsForTag("Event").stream().noneMatch(log -> log.throwable != null));
    }

    @Test
    public void cancellingTheShareDownloadIsTrackedOnlyByItsButton() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // A package under that name is registered in the shadow package manager before sharing, so
        // it counts as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        String token = login("919800000208").getString("token");
        List<Feed> list = feeds("v1/feeds/ta/trending/next/", token);
        server.setFailing(true); // the video does not load, so sharing downloads it first
        VideoDetailActivity activity = open(list, 0);

        click(holder(activity, 0).itemView.findViewById(R.id.share_tv));
        // Opening the share flow, which shows the download dialog, must log no cancel_share event
        // under the Analytics tag; only the dialog's cancel control logs one.
        assertFalse(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("cancel_share")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("cancel_share")));
    }

    @Test
    public void aLikeKeepsTheVideoInTheTrendingListWithTheNewCount() throws Exception {
        login("919800000204");
        TrendingVideoFragment list = tapTrendingCard(1);
        // The feed is read from the trending list before the detail screen opens, so the later
        // checks see how the list's own item changed.
        Feed feed = list.getFeedAdapter().getItem(1);
        int favs = server.feedState(feed.id).getInt("fav_count");
        VideoDetailActivity activity = openStarted();

        click(holder(activity, 1).itemView.findViewById(R.id.like_button));

        assertTrue(await(() -> server.feedState(feed.id).optInt("fav_count") == favs + 1));
        assertTrue(await(() -> feed.favorited));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the redrawn row is laid out
        // The list keeps all 10 cards with the liked feed still at position 1, and that row shows
        // favs + 1; for example, 41 after 40.
        assertEquals(10, list.getFeedAdapter().getItemCount());
        assertEquals(feed, list.getFeedAdapter().getItem(1));
        View row = list.getEndlessRecyclerView().findViewHolderForAdapterPosition(1).itemView;
        assertEquals(String.valueOf(favs + 1), ((TextView) row.findViewById(R.id.video_like_count_tv)).getText().toString());
    }

    @Test
    public void afterTheNextPageArrivesTheShownPageIsTheOneThatPlaysAndIsLiked() throws Exception {
        login("919800000205");
        // Card 9 is the last of the first ten, so the detail screen opens on the last page loaded
        // so far.
        TrendingVideoFragment list = tapTrendingCard(9);
        VideoDetailActivity activity = openStarted();
        RecyclerView pages = (RecyclerView) activity.findViewById(R.id.recyclerview);
        DetailAdapter adapter = (DetailAdapter) pages.getAdapter();

        // Scrolling the trending list past its end loads the next page, and the detail adapter
        // must grow to 20, so it follows the list's pages.
        list.getEndlessRecyclerView().scrollBy(0, 100000);
        assertTrue(await(() -> adapter.getItemCount() == 20));
        // the shown page, bound again with the new page, waits paused until it is tapped
        DetailViewHolder nine = (DetailViewHolder) holder(activity, 9);
        assertTrue(awaitPlaying(() -> nine.getPlayerView().isPaused()));
        click(nine.itemView);
        assertTrue(awaitPlaying(() -> nine.getPlayerView().isPlaying()));
        // A tap starts page 9 playing. The pager then moves to page 10, which must start playing
        // without a tap.
        pages.smoothScrollToPosition(10);

        assertTrue(awaitPlaying(() -> holder(activity, 10) != null
                && ((DetailViewHolder) holder(activity, 10)).getPlayerView().isPlaying()));
        Feed shown = (Feed) adapter.getItem(10);
        int favs = server.feedState(shown.id).getInt("fav_count");
        // The like on page 10 must reach the feed at adapter position 10 and update that page's
        // like count, showing that the page on screen is bound to that feed.
        click(holder(activity, 10).itemView.findViewById(R.id.like_button));
        assertTrue(await(() -> server.feedState(shown.id).optInt("fav_count") == favs + 1));
        TextView count = (TextView) holder(activity, 10).itemView.findViewById(R.id.like_tv);
        assertTrue(await(() -> String.valueOf(favs + 1).contentEquals(count.getText())));
    }

    @Test
    public void fullScreenButtonAndBackOutOfIt() throws Exception {
        String token = login("919800000206").getString("token");
        VideoDetailActivity activity = open(feeds("v1/feeds/ta/trending/next/", token), 0);
        DogPlayerView player = ((DetailViewHolder) holder(activity, 0)).getPlayerView();
        // The player's original parent is kept to check that leaving full screen puts the player
        // back there.
        ViewGroup container = (ViewGroup) player.getParent();

        click(player.findViewById(R.id.fullscreen_button));
        // Full screen places the player in a container directly under the window's content view
        // and requests landscape.
        assertTrue(player.isFullScreen());
        assertEquals(activity.findViewById(android.R.id.content), player.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The first back press only leaves full screen, restoring the parent and portrait, without
        // finishing; the second back press finishes the screen.
        activity.onBackPressed();
        assertFalse(player.isFullScreen());
        assertEquals(container, player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
