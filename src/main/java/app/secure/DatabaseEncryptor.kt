package app.secure

import android.content.Context
import logging.Logger2
import net.sqlcipher.database.SQLiteDatabase
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.SecureRandom
import java.util.Base64

/**
 * Manages the encryption of a SQLite database file.
 *
 * This utility assumes the database is a DEFAULT (unencrypted) SQLite database.
 * It exports the data into a new encrypted file and renames that file over the original.
 */
object DatabaseEncryptor {

    /**
     * Defines the possible encryption states for a database.
     */
    enum class EncryptionState {
        /**
         * DOES_NOT_EXIST only for a missing file, UNENCRYPTED only when an empty-password open and
         * version read succeed, ENCRYPTED for any other failure.
         */
        DOES_NOT_EXIST,
        UNENCRYPTED,
        ENCRYPTED
    }

    /**
     * Returns a high-entropy 32-byte passphrase (256-bit), Base64-encoded.
     */
    private fun generatePassphrase(): CharArray {
        val secureRandom = SecureRandom()
        // 32 random bytes encode to 44 Base64 characters, including one padding '='.
        val keyBytes = ByteArray(32) // 256 bits
        secureRandom.nextBytes(keyBytes)
        // Convert bytes to a Base64 string, then to a CharArray for SQLCipher.
        return Base64.getEncoder().encodeToString(keyBytes).toCharArray()
    }

    /**
     * Safely probes a database file to determine its encryption state.
     * It does this by attempting a connection with an empty password.
     * The SQLCipher database handle is always closed to prevent leaks.
     */
    private fun probeEncryption(dbPath: File): EncryptionState {
        if (!dbPath.exists()) {
            return EncryptionState.DOES_NOT_EXIST
        }

        return try {
            // Opened read-only, so probing never writes to the file.
            SQLiteDatabase.openDatabase(dbPath.absolutePath, "", null, SQLiteDatabase.OPEN_READONLY).use { probeDb ->
                // A simple query confirms the database can be read without a password.
                probeDb.version
                EncryptionState.UNENCRYPTED
            }
        } catch (e: Exception) {
            // Opening, reading or closing failed, so the file is treated as encrypted.
            EncryptionState.ENCRYPTED
        }
    }

    /**
     * Encrypts a default (unencrypted) database file in-place.
     *
     * This method performs the following steps:
     * 1. Reads the schema version of the original database.
     * 2. Opens a temporary file as a new database encrypted with the passphrase.
     * 3. Attaches the original database and exports its data into the encrypted one.
     * 4. Moves the original unencrypted database aside.
     * 5. Renames the new encrypted file to the original filename.
     *
     * @param context The application context.
     * @param originalFile The unencrypted database file to convert.
     * @param passphrase The passphrase to encrypt the database with.
     * @throws IOException if the original file does not exist or the encrypted file
     * cannot be renamed to the original path.
     */
    @Throws(IOException::class)
    fun encryptDatabase(context: Context, originalFile: File, passphrase: ByteArray) {
        // The native libraries must be loaded before any SQLiteDatabase call.
        SQLiteDatabase.loadLibs(context)

        if (!originalFile.exists()) {
            throw FileNotFoundException("${originalFile.absolutePath} not found")
        }

        val tempDir:File = context.cacheDir
        // The encrypted copy is built in the cache directory and only moved over the original at
        // the end.
        val tempFile = File.createTempFile("sqlcipherutils", "tmp", tempDir)

        try {
            // 1. Open the original unencrypted database to read its schema version.
            val db = SQLiteDatabase.openDatabase(
                originalFile.absolutePath,
                "",
                null,
                SQLiteDatabase.OPEN_READWRITE
            )
            db.use {
                // sqlcipher_export does not copy the user version, so it is read here and set on the
                // new file afterwards.
                val version = db.version
                db.close()

                // 2. Open the temporary file as a new database encrypted with the passphrase.
                val rawDatabase = SQLiteDatabase.openDatabase(tempFile.absolutePath, passphrase, null, SQLiteDatabase.OPEN_READWRITE, null, null)
                rawDatabase.use {
                    // 3. Attach the original unencrypted database to the new one.
                    rawDatabase.execSQL("ATTACH DATABASE '${originalFile.absolutePath}' AS plaintext KEY ''")

                    // 4. Export the data from the attached plaintext database to the
                    //    main encrypted database.
                    rawDatabase.rawExecSQL("SELECT sqlcipher_export('main', 'plaintext')")

                    // 5. Detach the plaintext database.
                    rawDatabase.rawExecSQL("DETACH DATABASE plaintext")

                    // Copy user-defined schema version onto the new encrypted database.
                    rawDatabase.version = version
                }
            }
        } catch (e: Exception) {
            tempFile.delete()
            throw e
        }

        // 6. Move the old unencrypted database file aside.
        val backupFile = File(originalFile.absolutePath + ".bak")
        originalFile.renameTo(backupFile)

        // 7. Rename the temporary encrypted database to the original filename.
        if (!tempFile.renameTo(originalFile)) {
            // The original is moved back to its path so its data is kept.
            backupFile.renameTo(originalFile)
            tempFile.delete()
            throw IOException("Could not rename the new database file to the original path.")
        }
        backupFile.delete()
    }

    /**
     * IOException failures, including a missing file, are logged and not rethrown; other
     * exceptions propagate to the caller.
     */
    fun encryptDatabaseByName(context: Context, dbName: String, passphrase: ByteArray) {
        try {
            val dbPath: File = context.getDatabasePath(dbName)
            encryptDatabase(context, dbPath, passphrase)
        }
        catch (e: FileNotFoundException) {
            Logger2.error(e, "database encryption failed")
        }
        catch (e: IOException) {
            Logger2.error(e, "database encryption renaming failed")
        }
    }

    /**
     * Loads the libraries first because probeEncryption opens the file through SQLCipher.
     */
    fun getEncryptionState(context: Context, dbName: String): EncryptionState {
        // Load the native SQLCipher libraries.
        SQLiteDatabase.loadLibs(context)

        // Locate the database file in the app's private databases directory.
        val dbPath: File = context.getDatabasePath(dbName)

        return probeEncryption(dbPath)
    }

    /**
     * The first call stores a new passphrase under a fixed key; every later call returns that
     * stored value.
     */
    fun getPassphrase(context: Context): CharArray {
        // Get an instance of the single, thread-safe prefs manager.
        val prefs = EncryptedPrefs.getInstance(context)
        // Safely check if the key exists before trying to read it.
        if (!prefs.hasKey("Evdabex@Encrypted132Db")) {
            // If not, generate a new passphrase and store it.
            val newPassphrase = generatePassphrase()
            // Stored as the 44-character Base64 text.
            prefs.putString("Evdabex@Encrypted132Db", String(newPassphrase))
        }
        // Fall back to an empty passphrase if nothing could be read.
        val passwordString: String? = prefs.getString("Evdabex@Encrypted132Db", null)
        return passwordString?.toCharArray() ?: CharArray(0)
    }
}
