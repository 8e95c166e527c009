package com.syvano;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A feed item as the API and the feeds table carry it. Equality uses only the id.
 */
public class Feed {

    public String id = "";
    public String title = "";
    public String type = "";
    public String fileUrl = "";
    public int shareCount;
    public int commentCount;
    public int favCount;
    public User user = new User();
    public FeedCategory category = new FeedCategory();
    public String lang = "";
    public boolean liked;
    public boolean favorited;
    public int viewCount;
    public String refreshTime = "";
    public long seqId;
    public String shareUrl = "";
    public String format = "";
    public int width;
    public int height;
    public String favId = "";
    public String fid = "";
    public int downloadCount;
    public String refreshId = "";
    public boolean trending;
    /** page group (newest page first) and index inside its page */
    public int group;
    public int groupIndex;
    public boolean reported;
    public boolean followed;
    public boolean fromCache;
    /** paging cursor of the list this feed came from, sent as read_tag for the older page */
    public long cursor;
    public String extension = "";

    private String jsonData = "{}";
    private JSONObject cover = new JSONObject();

    public static Feed create() {
        return new Feed();
    }

    public void setJsonData(String jsonData) {
        // Null or empty input is stored as "{}". Text that does not parse is kept raw in jsonData
        // while cover becomes empty, so the cover getters return "" or 0.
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
        // optString gives "" when the key is missing.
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
        // Always 1, whatever the type.
        return 1;
    }

    public String getOwnerId() {
        return user != null ? user.userId : "";
    }

    /** the list a feed is cached under: "follow", "trending", or its category's first tag */
    public String getCategoryTag() {
        // The order decides the list: a feed that is both followed and trending is cached under
        // "follow".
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
        // Only the id is compared. Feeds with the same id but different counters are equal, and
        // collections keep just one of them.
        return TextUtils.equals(id, ((Feed) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals, which treats two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }
}
