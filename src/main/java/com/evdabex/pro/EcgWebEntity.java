/*
 * JSON body for uploading one recording and for reading the server's reply, with Gson mapping
 * fields through the SerializedName keys. EcgWebEntityMapper fills it through the setters, and
 * after the POST EcgRepository reads serverId from the response.
 */
package com.evdabex.pro;

import com.google.gson.annotations.SerializedName;

public class EcgWebEntity {
    /**
     * Has no setter and the mapper never sets it; Gson fills it from the reply's "id" key.
     */
    @SerializedName("id")
    String serverId;

    @SerializedName("algorithmDetail")
    KaiResult algorithmDetail;

    /**
     * Holds the whole file as one Base64 string without line breaks, as produced by
     * EcgWebEntityMapper.
     */
    @SerializedName("atcFileOriginal")
    String originalAtcFileData;

    @SerializedName("atcFileEnhanced")
    String enhancedAtcFileData;

    /**
     * Primitive, so it serializes as 0.0 when never set.
     */
    @SerializedName("bpm")
    float bpm;

    @SerializedName("deviceRecordingID")
    String localId;

    @SerializedName("inverted")
    boolean inverted;

    /**
     * Set from the recording time's toString, so its format follows Joda's DateTime.
     */
    @SerializedName("recordedAt")
    String dateString;

    @SerializedName("algorithmDetermination")
    String algorithmDetermination;

    @SerializedName("algorithmPackage")
    String algorithmPackage;

    public void setAlgorithmDetail(KaiResult algorithmDetail) {
        this.algorithmDetail = algorithmDetail;
    }

    public void setAlgorithmDetermination(String algorithmDetermination) {
        this.algorithmDetermination = algorithmDetermination;
    }

    public void setAlgorithmPackage(String algorithmPackage) {
        this.algorithmPackage = algorithmPackage;
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setEnhancedAtcFileData(String enhancedAtcFileData) {
        this.enhancedAtcFileData = enhancedAtcFileData;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setOriginalAtcFileData(String originalAtcFileData) {
        this.originalAtcFileData = originalAtcFileData;
    }

    /**
     * Prints both Base64 file strings in full, so the output grows with the size of the recording
     * files.
     */
    @Override
    public String toString() {
        return "EcgWebEntity{" +
                "serverId='" + serverId + '\'' +
                ", algorithmDetail=" + algorithmDetail +
                ", originalAtcFileData='" + originalAtcFileData + '\'' +
                ", enhancedAtcFileData='" + enhancedAtcFileData + '\'' +
                ", bpm=" + bpm +
                ", localId='" + localId + '\'' +
                ", inverted=" + inverted +
                ", dateString='" + dateString + '\'' +
                ", algorithmDetermination='" + algorithmDetermination + '\'' +
                ", algorithmPackage='" + algorithmPackage + '\'' +
                '}';
    }

    /**
     * Serialized as the nested object under "algorithmDetail", carrying the determination and
     * version strings.
     */
    public static class KaiResult {
        @SerializedName("kaiResult")
        String kaiResult;
        @SerializedName("kaiVersion")
        String kaiVersion;

        public void setKaiVersion(String kaiVersion) {
            this.kaiVersion = kaiVersion;
        }

        public void setKaiResult(String kaiResult) {
            this.kaiResult = kaiResult;
        }
    }
}
