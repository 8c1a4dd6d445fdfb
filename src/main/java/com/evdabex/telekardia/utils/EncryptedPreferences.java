/*
 * Keeps appointment and user settings in one lazily opened encrypted preferences file, behind
 * static typed getters and setters. Every access goes through getEncryptedPrefs, which builds the
 * store on first use with the context held by AppointmentManager. Single-value reads and writes
 * catch any failure, print it, report it to the current session if there is one, and reads then
 * return their default. saveConfiguration writes the server configuration in one batch, clearAll
 * resets and empties the store, and migrateFromPlainPreferences moves old unencrypted entries
 * across.
 */
package com.evdabex.telekardia.utils;

import app.attrs.SessionInfo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.WelnoNiaConfigurationResponse;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores sensitive data like phone number, patient id and others in encrypted shared preferences.
 */
public class EncryptedPreferences {

    /**
     * Cached store; it stays null until getEncryptedPrefs succeeds, so a failed open is tried
     * again on the next access.
     */
    private static SharedPreferences encryptedPrefs;

    /**
     * Like the other integer getters, returns the stored value, or the given default (15 here)
     * when the key is absent or the store cannot be read.
     */
    @Nullable
    public static Integer getWaitingRoomEnabledTime() {
        return getInteger("kConfigWaitingRoomEnabledTime", 15);
    }

    /**
     * False when the key was never set or the store fails.
     */
    public static boolean hasPastTkmAppointments() { return getBoolean("has_past_tkm_appointments"); }

    /**
     * Copies the old unencrypted file into the encrypted store and then removes each entry that
     * was stored or is of a type that is not carried over, so a second call finds only entries
     * that could not be copied.
     */
    public static void migrateFromPlainPreferences() {
        SharedPreferences plainPrefs = getPlainPrefs();
        Map<String, ?> map = plainPrefs.getAll();
        // With an empty plain file nothing is written or removed.
        if (!map.isEmpty()) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // Only Boolean and String values are carried over. Entries of any other type are
                // not copied, but the removal below still drops them.
                saveUntyped(entry.getKey(), entry.getValue());
            }
            // A Boolean or String entry is removed from the plain file only when the encrypted
            // store now holds the same value for its key.
            try {
                // If the encrypted store cannot be opened here, the catch leaves the whole plain
                // file in place, so a later call tries again.
                Map<String, ?> stored = getEncryptedPrefs().getAll();
                SharedPreferences.Editor plainEditor = plainPrefs.edit();
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    if (!(entry.getValue() instanceof Boolean || entry.getValue() instanceof String)
                            || entry.getValue().equals(stored.get(entry.getKey()))) {
                        plainEditor.remove(entry.getKey());
                    }
                }
                plainEditor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Values that are neither Boolean nor String are skipped without error.
     */
    @SuppressWarnings("SameParameterValue")
    private static void saveUntyped(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            putString(key, (String) value);
        }
    }

    /**
     * Written with apply, so reads see the value at once while the disk write happens in the
     * background; a failure is printed and reported, not thrown.
     */
    private static void putBoolean(String name, boolean value) {
        try {
            SharedPreferences.Editor editor = getEncryptedPrefs().edit();
            editor.putBoolean(name, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new Outcome.FailedOutcome("Error in setting boolean value from encrypted sharedPref", e, true));
        }
    }

    public static void setCallStartsInNotificationTime(@Nullable Integer value) {
        putInteger("kConfigCallStartsInNotificationTime", value);
    }

    public static void setCancelConsultationPaymentAlertMaxTime(@Nullable Integer value) {
        putInteger("kConfigCancelConsultationPaymentAlertMaxTime", value);
    }

    public static void setFollowUpAppointmentCost(@Nullable String value) {
        putString("kConfigFollowUpAppointmentCost", value);
    }

    public static void setGeneralAppointmentCost(@Nullable String value) {
        putString("kConfigGeneralAppointmentCost", value);
    }

    public static void setHealthDetailsCreated(@Nullable Boolean value) {
        putBoolean("kConfigHealthDetailsCreated", value);
    }

    /**
     * putInt takes a primitive, so a null value fails on unboxing inside the try and ends in the
     * catch: nothing is stored and the error is reported, e.g.
     * setCallStartsInNotificationTime(null) keeps the earlier value.
     */
    @SuppressWarnings("SameParameterValue")
    private static void putInteger(String name, Integer value) {
        try {
            SharedPreferences.Editor editor = getEncryptedPrefs().edit();
            editor.putInt(name, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new Outcome.FailedOutcome("Error in set Integer value from encrypted sharedPref", e, true));
        }
    }

    public static void setAvcInProgress(boolean value) {
        putBoolean("IS_AVC_IN_PROGRESS", value);
    }

    public static void setFetchDrugNameList(boolean value) {
        putBoolean("TELE_CONNECT_FETCH_DRUG_NAME_LIST", value);
    }

    public static void setShowLearnMoreClosed(boolean value) {
        putBoolean("TELE_KARDIA_IS_SHOW_LEARN_MORE_CLOSED", value);
    }

    /**
     * The time is stored as decimal text, e.g. 42 becomes "42"; a null time is stored as "", while
     * a null value removes the first key.
     */
    public static void setActiveLocalNotification(@Nullable String value, @Nullable Long notificationTime) {
        putString("has_active_local_notification", value);
        putString("has_active_local_notification_time", notificationTime == null? "" : String.valueOf(notificationTime));
    }

    public static void setHasPastTkmAppointments(boolean value) {
        putBoolean("has_past_tkm_appointments", value);
    }

    public static void setActiveFailedPaymentTime(@Nullable String value) {
        putString("has_active_failed_payment_time", value);
    }

    public static void setRoomDatabaseKey(@Nullable String value) {
        putString("TELE_KARDIA_ROOM_DATABASE_KEY", value);
    }

    /**
     * Passing null to putString removes the key, so a later getString returns "".
     */
    private static void putString(String name, @Nullable String value) {
        try {
            SharedPreferences.Editor editor = getEncryptedPrefs().edit();
            editor.putString(name, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new Outcome.FailedOutcome("Error in setting string value from encrypted sharedPref", e, true));
        }
    }

    public static void storeFollowUpAppointmentCost(@Nullable String cost) {
        setFollowUpAppointmentCost(cost);
    }

    public static void storeGeneralAppointmentCost(@Nullable String cost) {
        setGeneralAppointmentCost(cost);
    }

    public static void setUserPatientId(@Nullable String patientId) {
        putString("TELE_KARDIA_USER_PATIENT_ID", patientId);
    }

    public static void setUserLocation(@Nullable String location) {
        putString("TELE_KARDIA_USER_LOCATION", location);
    }

    public static void setUserPhoneNumber(@Nullable String phoneNumber) {
        putString("TELE_KARDIA_USER_PHONE_NUMBER", phoneNumber);
    }

    /**
     * With no session the error is dropped after the printStackTrace at the call site.
     */
    private static void reportError(Outcome outcome) {
        SessionInfo session = getErrorHandler();
        if (session == null) {
            return;
        }
        session.setSessionEventListener(outcome);
    }

    /**
     * All fields go through one editor and one apply, so they are stored together. Only failures
     * to open the store are caught here; they are printed but, unlike the single-value setters,
     * not reported to the session. The keys match those read by the getters, such as
     * "kConfigWaitingRoomEnabledTime".
     */
    public static void saveConfiguration(WelnoNiaConfigurationResponse.WelnoNiaConfiguration configuration) {
        try {
            SharedPreferences.Editor editor = getEncryptedPrefs().edit();
            editor.putInt("kConfigCallStartsInNotificationTime", configuration.getCallStartsInNotificationTime());
            editor.putInt("kConfigCancelConsultationPaymentAlertMaxTime", configuration.getCancelConsultationPaymentAlertMaxTime());
            editor.putInt("kConfigChangeCommunicationModeMaxTime", configuration.getChangeCommunicationModeMaxTime());
            editor.putInt("kConfigChatTechnicalErrorExpirationTime", configuration.getChatTechnicalErrorExpirationTime());
            editor.putInt("kConfigEditContactNumberMaxTime", configuration.getEditContactNumberMaxTime());
            editor.putInt("kConfigEditEkgMaxTime", configuration.getEditEkgMaxTime());
            editor.putInt("kConfigEditHealthDetailsMaxTime", configuration.getEditHealthDetailsMaxTime());
            editor.putInt("kConfigEditNotesMaxTime", configuration.getEditNotesMaxTime());
            editor.putBoolean("kConfigHealthDetailsCreated", configuration.getHealthDetailsCreated());
            editor.putInt("kConfigRescheduleConsultationMaxTime", configuration.getRescheduleConsultationMaxTime());
            editor.putInt("kConfigWaitingRoomEnabledTime", configuration.getWaitingRoomEnabledTime());
            editor.putString("kConfigFollowUpAppointmentCost", configuration.getFollowUpAppointmentCost());
            editor.putString("kConfigGeneralAppointmentCost", configuration.getGeneralAppointmentCost());
            editor.putStringSet("kConfigRecordingConsentRestrictedStates", configuration.getRestrictedStatesAsSet());
            editor.apply();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * resetDefaults first writes its values through the setters, each with its own apply and error
     * report; the clear that follows removes every key in the store, so later reads return each
     * getter's own default, e.g. 15 from getCallStartsInNotificationTime.
     */
    public static void clearAll() throws SecurityException {
        resetDefaults();
        try {
            SharedPreferences.Editor editor = getEncryptedPrefs().edit();
            editor.clear();
            editor.apply();
        } catch (GeneralSecurityException|IOException|SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty strings for the user and cost keys, false for the three flags, and 15 and 24 for the
     * two configuration times.
     */
    private static void resetDefaults() {
        setUserPhoneNumber("");
        setUserLocation("");
        setShowLearnMoreClosed(false);
        setUserPatientId("");
        setRoomDatabaseKey("");
        storeGeneralAppointmentCost("");
        storeFollowUpAppointmentCost("");
        setFetchDrugNameList(false);
        setCallStartsInNotificationTime(15);
        setCancelConsultationPaymentAlertMaxTime(24);
        setHealthDetailsCreated(false);
    }

    /**
     * Null when AppointmentManager has no session.
     */
    @Nullable
    private static SessionInfo getErrorHandler() {
        return AppointmentManager.getInstance().getSession();
    }

    /**
     * A missing key and any failure both give false, so callers cannot tell them apart.
     */
    private static boolean getBoolean(String name) {
        boolean defaultValue = false;
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            return prefs.getBoolean(name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new Outcome.FailedOutcome("Error in getting boolean value from encrypted sharedPref", e, true));
            return defaultValue;
        }
    }

    @Nullable
    public static Integer getCallStartsInNotificationTime() {
        return getInteger("kConfigCallStartsInNotificationTime", 15);
    }

    @Nullable
    public static Integer getCancelConsultationPaymentAlertMaxTime() {
        return getInteger("kConfigCancelConsultationPaymentAlertMaxTime", 24);
    }

    /**
     * Both the encrypted and the plain store take their context from the AppointmentManager
     * singleton.
     */
    private static Context getContext() {
        return AppointmentManager.getInstance().getContext();
    }

    @Nullable
    public static Integer getChangeCommunicationModeMaxTime() {
        return getInteger("kConfigChangeCommunicationModeMaxTime", 0);
    }

    @Nullable
    public static Integer getEditContactNumberMaxTime() {
        return getInteger("kConfigEditContactNumberMaxTime", 0);
    }

    @Nullable
    public static Integer getEditEkgMaxTime() {
        return getInteger("kConfigEditEkgMaxTime", 30);
    }

    /**
     * MasterKeys.getOrCreate keeps the master key in the Android Keystore and reuses it on later
     * runs. Names are encrypted with deterministic AES256-SIV, so one name always maps to the same
     * stored key, and values with AES256-GCM. Exceptions reach the caller, which is why every
     * accessor wraps this call in a try.
     */
    private static SharedPreferences getEncryptedPrefs() throws GeneralSecurityException, IOException {
        if (encryptedPrefs == null) {
            encryptedPrefs = EncryptedSharedPreferences.create(
                    "TELE_KARDIA_ENCRYPTED_SHARED_PREFERENCES",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    getContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }
        return encryptedPrefs;
    }

    public static String getGeneralAppointmentCost() {
        return getString("kConfigGeneralAppointmentCost");
    }

    /**
     * Boxes the result of getBoolean, so it is never null.
     */
    public static Boolean isHealthDetailsCreated() {
        return getBoolean("kConfigHealthDetailsCreated");
    }

    /**
     * getInt takes a primitive default, so a null defaultValue throws while unboxing; the catch
     * then reports it and returns null. Every getter here passes a non-null default.
     */
    @Nullable
    private static Integer getInteger(String name, @Nullable Integer defaultValue) {
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            return prefs.getInt(name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new Outcome.FailedOutcome("Error in getting Integer value from encrypted sharedPref", e, true));
            return defaultValue;
        }
    }

    public static boolean isAvcInProgress() {
        return getBoolean("IS_AVC_IN_PROGRESS");
    }

    public static boolean isFetchDrugNameList() {
        return getBoolean("TELE_CONNECT_FETCH_DRUG_NAME_LIST");
    }

    public static boolean isShowLearnMoreClosed() {
        return getBoolean("TELE_KARDIA_IS_SHOW_LEARN_MORE_CLOSED");
    }

    /** Keep using this for migration purposes only */
    private static SharedPreferences getPlainPrefs() {
        // Opened in MODE_PRIVATE, so only this app can read it.
        return getContext().getSharedPreferences("TELE_KARDIA_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    @Nullable
    public static String getActiveFailedPaymentTime() {
        return getString("has_active_failed_payment_time");
    }

    /**
     * A new empty set is returned when no restricted states are stored.
     */
    @NonNull
    public static Set<String> getRestrictedStates() {
        return getStringAsSet("kConfigRecordingConsentRestrictedStates", new HashSet<>());
    }

    @Nullable
    public static Integer getRescheduleConsultationMaxTime() {
        return getInteger("kConfigRescheduleConsultationMaxTime", 4);
    }

    @Nullable
    public static String getRoomDatabaseKey() {
        return getString("TELE_KARDIA_ROOM_DATABASE_KEY");
    }

    /**
     * Returns the set held by the store when present, which SharedPreferences does not allow
     * callers to modify; on failure the given default object itself is returned.
     */
    @NonNull
    public static Set<String> getStringAsSet(String name, @NonNull HashSet<String> defaultValue) {
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            return prefs.getStringSet(name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new Outcome.FailedOutcome("Error in getting stringAsSetvalue value from encrypted sharedPref", e, true));
            return defaultValue;
        }
    }

    /**
     * A missing key and any failure both give "".
     */
    private static String getString(String name) {
        String defaultValue = "";
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            return prefs.getString(name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            reportError(new Outcome.FailedOutcome("Error in getting string value from encrypted sharedPref", e, true));
            return defaultValue;
        }
    }

    /**
     * Same value as getGeneralAppointmentCost.
     */
    public static String getAppointmentCost() {
        return getGeneralAppointmentCost();
    }

    public static String getUserPatientId() {
        return getString("TELE_KARDIA_USER_PATIENT_ID");
    }

    public static String getUserPhoneNumber() {
        return getString("TELE_KARDIA_USER_PHONE_NUMBER");
    }
}
