/*
 * Declares the method that injects a TagsAndNotesActivity's fields.
 */
package com.evdabex.ecg.tagsandnotes;

public interface TagsAndNotesComponent {
    void inject(TagsAndNotesActivity activity);
}
