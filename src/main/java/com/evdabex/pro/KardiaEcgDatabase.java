/*
 * Room database type exposing one DAO accessor, ecgDao.
 */
package com.evdabex.pro;

abstract class KardiaEcgDatabase extends androidx.room.RoomDatabase {
    public abstract EcgEntityDao ecgDao();
}
