/*
 * Shows the app settings screen from a preference resource and keeps it in step with stored
 * values. onCreatePreferences builds the screen, or only its "gdpr_compliance" subscreen when an
 * argument flag is set, and wires the two view models. Between onResume and onPause the fragment
 * listens to the default shared preferences, and each change goes to onSharedPreferenceChanged,
 * which refreshes summaries and acts per key: rescheduling reminders, saving consent or posting
 * settings through the view model. The view model's settingsUpdated result comes back through
 * onStorageConsentResult, which closes the progress dialog and recomputes the advanced detection
 * switch. When code toggles a switch itself, it first detaches the listener so that the write does
 * not trigger onSharedPreferenceChanged again.
 */
package com.evdabex.aliveecg;

import app.attrs.StringIds;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import styles.AlertIconStyle;
import app.dialog.AlertDialogFragment;
import app.dialog2.ActionDialogFragment2;
import app.dialog2.MessageDialog2;
import app.dialog2.ProgressDialog2;
import app.alrirex.BasicTourNavigation;
import app.reminder.ReminderType;

import analytics.AiVersionResolver;
import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;

import com.evdabex.aliveecg.bluetooth.IxdadexDeviceManager;
import com.evdabex.aliveecg.deeplink.DeeplinkRouter;
import com.evdabex.aliveecg.deeplink.KardiaDeeplink;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.CarePlanLearnMoreActivity;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.InnerCircleLearnMoreActivity;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.KardiaCardLearnAboutActivity;
import com.evdabex.aliveecg.kardiav2.viewmodel.AppPreferenceViewModel;
import com.evdabex.aliveecg.prefs.TimeOfDayPreference;
import com.evdabex.data.models.AccountType;
import com.evdabex.data.models.UserSettings;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.SyncManager;

import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;

/**
 * The fragment handles two kinds of event: stored preference changes, which it hears only while
 * registered between onResume and onPause, and preference clicks, which go through
 * onPreferenceTreeClick.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, PreferenceManager.OnPreferenceTreeClickListener {

    /**
     * The default preferences for the activity are held here, and the field is null until the
     * first onResume. setPreferenceSilently checks for null, but updateAdvancedDetection uses it
     * without a check, so that method must run after onResume.
     */
    private SharedPreferences prefs;

    /**
     * Assigned in onCreatePreferences and used to post changed settings. Its settingsUpdated value
     * is observed by onStorageConsentResult.
     */
    private MainActivityViewModel vm;
    /**
     * Supplies the clinician consent value observed by onClinicianReviewConsent and receives
     * compliance updates from saveClinicianReviewConsent.
     */
    private AppPreferenceViewModel appPreferenceViewModel;
    /**
     * Holds the storage consent dialog while it is open, and is null otherwise.
     * showEkgStorageDialog returns early while it is set, so only one such dialog exists at a
     * time, and the dismiss listener clears it.
     */
    private Dialog consentDialog;

    /**
     * removeDebugPreferences removes these keys from each group it is given, but only when crash
     * reporting is off.
     */
    private static final String[] DEBUG_PREF_KEYS = {"recording_debug", "noise_detector", "debug_device_lock_settings",
            "debug_steth_settings"};

    /**
     * Loaded once when the fragment is constructed and read by updateAdvancedDetection and
     * onCreatePreferences. The other methods that need a profile load a fresh one on each call.
     */
    private UserProfile userProfile = new UserProfile().load2();


    /**
     * Gives the anonymous dialog listener in showDetectionWarningDialog a way to start a save. A
     * false argument makes saveDetectionVersion post "KAIv1".
     */
    static void updateDetectionVersion(SettingsFragment instance, boolean save) {
        instance.saveDetectionVersion(save);
    }

    /**
     * Only a non-null value is written. It goes to the stored "clinician_review_consent" flag and
     * is then passed on as compliance. This runs when the checkbox itself changes.
     */
    private void saveClinicianReviewConsent(Boolean isChecked) {
        if (isChecked != null) {
            AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("clinician_review_consent", isChecked).apply();
            appPreferenceViewModel.updateCompliance(isChecked);
        }
    }

    /**
     * The child fragment manager is touched only while the fragment is attached, because the
     * settings result can arrive after the view or the activity is gone.
     */
    private void dismissProgressDialog() {
        if (isFragmentAttached()) {
            ProgressDialog2.Companion.dismiss(getChildFragmentManager(), "ProgressDialog");
        }
    }

    /**
     * Returns true only when a view exists and the activity is present and not finishing. Any
     * exception thrown during the check is treated as detached.
     */
    private boolean isFragmentAttached() {
        try {
            return getView() != null && getActivity() != null && !getActivity().isFinishing();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Negative button of the storage dialog: it turns the switch off and writes the two storage
     * flags as opposites. commit writes synchronously, so both values are stored before the dialog
     * closes.
     */
    private static void disableEkgStorage(SwitchPreference instance, DialogInterface dialog, int which) {
        instance.setChecked(false);
        instance.getSharedPreferences().edit().putBoolean("enable_ekg_storage", false).commit();
        instance.getSharedPreferences().edit().putBoolean("disable_ekg_storage", true).commit();
    }

    /**
     * Positive button: it turns the switch back on, writes both flags as opposites, and then pops
     * the parent fragment manager's back stack. The setChecked(true) write reaches
     * onSharedPreferenceChanged, but because the new value is on, no dialog is reopened.
     */
    private void enableEkgStorage(SwitchPreference instance, DialogInterface dialog, int which) {
        instance.setChecked(true);
        instance.getSharedPreferences().edit().putBoolean("enable_ekg_storage", true).commit();
        instance.getSharedPreferences().edit().putBoolean("disable_ekg_storage", false).commit();
        getParentFragmentManager().popBackStack();
    }

    /**
     * Called on any dismissal. Clearing the field lets a later switch-off show the dialog again.
     */
    private void clearConsentDialog(DialogInterface dialog) {
        this.consentDialog = null;
    }

    /**
     * Handles the view model's settings result. On success the detection switch is derived again
     * from the updated settings; on failure an error dialog is shown instead.
     */
    private void onStorageConsentResult(Boolean isSuccess) {
        dismissProgressDialog();
        if (isSuccess) {
            updateAdvancedDetection();
        } else {
            AppUtils.showErrorDialog(getActivity(), getString(StringResources.settingsUpdateError), null);
        }
    }

    /**
     * Supplier for AppUtils.mapToStrings that gives an empty array sized to the number of entries.
     */
    private static String[] createEntriesArray(MultiSelectListPreference instance) throws Exception {
        return new String[instance.getEntries().length];
    }

    /**
     * Same as the supplier above, sized to the number of entry values.
     */
    private static String[] createEntryValuesArray(MultiSelectListPreference instance) throws Exception {
        return new String[instance.getEntryValues().length];
    }

    /**
     * Observer for the view model's consent value. It ticks the checkbox and stores the flag but
     * does not call updateCompliance itself. If the listener is registered and the value changes,
     * setChecked writes the key, and onSharedPreferenceChanged then runs
     * saveClinicianReviewConsent.
     */
    private void onClinicianReviewConsent(Boolean isChecked) {
        if (isChecked != null) {
            setClinicianConsentChecked(isChecked);
            AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("clinician_review_consent", isChecked).apply();
        }
    }

    /**
     * Stores the toggle locally and writes it as "true" or "false" into the auto CR setting. The
     * setting is marked dirty, saved to the profile and posted through the view model as a
     * one-item list.
     */
    private void saveAutoCrToggle(boolean isChecked) {
        AppPreferencesActivity.setBooleanSetting("save_auto_cr_toggle", isChecked);
        UserSettings autoCrSettings = UserProfile.getAutoCrSettings();
        autoCrSettings.setValue(String.valueOf(isChecked));
        autoCrSettings.setDirty(true);
        List<UserSettings> postItems = new ArrayList<>();
        postItems.add(autoCrSettings);
        UserProfile.saveAutoCrSettings(autoCrSettings);
        vm.postSettings(postItems);
    }

    /**
     * Observation is bound to this fragment's lifecycle, so updates stop when the fragment is
     * destroyed.
     */
    private void observeClinicianConsent() {
        // update clinician consent prefs ui on state change
        appPreferenceViewModel.getPreference().observe(this, this::onClinicianReviewConsent);
    }

    /**
     * Sets a summary from the current value according to the preference type. A null or
     * unrecognised preference matches no branch and is only logged.
     */
    private void setSummaryToValue(Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // For mains_filter with value "0", the entry is set without a null check. Any other
            // mains_filter value falls through to the generic entry branch below.
            if (listPreference.getKey().contentEquals("mains_filter") && listPreference.getValue().equalsIgnoreCase("0")) {
                preference.setSummary(listPreference.getEntry());
            } else if (listPreference.getKey().contentEquals("recording_duration")) {
                // Example: if the stored value differs from the default duration's value, the
                // summary becomes the entry, a blank line, and then the warning text. If it
                // matches the default, only the entry is shown.
                StringBuilder builder = new StringBuilder();
                builder.append(listPreference.getEntry());
                HashMap<String, String> durationMap = AppUtils.buildDurationMap(AppUtils.durationValues,
                        AppUtils.durationLabels);
                // If the selected duration is not the default one, show warning
                if (!listPreference.getValue().equals(durationMap.get(AppUtils.defaultDurationKey))) {
                    builder.append("\n");
                    builder.append("\n");
                    builder.append(getString(StringResources.durationWarning));
                }
                preference.setSummary(builder);
            } else if (listPreference.getKey().contentEquals("units")) {
                preference.setSummary(new StringBuilder().append(listPreference.getEntry()));
            } else if (listPreference.getEntry() != null) {
                preference.setSummary(listPreference.getEntry());
            }
        } else if (preference instanceof EditTextPreference) {
            preference.setSummary(((EditTextPreference) preference).getText());
        } else if (preference instanceof MultiSelectListPreference) {
            MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
            StringBuilder builder = new StringBuilder();

            // The selected values are read from the stored string set (an empty set if there is
            // none), not from the preference object.
            Set<String> values = prefs.getStringSet(multiSelectListPreference.getKey(), new HashSet<>());

            String[] entries = AppUtils.mapToStrings(multiSelectListPreference.getEntries(),
                    () -> createEntriesArray(multiSelectListPreference),
                    CharSequence::toString);
            String[] entryValues = AppUtils.mapToStrings(multiSelectListPreference.getEntryValues(),
                    () -> createEntryValuesArray(multiSelectListPreference),
                    CharSequence::toString);

            // Entries and values are paired by index, so the values array needs at least as many
            // items as the entries. Each selected entry is followed by a space, so selecting A and
            // C gives "A C ".
            for (int i = 0; i < entries.length; i++) {
                String entry = entries[i];
                String value = entryValues[i];
                if (values.contains(value)) {
                    builder.append(entry).append(" ");
                }
            }

            multiSelectListPreference.setSummary(builder.toString());
        } else if (preference instanceof TimeOfDayPreference) {
            TimeOfDayPreference todp = (TimeOfDayPreference) preference;
            // The stored value is in milliseconds since midnight. For example, 30600000 is 08:30,
            // which is printed with the 24-hour or 12-hour formatter according to the device
            // setting.
            LocalTime localTime = LocalTime.fromMillisOfDay(todp.getMillisOfDay());
            DateTimeFormatter formatter =
                    DateFormat.is24HourFormat(getActivity()) ?
                            TimeOfDayPreference.TIME_FORMAT_24H : TimeOfDayPreference.TIME_FORMAT_12H;
            todp.setSummary(formatter.print(localTime));
        } else {
            Logger2.warn("setSummaryToValue could not handle preference %s", preference);
        }
    }

    /**
     * With a validated network, a progress dialog opens and the chosen algorithm value is posted;
     * onStorageConsentResult later closes the dialog. Without a network nothing is posted: the
     * switch is silently set back to the opposite of the request and a no-network dialog is shown.
     */
    private void saveDetectionVersion(boolean save) {
        if (AliveECGApp.isNetworkValidated()) {
            showProgressDialog();
            UserSettings aiSettings = UserProfile.getAlgorithmSettings();
            // true selects "KAIv2" and false selects "KAIv1". The value is written onto the
            // profile's algorithm setting object before the post.
            aiSettings.setValue(save ? "KAIv2" : "KAIv1");
            List<UserSettings> postItems = new ArrayList<>();
            postItems.add(aiSettings);
            vm.postSettings(postItems);
        } else {
            // The revert is made silently so that it does not reach onSharedPreferenceChanged and
            // start another save.
            setPreferenceSilently((SwitchPreference) getPreferenceManager().findPreference("advanced_detection"), !save);
            showNoNetworkDialog();
        }
    }

    /**
     * Assumes the current screen contains "advanced_detection_info".
     */
    private void setAdvancedDetectionInfoVisible(boolean visible) {
        getPreferenceManager().findPreference("advanced_detection_info").setVisible(visible);
    }

    private void showNoNetworkDialog() {
        DialogFragment fragment = new ActionDialogFragment2();
        fragment.setCancelable(true);
        fragment.show(getChildFragmentManager(), "No Network Connection");
    }

    /**
     * The tag "ProgressDialog" must match the tag that dismissProgressDialog uses to close this
     * dialog.
     */
    private void showProgressDialog() {
        ProgressDialog2.Companion.show(getChildFragmentManager(), getString(StringResources.progressMessage),
                "ProgressDialog");
    }

    /**
     * The entry is visible exactly when the device manager reports that auto sync is available.
     * refreshPreferences calls this only after that check has passed, so there it always shows the
     * entry. The key is assumed to exist in the group.
     */
    private void updateBpAutoSync(PreferenceGroup prefsPart) {
        Preference preferenceGroup = prefsPart.findPreference("bp_auto_sync");
        if (IxdadexDeviceManager.getInstance().isAutoSyncAvailable()) {
            preferenceGroup.setVisible(true);
        } else {
            preferenceGroup.setVisible(false);
        }
    }

    /**
     * Hides the whole group when the profile country is not accepted by AppUtils.isGdprCountry.
     * Otherwise the group is shown, and the consent checkbox is hidden if the profile lacks
     * clinicianReviewCompliance. Nothing here sets the checkbox visible again.
     */
    private void updateGdprPreferences(PreferenceGroup gdprPreferences) {
        UserProfile userProfile = new UserProfile().load2();

        if (!AppUtils.isGdprCountry(userProfile.country)) {
            gdprPreferences.setVisible(false);
        } else {
            gdprPreferences.setVisible(true);
            CheckBoxPreference consentPreference = (CheckBoxPreference) getPreferenceManager()
                    .findPreference("clinician_review_consent");
            if (!userProfile.clinicianReviewCompliance) {
                consentPreference.setVisible(false);
            }
        }
    }

    /**
     * The null check lets this run on screens that have no consent checkbox, such as a subscreen.
     */
    private void setClinicianConsentChecked(boolean isChecked) {
        CheckBoxPreference consentPreference = (CheckBoxPreference) getPreferenceManager()
                .findPreference("clinician_review_consent");
        if (consentPreference != null) {
            consentPreference.setChecked(isChecked);
        }
    }

    /**
     * Refreshes the summaries of the listed EKG keys. A key missing from the group passes null to
     * setSummaryToValue, which only logs it.
     */
    private void updateEkgSummaries(PreferenceGroup ekgPrefs) {
        Preference duration = ekgPrefs.findPreference("recording_duration");
        setSummaryToValue(duration);

        Preference mains_filter = ekgPrefs.findPreference("mains_filter");
        setSummaryToValue(mains_filter);

        Preference paper_size_2 = ekgPrefs.findPreference("paper_size_2");
        setSummaryToValue(paper_size_2);

        Preference ekg_preview_filter = ekgPrefs.findPreference("ekg_preview_filter");
        setSummaryToValue(ekg_preview_filter);

        Preference debug_ekg_device = ekgPrefs.findPreference("debug_ekg_device");
        setSummaryToValue(debug_ekg_device);

        // set advanced detection version text from stored value
        Preference kardia_alg = ekgPrefs.findPreference("advanced_detection");
        setSummaryToValue(kardia_alg);
    }

    /**
     * When prefs is still null, meaning before the first onResume, the switch is left unchanged.
     */
    private void setPreferenceSilently(SwitchPreference advanceDetectionPref, boolean toggleState) {
        if (prefs != null) {
            // unregister the OnSharedPreferenceListener to temporarily avoid infinite recursion
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            advanceDetectionPref.setChecked(toggleState);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    private void updateUnitsSummary(PreferenceGroup unitsPrefs) {
        Preference units = unitsPrefs.findPreference("units");
        setSummaryToValue(units);
    }

    /**
     * Chooses the message by account type. BASIC is used when there is no plan status or when the
     * type is none of those listed, and GRANDFATHER_PPP shares the PPP text.
     */
    void showEkgStorageDialog(SwitchPreference instance) {

        if (consentDialog != null) {
            return;
        }

        UserProfile loadedProfile = new UserProfile().load2();
        AccountType accountType = loadedProfile.getPlanStatus() != null ? loadedProfile.getPlanStatus().getAccountType() : AccountType.BASIC;
        int gdprStringId;

        if (accountType == AccountType.BASIC) {
            gdprStringId = StringResources.ekgStorageBasic;
        } else if (accountType == AccountType.PPP ||
                accountType == AccountType.GRANDFATHER_PPP) {
            gdprStringId = StringResources.ekgStoragePremium;
        } else if (accountType == AccountType.KARDIA_CARE) {
            gdprStringId = StringResources.ekgStorageKardiaCare;
        } else if (accountType == AccountType.KARDIA_PRO) {
            gdprStringId = StringResources.ekgStorageKardiaPro;
        } else {
            gdprStringId = StringResources.ekgStorageBasic;
        }

        // Cancel keeps storage off and OK turns it back on. Both handlers work on the switch that
        // was passed in.
        Dialog.OnClickListener cancel = (dialog, which) -> disableEkgStorage(instance, dialog, which);
        Dialog.OnClickListener ok = (dialog, which) -> enableEkgStorage(instance, dialog, which);

        this.consentDialog = MessageDialog2.createWithTwoButtons(getActivity(),
                StringResources.ekgStorageTitle, gdprStringId, AlertIconStyle.storageDialogStyle,
                DrawableResources.storageDialogIcon,
                StringResources.ekgStorageNegative, cancel, StringResources.ekgStoragePositive, ok);
        // Clearing the field on dismissal, rather than only in the button handlers, also covers
        // any other way the dialog is closed.
        consentDialog.setOnDismissListener(dialog -> clearConsentDialog(dialog));
        consentDialog.show();
    }

    /**
     * Remove debug-only preferences from the group unless LoggingConfig.crashReportingEnabled is set.
     */
    public void removeDebugPreferences(PreferenceGroup group) {
        // Keys that the group does not contain are skipped.
        if (!LoggingConfig.crashReportingEnabled) {
            for (String key : DEBUG_PREF_KEYS) {
                Preference pref = group.findPreference(key);
                if (pref != null) {
                    group.removePreference(pref);
                }
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey().equals(AnalyticsTracker.needHelpTutorialKey)) {
            UserProfile userProfile = new UserProfile().load2();

            // Plan checks run in order and the first match decides. Only the deeplink branch also
            // finishes the activity, and only the basic tour refreshes the care plan tasks.
            if(userProfile.isNiterraPlan()) {
                BasicTourNavigation.startNiterraTour(requireContext(), BasicTourNavigation.LaunchLocation.SETTINGS);
                return true;
            }

            else if (userProfile.isKardiaCare() || userProfile.isKardiaCarePlusHigherTier()) {
                BasicTourNavigation.startKcTour(requireContext(), BasicTourNavigation.LaunchLocation.SETTINGS);
            } else {
                if (userProfile.isKardiaCarePlus()) {
                    DeeplinkRouter.INSTANCE.launchDeeplink(requireContext(), new KardiaDeeplink.KardiaHomeScreenKardiaPlusTutorials());
                    requireActivity().finish();
                } else {
                    BasicTourNavigation.startBasicTour(requireContext(), BasicTourNavigation.LaunchLocation.SETTINGS);
                    AnalyticsTracker.refreshCarePlanTasks(AnalyticsTracker.settingsTutorialsName);
                }
            }

            return true;
        }

        if (preference.getKey().equals("learn_about_ekgs")) {
            Intent intent = new Intent(getContext(), KardiaCardLearnAboutActivity.class);
            intent.putExtra("IS_FROM_SETTING", true);
            startActivity(intent);
            return true;
        }

        if (preference.getKey().equals("what_is_care_plan")) {
            // Started from the application context, which is not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed to launch it.
            Intent intent = new Intent(AliveECGApp.getAppContext(), CarePlanLearnMoreActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AliveECGApp.getAppContext().startActivity(intent);
            return true;
        }

        if (preference.getKey().equals("what_is_inner_circle")) {
            Intent intent = new Intent(AliveECGApp.getAppContext(), InnerCircleLearnMoreActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AliveECGApp.getAppContext().startActivity(intent);
            return true;
        }

        if (preference.getKey().equals("inversion_detection")) {
            // By the time of the click the switch already holds its new state, and that state is
            // copied into the separate inversion setting.
            SwitchPreference inversionDetectionPreference = (SwitchPreference) getPreferenceManager()
                    .findPreference("inversion_detection");
            AppPreferencesActivity.setInversionDetection(AliveECGApp.getInstance().getApplicationContext(),
                    inversionDetectionPreference.isChecked());
            return true;
        }
        return false;
    }


    /**
     * Does nothing when detached. Only the positive button acts, by posting "KAIv1". The other
     * buttons leave the switch on, as onSharedPreferenceChanged silently set it before opening
     * this dialog.
     */
    public void showDetectionWarningDialog() {
        if (!isFragmentAttached()) {
            return;
        }

        AlertDialogFragment dialog = new AlertDialogFragment(getActivity(),
                AlertDialogFragment.ErrorDialogStyle.STANDARD,
                AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK, getString(StringResources.detectionWarningTitle),
                getString(StringResources.detectionWarningMessage), Gravity.CENTER, AlertIconStyle.warningDialogStyle,
                StringIds.warningDialogPrimary, DrawableResources.warningDialogIcon,
                StringIds.warningDialogSecondary, getString(StringResources.detectionWarningPositive),
                getString(StringResources.detectionWarningNegative), "",
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View v) {
                        updateDetectionVersion(SettingsFragment.this, false);
                    }

                    @Override
                    public void onNeutral(View v) {
                    }

                    @Override
                    public void onNegative(View v) {
                    }

                    @Override
                    public void onBackPressed() {
                    }
                });

        dialog.show(getChildFragmentManager(), "MODAL");
    }

    /**
     * Runs only on screens that contain the "gdpr_compliance" group.
     */
    void applyGdprPreferences() {
        if (findPreference("gdpr_compliance") != null) {
            updateGdprPreferences((PreferenceGroup) findPreference("gdpr_compliance"));
        }
    }

    /**
     * Falls back to the settings title resource when the screen has no title of its own.
     */
    public void updateTitle() {
        CharSequence title = getPreferenceScreen().getTitle();
        if (TextUtils.isEmpty(title)) {
            getActivity().setTitle(StringResources.settingsTitle);
        } else {
            getActivity().setTitle(title);
        }
    }

    /**
     * Derives the detection switch from the profile and the stored algorithm setting with the
     * listener detached, so the setChecked calls below do not loop back through
     * onSharedPreferenceChanged. Requires prefs to be set.
     */
    void updateAdvancedDetection() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (findPreference("advanced_detection") != null) {
            SwitchPreference advanceDetectionPref = (SwitchPreference) getPreferenceManager()
                    .findPreference("advanced_detection");

            UserSettings aiSettings = UserProfile.getAlgorithmSettings();
            AiVersionResolver aiVersionResolver = new AiVersionResolver(userProfile.aiv2,
                    userProfile.kproAlgorithm,
                    userProfile.getLockStatusV2(),
                    aiSettings.getValue(),
                    userProfile.getPlanStatus() != null ? userProfile.getPlanStatus().getAccountType() : AccountType.BASIC);

            // The resolver returns a state code. Each case below sets the checked state, enabled
            // state, title and info visibility.
            int visibility_state = aiVersionResolver.resolveVersion();

            // The info entry is hidden at the start of every pass, and only codes 8 and 9 show it
            // again.
            setAdvancedDetectionInfoVisible(false);
            // state codes returned by AiVersionResolver.resolveVersion()
            switch (visibility_state) {
                // Code 1 enables the switch and leaves its checked state as stored.
                case 1:
                    advanceDetectionPref.setEnabled(true);
                    break;
                case 2:
                    advanceDetectionPref.setChecked(true);
                    advanceDetectionPref.setEnabled(true);
                    break;
                case 3:
                    advanceDetectionPref.setChecked(false);
                    advanceDetectionPref.setEnabled(true);
                    break;
                // Code 4 only hides the switch; its checked and enabled state stay as they were.
                case 4:
                    advanceDetectionPref.setVisible(false);
                    break;
                case 5:
                    advanceDetectionPref.setTitle(PreferenceStrings.advancedDetectionLockedTitle);
                    advanceDetectionPref.setEnabled(false);
                    break;
                case 6:
                    advanceDetectionPref.setTitle(PreferenceStrings.advancedDetectionLockedTitle);
                    advanceDetectionPref.setChecked(false);
                    advanceDetectionPref.setEnabled(false);
                    break;
                case 7:
                    advanceDetectionPref.setTitle(PreferenceStrings.advancedDetectionLockedTitle);
                    advanceDetectionPref.setChecked(true);
                    advanceDetectionPref.setEnabled(false);
                    break;
                case 8:
                    advanceDetectionPref.setTitle(PreferenceStrings.advancedDetectionLockedTitle);
                    advanceDetectionPref.setChecked(false);
                    advanceDetectionPref.setEnabled(false);
                    setAdvancedDetectionInfoVisible(true);
                    break;
                case 9:
                    advanceDetectionPref.setTitle(PreferenceStrings.advancedDetectionLockedTitle);
                    advanceDetectionPref.setChecked(true);
                    advanceDetectionPref.setEnabled(false);
                    setAdvancedDetectionInfoVisible(true);
                    break;
                // Any unlisted code leaves the switch off and disabled.
                default:
                    advanceDetectionPref.setEnabled(false);
                    advanceDetectionPref.setChecked(false);
                    break;
            }
        }
        // Re-registered even when the switch is absent, which keeps it paired with the unregister
        // above.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Runs on resume and after every stored change. Debug groups are shown according to
     * LoggingConfig.crashReportingEnabled, and summaries and the inversion switch are reloaded
     * from storage.
     */
    void refreshPreferences() {
        PreferenceGroup dlsPrefs = (PreferenceGroup) findPreference("debug_device_lock_settings");
        if (dlsPrefs != null) {
            dlsPrefs.setVisible(LoggingConfig.crashReportingEnabled);
        }
        PreferenceGroup stethPrefs = (PreferenceGroup) findPreference("debug_steth_settings");
        if (stethPrefs != null) {
            stethPrefs.setVisible(LoggingConfig.crashReportingEnabled);
        }

        if (findPreference("ekg_prefs") != null) {
            PreferenceGroup ekgPrefs = (PreferenceGroup) findPreference("ekg_prefs");
            updateEkgSummaries(ekgPrefs);
            removeDebugPreferences(ekgPrefs);
        }
        if (findPreference("unit_prefs") != null) {
            PreferenceGroup unitsPrefs = (PreferenceGroup) findPreference("unit_prefs");
            updateUnitsSummary(unitsPrefs);
            removeDebugPreferences(unitsPrefs);
        }
        if (findPreference("bp_prefs") != null) {
            PreferenceGroup bpPrefs = (PreferenceGroup) findPreference("bp_prefs");
            if (IxdadexDeviceManager.getInstance().isAutoSyncAvailable()) {
                updateBpAutoSync(bpPrefs);
                // also hide debug-only prefs
                removeDebugPreferences(bpPrefs);
            } else {
                //remove from screen completely
                getPreferenceScreen().removePreference(getPreferenceManager().findPreference("bp_prefs"));
            }
        }
        SwitchPreference inversionDetectionPreference = (SwitchPreference) getPreferenceManager()
                .findPreference("inversion_detection");
        if (inversionDetectionPreference != null) {

            // The switch shows the separately stored inversion setting rather than its own key.
            inversionDetectionPreference.setChecked(AppPreferencesActivity
                    .isInversionDetectionEnabled(AliveECGApp.getInstance().getApplicationContext()));
        }
    }

    @Override
    public void onPause() {
        if (prefs != null) {
            // Stops reacting to stored changes while the fragment is not resumed.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on each resume, before updateAdvancedDetection, which relies on the field
        // being set.
        prefs = AppPreferencesActivity.getDefaultPrefsForContext(getActivity());
        updateAdvancedDetection();
        prefs.registerOnSharedPreferenceChangeListener(this);
        AppPreferencesActivity.updateMainsFrequency();
        refreshPreferences();
        updateTitle();
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every change, whatever its key, first refreshes summaries and visibility. Keys not
        // listed below need nothing more.
        refreshPreferences();

        switch (key) {
            // A change to a reminder's flag, days or time reschedules that type of reminder.
            case "bp_notification":
            case "bp_notification_days":
            case "bp_notification_time":
                AppPreferencesActivity.scheduleReminder(requireActivity(), ReminderType.BP);
                break;
            case "ekg_notification":
            case "ekg_notification_days":
            case "ekg_notification_time":
                AppPreferencesActivity.scheduleReminder(requireActivity(), ReminderType.EKG);
                break;
            case "weight_notification":
            case "weight_notification_days":
            case "weight_notification_time":
                AppPreferencesActivity.scheduleReminder(requireActivity(), ReminderType.WEIGHT);
                break;
            case "clinician_review_consent":
                // If the consent checkbox was modified,save the preference in appPreferences and call updateCompliance
                CheckBoxPreference clinicianConsentPref = (CheckBoxPreference) getPreferenceManager().findPreference("clinician_review_consent");
                if (clinicianConsentPref != null) {
                    saveClinicianReviewConsent(clinicianConsentPref.isChecked());
                }
                break;
            case "advanced_detection":
                // Turning the switch off does not take effect at once: the switch is silently set
                // back on and the warning dialog decides. Turning it on posts the new value right
                // away.
                boolean isDetectionPrefEnabled = prefs.getBoolean(key, false);
                if (!isDetectionPrefEnabled) {
                    setPreferenceSilently((SwitchPreference) getPreferenceManager().findPreference("advanced_detection"), true);
                    showDetectionWarningDialog();
                } else {
                    saveDetectionVersion(true);
                }
                break;
            case "enable_ekg_storage":
                // The disable flag is kept as the inverse of the enable flag on every change, and
                // only a change to off opens the consent dialog.
                AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("disable_ekg_storage", !AppPreferencesActivity.isEnableEkgStorage()).apply();
                boolean isEkgStorageEnabledNew = prefs.getBoolean(key, false);
                if (!isEkgStorageEnabledNew) {
                    showEkgStorageDialog((SwitchPreference) getPreferenceManager().findPreference("enable_ekg_storage"));
                }
                break;
            case "voice_recording":
                boolean voiceRecording = prefs.getBoolean("voice_recording", false);
                if (voiceRecording) {
                    AnalyticsTracker.trackEvent("Voice recording enabled");
                }
                break;
            case "automatic_cr":
                SwitchPreference autoCrPreference = (SwitchPreference) getPreferenceManager().findPreference("automatic_cr");
                // Assumes the automatic_cr switch exists on this screen.
                boolean isChecked = autoCrPreference.isChecked();
                saveAutoCrToggle(isChecked);
                break;
            case "units":
                AccountHelper accountHelper = AccountHelper.findAccount(AliveECGApp.getAppContext());
                // mark pending units change to sync to server
                UserProfile.unitsMetricPending = true;
                new UserProfile().load2().markDirty();
                if (accountHelper != null) {
                    SyncManager.getInstance().startSync();
                }
                break;
            case "mains_filter":
                AppPreferencesActivity.updateMainsFrequency();
                break;
        }
    }


    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // When the argument flag is true, the screen is rooted at the "gdpr_compliance" subscreen
        // instead of at rootKey.
        String preferenceKey = rootKey;
        //if the flag is set in the arguments, show the GDPR compliance screen
        if (getArguments() != null && getArguments().containsKey("ekg_storage_enable_popup")
                && getArguments().getBoolean("ekg_storage_enable_popup")) {
            preferenceKey = "gdpr_compliance";
        }
        setPreferencesFromResource(ResourceIdHolder.settingsId, preferenceKey);

        // Both view models are scoped to this fragment, and the observers registered below use the
        // fragment as their lifecycle owner.
        vm = new ViewModelProvider(this).get(MainActivityViewModel.class);
        appPreferenceViewModel = new ViewModelProvider(this).get(AppPreferenceViewModel.class);
        appPreferenceViewModel.loadSettings();
        observeClinicianConsent();

        // The view model's settings result is passed to onStorageConsentResult, which closes any
        // progress dialog and then either updates the detection switch or shows an error.
        vm.settingsUpdated.observe(this, this::onStorageConsentResult);

        // update the GDPR preferences visibility
        applyGdprPreferences();


        // Show auto CR settings for KardiaCare Plus and higher tiers
        if (userProfile.isKardiaCarePlusHigherTier()) {
            // Only for these tiers is the switch made visible and filled from the stored auto CR
            // setting.
            SwitchPreference autoCrPreference = (SwitchPreference) getPreferenceManager().findPreference("automatic_cr");

            if (autoCrPreference != null) {
                // populate autoCr toggle from autoCr userProfile setting
                UserSettings autoCrSettings = UserProfile.getAutoCrSettings();
                autoCrPreference.setVisible(true);
                // Boolean.parseBoolean accepts "true" in any letter case; any other value,
                // including null, leaves the switch off.
                autoCrPreference.setChecked(Boolean.parseBoolean(autoCrSettings.getValue()));
                // The local toggle copy is set to the same value as the profile setting, so both
                // start out in agreement.
                AppPreferencesActivity.setBooleanSetting("save_auto_cr_toggle", Boolean.parseBoolean(autoCrSettings.getValue()));
            }
        }
    }
}
