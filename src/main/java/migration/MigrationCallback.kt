/*
 * Hook whose onMigrate does nothing by default, so implementers override it only when needed.
 */
package migration

import androidx.sqlite.db.SupportSQLiteDatabase

interface MigrationCallback {
    fun onMigrate(db: SupportSQLiteDatabase) {}

}
