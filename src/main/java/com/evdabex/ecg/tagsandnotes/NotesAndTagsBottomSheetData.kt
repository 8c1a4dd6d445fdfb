/*
 * Pairs the tag dialog with the custom tag text from its search field.
 */
package com.evdabex.ecg.tagsandnotes

data class NotesAndTagsBottomSheetData(
    val fragment: AddEditTagsBottomSheetDialog,
    val customTag: String?,
)
