/*
 * Serves both as the settings screen and as a static store of app flags and values. The activity
 * places a SettingsFragment in its frame and pushes a new SettingsFragment onto the back stack for
 * each nested preference screen. It opens time-of-day preferences as dialog fragments and
 * refreshes the top fragment's title whenever the back stack changes. The static members read and
 * write two separate SharedPreferences stores: the default store, reached through the application
 * context, and a private file named "permanent_prefs"; some keys exist in both, each copy with its
 * own getter and setter. Consent dialogs share one static Dialog reference, reminder scheduling
 * turns stored switches, days and times into LocalReminderReceiver calls, and the mains frequency
 * is derived from settings and the phone's country.
 */
package com.evdabex.aliveecg;

import app.util2.FragmentCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import styles.AlertIconStyle;
import device.DeviceType;
import app.dialog2.MessageDialog2;
import logging.Logger2;
import app.reminder.ReminderType;
import app.ui.binding2.FrameContainerBinding2;
import com.evdabex.telekardia.utils.AppUtils;
import analytics.FlagHolder;
import ixvitro.TimeOfDayPreferenceFragment;

import com.evdabex.aliveecg.notification.LocalReminderReceiver;
import com.evdabex.aliveecg.prefs.TimeOfDayPreference;
import com.evdabex.data.models.FamilyDiseaseHistoryResponse;
import com.evdabex.data.models.NagStatus;
import com.evdabex.data.models.Product;
import com.evdabex.data.models.ProductWrapper;
import com.evdabex.data.models.UpsellShownTimeAndCount;
import com.evdabex.sync.AccountHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Global preferences for this app.  Preferences will be accessible from the AliveECG application
 * context.
 */
public class AppPreferencesActivity extends BaseActivity implements FragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback,
        FragmentManager.OnBackStackChangedListener {

    /**
     * View binding inflated in onCreate; its frame view's id is the container every settings
     * fragment is placed into, so it must be set before any transaction or preference callback
     * uses it.
     */
    private FrameContainerBinding2 binding;
    /**
     * Menu id for the debug entry; as a final int initialised with a constant it is a constant
     * variable, which is what lets it serve as a case label in onOptionsItemSelected.
     */
    private final int debugMenuItemId = 999;

    /**
     * Set in onCreate either to the newly created root fragment or, after recreation, to the one
     * the fragment manager restored under the tag "prefs fragment"; it is null if that lookup
     * finds nothing.
     */
    public PreferenceFragmentCompat prefsFragment;

    /**
     * Shared static result of the last successful wrapper parse in getKardiaCareSubscriptionTypes;
     * it keeps its previous value when nothing is stored, when the stored JSON is a bare array, or
     * when the wrapper parses to null.
     */
    public static boolean discountPromotionEligible = false;

    /**
     * Back handler that is added in onResume and removed in onPause. When back is pressed it marks
     * the result OK, removes itself and then dispatches back again, so the next registered handler
     * (a fragment pop or finishing the activity) does the actual work.
     */
    private final OnBackPressedCallback backPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    setResult(Activity.RESULT_OK);
                    backPressedCallback.remove();
                    // Runs only after the removal above; otherwise this second dispatch would
                    // reach the same callback again and recurse. The callback is not added back
                    // until the next onResume.
                    getOnBackPressedDispatcher().onBackPressed();
                }
            };

    /**
     * Enum constant names kept as strings so they can be stored in and compared with string
     * preferences; unspecifiedDeviceName is the fallback default used by both debug device
     * getters.
     */
    public static final String cardDeviceName = DeviceType.CARD.name();
    public static final String kdmDeviceName = DeviceType.KDM.name();
    public static final String tripodDeviceName = DeviceType.TRIPOD.name();
    public static final String triangleDeviceName = DeviceType.TRIANGLE.name();
    public static final String unspecifiedDeviceName = DeviceType.UNSPECIFIED.name();

    public static boolean isBookConsultationCard() {
        return getDefaultPrefs().getBoolean("book_consultation_card", false);
    }
    public static void setBookConsultationCard(boolean present) {
        getDefaultPrefs().edit().putBoolean("book_consultation_card", present).apply();
    }

    /**
     * Read through getBooleanSetting from the default store, so it reads false until
     * setShouldNavigateToSystemPermissions has written true.
     */
    public static boolean shouldNavigateToSystemPermissions() {
        return getBooleanSetting("should_navigate_to_system_permissions", false);
    }

    public static void setShouldNavigateToSystemPermissions(boolean should) {
        putBooleanSetting("should_navigate_to_system_permissions", should);
    }

    /**
     * Single dialog slot shared by the three consent dialogs. Each show method overwrites it, and
     * the dismiss listeners and decline handlers set it back to null.
     */
    private static Dialog currentDialog;

    /**
     * Dismiss listener for the alternate consent dialog. Like the other two clear helpers, it only
     * nulls the shared slot; the DialogInterface parameter exists only to match the listener
     * signature.
     */
    private static void clearDialogOnCancel(DialogInterface dialogInterface) {
        currentDialog = null;
    }

    private static void clearDialogOnDismiss(DialogInterface dialogInterface) {
        currentDialog = null;
    }

    private static void clearDialogReference(DialogInterface dialogInterface) {
        currentDialog = null;
    }

    /**
     * Positive button of the advanced consent dialog: switches the caller's FlagHolder on and
     * calls update() on it. A null holder is skipped, and the dialog slot is left for the dismiss
     * listener to clear.
     */
    private static void onAdvancedDialogAccepted(FlagHolder flagHolder, DialogInterface dialog, int which) {
        if (flagHolder != null) {
            flagHolder.enabled = true;
            flagHolder.update();
        }
    }

    /**
     * Negative button: switches the holder off, then dismisses the shared dialog and clears the
     * slot. Dismissing also fires the dismiss listener, which sets the same field to null again,
     * so the slot ends up null either way.
     */
    private static void onAdvancedDialogDeclined(FlagHolder flagHolder, DialogInterface dialogInterface, int i) {
        if (flagHolder != null) {
            flagHolder.enabled = false;
            flagHolder.update();
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public static void setFourteenDayKproTooltipShown(boolean shown) {
        putBooleanSetting("is_fourteen_day_kpro_tooltip_shown", shown);
    }

    /**
     * Returns the stored int unchanged, only widened to float; the multiplication by 0.1 happens
     * in the callers such as getHeartMinimumGain.
     */
    private static float getScaledIntSetting(String key, int defaultValue) {
        return getDefaultPrefs().getInt(key, defaultValue);
    }

    /**
     * Common reader for boolean flags in the default store; keys never written read as the given
     * default.
     */
    private static boolean getBooleanSetting(String key, boolean defaultValue) {
        return getDefaultPrefs().getBoolean(key, defaultValue);
    }
    public static boolean isPendingPrescriptionNotification() {
        // The key contains spaces; setPendingPrescriptionNotification must use exactly the same
        // string for the two to meet.
        return getDefaultPrefs().getBoolean("pending prescription notification", false);
    }

    /**
     * Stored in the "permanent_prefs" file of the given context rather than the default store, so
     * it is kept apart from the flags in the default preferences.
     */
    public static void setCareInnerCircleLearnMoreState(Context context, boolean present) {
        getPermanentPrefs(context).edit().putBoolean("care_inner_circle_learn_more_state",  present).apply();
    }

    public static boolean isCareInnerCircleLearnMore(Context context) {
        return getPermanentPrefs(context).getBoolean("care_inner_circle_learn_more_state", false);
    }

    public static void setDialogShownFromManageAccount(boolean present) {
        putBooleanSetting("is_dialog_shown_from_manage_account",  present);
    }

    public static boolean isDialogShownFromManageAccount() {
        return getBooleanSetting("is_dialog_shown_from_manage_account",  false);
    }

    /**
     * Goes through getIntSetting, so it uses the default store and reads 0 until
     * setAutoBpRecordingsSyncTipShownCount has written a count.
     */
    public static int getAutoBpRecordingsSyncTipShownCount() {
        return getIntSetting("auto_bp_recordings_sync_tip_shown_count");
    }

    public static boolean isSeenClinicianReviewCard(Context context) {
        return getPermanentPrefs(context).getBoolean("seen_clinician_review_card", false);
    }

    public static void setCarePlanLearnMoreState(Context context, boolean present) {
        getPermanentPrefs(context).edit().putBoolean("care_plan_learn_more_state",  present).apply();
    }

    public static boolean isCarePlanLearnMore(Context context) {
        return getPermanentPrefs(context).getBoolean("care_plan_learn_more_state", false);
    }

    public static void setSeenClinicianReviewCard(Context context, boolean seen) {
        getPermanentPrefs(context).edit().putBoolean("seen_clinician_review_card", seen).apply();
    }

    public static void setKardiaCareRenewDlgShown(boolean shown) {
        // getDefaultPrefsForContext with the application context reaches the same default store as
        // getDefaultPrefs, so this flag sits next to the others written through putBooleanSetting.
        getDefaultPrefsForContext(AliveECGApp.getAppContext()).edit().putBoolean("is_kardia_care_renew_dlg_shown", shown).apply();
    }

    public static boolean isKardiaCareRenewDlgShown() {
        return getDefaultPrefsForContext(AliveECGApp.getAppContext()).getBoolean("is_kardia_care_renew_dlg_shown", false);
    }

    /**
     * This setter and isAutoBpRecordingsTipDismissed share this exact key string; changing the
     * spelling in one place only would make the getter read false again.
     */
    public static void setAutoBpRecoringsTipDismiss(boolean value) {
        putBooleanSetting("auto_bp_recorings_tip_dismiss",  value);
    }

    public static boolean isAutoBpRecordingsTipDismissed() {
        return getBooleanSetting("auto_bp_recorings_tip_dismiss",  false);
    }

    public static boolean isSeenHelpTutorial(Context context) {
        return getPermanentPrefs(context).getBoolean("seen_help_tutorial", false);
    }

    public static void setJoinKardiaCareState(Context context, boolean present) {
        getPermanentPrefs(context).edit().putBoolean("join_kardia_care_state",  present).apply();
    }

    /**
     * The key contains an apostrophe; isKcMobileWhatsNewShown reads the identical string.
     */
    public static void setKcMobileWhatsNewShown(boolean shown) {
        putBooleanSetting("is_kc_mobile_what's_new_shown",  shown);
    }

    public static boolean isKcMobileWhatsNewShown() {
        return getDefaultPrefs().getBoolean("is_kc_mobile_what's_new_shown",  false);
    }

    /**
     * Generic reader for any boolean key in the default store, false for keys never written;
     * markFlagShown writes true to such keys.
     */
    public static boolean isSettingEnabled(String key) {
        return getBooleanSetting(key,  false);
    }

    public static boolean isJoinKardiaCare(Context context) {
        return getPermanentPrefs(context).getBoolean("join_kardia_care_state", false);
    }

    public static void setSeenHelpTutorial(Context context, boolean seen) {
        getPermanentPrefs(context).edit().putBoolean("seen_help_tutorial", seen).apply();
    }

    public static boolean isSeenKardiaPlusTutorial(Context context) {
        return getPermanentPrefs(context).getBoolean("seen_kardia_plus_tutorial", false);
    }

    public static void setSeenKardiaPlusTutorial(Context context, boolean seen) {
        getPermanentPrefs(context).edit().putBoolean("seen_kardia_plus_tutorial", seen).apply();
    }

    /**
     * Shows the storage consent dialog, keeps it in the shared slot and makes it non-cancelable,
     * so back presses and outside taps cannot close it and the user has to pick a button.
     * Accepting runs onEkgStorageConsentGiven, declining runs onEkgStorageConsentDeclined, and the
     * dismiss listener clears the slot. It builds and shows a Dialog, so it must run on the main
     * thread with a live activity.
     */
    public static void showEkgStorageDialog(Activity activity, FlagHolder flagHolder) {
        (currentDialog = MessageDialog2.createWithTwoButtons(
                        activity,
                        StringResources.storageDialogTitle,
                        StringResources.storageDialogMessage,
                        AlertIconStyle.DEFAULT,
                        DrawableResources.drawableIcon,
                        StringResources.storagePositiveText,
                        (dialog, which) -> AppPreferencesActivity.onEkgStorageConsentGiven(flagHolder, dialog, which),
                        StringResources.negativeText,
                        (dialog, which) -> AppPreferencesActivity.onEkgStorageConsentDeclined(flagHolder, dialog, which)))
                .setOnDismissListener(AppPreferencesActivity::clearDialogOnDismiss);
        // Set after the dismiss listener is attached and before show(), so the dialog is never
        // visible in a cancelable state.
        currentDialog.setCancelable(false);
        currentDialog.show();
    }
    public static void setKcPlusExpirationMembershipTooltipShown(boolean shown) {
        putBooleanSetting("is_kc_plus_expiration_membership_tooltip_shown",  shown);
    }

    public static boolean isWhatIsThis(Context context) {
        return getPermanentPrefs(context).getBoolean("what_is_this", false);
    }

    /**
     * Same two-button pattern as the storage dialog but with the alternate consent message. Its
     * handlers only toggle the FlagHolder and write no preference themselves, and the dialog keeps
     * its default cancel behaviour.
     */
    public static void showAltConsentDialog(Activity activity, FlagHolder flagHolder) {
        (currentDialog = MessageDialog2.createWithTwoButtons(
                        activity,
                        StringResources.consentDialogTitle,
                        StringResources.altConsentMessage,
                        AlertIconStyle.DEFAULT,
                        DrawableResources.drawableIcon,
                        StringResources.consentPositiveText,
                        (dialog, which) -> AppPreferencesActivity.onStorageDialogAccepted(flagHolder, dialog, which),
                        StringResources.negativeText,
                        (dialog, which) -> AppPreferencesActivity.onStorageDialogDeclined(flagHolder, dialog, which)))
                .setOnDismissListener(AppPreferencesActivity::clearDialogOnCancel);

        currentDialog.show();
    }

    /**
     * Advanced consent variant; its buttons map to onAdvancedDialogAccepted and
     * onAdvancedDialogDeclined, which toggle the holder like the storage handlers but leave the
     * storage keys untouched.
     */
    public static void showAdvancedConsentDialog(Activity activity, FlagHolder flagHolder) {
        (currentDialog = MessageDialog2.createWithTwoButtons(
                        activity,
                        StringResources.consentDialogTitle,
                        StringResources.otherConsentMessage,
                        AlertIconStyle.DEFAULT,
                        DrawableResources.drawableIcon,
                        StringResources.consentPositiveText,
                        (dialog, which) -> AppPreferencesActivity.onAdvancedDialogAccepted(flagHolder, dialog, which),
                        StringResources.negativeText,
                        (dialog, which) -> AppPreferencesActivity.onAdvancedDialogDeclined(flagHolder, dialog, which)))
                .setOnDismissListener(AppPreferencesActivity::clearDialogReference);

        currentDialog.show();
    }

    public static void setShownWhatsNewNighthawk(boolean shown) {
        getDefaultPrefsForContext(AliveECGApp.getAppContext()).edit().putBoolean("is_shown_whats_new_nighthawk", shown).apply();
    }

    public static boolean isKcPlusHighTierTooltipShown() {
        return getDefaultPrefs().getBoolean("is_kc_plus_high_tier_tooltip_shown",  false);
    }

    public static void setAdvancedDeterminationNotificationShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_shown_advanced_determination_notification", shown).apply();
    }

    /**
     * Counter kept in the "permanent_prefs" file; within this class incrementTourScreenLaunch is
     * its only writer, and it starts from 0.
     */
    public static int getCountTourScreenLaunch() {
        return getPermanentPrefs(AliveECGApp.getAppContext()).getInt("count tour screen launch", 0);
    }

    public static boolean isKcPlusStatusNotificationShown() {
        return getDefaultPrefs().getBoolean("is_kc_plus_status_notification",  false);
    }

    public static void setKcPlusStatusNotificationShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_kc_plus_status_notification", shown).apply();
    }

    /**
     * Reschedule all reminders.
     */
    public static void rescheduleAllReminders(final Context context) {
        // Calls scheduleReminder for each ReminderType, so types whose switch is off are cleared
        // rather than skipped.
        Logger2.debug("rescheduleAllReminders");
        for (ReminderType reminderType : ReminderType.values()) {
            scheduleReminder(context, reminderType);
        }
    }

    /**
     * Reschedule all reminders if the user is logged in; otherwise unschedule them.
     */
    public static void rescheduleRemindersIfLoggedIn(final Context context) {

        Logger2.debug("rescheduleRemindersIfLoggedIn");
        // Account presence decides the branch. Without an account, every reminder is cleared
        // regardless of its stored switch; with one, each type is scheduled or cleared by its own
        // switch.
        if (!AccountHelper.hasAccount(context)) {
            Logger2.debug("rescheduleAllRemindersIfLoggedIn: User WAS NOT logged in.  Unscheduling notifications");
            unscheduleAllReminders(context);
        } else {
            Logger2.debug("rescheduleAllRemindersIfLoggedIn: User WAS logged in.  Rescheduling notifications");
            rescheduleAllReminders(context);
        }
    }

    public static void setSaleWelcomeShown(boolean shown) {
        getDefaultPrefsForContext(AliveECGApp.getAppContext()).edit().putBoolean("is_shown_sale_welcome", shown).apply();
    }

    /**
     * The App* getters and setters all use the "permanent_prefs" file of the application context;
     * absent keys read as false, 0 or 0L.
     */
    public static boolean getAppBooleanSetting (String key) {
        return getPermanentPrefs(AliveECGApp.getAppContext()).getBoolean(key, false);
    }

    public static boolean isLegacyFlagOff() {
        return false;
    }

    public static boolean isKardiaCareOnly() {
        return getBooleanSetting("kardia_care_only", false);
    }

    /**
     * Reads the reminder's on/off switch, selected days and time of day from the default store of
     * the given context. When the switch is on, each day string is parsed into an int array and
     * handed with the time to LocalReminderReceiver.schedulePerDayOfWeek; when it is off, existing
     * reminders of that type are cleared. A missing time reads as 0, and missing days fall back to
     * ReminderType.DEFAULT_DAYS.
     */
    public static void scheduleReminder(Context context, ReminderType rt) {
        SharedPreferences prefs = getDefaultPrefsForContext(context);
        String enabledKey = rt.getEnabledKey();
        String timeOfDayKey = rt.getTimeOfDayKey();
        String daysKey = rt.getDaysKey();

        boolean isOn = prefs.getBoolean(enabledKey, false);

        Logger2.debug("Should schedule notification for %s? %b", rt.name(), isOn);
        if (isOn) {

            Set<String> days = prefs.getStringSet(daysKey, ReminderType.DEFAULT_DAYS);


            Logger2.debug("Scheduling notification %s for days %s", enabledKey, days);
            // Day entries must be decimal integer strings; Integer.parseInt throws
            // NumberFormatException otherwise, and the exception leaves this method. The array
            // order follows the set's iteration order, which a string set does not fix: a stored
            // {"2","5"} may become [2, 5] or [5, 2].
            int[] daysArray = new int[days.size()];
            int i = 0;
            for (String day : days) {
                daysArray[i++] = Integer.parseInt(day);
            }

            LocalReminderReceiver.schedulePerDayOfWeek(context, rt, prefs.getInt(timeOfDayKey, 0), daysArray);
        } else {
            LocalReminderReceiver.clearReminders(context, rt);
        }

    }

    public static void setWhatsNewWelnoNiaSaleShown(boolean shown) {
        getDefaultPrefsForContext(AliveECGApp.getAppContext()).edit().putBoolean("is_shown_whats_new_tele_connect_sale", shown).apply();
    }

    /**
     * Default store through the application context, 0 when absent; setIntSetting writes to the
     * same store, so the two pair up.
     */
    public static int getIntSetting(String key) {
        return getDefaultPrefsForContext(AliveECGApp.getAppContext()).getInt(key, 0);
    }

    /**
     * Returns false only when the user flag is off and the country-skip flag is on. Example:
     * debug_user_dl_enabled false with debug_country_skip_dl true gives false; every other
     * combination gives true, including both keys absent.
     */
    public static boolean isDebugDlEnabled() {
        if (getBooleanSetting("debug_user_dl_enabled",  false)) {
            return true;
        } else {
            if (getBooleanSetting("debug_country_skip_dl",  false)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Loads the profile and resets the renewal-on-expiry flag only when the profile is not basic
     * and the flag is currently true; for basic profiles the flag stays as it is.
     */
    public static void clearMembershipRenewalOnExpiry() {
        UserProfile profile = UserProfile.load();

        if (!profile.isBasic() && isDialogShown("membership_renewal_on_expiry")) {
            putBooleanSetting("membership_renewal_on_expiry", false);
        }
    }

    public static void setWelcomeToTeleconsultation(Context context, boolean shown) {
        getPermanentPrefs(context).edit().putBoolean("is_shown_welcome_to_teleconsultation", shown).apply();
    }

    public static int getAppIntSetting (String key) {
        return getPermanentPrefs(AliveECGApp.getAppContext()).getInt(key, 0);
    }

    public static boolean isDebugMainDlOptionsOn() {
        return getBooleanSetting("debug_main_dl_options_on",  false);
    }

    public static void setAskVisibility(boolean value) {
        getDefaultPrefs().edit().putBoolean("ask_visibility", value).apply();
    }

    public static boolean isAskVisibility() {
        return getDefaultPrefs().getBoolean("ask_visibility", false);
    }

    /** The diary entry types (DiaryItem.DiaryType names) the diary shows; empty shows them all. */
    public static Set<String> getDiaryFilter() {
        // An absent key yields an empty set. The set handed back by SharedPreferences must not be
        // modified by callers; to change the filter, write a new set.
        return getDefaultPrefs().getStringSet("diary_filter", java.util.Collections.emptySet());
    }

    public static long getAppLongSetting (String key) {
        return getPermanentPrefs(AliveECGApp.getAppContext()).getLong(key, 0L);
    }

    /**
     * Same truth table as isDebugDlEnabled but using the SDK-auth keys: false only when the user
     * flag is off and the country skip is on.
     */
    public static boolean isDebugSdkAuthEnabled() {
        if (getBooleanSetting("debug_user_sdk_auth_enabled",  false)) {
            return true;
        } else {
            if (getBooleanSetting("debug_country_skip_sdk_auth",  false)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * putString with null removes the key, after which getAskKardiaHint returns null again.
     */
    public static void setAskKardiaHint(String questions) {
        putStringSetting("ask_kardia_hint", questions);
    }

    /** Kept once a reply reports that the user accepted the Ask Kardia agreement. */
    public static void setAskAgreementCompleted() {
        putBooleanSetting("ask_agreement_completed", true);
    }

    public static boolean isAskAgreementCompleted() {
        return getBooleanSetting("ask_agreement_completed", false);
    }

    public static void setKcchtCredit(long credit) {
        getDefaultPrefs().edit().putLong("kcht_credit", credit).apply();
    }

    public static boolean isEcgDetailsTooltipShown() {
        return getDefaultPrefs().getBoolean("is_ecg_details_tooltip_shown",  false);
    }

    /**
     * Stores the object as a Gson JSON string; getBasicUserPostEkgUpsellShownCount parses it back
     * and turns any parse error into null.
     */
    public static void setBasicUserPostEkgUpsellShownCount(UpsellShownTimeAndCount upsellShownTimeAndCount) {
        putStringSetting("basic_user_post_ekg_upsell_shown_count", new Gson().toJson(upsellShownTimeAndCount));
    }

    public static void setKcchtEcgRecordedTime(long recordedTime) {
        getDefaultPrefs().edit().putLong("kcht_ecg_recorded_time", recordedTime).apply();
    }

    /**
     * Returns null when no debug state code was stored; setDebugStateCode writes the same
     * default-store key.
     */
    public static String getDebugStateCode() {
        return getDefaultString("debug_state_code", null);
    }

    public static boolean isEcgHistoryTooltipShown() {
        return getDefaultPrefs().getBoolean("is_ecg_history_tooltip_shown",  false);
    }

    /**
     * Positive button of the storage dialog. It writes enable_ekg_storage as true with commit(),
     * which blocks until the value is on disk, then clears disable_ekg_storage with apply(), and
     * finally switches the FlagHolder on. The two keys are separate entries, read by
     * isEnableEkgStorage and isEkgStorageDisabled respectively.
     */
    private static void onEkgStorageConsentGiven(FlagHolder flagHolder, DialogInterface dialogInterface, int i) {
        getDefaultPrefs().edit().putBoolean("enable_ekg_storage", true).commit();
        getDefaultPrefs().edit().putBoolean("disable_ekg_storage", false).apply();
        if (flagHolder != null) {
            flagHolder.enabled = true;
            flagHolder.update();
        }
    }

    /**
     * Negative button of the storage dialog: switches the holder off and closes the shared dialog,
     * leaving both storage keys as they were.
     */
    private static void onEkgStorageConsentDeclined(FlagHolder flagHolder, DialogInterface dialogInterface, int i) {
        if (flagHolder != null) {
            flagHolder.enabled = false;
            flagHolder.update();
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Private writer used by most boolean setters. apply() updates the in-memory copy at once and
     * writes to disk in the background, so a getter called right afterwards already sees the new
     * value.
     */
    private static void putBooleanSetting(String key, boolean value) {
        getDefaultPrefs().edit().putBoolean(key, value).apply();
    }

    public static void setKcLostDialogShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_kc_lost_dialog_shown",  shown).apply();
    }

    public static boolean isDebugTkFeatureEnabled() {
        return getBooleanSetting("debug_tk_feature_enabled",  false);
    }

    public static boolean isEkgStorageDisabled() {
        return getDefaultPrefs().getBoolean("disable_ekg_storage", false);
    }

    /**
     * Public counterpart of putBooleanSetting, with the same default store and the same apply()
     * behaviour.
     */
    public static void setBooleanSetting(String key, boolean value) {
        getDefaultPrefs().edit().putBoolean(key, value).apply();
    }

    public static void setKm1lRecordTutorialShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_km1l_record_tutorial_shown",  shown).apply();
    }

    /**
     * Gson returns null for a null string, so an absent key yields null rather than an exception;
     * malformed JSON still makes fromJson throw.
     */
    public static FamilyDiseaseHistoryResponse getFamilyDiseaseHistory() {
        final String jsonString = getDefaultString("family_disease_history", null);
        return new Gson().fromJson(jsonString, FamilyDiseaseHistoryResponse.class);
    }

    /**
     * Fills in units and paper size only when the keys are missing, so repeated calls keep earlier
     * choices. Units become "1" for a metric locale and "2" otherwise, matching isMetricUnits,
     * which treats "1" as metric; paper becomes "Letter" or "A4" depending on the locale.
     */
    public static void initDefaultUnitsAndPaper() {
        SharedPreferences prefs = getDefaultPrefs();

        if(!prefs.contains("units")) {
            prefs.edit().putString("units", AppUtils.isMetricLocale() ? "1" : "2").apply();
        }

        if(!prefs.contains("paper_size_2")) {
            prefs.edit().putString("paper_size_2", AppUtils.isLetterPaperLocale() ? "Letter" : "A4").apply();
        }
    }

    public static boolean isEnableEkgStorage() {
        return getDefaultPrefs().getBoolean("enable_ekg_storage", false);
    }

    public static void setAppBooleanSetting(String key, boolean value) {
        getPermanentPrefs(AliveECGApp.getAppContext()).edit().putBoolean(key, value).apply();
    }

    public static void setKm6lRecordTutorialShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_km6l_record_tutorial_shown",  shown).apply();
    }

    public static boolean isGenerateReportCard() {
        return getDefaultPrefs().getBoolean("generate_report_card",  false);
    }

    public static boolean isFirstEkgRecordShowNag() {
        return getBooleanSetting("first_ekg_record_show_nag", false);
    }

    public static void setIntSetting(String key, int value) {
        getDefaultPrefs().edit().putInt(key, value).apply();
    }

    public static void setKardiaCardBluetoothOnboardingMilestone(int milestone) {
        getDefaultPrefs().edit().putInt("kardia_card_bluetooth_onboarding_milestone", milestone).apply();
    }

    /**
     * Reads -1 until setKardiaCardBluetoothOnboardingMilestone has run, whereas the tutorial
     * tooltip milestone reads 0 when unset.
     */
    public static int getKardiaCardBluetoothOnboardingMilestone() {
        return getDefaultPrefs().getInt("kardia_card_bluetooth_onboarding_milestone",  -1);
    }

    public static String getHealthMetricsViewedAt() {
        return getDefaultPrefs().getString("health_metrics_viewed_at", "");
    }

    public static boolean isFourteenDayKproTooltipShown() {
        return getBooleanSetting("is_fourteen_day_kpro_tooltip_shown", false);
    }

    public static void setAppIntSetting(String key, int value) {
        getPermanentPrefs(AliveECGApp.getAppContext()).edit().putInt(key, value).apply();
    }

    public static void setKardiaCardTutorialTooltipMilestone(int milestone) {
        getDefaultPrefs().edit().putInt("kardia_card_tutorial_tooltip_milestone", milestone).apply();
    }

    /**
     * The stored int is in tenths: the default 2 gives 2 * 0.1F = 0.2, and a stored 5 gives 0.5.
     * The product is a float, so values such as 0.3 carry float rounding.
     */
    public static float getHeartMinimumGain() {
        float minGain = getScaledIntSetting("heart_minimum_gain_key", 2) * 0.1F;
        Logger2.debug("steth mingain:%s", minGain);

        return minGain;
    }

    public static int getKardiaCardTutorialTooltipMilestone() {
        return getDefaultPrefs().getInt("kardia_card_tutorial_tooltip_milestone",  0);
    }

    public static boolean isFromTourTooltip() {
        return getDefaultPrefs().getBoolean("is_from_tour_tooltip",  false);
    }

    public static void setAppLongSetting(String key, long value) {
        getPermanentPrefs(AliveECGApp.getAppContext()).edit().putLong(key, value).apply();
    }

    public static void setWelcomeToKardia(Context context, boolean shown) {
        getPermanentPrefs(context).edit().putBoolean("is_shown_welcome_to_kardia", shown).apply();
    }

    /**
     * Same tenths scaling as the minimum gain, with its own key and a default of 2, so absent data
     * gives 0.2.
     */
    public static float getHeartTargetLevel() {

        float targetLevel = getScaledIntSetting("heart_target_level_key", 2) * 0.1F;
        Logger2.debug("steth heart targetLevel:%s", targetLevel);

        return targetLevel;
    }

    /**
     * Returns a Boolean boxed from a primitive read, so the result is never null.
     */
    public static Boolean isGdprPopRequired() {
        return getBooleanSetting("is_gdpr_pop_required",  false);
    }

    public static void setWelcomeToKardiaPlus(Context context, boolean shown) {
        getPermanentPrefs(context).edit().putBoolean("is_shown_welcome_to_kardia_plus", shown).apply();
    }

    public static long getInAppReviewTimestamp() {
        return getDefaultPrefs().getLong("in_app_review_timestamp", 0L);
    }

    public static boolean isInstantAnalysisTooltipShown() {
        return getDefaultPrefs().getBoolean("is_instant_analysis_tooltip_shown",  false);
    }

    public static void setDisclaimerAccepted() {
        getDefaultPrefs().edit().putBoolean("disclaimer", true).apply();
    }

    public static void setLastGenerateReportCardShownTime(long shownTime) {
        getDefaultPrefs().edit().putLong("last_generate_report_card_shown_time", shownTime).apply();
    }

    public static long getInsightsRemaindersTimestamp(Context context) {
        return getPermanentPrefs(context).getLong("_insights_remainders_timestamp", 0L);
    }

    public static boolean isKcPlusExpirationMembershipTooltipShown() {
        return getBooleanSetting("is_kc_plus_expiration_membership_tooltip_shown",  false);
    }

    /**
     * Serializes a non-null value with Gson. For null, putString with null removes the key, so
     * getFamilyDiseaseHistory then returns null.
     */
    public static void setFamilyDiseaseHistory(FamilyDiseaseHistoryResponse familyDiseaseHistoryList) {
        if (familyDiseaseHistoryList != null) {
            final String jsonString = new Gson().toJson(familyDiseaseHistoryList);
            putStringSetting("family_disease_history", jsonString);
        } else {
            putStringSetting("family_disease_history", null);
        }
    }

    public static void setNeedHelpFindCardDismissed(boolean value) {
        getDefaultPrefs().edit().putBoolean("need_help_find_card_dismissed", value).apply();
    }

    public static void setHelpCardHidden(boolean value) {
        getDefaultPrefs().edit().putBoolean("help_card_hidden", value).apply();
    }

    public static void setSendReportCardDismissed(boolean value) {
        getDefaultPrefs().edit().putBoolean("send_report_card_dismissed", value).apply();
    }

    public static void setWelnoniaCardDismissed(boolean value) {
        getDefaultPrefs().edit().putBoolean("welnonia_card_dismissed", value).apply();
    }

    public static boolean isWelnoniaCardDismissed() {
        return getDefaultPrefs().getBoolean("welnonia_card_dismissed", false);
    }

    public static boolean isKm1lRecordTutorialShown() {
        return getDefaultPrefs().getBoolean("is_km1l_record_tutorial_shown",  false);
    }

    public static void setKardiaCareNagStatus(NagStatus nagStatus) {
        putStringSetting("kardia_care_nag_status", new Gson().toJson(nagStatus));
    }

    public static void setOnboardingMilestone(int milestone) {
        Logger2.debug("settingOnboardingMilestone");
        getDefaultPrefs().edit().putInt("onboarding_milestone", milestone).apply();
    }

    /**
     * Unlike most flags in this class, this one reads true when nothing is stored.
     */
    public static boolean isInversionDetectionEnabled(Context context) {
        return getDefaultPrefsForContext(context).getBoolean("inversion_detection", true);
    }

    public static boolean isKm6lRecordTutorialShown() {
        return getDefaultPrefs().getBoolean("is_km6l_record_tutorial_shown",  false);
    }

    public static void setKardiaCareSubscriptionTypes(ProductWrapper kardiaCareSubscriptionTypes) {
        putStringSetting("kardia_care_subscription_types", new Gson().toJson(kardiaCareSubscriptionTypes));
    }

    /**
     * Takes a boxed Boolean; a null argument throws NullPointerException when it is unboxed for
     * putBoolean. setGdprPopRequired behaves the same way.
     */
    public static void setEnableEkgStorage(Boolean enableEkgStorage) {
        getDefaultPrefsForContext(AliveECGApp.getAppContext()).edit().putBoolean("enable_ekg_storage", enableEkgStorage).apply();
    }

    /**
     * Reads any key as a shown-flag with a default of false; markFlagShown writes true under the
     * same store.
     */
    public static boolean isDialogShown(String key) {
        return getDefaultPrefs().getBoolean(key,  false);
    }

    public static void setValidatedCode(String code) {
        getDefaultPrefs().edit().putString("validated_code", code).apply();
    }

    /**
     * Writes the "permanent_prefs" copy of this key, while setPairedTriangleAddressDefault writes
     * the same key in the default store. Each copy is read back only by its own getter:
     * getPairedTriangleAddressFromApp and getPairedTriangleAddress.
     */
    public static void setPairedTriangleAddress(String pariedTriangleAddress) {
        getPermanentPrefs(AliveECGApp.getAppContext()).edit().putString("paired triangle address", pariedTriangleAddress).apply();
    }

    public static void setLastCrisisWarningShownForBpId(String id) {
        putStringSetting("last_crisis_warning_shown_for_bp_id",  id);
    }

    public static void setPairedTriangleAddressDefault(String pairedTriangleAddressDefault) {
        getDefaultPrefs().edit().putString("paired triangle address", pairedTriangleAddressDefault).apply();
    }

    public static long getKcchtCredit() {
        return getDefaultPrefs().getLong("kcht_credit", 0);
    }

    private static void putStringSetting(String key, String value) {
        getDefaultPrefs().edit().putString(key, value).apply();
    }

    public static void setSkuSwapCardShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_sku_swap_card_shown",  shown).apply();
    }

    private static String getDefaultString(String key, String defaultValue) {
        return getDefaultPrefs().getString(key, defaultValue);
    }

    public static boolean isKcLostDialogShown() {
        return getDefaultPrefs().getBoolean("is_kc_lost_dialog_shown",  false);
    }

    /**
     * Parses the stored string, and an absent key gives "1", which means metric. A non-numeric
     * stored value makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean isMetricUnits() {
        return Integer.parseInt(getDefaultPrefs().getString("units", "1")) == 1;
    }

    public static void setSyncFamilyDiseaseHistory(boolean sync_family_disease_history) {
        putBooleanSetting("sync_family_disease_history",  sync_family_disease_history);
    }

    /**
     * Every default-store accessor without a Context parameter comes through here with the
     * application context, so these accessors work without an activity.
     */
    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(AliveECGApp.getAppContext());
    }

    public static boolean isShownWhatsNewNighthawk() {
        return getDefaultPrefsForContext(AliveECGApp.getAppContext()).getBoolean("is_shown_whats_new_nighthawk", false);
    }

    public static void setUserIpState(String userIpState) {
        putStringSetting("user_ip_state", userIpState);
        Logger2.debug("saveUserIpState user_ip_state:%s", userIpState);
    }

    public static void setPendingPremiumEkgStorageNotification(boolean present) {
        getDefaultPrefs().edit().putBoolean("pending premium EKG storage notification", present).apply();
    }

    public static boolean isKardiaWelcomed() {
        return getDefaultPrefs().getBoolean("kardia_welcomed", false);
    }

    public static void setKcAutoActivationShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_kc_auto_activation_shown", shown).apply();
    }

    public static void setSeenEnterAddress(boolean seen) {
        getDefaultPrefs().edit().putBoolean("seen enter-address", seen).apply();
    }

    public static void setBpUpsellTimestamp(Context context, long timestamp) {
        getPermanentPrefs(context).edit().putLong("_bp_upsell_timestamp", timestamp).apply();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The light-status-bar flag asks the system to draw the status bar icons dark.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        binding = FrameContainerBinding2.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        handleEdgeToEdgeContent(binding.getRoot());

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(DrawableResources.settingsTitle);
            actionBar.setDisplayOptions(
                    androidx.appcompat.app.ActionBar.DISPLAY_SHOW_HOME
                            | androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP
                            | androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE);
        }

        // Registered here and removed in onDestroy, so title refreshes follow every push and pop
        // of nested screens for the activity's lifetime.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // On a first start a new root SettingsFragment is created. An optional "pref screen"
        // extra, as set by launchPreferences, becomes ARG_PREFERENCE_ROOT, so the fragment opens
        // at that sub-screen instead of the top.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            prefsFragment = fragment;
            if(getIntent().hasExtra("pref screen")){
                Bundle args = new Bundle();
                args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT,
                        getIntent().getStringExtra("pref screen"));
                fragment.setArguments(args);
            }

            //start the pref fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(binding.frame.getId(),
                            fragment,
                            "prefs fragment")
                    .commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up by the tag used in the commit above instead of being added a second time
            // on top of the restored copy.
            prefsFragment = (PreferenceFragmentCompat) getSupportFragmentManager()
                    .findFragmentByTag("prefs fragment");
        }
    }

    /**
     * Empty FragmentCallback implementation; requests to show a fragment are ignored by this
     * activity.
     */
    @Override
    public void showFragment(Fragment fragment) {
    }

    /**
     * Handles the debug menu item and the home (up) button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The debug entry opens DebugOptionsActivity. The up arrow calls onBackPressed, so it
        // follows the same dispatcher path as the system back button, including the result
        // callback; all other items go to the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
            case debugMenuItemId:
                startActivity(new Intent(this, DebugOptionsActivity.class));
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback here and adding it again in onResume keeps one registration per
        // resumed period; passing this activity as lifecycle owner in addCallback also binds the
        // callback to its lifecycle.
        backPressedCallback.remove();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The debug item is added only in debug builds, and returning true makes the menu show. In
        // other builds the superclass decides.
        if (AppUtils.isDebugBuild()) {
            menu.add(0, debugMenuItemId, 0, "Debug").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * Reads the stored JSON and parses it as a ProductWrapper, updating discountPromotionEligible
     * from it. If that parse throws, for instance because the stored JSON is a bare array, the
     * same string is parsed as Product[] and copied into an ArrayList. Returns null when nothing
     * is stored or when the wrapper parses to null.
     */
    public static List<Product> getKardiaCareSubscriptionTypes() {

        final String jsonString = getDefaultString("kardia_care_subscription_types", null);

        if (jsonString == null) {
            return null;

        } else {

            try {
                final ProductWrapper productWrapper = new Gson().fromJson(jsonString, ProductWrapper.class);
                if (productWrapper == null) {
                    return null;
                }
                // Boolean.TRUE.equals treats a null flag as false, so a missing field in the JSON
                // cannot cause an unboxing exception.
                discountPromotionEligible = Boolean.TRUE.equals(productWrapper.isDiscountPromotionEligible()) ;
                return productWrapper.getProducts();

            } catch (Exception e) {
                // Array path: here discountPromotionEligible keeps its previous value, and the
                // returned list is a new ArrayList the caller may change.
                final Product[] products = new Gson().fromJson(jsonString, Product[].class);
                return new ArrayList<>(Arrays.asList(products));
            }
        }
    }

    /**
     * TimeOfDayPreference items open a TimeOfDayPreferenceFragment dialog for the preference key,
     * with the fragment currently in the frame set as its target. Returning false for all other
     * preferences leaves them to the preference library's own handling.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
        if (preference instanceof TimeOfDayPreference) {
            TimeOfDayPreferenceFragment toodFragment =
                    TimeOfDayPreferenceFragment.newInstance(preference.getKey());
            toodFragment.setTargetFragment(getSupportFragmentManager().findFragmentById(binding.frame.getId()), 0);
            // The tag includes the preference key, so each time preference gets its own dialog
            // tag.
            toodFragment.show(getSupportFragmentManager(), "time pref: " + preference.getKey());
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference pref) {
        // A dialog preference's click reaches the activity here; the time picker opens as above.
        return onPreferenceStartFragment(caller, pref);
    }

    public static String getValidatedCode() {
        return getDefaultPrefs().getString("validated_code", "");
    }

    public static boolean isShowKm6lTutorialFromLandscape() {
        return getDefaultPrefs().getBoolean("is_show_km6l_tutorial_from_landscape",  false);
    }

    /**
     * Written through setIntSetting to the default store, the same store
     * getAutoBpRecordingsSyncTipShownCount reads through getIntSetting.
     */
    public static void setAutoBpRecordingsSyncTipShownCount(int count) {
        setIntSetting("auto_bp_recordings_sync_tip_shown_count",  count);
    }

    public static void setSeenIxdadexWhatsNew(Context context, boolean seen) {
        getPermanentPrefs(context).edit().putBoolean("seen-ixdadex-whats-new",  seen).apply();
    }

    public static String getLastCrisisWarningShownForBpId() {
        return getDefaultString("last_crisis_warning_shown_for_bp_id",  null);
    }

    /**
     * After each push or pop, the fragment now on top refreshes its title if it is a
     * SettingsFragment; any other top fragment leaves the title as it is.
     */
    @Override
    public void onBackStackChanged() {
        Fragment frag = AppUtils.getTopFragment(this);
        Logger2.debug("onBackStackChanged: top fragment is %s", frag);
        if (frag instanceof SettingsFragment) {
            ((SettingsFragment) frag).updateTitle();
        }
    }

    /**
     * Defaults to true, so the notification counts as shown until a value has been stored.
     */
    public static boolean isAdvancedDeterminationNotificationShown() {
        return getDefaultPrefs().getBoolean("is_shown_advanced_determination_notification",  true);
    }

    public static void setWhatIsThis(Context context, boolean present) {
        getPermanentPrefs(context).edit().putBoolean("what_is_this",  present).apply();
    }

    public static long getLastGenerateReportCardShownTime() {
        return getDefaultPrefs().getLong("last_generate_report_card_shown_time", 0);
    }

    public static boolean isWelcomeToKcht() {
        return getPermanentPrefs(AliveECGApp.getAppContext()).getBoolean("is_shown_welcome_to_kcht", false);
    }

    public static void setShownWelcomeToKcht(boolean shown) {
        getPermanentPrefs(AliveECGApp.getAppContext()).edit().putBoolean("is_shown_welcome_to_kcht", shown).apply();
    }

    /**
     * Writes true under any key in the default store; isDialogShown and isSettingEnabled read such
     * keys back.
     */
    public static void markFlagShown(String flag) {
        putBooleanSetting(flag, true);
    }

    /**
     * Stores the enum name as a string in the permanent file; getDebugEkgDevice turns it back into
     * a DeviceType with DeviceType.valueOf.
     */
    public static void setDebugEkgDevice(DeviceType deviceType) {
        getPermanentPrefs(AliveECGApp.getAppContext()).edit().putString("debug_ekg_device", deviceType.name()).apply();
    }

    /**
     * Tenths scaling with a default of 1, so absent data gives 0.1.
     */
    public static float getLungTargetLevel() {
        float targetLevel = getScaledIntSetting("lung_target_level_key", 1) * 0.1F;
        Logger2.debug("steth targetLevel:%s", targetLevel);

        return targetLevel;
    }

    public static boolean isShownSaleWelcome() {
        return getDefaultPrefsForContext(AliveECGApp.getAppContext()).getBoolean("is_shown_sale_welcome", false);
    }

    public static void setDebugStateCode(String stateCode) {
        putStringSetting("debug_state_code", stateCode);
    }

    public static void setDebugEkgDeviceDefault(DeviceType deviceType) {
        getDefaultPrefs().edit().putString("debug_ekg_device", deviceType.name()).apply();
    }

    public static boolean isNeedHelpFindCardDismissed() {
        return getDefaultPrefs().getBoolean("need_help_find_card_dismissed", false);
    }

    public static boolean isShownWelcomeToKardiaPlus(Context context) {
        return getPermanentPrefs(context).getBoolean("is_shown_welcome_to_kardia_plus", false);
    }

    public static void setEcgDetailsTooltipShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_ecg_details_tooltip_shown",  shown).apply();
    }

    /**
     * The key "ekg_histor_data" must stay identical to the one isEkgHistorData reads.
     */
    public static void setEkgHistoryData(boolean ekgHistoryData) {
        putBooleanSetting("ekg_histor_data",  ekgHistoryData);
    }

    /**
     * Reads -1 until setOnboardingMilestone has stored a value.
     */
    public static int getOnboardingMilestone() {
        Logger2.debug("gettingOnboardingMilestone");
        return getDefaultPrefs().getInt("onboarding_milestone", -1);
    }

    public static boolean isShownWhatsNewWelnoNiaSale() {
        return getDefaultPrefsForContext(AliveECGApp.getAppContext()).getBoolean("is_shown_whats_new_tele_connect_sale", false);
    }

    public static void setEcgHistoryTooltipShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_ecg_history_tooltip_shown",  shown).apply();
    }

    public static void setKm6lTutorialFromLandscape(boolean value) {
        getDefaultPrefs().edit().putBoolean("is_show_km6l_tutorial_from_landscape",  value).apply();
    }

    public static String getPairedTriangleAddressFromApp() {
        return getPermanentPrefs(AliveECGApp.getAppContext()).getString("paired triangle address", null);
    }

    public static boolean isDebugFeatureOff() {
        return false;
    }

    public static void setFirstEkgRecordShowNag(boolean value) {
        putBooleanSetting("first_ekg_record_show_nag", value);
    }

    public static void setKmCardTutorialFromLandscape(boolean value) {
        getDefaultPrefs().edit().putBoolean("is_show_km_card_tutorial_from_landscape",  value).apply();
    }

    public static String getPairedTriangleAddress() {
        return getDefaultPrefs().getString("paired triangle address", null);
    }

    public static boolean isStethSdkKeyAdded() {
        return getBooleanSetting("is_steth_sdk_key_added", false);
    }

    public static void setStethSdkKeyAdded(boolean added) {
        putBooleanSetting("is_steth_sdk_key_added", added);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty; getValidatedCode already gives "" for an
     * absent key, so an unset or empty code counts as not entered.
     */
    public static boolean isConnectCodeEntered() {
        return !TextUtils.isEmpty(getValidatedCode());
    }

    public static boolean shouldShowConnectCodePrompt() {
        return getBooleanSetting("show_connect_code_prompt", false);
    }

    public static void setShowConnectCodePrompt(boolean show) {
        putBooleanSetting("show_connect_code_prompt", show);
    }

    public static boolean isProgramEndNoticeShown() {
        return getBooleanSetting("program_end_notice_shown", false);
    }

    public static void setProgramEndNoticeShown(boolean shown) {
        putBooleanSetting("program_end_notice_shown", shown);
    }

    public static boolean isProgramEndFinalNoticeShown() {
        return getBooleanSetting("program_end_final_notice_shown", false);
    }

    public static void setProgramEndFinalNoticeShown(boolean shown) {
        putBooleanSetting("program_end_final_notice_shown", shown);
    }

    /** Marks the renewal-on-expiry dialog as shown; clearMembershipRenewalOnExpiry resets it. */
    public static void setMembershipRenewalShown() {
        putBooleanSetting("membership_renewal_on_expiry", true);
    }

    public static void setFromTourTooltip(boolean isFromTour) {
        getDefaultPrefs().edit().putBoolean("is_from_tour_tooltip",  isFromTour).apply();
    }

    public static void setKmTutorialFromLandscape(boolean value) {
        getDefaultPrefs().edit().putBoolean("is_show_km_tutorial_from_landscape",  value).apply();
    }

    /**
     * Private file named "permanent_prefs" of whatever Context is passed, separate from the
     * default preferences file.
     */
    public static SharedPreferences getPermanentPrefs(Context context) {
        return context.getSharedPreferences("permanent_prefs", MODE_PRIVATE);
    }

    public static boolean isWelnoniaOfferEnabled() {
        return getDefaultPrefs().getBoolean("is_welnonia_offer_enabled", false);
    }

    public static void setGdprPopRequired(Boolean isGdprPopRequired) {
        getDefaultPrefs().edit().putBoolean("is_gdpr_pop_required", isGdprPopRequired).apply();
    }

    public static boolean isSkuSwapCardShown() {
        return getDefaultPrefs().getBoolean("is_sku_swap_card_shown",  false);
    }

    public static boolean isThreeDayKproTooltipShown() {
        return getBooleanSetting("is_three_day_kpro_tooltip_shown", false);
    }

    public static void setGenerateReportCard(boolean value) {
        getDefaultPrefs().edit().putBoolean("generate_report_card",  value).apply();
    }

    public static boolean isEkgHistorData() {
        return getBooleanSetting("ekg_histor_data", false);
    }

    public static boolean isDisclaimerAccepted() {
        return getDefaultPrefs().getBoolean("disclaimer", false);
    }

    public static void setThreeDayKproTooltipShown(boolean shown) {
        putBooleanSetting("is_three_day_kpro_tooltip_shown", shown);
    }


    public static boolean isUserOnboard() {
        return getDefaultPrefs().getBoolean("is_user_onboard",  false);
    }

    public static void setUserOnboard(boolean onboard) {

        // Written synchronously with commit() rather than apply()
        getDefaultPrefs().edit().putBoolean("is_user_onboard", onboard).commit();
    }

    public static void setPendingPrescriptionNotification(boolean present) {
        getDefaultPrefs().edit().putBoolean("pending prescription notification", present).apply();
    }

    public static void setPendingStatusNotification(boolean present) {
        getDefaultPrefs().edit().putBoolean("pending status notification", present).apply();
    }

    /**
     * Clears reminders of every ReminderType without touching their stored switches, so
     * rescheduleAllReminders can restore them later from the same settings.
     */
    public static void unscheduleAllReminders(final Context context) {
        Logger2.debug("unscheduleAllReminders");
        for (final ReminderType reminderType : ReminderType.values()) {
            LocalReminderReceiver.clearReminders(context, reminderType);
        }
    }

    /**
     * Starts this activity from the given Context; prefRoot goes under "pref screen" and becomes
     * the root key of the first SettingsFragment in onCreate.
     */
    public static void launchPreferences(Context context, String prefRoot) {
        Intent intentPrefs = new Intent(context, AppPreferencesActivity.class);
        intentPrefs.putExtra("pref screen", prefRoot);
        context.startActivity(intentPrefs);
    }

    /**
     * Reads from the "permanent_prefs" file, and an absent key gives the UNSPECIFIED name.
     * DeviceType.valueOf throws IllegalArgumentException for an unknown name; that is logged and
     * mapped to UNSPECIFIED.
     */
    public static DeviceType getDebugEkgDevice() {
        String deviceType = getPermanentPrefs(AliveECGApp.getAppContext()).getString("debug_ekg_device", unspecifiedDeviceName);

        try {
            return DeviceType.valueOf(deviceType);
        } catch (Exception x) {
            Logger2.error(x, "Unrecognized selected device: %s.  Returning UNSPECIFIED", deviceType);
            return DeviceType.UNSPECIFIED;
        }
    }

    /**
     * Read, increment, write on the permanent file: a count of 3 becomes 4. Since apply() updates
     * the in-memory map immediately, calls made one after another on the same thread each see the
     * previous increment.
     */
    public static void incrementTourScreenLaunch() {
        int count = getPermanentPrefs(AliveECGApp.getAppContext()).getInt("count tour screen launch", 0);
        count++;
        getPermanentPrefs(AliveECGApp.getAppContext()).edit().putInt("count tour screen launch", count).apply();
    }

    public static void setKcPlusHighTierTooltipShown(boolean shown) {
            getDefaultPrefs().edit().putBoolean("is_kc_plus_high_tier_tooltip_shown",  shown).apply();
    }

    /**
     * Same mapping as getDebugEkgDevice, but it reads the default-store copy written by
     * setDebugEkgDeviceDefault.
     */
    public static DeviceType getDebugEkgDeviceFromDefaultPrefs() {
        String debugEkgDevice = getDefaultPrefs().getString("debug_ekg_device", unspecifiedDeviceName);

        try {
            return DeviceType.valueOf(debugEkgDevice);
        } catch (Exception x) {
            Logger2.error(x, "Unrecognized selected device: %s.  Returning UNSPECIFIED", debugEkgDevice);
            return DeviceType.UNSPECIFIED;
        }
    }

    public static void unscheduleReminder(final Context context, ReminderType reminderType) {
        Logger2.debug("unscheduleReminder");
        LocalReminderReceiver.clearReminders(context, reminderType);
    }

    /**
     * Decides the mains frequency in Hz and stores it under mains_freq. A mains_filter of "50" or
     * "60" fixes the value directly; anything else, including the absent default "0", triggers
     * detection from the stored option and the phone's country.
     */
    public static void updateMainsFrequency() {
        final SharedPreferences sp = getDefaultPrefs();
        // mains_filter is kept as a string; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int mainsFilter = Integer.parseInt(sp.getString("mains_filter", "0"));
        Logger2.debug("updateMainsFreq: mainsFilter was %d", mainsFilter);
        int freq = 50;
        if (mainsFilter != 50) {
            if (mainsFilter == 60) {
                freq = 60;
            } else {
                // Previously detected value. Only 50 or 60 are taken over; any other stored number
                // leaves freq at its starting value of 50.
                int option = sp.getInt("autoset_mainsfreq", 0);
                Logger2.debug("updateMainsFreq: Got mains freq option: %d", option);
                if (option == 50 || option == 60) {
                    freq = option;
                }

                Logger2.debug("updateMainsFreq: Initially chose: %d", option);
                TelephonyManager tel = (TelephonyManager) AliveECGApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                String country = null;
                if (tel != null) {
                    // The network country is read only on non-CDMA phones; on CDMA phones country
                    // stays null at this point.
                    if (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                        country = tel.getNetworkCountryIso();
                    }

                    Logger2.debug("updateMainsFreq: Non-CDMA country %s", country);
                    // The SIM country is tried only when no option has been stored yet (option 0)
                    // and the network gave nothing; once a detection has been saved, a missing
                    // network country keeps the saved option.
                    if (option == 0 && (country == null || country.length() <= 0)) {
                        country = tel.getSimCountryIso();
                    }

                    Logger2.debug("updateMainsFreq: SIM country %s", country);
                    // A country found in the sixty-hertz list raises freq to 60. A country not in
                    // the list leaves freq as set above, so a stored 60 is not lowered back to 50.
                    // Example: option 0 with a listed country gives freq 60, and because 0 differs
                    // from 60, autoset_mainsfreq is then written as 60.
                    if (country != null && country.length() > 0) {
                        country = country.trim();
                        // Countries listed here use 60 Hz mains
                        String[] countries = AliveECGApp.getAppContext().getResources().getStringArray(LayoutIds.sixtyHzCountries);
                        for (String c : countries) {
                            if (c.equalsIgnoreCase(country)) {
                                freq = 60;
                                break;
                            }
                        }
                    }
                }

                Logger2.debug("updateMainsFreq: Eventually chose country %s", country);
                // Writes the detected value back only when it changed, so the next call starts
                // from it.
                if (option != freq) {
                    SharedPreferences.Editor prefEditor = sp.edit();
                    prefEditor.putInt("autoset_mainsfreq", freq);
                    prefEditor.apply();
                }

                Logger2.debug("updateMainsFreq:" + freq + "Hz" + (country != null ? "  Country:" + country : ""));
            }
        }

        Logger2.debug("updateMainsFreq: Chosen mains freq %d", freq);
        Logger2.debug("udpateMainsFreq: Previously-saved mains freq was %d", sp.getInt("mains_freq", 0));
        // The same write-only-on-change rule applies to mains_freq. Example: filter "60" with a
        // stored 50 rewrites the value as 60, while a stored 60 is left alone.
        if (sp.getInt("mains_freq", 0) != freq) {
            SharedPreferences.Editor prefEditor = sp.edit();
            prefEditor.putInt("mains_freq", freq);
            prefEditor.apply();
        }

    }

    /**
     * Returns the stored 'Ask Kardia' hint, or null if none was saved.
     */
    public static String getAskKardiaHint() {
        return getDefaultString("ask_kardia_hint", null);
    }

    public static void setInstantAnalysisTooltipShown(boolean shown) {
        getDefaultPrefs().edit().putBoolean("is_instant_analysis_tooltip_shown",  shown).apply();
    }

    public static void setVoiceRecording(boolean value) {
        getDefaultPrefs().edit().putBoolean("voice_recording",  value).apply();
    }

    public static boolean isKcAutoActivationShown() {
        return getDefaultPrefs().getBoolean("is_kc_auto_activation_shown",  false);
    }

    public static boolean isSyncFamilyDiseaseHistory() {
        return getBooleanSetting("sync_family_disease_history", false);
    }

    public static void setInAppReviewTimestamp(long timestamp) {
        getDefaultPrefs().edit().putLong("in_app_review_timestamp", timestamp).apply();
    }

    public static long getBpUpsellTimestamp(Context context) {
        return getPermanentPrefs(context).getLong("_bp_upsell_timestamp", 0);
    }

    /**
     * Never returns null, because an absent key gives "".
     */
    public static String getUserIpState(){
        String userIpState = getDefaultString("user_ip_state", null);
        Logger2.debug("getUserIpState user_ip_state:%s", userIpState);
        return userIpState == null ? "" : userIpState;
    }

    public static void setInsightsRemaindersTimestamp(Context context, long shownTime) {
        getPermanentPrefs(context).edit().putLong("_insights_remainders_timestamp", shownTime).apply();
    }

    /**
     * An absent key yields null, and so does any exception from the read or the Gson parse.
     */
    public static UpsellShownTimeAndCount getBasicUserPostEkgUpsellShownCount() {
        try {
            final String jsonString = getDefaultString("basic_user_post_ekg_upsell_shown_count", null);
            return new Gson().fromJson(jsonString, UpsellShownTimeAndCount.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static long getKcchtEcgRecordedTime() {
        return getDefaultPrefs().getLong("kcht_ecg_recorded_time",  0);
    }

    public static void setInversionDetection(Context context, boolean present) {
        getDefaultPrefsForContext(context).edit().putBoolean("inversion_detection", present).apply();
    }

    /**
     * Gives every preference of the settings screens that has no stored value its XML default, as
     * the application does at start; values the user chose are kept.
     */
    public static void initPreferences(Context context) {
        // readAgain is true, so the XML defaults are applied on every call, not only on the first
        // one.
        androidx.preference.PreferenceManager.setDefaultValues(context, R.xml.app_preferences, true);
    }

    /**
     * For callers that have their own Context; with the application context it reaches the same
     * store as getDefaultPrefs.
     */
    public static SharedPreferences getDefaultPrefsForContext(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Accept handler of the alternate consent dialog: it only switches the holder on, and a null
     * holder is skipped.
     */
    private static void onStorageDialogAccepted(FlagHolder flagHolder, DialogInterface dialog, int which) {

        if (flagHolder != null) {
            flagHolder.enabled = true;
            flagHolder.update();
        }
    }

    /**
     * Decline handler: switches the holder off, then dismisses and clears the shared dialog; the
     * dismiss listener clears the same field as well.
     */
    private static void onStorageDialogDeclined(FlagHolder flagHolder, DialogInterface dialog, int which) {
        if (flagHolder != null) {
            flagHolder.enabled = false;
            flagHolder.update();
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public static void setHealthMetricsViewedAt(String healthMetricsViewedAt) {
        getDefaultPrefs().edit().putString("health_metrics_viewed_at",  healthMetricsViewedAt).apply();
    }

    /**
     * Gson gives null for an absent key. Unlike getBasicUserPostEkgUpsellShownCount, this getter
     * does not catch the JsonSyntaxException that fromJson throws for malformed JSON.
     */
    public static NagStatus getKardiaCareNagStatus() {
        final String jsonString = getDefaultString("kardia_care_nag_status", null);
        return new Gson().fromJson(jsonString, NagStatus.class);
    }

    public static boolean isShowKmTutorialFromLandscape() {
        return getDefaultPrefs().getBoolean("is_show_km_tutorial_from_landscape",  false);
    }

    public static boolean isShowKmCardTutorialFromLandscape() {
        return getDefaultPrefs().getBoolean("is_show_km_card_tutorial_from_landscape",  false);
    }

    /**
     * Each nested PreferenceScreen opens as a new SettingsFragment rooted at the screen's key. It
     * replaces the frame's content and is added to the back stack under that key, so back returns
     * to the parent screen and onBackStackChanged refreshes the title. Returning true tells the
     * preference library the navigation was handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
        Logger2.debug("onPreferenceStartScreen: preferenceScreen %s", preferenceScreen.getTitle());

        FragmentTransaction moveToPreferencesFrag = getSupportFragmentManager().beginTransaction();
        final Fragment frag = new SettingsFragment();
        final Bundle args = new Bundle();
        // The screen key serves as root argument, fragment tag and back stack name, so a screen
        // without a key gives null for all three.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        frag.setArguments(args);
        moveToPreferencesFrag.replace(binding.frame.getId(), frag, preferenceScreen.getKey());
        moveToPreferencesFrag.addToBackStack(preferenceScreen.getKey());
        moveToPreferencesFrag.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        moveToPreferencesFrag.setCustomAnimations(AttrIds.enterAnim, AttrIds.exitAnim, AttrIds.enterAnim, AttrIds.exitAnim);
        moveToPreferencesFrag.commit();
        return true;
    }
}
