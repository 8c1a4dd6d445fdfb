/*
 * Drives the EKG device onboarding screen as a state holder. Callers pick a device through
 * selectDevice or chooseKdm, and each path may write the chosen device to preferences before
 * posting the next OnboardingStep to the step LiveData, which starts at SHOW_CHOOSE_DEVICE. The
 * step depends on stored preference milestones and the loaded user profile, so the same device can
 * lead to a setup screen or straight to DEVICE_CHOSEN. Prompt and selected device are separate
 * LiveData the UI observes, and setValue must be called on the main thread.
 */
package com.evdabex.onboarding;

import app.model.PairedDeviceEntity;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import analytics.CommonDatabaseHelper;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.ecg.record.ConsumerRecordHelper;

import logging.Logger2;

import device.DeviceType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EkgDeviceOnboardingViewModel extends ViewModel {

    /**
     * Posted only through setPrompt; none of the step logic here sets a prompt.
     */
    public enum OnboardingPrompt {
        AUDIO_PERMISSION,
        WHAT_AN_EKG
    }

    public enum OnboardingStep {
        SHOW_CHOOSE_DEVICE,
        SHOW_TRIANGLE_WELCOME,
        SHOW_TRIANGLE_SETUP,
        SHOW_KDM_ONBOARDING,
        USER_CANCEL,
        DEVICE_CHOSEN,
        SHOW_KARDIA_CARD_CODE_ENTRY,
        SHOW_KARDIA_CARD_BLUETOOTH_SETUP,
    }

    /**
     * Starts at SHOW_CHOOSE_DEVICE so observers get a step before any call; selectedDevice and
     * prompt start with no value.
     */
    private final MutableLiveData<OnboardingStep> step = new MutableLiveData<>(OnboardingStep.SHOW_CHOOSE_DEVICE);
    private final MutableLiveData<DeviceType> selectedDevice = new MutableLiveData<>();
    private final MutableLiveData<OnboardingPrompt> prompt = new MutableLiveData<>();

    /**
     * Builds a paired-device record with empty strings and null for the other arguments and
     * inserts it with the flag true; only the KDM paths call this, so TRIANGLE, CARD and TRIPOD
     * choices add no record here.
     */
    private void openDeviceSession(DeviceType device) {
        PairedDeviceEntity deviceEntity = ConsumerRecordHelper.INSTANCE.createRecord(device, "", "", null);
        CommonDatabaseHelper.INSTANCE.insertPairedDevice(deviceEntity, true);
    }

    private void setStep(OnboardingStep step) {
        this.step.setValue(step);
    }

    /**
     * Builds a new unmodifiable list from the profile on each call: KDM and TRIANGLE always, plus
     * CARD when one of the four plan checks passes and kardiaCardEnabled is set, or whenever
     * isDivorced is true. Example: a basic user with the flag off gets two entries.
     */
    public List<DeviceType> getSupportedDevices() {
        final UserProfile userProfile = UserProfile.load();
        if (((userProfile.isBasic() || userProfile.isKardiaCare() || userProfile.isKardiaCarePlus() || userProfile.isKardiaCarePlusHigherTier()) && userProfile.kardiaCardEnabled) ||
                userProfile.isDivorced()) {
            return Collections.unmodifiableList(Arrays.asList(DeviceType.KDM, DeviceType.TRIANGLE, DeviceType.CARD));
        }
        return Collections.unmodifiableList(Arrays.asList(DeviceType.KDM, DeviceType.TRIANGLE));
    }

    public LiveData<DeviceType> getSelectedDevice() {
        return selectedDevice;
    }

    public void cancelOnboarding() {
        setStep(OnboardingStep.USER_CANCEL);
    }

    public void chooseKdm() {
        // The welcomed flag is written before the device is recorded, so a later selectDevice(KDM)
        // takes the direct DEVICE_CHOSEN branch instead of SHOW_KDM_ONBOARDING.
        AppPreferencesActivity.getDefaultPrefs().edit().putBoolean("kardia_welcomed", true).apply();
        DeviceType kdm = DeviceType.KDM;
        AppPreferencesActivity.setDebugEkgDevice(kdm);
        openDeviceSession(kdm);
        selectedDevice.setValue(kdm);
        setStep(OnboardingStep.DEVICE_CHOSEN);
    }

    public LiveData<OnboardingPrompt> getPrompt() {
        return prompt;
    }

    /**
     * Posts the raw device first, and some branches then overwrite it. A device with no case
     * leaves the step unchanged. A null device throws NullPointerException at the switch after
     * selectedDevice has already been set.
     */
    public void selectDevice(DeviceType device) {
        selectedDevice.setValue(device);

        switch (device) {
            case UNSPECIFIED:
                setStep(OnboardingStep.SHOW_CHOOSE_DEVICE);
                break;
            // SAKURA_ONE logs and continues into the KDM case, which rewrites selectedDevice to
            // KDM only on the welcomed path; when not welcomed, selectedDevice stays SAKURA_ONE.
            case SAKURA_ONE: {
                Logger2.warn("User selected SAKURA_ONE, but this option should not be shown in UI.  Defaulting to KDM");
                // fall through
            }
            case KDM: {
                if (AppPreferencesActivity.isKardiaWelcomed()) {
                    selectedDevice.setValue(DeviceType.KDM);
                    AppPreferencesActivity.setDebugEkgDevice(DeviceType.KDM);
                    openDeviceSession(DeviceType.KDM);
                    setStep(OnboardingStep.DEVICE_CHOSEN);
                } else {
                    setStep(OnboardingStep.SHOW_KDM_ONBOARDING);
                }
                break;
            }
            case TRIANGLE: {
                // Milestone 2 goes straight to DEVICE_CHOSEN, 1 to setup, and any other value to
                // the welcome screen; no paired-device record is created.
                if (AppPreferencesActivity.getOnboardingMilestone() == 2) {
                    AppPreferencesActivity.setDebugEkgDevice(DeviceType.TRIANGLE);
                    setStep(OnboardingStep.DEVICE_CHOSEN);
                } else if (AppPreferencesActivity.getOnboardingMilestone() == 1) {
                    setStep(OnboardingStep.SHOW_TRIANGLE_SETUP);
                } else {
                    setStep(OnboardingStep.SHOW_TRIANGLE_WELCOME);
                }
                break;
            }
            case CARD: {
                UserProfile userProfile = UserProfile.load();
                // This check is narrower than getSupportedDevices. A basic user can
                // see CARD there, yet lands in code entry here.
                if (userProfile.isKardiaCare() || userProfile.isKardiaCarePlus() || userProfile.isKardiaCarePlusHigherTier() || userProfile.isDivorced()) {
                    selectedDevice.setValue(DeviceType.CARD);
                    AppPreferencesActivity.setDebugEkgDevice(DeviceType.CARD);
                    // Only Bluetooth milestone 4 skips setup; any other value shows the Bluetooth
                    // setup step.
                    if (AppPreferencesActivity.getKardiaCardBluetoothOnboardingMilestone() == 4) {
                        setStep(OnboardingStep.DEVICE_CHOSEN);
                    } else {
                        setStep(OnboardingStep.SHOW_KARDIA_CARD_BLUETOOTH_SETUP);
                    }
                } else {
                    // Profiles that fail the check post UNSPECIFIED rather than CARD, so observers
                    // never see CARD on this path.
                    selectedDevice.setValue(DeviceType.UNSPECIFIED);
                    setStep(OnboardingStep.SHOW_KARDIA_CARD_CODE_ENTRY);
                }

                break;
            }
            case TRIPOD: {
                AppPreferencesActivity.setDebugEkgDevice(DeviceType.TRIPOD);
                setStep(OnboardingStep.DEVICE_CHOSEN);
                break;
            }
        }
    }

    /**
     * Uses the same condition as checkDeviceSetup: milestone 2 and a paired address that is
     * neither null nor empty. This method sends the user to the triangle welcome, while
     * checkDeviceSetup posts DEVICE_CHOSEN; neither one changes selectedDevice.
     */
    public void checkTriangleSetup() {
        if (AppPreferencesActivity.getOnboardingMilestone() == 2 &&
                !TextUtils.isEmpty(AppPreferencesActivity.getPairedTriangleAddressFromApp())) {
            setStep(OnboardingStep.SHOW_TRIANGLE_WELCOME);
        } else {
            setStep(OnboardingStep.SHOW_CHOOSE_DEVICE);
        }
    }

    public void checkDeviceSetup() {
        if (AppPreferencesActivity.getOnboardingMilestone() == 2 &&
                !TextUtils.isEmpty(AppPreferencesActivity.getPairedTriangleAddressFromApp())) {
            setStep(OnboardingStep.DEVICE_CHOSEN);
        } else {
            setStep(OnboardingStep.SHOW_CHOOSE_DEVICE);
        }
    }

    public LiveData<OnboardingStep> getStep() {
        return step;
    }

    public void setPrompt(OnboardingPrompt prompt) {
        this.prompt.setValue(prompt);
    }
}
