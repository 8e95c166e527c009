/*
 * Checks the feed list fragments against the server: trending paging and its cursor, the follow
 * tab with and without followed feeds, the tag page and its cached reopening, and a failed first
 * load. Fragments are hosted in plain activities through host, and rows are read from their feed
 * adapters. Request counts taken before an action keep the checks independent of requests made
 * earlier. One test logs in through the login screen, and logOut calls clearSms on the profile
 * manager after every test.
 */
package com.video.yoha.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.milavia.video.mvp.login.LoginActivity;
import com.milavia.video.mvp.main.tag.TagFeedsActivity;
import com.milavia.video.mvp.main.videolist.BaseFeedsFragment;
import com.milavia.video.mvp.main.videolist.follow.MyFollowNewsFragment;
import com.milavia.video.mvp.main.videolist.trending.TrendingVideoFragment;
import com.syvano.CateTag;
import com.syvano.Feed;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class FeedListsTest extends AppTestBase {

    private static <F extends Fragment> F host(F fragment) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow adds the fragment to a fully set-up activity's content view immediately, so
        // its view exists when this returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static List<Feed> items(BaseFeedsFragment f) {
        return f.getFeedAdapter().getItems();
    }

    @Test
    public void trendingShowsServerFeedsAndScrollToEndLoadsNextPage() {
        TrendingVideoFragment f = host(TrendingVideoFragment.newInstance());
        assertTrue(await(() -> items(f).size() == 10));
        // The cursor is the seqId of the tenth feed. Scrolling far past the end must send exactly
        // one prev request carrying that cursor as read_tag.
        long cursor = items(f).get(9).seqId;

        f.getEndlessRecyclerView().scrollBy(0, 100000);

        assertTrue(await(() -> items(f).size() == 20));
        assertEquals(1, count("trending/prev/?read_tag=" + cursor));
        Set<String> ids = new HashSet<>();
        for (Feed feed : items(f)) {
            assertTrue(feed.trending);
            ids.add(feed.id);
        }
        // All 20 feeds are trending and their ids are distinct, so the second page repeated none
        // of the first.
        assertEquals(20, ids.size());
    }

    @Test
    public void followTabWithoutFollowsShowsEmptyViewWithDiscoverButtonAndDoesNotRefresh() {
        long before = count("timeline");
        MyFollowNewsFragment f = host(MyFollowNewsFragment.newInstance());
        TextView tips = (TextView) f.getView().findViewById(R.id.empty_tips_text);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_following_yet), tips.getText().toString());
        settle();
        // The timeline request count must be unchanged after settling, so the empty tab made no
        // refresh request.
        assertEquals(before, count("timeline"));
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.discover_btn).getVisibility());
        assertEquals(0, items(f).size());
    }

    @Test
    public void followTabWithFollowsKeepsItsFeedsShownWhenARefreshFails() {
        // The app's existing login must be in place first. The login screen then selects the
        // second area in the spinner and a phone number, and the SMS code is read from the server
        // once it has issued one.
        assertTrue(await(() -> UserProfileManager.getInstance().isLoggedIn()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Spinner) login.findViewById(R.id.spinner_login_select_area)).setSelection(1);
        ((EditText) login.findViewById(R.id.et_login_phone_num)).setText("9876500001");
        login.findViewById(R.id.get_verified_code).performClick();
        assertTrue(await(() -> server.lastSmsCode("919876500001") != null));
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(server.lastSmsCode("919876500001"));
        login.findViewById(R.id.btn_login_land).performClick();
        assertTrue(await(login::isFinishing));
        MyFollowNewsFragment f = host(MyFollowNewsFragment.newInstance());
        // After login, the tab shows ten feeds for this account.
        assertTrue(await(() -> items(f).size() == 10));

        server.setFailing(true);
        long before = count("timeline/next/");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh);
        f.startRefresh();
        // The refresh request must have been sent and the indicator stopped while the server
        // fails. The ten earlier feeds must stay, and the empty tips view, if present, must be
        // hidden.
        assertTrue(await(() -> count("timeline/next/") > before && !swipe.isRefreshing()));
        assertEquals(10, items(f).size());
        assertTrue(f.getView().findViewById(R.id.empty_tips_text) == null
                || !f.getView().findViewById(R.id.empty_tips_text).isShown());
    }

    @After
    public void logOut() {
        UserProfileManager.getInstance().clearSms();
    }

    @Test
    public void tagPageListsOnlyThatTagsFeeds() throws Exception {
        // The tag id comes from the first feed of a trending list fetched over plain HTTP.
        String tagId = firstTagOf("v1/feeds//trending/next/");
        long before = count(tagId + "/fresh/next/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagFeedsActivity.class)
                .putExtra("tag", new CateTag(tagId, "Funny"));
        Activity activity = Robolectric.buildActivity(TagFeedsActivity.class, intent).setup().get();
        // The title shows the tag's name, every shown feed carries that tag, and exactly one
        // fresh/next request went out for it.
        assertEquals("Funny", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        BaseFeedsFragment f = tagFragment(activity);
        for (Feed feed : items(f)) {
            assertEquals(tagId, feed.getCategoryTag());
        }
        assertEquals(before + 1, count(tagId + "/fresh/next/"));
    }

    @Test
    public void tagPageReopenedSoonShowsCachedRowsWithoutRequest() throws Exception {
        String tagId = firstTagOf("v1/feeds//trending/next/");
        long before = count(tagId + "/fresh/next/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagFeedsActivity.class)
                .putExtra("tag", new CateTag(tagId, "Funny"));
        Activity first = Robolectric.buildActivity(TagFeedsActivity.class, intent).setup().get();
        int shown = items(tagFragment(first)).size();

        Activity again = Robolectric.buildActivity(TagFeedsActivity.class, intent).setup().get();
        // The second screen shows the same row count as the first. After settling, only the first
        // opening's request is counted, so the reopened page used cached rows.
        assertEquals(shown, items(tagFragment(again)).size());
        settle();
        assertEquals(before + 1, count(tagId + "/fresh/next/"));
    }

    @Test
    public void failedRefreshLeavesListEmptyWithEmptyView() {
        long before = count("trending/next/");
        server.setFailing(true);
        // With the server failing from the start, the first request completes and the indicator
        // stops, yet no rows appear and the empty tips view is visible.
        TrendingVideoFragment f = host(TrendingVideoFragment.newInstance());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh);
        assertTrue(await(() -> count("trending/next/") > before && !swipe.isRefreshing()));
        assertEquals(0, items(f).size());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.empty_tips_text).getVisibility());
    }

    /** Lets posted work and any network answers run for a while. */
    private static void settle() {
        // The deadline is wall-clock time 1500 ms from now, and the condition stays false until
        // then, so work that await lets run meanwhile gets that long.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The tag page's list once it shows rows. */
    private static BaseFeedsFragment tagFragment(Activity activity) {
        // Waits until the layout holds the fragment, it has an adapter and it shows at least one
        // row, then looks the fragment up again to return it.
        assertTrue(await(() -> {
            BaseFeedsFragment f = (BaseFeedsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_layout);
            return f != null && f.getFeedAdapter() != null && items(f).size() > 0;
        }));
        return (BaseFeedsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    private static String firstTagOf(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            // Reads the whole body at once, then walks feeds[0].category.tags[0].id; an empty list
            // or a missing field throws a JSONException.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new JSONObject(body).getJSONArray("feeds").getJSONObject(0)
                    .getJSONObject("category").getJSONArray("tags").getJSONObject(0).getString("id");
        }
    }
}
