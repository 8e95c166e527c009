/*
 * Builds the feed-list requests (by channel, by filter, by user and from the follow timeline) and
 * the two ways of creating a feed. Each list response is handed to a BackgroundTask.
 * requestFeedList's task parses the feeds and preloads their images through FeedImagePreloader
 * with the optional imageCache; fetchUserFeeds' task also posts a UserStatsEvent on the default
 * EventBus after delivering. The channel and filter URLs embed the user's language from
 * UserProfileManager and page backwards with read_tag. Creation POSTs a JSON body to "v1/feeds/"
 * and reports the parsed status.
 */
package com.syvano.api;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.ImageLoader;
import com.milavia.video.utils.ListUtils;
import com.syvano.ApiClient;
import com.syvano.Feed;
import com.syvano.MediaContent;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.FavoritesCallback;
import com.syvano.config.ApiConfig;
import com.syvano.data.UserStatsEvent;
import com.syvano.json.StatusParser;
import com.syvano.json.parser.FeedListParser;
import com.syvano.json.parser.FeedParser;
import com.syvano.preload.FeedImagePreloader;
import com.syvano.storage.UserProfileManager;
import com.syvano.task.BackgroundTask;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedApi extends ApiClient {

    /**
     * Stays null when the no-argument constructor is used, and is only passed on to
     * FeedImagePreloader.preloadImages.
     */
    private ImageLoader.ImageCache imageCache;

    /**
     * Parses every list response in this class, in both requestFeedList and fetchUserFeeds.
     */
    private final FeedListParser feedParser = new FeedListParser();

    private final FeedParser listParser = new FeedParser();

    public FeedApi() {
    }

    public FeedApi(ImageLoader.ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    private JSONArray buildStickersArray(Map<Integer, MediaContent> stickers) {
        JSONArray stickersArray = new JSONArray();

        // The map's keys are ignored and entries follow the map's iteration order. An image
        // sticker becomes {"type": t, "id": v}, and any other sticker becomes {"type": t, "text":
        // v}.
        for (MediaContent stickerBean : stickers.values()) {
            JSONObject object = new JSONObject();
            putJsonValue(object, "type", stickerBean.type);
            putJsonValue(object, stickerBean.isImage() ? "id" : "text", stickerBean.value);
            stickersArray.put(object);
        }

        return stickersArray;
    }

    private void requestFeedList(String url, JSONObject parameter, final FavoritesCallback callback) {
        // Uses postJson with GET; every caller in this class passes a null parameter.
        postJson(Method.GET, url, parameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                if (callback != null) {
                    // doInBackground returns the list from loadFeeds, which parses and preloads,
                    // and onPostExecute passes it to deliverFeeds; deliverFeeds gives the callback
                    // the list from its own parseFeeds call on the same response.
                    new BackgroundTask() {

                        @Override
                        protected void onPostExecute(Object result) {
                            deliverFeeds((List<Feed>) result);
                        }

                        @Override
                        protected Object doInBackground() {
                            return loadFeeds();
                        }

                        protected void deliverFeeds(List<Feed> result) {
                            if (callback != null) {
                                callback.onResult(null, feedParser.parseFeeds(response));
                            }
                        }

                        protected List<Feed> loadFeeds() {
                            List<Feed> feeds = feedParser.parseFeeds(response);
                            long ts = System.currentTimeMillis();
                            if (ListUtils.isNotEmpty(feeds)) {
                                // The count passed is the whole list size, so every parsed feed is
                                // offered for preloading; a list that ListUtils does not judge
                                // non-empty skips the preload.
                                FeedImagePreloader.preloadImages(feeds, imageCache, feeds.size());
                            }
                            // The logged figure is the preload time in milliseconds, measured from
                            // ts.
                            Log.e("", "### preload thumb ts: " + (System.currentTimeMillis() - ts));
                            return feeds;
                        }
                    }.execute();
                }
            }
        }, callback);
    }

    public void createFeed(Feed feed, String tag, Map<Integer, MediaContent> allContent,
                           final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/");

        JSONObject jsonParameter = new JSONObject();
        putJsonValue(jsonParameter, "title", feed.title);
        putJsonValue(jsonParameter, "file_id", feed.fileUrl);
        putJsonValue(jsonParameter, "type", feed.type);
        // A feed without a category is sent with an empty category_id instead of leaving the key
        // out.
        putJsonValue(jsonParameter, "category_id", feed.category != null ? feed.category.id : "");
        // The tag is URL-encoded before going into the JSON body, so the server receives the
        // encoded form; a null tag throws.
        putJsonValue(jsonParameter, "tag", URLEncoder.encode(tag));
        putJsonValue(jsonParameter, "lang", UserProfileManager.getInstance().getLanguage());

        // The stickers array is added only for a non-null, non-empty map, so a feed without
        // stickers carries no "stickers" key.
        if (allContent != null && allContent.size() > 0) {
            putJsonValue(jsonParameter, "stickers", buildStickersArray(allContent));
        }
        postJson(Method.POST, sb.toString(), jsonParameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }

            }
        }, callback);
    }

    public void fetchFeeds(String chId, String beat, long readTag,
                           final FavoritesCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        // With language "en", chId "7", beat "prev" and readTag 123, the URL is
        // ".../v1/feeds/en/status/7/prev/?read_tag=123". Any other beat gets no query, so readTag
        // is then ignored; the "prev" match ignores case.
        sb.append("v1/feeds/").append(UserProfileManager.getInstance().getLanguage()).append("/status/").append(chId).append("/");
        sb.append(beat).append("/");
        if ("prev".equalsIgnoreCase(beat)) {
            sb.append("?read_tag=").append(readTag);
        }
        requestFeedList(sb.toString(), null, callback);
    }

    /**
     * Sends the same request as fetchUserFeeds; this overload is told apart from the channel
     * variant by its String read tag.
     */
    public void fetchFeeds(String userId, String readTag, FavoritesCallback callback) {
        fetchUserFeeds(userId, readTag, callback);
    }

    public void fetchFeedsByFilter(String action, String filterId, String beat, long readTag,
                                   FavoritesCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(UserProfileManager.getInstance().getLanguage()).append("/")
                .append(action).append("/");

        // An empty filterId drops its segment: action "a" with beat "next" gives
        // ".../v1/feeds/en/a/next/", and filterId "5" gives ".../v1/feeds/en/a/5/next/".
        if (!TextUtils.isEmpty(filterId)) {
            sb.append(filterId).append("/");
        }
        sb.append(beat).append("/");

        if ("prev".equalsIgnoreCase(beat)) {
            sb.append("?read_tag=").append(readTag);
        }

        requestFeedList(sb.toString(), null, callback);
    }

    /**
     * Same endpoint and body as createFeed minus category_id, tag and stickers; here file_id is
     * the given id, where createFeed sends feed.fileUrl.
     */
    public void publishFeed(String type, String title, String fileId,
                            final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/");

        JSONObject jsonParameter = new JSONObject();
        putJsonValue(jsonParameter, "title", title);
        putJsonValue(jsonParameter, "file_id", fileId);
        putJsonValue(jsonParameter, "type", type);
        putJsonValue(jsonParameter, "lang", UserProfileManager.getInstance().getLanguage());

        postJson(Method.POST, sb.toString(), jsonParameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

    public void fetchUserFeeds(final String userId, String readTag, final FavoritesCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        String profileId = userId;
        // When userId equals the current profile's id, ignoring case, the path uses "mine"
        // instead; an empty userId stays as given.
        if (!TextUtils.isEmpty(userId) &&
                userId.equalsIgnoreCase(UserProfileManager.getInstance().getCurrentProfile().id)) {
            profileId = "mine";
        }
        sb.append("v1/users/").append(profileId).append("/feeds/");
        if (!TextUtils.isEmpty(readTag)) {
            sb.append("?read_tag=").append(readTag);
        }

        // Unlike requestFeedList, this path uses getJson and its task preloads no images.
        getJson(Method.GET, sb.toString(), new Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                if (callback != null) {
                    new BackgroundTask() {

                        @Override
                        protected void onPostExecute(Object result) {
                            deliverFeeds((List<Feed>) result);
                        }

                        @Override
                        protected Object doInBackground() {
                            return loadFeeds();
                        }

                        protected void deliverFeeds(List<Feed> result) {
                            if (callback != null) {
                                callback.onResult(null, feedParser.parseFeeds(response));
                                // The counts come from the top level of the same response and
                                // default to 0 when absent, as optInt does. The event carries the
                                // original userId even when the URL used "mine", and it is posted
                                // after the callback returns.
                                UserStatsEvent event = new UserStatsEvent(
                                        response.optInt("fans_count"),
                                        response.optInt("follow_count"),
                                        response.optInt("post_count"));
                                event.userId = userId;
                                EventBus.getDefault().post(event);
                            }
                        }

                        protected List<Feed> loadFeeds() {
                            return feedParser.parseFeeds(response);
                        }
                    }.execute();
                }
            }
        }, callback);
    }

    public void fetchFollowFeeds(String type, String readTag, FavoritesCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/timeline/");
        sb.append(type).append("/");
        // Here read_tag is added whenever it is non-empty, with no beat check as in fetchFeeds;
        // type "x" with tag "t" gives ".../v1/feeds/timeline/x/?read_tag=t".
        if (!TextUtils.isEmpty(readTag)) {
            sb.append("?read_tag=").append(readTag);
        }
        requestFeedList(sb.toString(), null, callback);
    }
}
