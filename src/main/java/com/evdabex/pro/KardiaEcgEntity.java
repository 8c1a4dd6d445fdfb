/*
 * Mutable local record of one ECG recording, holding its analysis results, timing, flags, metadata
 * and device. The dirty flag and public id carry sync state: EcgRepository sets dirty before
 * upload, and after the server replies it clears the flag and stores the server id as publicId.
 * The metadata map supplies the "itemId" and "participantId" values used in the upload path.
 */
package com.evdabex.pro;

import device.RecordingDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

public class KardiaEcgEntity {
    public String getSourceName() {
        return sourceName;
    }

    /**
     * Keys the recording's files in FileStorage. It must be non-null for equals to work on this
     * object.
     */
    private String localId;

    /**
     * Set from the server's id once an upload succeeds.
     */
    private String publicId;

    private String finalDetermination;

    private String algorithmVersion;

    private String sourceName;

    private DateTime recordedAt;

    private float averageHeartRate;

    private boolean inverted;

    private boolean isSixLead;

    private boolean isDirty;

    /**
     * May be null until getMetadata first runs. equals compares this field directly, so a null map
     * and an empty map are unequal.
     */
    private Map<String, String> metadata;

    private RecordingDevice recordingDevice;

    public String getAlgorithmVersion() {
        return algorithmVersion;
    }

    public float getAverageHeartRate() {
        return averageHeartRate;
    }

    public String getFinalDetermination() {
        return finalDetermination;
    }

    public String getLocalId() {
        return localId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KardiaEcgEntity that = (KardiaEcgEntity) o;
        // All twelve fields take part, including isDirty and publicId, so an entity's equality and
        // hash change when an upload marks it clean. Don't keep an entity in a hashed collection
        // across an upload. Float.compare treats NaN as equal to NaN and 0.0 as different from
        // -0.0. localId.equals throws NullPointerException when this entity's localId is null.
        return Float.compare(that.averageHeartRate, averageHeartRate) == 0 &&
               inverted == that.inverted &&
               isSixLead == that.isSixLead &&
               isDirty == that.isDirty &&
               localId.equals(that.localId) &&
               Objects.equals(publicId, that.publicId) &&
               Objects.equals(finalDetermination, that.finalDetermination) &&
               Objects.equals(algorithmVersion, that.algorithmVersion) &&
               Objects.equals(sourceName, that.sourceName) &&
               Objects.equals(recordedAt, that.recordedAt) &&
               Objects.equals(metadata, that.metadata) &&
               Objects.equals(recordingDevice, that.recordingDevice);
    }

    public Map<String, String> getMetadata() {
        // Creates and stores an empty map on the first call, so the returned map is live and
        // entries put into it change this entity. On an entity with null metadata, calling this
        // also changes what equals and hashCode see.
        if (metadata == null) {
            this.metadata = new HashMap<>();
        }
        return metadata;
    }

    public String getPublicId() {
        return publicId;
    }

    public DateTime getRecordedAt() {
        return recordedAt;
    }

    @Override
    public int hashCode() {
        return Objects.hash(localId, publicId, finalDetermination, algorithmVersion, sourceName, recordedAt, averageHeartRate, inverted, isSixLead, isDirty, metadata, recordingDevice);
    }

    public RecordingDevice getRecordingDevice() {
        return recordingDevice;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isSixLead() {
        return isSixLead;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setAlgorithmVersion(String algorithmVersion) {
        this.algorithmVersion = algorithmVersion;
    }

    public void setAverageHeartRate(float averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    public void setFinalDetermination(String finalDetermination) {
        this.finalDetermination = finalDetermination;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "KardiaEcgEntity{" +
                "localId='" + localId + '\'' +
                ", publicId='" + publicId + '\'' +
                ", finalDetermination='" + finalDetermination + '\'' +
                ", algorithmVersion='" + algorithmVersion + '\'' +
                ", recordedAt=" + recordedAt +
                ", averageHeartRate=" + averageHeartRate +
                ", inverted=" + inverted +
                ", isSixLead=" + isSixLead +
                ", isDirty=" + isDirty +
                ", metadata=" + metadata +
                ", recordingDevice=" + recordingDevice +
                '}';
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setRecordedAt(DateTime recordedAt) {
        this.recordedAt = recordedAt;
    }

    public void setRecordingDevice(RecordingDevice recordingDevice) {
        this.recordingDevice = recordingDevice;
    }

    public void setSixLead(boolean sixLead) {
        isSixLead = sixLead;
    }
}
