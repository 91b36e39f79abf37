/*
 * Stores string values under string keys in the table kvtable of the SQLite database AppKV.db.
 * Each call opens the database and closes it again in its finally block. Failures are logged and
 * swallowed: getValue then returns null and putValue returns false.
 */
package app.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValueStore {
    private final KvDbHelper dbHelper;

    public KeyValueStore(Context context) {
        // Schema version 1; onUpgrade does nothing, so a version change would keep the existing
        // table as is.
        dbHelper = new KvDbHelper(context, "AppKV.db", null, 1);
    }

    /**
     * Returns null when the key is absent, when the stored value is null, or on any error. Since
     * _key is the primary key, at most one row can match.
     */
    public String getValue(String key) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String[] columns = {"_val"};
            String[] selectionArgs = {key};
            Cursor cursor = db.query("kvtable", columns, "_key=?", selectionArgs, null, null, null);
            String res = null;
            // Checks the row count before moveToFirst so an empty result is not read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                res = cursor.getString(0);
            }
            cursor.close();
            return res;
        } catch (Throwable err) {
            Logger2.debug("KVDB.set err", err);
        } finally {
            try {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            } catch (Throwable err) {
                Logger2.debug("KVDB.set close err", err);
            }
        }
        return null;
    }

    /**
     * A null, empty or whitespace-only key is rejected with false. Otherwise it does an upsert: it
     * counts the rows for the key, then updates the existing one or inserts a new one. It returns
     * true whenever these steps run without throwing.
     */
    public boolean putValue(String key, String value) {
        if (key == null || key.trim().length() == 0) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String[] columns = {"_val"};
            String[] selectionArgs = {key};
            Cursor cursor = db.query("kvtable", columns, "_key=?", selectionArgs, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                ContentValues values = new ContentValues();
                values.put("_val", value);
                db.update("kvtable", values, "_key=?", selectionArgs);
            } else {
                ContentValues values = new ContentValues();
                values.put("_key", key);
                values.put("_val", value);
                db.insert("kvtable", null, values);
            }

        } catch (Throwable err) {
            Logger2.debug("KVDB.set err", err);
            return false;
        } finally {
            try {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            } catch (Throwable err) {
                Logger2.debug("KVDB.set close err", err);
            }
        }

        return true;
    }

    private static class KvDbHelper extends SQLiteOpenHelper {

        public KvDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key on _key keeps one row per key, which putValue relies on when
            // choosing between update and insert.
            db.execSQL(" create table kvtable(_key varchar(1024)  primary key  , _val varchar(1024) ); ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
