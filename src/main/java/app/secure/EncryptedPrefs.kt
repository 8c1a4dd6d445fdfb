/*
 * Holds one process-wide EncryptedSharedPreferences file whose keys and values are encrypted under
 * an AES-256-GCM master key, and exposes plain contains, read and write calls.
 */
package app.secure

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * safely gets the encrypted passphrase to give sqlcipher-android database
 * singleton class by context
 */

class EncryptedPrefs private constructor(context: Context) {
    companion object {
        @Volatile
        private var instance: EncryptedPrefs? = null

        /**
         * This uses double-checked locking: the volatile field makes a finished instance visible
         * to all threads, and the second check inside the lock stops two callers from both
         * constructing one.
         */
        fun getInstance(context: Context): EncryptedPrefs =
            instance ?: synchronized(this) {
                instance ?: EncryptedPrefs(context).also { instance = it }
            }
    }
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
    /**
     * The preference file is opened on first use rather than at construction.
     */
    private val prefs: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            context,
            "encrypted_shared_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun hasKey(key: String): Boolean {
        return prefs.contains(key)
    }

    fun getString(key: String, defaultValue: String?): String? {
        return prefs.getString(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        prefs.edit()
            .putString(key, value)
            .apply()
    }
}
