/*
 * Stores User objects in the users table and reads them back, with the user id in the id column
 * and the signature in u_desc.
 */
package com.syvano.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.simple.database.dao.BaseDao;
import com.syvano.User;

/**
 * DAO of the users table.
 */
public class UserDao extends BaseDao<User> {

  public UserDao() {
    super("users");
  }

  /**
   * readEntity reads the columns back by index, so keep them in this order.
   */
  @Override protected void writeValues(ContentValues values, User object) {
    values.put("id", object.userId);
    values.put("name", object.name);
    values.put("u_desc", object.signature);
    values.put("avatar", object.avatarUrl);
    // Stored as 1 or 0; readEntity treats any positive value as followed.
    values.put("followed", object.followed ? 1 : 0);
    values.put("account_type", object.accountType);
  }

  @Override protected User readEntity(Cursor c) {
    User user = new User();
    user.userId = c.getString(0);
    user.name = c.getString(1);
    user.signature = c.getString(2);
    user.avatarUrl = c.getString(3);
    user.followed = c.getInt(4) > 0;
    user.accountType = c.getString(5);
    return user;
  }
}
