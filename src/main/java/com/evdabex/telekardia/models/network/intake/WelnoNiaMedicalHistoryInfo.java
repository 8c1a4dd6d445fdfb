/*
 * Medical-history selection entry: base selection data plus default JSON serialization.
 */
package com.evdabex.telekardia.models.network.intake;

public class WelnoNiaMedicalHistoryInfo extends WelnoNiaBaseIntakeFormSelectionInfo implements WelnoNiaIntakeFormBaseRequestObject {

    public WelnoNiaMedicalHistoryInfo() {
        super();
    }
}
