/*
 * Upgrades the schema from version 2 to 3: it adds two columns to activity_level, rebuilds
 * paired_device, then passes the database to a spec's post-migration hook.
 */
package com.evdabex.commondatabase;

import app.util3.PlaceholderImpl;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration2To3 extends Migration {
  private final AutoMigrationSpec autoMigrationSpec;

  public Migration2To3() {
    super(2, 3);
    autoMigrationSpec = new PlaceholderImpl();
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    // Existing rows receive 0 in both new columns.
    db.execSQL("ALTER TABLE `activity_level` ADD COLUMN `orderID` INTEGER NOT NULL DEFAULT 0");
    db.execSQL("ALTER TABLE `activity_level` ADD COLUMN `hidden` INTEGER NOT NULL DEFAULT 0");
    // Creating paired_device first when it is absent gives the copy below a source table, so the
    // INSERT ... SELECT cannot fail for want of one.
    db.execSQL("CREATE TABLE IF NOT EXISTS `paired_device` (`clientId` TEXT NOT NULL, `id` TEXT, `recording_device_type` TEXT NOT NULL, `address` TEXT NOT NULL, `serial` TEXT, `last_known_battery` INTEGER, `battery_last_updated` TEXT, `blacklisted_at` TEXT, `created_at` TEXT, `updated_at` TEXT, `device_name` TEXT, `is_dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`clientId`))");
    // Rebuilding by copy, drop and rename leaves paired_device defined exactly as in
    // CommonDatabase_Impl, with all twelve columns copied by name.
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_paired_device` (`clientId` TEXT NOT NULL, `id` TEXT, `recording_device_type` TEXT NOT NULL, `address` TEXT NOT NULL, `serial` TEXT, `last_known_battery` INTEGER, `battery_last_updated` TEXT, `blacklisted_at` TEXT, `created_at` TEXT, `updated_at` TEXT, `device_name` TEXT, `is_dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`clientId`))");
    db.execSQL("INSERT INTO `_new_paired_device` (`clientId`,`id`,`recording_device_type`,`address`,`serial`,`last_known_battery`,`battery_last_updated`,`blacklisted_at`,`created_at`,`updated_at`,`device_name`,`is_dirty`) SELECT `clientId`,`id`,`recording_device_type`,`address`,`serial`,`last_known_battery`,`battery_last_updated`,`blacklisted_at`,`created_at`,`updated_at`,`device_name`,`is_dirty` FROM `paired_device`");
    db.execSQL("DROP TABLE `paired_device`");
    db.execSQL("ALTER TABLE `_new_paired_device` RENAME TO `paired_device`");
    // Runs after the rename, so the hook sees the final tables.
    autoMigrationSpec.onPostMigrate(db);
  }
}
