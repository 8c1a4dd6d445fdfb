/*
 * Keeps one process-wide Room database for common data, built lazily by getInstance and dropped by
 * deleteDatabase. deleteDatabase empties every table through that instance, closes it and clears
 * the cache, so the next getInstance builds a fresh one.
 */
package com.evdabex.commondatabase

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Room
import androidx.room.RoomDatabase
import logging.Logger2
import java.io.IOException

internal abstract class CommonDatabase : RoomDatabase() {
    abstract val commonDatabaseDao: CommonDatabaseDao

    companion object {
        // For Singleton instantiation
        @Volatile
        private var cachedInstance: CommonDatabase? = null

        private fun buildDatabase(context: Context): CommonDatabase =
            Room.databaseBuilder(
                context,
                CommonDatabase::class.java,
                "common_data.db"
            ).build()

        @Throws(IOException::class)
        private fun clearCachedInstance() {
            // Closes only an open instance, but the reference is cleared either way, so
            // getInstance never hands back a closed database.
            if (cachedInstance?.isOpen == true) {
                cachedInstance?.close()
            }
            cachedInstance = null
        }

        fun deleteDatabase(context: Context) {
            synchronized(this) {
                Logger2.info("Deleting database")
                try {
                    // If nothing is cached, this builds and opens the database just to empty it; a
                    // failure here is logged and skips clearing the cache.
                    getInstance(context).clearAllTables()
                    clearCachedInstance()
                } catch (e: Exception) {
                    Logger2.error(e, "Database could not be deleted")
                }
            }
        }

        @Keep
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CommonDatabase {
            return cachedInstance ?: synchronized(this) {
                cachedInstance ?: buildDatabase(context).also {
                    // Reading writableDatabase makes Room open or create the file now instead of
                    // on the first query.
                    Logger2.info("Got writeable database: ${it.openHelper.writableDatabase}")
                    cachedInstance = it
                }
            }
        }
    }
}
