/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement (the real library needs native
 * code that does not load here). Only the members the app calls; each is handed to
 * android.database.sqlite.SQLiteStatement. The data is NOT enciphered.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public void execute() {
        statement.execute();
    }

    public void close() {
        statement.close();
    }
}
