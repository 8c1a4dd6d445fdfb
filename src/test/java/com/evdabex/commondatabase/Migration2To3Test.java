package com.evdabex.commondatabase;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Upgrading the common database from version 2 keeps the paired devices and the activity levels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class Migration2To3Test {

    @Test
    public void upgradeKeepsRowsAndDefaultsNewColumns() {
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name("common-v2.db")
                        .callback(new SupportSQLiteOpenHelper.Callback(2) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE `activity_level` (`id` INTEGER PRIMARY KEY, `level` TEXT)");
                                db.execSQL("CREATE TABLE `paired_device` (`clientId` TEXT NOT NULL, `id` TEXT, `recording_device_type` TEXT NOT NULL, `address` TEXT NOT NULL, `serial` TEXT, `last_known_battery` INTEGER, `battery_last_updated` TEXT, `blacklisted_at` TEXT, `created_at` TEXT, `updated_at` TEXT, `device_name` TEXT, `is_dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`clientId`))");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        })
                        .build());
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO activity_level (id, level) VALUES (1, 'high')");
        db.execSQL("INSERT INTO paired_device (clientId, recording_device_type, address, serial) VALUES ('c1', 'KARDIA_6L', 'AA:BB', 'S1')");

        new Migration1To2().migrate(db);
        new Migration2To3().migrate(db);

        try (Cursor c = db.query("SELECT level, orderID, hidden FROM activity_level")) {
            c.moveToFirst();
            assertEquals("high", c.getString(0));
            assertEquals(0, c.getInt(1));
            assertEquals(0, c.getInt(2));
        }
        try (Cursor c = db.query("SELECT clientId, address, serial, is_dirty FROM paired_device")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("c1", c.getString(0));
            assertEquals("AA:BB", c.getString(1));
            assertEquals("S1", c.getString(2));
            assertEquals(0, c.getInt(3));
        }
        helper.close();
    }
}
