/*
 * Keeps one SdkClientResponse as JSON in an encrypted SharedPreferences store and reads it back.
 * Gson and the store are built lazily, so the AES-256 master key is made only on first use.
 */
package com.evdabex.api

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.google.gson.Gson

class ConfigCache(val context: Context) {

    private val gson by lazy { createGson() }
    private val prefs by lazy { createPrefs() }

    private fun createGson(): Gson = Gson()

    private fun createPrefs(): SharedPreferences =
        EncryptedSharedPreferences.create(
            context,
            tokenStoreName,
            MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

    fun clear() {
        // This wipes every key in the store, not just the config.
        prefs.edit().clear().apply()
    }

    /**
     * Each read parses a new object; with no entry, getString yields null and fromJson returns
     * null.
     */
    val config get() = gson.fromJson(prefs.getString(clientResponseKey, null), SdkClientResponse::class.java)
    fun hasConfig(): Boolean = prefs.contains(clientResponseKey)
    fun storeConfig(config: SdkClientResponse) {
        // commit blocks until written to disk, unlike the apply in clear.
        prefs.edit().putString(clientResponseKey, gson.toJson(config)).commit()
    }

    companion object {
        private const val tokenStoreName = "sdk_token_store"
        private const val clientResponseKey = "client_response"
    }
}
