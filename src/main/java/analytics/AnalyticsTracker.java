/*
 * Sends analytics events and user properties through the client returned by
 * AliveECGApp.getAppKeyedClient, tied to the current user profile. Every event send and property
 * write first passes canTrack. canTrack caches a UserProfile in a static field, reloads it while
 * its country is empty, and refuses to send when the country is empty or restricted. Super
 * properties are read from the client as one JSON object, changed in place and registered back
 * whole, while people properties are set or incremented on the client's People object. Timed
 * events sit in a static map from startTimedEvent until endTimedEvent or trackAppExit sends them,
 * and many events carry durations worked out from times stored in AppPreferencesActivity.
 */
package analytics;

import com.evdabex.telekardia.utils.AppUtils;

import android.database.Cursor;
import android.text.TextUtils;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.data.models.RecordingCount;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.wrapper.AliveDaoFacade;
import app.repository.CarePlanTaskRepo;

import logging.Logger2;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dagger.hilt.android.EntryPointAccessors;

/**
 * MixPanel event tracker.
 */
public class AnalyticsTracker {

    /**
     * Open timed events keyed by event name, so each name has at most one pending entry.
     * startTimedEvent adds to it only when canTrack allows. endTimedEvent removes entries, and
     * trackAppExit empties it by ending each one.
     */
    private static final Map<String, TrackedEvent> timedEvents = new HashMap<String, TrackedEvent>();
    /**
     * Cached by canTrack and cleared by clearUserProfile. The Ember methods read its fields
     * directly, after their own canTrack call has cached it.
     */
    private static UserProfile userProfile;

    public static String placeholderValue = "x";
    public static String backButtonLabel = "Back button";
    public static String connectDeviceLabel = "Connect your Kardia device";
    public static String haveCodeLabel = "Have a code";
    public static String homeScreenName = "Home Screen";
    public static String preTourCardName = "Pre-tour card";
    public static String settingsTutorialsName = "Settings/Tutorials";
    public static String needHelpTutorialKey = "need_help_tutorial";
    public static String newHomeScreenLabel = "Your New Home Screen";
    public static String viewHistoryLabel = "View Your History\u201c";
    public static String carePlanLabel = "Your Care Plan";
    public static String profileSettingsLabel = "Profile and Settings";
    public static String getFreeMonthLabel = "Get Free Month";
    public static String learnMoreLabel = "Learn More";
    public static String primaryUserLabel = "Primary user";
    public static String guestUserLabel = "Guest";
    public static String primaryLabel = "Primary";
    public static String nag1Label = "Nag 1";
    public static String carePlanTabName = "Care plan";
    public static String historyTabName = "History";
    public static String diaryTabName = "Diary";
    public static String innerCircleLabel = "Inner circle";
    public static String profileLabel = "Profile";
    public static String instantAnalysisLabel = "Instant Analysis";
    public static String bloodPressureHistoryLabel = "Blood pressure history";
    public static String homeLabel = "Home";
    public static String deviceOnboardingLabel = "Device Onboarding";
    public static String ekgDetailsLabel = "EKG Details";
    public static String ekgHistoryLabel = "EKG History";
    public static String paymentInfoScreenLabel = "Payment info screen";
    public static String clinicianReviewScreenLabel = "Clinician Review Screen";
    public static String confirmOrderScreenLabel = "Confirm Order Screen";
    public static String joinKardiaCareLabel = "Join KardiaCare";
    public static String purchaseLabel = "Purchase";
    public static String newUserLabel = "New";
    public static String returningUserLabel = "Returning";
    public static String launchLabel = "Launch";
    public static String onboardingLabel = "Onboarding";
    public static String addLabel = "Add";
    public static String editLabel = "Edit";
    public static String SCREEN_RECORD = "Record Screen";
    /**
     * Java copies the label's value when the class is initialised, so assigning primaryUserLabel
     * later does not change this field; the same holds for the other aliases below.
     */
    public static String RECORDED_BY_PRIMARY = primaryUserLabel;
    public static String RECORDED_BY_GUEST = guestUserLabel;
    public static String SOURCE_ECG_DETAIL = ekgDetailsLabel;
    public static String SOURCE_DIARY = diaryTabName;
    public static String PROPERTY_RETURNING = returningUserLabel;
    public static String PROPERTY_ONBOARDING = onboardingLabel;
    public static String CLINICIAN_REVIEW_REQUESTED = "Clinician review requested";
    public static String NO_CLINICIAN_REVIEW = "No clinician review";
    public static String EVENT_HOME_VIEWED = "Home Screen Viewed";
    public static String EVENT_HOME_AFTER_ONBOARDING = "Home Screen Viewed After Onboarding";
    public static String EVENT_BASIC_TOUR = "Basic Tour Started";
    public static String irregularHeartbeatLabel = "Irregular heartbeat";

    /**
     * Property bag for one timed event, filled by callers between startTimedEvent and
     * endTimedEvent and turned into JSON only when the event is sent. Int and boolean setters
     * store text, while incrementProperty stores Integer values.
     */
    public static class TrackedEvent {
        private final String eventName;
        private final HashMap<String, Object> properties = new HashMap<String, Object>();

        protected TrackedEvent(String eventName) {this.eventName = eventName;}

        public String getEventName() {
            return eventName;
        }

        /**
         * Adds amount to an Integer already stored under the key, or stores amount itself when the
         * key is absent. For example, incrementing by 2 and then by 3 leaves 5. A value stored by
         * another setter is cast to Integer here.
         */
        public void incrementProperty(String property, int amount) {
            Integer i = (Integer)properties.get(property);
            if (i != null) {
                i = i + amount;
                properties.put(property, i.intValue());
            }
            else {
                properties.put(property, amount);
            }
        }

        /**
         * Copies each entry into a new JSONObject. An entry that JSONObject.put rejects is logged
         * and reported to Crashlytics, and the loop goes on, so the other properties are still
         * sent.
         */
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();

            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                }
                catch (JSONException ex) {
                    Logger2.error("Bad Mixpanel Property: %s", entry);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            return json;
        }

        /**
         * Stores the decimal text of the value, so 7 becomes "7" in the sent JSON rather than a
         * number.
         */
        public void setIntProperty(String property, int value) {
            properties.put(property, Integer.toString(value));
        }

        public void setStringProperty(String property, String value) {
            properties.put(property, value);
        }

        public void setArrayProperty(String property, JSONArray value) {
            properties.put(property, value);
        }

        /**
         * Stores "true" or "false" as text, not a JSON boolean.
         */
        public void setBooleanProperty(String property, boolean value) {
            properties.put(property, Boolean.toString(value));
        }
    }

    /**
     * Overwrites the "Name" super property through putSuperStringProp, so it changes even when a
     * value is already registered.
     */
    public static void setName(String name) {
        putSuperStringProp("Name", name);
    }

    /**
     * Reads the recording-duration preference, default "30", and sends it as a number after
     * trimming, so " 60 " becomes 60. A stored value that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException before any event is sent.
     */
    public static void trackRecordEkgScreenViewed(String instructionPage) {
        String defaultDuration = "30";
        String recordingDuration = AppPreferencesActivity.getDefaultPrefs().getString("recording_duration", defaultDuration).trim();
        Map<String, Object> recordEkgScreenViewed = new HashMap<String, Object>();
        recordEkgScreenViewed.put("Source", instructionPage);
        recordEkgScreenViewed.put("Duration Setting", Integer.parseInt(recordingDuration));
        sendEvent("Record EKG Screen Viewed", recordEkgScreenViewed);
    }

    /**
     * Sets the three sharing counters to zero through the register-once path. trackSharedEmail,
     * trackOverread and trackPdfSaved later raise these same keys through incrementSuperProp.
     */
    public static void initShareTotals() {
        putSuperIntPropAndSave("Total shared emails", 0);
        putSuperIntPropAndSave("Total overreads", 0);
        putSuperIntPropAndSave("Total saved PDFs", 0);
    }

    /**
     * The single property holds the boolean as passed, recording whether the marketing consent
     * option was selected when Next was tapped.
     */
    public static void trackTermsOfServiceNext(boolean activityShareSelected) {
        Map<String, Object> trackMarketingConsent = AppUtils.mapOf("Marketing Consent Given", activityShareSelected);
        sendEvent("Terms of Service Next Button Tapped", trackMarketingConsent);
    }

    public static void initStarredTotal() {
        putSuperIntPropAndSave("Total Starred ECGs", 0);
    }

    public static void trackUpdatePaymentSuccess() {
        trackEvent("Update Payment Method Success");
    }

    /**
     * Takes the client's whole super-property object, sets one key and registers the whole object
     * again through registerSuperProperties. Nothing is read or written when canTrack is false. A
     * JSONException from put is printed, and the object is still registered.
     */
    private static void putSuperIntProp(String name, int value) {
        if (canTrack()) {
            JSONObject props = AliveECGApp.getAppKeyedClient().getSuperProperties();
            try {
                props.put(name, value);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            AliveECGApp.getAppKeyedClient().registerSuperProperties(props);
        }
    }

    public static void trackUpdatePaymentTapped() {
        trackEvent("Update Payment Method Tapped");
    }

    /**
     * Same steps as putSuperIntProp, but it registers through registerSuperPropertiesOnce. The
     * init methods use it to seed counters with zero.
     */
    private static void putSuperIntPropAndSave(String name, int value) {
        if (canTrack()) {
            JSONObject props = AliveECGApp.getAppKeyedClient().getSuperProperties();
            try {
                props.put(name, value);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            AliveECGApp.getAppKeyedClient().registerSuperPropertiesOnce(props);
        }
    }

    /**
     * Identifies the People profile with the client's current distinct id. Unlike the property
     * helpers, this call is not gated by canTrack.
     */
    public static void syncPeopleProfile() {
        // Sync our People Profile with Mixpanel.
        AliveECGApp.getAppKeyedClient().getPeople().identify(AliveECGApp.getAppKeyedClient().getDistinctId());
    }

    /**
     * String counterpart of putSuperIntPropAndSave, also registering through
     * registerSuperPropertiesOnce. trackSessionStart uses it for the launch time and app variant.
     */
    private static void putSuperStringPropAndSave(String name, String value) {
        if (canTrack()) {
            JSONObject props = AliveECGApp.getAppKeyedClient().getSuperProperties();
            try {
                props.put(name, value);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            AliveECGApp.getAppKeyedClient().registerSuperPropertiesOnce(props);
        }
    }

    /**
     * Dropping the cached profile makes the next canTrack call load it again, which picks up
     * changes such as a newly set country.
     */
    public static void clearUserProfile() {
        userProfile = null;
    }

    /**
     * Puts all five algorithm counters into the same object and registers it with one
     * registerSuperPropertiesOnce call. A failure is logged through Logger2 instead of being
     * printed.
     */
    public static void initAlgoTotals() {
        if (canTrack()) {
            JSONObject props = AliveECGApp.getAppKeyedClient().getSuperProperties();;
            try {
                props.put("Total Normal Recordings", 0);
                props.put("Total AF Recordings", 0);
                props.put("Total Noise Recordings", 0);
                props.put("Saved Short Recordings", 0);
                props.put("Total Unclassified Recordings", 0);
            }
            catch (JSONException ex) {
                Logger2.error("Error initializing Algo Totals super props.  But should not see this");
            }

            AliveECGApp.getAppKeyedClient().registerSuperPropertiesOnce(props);
        }
    }

    /**
     * Called only from the care-plan callbacks, after the tasks load or fail. The tour launch
     * count and the dismissed-card flag are read from AppPreferencesActivity when the callback
     * runs, not when the tour was opened.
     */
    private static void trackTourEntered(String source, boolean trackingMedication) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Source", source);
        props.put("How many times has the user entered the tour (including this one)?", AppPreferencesActivity.getCountTourScreenLaunch());
        props.put("Has user dismissed \"Need Help Finding Something?\" Card?", AppPreferencesActivity.isNeedHelpFindCardDismissed());
        props.put("Is user tracking medication?", trackingMedication);
        sendEvent("Tour Entered", props);
    }

    /**
     * Uses the overwriting putSuperIntProp, so each call resets the guest total to zero, unlike
     * the init methods that use the register-once path.
     */
    public static void initGuestRecordingsTotal() {
        putSuperIntProp("Total Guest Recordings", 0);
    }

    /**
     * Builds the Ember card event with fixed campaign fields and the cached profile's country,
     * public id and account type name, then adds campaignData last. A campaignData key equal to a
     * fixed key, such as "Ember Product", replaces the fixed value. The event is only sent if the
     * sendEvent call's own canTrack check passes.
     */
    public static void trackEmberNotification(
        String eventName, String notificationId, String campaignId, String campaignName, String pageType, String cardType, String segmentId,
        Map<String, String> campaignData
        ) {
        Logger2.debug("MixPanel tracking - %s, %s, %s, %s, %s, %s", eventName, notificationId, campaignId, campaignName, cardType, pageType);
        // Caches the profile again when endSession or clearUserProfile dropped it.
        canTrack();
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Ember Notification ID", notificationId);
        props.put("Ember Campaign ID", campaignId);
        props.put("Ember Campaign Name", campaignName);
        props.put("Ember Product", "EmberCards");
        props.put("Ember Page Type", pageType);
        props.put("Ember Card type", cardType);
        props.put("Ember Segment Id", segmentId);
        props.put("Ember Country", userProfile.country);
        props.put("Ember UserId", userProfile.publicId);
        props.put("Ember Subscription Type", userProfile.getAccountTypeName());
        if (campaignData != null) {
            Logger2.debug("extra data - %s", campaignData.toString());
            props.putAll(campaignData);
        }
        sendEvent(eventName, props);
    }

    /**
     * Seeds the "Record Again" counter at zero through registerSuperPropertiesOnce. The logged
     * message on failure is the same one used by initAlgoTotals.
     */
    public static void initRecordAgainTotal() {
        if (canTrack()) {
            JSONObject props = AliveECGApp.getAppKeyedClient().getSuperProperties();;
            try {
                props.put("Record Again", 0);
            }
            catch (JSONException ex) {
                Logger2.error("Error initializing Algo Totals super props.  But should not see this");
            }

            AliveECGApp.getAppKeyedClient().registerSuperPropertiesOnce(props);
        }
    }

    /**
     * Same steps as trackEmberNotification with "EmberCarousel" as the product. campaignData
     * entries are merged after the fixed keys, so they can override any of them, including the
     * product name.
     */
    public static void trackEmberCarousel(
            String eventName, String notificationId, String campaignId, String campaignName, String pageType, String cardType, String segmentId,
            Map<String, String> campaignData
    ) {
        Logger2.debug("MixPanel tracking - %s, %s, %s, %s, %s, %s", eventName, notificationId, campaignId, campaignName, cardType, pageType);
        // Caches the profile again when endSession or clearUserProfile dropped it.
        canTrack();
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Ember Product", "EmberCarousel");
        props.put("Ember Notification ID", notificationId);
        props.put("Ember Campaign ID", campaignId);
        props.put("Ember Campaign Name", campaignName);
        props.put("Ember Page Type", pageType);
        props.put("Ember Card type", cardType);
        props.put("Ember Segment Id", segmentId);
        props.put("Ember Country", userProfile.country);
        props.put("Ember UserId", userProfile.publicId);
        props.put("Ember Subscription Type", userProfile.getAccountTypeName());
        if (campaignData != null) {
            Logger2.debug("extra data - %s", campaignData.toString());
            props.putAll(campaignData);
        }
        sendEvent(eventName, props);
    }

    /**
     * Overwrites "Total Recordings" with the caller's count instead of incrementing it, so the
     * caller must pass the full current total.
     */
    public static void setTotalRecordings(int recordingCount) {
        putSuperIntProp("Total Recordings", recordingCount);
    }
    /**
     * Sends an event with no properties. The null reaches sendEventInternal, which then uses the
     * client's name-only track call.
     */
    public static void trackEvent(String eventName) {
        sendEventInternal(eventName, null);
    }

    public static void initTagsCreatedTotal() {
        putSuperIntPropAndSave("Total Tags Created", 0);
    }

    /**
     * The public send path for events with properties. The map goes to the client's trackMap
     * unchanged, and nothing is sent when canTrack is false.
     */
    public static void sendEvent(String eventName, Map<String, Object> properties) {
        if (canTrack()) {
            AliveECGApp.getAppKeyedClient().trackMap(eventName, properties);
        }
    }

    public static void initUserRecordingsTotal() {
        putSuperIntProp("Total User Recordings", 0);
    }

    /**
     * Chooses the client call by whether properties are present: track(name, json) when they are,
     * track(name) when they are null. Each branch checks canTrack separately.
     */
    private static void sendEventInternal(String eventName, JSONObject properties) {
        if (properties != null) {
            if (canTrack()) {
                AliveECGApp.getAppKeyedClient().track(eventName, properties);
            }
        }
        else {
            if (canTrack()) {
                AliveECGApp.getAppKeyedClient().track(eventName);
            }
        }
    }

    /**
     * Starts the asynchronous task load. The "Tour Entered" event is sent later from its callback,
     * so it arrives after this method returns.
     */
    public static void refreshCarePlanTasks(String source) {
        loadCarePlanTasks(source);
    }

    /**
     * Removes the event before sending, so a second end for the same name goes to the error
     * branch. A name that was never started is not thrown; it is logged, and an
     * IllegalStateException is recorded in Crashlytics.
     */
    public static void endTimedEvent(String eventName) {
        TrackedEvent e = timedEvents.remove(eventName);

        if (e != null) {
            if (canTrack()) {
                AliveECGApp.getAppKeyedClient().track(eventName, e.toJson());
            }
        }
        else {
            Logger2.error("Tried to send non-started event: " + eventName);
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Tried to send non-started event"));
        }
    }

    /**
     * Reports whole seconds since the stored tour start time and clamps negatives to 0. With a
     * start of 1,000,000 ms and a current time of 1,045,500 ms, 45,500 / 1000 gives 45, because
     * integer division truncates.
     */
    public static void trackTourExited(String screenName) {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long tourBeganEpochMillis = AppPreferencesActivity.getAppLongSetting("start time tour");
        long timeSpent = (currentTimeEpochMillis - tourBeganEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Which screen did the user exit from?", screenName);
        props.put("How long did the user spend in the tour?", (timeSpent > 0L) ? timeSpent : 0L);
        props.put("Did user view all four screens?", AppPreferencesActivity.isSeenHelpTutorial(AliveECGApp.getAppContext()));
        sendEvent("Tour Exited", props);
    }

    /**
     * Sets a People property rather than a super property, so it is stored on the user profile and
     * not attached to each event.
     */
    public static void setAccountStatus(String status) {
        setPeopleProperty("Account Status", status);
    }

    public static void setUserName(String name) {
        putSuperStringProp("User name", name);
    }

    /**
     * Stores the DateTime's toString text and overwrites any earlier value, so it always holds the
     * latest launch.
     */
    public static void setLastAppLaunch(DateTime now) {
        putSuperStringProp("Last App Launch", now.toString());
    }

    // Tracking is allowed only once the profile has a country and that country is not excluded.
    private static Boolean canTrack() {
        // A null profile is loaded here, and a cached profile without a country is loaded again.
        // This lets a country that arrives after the first check enable tracking without clearing
        // the cache.
        if (userProfile == null) {
            userProfile = UserProfile.load();
        }
        else if (TextUtils.isEmpty(userProfile.country)) {
            userProfile = UserProfile.load();
        }
        if (TextUtils.isEmpty(userProfile.country)) {
            return false;
        }
        return !AppUtils.isRestrictedCountry(userProfile.country);
    }

    /**
     * Stores the time as text through setPeopleProperty. trackSessionStart writes an empty string
     * to this same key.
     */
    public static void setLastSeen(DateTime now) {
        setPeopleProperty("Last Seen", now.toString());
    }

    /**
     * Any non-empty task list counts as tracking medication, so one task of any kind gives true.
     */
    private static void onCarePlanTasksLoaded(String source, List<?> tasks) throws Exception {
        trackTourEntered(source, tasks.size() > 0);
    }

    private static void setPeopleProperty(String name, String value) {
        if (canTrack()) {
            AliveECGApp.getAppKeyedClient().getPeople().set(name, value);
        }
    }

    /**
     * A failed load still sends "Tour Entered", with the medication flag set to false, after
     * logging the exception.
     */
    private static void onCarePlanTasksError(String source, Throwable e) throws Exception {
        Logger2.exception(e, "Fetch carePlanTasks");
        trackTourEntered(source, false);
    }

    /**
     * Overwriting counterpart of putSuperStringPropAndSave, used for name, user name, gender and
     * last launch so that later values replace earlier ones.
     */
    private static void putSuperStringProp(String name, String value) {
        if (canTrack()) {
            JSONObject props = AliveECGApp.getAppKeyedClient().getSuperProperties();
            try {
                props.put(name, value);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            AliveECGApp.getAppKeyedClient().registerSuperProperties(props);
        }
    }

    public static void trackAddActivitySave(
        String activities, boolean hasErrors, Date dateEntered
        ) {
        Map<String, Object> activityAnalytic = new HashMap<String, Object>();
        activityAnalytic.put("What activities are users logging?", activities);
        activityAnalytic.put("Error", hasErrors);
        activityAnalytic.put("Entry date", dateEntered);
        sendEvent("Add Activity Save button tapped", activityAnalytic);
    }

    /**
     * Returns the pending event for the name if one exists, without restarting its timer.
     * Otherwise it creates one, stores it and starts the client timer only when canTrack passes.
     * When tracking is refused, the new event is returned but not stored, so its properties are
     * never sent and a later endTimedEvent logs the name as not started.
     */
    public static TrackedEvent startTimedEvent(String eventName) {
        if (!timedEvents.containsKey(eventName)) {
            TrackedEvent newEvent = new TrackedEvent(eventName);

            if (canTrack()) {
                timedEvents.put(eventName, newEvent);
                AliveECGApp.getAppKeyedClient().timeEvent(eventName);
            }
            return newEvent;
        }

        return timedEvents.get(eventName);
    }

    public static void trackAddEditScreenViewed(String isAdd) {
        Map<String, Object> props = AppUtils.mapOf("Add or Edit?", isAdd);
        sendEvent("Add/Edit Activity Screen Viewed", props);
    }

    /**
     * Clears the cached profile before resetting the client, so the next canTrack reloads the
     * profile from storage.
     */
    public static void resetAnalyticsSession() {
        clearUserProfile();
        AliveECGApp.getAppKeyedClient().reset();
    }

    public static void trackAddMedicationSave(String name, float dose, String units) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Medication Name", name);
        props.put("Dose quantity", dose);
        props.put("Dose units", units);
        sendEvent("Add Medication Save Button tapped", props);
    }

    /**
     * Seconds since the stored instant-analysis view time, clamped to 0. The same stored time also
     * feeds trackInstantAnalysisClosed and trackIaNotifyInnerCircle.
     */
    public static void trackInstantAnalysisNoteSaved(String instantAnalysisReading) {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long startTime = AppPreferencesActivity.getAppLongSetting("save instant analysis view time");
        long timeSpent = (currentTimeEpochMillis - startTime) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Instant Analysis Reading", instantAnalysisReading);
        props.put("Duration of Time Spent", (timeSpent > 0L) ? timeSpent : 0L);
        sendEvent("IA Add Note Button Tapped", props);
    }

    public static void trackIaAddNoteScreenViewed() {
        trackEvent("IA Add Note Screen Viewed");
    }

    public static void trackAddSymptomSave(
            String symptoms, String severity, String duration, Date entryDate) {
        Map<String, Object> activityAnalytic = new HashMap<String, Object>();
        activityAnalytic.put("Symptom Name", symptoms);
        activityAnalytic.put("Severity", severity);
        activityAnalytic.put("Duration", duration);
        activityAnalytic.put("Date", entryDate);
        sendEvent("Add Symptom Save Button Tapped", activityAnalytic);
    }

    public static void trackAddWeightSave(boolean error) {
        Map<String, Object> props = AppUtils.mapOf("Error", error);
        sendEvent("Add Weight Save Button Tapped", props);
    }

    public static void trackConfirmOrderTapped() {
        trackEvent("CR Confirm Order Confirm Button Tapped");
    }

    public static void trackConfirmOrderScreenViewed() {
        trackEvent("CR Confirm Order Screen Viewed");
    }


    public static void trackPaymentInfoScreenViewed() {
        trackEvent("CR Payment Info Screen Viewed");
    }

    public static void trackEkgTagsOrNotes(String instantAnalysisReading, List<String> selectedTags, boolean hasCustomText, boolean hasNotes) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("EKG Determination", instantAnalysisReading);
        props.put("EKG Tags", selectedTags);
        props.put("EKG Has Custom Tags", hasCustomText);
        props.put("EGK Has Notes", hasNotes);
        sendEvent("EKG Tags or Notes Attached", props);
    }

    /**
     * Loads a fresh profile through load2 instead of using the cached one. The load happens before
     * sendEvent's canTrack check, so it runs even when the event is then dropped.
     */
    public static void trackInstantAnalysisClinicianReview(String instantAnalysisReading) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Instant Analysis Reading", instantAnalysisReading);
        UserProfile profile = new UserProfile().load2();
        props.put("Account Type", profile.getPlanStatus().getAccountType().toString());
        sendEvent("IA Clinician Review Button Tapped", props);
    }


    /**
     * Ends "App Exit", the timer started by trackAppLaunch, and then ends every other open timed
     * event with Result set to "exit app". The values are copied into a list first, because
     * endTimedEvent removes entries from timedEvents, and removing them while iterating the map's
     * own view would throw ConcurrentModificationException.
     */
    public static void trackAppExit() {
        setLastSeen(DateTime.now());
        endTimedEvent("App Exit");

        List<TrackedEvent> remainingEvents = new ArrayList<TrackedEvent>(timedEvents.values());
        for (TrackedEvent e : remainingEvents) {
            e.setStringProperty("Result", "exit app");
            endTimedEvent(e.getEventName());
        }
    }

    public static void trackClinicianReviewExit(String exitScreen) {
        Map<String, Object> props = AppUtils.mapOf("Which screen did the user exit from?", exitScreen);
        sendEvent("Clinician Review Funnel Exit", props);
    }

    /**
     * Sends "App Launch" before starting the "App Exit" timer, so the exit event measures time
     * from launch. It then bumps the launch counters and overwrites the last-launch time.
     */
    public static void trackAppLaunch() {
        trackEvent("App Launch");
        startTimedEvent("App Exit");

        trackAppLaunchTotals();
        setLastAppLaunch(DateTime.now());
    }

    public static void trackClinicianReviewNext(String purchaseSelected) {
        Map<String, Object> props = new HashMap<String, Object>();
        UserProfile profile = new UserProfile().load2();
        props.put("Account Type", profile.getPlanStatus().getAccountType().toString());
        props.put("Purchase Type Selected", purchaseSelected);
        sendEvent("Clinician Review Next Button Tapped", props);
    }

    public static void trackBasicUpsellViewed(String source) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Basic KardiaCare Upsell Entry Point", source);
        sendEvent("Basic KardiaCare Upsell Screen Viewed", props);
    }

    /**
     * Loads the profile twice, once for the account type and once for the country code, with each
     * load2 call building a new UserProfile.
     */
    public static void trackClinicianReviewScreenViewed(String source) {
        Map<String, Object> props = new HashMap<String, Object>();

        UserProfile profile = new UserProfile().load2();
        props.put("Account Type", profile.getPlanStatus().getAccountType().toString());
        props.put("Source", source);
        props.put("Country code", new UserProfile().load2().country);
        sendEvent("Clinician Review Screen Viewed", props);
    }

    /**
     * Counts the rows of the pending-sync cursor. A null cursor gives 0, and the cursor is passed
     * to closeQuietly in both cases before returning.
     */
    public static int countRecordings() {
        Cursor cursor = queryDao().queryPendingSyncCursor();
        int result = 0;
        if (cursor != null) {
            result = cursor.getCount();
        }
        AppUtils.closeQuietly(cursor);
        return result;
    }

    public static void trackIaDownloadPdf(String instantAnalysisReading) {
        Map<String, Object> props = AppUtils.mapOf("Instant Analysis Reading", instantAnalysisReading);
        sendEvent("IA Download PDF Button Tapped", props);
    }

    /**
     * Subscribes on the io scheduler, so the callbacks that send the tour event run off the
     * calling thread. The returned false does not depend on the load result.
     */
    private static boolean loadCarePlanTasks(String source) {
        CarePlanTaskRepo.getInstance(AliveECGApp.getAppContext())
            .loadAllTasks()
            .subscribeOn(Schedulers.io())
            .subscribe(
                (tasks) -> onCarePlanTasksLoaded(source, tasks),
                (e) -> onCarePlanTasksError(source, e)
            );
        return false;
    }

    /**
     * Device Type comes from AppPreferencesActivity.getDebugEkgDevice, not from a parameter, while
     * the other values are passed in by the caller.
     */
    public static void trackEkgDetailsViewed(
        String instantAnalysisReading,
        String user,
        String promoted_button,
        int channels,
        boolean favorite,
        String account_type
    ) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("EKG Analysis", instantAnalysisReading);
        props.put("Account Type", account_type);
        props.put("Device Type", AppPreferencesActivity.getDebugEkgDevice().getTypeName());
        props.put("User", user);
        props.put("Promoted Button", promoted_button);
        props.put("number of leads", channels);
        props.put("Favorite", favorite);
        sendEvent("ECG Details Screen Viewed", props);
    }

    /**
     * Whole days since the stored first-EKG time, truncated: a delta of 216,000,000 ms divided by
     * 86,400,000 gives 2. The divisor fits in int, and no clamp is applied, so a stored time later
     * than now gives a negative count.
     */
    public static int daysSinceFirstEkg() {
        long btPopupTime = System.currentTimeMillis();
        long firstEkgTimeEpochMilliseconds = AppPreferencesActivity.getAppLongSetting("save first ekg record time");
        long mDelta = btPopupTime - firstEkgTimeEpochMilliseconds;
        int days = (int) (mDelta / (1000 * 60 * 60 * 24));
        return days;
    }

    public static void trackHomeEkgCardTapped(
        int healthDiaryCardQuantity,
        boolean isDeviceConnected)
    {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Does user have device connected", isDeviceConnected);
        props.put("Health Diary Card Quantity", healthDiaryCardQuantity);
        sendEvent("Home EKG Card Button Tapped", props);

    }

    /**
     * Each call resolves the repository afresh through getDatabase. Nothing is cached in this
     * class.
     */
    private static AliveDaoFacade queryDao() {
            return getDatabase().dbRepository();
    }

    public static void trackHomeScreenViewed(String newOrReturningUser, String source, int healthDiaryCardQuantity) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("New or Returning User", newOrReturningUser);
        props.put("Source", source);
        props.put("Health Diary Card Quantity", healthDiaryCardQuantity);
        sendEvent("Home Screen Viewed", props);
    }

    /**
     * Looks up RepositoryProvider through Hilt's EntryPointAccessors.fromApplication, using the
     * application context of the app context.
     */
    private static RepositoryProvider getDatabase() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), RepositoryProvider.class);
    }

    /**
     * Whole seconds since the stored instant-analysis view time, clamped to 0. The clamp yields an
     * int 0 or the long value, both boxed into the map.
     */
    public static void trackInstantAnalysisClosed(String instantAnalysisReading, String user) {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save instant analysis view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Instant Analysis Reading", instantAnalysisReading);
        props.put("Duration of Time Spent", timeSpent > 0 ? timeSpent : 0);
        props.put("User", user);
        sendEvent("Instant Analysis Screen Closed", props);
    }

    /**
     * The entry-point type passed to EntryPointAccessors. Its only method supplies the DAO facade
     * used by countRecordings.
     */
    public interface RepositoryProvider {
        AliveDaoFacade dbRepository();
    }

    /**
     * Returns the pending event or null, without creating one, so callers can add properties only
     * to an event that has already started.
     */
    public static TrackedEvent getTimedEvent(String eventName) {
        return timedEvents.get(eventName);
    }

    public static void trackInstantAnalysisViewed(String instantAnalysisReading, String user, String promoted_button) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("EKG Analysis", instantAnalysisReading);
        String accountType = new UserProfile().load2().getPlanStatus().getAccountType().toString();
        props.put("Account Type", accountType);
        props.put("Country code", new UserProfile().load2().country);
        props.put("Device Type", AppPreferencesActivity.getDebugEkgDevice().getTypeName());
        props.put("User", user);
        props.put("Promoted Button", promoted_button);
        sendEvent("Instant Analysis Screen Viewed", props);
    }

    /**
     * Raises the launch count in both places: the super property through incrementSuperProp and
     * the People property by 1.
     */
    public static void trackAppLaunchTotals() {
        incrementSuperProp("Total App Launches");
        incrementPeopleProperty("Total App Launches", 1);
    }

    public static void trackGetFreeMonthTapped(String buttonLabel) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Which button did users tap", buttonLabel);
        sendEvent("KC Modal Get Free Month Button Tapped", props);
    }

    public static void trackBfxInfoTapped() {
        incrementPeopleProperty("Bfx Info tapped", 1);

    }

    /**
     * Duration is whole seconds since the stored upsell view time, clamped to 0, and Source is the
     * navigation value passed in.
     */
    public static void trackKardiaCareUpsellClosed(String nav) {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save kardia care upsell view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Duration", timeSpent > 0 ? timeSpent : 0);
        props.put("Source", nav);
        sendEvent("KardiaCare Upsell Modal Screen Viewed", props);
    }

    /**
     * Hands the increment to the People object and reads nothing locally. It does nothing when
     * canTrack is false.
     */
    private static void incrementPeopleProperty(String propName, int value){
        if (canTrack()) {
            AliveECGApp.getAppKeyedClient().getPeople().increment(propName, value);
        }
    }

    /**
     * Seconds since the stored nag-1 view time, clamped to 0. trackNag1ButtonTapped reads the same
     * stored time.
     */
    public static void trackNag1Closed() {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save nag 1 view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Duration of time spent on this screen", timeSpent > 0 ? timeSpent : 0);
        sendEvent("KC Nag 1 Closed", props);

    }

    public static void trackStarredEcg() {
        incrementPeopleProperty("Total Starred ECGs", 1);
        incrementSuperProp("Total Starred ECGs");
    }

    public static void trackNag1ButtonTapped(String purchaseSelected) {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save nag 1 view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Which button?", purchaseSelected);
        props.put("Duration of time spent on this screen", timeSpent > 0 ? timeSpent : 0);
        sendEvent("KC Nag 1 Button Tapped", props);
    }

    /**
     * Reads the current value with optInt, which gives 0 when the key is missing or not a number,
     * and then adds one. So a counter that was never seeded becomes 1 on the first call. The
     * result is registered through the overwriting call.
     */
    private static void incrementSuperProp(String name) {
        if (canTrack()) {
            JSONObject props = AliveECGApp.getAppKeyedClient().getSuperProperties();;

            int value = props.optInt(name);
            ++value;

            try {
                props.put(name, value);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

            AliveECGApp.getAppKeyedClient().registerSuperProperties(props);
        }
    }

    /**
     * Unlike the nag-2 and nag-3 popups, which report whole days, this reports seconds since the
     * first EKG, clamped to 0.
     */
    public static void trackNag1Viewed() {
        long nowTimeEpochMillis = System.currentTimeMillis();
        long firstReadingViewTime = AppPreferencesActivity.getAppLongSetting(
            "save first ekg record time");
        long timeSinceFirstReading = (nowTimeEpochMillis - firstReadingViewTime) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Time since first EKG recording", timeSinceFirstReading > 0 ? timeSinceFirstReading : 0);
        sendEvent("KC Nag 1 Screen Viewed", props);
    }

    public static void trackSharedEmail() {
        incrementSuperProp("Total shared emails");
        incrementPeopleProperty("Total shared emails", 1);
    }

    /**
     * Whole seconds since the stored nag-2 view time, clamped to 0. trackNag2ButtonTapped reads
     * the same stored time.
     */
    public static void trackNag2Closed() {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save nag 2 view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Duration", timeSpent > 0 ? timeSpent : 0);
        sendEvent("KC Nag 2 Closed", props);
    }

    public static void trackOverread() {
        incrementSuperProp("Total overreads");
        incrementPeopleProperty("Total overreads", 1);
    }

    public static void trackNag2ButtonTapped() {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save nag 2 view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("How quickly does user tap", timeSpent > 0 ? timeSpent : 0);
        sendEvent("KC Nag 2 Button Tapped", props);
    }

    public static void trackPdfSaved() {
        incrementSuperProp("Total saved PDFs");
        incrementPeopleProperty("Total saved PDFs", 1);
    }

    /**
     * The recording counts are sent as a nested map keyed by the primary and guest labels. A null
     * RecordingCount sends an empty map instead of leaving the property out.
     */
    public static void trackNag2PopupViewed(RecordingCount recordingCount) {
        Map<String, Object> props = new HashMap<String, Object>();
        int days = daysSinceFirstEkg();
        props.put("Time since first EKG recording", days);
        Map<String, Object> ekgRecordingsMap = new HashMap<String, Object>();
        if (recordingCount != null) {
            ekgRecordingsMap.put(primaryUserLabel, recordingCount.getPrimaryEKGCount());
            ekgRecordingsMap.put(guestUserLabel, recordingCount.getGuestEKGCount());
        }
        props.put("How many EKG recordings?", ekgRecordingsMap);
        sendEvent("KC Nag 2 Popup Viewed", props);
    }

    public static void trackTagCreated() {
        incrementPeopleProperty("Total Tags Created", 1);
        incrementSuperProp("Total Tags Created");
    }

    /**
     * Whole seconds since the stored nag-3 view time, clamped to 0. trackNag3ButtonTapped reads
     * the same stored time.
     */
    public static void trackNag3Closed() {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save nag 3 view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Duration", timeSpent > 0 ? timeSpent : 0);
        sendEvent("KC Nag 3 Closed", props);
    }

    /**
     * Alias for trackEvent, so it sends the event with no properties.
     */
    public static void logEvent(String eventName) {
        trackEvent(eventName);
    }

    public static void logEventWithProperties(String eventName, Map<String, Object> properties) {
        sendEvent(eventName, properties);
    }

    /** A screen view, with the kind of user and how many EKGs they have. */
    public static void logScreenView(String eventName, String userType, int ekgCount) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("User Type", userType);
        props.put("EKG Count", ekgCount);
        sendEvent(eventName, props);
    }

    public static void logRecordedBySaved(String analysis, String recordedBy) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("EKG Analysis", analysis);
        props.put("Recorded By", recordedBy);
        sendEvent("Recorded By Saved", props);
    }

    public static void logShareTapped(String analysis) {
        sendEvent("Share Tapped", AppUtils.propertiesOf("EKG Analysis", analysis));
    }

    public static void logOverreadTapped(String analysis) {
        sendEvent("Clinician Review Tapped", AppUtils.propertiesOf("EKG Analysis", analysis));
    }

    public static void logEditEventTapped(String analysis) {
        sendEvent("Edit Tags and Notes Tapped", AppUtils.propertiesOf("EKG Analysis", analysis));
    }

    public static void logNotifyInnerCircleTapped(String analysis, int caregiverCount) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("EKG Analysis", analysis);
        props.put("Inner Circle Size", caregiverCount);
        sendEvent("Notify Inner Circle Tapped", props);
    }

    public static void logIncompleteEkgCount(int count) {
        sendEvent("Incomplete EKGs Saved", AppUtils.propertiesOf("Count", count));
    }

    public static void logRecordBalloonShown() {
        trackEvent("Record Balloon Shown");
    }

    public static void logRecordBalloonClicked() {
        trackEvent("Record Balloon Tapped");
    }

    public static void logEcgResultScreen(String analysis, String reviewStatus, String selectedOption, int leads,
                                          boolean starred, String accountType) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("EKG Analysis", analysis);
        props.put("Clinician Review", reviewStatus);
        props.put("Selected Option", selectedOption);
        props.put("Number of Leads", leads);
        props.put("Starred", starred);
        props.put("Account Type", accountType);
        sendEvent("EKG Result Screen Viewed", props);
    }

    /**
     * Delegates to trackSessionStart, and endSession delegates to resetAnalyticsSession.
     */
    public static void startSession() {
        trackSessionStart();
    }

    /** Ends the session: the cached profile is dropped, so the next session loads it again. */
    public static void endSession() {
        resetAnalyticsSession();
    }

    /**
     * Launch count, launch time and variant go through the register-once helpers, while the People
     * launch count is incremented. The variant name is chosen by
     * LoggingConfig.mockPaymentsEnabled, and "Last Seen" is written as an empty string.
     */
    public static void trackSessionStart() {
        putSuperIntPropAndSave("Total App Launches", 1);
        putSuperStringPropAndSave("Last App Launch", DateTime.now().toString());
        putSuperStringPropAndSave("App Variant", LoggingConfig.mockPaymentsEnabled ? "Ixdadex Connect" : "Kardia" );
        incrementPeopleProperty("Total App Launches", 1);
        setPeopleProperty("Last Seen", "");
    }

    public static void trackNag3ButtonTapped() {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save nag 3 view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Duration", timeSpent > 0 ? timeSpent : 0);
        sendEvent("KC Nag 3 Button Tapped", props);
    }

    public static void setYearOfBirth(int yob) {
        putSuperIntProp("Year of Birth", yob);
    }

    /**
     * Like trackNag2PopupViewed, but it also adds the blood-pressure count. That count appears
     * only when recordingCount is not null, while the EKG map is always present and empty on null.
     */
    public static void trackNag3PopupViewed(RecordingCount recordingCount) {
        Map<String, Object> props = new HashMap<String, Object>();
        int days = daysSinceFirstEkg();
        props.put("Time since first EKG recording", days);
        Map<String, Object> ekgRecordingsMap = new HashMap<String, Object>();
        if (recordingCount != null) {
            ekgRecordingsMap.put(primaryUserLabel, recordingCount.getPrimaryEKGCount());
            ekgRecordingsMap.put(guestUserLabel, recordingCount.getGuestEKGCount());
            props.put("How many BP recordings?", recordingCount.getBpCount());
        }
        props.put("How many EKG recordings?", ekgRecordingsMap);
        sendEvent("KC Nag 3 Popup Viewed", props);
    }

    /**
     * Seeds the five education counters at zero through the register-once helper, one registration
     * call for each key.
     */
    public static void trackEducationAreaTotals() {
        putSuperIntPropAndSave("Population total time in Education Area", 0);
        putSuperIntPropAndSave("Clicked Education Item", 0);
        putSuperIntPropAndSave("Viewed Cardiac Anatomy", 0);
        putSuperIntPropAndSave("Viewed What Is an ECG", 0);
        putSuperIntPropAndSave("Viewed an External Resource", 0);
    }

    /**
     * Loads a fresh profile for the account type. The duration comes from the same stored
     * instant-analysis view time as the other IA events.
     */
    public static void trackIaNotifyInnerCircle(String instantAnalysisReading, int numberOfCareGivers) {
        long currentTimeEpochMillis = System.currentTimeMillis();
        long initialTimeEpochMillis = AppPreferencesActivity.getAppLongSetting(
            "save instant analysis view time");
        long timeSpent = (currentTimeEpochMillis - initialTimeEpochMillis) / 1000L;
        Map<String, Object> props = new HashMap<String, Object>();
        UserProfile profile = new UserProfile().load2();
        props.put("Account Type", profile.getPlanStatus().getAccountType().toString());
        props.put("Instant Analysis Reading", instantAnalysisReading);
        props.put("Duration of Time Spent", timeSpent > 0 ? timeSpent : 0);
        props.put("Number of Caregivers user has", numberOfCareGivers);
        sendEvent("IA Notify Inner Circle Button Tapped", props);
    }

    public static void setGender(String gender) {
        putSuperStringProp("Gender", gender);
    }

    public static void trackPaymentIssueViewed() {
        trackEvent("Payment Issue Notification Viewed");
    }

    /**
     * Seeds the eight help counters at zero, making one registerSuperPropertiesOnce call for each
     * key.
     */
    public static void initHelpTotals() {
        putSuperIntPropAndSave("Viewed help item", 0);
        putSuperIntPropAndSave("Viewed Quick Tutorial", 0);
        putSuperIntPropAndSave("Viewed Recording an ECG", 0);
        putSuperIntPropAndSave("Viewed Sending ECG For Analysis", 0);
        putSuperIntPropAndSave("Viewed Retrieving ECG Analysis", 0);
        putSuperIntPropAndSave("Viewed Alternate Positions", 0);
        putSuperIntPropAndSave("Viewed User Manual", 0);
        putSuperIntPropAndSave("Viewed Privacy and Terms", 0);
    }

    /**
     * Sends the caller's count of started recordings as an int property.
     */
    public static void trackRecordEkgComplete(int numRecordingsStarted) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("Count of recordings started", numRecordingsStarted);
        sendEvent("Record EKG Complete", props);
    }
}
