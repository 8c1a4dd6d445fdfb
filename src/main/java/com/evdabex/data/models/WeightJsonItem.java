/*
 * Mirrors a weight record as JSON for Gson, with each field bound to a snake_case key and weight
 * and height carried as strings. It converts to and from the WeightItem database model. A
 * constructor copies a WeightItem into this shape, and toDbModel turns the strings back into
 * floats and null flags into false. The recorded and deleted times are parsed lazily into
 * transient DateTime caches, which Gson skips when serialising.
 */
package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import java.text.ParseException;

import analytics.DateTimes;

import org.joda.time.DateTime;

public class WeightJsonItem {
    @SerializedName("client_uuid")
    private String clientUuid;
    @SerializedName("source")
    private String source;
    /**
     * Weight and height are strings here. The WeightItem constructor fills them with
     * String.valueOf, and toDbModel parses them with Float.parseFloat.
     */
    @SerializedName("weight")
    private String weight;
    @SerializedName("height")
    private String height;
    @SerializedName("notes")
    private String notes;
    @SerializedName("recorded_at")
    private String recordedAt;
    @SerializedName("recorded_at_offset")
    private int recordedAtOffset;
    /**
     * Boxed so a missing JSON key stays null; toDbModel treats null as false.
     */
    @SerializedName("is_healthkit")
    private Boolean isHealthKit;
    @SerializedName("is_google_fit")
    private Boolean isGoogleFit;
    @SerializedName("deleted_at")
    private String deletedAt;
    @SerializedName("public_id")
    private String publicId;
    @SerializedName("starred")
    private boolean starred;
    /**
     * Parsed caches. Being transient keeps them out of the JSON, and the setters for their source
     * strings reset them.
     */
    private transient DateTime recordedTime = null;
    private transient DateTime deletedTime = null;

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    /**
     * Resetting recordedTime makes getRecordedTime parse the new string.
     */
    public void setRecordedAt(String recordedAt) {
        this.recordedAt = recordedAt;
        this.recordedTime = null;
    }

    public int getRecordedAtOffset() {
        return recordedAtOffset;
    }

    public void setRecordedAtOffset(int recordedAtOffset) {
        this.recordedAtOffset = recordedAtOffset;
    }

    public Boolean getHealthKit() {
        return isHealthKit;
    }

    public void setHealthKit(Boolean isHealthKit) {
        this.isHealthKit = isHealthKit;
    }

    public Boolean getGoogleFit() {
        return isGoogleFit;
    }

    public void setGoogleFit(Boolean googleFit) {
        isGoogleFit = googleFit;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
        this.deletedTime = null;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    @Override
    public String toString() {
        return "WeightGetJsonItem{" +
                "clientUuid='" + clientUuid + '\'' +
                ", source='" + source + '\'' +
                ", weight='" + weight + '\'' +
                ", height='" + height + '\'' +
                ", notes='" + notes + '\'' +
                ", recordedAt='" + recordedAt + '\'' +
                ", recordedAtOffset=" + recordedAtOffset +
                ", isHealthKit=" + isHealthKit +
                ", isGoogleFit=" + isGoogleFit +
                ", deletedAt='" + deletedAt + '\'' +
                ", publicId='" + publicId + '\'' +
                ", starred=" + starred +
                ", recordedTime=" + recordedTime +
                ", deletedTime=" + deletedTime +
                '}';
    }

    public WeightJsonItem() {
    }

    /**
     * Copies the shared fields from the database model. The health-kit and Google Fit flags are
     * not copied and stay null, and rowId, dirty and unitOfMeasure have no JSON field here.
     */
    public WeightJsonItem(WeightItem post) {
        clientUuid = post.getClientUuid();
        source = post.getSource();
        // String.valueOf on floats yields text like "70.5"; an unknown height becomes "-1.0",
        // which toDbModel parses back to HEIGHT_UNKNOWN.
        weight = String.valueOf(post.getWeightKg());
        height = String.valueOf(post.getHeightCm());
        notes = post.getNotes();
        recordedAt = post.getRecordedAt();
        recordedAtOffset = post.getRecordedAtOffset();
        deletedAt = post.getDeletedAt();
        publicId = post.getPublicId();
        starred = post.isStarred();
    }

    /**
     * Builds a new WeightItem with rowId, dirty and unitOfMeasure left at their defaults. A
     * non-null weight or height that is not numeric makes Float.parseFloat throw.
     */
    public WeightItem toDbModel() {
        WeightItem item = new WeightItem();
        item.setClientUuid(clientUuid);
        item.setSource(source);
        // A null weight gets the same -1 sentinel that is used for height.
        item.setWeight(weight != null ? Float.parseFloat(weight) : WeightItem.HEIGHT_UNKNOWN);
        item.setHeight(height != null ? Float.parseFloat(height) : WeightItem.HEIGHT_UNKNOWN);
        item.setNotes(notes);
        item.setRecordedAt(recordedAt);
        item.setRecordedAtOffset(recordedAtOffset);
        // Boolean.TRUE.equals turns null or false into false, so a missing JSON flag never causes
        // an unboxing exception.
        item.setHealthKit(Boolean.TRUE.equals(isHealthKit));
        item.setGoogleFit(Boolean.TRUE.equals(isGoogleFit));
        item.setDeletedAt(deletedAt);
        item.setPublicId(publicId);
        item.setStarred(starred);

        return item;
    }

    /**
     * Returns null when recordedAt is null or cannot be parsed. A failure is logged and the cache
     * stays empty, so a later call tries again.
     */
    public DateTime getRecordedTime() {
        if (recordedTime == null && recordedAt != null) {
            try {
                recordedTime = DateTimes.parseIsoDateTime(recordedAt);
            } catch (ParseException e) {
                Logger2.logError(e, "Couldn't parse recorded_at time");
            }
        }
        return recordedTime;
    }

    /**
     * Same lazy parse-and-cache pattern as getRecordedTime, applied to deletedAt, and reset by
     * setDeletedAt.
     */
    public DateTime getDeletedTime() {
        if (deletedTime == null && deletedAt != null) {
            try {
                deletedTime = DateTimes.parseIsoDateTime(deletedAt);
            } catch (ParseException e) {
                Logger2.logError(e, "Couldn't parse deleted date");
            }
        }
        return deletedTime;
    }
}
