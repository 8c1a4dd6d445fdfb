/*
 * Update entry for a social-history item with only the inherited id and selected flag and no
 * fields of its own.
 */
package com.evdabex.telekardia.models.network.intake;

public class SocialHistoryUpdateInfo extends HealthDetailsUpdateBaseInfo {
    public SocialHistoryUpdateInfo() {
        super();
    }
    public SocialHistoryUpdateInfo(String id, Boolean isSelected) {
        super(id, isSelected);

    }
}
