/*
 * Copies the stored user profile onto one ECG row on a worker thread, then hands control back to
 * the UI thread. run loads a UserProfile and builds ContentValues that hold only the profile
 * fields marked as set. It adds sync bookkeeping and the row and event ids, converts the values to
 * an EcgEntity and updates it through the activity's ecgDao. The int result goes into savedRowId,
 * and DefaultUserSaveCallback reads it after being posted with runOnUiThread.
 */
package com.evdabex.aliveecg;

import app.util2.DateTimeUtil;

import android.content.ContentValues;

import com.evdabex.data.local.model.EcgEntity;

import logging.Logger2;

class DefaultUserSaver implements Runnable {

    final TagsAndNoteActivity activity;
    final long ecgRowId;

    /**
     * Holds the int returned by updateEcg. It stays 0 if anything throws before that call returns,
     * and the callback treats any value other than 1 as a failure.
     */
    int savedRowId;

    DefaultUserSaver(TagsAndNoteActivity activity, long ecgRowId) {
        this.activity = activity;
        this.ecgRowId = ecgRowId;
        this.savedRowId = 0;
    }

    @Override
    public void run() {
        try {
            UserProfile profile = new UserProfile();
            // load2 fills the profile fields that are read below.
            profile.load2();

            ContentValues userValues = new ContentValues();
            // Flags the row as recorded by the user, whatever the profile holds.
            userValues.put("recorded_by_user", Boolean.TRUE);

            // Unset profile fields are left out so the row keeps its current values. Strings count
            // as unset when null, dob when it equals Long.MIN_VALUE, and numbers when they are
            // negative.
            if (profile.patientId != null) {
                userValues.put("patient_id", profile.patientId);
            }
            if (profile.firstName != null) {
                userValues.put("firstname", profile.firstName);
            }
            if (profile.lastName != null) {
                userValues.put("lastname", profile.lastName);
            }
            if (profile.dob != Long.MIN_VALUE) {
                userValues.put("dob", Long.valueOf(profile.dob));
            }
            if (profile.height >= 0) {
                userValues.put("height", Float.valueOf(profile.height));
            }
            if (profile.weight >= 0) {
                userValues.put("weight", Float.valueOf(profile.weight));
            }
            // Only the codes 0 and 1 are written for gender and smoker. A stored 2 or -1, for
            // example, is skipped.
            if (profile.gender == 1 || profile.gender == 0) {
                userValues.put("gender", Integer.valueOf(profile.gender));
            }
            if (profile.smoker == 1 || profile.smoker == 0) {
                userValues.put("smoker", Integer.valueOf(profile.smoker));
            }
            if (profile.activityLevel >= 0) {
                userValues.put("activity_level", Integer.valueOf(profile.activityLevel));
            }

            // medicalConditions has no sentinel check and is always copied.
            userValues.put("medical_conditions", Integer.valueOf(profile.medicalConditions));

            if (profile.medications != null) {
                userValues.put("medications", profile.medications);
            }
            if (profile.bloodPressureSys >= 0) {
                userValues.put("bp_sys", Integer.valueOf(profile.bloodPressureSys));
            }
            if (profile.bloodPressureDia >= 0) {
                userValues.put("bp_dia", Integer.valueOf(profile.bloodPressureDia));
            }
            if (profile.cholesterolTotal >= 0) {
                userValues.put("total_cholesterol", Integer.valueOf(profile.cholesterolTotal));
            }
            if (profile.cholesterolHdl >= 0) {
                userValues.put("hdl", Integer.valueOf(profile.cholesterolHdl));
            }
            if (profile.otherCardiacDescription != null) {
                userValues.put("other_cardiac_desc", profile.otherCardiacDescription);
            }
            if (profile.otherArrhythmiaDescription != null) {
                userValues.put("other_arrhyth_desc", profile.otherArrhythmiaDescription);
            }

            // Marks the row dirty with sync status "0" and stamps the modification time in UTC
            // milliseconds.
            userValues.put("ecg_dirty", "1");
            userValues.put("ecg_sync_status", "0");
            userValues.put("last_mod_time", Long.valueOf(DateTimeUtil.nowUtc().getMillis()));
            userValues.put("event_row_id", Long.valueOf(activity.getEventRowId()));
            // _id selects which ECG row updateEcg changes.
            userValues.put("_id", Long.valueOf(ecgRowId));

            EcgEntity ecg = new EcgEntity().fromContentvalues(userValues);
            Logger2.debug("TagsAndNoteActivitysetDefaultUser");
            savedRowId = activity.ecgDao.updateEcg(ecg);
        } catch (Exception e) {
            Logger2.warn("Exception saving default user details %s", e.getMessage());
        }
        // The callback is posted outside the try block, so it runs even after an exception. In
        // that case savedRowId is still 0 and the callback only logs.
        activity.runOnUiThread(new DefaultUserSaveCallback(this));
    }
}
