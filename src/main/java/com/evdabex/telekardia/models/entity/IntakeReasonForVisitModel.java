/*
 * Holds the visit reason text and the Date it was recorded, with pass-through accessors; both
 * fields are null until set, and nothing ties the stamp to the text.
 */
package com.evdabex.telekardia.models.entity;

import java.util.Date;

public class IntakeReasonForVisitModel {
    private Date rfv_time_stamp;
    private String visit_reason;

    public Date getRfv_time_stamp() {
        return rfv_time_stamp;
    }

    public String getVisit_reason() {
        return visit_reason;
    }

    public void setRfv_time_stamp(Date rfv_time_stamp) {
        this.rfv_time_stamp = rfv_time_stamp;
    }

    public void setVisit_reason(String visit_reason) {
        this.visit_reason = visit_reason;
    }
}
