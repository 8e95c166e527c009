// Stand-in for com.simple.database.dao.BaseDao of the outside "com.simple" library (not served by any registry).
package com.simple.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.simple.database.dao.provider.DaoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table of the database opened by {@link DaoProvider#init}. Rows are read
 * with all columns in table order, so readEntity reads by column index.
 */
public abstract class BaseDao<T> {

    protected final String tableName;

    public BaseDao(String tableName) {
        this.tableName = tableName;
    }

    protected abstract void writeValues(ContentValues values, T object);

    protected abstract T readEntity(Cursor c);

    protected SQLiteDatabase getDatabase() {
        return DaoProvider.getDatabase();
    }

    private ContentValues toValues(T object) {
        ContentValues values = new ContentValues();
        writeValues(values, object);
        return values;
    }

    /**
     * A row with the same primary key is replaced.
     */
    public void insert(T object) {
        getDatabase().insertWithOnConflict(tableName, null, toValues(object), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertAll(List<T> list) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (T object : list) {
                insert(object);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(T object, String whereClause, String[] whereArgs) {
        getDatabase().update(tableName, toValues(object), whereClause, whereArgs);
    }

    public void delete(String whereClause, String[] whereArgs) {
        getDatabase().delete(tableName, whereClause, whereArgs);
    }

    public void deleteAll() {
        delete(null, null);
    }

    public List<T> query(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<T> result = new ArrayList<T>();
        Cursor c = getDatabase().query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                result.add(readEntity(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    public T findFirst(String selection, String[] selectionArgs) {
        List<T> result = query(selection, selectionArgs, null, "1");
        return result.isEmpty() ? null : result.get(0);
    }
}
