/*
 * Declares the method that injects an EKGTagsAndNotesActivity's fields.
 */
package com.evdabex.ecg.tagsandnotes;

public interface EKGTagsAndNotesComponent {
    void inject(EKGTagsAndNotesActivity activity);
}
