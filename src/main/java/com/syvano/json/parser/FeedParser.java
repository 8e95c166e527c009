/*
 * Builds a Feed from one feed JSON object, with the user and category parsed by UserParser and
 * CategoryParser, the language falling back to the user profile, and the refresh time set to the
 * moment of parsing.
 */
package com.syvano.json.parser;

import android.text.TextUtils;

import com.syvano.Feed;
import com.syvano.storage.UserProfileManager;
import com.syvano.timeformat.FullDateFormat;

import java.util.Date;

import org.json.JSONObject;

public class FeedParser {

    private static UserParser userParser = new UserParser();

    /**
     * Formats the current device time with the app's full date format.
     */
    public static String getCurrentTime() {
        return FullDateFormat.getFullDateFormat().format(new Date());
    }

    public Feed parseFeed(JSONObject jsonObject) {

        // A null object returns the fresh Feed from Feed.create() with nothing copied.
        Feed feed = Feed.create();
        if (jsonObject == null) {
            return feed;
        }
        feed.id = jsonObject.optString("id");
        feed.title = jsonObject.optString("title");
        feed.type = jsonObject.optString("type");
        feed.fileUrl = jsonObject.optString("url");
        // 媒体资源信息
        feed.shareCount = jsonObject.optInt("share_count", 0);
        feed.commentCount = jsonObject.optInt("comment_count", 0);
        feed.favCount = jsonObject.optInt("fav_count", 0);
        // 用户信息
        JSONObject userJSON = jsonObject.optJSONObject("user");
        feed.user = userParser.parseUser(userJSON);
        // 分类信息
        JSONObject categoryJSON = jsonObject.optJSONObject("category");
        feed.category = CategoryParser.getInstance().parseCategory(categoryJSON);
        // parseCategory returns an object even for null, so category is never null here; json
        // keeps the raw object, which is null when "category" is missing or not an object.
        feed.category.json = categoryJSON;
        feed.lang = jsonObject.optString("lang", "");
        // An empty lang or the literal text "null" in any case is replaced by the profile
        // language, e.g. "NULL" becomes the user's language.
        if (TextUtils.isEmpty(feed.lang) || "null".equalsIgnoreCase(feed.lang)) {
            feed.lang = UserProfileManager.getInstance().getLanguage();
        }
        // 媒体相关信息
        feed.setJsonData(jsonObject.optString("cover_image", "{}"));
        feed.liked = jsonObject.optBoolean("liked", false);
        feed.favorited = jsonObject.optBoolean("favorited", false);
        feed.viewCount = jsonObject.optInt("view_count", 0);
        // The refresh time is the parse time, not a server time.
        feed.refreshTime = getCurrentTime();

        // cursor and seqId get the same value, 0 when seq_id is missing.
        feed.cursor = feed.seqId = jsonObject.optLong("seq_id");
        feed.shareUrl = jsonObject.optString("share_url");
        feed.format = jsonObject.optString("format");
        feed.width = jsonObject.optInt("width", 0);
        feed.height = jsonObject.optInt("height", 0);

        feed.favId = jsonObject.optString("fav_id");
        feed.fid = jsonObject.optString("fid");

        feed.downloadCount = jsonObject.optInt("dl_count");

        return feed;
    }
}
