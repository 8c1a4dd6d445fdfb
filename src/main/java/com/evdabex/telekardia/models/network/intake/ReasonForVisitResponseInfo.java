/*
 * Response body for the reason-for-visit options: shared response fields are inherited, and the
 * "result" array is parsed into IntakeReasonForVisit entries.
 */
package com.evdabex.telekardia.models.network.intake;

import com.evdabex.telekardia.models.network.TeleKardiaApiCommonResponseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReasonForVisitResponseInfo extends TeleKardiaApiCommonResponseInfo {

    @Expose
    @SerializedName("result")
    private List<IntakeReasonForVisit> reasonForVisits;

    /**
     * Returns the list as parsed or set, or null when absent.
     */
    public List<IntakeReasonForVisit> getReasonForVisitList() {
        return reasonForVisits;
    }

    public void setReasonForVisitList(List<IntakeReasonForVisit> reasonForVisits) {
        this.reasonForVisits = reasonForVisits;
    }
}
