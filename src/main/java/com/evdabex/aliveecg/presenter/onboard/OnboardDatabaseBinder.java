/*
 * Assigns a SupportSQLiteDatabase to an OnboardActivity's database field from outside that class.
 */
package com.evdabex.aliveecg.presenter.onboard;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class OnboardDatabaseBinder {

    public static void setDatabase(OnboardActivity activity, SupportSQLiteDatabase database) {
        activity.database = database;
    }
}
