/*
 * Callback interface that hands a ProfileFragment instance to onProfileFragment.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

public interface ProfileFragmentCallback {
    void onProfileFragment(ProfileFragment component);
}
