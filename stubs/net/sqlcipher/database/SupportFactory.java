package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for SQLCipher's Room open-helper factory (see SQLiteDatabase: the cipher itself is not
 * here). The file is keyed, or its key checked, with the passphrase on the first open; Room then
 * works on it through the framework's SQLite. As SQLCipher's does, it clears the passphrase array
 * once the database has been opened, unless told not to.
 */
public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final byte[] passphrase;
    private final SQLiteDatabaseHook hook;
    private final boolean clearPassphrase;

    public SupportFactory(byte[] passphrase) {
        this(passphrase, null, true);
    }

    public SupportFactory(byte[] passphrase, SQLiteDatabaseHook hook, boolean clearPassphrase) {
        this.passphrase = passphrase;
        this.hook = hook;
        this.clearPassphrase = clearPassphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        SupportSQLiteOpenHelper framework = new FrameworkSQLiteOpenHelperFactory().create(configuration);
        File file = configuration.context.getDatabasePath(configuration.name);
        SQLiteDatabase.loadLibs(configuration.context);
        return new SupportSQLiteOpenHelper() {
            private boolean keyed;

            private synchronized void key() {
                if (!keyed) {
                    file.getParentFile().mkdirs();
                    SQLiteDatabase.openDatabase(file.getPath(), passphrase, null, SQLiteDatabase.OPEN_READWRITE
                            | android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, hook, null).close();
                    keyed = true;
                    if (clearPassphrase) {
                        Arrays.fill(passphrase, (byte) 0);
                    }
                }
            }

            @Override
            public String getDatabaseName() {
                return framework.getDatabaseName();
            }

            @Override
            public void setWriteAheadLoggingEnabled(boolean enabled) {
                framework.setWriteAheadLoggingEnabled(enabled);
            }

            @Override
            public SupportSQLiteDatabase getWritableDatabase() {
                key();
                return framework.getWritableDatabase();
            }

            @Override
            public SupportSQLiteDatabase getReadableDatabase() {
                key();
                return framework.getReadableDatabase();
            }

            @Override
            public void close() {
                framework.close();
            }
        };
    }
}
