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
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.like.LikeButton;
import com.milavia.video.events.FeedCardModel;
import com.milavia.video.mvp.detail.DetailAdapter;
import com.milavia.video.mvp.detail.VideoDetailActivity;
import com.syvano.Feed;
import com.syvano.json.parser.FeedListParser;
import com.video.yoha.AppTestBase;
import com.video.yoha.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class VideoDetailTest extends AppTestBase {

    private ActivityController<VideoDetailActivity> controller;

    @After
    public void closeScreen() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static List<Feed> feeds(String path, String token) throws Exception {
        return new FeedListParser().parseFeeds(call("GET", path, token, null));
    }

    private VideoDetailActivity open(List<Feed> feeds, int position, boolean showDelete) {
        FeedCardModel model = new FeedCardModel(7, feeds, "detail-test", position);
        model.showDelete = showDelete;
        VideoDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "test", model);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoDetailActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller.get();
    }

    private static RecyclerView.ViewHolder holder(VideoDetailActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void openingShowsThatFeed() throws Exception {
        String token = login("919800000201").getString("token");
        List<Feed> list = feeds("v1/feeds/ta/trending/next/", token);
        VideoDetailActivity activity = open(list, 2, false);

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
        int favs = server.feedState(id).getInt("fav_count");
        VideoDetailActivity activity = open(list, 0, false);
        LikeButton like = (LikeButton) holder(activity, 0).itemView.findViewById(R.id.like_button);

        click(like);
        assertTrue(await(() -> server.feedState(id).optInt("fav_count") == favs + 1));
        assertTrue(like.isLiked());

        server.setFailing(true);
        click(like);
        assertFalse(like.isLiked());
        assertTrue(await(like::isLiked));
        assertEquals("Failed to like the video.", ShadowToast.getTextOfLatestToast());
        assertEquals(favs + 1, server.feedState(id).getInt("fav_count"));
    }

    @Test
    public void deletingOwnVideoRemovesItOnTheServer() throws Exception {
        JSONObject me = login("919876500001");
        List<Feed> mine = feeds("v1/users/" + me.getString("id") + "/feeds/", me.getString("token"));
        String id = mine.get(0).id;
        VideoDetailActivity activity = open(mine, 0, true);

        click(holder(activity, 0).itemView.findViewById(R.id.report_imageview));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> server.feedState(id).optBoolean("deleted")));
        assertTrue(await(activity::isFinishing));
        String left = call("GET", "v1/users/" + me.getString("id") + "/feeds/", me.getString("token"), null).toString();
        assertFalse(left.contains("\"" + id + "\""));
    }

    @Test
    public void reportHidesTheFeed() throws Exception {
        String token = login("919800000203").getString("token");
        List<Feed> list = feeds("v1/feeds/ta/trending/next/", token);
        Feed reported = list.get(1);
        VideoDetailActivity activity = open(list, 1, false);

        click(holder(activity, 1).itemView.findViewById(R.id.report_imageview));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_flag_submit));

        DetailAdapter adapter = (DetailAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter();
        assertTrue(await(() -> !adapter.getItems().contains(reported)));
        assertTrue(reported.hidden);
        assertTrue(server.feedState(reported.id).getJSONArray("reports").toString().contains("Spam or advertising"));
    }
}
