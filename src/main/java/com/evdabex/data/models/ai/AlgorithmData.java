/*
 * Holds the classifier, identity and inversion algorithm results side by side, each under the JSON
 * key in its SerializedName. Getters and setters are plain and do no checks, so any of the three
 * parts may be null.
 */
package com.evdabex.data.models.ai;

import com.evdabex.ai.ClassifierData;
import com.evdabex.ai.InversionData;
import com.evdabex.aliveecg.AliveECGApp;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlgorithmData implements Serializable {

    @SerializedName("kardia_ai")
    private ClassifierData classifierData;

    @SerializedName("identity")
    private IdentityData identityData;

    @SerializedName("inversion")
    private InversionData inversionData;

    public ClassifierData getClassifierData() {
        return classifierData;
    }

    public IdentityData getIdentityData() {
        return identityData;
    }

    public InversionData getInversionData() {
        return inversionData;
    }

    public void setClassifierData(ClassifierData classifierData) {
        this.classifierData = classifierData;
    }

    public void setIdentityData(IdentityData identityData) {
        this.identityData = identityData;
    }

    public void setInversionData(InversionData inversionData) {
        this.inversionData = inversionData;
    }

    /**
     * Serializes through the app-wide Gson instance, so the SerializedName keys apply. Null
     * sections are left out unless that instance was built to serialize nulls.
     */
    public String toJson() { return AliveECGApp.getGson().toJson(this); }

    @Override
    public String toString() {
        return "AlgorithmData{" +
                "classifierData=" + classifierData +
                ", identityData=" + identityData +
                ", inversionData=" + inversionData +
                '}';
    }
}
