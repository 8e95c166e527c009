/*
 * Maps LocalVideo objects to rows of the local_videos table; readEntity reads columns in the order
 * writeValues puts them, passing path and duration to the constructor and setting width, height
 * and the new flag afterwards.
 */
package com.syvano.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.BaseDao;
import com.syvano.localvideo.LocalVideo;

public class LocalVideoDao extends BaseDao<LocalVideo> {

  public LocalVideoDao() {
    super("local_videos");
  }

  @Override protected void writeValues(ContentValues values, LocalVideo object) {
    values.put("path", object.getPath());
    values.put("duration", object.duration);
    values.put("width", object.width);
    values.put("height", object.height);
    values.put("is_new", object.newFlag);
  }

  @Override protected LocalVideo readEntity(Cursor c) {
    LocalVideo video = new LocalVideo(c.getString(0), c.getLong(1));
    video.width = c.getInt(2);
    video.height = c.getInt(3);
    video.newFlag = c.getInt(4);

    return video;
  }
}
