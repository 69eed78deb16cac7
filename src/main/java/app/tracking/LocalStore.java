/*
 * Keeps tracking data in one SQLite database with three tables: raw JSON rows under a store key,
 * rows that sum a count per event text, and string key-value pairs. getSession opens the shared
 * helper once and wraps its writable database in a StoreSession, and every read and write goes
 * through that session. Callers fetch the oldest rows, which collects their ids into a list the
 * caller passes in, and later remove rows by those ids. Rows therefore stay until a caller removes
 * them.
 */
package app.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's one database: raw events under a store key, counted events, and string values.
 */
public class LocalStore extends SQLiteOpenHelper {
    /**
     * Created lazily under the class lock in getSession and kept for the life of the process; it
     * holds the application context, not the caller's.
     */
    private static LocalStore instance;

    private LocalStore(Context context) {
        super(context, "app_tracking.db", null, 1);
    }

    /**
     * Each call returns a new StoreSession, but all of them share the single helper's one writable
     * database.
     */
    public static synchronized StoreSession getSession(Context context) {
        if (instance == null) {
            instance = new LocalStore(context.getApplicationContext());
        }
        return new StoreSession(instance.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // store_key lets several callers share the event table, and fetch filters on it.
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, store_key TEXT, data TEXT)");
        // time is set only when a row is first inserted, so it records the first save of that
        // event text.
        db.execSQL("CREATE TABLE event_count (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, count INTEGER, time INTEGER)");
        // key is the primary key, so putString's replace on conflict keeps exactly one value per
        // key.
        db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class StoreSession {
        private final SQLiteDatabase db;

        private StoreSession(SQLiteDatabase db) {
            this.db = db;
        }

        public void save(String data, String storeKey) {
            ContentValues values = new ContentValues();
            values.put("store_key", storeKey);
            values.put("data", data);
            db.insert("event", null, values);
        }

        /**
         * Adds count to the row holding the same event JSON, or adds a row stamped now.
         */
        public void saveCount(String event, int count) {
            // beginTransaction takes an exclusive lock, so the lookup and the update or insert
            // can't interleave with another save of the same event text.
            db.beginTransaction();
            try {
                // Matching is on the exact event text, so the same JSON with its keys in another
                // order makes a separate row.
                Cursor cursor = db.query("event_count", new String[]{"_id"}, "event = ?", new String[]{event},
                        null, null, null);
                try {
                    // Saving the same event text twice with count 2 leaves one row with count 4
                    // and the time of the first save.
                    if (cursor.moveToFirst()) {
                        db.execSQL("UPDATE event_count SET count = count + ? WHERE _id = ?",
                                new Object[]{count, cursor.getLong(0)});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("event", event);
                        values.put("count", count);
                        values.put("time", System.currentTimeMillis());
                        db.insert("event_count", null, values);
                    }
                } finally {
                    cursor.close();
                }
                // Without this mark, endTransaction rolls back, so an exception before this point
                // discards the change.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * The oldest rows saved under storeKey, or under any key when it is null.
         */
        public List<String> fetch(int limit, List<Long> ids, String storeKey) {
            // Rows come oldest first by _id, capped at limit. Each row's id is appended to ids in
            // the same order as its data, ready to pass to remove.
            String selection = storeKey != null ? "store_key = ?" : null;
            String[] args = storeKey != null ? new String[]{storeKey} : null;
            Cursor cursor = db.query("event", new String[]{"_id", "data"}, selection, args,
                    null, null, "_id", Integer.toString(limit));
            List<String> items = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                    items.add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
            return items;
        }

        /**
         * Reads event_count rows the same way, into EventRecord objects holding the event text,
         * the summed count and the first-save time, and appends their ids to ids.
         */
        public List<EventRecord> fetch(int limit, List<Long> ids) {
            Cursor cursor = db.query("event_count", new String[]{"_id", "event", "count", "time"}, null, null,
                    null, null, "_id", Integer.toString(limit));
            List<EventRecord> records = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                    EventRecord record = new EventRecord();
                    record.event = cursor.getString(1);
                    record.count = cursor.getInt(2);
                    record.time = cursor.getLong(3);
                    records.add(record);
                }
            } finally {
                cursor.close();
            }
            return records;
        }

        /**
         * Deletes every listed id inside one transaction, so an exception part way through keeps
         * all of them; an empty list changes nothing.
         */
        public void remove(String table, List<Long> ids) {
            db.beginTransaction();
            try {
                for (Long id : ids) {
                    db.delete(table, "_id = ?", new String[]{Long.toString(id)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Gives null for a missing key, and also when the stored value is itself null.
         */
        public String getString(String key) {
            Cursor cursor = db.query("kv", new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }

        public void putString(String key, String value) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // Replace on the primary key overwrites the old value, so two puts of the same key
            // leave only the second.
            db.insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
