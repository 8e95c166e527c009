package com.syvano;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A feed item as the API and the feeds table carry it. Several fields hold values under unrelated
 * names (see FeedParser): thumbnailUrl is the list's refresh_id, shareText the fav_id, shareUrl
 * the fid and sortOrder the download count. Equality uses only the id.
 */
public class Feed {

    public String id = "";
    public String title = "";
    public String type = "";
    public String fileUrl = "";
    public int viewCount;
    public int commentCount;
    public int shareCount;
    public User user = new User();
    public FeedCategory category = new FeedCategory();
    public String location = "";
    public boolean liked;
    public boolean favorited;
    public int position;
    public String origin = "";
    public long timestamp;
    public String previewUrl = "";
    public String originalUrl = "";
    public int width;
    public int height;
    public String shareText = "";
    public String shareUrl = "";
    public int sortOrder;
    public String thumbnailUrl = "";
    public boolean trending;
    /** page group (newest page first) and index inside its page */
    public int likes;
    public int comments;
    public boolean hidden;
    public boolean followed;
    public boolean pinned;
    /** paging cursor of the list this feed came from, sent as read_tag for the older page */
    public long cursor;
    public String extension = "";

    private String jsonData = "{}";
    private JSONObject cover = new JSONObject();

    public static Feed create() {
        return new Feed();
    }

    public void setJsonData(String jsonData) {
        this.jsonData = TextUtils.isEmpty(jsonData) ? "{}" : jsonData;
        try {
            cover = new JSONObject(this.jsonData);
        } catch (Exception e) {
            cover = new JSONObject();
        }
    }

    public String getJsonData() {
        return jsonData;
    }

    /** base64 thumbnail of the cover */
    public String getThumbnail() {
        return cover.optString("thumbnail");
    }

    /** cover image URL */
    public String getUrl() {
        return cover.optString("url");
    }

    public int getWidth() {
        return cover.optInt("width");
    }

    public int getHeight() {
        return cover.optInt("height");
    }

    public boolean isVideo() {
        return "video".equalsIgnoreCase(type);
    }

    public boolean isImage() {
        return "image".equalsIgnoreCase(type);
    }

    /** view type of the lists: 1 for the video and image cards */
    public int getKind() {
        return 1;
    }

    public String getOwnerId() {
        return user != null ? user.userId : "";
    }

    /** the list a feed is cached under: "follow", "trending", or its category's first tag */
    public String getCategoryTag() {
        if (followed) {
            return "follow";
        }
        if (trending) {
            return "trending";
        }
        return category != null ? category.getCategoryTag() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return TextUtils.equals(id, ((Feed) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
