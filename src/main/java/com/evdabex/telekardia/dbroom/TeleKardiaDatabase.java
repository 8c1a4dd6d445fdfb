/*
 * Holds the app's single encrypted Room database and hands out its DAOs. getInstance reads a
 * passphrase from EncryptedPreferences, creating and saving a random one when none is stored. It
 * then converts an existing plaintext database file in place with DatabaseEncryptor, and opens
 * Room through a SQLCipher SupportFactory keyed with the same bytes. The built instance is cached
 * in a static volatile field behind double-checked locking on the class. destroyDatabase closes
 * that instance, clears the field and deletes the file, so the next getInstance call builds a
 * fresh one.
 */
package com.evdabex.telekardia.dbroom;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.dao.AppointmentNotesDao;
import app.database.dao.DrugNameDao;
import app.database.dao.IntakeHealthDetailsDao;
import app.database.dao.IntakeMoreHealthDetailsDao;
import app.database.dao.IntakeSymptomsDao;
import app.database.dao.UpcomingAppointmentDao;

import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;

import app.secure.DatabaseEncryptor;

import logging.Logger2;

import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

public abstract class TeleKardiaDatabase extends RoomDatabase {

    // Access to DAOs
    public abstract AppointmentNotesDao reasonForVisitDao();
    public abstract DrugNameDao symptomsDao();
    public abstract IntakeHealthDetailsDao healthDetailsDao();
    public abstract IntakeMoreHealthDetailsDao drugNameDao();
    public abstract IntakeSymptomsDao moreHealthDetailsDao();
    public abstract UpcomingAppointmentDao upcomingAppointmentDao();

    private static volatile TeleKardiaDatabase instance;
    /**
     * Registered on the only build below; onOpen just defers to the base Callback, so it adds
     * nothing beyond Room's own handling.
     */
    private static Callback callback = new Callback() {
        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase db) {
            super.onOpen(db);
        }
    };

    public static TeleKardiaDatabase getInstance(final Context context) {

        // Fetch the encryption password
        String dbKey;
        // Locked so two first callers cannot each generate and save a different key, which would
        // leave the database keyed with a value that was not kept.
        synchronized (TeleKardiaDatabase.class) {
            dbKey = EncryptedPreferences.getRoomDatabaseKey();

            // If blank, will generate a new one
            if (dbKey == null || dbKey.isEmpty()) {
                dbKey = AppUtils.generateId32();
                EncryptedPreferences.setRoomDatabaseKey(dbKey);
            }
        }

        // Key bytes used as the database passphrase
        byte[] bytes = SQLiteDatabase.getBytes(dbKey.toCharArray());

        if (DatabaseEncryptor.INSTANCE.getEncryptionState(context, "telekardia-db") ==
                DatabaseEncryptor.EncryptionState.UNENCRYPTED) {
            try {
                 DatabaseEncryptor.INSTANCE.encryptDatabase(context, context.getDatabasePath("telekardia-db"), bytes);
            } catch (IOException e) {
                // A failed conversion is only logged; execution still goes on to open the file
                // with the key.
                e.printStackTrace();

                Logger2.tag("DB_ENCRYPTION_FAILED")
                        .error(e);
            }
        }

        if (instance == null) {
            SupportFactory factory = new SupportFactory(bytes, null, false);
            synchronized (TeleKardiaDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            TeleKardiaDatabase.class, "telekardia-db")
                            .addCallback(callback)
                            .openHelperFactory(factory)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

    public static boolean destroyDatabase(Context context) {
        synchronized (TeleKardiaDatabase.class) {
            if (instance != null) {
                instance.close();
            }
            instance = null;
            // Runs under the same lock as creation, so getInstance cannot rebuild the instance
            // between close and delete; returns deleteDatabase's result, which is false when no
            // file was removed.
            return context.deleteDatabase("telekardia-db");
        }
    }
}
