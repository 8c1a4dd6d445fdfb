package app.attrs;

import com.evdabex.telekardia.models.network.UserProfileInfo;
import com.evdabex.telekardia.utils.Outcome;

/**
 * Session state used by the appointment flows. getAuthToken supplies the token sent with every
 * service call made here; getAccessToken and getUserId give the patient's id in their paths.
 */
public interface SessionInfo extends ApiCallback {
  String getAccessToken();
  Integer getAccountType();
  String getDisplayName();
  String getAuthToken();
  String getLocale();
  String getRegion();
  String getRefreshToken();
  int getSessionTimeout();
  String getUserAgent();
  String getUserId();
  UserProfileInfo getUserProfile();
  boolean isAuthenticated();
  boolean isVerified();
  boolean isSubscribed();
  void logout();
  void setSessionEventListener(Outcome listener);
  void setUpdateListener(CompletionListener listener);
  boolean isTeleHealth();
  boolean isSaudiArabia();
  boolean isMultiCountry();
  boolean isGlobalUser();
  boolean isLocationHidden();
  boolean isPriceHidden();
  boolean isDefaultCommunication();
  boolean isSchedulingEnabled();
  boolean isRescheduleFlowEnabled();
  boolean isCreditsAllowed();
  boolean isLimited();
  int getRequiredCredits();
  int getRemainingCount();
  int getGuestCredits();
  Integer getConsultationCount();
  String getPriceText();
  String getAccountId();
  String getProfileName();
}
