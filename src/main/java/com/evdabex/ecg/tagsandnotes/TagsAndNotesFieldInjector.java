/*
 * Static setters write a SupportSQLiteDatabase and an AliveDaoFacade straight into a
 * TagsAndNotesActivity's fields, with no checks. Because of that direct field access, those fields
 * must stay visible within this package.
 */
package com.evdabex.ecg.tagsandnotes;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.wrapper.AliveDaoFacade;

public final class TagsAndNotesFieldInjector {
  /**
   * Inject fields into the TagsAndNotesActivity.
   */
  public static void setDatabase(TagsAndNotesActivity instance,
      SupportSQLiteDatabase database) {
    instance.database = database;
  }

  /**
   * Inject fields into the TagsAndNotesActivity.
   */
  public static void setDao(TagsAndNotesActivity instance, AliveDaoFacade dao) {
    instance.dao = dao;
  }
}
