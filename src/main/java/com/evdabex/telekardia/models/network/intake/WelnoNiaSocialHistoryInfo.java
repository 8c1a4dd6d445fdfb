/*
 * Social-history selection entry with no fields beyond the base selection class.
 */
package com.evdabex.telekardia.models.network.intake;

public class WelnoNiaSocialHistoryInfo extends WelnoNiaBaseIntakeFormSelectionInfo {

    public WelnoNiaSocialHistoryInfo() {
    }
}
