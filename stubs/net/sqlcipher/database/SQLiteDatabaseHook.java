package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's hook around keying a database (see SQLiteDatabase): called before and
 * after the key is applied.
 */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
