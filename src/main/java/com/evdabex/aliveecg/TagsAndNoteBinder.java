/*
 * Static helpers write the database and DAO fields of a TagsAndNoteActivity directly, which needs
 * package-level access to those fields.
 */
package com.evdabex.aliveecg;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.wrapper.AliveDaoFacade;

public final class TagsAndNoteBinder {
    /**
     * Both setters simply overwrite the field, and null is passed through unchanged.
     */
    public static void setDatabase(TagsAndNoteActivity paramTagNoteActivity, SupportSQLiteDatabase paramSupportSQLiteDatabase) {
        paramTagNoteActivity.database = paramSupportSQLiteDatabase;
    }

    public static void setStore(TagsAndNoteActivity paramTagNoteActivity, AliveDaoFacade paramAliveDaoFacade) {
        paramTagNoteActivity.ecgDao = paramAliveDaoFacade;
    }
}
