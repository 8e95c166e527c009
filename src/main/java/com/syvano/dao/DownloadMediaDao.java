package com.syvano.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.BaseDao;
import com.syvano.KeyValue;

/**
 * Download Media Database Interface
 */
public class DownloadMediaDao extends BaseDao<KeyValue> {

  public DownloadMediaDao() {
    super("download_medias");
  }

  /**
   * Rows map a feed id to the local path of its downloaded media; readEntity relies on feed_id
   * being column 0 and path column 1.
   */
  @Override protected void writeValues(ContentValues values, KeyValue object) {
    // key is the feed id, value is the path
    values.put("feed_id", object.key);
    values.put("path", object.value);
  }

  @Override protected KeyValue readEntity(Cursor c) {
    return new KeyValue(c.getString(0), c.getString(1));
  }
}
