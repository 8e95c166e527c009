/*
 * Persists pending events in the events table and loads them back. Every public method queues its
 * work on one single-thread executor, so saves, deletes and loads run one at a time in the order
 * they were called, and a load sees every earlier save. Batch saves and deletes each run in a
 * single transaction, and loadAll hands its result back on the main thread.
 */
package com.syvano.events.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.simple.database.dao.provider.DaoProvider;
import com.syvano.events.Event;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Events not yet sent, kept in the app database's events table so they survive until a batch goes
 * out. All database work runs in order on one background thread.
 */
public final class EventStore {

    public interface EventStoreListener {
        /**
         * Called on the main thread with every stored event.
         */
        void onLoaded(List<Event> events);
    }

    private static final String TABLE = "events";

    /**
     * One worker thread serialises all database access of this class.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void save(List<Event> events) {
        // The write runs later on the worker, so the list is copied; adding or removing items
        // afterwards does not change what is written.
        final List<Event> copy = new ArrayList<>(events);
        inTransaction(new Runnable() {
            @Override
            public void run() {
                for (Event event : copy) {
                    ContentValues values = new ContentValues();
                    values.put("session_id", event.sessionKey);
                    values.put("serial_num", event.serialNum);
                    values.put("type", event.type);
                    values.put("category", event.category);
                    values.put("data", event.getData().toString());
                    DaoProvider.getDatabase().insert(TABLE, null, values);
                }
            }
        });
    }

    /**
     * Removes the given events (matched by session key and serial number, as Event.equals does).
     */
    public static void delete(List<Event> events) {
        final List<Event> copy = new ArrayList<>(events);
        inTransaction(new Runnable() {
            @Override
            public void run() {
                for (Event event : copy) {
                    DaoProvider.getDatabase().delete(TABLE, "session_id=? and serial_num=?",
                            new String[]{event.sessionKey, event.serialNum});
                }
            }
        });
    }

    public static void delete(final String whereClause, final String[] whereArgs) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the same worker, but outside a transaction.
                DaoProvider.getDatabase().delete(TABLE, whereClause, whereArgs);
            }
        });
    }

    /** Runs the writes on the store's thread, in one transaction. */
    private static void inTransaction(final Runnable writes) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DaoProvider.getDatabase();
                db.beginTransaction();
                try {
                    // If any write throws, setTransactionSuccessful is skipped and endTransaction
                    // rolls back every write in the batch.
                    writes.run();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    /**
     * Loads the stored events once and hands them to the listener.
     */
    public static void loadAll(final EventStoreListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<Event> events = load();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper, whatever thread called loadAll.
                        listener.onLoaded(events);
                    }
                });
            }
        });
    }

    private static List<Event> load() {
        List<Event> events = new ArrayList<>();
        Cursor cursor = DaoProvider.getDatabase().query(TABLE,
                new String[]{"_id", "session_id", "serial_num", "type", "category", "data"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // The type is column 3 and the category is column 4, read as an int.
                Event event = new Event(cursor.getString(3), cursor.getInt(4));
                event.eventId = cursor.getInt(0);
                event.sessionKey = cursor.getString(1);
                event.serialNum = cursor.getString(2);
                try {
                    // A row whose data fails to parse is still added, with data left as the
                    // constructor set it.
                    event.data = new JSONObject(cursor.getString(5));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                events.add(event);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return events;
    }
}
