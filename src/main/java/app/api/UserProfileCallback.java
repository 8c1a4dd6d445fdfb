package app.api;

import com.evdabex.telekardia.models.network.UserProfileInfo;

/**
 * Receives the patient's TeleKardia profile. Failures go to onError.
 */
public interface UserProfileCallback extends ErrorCallback {
    void onUserProfile(UserProfileInfo result);
}
