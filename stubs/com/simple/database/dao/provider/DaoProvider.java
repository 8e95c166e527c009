// Stand-in for com.simple.database.dao.provider.DaoProvider of the outside "com.simple" library (not served by any registry).
package com.simple.database.dao.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.simple.database.callback.DataCallback;
import com.simple.database.dao.BaseDao;
import com.simple.database.listener.QueryListener;
import com.simple.database.task.AsyncLoadTask;

import java.util.List;

/**
 * Owns the app database and hands out one DAO per provider. Writes and query() run on the calling
 * thread; queryAll and load read on the database worker thread and answer on the main thread.
 */
public class DaoProvider<T> {

    private static SQLiteOpenHelper helper;

    /**
     * Opens (creating on first use) the database; createStatements are run once when it is created.
     */
    public static synchronized void init(Context context, String name, int version, final String... createStatements) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : createStatements) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only version 1 exists.
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static <T> DaoProvider<T> forClass(Class<? extends BaseDao<T>> daoClass) {
        try {
            return new DaoProvider<T>(daoClass.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + daoClass, e);
        }
    }

    private final BaseDao<T> dao;

    private DaoProvider(BaseDao<T> dao) {
        this.dao = dao;
    }

    public BaseDao<T> getDao() {
        return dao;
    }

    public void insert(T object) {
        dao.insert(object);
    }

    public void insertAll(List<T> list) {
        dao.insertAll(list);
    }

    public void update(T object, String whereClause, String[] whereArgs) {
        dao.update(object, whereClause, whereArgs);
    }

    public void delete(String whereClause, String[] whereArgs) {
        dao.delete(whereClause, whereArgs);
    }

    public T findFirst(String selection, String[] selectionArgs) {
        return dao.findFirst(selection, selectionArgs);
    }

    public Query<T> query() {
        return new Query<T>(dao);
    }

    public void queryAll(final QueryListener<List<T>> listener) {
        new AsyncLoadTask() {
            @Override
            protected Object doInBackground() {
                return dao.query(null, null, null, null);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object result) {
                listener.onQueryComplete((List<T>) result);
            }
        }.execute();
    }

    public void load(final DataCallback<List<T>> callback) {
        queryAll(new QueryListener<List<T>>() {
            @Override
            public void onQueryComplete(List<T> result) {
                callback.onLoaded(result);
            }
        });
    }

    /**
     * A query over the whole table.
     */
    public static class Query<T> {
        private final BaseDao<T> dao;

        Query(BaseDao<T> dao) {
            this.dao = dao;
        }

        public List<T> list() {
            return dao.query(null, null, null, null);
        }
    }
}
