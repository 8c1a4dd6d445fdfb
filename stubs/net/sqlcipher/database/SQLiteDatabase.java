package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (android-database-sqlcipher), whose native library has
 * no build for the JVM that Robolectric runs on. The cipher itself is not here: the files are
 * plain SQLite, stored and queried by the framework's android.database.sqlite. What a key decides
 * is kept: a file keyed with a passphrase records a check value of it (in its header's
 * application_id) and opens again only with that passphrase, never with ""; a plain file that
 * holds data opens only with "". ATTACH ... KEY and sqlcipher_export copy a plain file's tables
 * and rows into a keyed one, as SQLCipher's own export does.
 */
public class SQLiteDatabase implements Closeable {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private static final Pattern ATTACH = Pattern.compile(
            "\\s*ATTACH\\s+(?:DATABASE\\s+)?'([^']*)'\\s+AS\\s+(\\w+)\\s+KEY\\s+'([^']*)'\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern EXPORT = Pattern.compile(
            "\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*(?:,\\s*'(\\w+)'\\s*)?\\)\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE = Pattern.compile(
            "(?i)^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX|TRIGGER|VIEW)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)");

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    private static volatile boolean libsLoaded;

    /**
     * SQLCipher loads its native library here, and no database opens before it; the stand-in's
     * SQLite is the framework's, loaded with it.
     */
    public static void loadLibs(Context context) {
        libsLoaded = true;
    }

    /** The passphrase's UTF-8 bytes, as SQLCipher keys a database with them. */
    public static byte[] getBytes(char[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOf(bytes.array(), bytes.limit());
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return openDatabase(path, getBytes(password.toCharArray()), factory, flags, null, null);
    }

    public static SQLiteDatabase openDatabase(String path, byte[] password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook, DatabaseErrorHandler errorHandler) {
        if (!libsLoaded) {
            throw new UnsatisfiedLinkError("SQLiteDatabase.loadLibs was not called");
        }
        // No android_metadata table is made: it would be copied twice by an export into this file.
        android.database.sqlite.SQLiteDatabase framework = android.database.sqlite.SQLiteDatabase.openDatabase(
                path, factory, flags | android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS, errorHandler);
        SQLiteDatabase database = new SQLiteDatabase(framework);
        try {
            if (hook != null) {
                hook.preKey(database);
            }
            applyKey(framework, password);
            if (hook != null) {
                hook.postKey(database);
            }
        } catch (RuntimeException e) {
            framework.close();
            throw e;
        }
        return database;
    }

    /**
     * Checks the passphrase against the file as SQLCipher's key would, and keys a file that holds
     * nothing yet with it.
     */
    private static void applyKey(android.database.sqlite.SQLiteDatabase db, byte[] password) {
        long stored = DatabaseUtils.longForQuery(db, "PRAGMA application_id", null);
        boolean holdsData = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master", null) > 0;
        int check = keyCheck(password);
        if (stored != 0 ? stored != check : holdsData && check != 0) {
            throw new SQLiteException("file is not a database");
        }
        if (stored == 0 && check != 0 && !db.isReadOnly()) {
            db.execSQL("PRAGMA application_id = " + check);
        }
    }

    /** A non-zero check value of a passphrase (0 for none), in place of the cipher's key. */
    private static int keyCheck(byte[] password) {
        if (password == null || password.length == 0) {
            return 0;
        }
        try {
            int check = ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(password)).getInt();
            return check == 0 ? 1 : check;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    /** Runs a statement; ATTACH ... KEY checks the attached file's key first. */
    public void execSQL(String sql) {
        Matcher attach = ATTACH.matcher(sql);
        if (attach.matches()) {
            openDatabase(attach.group(1), getBytes(attach.group(3).toCharArray()), null, OPEN_READWRITE, null, null).close();
            db.execSQL("ATTACH DATABASE ? AS " + attach.group(2), new Object[]{attach.group(1)});
        } else {
            db.execSQL(sql);
        }
    }

    /** Runs a statement that may return rows, and SQLCipher's sqlcipher_export. */
    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1), export.group(2) == null ? "main" : export.group(2));
        } else if (sql.trim().toUpperCase().startsWith("SELECT") || sql.trim().toUpperCase().startsWith("PRAGMA")) {
            db.rawQuery(sql, null).close();
        } else {
            db.execSQL(sql);
        }
    }

    /** Copies the schema and rows of one attached database into another (not its user version). */
    private void export(String target, String source) {
        db.beginTransaction();
        try {
            String[] order = {"table", "index", "trigger", "view"};
            for (String type : order) {
                try (Cursor c = db.rawQuery("SELECT name, sql FROM " + source + ".sqlite_master WHERE type = ? AND sql NOT NULL"
                        + " AND name NOT LIKE 'sqlite_%'", new String[]{type})) {
                    while (c.moveToNext()) {
                        String name = c.getString(0);
                        boolean exists = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + target
                                + ".sqlite_master WHERE type = ? AND name = ?", new String[]{type, name}) > 0;
                        if (!exists) {
                            db.execSQL(CREATE.matcher(c.getString(1)).replaceFirst("$1" + target + "."));
                        }
                        if (type.equals("table")) {
                            String quoted = "\"" + name.replace("\"", "\"\"") + "\"";
                            db.execSQL("DELETE FROM " + target + "." + quoted);
                            db.execSQL("INSERT INTO " + target + "." + quoted + " SELECT * FROM " + source + "." + quoted);
                        }
                    }
                }
            }
            if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + source
                    + ".sqlite_master WHERE name = 'sqlite_sequence'", null) > 0) {
                db.execSQL("DELETE FROM " + target + ".sqlite_sequence");
                db.execSQL("INSERT INTO " + target + ".sqlite_sequence SELECT * FROM " + source + ".sqlite_sequence");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }
}
