/*
 * Handles the consent dialog's answer: if the inherited enabled flag is set, marks the report
 * fragment GDPR-unlocked and resumes export; otherwise dismisses the fragment.
 */
package com.evdabex.aliveecg;

import analytics.FlagHolder;

class UnlockCallback extends FlagHolder<Boolean> {
    final ExportClickListener fragment;

    UnlockCallback(ExportClickListener listener) {
        super();
        this.fragment = listener;
    }

    @Override public void update() {
        if (enabled) {
            fragment.fragment.gdprUnlocked = true;
            ExportClickListener.resumeAfterUnlock(fragment);
        } else {
            fragment.fragment.dismiss();
        }
    }
}
