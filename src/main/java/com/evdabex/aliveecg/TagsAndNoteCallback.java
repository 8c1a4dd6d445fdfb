/*
 * Single-method callback that receives a TagsAndNoteActivity instance.
 */
package com.evdabex.aliveecg;

public interface TagsAndNoteCallback {
    void accept(TagsAndNoteActivity tagsAndNoteActivity);
}
