/*
 * Holds the signed-in user's profile, plan state and feature switches in memory and persists them
 * in the private "userprofile" shared preferences; a few values (units, clinician type, tooltip
 * and settings JSON) live in the app's default preferences instead. Server data enters through
 * updateFromJson, updateFromUserId and setConnectionJson, and the last keeps a raw JSON string
 * that getPlanStatus and the plan helpers re-parse on demand. load2 fills an instance from storage
 * and save writes it back; both take the static lock that the static preference writers also take.
 * Local edits go through markDirty, and appendSyncFields turns the fields into timestamped entries
 * for upload, while markSyncPending and the clear methods track the upload's progress.
 */
package com.evdabex.aliveecg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.data.models.AccountType;
import com.evdabex.data.models.PlanStatus;
import com.evdabex.data.models.UserId;
import com.evdabex.data.models.UserSettings;
import com.evdabex.data.models.UserSettingsJsonResponse;
import com.evdabex.sync.HistoryConstants;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import json.JsonNavigator;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import app.repository.OverreadRepository;

import com.evdabex.telekardia.utils.AppUtils;
import analytics.AiVersionResolver;

import analytics.DeterminationMapper;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger2;

/**
 * Mutable profile whose update methods change only memory, apart from the preference writes they
 * make directly; an update that is not followed by save is lost when the next load2 runs on a
 * fresh instance.
 */
public class UserProfile {
    /**
     * Monitor shared by save, load2, markDirty and the static storage writers hideEmrStatusNotice,
     * setLockStatusV2, markPlayServicesChecked and clearPreferences; the sync-state helpers and
     * the stored getters do not take it.
     */
    public static final Object lock = new Object();
    /**
     * Index i of this array owns bit i of medicalConditions, both when reading server JSON and
     * when building sync entries, so reordering the keys would remap every stored bitmask; only
     * the first 32 keys fit in the int.
     */
    public static String[] medicalConditionKeys = HistoryConstants.historyOptions;
    /**
     * Constant false; if it were true, load2 and isProfessional would treat every profile as
     * professional (type 0).
     */
    private static final boolean forceProfessionalType = false;
    /**
     * Fixed locale for date parsing and formatting, so digits and separators do not depend on the
     * device locale.
     */
    public static final Locale defaultLocale = Locale.US;
    /**
     * Static, so it is shared by every instance: once set, the next appendSyncFields call for a
     * consumer includes units_metric and resets it to false.
     */
    public static boolean unitsMetricPending = false;
    /**
     * Sync bookkeeping: markDirty sets dirty and stamps lastModifiedDate with the wall clock, and
     * appendSyncFields stamps every entry it builds with that same lastModifiedDate.
     */
    public boolean dirty;
    public long lastModifiedDate;

    /**
     * 0 when idle or after a local edit, 1 after markSyncPending; clearSyncState and
     * clearSyncStateAndDirty act only when the stored value is still 1.
     */
    public int syncState;

    /**
     * -1 unknown, 0 professional, 1 consumer, as mapped from profile_type in updateFromJson and
     * back to strings in appendSyncFields.
     */
    public int userType = -1;
    /**
     * Type held before the last reset(); updateFromJson compares against it to broadcast
     * type_changed. It stays -1 until reset() runs on an instance whose userType is already known,
     * so a freshly constructed and loaded profile does not broadcast.
     */
    private int previousUserType = -1;

    /**
     * Codes from parseLockStatus: 0 locked, 1 pending, 2 for anything else; initDefaults and load2
     * both start from 2.
     */
    private int lockStatus;
    /**
     * Raw plan and connection JSON; getPlanStatus, getSubscriptionStartsAt, isOverreadsEnabled and
     * getAutoOverreadTypes each parse it again on every call rather than caching a parsed form.
     */
    private String connectionJson;
    /**
     * Deserializes connectionJson with the app's Gson on each call, so every call returns a new
     * PlanStatus and helpers that call it several times parse several times; an empty or null
     * string yields null, which the plan helpers treat as having no plan.
     */
    public PlanStatus getPlanStatus() {
        if (!TextUtils.isEmpty(connectionJson)) {
            return AliveECGApp.getGson().fromJson(connectionJson, PlanStatus.class);
        } else {
            return null;
        }
    }
    /**
     * Saved and loaded next to connectionJson, but save writes it only while connectionJson is
     * non-null.
     */
    private String connectionJsonBeforeChange;

    /**
     * Returns "" when no connection JSON is held; otherwise whatever JsonNavigator yields for
     * subscriptionStartsAt.
     */
    public String getSubscriptionStartsAt(){
        if(connectionJson != null) {
            JsonNavigator nav = JsonNavigator.parse(connectionJson);
            return nav.getStringValue("subscriptionStartsAt");
        }

        return "";
    }

    @Deprecated
    public String getConnectionJson() {
        return connectionJson;
    }

    /**
     * Stores the string and then derives side state from it in a fixed order: lock override, card
     * and upsell flags, per-setting handling of a userSettings list, then kproAlgorithm and
     * previouslyHadKardiacare. The profile fields it touches reach storage only through a later
     * save, while the settings branches write preferences or broadcast immediately. It returns
     * this so the call can be chained with save.
     */
    public UserProfile setConnectionJson(String connectionJson) {
        this.connectionJson = connectionJson;
        if (connectionJson != null) {
            // Only an explicit true forces lockStatus to 2, the code parseLockStatus gives to any
            // status other than locked or pending; false or a missing key keeps whatever
            // lockStatus held.
            Boolean bypassUnlockOverread = JsonNavigator.parse(connectionJson).getBooleanValue("bypassUnlockOverread");
            if (Boolean.TRUE.equals(bypassUnlockOverread)) {
                this.lockStatus = 2;
            }
            // Guarded by containsKey, so a response without the key keeps the earlier value loaded
            // by load2 or set by updateFromUserId; the same rule applies to noUpsell below.
            if (JsonNavigator.parse(connectionJson).containsKey("userHasKardiacard")) {
                userHasKardiaCard = JsonNavigator.parse(connectionJson).getBooleanValue("userHasKardiacard");
            }
            if (JsonNavigator.parse(connectionJson).containsKey("noUpsell")) {
                noUpsells = JsonNavigator.parse(connectionJson).getBooleanValue("noUpsell");
            }
        }
        // Only a JSON list under userSettings is deserialized, through UserSettingsJsonResponse,
        // into typed entries.
        if (JsonNavigator.parse(connectionJson).isList("userSettings")) {
            for (UserSettings settings : AliveECGApp.getGson().fromJson(connectionJson, UserSettingsJsonResponse.class)
                    .getUserSettingsList()) {
                // Entries are dispatched by setting id: 1 is stored through saveAlgorithmSettings,
                // 11 through saveAutoCrSettings, 14 is handled as a boolean below, and any other
                // id is ignored.
                if (settings.getSettingId() == 1) {
                    saveAlgorithmSettings(settings);
                }
                if (settings.getSettingId() == 11) {
                    saveAutoCrSettings(settings);
                }
                if (settings.getSettingId() == 14) {
                    // A value Boolean.parseBoolean reads as true (case-insensitive "true")
                    // broadcasts is_kc_lost_dialog_shown and skips the preference write; any other
                    // value, null included, stores false through setKcLostDialogShown.
                    if (Boolean.parseBoolean(settings.getValue())) {
                        LocalBroadcastManager.getInstance(AliveECGApp.getAppContext()).sendBroadcast(new Intent("is_kc_lost_dialog_shown"));
                        continue;
                    }
                    AppPreferencesActivity.setKcLostDialogShown(Boolean.parseBoolean(settings.getValue()));
                }
            }
        }
        // Overwritten on every call with whatever JsonNavigator yields, so a response without
        // kproAlgorithm replaces the previous value.
        kproAlgorithm = JsonNavigator.parse(connectionJson).getStringValue("kproAlgorithm");
        // A missing key falls back to false, clearing an earlier true.
        previouslyHadKardiacare = JsonNavigator.parse(connectionJson).getBooleanOr("previouslyHadKardiacare", false);
        return this;
    }
    /**
     * Same codes as lockStatus; getKaiVersion passes this one to AiVersionResolver.
     */
    private int lockStatusV2;
    /**
     * Persisted flags that the static storage-only helpers hideEmrStatusNotice and
     * markPlayServicesChecked also write, bypassing any loaded instance.
     */
    public boolean emrStatusHideNotice;
    public boolean playServicesChecked;

    // app features
    public boolean guestWarning;
    /**
     * Feature switches filled from app_features in updateFromJson or from the typed app features
     * in updateFromUserId; reset() sets guestWarning and the four algorithm flags, with
     * hrvAlgorithm defaulting to true.
     */
    public boolean afibAlgorithm;
    public boolean nsrAlgorithm;
    public boolean noiseAlgorithm;
    public boolean hrvAlgorithm;
    public boolean premiumOverreadCredit;
    public boolean aiv2;
    private boolean teleconsultations;
    /**
     * Comes from the noUpsell key of the plan JSON, not from app_features; isAutoOverreadAllowed
     * reads the stored copy of it.
     */
    private boolean noUpsells;
    public boolean kardiaCardEnabled;
    public boolean kardiaCard525;
    public boolean freeKardiaCardPromotion;
    public boolean clinicianReviewPromotion;
    public boolean clinicianReviewCreditsEligible;
    public boolean clinicianReviewCompliance;
    public boolean ekgAndBpInsights;
    public boolean chooseYourExperienceUpsellEnabled;
    public boolean welnoniaOfferEnabled;
    /**
     * Boxed so null can mean not yet received; save skips null values, but load2 reads these three
     * back with a false default, so after a save and load they are non-null.
     */
    public Boolean stethFeatureEnabled;
    public Boolean emberCampaignEnabled;
    public Boolean shopifyEnabled;

    // identity model
    public boolean identityTrainingInProgress;
    /**
     * Identity-model settings persisted as they are; load2 restores the same defaults as these
     * initializers when the keys are missing (20 records, 3600 seconds, enabled).
     */
    public int identityTrainingRecords = 20;
    public int identityTrainingDelaySec = 60 * 60;
    public boolean identityEnabled = true;
    public String identityNetworkGeneration;

    /**
     * 0 by default, 1 for a pending and 2 for a verified emr_connection_status; other strings
     * leave it unchanged.
     */
    public int emrStatus;
    public String physicianName;
    public String physicianInstitution;

    /**
     * publicId identifies the account: updateFromUserId ignores a record whose public id differs
     * from a non-null publicId, and getRegistered is true once it is non-empty.
     */
    public String email, publicId, country, firstName, lastName, patientId, race;
    /**
     * Epoch milliseconds for midnight UTC of the birth date, or Long.MIN_VALUE when unset, in
     * which case getDobString returns null.
     */
    public long dob;
    public float weight;   // default value -1.0f is unset
    public float height;   // default value -1.0f is unset
    /**
     * Whole percent 0–100 derived from a 0.0–1.0 server fraction; -1 means unset, and
     * appendSyncFields sends null for anything outside 0–100.
     */
    public int activityLevel;
    /**
     * 0 female, 1 male, 2 unset, matching parseGender and the male flag in server JSON.
     */
    public int gender;
    /**
     * Tri-state: null means no units preference has been written; load2 reads it from the
     * default-preferences key units, where "1" is metric.
     */
    public Boolean unitsMetric;
    /**
     * 0 no, 1 yes, 2 unset, as produced by parseSmoker.
     */
    public int smoker;
    public Boolean sdkAuthEnabled;
    public Boolean deviceLockEnabled;
    public Boolean skipDeviceLock;
    public Boolean skipSdkAuth;
    /**
     * Bitmask where bit i is set when the condition named by medicalConditionKeys[i] is present; 0
     * means none.
     */
    public int medicalConditions;
    /**
     * Integers with -1 as unset; appendSyncFields sends null for any negative value and a decimal
     * string otherwise.
     */
    public int bloodPressureSys;
    public int bloodPressureDia;
    public int cholesterolTotal;
    public int cholesterolHdl;
    public String otherCardiacDescription;
    public String otherArrhythmiaDescription;
    public String medications;
    public String kproAlgorithm;
    public String premiumStatus;
    public String premiumExpiration;

    public boolean previouslyHadKardiacare;
    public boolean userHasKardiaCard;
    public boolean subscriptionHasKardiaCard;

    @Deprecated
    public final ArrayList<UserProfile.CreditCard> creditCards = new ArrayList<>();
    /**
     * Public ids of overread types; hasOverreadTypes reads the stored copy written by save, not
     * this list.
     */
    public final ArrayList<String> overreadTypePublicIds = new ArrayList<>();
    /**
     * Scratch list reused by getAutoOverreadTypes, which clears and refills it on every call.
     */
    private final ArrayList<String> autoOverreadTypes = new ArrayList<>();

    /**
     * Persisted as Gson JSON under mailing_address_json; save writes null when the field is null,
     * and load2 parses it back only when AppUtils.isNullOrEmpty rejects the stored string.
     */
    public MailingAddress mailingAddress;

    //Ixdadex
    public boolean isIxdadex;
    public boolean acceptedIxdadexTos;
    public boolean initialIxdadexOptin;
    public boolean isExistingKardiaUser;
    public boolean isFirstIxdadexLogin;

    public boolean contactConsent;

    /**
     * Feature keys from updateFromUserId, which can leave it null; hasAiv2Feature and save both
     * handle null. Stored as a string set, so order and duplicates are lost on reload.
     */
    private List<String> newFeatures = new ArrayList<>();


    /**
     * Starts from the same defaults as initDefaults; load, loadProfileAsync and getKaiVersion
     * follow construction with load2.
     */
    public UserProfile() {
        // Set default profile values
        initDefaults();
    }

    /**
     * Beyond reset(), clears the notice and play-services flags and sets lockStatus to 2;
     * lockStatusV2 and the plan JSON are left alone.
     */
    public void initDefaults() {
        emrStatusHideNotice = false;
        playServicesChecked = false;
        lockStatus = 2;
        reset();
    }

    /**
     * Clears sync state, type, the basic feature switches and personal fields back to their unset
     * sentinels. It does not touch publicId, country, race, connectionJson, lockStatus or the
     * later feature flags, and nothing reaches storage until save runs.
     */
    public void reset() {
        dirty = false;
        lastModifiedDate = 0;

        syncState = 0;

        // user_info upload & download properties
        previousUserType = userType;
        userType = -1;

        // app features
        guestWarning = false;
        afibAlgorithm = false;
        nsrAlgorithm = false;
        noiseAlgorithm = false;
        hrvAlgorithm = true;

        // Physician
        emrStatus = 0;
        physicianName = null;
        physicianInstitution = null;

        // Consumer
        email = null;
        patientId = null;
        firstName = null;
        lastName = null;
        dob = Long.MIN_VALUE;
        weight = -1.0f;
        height = -1.0f;
        gender = 2; // unset
        smoker = 2; // unset
        activityLevel = -1;
        medicalConditions = 0;
        bloodPressureSys = -1;
        bloodPressureDia = -1;
        cholesterolTotal = -1;
        cholesterolHdl = -1;
        otherCardiacDescription = null;
        otherArrhythmiaDescription = null;
        medications = null;

        premiumOverreadCredit = false;
        creditCards.clear();
        overreadTypePublicIds.clear();
    }


    // ------------------------------- sync-ing ----------------------------------------------------

    private String getResourceString(int stringId) {
        return AliveECGApp.getAppContext().getString(stringId);
    }

    /**
     * Merges a server profile object into this instance field by field; for most keys a missing or
     * JSON-null value leaves the field unchanged, so partial responses only update what they
     * carry. Strings are trimmed, booleans become the 0/1 codes used locally, and units and
     * clinician type are written straight to default preferences. The remaining fields reach
     * storage only through a later save. Date and number errors for dob, weight and height are
     * caught here; other conversion errors propagate.
     */
    public UserProfile updateFromJson(JsonObject responseProfile) throws ParseException {
        if (responseProfile.has("profile_type") && !responseProfile.get("profile_type").isJsonNull()) {
            String profileType = responseProfile.get("profile_type").getAsString().trim();
            // Any profile_type other than professional or consumer leaves userType as it was.
            if (profileType.equals("professional")) userType = 0;
            else if (profileType.equals("consumer")) userType = 1;
            // Fires only when a type was known before the last reset() and the server now reports
            // a different one.
            if (previousUserType != -1 && userType != previousUserType) {
                // user changed type since last profile down/upload
                LocalBroadcastManager.getInstance(AliveECGApp.getAppContext()).sendBroadcast(new Intent("type_changed"));
            }
        }

        if (responseProfile.has("app_features") && !responseProfile.get("app_features").isJsonNull()) {
            JsonObject appFeatures = responseProfile.get("app_features").getAsJsonObject();
            // Each key here is checked only for presence: a present key overwrites its switch and
            // an absent one keeps the earlier value.
            if (appFeatures.has("guest_warning")) {
                guestWarning = appFeatures.get("guest_warning").getAsBoolean();
            }
            if (appFeatures.has("afib_algorithm")) {
                afibAlgorithm = appFeatures.get("afib_algorithm").getAsBoolean();
            }
            if (appFeatures.has("nsr_algorithm")) {
                nsrAlgorithm = appFeatures.get("nsr_algorithm").getAsBoolean();
            }
            if (appFeatures.has("noise_algorithm")) {
                noiseAlgorithm = appFeatures.get("noise_algorithm").getAsBoolean();
            }
            if (appFeatures.has("hrv_algorithm")) {
                hrvAlgorithm = appFeatures.get("hrv_algorithm").getAsBoolean();
            }
            if (appFeatures.has("premium_overread_credit")) {
                premiumOverreadCredit = appFeatures.get("premium_overread_credit").getAsBoolean();
            }
            if (appFeatures.has("aiv2")) {
                aiv2 = appFeatures.get("aiv2").getAsBoolean();
            }
            if (appFeatures.has("teleconsultations")) {
                teleconsultations = appFeatures.get("teleconsultations").getAsBoolean();
            }
            // Server keys and field names differ here: kardia_card_522+ drives kardiaCardEnabled
            // and kardia_card_525+ drives kardiaCard525, which getKardiaCardPromotionState reads.
            if (appFeatures.has("kardia_card_522+")) {
                kardiaCardEnabled = appFeatures.get("kardia_card_522+").getAsBoolean();
            }
            if (appFeatures.has("kardia_card_525+")) {
                kardiaCard525 = appFeatures.get("kardia_card_525+").getAsBoolean();
            }
            if (appFeatures.has("free_kardiacard_promotion")) {
                freeKardiaCardPromotion = appFeatures.get("free_kardiacard_promotion").getAsBoolean();
            }
            if (appFeatures.has("clinician_review_promotion")) {
                clinicianReviewPromotion = appFeatures.get("clinician_review_promotion").getAsBoolean();
            }
            if (appFeatures.has("clinician_review_credits_eligible")) {
                clinicianReviewCreditsEligible = appFeatures.get("clinician_review_credits_eligible").getAsBoolean();
            }
            if (appFeatures.has("clinician_review_compliance")) {
                clinicianReviewCompliance = appFeatures.get("clinician_review_compliance").getAsBoolean();
            }
            if (appFeatures.has("ekg_and_bp_insights")) {
                ekgAndBpInsights = appFeatures.get("ekg_and_bp_insights").getAsBoolean();
            }
            if (appFeatures.has("stethio")) {
                stethFeatureEnabled = appFeatures.get("stethio").getAsBoolean();
            }
            if (appFeatures.has("enable_shopify_client_android")) {
                shopifyEnabled = appFeatures.get("enable_shopify_client_android").getAsBoolean();
            }
            if(appFeatures.has("skip_sdk_auth")) {
                skipSdkAuth = appFeatures.get("skip_sdk_auth").getAsBoolean();
            }
            if(appFeatures.has("skip_device_lock")) {
                skipDeviceLock = appFeatures.get("skip_device_lock").getAsBoolean();
            }
            if(appFeatures.has("ember_cards")) {
                emberCampaignEnabled = appFeatures.get("ember_cards").getAsBoolean();
            }
        }
        // lock_status is applied only when the response also carries device_lock_enabled;
        // lock_status_v2 below has no such condition.
        if (responseProfile.has("device_lock_enabled") && responseProfile.has("lock_status")&& !responseProfile.get("lock_status").isJsonNull()) {
            lockStatus = parseLockStatus(responseProfile.get("lock_status").getAsString());
        }
        if (responseProfile.has("lock_status_v2")&& !responseProfile.get("lock_status_v2").isJsonNull()) {
            lockStatusV2 = parseLockStatus(responseProfile.get("lock_status_v2").getAsString());
        }

        if (responseProfile.has("email")&& !responseProfile.get("email").isJsonNull()) {
            email = responseProfile.get("email").getAsString().trim();
        }

        // physician
        if (responseProfile.has("name")&& !responseProfile.get("name").isJsonNull()) {
            physicianName = responseProfile.get("name").getAsString().trim();
        }
        if (responseProfile.has("institution")&& !responseProfile.get("institution").isJsonNull()) {
            physicianInstitution = responseProfile.get("institution").getAsString().trim();
        }
        if (responseProfile.has("emr_connection_status")&& !responseProfile.get("emr_connection_status").isJsonNull()) {
            String emrConnectionStatus = responseProfile.get("emr_connection_status").getAsString().trim();
            if (emrConnectionStatus.equals("pending")) emrStatus = 1;
            else if (emrConnectionStatus.equals("verified")) emrStatus = 2;
        }

        // consumer
        if (responseProfile.has("patient_id")&& !responseProfile.get("patient_id").isJsonNull()) {
            patientId = responseProfile.get("patient_id").getAsString().trim();
        }
        if (responseProfile.has("public_id")&& !responseProfile.get("public_id").isJsonNull()) {
            publicId = responseProfile.get("public_id").getAsString().trim();
        }
        if (responseProfile.has("first_name")&& !responseProfile.get("first_name").isJsonNull()) {
            firstName = responseProfile.get("first_name").getAsString().trim();
        }
        if (responseProfile.has("last_name")&& !responseProfile.get("last_name").isJsonNull()) {
            lastName = responseProfile.get("last_name").getAsString().trim();
        }
        if (responseProfile.has("country")&& !responseProfile.get("country").isJsonNull()) {
            country = responseProfile.get("country").getAsString().trim();
        }

        // An empty patient_dob is skipped, and a string that fails to parse as yyyy-MM-dd is
        // logged while the old dob stays.
        if (responseProfile.has("patient_dob")&& !responseProfile.get("patient_dob").isJsonNull() && responseProfile.get("patient_dob").getAsString().length() > 0) {
            try {
                dob = parseDob(responseProfile.get("patient_dob").getAsString());
            } catch (Exception e) {
                Logger2.logException(e,"Exception converting user dob %s", responseProfile.get("patient_dob").getAsString());
            }
        }
        if (responseProfile.has("weight")&& !responseProfile.get("weight").isJsonNull()) {
            try {
                // A value that cannot be read as a number resets weight to -1, the unset value,
                // rather than keeping the old one; height below does the same.
                weight = (float) responseProfile.get("weight").getAsDouble();
            } catch (Exception e) {
                Logger2.logWarning("Exception converting user profile weight %s", e.getMessage());
                weight = -1.0f;
            }
        }
        if (responseProfile.has("height")&& !responseProfile.get("height").isJsonNull()) {
            try {
                height = (float) responseProfile.get("height").getAsDouble();
            } catch (Exception e) {
                Logger2.logWarning("Exception converting user profile height %s", e.getMessage());
                height = -1.0f;
            }
        }
        if (responseProfile.has("smoker")&& !responseProfile.get("smoker").isJsonNull()) {
            // The server boolean maps to 1 for true and 0 for false; this path does not produce
            // the unset code 2.
            smoker = responseProfile.get("smoker").getAsBoolean() ? 1 : 0;
        }
        if(responseProfile.has("sdk_auth_enabled") && !responseProfile.get("sdk_auth_enabled").isJsonNull()) {
            sdkAuthEnabled = responseProfile.get("sdk_auth_enabled").getAsBoolean();
        }
        if(responseProfile.has("device_lock_enabled") && !responseProfile.get("device_lock_enabled").isJsonNull()) {
            deviceLockEnabled = responseProfile.get("device_lock_enabled").getAsBoolean();
        }
        if (responseProfile.has("male")&& !responseProfile.get("male").isJsonNull()) {
            gender = responseProfile.get("male").getAsBoolean() ? 1 : 0;
        }
        if (responseProfile.has("race")&& !responseProfile.get("race").isJsonNull()) {
            race = responseProfile.get("race").getAsString();
        }
        if (responseProfile.has("units_metric")&& !responseProfile.get("units_metric").isJsonNull()) {
            unitsMetric = responseProfile.get("units_metric").getAsBoolean();
            // Units are mirrored at once into the default-preferences key units ("1" metric, "2"
            // otherwise), which is where load2 reads them from.
            AppPreferencesActivity.getDefaultPrefs().edit().putString("units", unitsMetric? "1" : "2").apply();
        }

        if (responseProfile.has("previouslyHadKardiacare") && !responseProfile.get("previouslyHadKardiacare").isJsonNull()) {
            previouslyHadKardiacare = responseProfile.get("previouslyHadKardiacare").getAsBoolean();
        }

        if (responseProfile.has("activity_level")&& !responseProfile.get("activity_level").isJsonNull()) {
            // Example: "0.734" becomes 73.4 + 0.5 = 73.9, truncated to 73; "0.736" gives 74.1 and
            // so 74. A non-numeric string throws NumberFormatException out of this method.
            activityLevel = (int) (Float.parseFloat(responseProfile.get("activity_level").getAsString()) * 100 + 0.5);   // 0.0 - 1.0 rounded to nearest whole percentage
        }

        if (responseProfile.has("is_ixdadex")&& !responseProfile.get("is_ixdadex").isJsonNull()){
            isIxdadex = responseProfile.get("is_ixdadex").getAsBoolean();
        }

        if (responseProfile.has("is_existing_kardia_user")&& !responseProfile.get("is_existing_kardia_user").isJsonNull()){
            isExistingKardiaUser = responseProfile.get("is_existing_kardia_user").getAsBoolean();
        }

        if (responseProfile.has("is_first_ixdadex_login")&& !responseProfile.get("is_first_ixdadex_login").isJsonNull()){
            isFirstIxdadexLogin = responseProfile.get("is_first_ixdadex_login").getAsBoolean();
        }

        if (responseProfile.has("accepted_ixdadex_tos")&& !responseProfile.get("accepted_ixdadex_tos").isJsonNull()){
            acceptedIxdadexTos = responseProfile.get("accepted_ixdadex_tos").getAsBoolean();
        }

        if (responseProfile.has("initial_ixdadex_optin")&& !responseProfile.get("initial_ixdadex_optin").isJsonNull()){
            initialIxdadexOptin = responseProfile.get("initial_ixdadex_optin").getAsBoolean();
        }

        if (responseProfile.has("contact_consent")&& !responseProfile.get("contact_consent").isJsonNull()){
            contactConsent = responseProfile.get("contact_consent").getAsBoolean();
        }

        // Key i toggles bit 1<<i: true sets it, false or JSON null clears it, and an absent key
        // leaves it. Example: if key 3 is true, bit 8 is set, so a mask of 1 becomes 9.
        for (int i=0; i<medicalConditionKeys.length && i < 32; i++) {
            Logger2.logDebug("UserProfileJson medicalConditions %s and element %s", medicalConditions, medicalConditionKeys[i]);
            if (responseProfile.has(medicalConditionKeys[i])) {
                if(!responseProfile.get(medicalConditionKeys[i]).isJsonNull() && responseProfile.get(medicalConditionKeys[i]).getAsBoolean()) {
                    medicalConditions |= (1 << i);
                    Logger2.logDebug("UserProfileJson selected item %s", medicalConditionKeys[i]);
                } else {
                    //For unticking this condition
                    medicalConditions = medicalConditions & ~(1 << i);
                }
            }
        }
        Logger2.logDebug("UserProfileJson final medicalCondition value %s and binary value is %s ", medicalConditions, Integer.toBinaryString(medicalConditions));

        if (responseProfile.has("blood_pressure_sys")&& !responseProfile.get("blood_pressure_sys").isJsonNull()) {
            bloodPressureSys = responseProfile.get("blood_pressure_sys").getAsInt();
        }
        if (responseProfile.has("blood_pressure_dia")&& !responseProfile.get("blood_pressure_dia").isJsonNull()) {
            bloodPressureDia = responseProfile.get("blood_pressure_dia").getAsInt();
        }
        if (responseProfile.has("total_cholesterol")&& !responseProfile.get("total_cholesterol").isJsonNull()) {
            cholesterolTotal = responseProfile.get("total_cholesterol").getAsInt();
        }
        if (responseProfile.has("hdl")&& !responseProfile.get("hdl").isJsonNull()) {
            cholesterolHdl = responseProfile.get("hdl").getAsInt();
        }
        if (responseProfile.has("other_cardiac_description")&& !responseProfile.get("other_cardiac_description").isJsonNull()) {
            otherCardiacDescription = responseProfile.get("other_cardiac_description").getAsString().trim();
        }
        if (responseProfile.has("other_arrhythmia_description")&& !responseProfile.get("other_arrhythmia_description").isJsonNull()) {
            otherArrhythmiaDescription = responseProfile.get("other_arrhythmia_description").getAsString().trim();
        }
        if (responseProfile.has("medications")&& !responseProfile.get("medications").isJsonNull()) {
            medications = responseProfile.get("medications").getAsString().trim();
        }

        // Both lists are replaced wholesale when their array is present; a missing or null key
        // keeps the current contents.
        if (responseProfile.has("credit_cards") && !responseProfile.get("credit_cards").isJsonNull()) {
            setCreditCards(responseProfile.get("credit_cards").getAsJsonArray());
        }

        if (responseProfile.has("overread_type_public_ids") && !responseProfile.get("overread_type_public_ids").isJsonNull()) {
            setOverreadTypePublicIds(responseProfile.get("overread_type_public_ids").getAsJsonArray());
        }

        if (responseProfile.has("premium_status") && !responseProfile.get("premium_status").isJsonNull()) {
            premiumStatus = responseProfile.get("premium_status").getAsString();
        }

        if (responseProfile.has("premium_expiration") && !responseProfile.get("premium_expiration").isJsonNull()) {
            premiumExpiration = responseProfile.get("premium_expiration").getAsString();
        }

        if (responseProfile.has("clinician_type") && !responseProfile.get("clinician_type").isJsonNull()) {
            String clinicianType = responseProfile.get("clinician_type").getAsString();
            // Clinician type is not a field; it lives only in default preferences, where
            // getClinicianType reads it.
            AppPreferencesActivity.getDefaultPrefs().edit().putString("clinician_type", clinicianType).apply();
        }
        return this;
    }

    /**
     * Applies the typed user record. Unlike updateFromJson it assigns most fields unconditionally,
     * so nulls from the record overwrite existing values; only the lock statuses, dob, app
     * features, ask visibility and the getIxdadex() block are guarded. Counters and several flags
     * go straight to default preferences, and the profile fields still need save to persist.
     */
    public UserProfile updateFromUserId(UserId userId) {

        // A record for another account is ignored entirely; while publicId is null any record is
        // accepted and its id adopted.
        if(publicId!=null && !publicId.equals(userId.getPublicId()))
            return this;

        publicId = userId.getPublicId();

        firstName = userId.getFirstName();
        lastName = userId.getLastName();
        email = userId.getEmail();
        country = userId.getCountry();
        if (userId.getLockStatus() != null) {
            this.lockStatus = parseLockStatus(userId.getLockStatus());
        }
        if (userId.getLockStatusV2() != null) {
            this.lockStatusV2 = parseLockStatus(userId.getLockStatusV2());
        }
        if (userId.getDob()!=null) {
            try {
                this.dob = parseDob(userId.getDob());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Sex and smoker are derived again on every call, so a missing value resets them to the
        // unset code 2.
        this.gender = parseGender(userId.getSex());
        this.height = userId.getHeight();
        this.smoker = parseSmoker(userId.getSmoker());

        this.race = userId.getRace();
        unitsMetric = userId.getUnits_metric();
        previouslyHadKardiacare = userId.getHasUserAlreadyBeenKCUser();
        userHasKardiaCard = userId.getUserHasKardiaCard();
        subscriptionHasKardiaCard = userId.getSubscriptionHasKardiaCard();
        this.chooseYourExperienceUpsellEnabled = userId.getChooseYourExperienceUpsellEnabled();
        this.welnoniaOfferEnabled = userId.isWelnoNiaOfferEnabled();

        //AutoOverRead Limit
        AppPreferencesActivity.getDefaultPrefs().edit().putInt("maxAutoOverRead", userId.getMaxAutoOverRead()).apply();
        AppPreferencesActivity.getDefaultPrefs().edit().putInt("consumeAutoOverRead", userId.getConsumeAutoOverRead()).apply();
        AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("notifyTCtoolTip", userId.getHtkcMonthlyTCCredit()).apply();

        //Welnonia enabled
        AppPreferencesActivity.setBooleanSetting("is_welnonia_offer_enabled",welnoniaOfferEnabled);
        AppPreferencesActivity.getDefaultPrefs().edit().putString("clinician_type", userId.getClinicianType()).apply();

        if (userId.getAppFeatures() != null) {
            this.guestWarning = userId.getAppFeatures().getGuestWarning();
            this.afibAlgorithm = userId.getAppFeatures().getAfibAlgorithm();
            this.nsrAlgorithm = userId.getAppFeatures().getNsrAlgorithm();
            this.noiseAlgorithm = userId.getAppFeatures().getNoiseAlgorithm();
            this.hrvAlgorithm = userId.getAppFeatures().getHrvAlgorithm();
            this.premiumOverreadCredit = userId.getAppFeatures().getPremiumOverreadCredit();
            this.aiv2 = userId.getAppFeatures().getAiv2();
            this.kardiaCardEnabled = userId.getAppFeatures().getKardiaCardEnabled();
            this.kardiaCard525 = userId.getAppFeatures().isKMCardDivorceEnabled525();
            this.freeKardiaCardPromotion = userId.getAppFeatures().getFreeKardiacardPromotion();
            this.clinicianReviewPromotion = userId.getAppFeatures().getClinicianReviewPromotionEnabled();
            this.clinicianReviewCreditsEligible = userId.getAppFeatures().getClinicianReviewCreditsEligible();
            this.clinicianReviewCompliance = userId.getAppFeatures().getClinicianReviewCompliance();
            this.skipSdkAuth = userId.getAppFeatures().getSkipSdkAuth();
            this.skipDeviceLock = userId.getAppFeatures().getSkipDeviceLock();

            // These two collapse a null from the record to false through Boolean.TRUE.equals; the
            // ember and store flags below are copied as returned.
            this.ekgAndBpInsights = Boolean.TRUE.equals(userId.getAppFeatures().getInsightFeatureEnabled());
            this.stethFeatureEnabled = Boolean.TRUE.equals(userId.getAppFeatures().isStethFeatureEnabled());
            this.emberCampaignEnabled = userId.getAppFeatures().isEmberCampaignEnabled();
            this.shopifyEnabled = userId.getAppFeatures().isShopifyStoreEnabled();

            // sync ask visibility with the cloud value
            if(userId.getAppFeatures().getAskChatAvailable() != null) {
                AppPreferencesActivity.setAskVisibility(userId.getAppFeatures().getAskChatAvailable());
            }
        }

        this.sdkAuthEnabled = userId.getSdkAuthEnabled();
        this.deviceLockEnabled = userId.getDeviceLockEnabled();

        if (userId.getIxdadex() != null) {
            this.isIxdadex = userId.getIxdadex().isIxdadex();
            this.initialIxdadexOptin = userId.getIxdadex().getInitialIxdadexOptin();
            this.acceptedIxdadexTos = userId.getIxdadex().getAcceptedIxdadexTos();
        }

        // Assigned by reference, so the record's list, possibly null, becomes this profile's list.
        this.newFeatures = userId.getNewFeatures();

        return this;
    }

    /**
     * Parses yyyy-MM-dd as midnight UTC, so "2000-01-02" gives the epoch millis of
     * 2000-01-02T00:00Z; a new formatter per call avoids sharing a SimpleDateFormat, which is not
     * thread-safe.
     */
    public long parseDob(String date) throws ParseException {
        // parse yyyy-MM-dd as a UTC day
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd", UserProfile.defaultLocale);
        readFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return readFormat.parse(date).getTime();
    }

    /**
     * Anything other than locked or pending, including unknown strings, maps to 2; a null status
     * would throw from the string switch, so callers in this class check for null before calling.
     */
    public int parseLockStatus(String status) {
        switch (status) {
            case "locked": return 0;
            case "pending": return 1;
            default: return 2;
        }
    }

    /**
     * Case-sensitive: "Female" maps to 2, the unset code, just like null.
     */
    public int parseGender(String gender) {
        if (gender == null) return 2;
        switch (gender) {
            case "female": return 0;
            case "male": return 1;
            default: return 2;
        }
    }

    /**
     * null gives 2, true gives 1 and false gives 0.
     */
    public int parseSmoker(Boolean smoker) {
        return smoker == null? 2 : smoker ? 1 : 0;
    }

    /**
     * Records a local edit: marks the profile dirty, stamps the current time, resets syncState to
     * 0 and saves everything under the lock. Because syncState 0 is saved, a sync that earlier
     * called markSyncPending no longer clears dirty when it finishes, so this edit is uploaded
     * next time.
     */
    public void markDirty() {
        synchronized (lock) {
            dirty = true;
            lastModifiedDate = System.currentTimeMillis();
            syncState = 0;
            save();
        }
    }

    /**
     * Writes every persisted field into the userprofile preferences through one editor under the
     * lock and commits with apply(), which writes to disk asynchronously. Null boxed flags and a
     * null connectionJson are skipped rather than removed, so an older stored value for those keys
     * survives.
     */
    public UserProfile save() {
        synchronized (lock) {
            SharedPreferences.Editor settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE).edit();

            // These come from the fields, so a save from an instance loaded before
            // hideEmrStatusNotice or markPlayServicesChecked would write the old values back.
            settings.putBoolean("emr_status_hide_notice", emrStatusHideNotice);
            settings.putBoolean("playservices_checked", playServicesChecked);

            // app features
            settings.putBoolean("guest_warning", guestWarning);
            settings.putBoolean("afib_algorithm", afibAlgorithm);
            settings.putBoolean("noise_algorithm", noiseAlgorithm);
            settings.putBoolean("nsr_algorithm", nsrAlgorithm);
            settings.putBoolean("hrv_algorithm", hrvAlgorithm);
            settings.putBoolean("premium_overread_credit", premiumOverreadCredit);
            settings.putBoolean("aiv2", aiv2);

            if (sdkAuthEnabled != null) {
                // tri-state, not present, true, false
                settings.putString("sdk_auth_enabled", String.valueOf(sdkAuthEnabled));
            }

            if (deviceLockEnabled != null) {
                // tri-state, not present, true, false
                settings.putString("device_lock_enabled", String.valueOf(deviceLockEnabled));
            }
            if (skipDeviceLock != null) {
                settings.putString("skip_device_lock", String.valueOf(skipDeviceLock));
            }
            if(skipSdkAuth != null) {
                settings.putString("skip_sdk_auth", String.valueOf(skipSdkAuth));
            }

            // Written from the field, so it replaces any value setLockStatusV2 stored directly
            // after this instance was loaded.
            settings.putInt("lock_status", lockStatus);
            settings.putInt("lock_status_v2", lockStatusV2);
            settings.putString("kproAlgorithm", kproAlgorithm);
            settings.putBoolean("teleconsultations", teleconsultations);
            settings.putBoolean("no_upsells", noUpsells);
            settings.putBoolean("kardia_card_enabled", kardiaCardEnabled);
            settings.putBoolean("kardia_card_525+", kardiaCard525);
            settings.putBoolean("free_kardia_card_promotion", freeKardiaCardPromotion);
            settings.putBoolean("clinician_review_promotion", clinicianReviewPromotion);
            settings.putBoolean("clinician_review_credits_eligible", clinicianReviewCreditsEligible);
            settings.putBoolean("clinician_review_compliance", clinicianReviewCompliance);
            settings.putBoolean("ekg_and_bp_insights", ekgAndBpInsights);
            settings.putBoolean("choose_your_experience_upsell_enabled", chooseYourExperienceUpsellEnabled);
            settings.putBoolean("is_welnonia_offer_enabled", welnoniaOfferEnabled);

            // user_info upload & download properties
            settings.putInt("user_type", userType);

            // fields
            settings.putString("email", email);

            // Physician
            settings.putString("physician_name", physicianName);
            settings.putString("physician_institution", physicianInstitution);
            settings.putInt("emr_status", emrStatus);

            // Consumer
            settings.putString("country", country);
            settings.putString("public_id", publicId);
            settings.putString("patient_id", patientId);
            settings.putString("firstname", firstName);
            settings.putString("lastname", lastName);
            settings.putLong("dob", dob);
            // Unset sentinels (-1, Long.MIN_VALUE, code 2) are stored as they are and read back by
            // load2 with matching defaults.
            settings.putFloat("weight", weight);
            settings.putFloat("height", height);
            settings.putInt("activity_level", activityLevel);
            settings.putInt("gender", gender);
            settings.putInt("smoker", smoker);

            settings.putInt("medical_conditions", medicalConditions);
            settings.putInt("blood_pressure_sys", bloodPressureSys);
            settings.putInt("blood_pressure_dia", bloodPressureDia);
            settings.putString("race", race);

            if (unitsMetric != null) {
                // save in default prefs
                AppPreferencesActivity.getDefaultPrefs().edit().putString("units", unitsMetric ? "1" : "2").apply();
            }

            settings.putBoolean("previouslyHadKardiacare", previouslyHadKardiacare);
            settings.putBoolean("userHasKardiaCard", userHasKardiaCard);
            settings.putBoolean("subscriptionHasKardiaCard", subscriptionHasKardiaCard);

            settings.putInt("cholesterol_total", cholesterolTotal);
            settings.putInt("cholesterol_hdl", cholesterolHdl);
            settings.putString("other_cardiac_desc", otherCardiacDescription);
            settings.putString("other_arrhythmia_desc", otherArrhythmiaDescription);
            settings.putString("medications", medications);

            // Lists are stored as JSON array strings from getCreditCardsJson and
            // getOverreadTypesJson; load2 parses them back with Gson's JsonParser.
            settings.putString("credit_cards", getCreditCardsJson());
            settings.putString("overread_type_public_ids", getOverreadTypesJson());

            // sync
            settings.putLong("last_mod_date", lastModifiedDate);
            settings.putBoolean("dirty", dirty);
            settings.putInt("sync_state", syncState);

            // identity model
            settings.putBoolean("identityTrainingInProgress", identityTrainingInProgress);
            settings.putInt("identityTrainingRecords", identityTrainingRecords);
            settings.putInt("identityTrainingDelaySec", identityTrainingDelaySec);
            settings.putBoolean("identityEnabled", identityEnabled);
            settings.putString("identityNetworkGeneration", identityNetworkGeneration);

            settings.putString("premium_expiration", premiumExpiration);
            settings.putString("premium_status", premiumStatus);

            // When connectionJson is null, both stored JSON strings are left as they were.
            if (connectionJson != null) {
                settings.putString("connection json", connectionJson);
                settings.putString("connection_json_before_change", connectionJsonBeforeChange);
            }

            settings.putString("mailing_address_json", mailingAddress != null ? AliveECGApp.getGson().toJson(mailingAddress) : null);
            // ixdadex
            settings.putBoolean("is_ixdadex", isIxdadex);
            settings.putBoolean("accepted_ixdadex_tos", acceptedIxdadexTos);
            settings.putBoolean("is_existing_kardia_user", isExistingKardiaUser);
            settings.putBoolean("initial_ixdadex_optin", initialIxdadexOptin);
            settings.putBoolean("is_first_ixdadex_login", isFirstIxdadexLogin);

            settings.putBoolean("contact_consent", contactConsent);

            if (stethFeatureEnabled != null) {
                settings.putBoolean("stethio", stethFeatureEnabled);
            }
            if (emberCampaignEnabled != null) {
                settings.putBoolean("ember_cards", emberCampaignEnabled);
            }

            if (shopifyEnabled != null) {
                settings.putBoolean("enable_shopify_client_android", shopifyEnabled);
            }

            // Copied into a HashSet because preferences store string sets; a null list is saved as
            // an empty set.
            settings.putStringSet("new_features", new HashSet<>(newFeatures == null ? new ArrayList<String>() : newFeatures));

            // save all
            settings.apply();
        }
        return this;
    }

    /**
     * Reads storage directly without the lock, so it reflects the last save rather than any
     * unsaved in-memory profile.
     */
    public static int getStoredInt(String key, int defaultValue) {
        return AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static boolean getStoredBoolean(String key, boolean defaultValue) {
        return AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * Replaces this instance's fields with stored values, using the same unset defaults as reset()
     * for missing keys, and returns this. It holds the same lock as save. Units come from default
     * preferences, and the card and overread lists are parsed back from JSON, with parse failures
     * printed and ignored.
     */
    public UserProfile load2() {
        synchronized (lock) {
            SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
            //---------------------
            // app features
            //---------------------

            emrStatusHideNotice = settings.getBoolean("emr_status_hide_notice", false);
            playServicesChecked = settings.getBoolean("playservices_checked", false);
            guestWarning = settings.getBoolean("guest_warning", false);
            afibAlgorithm = settings.getBoolean("afib_algorithm", false);
            noiseAlgorithm = settings.getBoolean("noise_algorithm", false);
            nsrAlgorithm = settings.getBoolean("nsr_algorithm", false);
            hrvAlgorithm = settings.getBoolean("hrv_algorithm", true);
            premiumOverreadCredit = settings.getBoolean("premium_overread_credit", false);
            aiv2 = settings.getBoolean("aiv2", false);
            newFeatures = new ArrayList<>(settings.getStringSet("new_features", new HashSet<>()));

            lockStatus = settings.getInt("lock_status", 2);
            lockStatusV2 = settings.getInt("lock_status_v2", 2);
            kproAlgorithm = settings.getString("kproAlgorithm", "");
            teleconsultations = settings.getBoolean("teleconsultations", false);
            noUpsells = settings.getBoolean("no_upsells", false);
            kardiaCardEnabled = settings.getBoolean("kardia_card_enabled", false);
            kardiaCard525 = settings.getBoolean("kardia_card_525+", false);
            freeKardiaCardPromotion = settings.getBoolean("free_kardia_card_promotion", false);
            clinicianReviewPromotion = settings.getBoolean("clinician_review_promotion",false);
            clinicianReviewCreditsEligible = settings.getBoolean("clinician_review_credits_eligible",false);
            clinicianReviewCompliance = settings.getBoolean("clinician_review_compliance", false);
            chooseYourExperienceUpsellEnabled = settings.getBoolean("choose_your_experience_upsell_enabled", false);
            welnoniaOfferEnabled = settings.getBoolean("is_welnonia_offer_enabled", false);
            ekgAndBpInsights = settings.getBoolean("ekg_and_bp_insights", false);

            //---------------------
            // user_info upload & download properties
            //---------------------
            if (forceProfessionalType) userType = 0;
            else userType = settings.getInt("user_type", -1);

            // fields
            email = settings.getString("email", null);

            // Physician
            physicianName = settings.getString("physician_name", null);
            physicianInstitution = settings.getString("physician_institution", null);
            emrStatus = settings.getInt("emr_status", 0);

            // Consumer
            publicId =settings.getString("public_id", null);
            patientId = settings.getString("patient_id", null);
            firstName = settings.getString("firstname", null);
            lastName = settings.getString("lastname", null);
            dob = settings.getLong("dob", Long.MIN_VALUE);
            country = settings.getString("country", null);
            weight = settings.getFloat("weight", -1.0f);
            height = settings.getFloat("height", -1.0f);
            activityLevel = settings.getInt("activity_level", -1);
            gender = settings.getInt("gender", 2);
            smoker = settings.getInt("smoker", 2);
            String val = settings.getString("sdk_auth_enabled", null);
            sdkAuthEnabled = val != null ? Boolean.parseBoolean(val) : null;
            val = settings.getString("device_lock_enabled", null);
            deviceLockEnabled = val != null ? Boolean.parseBoolean(val) : null;
            val = settings.getString("skip_sdk_auth", null);
            skipSdkAuth = val != null ? Boolean.parseBoolean(val) : null;
            val = settings.getString("skip_device_lock", null);
            skipDeviceLock = val != null ? Boolean.parseBoolean(val) : null;
            // A missing race falls back to a fixed prompt string rather than null, unlike the
            // other string fields.
            race = settings.getString("race", "Please select your race");
            String stringValue = AppPreferencesActivity.getDefaultPrefs().getString("units", null);
            // "1" means metric, any other stored string means not metric, and no stored value
            // leaves the field null.
            unitsMetric = stringValue != null ? stringValue.equals("1") : null;

            previouslyHadKardiacare = settings.getBoolean("previouslyHadKardiacare", false);
            userHasKardiaCard = settings.getBoolean("userHasKardiaCard", false);
            subscriptionHasKardiaCard = settings.getBoolean("subscriptionHasKardiaCard", false);

            medicalConditions = settings.getInt("medical_conditions", 0);
            bloodPressureSys = settings.getInt("blood_pressure_sys", -1);
            bloodPressureDia = settings.getInt("blood_pressure_dia", -1);
            cholesterolTotal = settings.getInt("cholesterol_total", -1);
            cholesterolHdl = settings.getInt("cholesterol_hdl", -1);
            otherCardiacDescription = settings.getString("other_cardiac_desc", null);
            otherArrhythmiaDescription = settings.getString("other_arrhythmia_desc", null);
            medications = settings.getString("medications", null);

            // sync
            lastModifiedDate = settings.getLong("last_mod_date", 0);
            dirty = settings.getBoolean("dirty", false);
            syncState = settings.getInt("sync_state", 0);

            // identity model
            identityTrainingInProgress = settings.getBoolean("identityTrainingInProgress", false);
            identityTrainingRecords = settings.getInt("identityTrainingRecords", 20);
            identityTrainingDelaySec = settings.getInt("identityTrainingDelaySec", 60 * 60);
            identityEnabled = settings.getBoolean("identityEnabled", true);
            identityNetworkGeneration = settings.getString("identityNetworkGeneration", null);
            premiumStatus = settings.getString("premium_status", null);
            premiumExpiration = settings.getString("premium_expiration", null);

            String mailingAddressJson = settings.getString("mailing_address_json", null);
            if (!AppUtils.isNullOrEmpty(mailingAddressJson)) {
                mailingAddress = AliveECGApp.getGson().fromJson(mailingAddressJson, MailingAddress.class);
            }
            //ixdadex
            isIxdadex = settings.getBoolean("is_ixdadex", false);
            acceptedIxdadexTos = settings.getBoolean("accepted_ixdadex_tos", false);
            isExistingKardiaUser =  settings.getBoolean("is_existing_kardia_user", false);
            initialIxdadexOptin = settings.getBoolean("initial_ixdadex_optin",false);
            isFirstIxdadexLogin =  settings.getBoolean("is_first_ixdadex_login", false);

            contactConsent = settings.getBoolean("contact_consent", false);

            // The plan JSON is restored as stored without rerunning setConnectionJson, because the
            // fields it derives are restored from their own keys above.
            connectionJson = settings.getString("connection json", null);
            connectionJsonBeforeChange = settings.getString("connection_json_before_change", null);

            stethFeatureEnabled = settings.getBoolean("stethio", false);
            emberCampaignEnabled = settings.getBoolean("ember_cards", false);
            shopifyEnabled = settings.getBoolean("enable_shopify_client_android", false);

            // ----------------------------
            // attempt to read credit_cards list json
            // ----------------------------
            String cardsJson = settings.getString("credit_cards", null);
            JsonParser parser = new JsonParser();
            if (cardsJson != null) {
                try {
                    setCreditCards(parser.parse(cardsJson).getAsJsonArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // re-use parser
            String typesJson = settings.getString("overread_type_public_ids", null);
            if (typesJson != null) {
                try {
                    setOverreadTypePublicIds(parser.parse(typesJson).getAsJsonArray());
                } catch (Exception e)  {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }
    //-------- Helpers ------------------

    public String getClinicianType() {
        // Read from default preferences, where updateFromJson and updateFromUserId write it; null
        // when never set.
        return AppPreferencesActivity.getDefaultPrefs().getString("clinician_type", null);
    }
    public boolean isLastProductKardiaCare() {
        // Compares the plan's last product type case-insensitively; no plan or no product type
        // gives false, and getPlanStatus is parsed up to three times here.
        if (getPlanStatus() == null || getPlanStatus().getLastProductType() == null) {
            return false;
        }
        return getPlanStatus().getLastProductType().equalsIgnoreCase("kardia-care");
    }
    public boolean isKardiaCarePlusLastProduct() {
        // Same null handling, matching kardia-care-plus instead; each check is an exact match, so
        // neither this nor isLastProductKardiaCare implies the other.
        if (getPlanStatus() == null || getPlanStatus().getLastProductType() == null) {
            return false;
        }
        return getPlanStatus().getLastProductType().equalsIgnoreCase("kardia-care-plus");
    }

    public boolean isClinicianReviewTooltipShown() {
        // Kept in default preferences, not the userprofile file, so clearPreferences leaves it in
        // place.
        return AppPreferencesActivity.getDefaultPrefs().getBoolean("clinician_review_tooltip_kc", false);
    }

    public boolean isHigherTierLastProduct() {
        // A third exact, case-insensitive match on the last product type, here higher-tier.
        if (getPlanStatus() == null || getPlanStatus().getLastProductType() == null) {
            return false;
        }
        return getPlanStatus().getLastProductType().equalsIgnoreCase("higher-tier");
    }

    public void setClinicianReviewTooltipShown(boolean shown) {
        AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("clinician_review_tooltip_kc", shown).apply();
    }

    public boolean hasAiv2Feature() {
        // True only when the new-features list from updateFromUserId contains aiv2; it does not
        // read the aiv2 field set from app features.
        if (newFeatures == null) {
            return false;
        }
        return newFeatures.contains("aiv2");
    }

    public boolean isAutoOverreadAllowed() {
        // Combines three sources: the stored overread types (not this instance's list),
        // overreadsEnabled from this instance's plan JSON, and the no-upsell flag of a freshly
        // loaded profile, so unsaved changes to the stored values are not seen.
        return hasOverreadTypes() && isOverreadsEnabled() && !load().hasNoUpsells();
    }

    public boolean isOverreadEligible() {
        // A new repository is built per call, and its marketing-type check is evaluated before
        // isAutoOverreadAllowed, so it runs even when auto overread is not allowed.
        OverreadRepository overreadRepository = new OverreadRepository();
        boolean hasMarketingOverreadType = overreadRepository.getHasMarketingTypes();
        return isAutoOverreadAllowed() && hasMarketingOverreadType;
    }

    //whether grandfathered plan
    public boolean isGrandfathered() {
        // Parses the plan JSON twice; no plan counts as not grandfathered.
        return getPlanStatus() != null && getPlanStatus().getAccountType() == AccountType.GRANDFATHER_PPP;
    }

    public boolean isKardiaCare() {
        // The plan is read once into a local, so the JSON is parsed a single time.
        PlanStatus planStatus = getPlanStatus();
        return planStatus != null && planStatus.getAccountType() == AccountType.KARDIA_CARE;
    }

    public boolean isClinicianReviewEligible() {
        // Needs both overread eligibility and the server's clinician_review_credits_eligible
        // switch.
        return isOverreadEligible() && clinicianReviewCreditsEligible;
    }

    public boolean isDivorced() {
        // Delegates to the promotion state, where kardiaCard525 alone decides DIVORCED.
        return getKardiaCardPromotionState() == OfferState.DIVORCED;
    }

    /**
     * Whether the user has joined the care plan.
     */
    public boolean isCarePlanMember() {
        // Read from a preference through AppPreferencesActivity, not from the plan JSON.
        return AppPreferencesActivity.isCarePlanLearnMore(AliveECGApp.getAppContext());
    }

    public boolean isKardiaCareBasicPlan() {
        // Both must hold: the last product is kardia-care and the account is basic, and isBasic
        // also counts a missing plan as basic.
        return isLastProductKardiaCare() && isBasic();
    }

    public boolean isNiterraPlan() {
        // Matches a single fixed current product id exactly; an empty id fails before the
        // comparison.
        PlanStatus planStatus = getPlanStatus();
        return planStatus != null &&
                !TextUtils.isEmpty(planStatus.getCurrentProductID()) &&
                "niterra-kardia-care-plus".equals(planStatus.getCurrentProductID());
    }

    private String getKardiaCarePlusName() {
        // Fixed label returned when isNiterraPlan holds, ahead of the account-type mapping.
        return "KardiaCare+";
    }

    public boolean hasNoUpsells() {
        return this.noUpsells;
    }

    public boolean isOverreadsEnabled() {
        // Defaults to enabled when there is no plan JSON, but once JSON is present only an
        // explicit true enables overreads, and a missing key reads as disabled.
        if (AppUtils.isNullOrEmpty(connectionJson)) return true;
        JsonNavigator jsonNavigator = JsonNavigator.parse(connectionJson);
        Boolean overreadsEnabled = jsonNavigator.getBooleanValue("overreadsEnabled");
        return Boolean.TRUE.equals(overreadsEnabled);
    }

    /**
     * Round-trips the string array through Gson to turn names into AlgorithmDetermination
     * constants, then maps each to display text. The returned list is the shared field, cleared on
     * every call, so a caller holding an earlier result sees it change; with no plan JSON the
     * result is empty.
     */
    public ArrayList<String> getAutoOverreadTypes() {
        autoOverreadTypes.clear();
        if (connectionJson != null) {
            JsonNavigator jsonNavigator = JsonNavigator.parse(connectionJson);
            Gson gson = new Gson();
            String json = gson.toJson(jsonNavigator.getStringArray("autoOverreadDeterminations"));
            AlgorithmDetermination[] determinations = gson.fromJson(json, AlgorithmDetermination[].class);

            for (AlgorithmDetermination determination : determinations) {
                String text = DeterminationMapper.INSTANCE.getAlgorithmDeterminationText((determination.name()));
                autoOverreadTypes.add(text);
            }
        }
        return autoOverreadTypes;
    }

    public boolean isPpp() {
        return getPlanStatus() != null && getPlanStatus().getAccountType() == AccountType.PPP;
    }

    /**
     * Gives a fixed internal name per account type; the product-id check of isNiterraPlan takes
     * precedence, and no plan gives "". KARDIA_CARE_PLUS and NITERRA share one name.
     */
    public String getAccountTypeName() {
        if (isNiterraPlan()) {
            return getKardiaCarePlusName();
        }
        if (getPlanStatus() == null) {
            return "";
        }
        switch (getPlanStatus().getAccountType()) {
            case PPP:
                return "PPP";
            case GRANDFATHER_PPP:
                return "Grandfathered";
            case KARDIA_CARE:
                return "KardiaCare";
            case KARDIA_PRO:
                return "KardiaPro";
            case BASIC:
                return "Basic";
            case KARDIA_CARE_PLUS:
                return "KardiaCare+";
            case KARDIA_CARE_PLUS_HIGHER_TIER:
                return "KardiaCarePlusHigherTier";
            case NITERRA:
                return "KardiaCare+";
            default:
                return "";
        }
    }

    /**
     * Starts from plan_basic, which is also the result for no plan or an unlisted type; PPP and
     * GRANDFATHER_PPP share one resource, and the three plus variants share another.
     */
    public int getAccountTypeResId() {
        int stringId = StringResources.plan_basic;
        if (getPlanStatus() == null) {
            return stringId;
        }
        switch (getPlanStatus().getAccountType()) {
            case PPP:
            case GRANDFATHER_PPP:
                stringId = StringResources.plan_ppp;
                break;
            case KARDIA_CARE:
                stringId = StringResources.plan_kardia_care;
                break;
            case KARDIA_PRO:
                stringId = StringResources.plan_kardia_pro;
                break;
            case BASIC:
                stringId = StringResources.plan_basic;
                break;
            case KARDIA_CARE_PLUS:
            case KARDIA_CARE_PLUS_HIGHER_TIER:
                stringId = StringResources.plan_kardia_care_plus;
                break;
            case NITERRA:
                stringId = StringResources.plan_kardia_care_plus;
                break;
            default:

        }
        return stringId;
    }

    /**
     * Like getAccountTypeResId but resolves the text, uses plan_ppp_label for both PPP types and
     * gives KARDIA_CARE_PLUS_HIGHER_TIER its own resource; the isNiterraPlan check runs first and
     * returns a fixed string rather than a resource.
     */
    public String getAccountTypeLabel() {
        if (isNiterraPlan()) {
            return getKardiaCarePlusName();
        }

        PlanStatus planStatus = getPlanStatus();
        int stringId = StringResources.plan_basic;
        if (planStatus == null) {
            return getResourceString(stringId);
        }
        switch (planStatus.getAccountType()) {
            case PPP:
            case GRANDFATHER_PPP:
                stringId = StringResources.plan_ppp_label;
                break;
            case KARDIA_CARE:
                stringId = StringResources.plan_kardia_care;
                break;
            case KARDIA_PRO:
                stringId = StringResources.plan_kardia_pro;
                break;
            case BASIC:
                stringId = StringResources.plan_basic;
                break;
            case KARDIA_CARE_PLUS:
                stringId = StringResources.plan_kardia_care_plus;
                break;
            case KARDIA_CARE_PLUS_HIGHER_TIER:
                stringId = StringResources.plan_kardia_care_plus_higher_tier;
                break;
            case NITERRA:
                stringId = StringResources.plan_kardia_care_plus;
                break;
            default:

        }
        return getResourceString(stringId);
    }

    @Deprecated
    public static class CreditCard {
        public String cardType;
        public String last4;
        public String token;
    }

    @Deprecated
    public void setCreditCards(JsonArray creditCardsJson) {
        if (creditCardsJson == null) return;
        creditCards.clear();
        // parse credit card list
        for(int i=0; i<creditCardsJson.size(); i++) {
            JsonObject json = creditCardsJson.get(i).getAsJsonObject();
            CreditCard creditCard = new CreditCard();
            if(json.has("card_type")) {
                creditCard.cardType = json.get("card_type").getAsString();
            }
            if(json.has("last_4")) {
                creditCard.last4 = json.get("last_4").getAsString();
            }
            if(json.has("token")) {
                creditCard.token = json.get("token").getAsString();
            }
            creditCards.add(creditCard);
        }
    }

    /**
     * Same replace-on-non-null rule as setCreditCards; each element must be a JSON primitive
     * readable as a string.
     */
    public void setOverreadTypePublicIds(JsonArray overreadTypeJson) {
        if (overreadTypeJson == null) return;
        overreadTypePublicIds.clear();
        for(int i=0; i<overreadTypeJson.size(); i++) {
            overreadTypePublicIds.add(overreadTypeJson.get(i).getAsString());
        }
    }

    //-------- JSON Objects ------------------

    public  JSONArray cardsToJson() throws JSONException {
        if(creditCards == null) return null;
        JSONArray cardsJson = new JSONArray();
        for (CreditCard creditCard : creditCards) {
            JSONObject cardJson = new JSONObject();
            cardJson.put("card_type", creditCard.cardType);
            cardJson.put("last_4", creditCard.last4);
            cardJson.put("token", creditCard.token);
            cardsJson.put(cardJson);
        }
        return cardsJson;
    }

    /**
     * Produces the same shape as the stored overread_type_public_ids value that hasOverreadTypes
     * parses back.
     */
    public JSONArray overreadTypesToJson() {
        if(overreadTypePublicIds == null) return null;
        JSONArray typesJson = new JSONArray();
        for (String publicId : overreadTypePublicIds) {
            typesJson.put(publicId);
        }
        return typesJson;
    }

    // -------- Accessors ---------

    public String getCreditCardsJson() {
        // Returns null if serialization fails, and save then stores null under credit_cards.
        try {
            JSONArray cardsJson = cardsToJson();
            return cardsJson != null ? cardsJson.toString() : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getOverreadTypesJson() {
        JSONArray jsonArray = overreadTypesToJson();
        return jsonArray != null ? jsonArray.toString() : null;
    }

    /**
     * Formats dob as zero-padded yyyy-MM-dd for the sync payload, adding 1 because Calendar months
     * start at 0; with a UTC calendar, a dob from parseDob("2000-01-02") formats back to
     * "2000-01-02". Unset (Long.MIN_VALUE) gives null.
     */
    public String getDobString() {
        String ageJson = null;
        if (dob != Long.MIN_VALUE) {
            Calendar c = AppUtils.getCalendar();
            c.setTimeInMillis(dob);
            ageJson = String.format(defaultLocale, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }
        return ageJson;
    }

    public static int getStoredLockStatus() {
        // Loads a full profile and returns its lockStatus, which is the stored lock_status or 2
        // when none is stored.
        UserProfile userProfile = new UserProfile();
        final UserProfile profile = userProfile.load2();
        return profile.getLockStatus();
    }

    public static boolean isPlayServicesChecked() {
        return getStoredBoolean("playservices_checked", false);
    }

    public static UserProfile load() {
        // Builds a fresh profile from storage on the calling thread; loadProfileAsync does the
        // same on an RxJava io thread.
        return new UserProfile().load2();
    }

    /**
     * Fetch Algorithm setting preference from preference store
     * @return the stored algorithm setting, or a default one if none is stored
     */
    public static UserSettings getAlgorithmSettings() {
        // Gson returns null for the empty default string, which selects a default setting with id
        // 1 and a null value.
        String algorithmSettingString = AppPreferencesActivity.getDefaultPrefs().getString("save_user_settings_algorithm", "");
        UserSettings algorithmSettings = AliveECGApp.getGson().fromJson(algorithmSettingString, UserSettings.class);
        if (algorithmSettings == null) {
            algorithmSettings = new UserSettings(1,"algorithm", null,null, null, null,null, null, false);
        }
        return algorithmSettings;
    }

    public static UserSettings getAutoCrSettings() {
        // With nothing stored, falls back to setting id 11 with value "true" and Active status, so
        // its value parses as true.
        String autoCrSettingString = AppPreferencesActivity.getDefaultPrefs().getString("save_user_settings_auto_cr", "");
        UserSettings autoCrSettings = AliveECGApp.getGson().fromJson(autoCrSettingString, UserSettings.class);
        if (autoCrSettings == null) {
            autoCrSettings = new UserSettings(11,"toggle_kcht_auto_overread", "true","htkc", null,null, null, UserSettings.UserSettingStatus.Active.getValue(), false);
        }
        return autoCrSettings;
    }

    public static void saveAlgorithmSettings(UserSettings settings) {
        // Overwrites the stored JSON wholesale; setConnectionJson calls this for setting id 1.
        String algorithmSettingString = AliveECGApp.getGson().toJson(settings);
        AppPreferencesActivity.getDefaultPrefs().edit()
                .putString("save_user_settings_algorithm", algorithmSettingString).apply();
    }

    public static void saveAutoCrSettings(UserSettings settings) {
        // Writes two values: the boolean save_auto_cr_toggle, false for a null or non-true value,
        // and the full setting JSON.
        AppPreferencesActivity.setBooleanSetting("save_auto_cr_toggle", Boolean.parseBoolean(settings.getValue()));
        String autoCrSettingString = AliveECGApp.getGson().toJson(settings);
        AppPreferencesActivity.getDefaultPrefs().edit()
                .putString("save_user_settings_auto_cr", autoCrSettingString).apply();
    }

    public static boolean isEmrStatusHideNotice() {
        return getStoredBoolean("emr_status_hide_notice", false);
    }

    public static void hideEmrStatusNotice() {
        // Changes storage only; loaded instances keep their old emrStatusHideNotice field.
        synchronized (lock) {
            SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
            settings.edit().putBoolean("emr_status_hide_notice", true).apply();
        }
    }

    /**
     * Reads storage directly; 0 when no status was saved.
     */
    public static int getEmrStatus() { return getStoredInt("emr_status", 0); }
    public int getLockStatus() {
        return lockStatus;
    }

    public int getLockStatusV2() {
        return lockStatusV2;
    }

    public static void setLockStatusV2(int lockStatusV2) {
        // Storage-only write; getKaiVersion reloads the profile and so sees the new value, while
        // already loaded instances do not.
        synchronized (lock) {
            SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
            settings.edit().putInt("lock_status_v2", lockStatusV2).apply();
        }
    }

    public static void markPlayServicesChecked() {
        synchronized (lock) {
            SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
            settings.edit().putBoolean("playservices_checked", true).apply();
        }
    }

    /**
     * Only basic users can get VISIBLE: GONE when an upsell timestamp exists and is at most 180
     * days old, VISIBLE otherwise. Example: timestamp 0 gives VISIBLE, 200 days ago gives VISIBLE,
     * 30 days ago gives GONE; any non-basic user gets GONE.
     */
    public static int getVisibilityForSubscription(Context context, UserProfile userProfile) {
        long timestamp = AppPreferencesActivity.getBpUpsellTimestamp(context);
        long daysBetween = AppUtils.daysBetween(new DateTime(timestamp), DateTime.now());
        if (userProfile.isBasic()) {
            if (timestamp != 0L && daysBetween <= 180) {
                return View.GONE;
            } else {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    public static boolean isKaiV1() {
        // Each call loads the full profile through getKaiVersion; the comparison ignores case.
        return getKaiVersion().equalsIgnoreCase("KAIv1");
    }

    public static void markSyncPending() {
        // Sets the stored sync_state to 1, the value clearSyncState and clearSyncStateAndDirty
        // look for; the in-memory syncState of any instance is unchanged.
        SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
        settings.edit().putInt("sync_state", 1).apply();
    }

    public static boolean isKaiV2() {
        return getKaiVersion().equalsIgnoreCase("KAIv2");
    }

    public static void clearSyncState() {
        // Resets sync_state only if it is still 1, so a 0 written by markDirty in between is left
        // alone.
        SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
        if (settings.getInt("sync_state", 0) == 1) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("sync_state", 0);
            editor.apply();
        }
    }

    public static void clearSyncStateAndDirty() {
        // Example: markSyncPending stores 1, the upload finishes, and this sees 1 and clears both;
        // had markDirty run in between, it would see 0 and change nothing.
        SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
        if (settings.getInt("sync_state", 0) == 1) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("sync_state", 0);
            editor.putBoolean("dirty", false);
            editor.apply();
        }
    }

    public static boolean isDirty() {
        // Set by markDirty and cleared by clearSyncStateAndDirty or by saving an instance whose
        // dirty is false.
        return getStoredBoolean("dirty", false);
    }

    public static boolean isHrvAlgorithmEnabled() {
        // Defaults to true when never stored, matching reset().
        return getStoredBoolean("hrv_algorithm", true);
    }

    public static boolean isProfessional() {
        // Reads the stored type, so it reflects the last save, not unsaved updates.
        if (forceProfessionalType) return true;
        return getStoredInt("user_type", -1) == 0;
    }

    public static boolean hasOverreadTypes() {
        // Parses the stored JSON array; true only for a non-empty array, false for a missing or
        // unparsable value.
        SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
        String typesJson = settings.getString("overread_type_public_ids", null);
        if (typesJson != null) {
            try {
                JSONArray typesJsonArray = new JSONArray(typesJson);
                if (typesJsonArray.length() > 0) {
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /** True once the server has given this profile a public id. */
    public boolean getRegistered() {
        return !TextUtils.isEmpty(publicId);
    }

    /** True once onboarding has completed the profile. */
    public boolean getVerified() {
        return AppPreferencesActivity.isUserOnboard();
    }

    /** True once device onboarding has chosen an EKG device. */
    public boolean getDeviceOnboarded() {
        return AppPreferencesActivity.getDebugEkgDevice() != device.DeviceType.UNSPECIFIED;
    }

    /**
     * Reads the stored profile: true when it holds a non-empty email.
     */
    public static boolean hasAccountEmail() {
        SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
        return !TextUtils.isEmpty(settings.getString("email", null));
    }

    public static void clearPreferences() {
        // Wipes the whole userprofile file but leaves values kept in default preferences such as
        // units, clinician type and the settings JSON.
        synchronized (lock) {
            SharedPreferences settings = AliveECGApp.getAppContext().getSharedPreferences("userprofile", Context.MODE_PRIVATE);
            settings.edit().clear().apply();
        }
    }

    public int getOverreadCredits() {
        // 0 when there is no plan; otherwise the plan's count.
        PlanStatus planStatus = getPlanStatus();
        if (planStatus == null) {
            return 0;
        }
        else {
            return planStatus.getOverreadCredits();
        }
    }

    public int getWelnoniaCredits() {
        PlanStatus planStatus = getPlanStatus();
        return planStatus == null ? 0 : planStatus.getWelnoniaCredits();
    }

    public boolean isKardiaCarePlusHigherTier() {
        PlanStatus planStatus = getPlanStatus();
        return planStatus != null && planStatus.getAccountType() == AccountType.KARDIA_CARE_PLUS_HIGHER_TIER;
    }
    public static boolean isPaymentRequired(String accountType) {
        // True for any of four status strings supplied by the caller; the profile itself is not
        // read.
        return AppUtils.isOneOf(accountType,"connected_needs_payment","premium_needs_payment","basic", "premium_trial");
    }

    public boolean isKardiaCarePlus() {
        PlanStatus planStatus = getPlanStatus();
        return planStatus != null && planStatus.getAccountType() == AccountType.KARDIA_CARE_PLUS;
    }

    public boolean isBasic() {
        // Treats a missing plan as basic, whereas the other account checks return false without a
        // plan.
        PlanStatus planStatus = getPlanStatus();
        return planStatus == null || planStatus.getAccountType() == AccountType.BASIC;
    }
    public boolean isKardiaPro() {
        PlanStatus planStatus = getPlanStatus();
        return planStatus != null && planStatus.getAccountType() == AccountType.KARDIA_PRO;
    }

    public boolean isBillingPending(){
        // All must hold: a plan with a next billing date, no braintree_has_payment setting enabled
        // in default preferences, and a KARDIA_CARE account.
        if(getPlanStatus() != null && getPlanStatus().getNextBillingDate() != null
                && !AppPreferencesActivity.isSettingEnabled("braintree_has_payment")
                && isKardiaCare()){
            return true;
        }
        return false;
    }

    /**
     * Precondition: a plan status must exist, since requireNonNull throws otherwise. days is
     * inclusive: with days 7, a subscription ending 7 days from now counts when renewal is
     * required and the account is KARDIA_CARE.
     */
    public boolean isRenewalDueWithin(int days) {
        DateTime subscriptionEndsAt = Objects.requireNonNull(getPlanStatus()).getSubscriptionEndsAt();
        int expiresInDays = AppUtils.daysBetween(new DateTime(System.currentTimeMillis()), subscriptionEndsAt);
        return getPlanStatus() != null &&
                getPlanStatus().isKardiaCareRenewalRequired() &&
                isKardiaCare() &&
                expiresInDays <= days;
    }

    public boolean isPremiumTier() {
        // Any of PPP, GRANDFATHER_PPP or KARDIA_PRO.
        return isPpp() || isGrandfathered() || isKardiaPro();
    }

    /** Whether the plan is on its free trial ("premium_trial"). */
    public boolean isFreeTrial() {
        return getPlanStatus() != null && "premium_trial".equals(getPlanStatus().getPppStatus());
    }

    /**
     * Whether the plan has not ended yet: a trial until it expires, any other plan until its
     * subscription ends. A date that is not given counts as not ended.
     */
    public boolean isPlanActive() {
        // Example: a trial whose trial expiry was yesterday is inactive even if its subscription
        // end date lies in the future.
        PlanStatus planStatus = getPlanStatus();
        if (planStatus == null) {
            return false;
        }
        DateTime endsAt = isFreeTrial() ? planStatus.getTrialExpiresAt() : planStatus.getSubscriptionEndsAt();
        return endsAt == null || endsAt.isAfterNow();
    }

    public boolean isTeleconsultations() {
        return teleconsultations;
    }

    /** Whether the questionnaire asks for the user's physician: a KardiaCare plan of any tier. */
    public boolean getHasPhysicianStep() {
        return isKardiaCare() || isKardiaCarePlus() || isKardiaCarePlusHigherTier();
    }

    /** Whether the questionnaire skips personal goals: a basic account asks about heart health only. */
    public boolean isHeartHealthOnly() {
        return isBasic();
    }

    public OfferState getKardiaCardPromotionState() {
        // kardiaCard525 takes precedence: with both flags true the state is DIVORCED, and only
        // when it is false does kardiaCardEnabled choose between BUNDLE_PROMOTION and OFF.
        if (this.kardiaCard525) {
            return OfferState.DIVORCED;
        } else if (!this.kardiaCardEnabled) {
            return OfferState.OFF;
        } else {
            return OfferState.BUNDLE_PROMOTION;
        }
    }

    /**
     * Wraps one field as timestamp, value and field name; a null value drops the value key, since
     * org.json's put removes a key given null, and that is how unset fields are sent.
     */
    private JSONObject buildSyncEntry(String name, Object object, long lastModifiedTime) throws JSONException {
        JSONObject profileObject = new JSONObject();
        profileObject.put("timestamp", lastModifiedTime);
        profileObject.put("value", object);
        profileObject.put("field", name);
        return profileObject;
    }

    /**
     * Appends entries only for a known type: professionals send name and institution, consumers
     * their personal and health fields, and an unknown type (-1) adds nothing. Every entry carries
     * lastModifiedDate, so the whole batch shares one timestamp, and unset sentinels become null
     * values.
     */
    public void appendSyncFields(JSONArray array) throws JSONException {
        long lastModifiedTime = lastModifiedDate;
        if (userType != -1) array.put(buildSyncEntry("profile_type", userType == 1 ? "consumer" : "professional", lastModifiedTime));
        if (userType == 0) {
            // physician
            array.put(buildSyncEntry("name", physicianName, lastModifiedTime));
            array.put(buildSyncEntry("institution", physicianInstitution, lastModifiedTime));
        } else if (userType == 1) {
            // consumer
            array.put(buildSyncEntry("first_name", firstName, lastModifiedTime));
            array.put(buildSyncEntry("last_name", lastName, lastModifiedTime));
            array.put(buildSyncEntry("patient_id", patientId, lastModifiedTime));
            array.put(buildSyncEntry("patient_dob", getDobString(), lastModifiedTime));
            // Negative weight or height is the unset -1 and goes out as null; any other value is
            // sent as a number.
            if (weight < 0) array.put(buildSyncEntry("weight", null, lastModifiedTime));
            else array.put(buildSyncEntry("weight", weight, lastModifiedTime));
            if (height < 0) array.put(buildSyncEntry("height", null, lastModifiedTime));
            else array.put(buildSyncEntry("height", height, lastModifiedTime));
            if (gender == 2) array.put(buildSyncEntry("male", null, lastModifiedTime));
            else array.put(buildSyncEntry("male", gender == 1, lastModifiedTime));
            if (smoker == 2) array.put(buildSyncEntry("smoker", null, lastModifiedTime));
            else array.put(buildSyncEntry("smoker", smoker == 1, lastModifiedTime));
            // Example: 73 becomes "0.73"; -1 or any value above 100 is sent as null.
            if (activityLevel < 0 || activityLevel > 100) array.put(buildSyncEntry("activity_level", null, lastModifiedTime));
            else array.put(buildSyncEntry("activity_level", String.format(Locale.US, "%.2f", activityLevel/100.0f), lastModifiedTime));

            for (int i=0; i<medicalConditionKeys.length && i < 32; i++) {
                //Posting each Key's value irrespective of Value.
                Logger2.logDebug("medical condition post fields %s, and value is %s", medicalConditionKeys[i], (medicalConditions & (1 << i)) != 0);
                // The mask is decoded bit by bit, so a mask of 9 sends true for keys 0 and 3 and
                // false for the rest.
                array.put(buildSyncEntry(medicalConditionKeys[i], (medicalConditions & (1 << i)) != 0, lastModifiedTime));
            }
            array.put(buildSyncEntry("medications", medications, lastModifiedTime));
            if (bloodPressureSys< 0) array.put(buildSyncEntry("blood_pressure_sys", null, lastModifiedTime));
            else array.put(buildSyncEntry("blood_pressure_sys", String.format(Locale.US, "%d", bloodPressureSys), lastModifiedTime));
            if (bloodPressureDia< 0) array.put(buildSyncEntry("blood_pressure_dia", null, lastModifiedTime));
            else array.put(buildSyncEntry("blood_pressure_dia", String.format(Locale.US, "%d", bloodPressureDia), lastModifiedTime));
            if (cholesterolTotal< 0) array.put(buildSyncEntry("total_cholesterol", null, lastModifiedTime));
            else array.put(buildSyncEntry("total_cholesterol", String.format(Locale.US, "%d", cholesterolTotal), lastModifiedTime));
            if (cholesterolHdl< 0) array.put(buildSyncEntry("hdl", null, lastModifiedTime));
            else array.put(buildSyncEntry("hdl", String.format(Locale.US, "%d", cholesterolHdl), lastModifiedTime));
            array.put(buildSyncEntry("other_cardiac_description", otherCardiacDescription, lastModifiedTime));
            array.put(buildSyncEntry("other_arrhythmia_description", otherArrhythmiaDescription, lastModifiedTime));
            array.put(buildSyncEntry("is_ixdadex", isIxdadex, lastModifiedTime));
            array.put(buildSyncEntry("is_existing_kardia_user", isExistingKardiaUser, lastModifiedTime));
            array.put(buildSyncEntry("is_first_ixdadex_login", isFirstIxdadexLogin, lastModifiedTime));
            array.put(buildSyncEntry("accepted_ixdadex_tos", acceptedIxdadexTos, lastModifiedTime));
            array.put(buildSyncEntry("initial_ixdadex_optin", initialIxdadexOptin, lastModifiedTime));
            array.put(buildSyncEntry("contact_consent", contactConsent, lastModifiedTime));
            array.put(buildSyncEntry("race", race, lastModifiedTime));
            // Only consumer batches consume the flag; for professionals it stays set.
            if (unitsMetricPending) {
                array.put(buildSyncEntry("units_metric", unitsMetric, lastModifiedTime));
                unitsMetricPending = false;
            }
        }
    }

    @Override
    public String toString() {
        // An unset dob prints as the Date for Long.MIN_VALUE rather than a blank.
        return "UserProfile [dirty: " + dirty + ", publicId: " + publicId + ", type: " + userType + ", firstName:" + firstName
                + ", lastName: " + lastName + ", dob: " + new Date(dob) + ", gender: " + gender + ", race: " + race
                + ", hasUserAlreadyBeenKCUser: " + previouslyHadKardiacare + "]";
    }

    public static class MailingAddress implements Parcelable {
        @SerializedName("name")
        public String name;
        @SerializedName("primaryLine")
        public String primaryLine;
        @SerializedName("secondaryLine")
        public String secondaryLine;
        @SerializedName("zipCode")
        public String zipCode;
        @SerializedName("city")
        public String city;
        @SerializedName("state")
        public String state;
        @SerializedName("verification")
        public String verification;


        public MailingAddress() {
        }
        public MailingAddress(MailingAddress address) {
            this.name = address.name;
            this.primaryLine = address.primaryLine;
            this.secondaryLine = address.secondaryLine;
            this.zipCode = address.zipCode;
            this.city = address.city;
            this.state = address.state;
            this.verification = address.verification;
        }
        /**
         * Builds up to three lines, skipping empty parts and adding a newline only between
         * non-empty ones; name and verification are left out. Example: primaryLine "P", no
         * secondary line, city "C", state "S", zip "Z" gives "P\nC, S Z " with a trailing space
         * after the zip.
         */
        public String getFormattedAddress () {
            StringBuilder builder = new StringBuilder();
            if (!AppUtils.isNullOrEmpty(primaryLine)) {
                builder.append(primaryLine);
            }
            if (!AppUtils.isNullOrEmpty(secondaryLine)) {
                String separator = builder.length() > 0 ? "\n" : "";
                builder.append(separator);
                builder.append(secondaryLine);
            }
            if (!AppUtils.isNullOrEmpty(city) || !AppUtils.isNullOrEmpty(state) || !AppUtils.isNullOrEmpty(zipCode)) {
                String separator = builder.length() > 0 ? "\n" : "";
                builder.append(separator);
                if(!AppUtils.isNullOrEmpty(city)) {
                    builder.append(city + ", ");
                }
                if(!AppUtils.isNullOrEmpty(state)) {
                    builder.append(state + " ");
                }
                if(!AppUtils.isNullOrEmpty(zipCode)) {
                    builder.append(zipCode + " ");
                }
            }

            return builder.toString();
        }

        @Override
        public String toString() {
            return "MailingAddress{" +
                    "name='" + name + '\'' +
                    ", primaryLine='" + primaryLine + '\'' +
                    ", secondaryLine='" + secondaryLine + '\'' +
                    ", zipCode='" + zipCode + '\'' +
                    ", city='" + city + '\'' +
                    ", state='" + state + '\'' +
                    ", verification='" + verification + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor below, because a Parcel is read
            // back by position.
            dest.writeString(this.name);
            dest.writeString(this.primaryLine);
            dest.writeString(this.secondaryLine);
            dest.writeString(this.zipCode);
            dest.writeString(this.city);
            dest.writeString(this.state);
            dest.writeString(this.verification);
        }

        protected MailingAddress(Parcel in) {
            this.name = in.readString();
            this.primaryLine = in.readString();
            this.secondaryLine = in.readString();
            this.zipCode = in.readString();
            this.city = in.readString();
            this.state = in.readString();
            this.verification = in.readString();
        }

        /**
         * Required by the Parcelable contract so the framework can rebuild instances through the
         * protected Parcel constructor.
         */
        public static final Creator<MailingAddress> CREATOR = new Creator<MailingAddress>() {
            @Override
            public MailingAddress createFromParcel(Parcel source) {
                return new MailingAddress(source);
            }

            @Override
            public MailingAddress[] newArray(int size) {
                return new MailingAddress[size];
            }
        };
    }
    public static Single<UserProfile> loadProfileAsync() {
        // defer postpones load2 until subscription and subscribeOn runs that read on the io
        // scheduler; each subscription loads a fresh profile.
        return Single.defer(UserProfile::loadProfileSource).subscribeOn(Schedulers.io());
    }
    private static SingleSource<UserProfile> loadProfileSource() throws Exception {
        return Single.just(new UserProfile().load2());
    }

    /**
     * Loads the stored profile and algorithm setting on every call and lets AiVersionResolver
     * decide; a missing plan is passed as BASIC.
     */
    public static String getKaiVersion() {
        UserProfile userProfile = new UserProfile().load2();
        UserSettings algorithmSettings = UserProfile.getAlgorithmSettings();

        AiVersionResolver aiVersionResolver;
        aiVersionResolver = new AiVersionResolver(userProfile.aiv2, userProfile.kproAlgorithm,
                userProfile.getLockStatusV2(), algorithmSettings.getValue(),
                userProfile.getPlanStatus() != null ? userProfile.getPlanStatus().getAccountType() : AccountType.BASIC);

        return aiVersionResolver.getVersion();
    }

}
