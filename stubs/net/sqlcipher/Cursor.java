/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (the real library needs native code that does not
 * load here). It is the plain android.database.Cursor: the rows come from android.database.sqlite,
 * and the data is NOT enciphered.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
