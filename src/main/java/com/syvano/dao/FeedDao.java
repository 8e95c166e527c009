/*
 * Persists Feed objects in the feeds table and rebuilds them from cursors. Each write also saves
 * the feed's creator through a shared UserDao, and each read looks that creator up again by the
 * stored id. The category queries order by f_group descending, then group_index, and take an
 * offset,count limit string. When an image cache has been set, reading a feed also decodes its
 * stored thumbnail into that cache under the feed id.
 */
package com.syvano.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.milavia.video.utils.BitmapUtil;
import com.simple.database.dao.BaseDao;
import com.syvano.Feed;
import com.syvano.User;
import com.syvano.json.parser.CategoryParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed database wrapper class
 */
public class FeedDao extends BaseDao<Feed> {
  private ImageLoader.ImageCache imageCache;
  /**
   * Static, so every FeedDao shares one UserDao for saving and finding feed creators.
   */
  private static UserDao userDao = new UserDao();

  public FeedDao() {
    super("feeds");
  }

  public FeedDao setImageCache(ImageLoader.ImageCache cache) {
    this.imageCache = cache;
    return this;
  }

  /**
   * The limit string is offset 0 plus the row count, e.g. limit 20 gives "0,20", the first 20
   * matching rows.
   */
  public List<Feed> queryCategory(final String category, final int limit) {

    return query("category=?", new String[] { category }, "f_group desc, group_index",
        "0," + String.valueOf(limit));
  }


  /**
   * A null or empty lang falls back to the category-only query, so no lang filter is applied.
   */
  public List<Feed> queryCategoryLang(final String category, final String lang, final int limit) {
    if (TextUtils.isEmpty(lang)) {
      return queryCategory(category, limit);
    }
    return queryCategoryLangWithLimit(category, lang, "0," + String.valueOf(limit));
  }

  /**
   * Takes the limit string as is, so callers can pass another offset, e.g. "20,20" for the second
   * page of 20 rows.
   */
  public List<Feed> queryCategoryLangWithLimit(final String category, final String lang,
      final String limit) {
    return query("category=? and lang=?", new String[] { category, lang },
        "f_group desc, group_index", limit);
  }

  /**
   * readEntity reads the columns back by index in this exact order, so adding or moving a column
   * means changing both methods.
   */
  @Override protected void writeValues(ContentValues values, Feed object) {
    values.put("id", object.id);
    values.put("title", object.title);
    values.put("category", object.getCategoryTag());
    values.put("type", object.type);
    values.put("url", object.fileUrl);
    values.put("share_count", object.shareCount);
    values.put("comment_count", object.commentCount);
    values.put("favorite_count", object.favCount);
    // Both object.user and object.category are dereferenced here, so a feed must have both set
    // before it is written.
    values.put("creator_id", object.user.userId);
    values.put("f_group", object.group);
    values.put("group_index", object.groupIndex);
    values.put("lang", object.lang);
    values.put("top_img", object.getJsonData());
    // Booleans are stored as 1 or 0, and readEntity turns any positive value back into true.
    values.put("liked", object.liked ? 1 : 0);
    values.put("favorited", object.favorited ? 1 : 0);
    values.put("view_count", object.viewCount);
    values.put("reported", object.reported ? 1 : 0);
    values.put("cate_json", object.category.toJson());
    values.put("trending", object.trending ? 1 : 0);
    values.put("refresh_time", object.refreshTime);
    values.put("seq_id", object.seqId);
    values.put("refresh_id", object.refreshId);
    values.put("share_url", object.shareUrl);
    values.put("format", object.format);
    values.put("width", object.width);
    values.put("height", object.height);
    values.put("fav_id", object.favId);
    values.put("fid", object.fid);
    values.put("download_count", object.downloadCount);

    // Every feed write also saves its creator in the users table, where readEntity later finds it
    // by creator_id.
    userDao.insert(object.user);
  }

  public void deleteFeeds(List<Feed> list) {
    for(Feed feed : list) {
      // Null entries and feeds without an id are skipped; each remaining feed costs one delete by
      // id.
      if(feed == null || TextUtils.isEmpty(feed.id)) {
        continue;
      }

      delete("id=?", new String[] { feed.id });
    }
  }

  @Override protected Feed readEntity(Cursor c) {
    Feed feed = Feed.create();
    feed.id = c.getString(0);
    feed.title = c.getString(1);
    feed.followed =  "follow".equalsIgnoreCase(c.getString(2));
    feed.type = c.getString(3);
    feed.fileUrl = c.getString(4);
    feed.shareCount = c.getInt(5);
    feed.commentCount = c.getInt(6);
    feed.favCount = c.getInt(7);
    String giserId = c.getString(8);
    User giser = userDao.findFirst("id=?", new String[] { giserId });
    feed.user = giser;
    feed.group = c.getInt(9);
    feed.groupIndex = c.getInt(10);
    feed.lang = c.getString(11);

    String jsonData = c.getString(12);
    feed.setJsonData(jsonData);

    feed.liked = c.getInt(13) > 0;
    feed.favorited = c.getInt(14) > 0;
    feed.viewCount = c.getInt(15);
    feed.reported = c.getInt(16) > 0;

    // If the stored category JSON is malformed, the error is only logged and feed.category keeps
    // whatever Feed.create() gave it.
    try {
      String categoryString = c.getString(17);
      feed.category = CategoryParser.getInstance().parseCategory(new JSONObject(categoryString));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    feed.trending = c.getInt(18) > 0;
    feed.refreshTime = c.getString(19);
    feed.cursor = feed.seqId = c.getLong(20);
    feed.refreshId = c.getString(21);
    feed.shareUrl = c.getString(22);
    feed.format = c.getString(23);
    feed.width = c.getInt(24);
    feed.height = c.getInt(25);
    feed.favId = c.getString(26);
    feed.fid = c.getString(27);
    // Every feed loaded from the database is marked fromCache regardless of what was stored.
    feed.fromCache = true;

    // Decodes only when a cache is set and holds no bitmap for this feed id yet, so re-reading a
    // feed skips the decode; a null decode result is not cached.
    if (imageCache != null && imageCache.getBitmap(feed.id) == null) {
      Bitmap bitmap = BitmapUtil.decodeBase64Bitmap(feed.getThumbnail());
      if (bitmap != null) {
        imageCache.putBitmap(feed.id, bitmap);
      }
    }
    feed.downloadCount = c.getInt(28);

    return feed;
  }
}
