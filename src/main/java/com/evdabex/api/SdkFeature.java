/*
 * Holds one feature entry of the client response, mapped from JSON by Gson; the JSON key publicId
 * fills featureId. createdAt stays a raw string and is not parsed. The fields are package-private,
 * so SdkFeatureHelper reads featureName directly.
 */
package com.evdabex.api;

import com.google.gson.annotations.SerializedName;

class SdkFeature {
    @SerializedName("featureName")
    String featureName;
    @SerializedName("publicId")
    String featureId;
    @SerializedName("createdAt")
    String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    @Override
    public String toString() {
        return "SdkFeature{"
                + "featureId='" + featureId + '\''
                + ", featureName='" + featureName + '\''
                + ", createdAt='" + createdAt + '\''
                + '}';
    }
}
