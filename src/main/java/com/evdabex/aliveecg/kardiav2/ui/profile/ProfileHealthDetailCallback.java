/*
 * Callback interface that hands a ProfileHealthDetailActivity to onProfileHealthDetail.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

public interface ProfileHealthDetailCallback {
    void onProfileHealthDetail(ProfileHealthDetailActivity activity);
}
