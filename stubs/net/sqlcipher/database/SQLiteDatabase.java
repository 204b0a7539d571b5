/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (the real library needs native
 * code that does not load here). Only the members the app calls; each is handed to
 * android.database.sqlite.SQLiteDatabase, which Robolectric runs for real.
 *
 * Passwords and keys are accepted and ignored: the data is NOT enciphered. The app's encryption
 * step (rawExecSQL of "ATTACH DATABASE '<file>' AS <alias> KEY '<key>'", then
 * "SELECT sqlcipher_export('<alias>')", then "DETACH DATABASE <alias>") runs as a plain copy: the
 * file is attached without a key, and the export copies the main database's schema, rows,
 * AUTOINCREMENT counters and user_version into it.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    /** "ATTACH [DATABASE] '<file>' AS <alias> KEY '<key>';" - group 1 is the statement without its key. */
    private static final Pattern ATTACH_WITH_KEY = Pattern.compile(
            "(?is)\\s*(ATTACH\\s+.+?\\s+AS\\s+\\S+?)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?\\s*");

    /** "SELECT sqlcipher_export('<alias>');" - group 1 is the alias. */
    private static final Pattern EXPORT = Pattern.compile(
            "(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*");

    /** The head of a CREATE statement as sqlite_master stores it, up to the object's name. */
    private static final Pattern CREATE_HEAD = Pattern.compile(
            "(?is)^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:VIRTUAL\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)");

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    boolean wraps(android.database.sqlite.SQLiteDatabase other) {
        return db == other;
    }

    /**
     * SQLCipher loads its native libraries here; android.database.sqlite needs nothing loaded, so
     * there is nothing to do.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password,
                                                      android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new DatabaseCursor(db.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return new DatabaseCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return new DatabaseCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    /**
     * Runs one statement. ATTACH with a KEY clause attaches the file without a key;
     * sqlcipher_export('<alias>') copies the main database into the attached one.
     */
    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            exportMainTo(export.group(1));
            return;
        }
        Matcher attach = ATTACH_WITH_KEY.matcher(sql);
        if (attach.matches()) {
            db.execSQL(attach.group(1));
        } else {
            db.execSQL(sql);
        }
    }

    /**
     * Creates every table of the main database in the attached database, copies the rows and the
     * AUTOINCREMENT counters, then creates the indexes, views and triggers and copies user_version.
     */
    private void exportMainTo(String alias) {
        List<String[]> objects = new ArrayList<String[]>();
        android.database.Cursor master = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master"
                + " WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'", null);
        try {
            while (master.moveToNext()) {
                objects.add(new String[]{master.getString(0), master.getString(1), master.getString(2)});
            }
        } finally {
            master.close();
        }
        long userVersion = DatabaseUtils.longForQuery(db, "PRAGMA main.user_version", null);
        boolean hasSequence = DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null) > 0;

        db.beginTransaction();
        try {
            for (String[] object : objects) {
                if ("table".equals(object[0])) {
                    db.execSQL(inSchema(object[2], alias));
                }
            }
            for (String[] object : objects) {
                if ("table".equals(object[0])) {
                    String table = "\"" + object[1].replace("\"", "\"\"") + "\"";
                    db.execSQL("INSERT INTO " + alias + "." + table + " SELECT * FROM main." + table);
                }
            }
            if (hasSequence) {
                db.execSQL("DELETE FROM " + alias + ".sqlite_sequence");
                db.execSQL("INSERT INTO " + alias + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
            for (String[] object : objects) {
                if (!"table".equals(object[0])) {
                    db.execSQL(inSchema(object[2], alias));
                }
            }
            db.execSQL("PRAGMA " + alias + ".user_version = " + userVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored CREATE statement with the object's name put into the given schema. */
    private static String inSchema(String createSql, String alias) {
        Matcher head = CREATE_HEAD.matcher(createSql);
        if (!head.find()) {
            throw new android.database.SQLException("sqlcipher_export: cannot copy " + createSql);
        }
        return head.group(1) + alias + "." + createSql.substring(head.end());
    }

    /** The cursor type the app's code declares, over the platform cursor. */
    private static final class DatabaseCursor extends CursorWrapper implements Cursor {
        DatabaseCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
