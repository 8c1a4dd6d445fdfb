/*
 * Writes a database straight into an AliveAccountActivity's database field, bypassing any other
 * setup.
 */
package com.evdabex.sync;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ActivityDatabaseSetter {

    public static void setDatabase(AliveAccountActivity accountActivity,
                                   SupportSQLiteDatabase database) {
        accountActivity.database = database;
    }
}
