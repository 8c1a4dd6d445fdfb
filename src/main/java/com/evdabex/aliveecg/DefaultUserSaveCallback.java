/*
 * Runs on the UI thread after DefaultUserSaver finishes. If the saver's savedRowId is exactly 1,
 * it starts the activity's save task through triggerSave; otherwise it only logs. Exceptions are
 * logged and not rethrown.
 */
package com.evdabex.aliveecg;

import logging.Logger2;

class DefaultUserSaveCallback implements Runnable {

    final DefaultUserSaver saver;

    DefaultUserSaveCallback(DefaultUserSaver saver) {
        this.saver = saver;
    }

    @Override
    public void run() {
        try {
            if (this.saver.savedRowId != 1) {
                Logger2.debug("Failed to save default user details.");
                return;
            }
            TagsAndNoteActivity.triggerSave(this.saver.activity);
        } catch (Exception e) {
            Logger2.warn("Exception saving default user details %s", e.getMessage());
        }
    }
}
