/*
 * Maps FeedCategory objects to rows of the categories table and back: writeValues stores each
 * field under its column, with the index in _order and the tags as JSON, and readEntity reads
 * columns 0 to 6 in that same order.
 */
package com.syvano.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.BaseDao;
import com.syvano.FeedCategory;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryDao extends BaseDao<FeedCategory> {

  public CategoryDao() {
    super("categories");
  }

  @Override protected void writeValues(ContentValues values, FeedCategory object) {
    values.put("id", object.id);
    values.put("title", object.title);
    values.put("bg_color", object.bgColor);
    values.put("icon", object.icon);
    values.put("lang", object.lang);
    values.put("_order", object.index);
    values.put("tags", object.getTagsJson());
  }

  @Override protected FeedCategory readEntity(Cursor c) {
    FeedCategory category = new FeedCategory();
    category.id = c.getString(0);
    category.title = c.getString(1);
    category.bgColor = c.getString(2);
    category.icon = c.getString(3);
    category.lang = c.getString(4);
    category.index = c.getInt(5);
    // Malformed tags JSON is only logged, and the category is still returned without tags set from
    // this row.
    try {
      category.setTags(new JSONArray(c.getString(6)));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return category;
  }
}
