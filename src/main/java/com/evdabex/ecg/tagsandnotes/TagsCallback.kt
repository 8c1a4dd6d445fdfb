/*
 * Lets the dialog's host handle a save request from the tag dialog.
 */
package com.evdabex.ecg.tagsandnotes

interface TagsCallback {
    fun onSaveRequested(fragment: AddEditTagsBottomSheetDialog)
}
