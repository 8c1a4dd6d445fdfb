/*
 * Fetches the profile configuration for the current session and stores it in encrypted preferences
 * when it arrives; the error callback does nothing. A session must already exist, because its
 * access token and service accessor are read straight from AppointmentManager before the request
 * is made.
 */
package app.attrs;

import app.api.ConfigCallback;
import app.api.UserProfileApi;
import app.appointment.api.ProfileRepository;
import app.appointment.api.ServiceAccessor;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.WelnoNiaConfigurationResponse;
import com.evdabex.telekardia.utils.EncryptedPreferences;

public class ConfigLoader {

  public void loadConfiguration() {
    SessionInfo sessionInfo = AppointmentManager.getInstance().getSession();
    String token = sessionInfo.getAccessToken();
    UserProfileApi service = new ServiceAccessor(sessionInfo).getProfileService();
    ProfileRepository profileRepository = new ProfileRepository(service);
    profileRepository.fetchProfileConfiguration(token, new ConfigCallback() {
      @Override
      public void onConfiguration(WelnoNiaConfigurationResponse.WelnoNiaConfiguration configuration) {
        EncryptedPreferences.saveConfiguration(configuration);
      }
      @Override
      public void onError(Throwable error) {
      }
    });
  }
}
