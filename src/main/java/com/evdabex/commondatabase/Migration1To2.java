/*
 * Declares the schema step from version 1 to 2, which runs no SQL.
 */
package com.evdabex.commondatabase;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration1To2 extends Migration {
  public Migration1To2() {
    super(1, 2);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
  }
}
