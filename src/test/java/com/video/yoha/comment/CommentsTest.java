/*
 * Drives the comments screen against the server. Helpers log in by SMS, fetch a feed id and post
 * comments over plain HTTP; each test then opens the screen for a feed and reads the list
 * adapter's rows through reflection. Paging, replying, a failed-then-retried post and deleting are
 * checked both on screen and on the server. Taps go through click, which first resets the app's
 * shared double-tap timestamp, and every screen opened is torn down after each test.
 * VideoDetailTest reuses the static helpers.
 */
package com.video.yoha.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.milavia.video.mvp.comment.CommentsActivity;
import com.milavia.video.mvp.comment.CommentsListFragment;
import com.milavia.video.mvp.comment.adapter.CommentListAdapter;
import com.milavia.video.utils.ClickThrottle;
import com.syvano.Comment;
import com.syvano.Feed;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CommentsTest extends AppTestBase {

    /** A plain HTTP call to the stand-in server, for test set-up and checks. */
    public static JSONObject call(String method, String path, String token, String body) throws Exception {
        // The path is appended directly to the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            // When a token is given, it goes in the Authorization header behind a fixed prefix.
            c.setRequestProperty("Authorization", "HIN " + token);
        }
        if (body != null) {
            // setDoOutput must be set before getOutputStream, or the connection refuses to take a
            // body; the body is sent as UTF-8.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the scanner return the whole body as one token.
            // getInputStream throws for an error status, so a failed call surfaces as an
            // IOException rather than as a JSON error body.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Logs in by SMS through the server and stores the profile as the app does; returns it. */
    public static JSONObject login(String phone) throws Exception {
        // Login takes three steps. A device sign-up returns a token, that token requests an SMS
        // code for the phone, and a second sign-up carrying the code the server issued returns the
        // logged-in profile.
        String device = call("POST", "v1/users/", null, "{\"user_info\":{\"source\":\"android\"}}").getString("token");
        call("POST", "v2/users/mine/sms/", device, "{\"account_type\":\"sms\",\"account_id\":\"" + phone + "\"}");
        JSONObject profile = call("POST", "v1/users/", null, "{\"user_info\":{\"source\":\"sms\",\"source_uid\":\""
                + phone + "\",\"code\":\"" + server.lastSmsCode(phone) + "\"}}");
        // Storing the profile makes the app itself act as this user, so screens opened afterwards
        // use its token.
        UserProfileManager.getInstance().updateProfile(profile);
        return profile;
    }

    public static String firstFeedId(String token) throws Exception {
        // Takes the first feed of the ta trending list; getJSONObject(0) throws if that list is
        // empty.
        return call("GET", "v1/feeds/ta/trending/next/", token, null).getJSONArray("feeds").getJSONObject(0).getString("id");
    }

    /** Taps a view; the app's double-tap guard keeps its last tap time across tests, so it is cleared. */
    public static void click(View view) throws Exception {
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // setLong on null works only because lastClickTime is static. One second of main looper
        // time then passes before the tap is performed.
        last.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Every screen a test opens, so that closeScreens can take each one down the lifecycle
     * afterwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private CommentsActivity open(String feedId, int commentCount) {
        Feed feed = Feed.create();
        feed.id = feedId;
        feed.commentCount = commentCount;
        // Starts the screen the way the app does. CommentsActivity.start is called from a
        // throwaway activity, the intent it launched is taken from the application, and the real
        // screen is built from that intent. The method returns once the refresh indicator is gone.
        CommentsActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), feed, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class, next).setup();
        opened.add(controller);
        CommentsActivity activity = controller.get();
        assertTrue(await(() -> activity.findViewById(R.id.refresh_loading).getVisibility() == View.GONE));
        return activity;
    }

    private static List<Comment> rows(Activity activity) {
        Object fragment = activity.getFragmentManager().findFragmentById(R.id.fl_comment_container);
        try {
            // Reads the private commentAdapter of the fragment in the comment container. A missing
            // field or a failed access becomes an IllegalStateException, so the test fails at
            // once.
            Field field = CommentsListFragment.class.getDeclaredField("commentAdapter");
            field.setAccessible(true);
            return ((CommentListAdapter) field.get(fragment)).getItems();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(Activity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.et_comment_content)).setText(text);
        click(activity.findViewById(R.id.btn_send_comment));
    }

    @Test
    public void commentsLoadInPages() throws Exception {
        String token = login("919800000101").getString("token");
        String feedId = firstFeedId(token);
        int before = server.feedState(feedId).getInt("comment_count");
        for (int i = 0; i < 22; i++) {
            call("POST", "v1/feeds/" + feedId + "/comments/", token, "{\"content\":\"page test " + i + "\"}");
        }
        int total = before + 22;
        // The feed is opened with the server's earlier count plus the 22 new comments, so total is
        // the row count expected once every page has loaded.
        CommentsActivity activity = open(feedId, total);
        // Only part of the list is shown at first: 21 rows, with the row at index 20 having type
        // -1.
        assertEquals(21, rows(activity).size());
        assertEquals(-1, rows(activity).get(20).type);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertTrue(await(() -> {
            // Each poll scrolls to the current last row, which can bring in the next page, until
            // the row count reaches total.
            list.scrollToPosition(rows(activity).size() - 1);
            return rows(activity).size() == total;
        }));
        // A later page must have been requested with a read_tag cursor.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/comments/?read_tag=")));
    }

    @Test
    public void replyAppearsWithItsParent() throws Exception {
        String token = login("919800000102").getString("token");
        String feedId = firstFeedId(token);
        JSONObject other = login("919800000103");
        // A second user posts the parent, so the reply goes to someone else's comment. Logging the
        // first user in again afterwards makes that user current in the app, while the earlier
        // token stays in use for HTTP checks.
        String parentId = call("POST", "v1/feeds/" + feedId + "/comments/", other.getString("token"),
                "{\"content\":\"parent here\"}").getJSONObject("comment").getString("id");
        login("919800000102");
        CommentsActivity activity = open(feedId, server.feedState(feedId).getInt("comment_count"));
        assertEquals(parentId, rows(activity).get(0).key);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Tapping reply on the top row targets the parent; send then types the text and taps the
        // send button.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_comment_reply));
        send(activity, "my reply");

        // The wait ends once the top row's key is no longer a run of nine or more digits and its
        // status is 0. That key is then compared with the id of the server's newest comment.
        assertTrue(await(() -> !rows(activity).get(0).key.matches("\\d{9,}") && rows(activity).get(0).status == 0));
        Comment reply = rows(activity).get(0);
        assertEquals("my reply", reply.text);
        assertEquals(parentId, reply.parent.key);
        assertEquals("parent here", reply.parent.text);
        JSONArray onServer = call("GET", "v1/feeds/" + feedId + "/comments/", token, null).getJSONArray("comments");
        assertEquals(reply.key, onServer.getJSONObject(0).getString("id"));
    }

    @Test
    public void blankTextIsRefusedAndAFailedPostIsMarkedAndRetried() throws Exception {
        String token = login("919800000104").getString("token");
        String feedId = firstFeedId(token);
        CommentsActivity activity = open(feedId, server.feedState(feedId).getInt("comment_count"));
        int shown = rows(activity).size();
        String posted = "POST /v1/feeds/" + feedId + "/comments/";
        long posts = count(posted);
        // Three spaces count as blank: a toast appears, no row is added and no post is sent.
        send(activity, "   ");
        assertEquals("Write something first.", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, rows(activity).size());

        server.setFailing(true);
        send(activity, "second try");
        // While the server fails, the new comment stays at the top with status -1.
        assertTrue(await(() -> rows(activity).get(0).status == -1));

        server.setFailing(false);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The control on the failed row resends the comment once the server works again.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_comment_success));
        assertTrue(await(() -> rows(activity).get(0).status == 0));
        JSONArray onServer = call("GET", "v1/feeds/" + feedId + "/comments/", token, null).getJSONArray("comments");
        assertEquals("second try", onServer.getJSONObject(0).getString("content"));
        // Exactly two posts are counted, the failed one and the retry, which confirms the blank
        // text never reached the server.
        assertEquals(posts + 2, count(posted));
    }

    @Test
    public void deletingOwnCommentRemovesItOnTheServer() throws Exception {
        String token = login("919800000105").getString("token");
        String feedId = firstFeedId(token);
        // The comment is posted over HTTP before the screen opens, so it is the top row once the
        // list loads.
        String mine = call("POST", "v1/feeds/" + feedId + "/comments/", token, "{\"content\":\"delete me\"}")
                .getJSONObject("comment").getString("id");
        CommentsActivity activity = open(feedId, server.feedState(feedId).getInt("comment_count"));
        assertEquals(mine, rows(activity).get(0).key);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A long press on the comment body opens a popup, and its delete icon is then tapped.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_comment_msg).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.iv_delete));

        // Either the list empties or a different comment moves to the top.
        assertTrue(await(() -> rows(activity).isEmpty() || !rows(activity).get(0).key.equals(mine)));
        String left = call("GET", "v1/feeds/" + feedId + "/comments/", token, null).toString();
        // The quoted id must not appear anywhere in the server's comment list body.
        assertTrue(!left.contains("\"" + mine + "\""));
    }
}
