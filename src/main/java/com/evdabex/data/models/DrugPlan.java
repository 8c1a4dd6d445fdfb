/*
 * Describes a medication plan (drug id, start and end strings, colours, shape, note and a reminder
 * list) and moves it between Gson JSON and a database row. In the row, the whole reminder list is
 * one JSON text column: toContentValues encodes it with the app's Gson, and the Cursor constructor
 * decodes it through REMINDER_LIST_TYPE. Start and end times are parsed lazily from their strings
 * and cached in transient fields that the matching setters clear. findReminder picks which
 * reminder of a period applies to a logged date, and it prefers one deleted on that date over an
 * active one.
 */
package com.evdabex.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.evdabex.aliveecg.AliveECGApp;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import logging.Logger2;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import analytics.DateTimes;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DrugPlan {

    /**
     * The TypeToken keeps the generic element type, so Gson builds DrugReminder objects instead of
     * generic maps when reading the reminders column.
     */
    private static final Type REMINDER_LIST_TYPE = new TypeToken<LinkedList<DrugReminder>>() {
    }.getType();

    @SerializedName("client_uuid")
    private String clientUuid;

    @SerializedName("deleted_at")
    private String deletedAt;

    @SerializedName("drug_id")
    private String drugId;

    /**
     * Starts empty, so a row without reminders still yields a usable list. setDrugReminders can
     * make it null, which findReminder and the copy constructor check for.
     */
    @SerializedName("drug_reminders")
    private List<DrugReminder> drugReminders = new LinkedList<>();

    @SerializedName("end_at")
    private String endAt;


    /**
     * Parse cache for getEndTime; transient keeps it out of JSON, and setEndAt resets it.
     */
    private transient DateTime endTime;

    @SerializedName("note")
    private String note;

    @SerializedName("primary_color")
    private String primaryColor;

    @SerializedName("public_id")
    private String publicId;

    @SerializedName("secondary_color")
    private String secondaryColor;

    @SerializedName("shape")
    private String shape;

    @SerializedName("start_at")
    private String startAt;
    /**
     * Kept out of JSON but stored in the row as 1 or 0; it is neither copied by the copy
     * constructor nor part of equals.
     */
    private transient boolean dirty;
    private transient DateTime startTime;

    public DrugPlan() {
    }

    /**
     * Each reminder becomes a new DrugReminder through its copy constructor, so the copy shares
     * neither the list nor its elements with the original. dirty and the cached times are not
     * copied, so the copy starts clean and reparses its dates on first use.
     */
    public DrugPlan(DrugPlan other) {
        this.clientUuid = other.clientUuid;
        this.deletedAt = other.deletedAt;
        this.drugId = other.drugId;
        if (other.drugReminders != null && !other.drugReminders.isEmpty()) {
            for (DrugReminder reminder : other.drugReminders) {
                this.drugReminders.add(new DrugReminder(reminder));
            }
        }
        this.endAt = other.endAt;
        this.note = other.note;
        this.primaryColor = other.primaryColor;
        this.publicId = other.publicId;
        this.secondaryColor = other.secondaryColor;
        this.shape = other.shape;
        this.startAt = other.startAt;
    }

    /**
     * The cursor must sit on a row holding every column read here, or getColumnIndexOrThrow
     * throws. A null or empty reminders column keeps the initial empty list.
     */
    public DrugPlan(Cursor cursor) {
        Gson gson = AliveECGApp.getGson();

        clientUuid = cursor.getString(cursor.getColumnIndexOrThrow("client_uuid"));
        deletedAt = cursor.getString(cursor.getColumnIndexOrThrow("deleted_at"));
        drugId = cursor.getString(cursor.getColumnIndexOrThrow("drug_id"));

        String reminders = cursor.getString(
                cursor.getColumnIndexOrThrow("drug_reminders"));
        if (!TextUtils.isEmpty(reminders)) {
            drugReminders = gson.fromJson(reminders, REMINDER_LIST_TYPE);
        }

        endAt = cursor.getString(cursor.getColumnIndexOrThrow("end_at"));
        note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
        primaryColor = cursor
                .getString(cursor.getColumnIndexOrThrow("primary_color"));
        publicId = cursor.getString(cursor.getColumnIndexOrThrow("public_id"));
        secondaryColor = cursor
                .getString(cursor.getColumnIndexOrThrow("secondary_color"));
        shape = cursor.getString(cursor.getColumnIndexOrThrow("shape"));
        startAt = cursor.getString(cursor.getColumnIndexOrThrow("start_at"));
        dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty")) != 0;
    }

    /**
     * Covers the stored fields only, ignoring dirty and the cached times. Reminder lists are
     * compared element by element in order through DrugReminder.equals, and hashCode hashes the
     * same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        DrugPlan drugPlan = (DrugPlan) o;
        return Objects.equals(clientUuid, drugPlan.clientUuid) && Objects
                .equals(deletedAt, drugPlan.deletedAt) && Objects.equals(drugId, drugPlan.drugId)
                && Objects.equals(drugReminders, drugPlan.drugReminders) && Objects
                .equals(endAt, drugPlan.endAt) && Objects.equals(note, drugPlan.note) && Objects
                .equals(primaryColor, drugPlan.primaryColor) && Objects
                .equals(publicId, drugPlan.publicId) && Objects
                .equals(secondaryColor, drugPlan.secondaryColor) && Objects
                .equals(shape, drugPlan.shape) && Objects.equals(startAt, drugPlan.startAt);
    }


    /**
     * Returns the reminder of the given period that applies on logDate, or null when none fits. An
     * active reminder is taken only while nothing is chosen, so the first active one wins. A
     * reminder deleted on logDate (the local date of its deletion in its own zone) replaces an
     * active choice, and among several deleted that day the earliest deletion wins. Reminders
     * deleted on other dates are skipped. Example: active A, then B deleted at 10:00 and C at
     * 08:00 that day leads from A to B to C.
     */
    public DrugReminder findReminder(String reminderPeriod, LocalDate logDate) {
        DrugReminder reminder = null;
        if (drugReminders != null) {
            for (DrugReminder dr : drugReminders) {
                // reminderPeriod is dereferenced, so it must not be null; a reminder with a null
                // period never matches.
                if (reminderPeriod.equals(dr.getReminderPeriod())) {
                    if (reminder == null && dr.getDeletedAtTime() == null) {
                        reminder = dr;
                    } else if (dr.getDeletedAtTime() != null && logDate
                            .isEqual(dr.getDeletedAtTime().toLocalDate())) {
                        if (reminder == null) {
                            reminder = dr;
                        } else if (reminder.getDeletedAtTime() == null) {
                            reminder = dr;
                        } else if (reminder.getDeletedAtTime() != null
                                && reminder.getDeletedAtTime().isAfter(dr.getDeletedAtTime())) {
                            reminder = dr;
                        }
                    }
                }
            }
        }
        return reminder;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getDrugId() {
        return drugId;
    }

    public List<DrugReminder> getDrugReminders() {
        return drugReminders;
    }

    public String getEndAt() {
        return endAt;
    }

    /**
     * Returns null for a null or empty endAt; otherwise it parses once and reuses the cache until
     * setEndAt clears it. A ParseException is logged and rethrown unchecked, so a malformed stored
     * string fails on every call.
     */
    public DateTime getEndTime() {
        if (TextUtils.isEmpty(endAt)) {
            return null;
        }
        try {
            if (endTime == null) {
                endTime = DateTimes.parseIsoDateTime(endAt);
            }

            return endTime;
        } catch (ParseException e) {
            Logger2.logException(e, "Very unexpected parse error with RFC3339 date");
            throw new RuntimeException(e);
        }
    }

    public String getNote() {
        return note;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getShape() {
        return shape;
    }

    public String getStartAt() {
        return startAt;
    }

    /**
     * Follows the same caching and failure rules as getEndTime, applied to startAt.
     */
    public DateTime getStartTime() {
        if (TextUtils.isEmpty(startAt)) {
            return null;
        }
        try {
            if (startTime == null) {
                startTime = DateTimes.parseIsoDateTime(startAt);
            }
            return startTime;
        } catch (ParseException e) {
            Logger2.logException(e, "Very unexpected parse error with RFC3339 date");
            throw new RuntimeException(e);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientUuid, deletedAt, drugId, drugReminders, endAt, note, primaryColor,
                publicId, secondaryColor, shape, startAt);
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Stamps the current time in ISO form, the format getStartTime and getEndTime parse; dirty is
     * left unchanged.
     */
    public void markDeletedNow() {
        deletedAt = DateTimes.formatIsoDateTime(DateTime.now());
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    /**
     * Keeps the given list itself rather than a copy, and accepts null.
     */
    public void setDrugReminders(List<DrugReminder> drugReminders) {
        this.drugReminders = drugReminders;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
        // Clearing the cache stops getEndTime from returning a value parsed from the old string.
        this.endTime = null;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
        // Same reason as in setEndAt: the old parsed start time must not outlive its string.
        this.startTime = null;
    }

    /**
     * Writes every stored field; dirty goes in as 1 or 0 and is read back with != 0 by the Cursor
     * constructor.
     */
    public ContentValues toContentValues() {
        Gson gson = AliveECGApp.getGson();

        ContentValues contentValues = new ContentValues();

        contentValues.put("deleted_at", deletedAt);

        contentValues.put("drug_id", drugId);

        // The list becomes one JSON array string; a null list is written as the text null, which
        // the Cursor constructor reads back as a null list.
        String reminders = gson.toJson(drugReminders);
        contentValues.put("drug_reminders", reminders);

        contentValues.put("end_at", endAt);

        contentValues.put("note", note);

        contentValues.put("primary_color", primaryColor);

        contentValues.put("public_id", publicId);

        contentValues.put("client_uuid", clientUuid);

        contentValues.put("secondary_color", secondaryColor);

        contentValues.put("shape", shape);

        contentValues.put("start_at", startAt);

        contentValues.put("dirty", dirty ? 1 : 0);

        return contentValues;
    }

    /**
     * Leaves out dirty and the cached times.
     */
    @Override
    public String toString() {
        return "DrugPlan{" +
                "clientUuid='" + clientUuid + '\'' +
                ", deletedAt='" + deletedAt + '\'' +
                ", drugId='" + drugId + '\'' +
                ", drugReminders=" + drugReminders +
                ", endAt='" + endAt + '\'' +
                ", note='" + note + '\'' +
                ", primaryColor='" + primaryColor + '\'' +
                ", publicId='" + publicId + '\'' +
                ", secondaryColor='" + secondaryColor + '\'' +
                ", shape='" + shape + '\'' +
                ", startAt='" + startAt + '\'' +
                '}';
    }
}
