/*
 * Maps Category objects to the wa_status_cates table; _order is written first, so readEntity reads
 * the index from column 0, then id, title and lang.
 */
package com.syvano.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.BaseDao;
import com.syvano.Category;

public class WaStatusCategoryDao extends BaseDao<Category> {

  public WaStatusCategoryDao() {
    super("wa_status_cates");
  }

  @Override protected void writeValues(ContentValues values, Category object) {
    values.put("_order", object.index);
    values.put("id", object.id);
    values.put("title", object.title);
    values.put("lang", object.lang);
  }

  @Override protected Category readEntity(Cursor c) {
    Category category = new Category();
    category.index = c.getInt(0);
    category.id = c.getString(1);
    category.title = c.getString(2);
    category.lang = c.getString(3);
    return category;
  }
}
