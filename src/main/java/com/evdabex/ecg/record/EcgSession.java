package com.evdabex.ecg.record;

import android.content.Context;

import com.evdabex.aliveecg.AppPreferencesActivity;

import device.LeadsConfig;

/**
 * The recording settings that outlive one recording: the lead configuration last recorded with
 * and the classifier version to analyse with, both kept in the default preferences.
 */
public class EcgSession {

    private static final String KEY_LEADS_CONFIG = "leads_config";
    /** Read by the classifier runners when they pick a classifier. */
    private static final String KEY_CLASSIFIER = "recording_classifier";

    Context context;

    /**
     * The stored lead configuration; SINGLE when none was stored.
     */
    public LeadsConfig getLeadsConfig() {
        String name = AppPreferencesActivity.getDefaultPrefs().getString(KEY_LEADS_CONFIG, LeadsConfig.SINGLE.name());
        try {
            return LeadsConfig.valueOf(name);
        } catch (IllegalArgumentException e) {
            return LeadsConfig.SINGLE;
        }
    }

    public void setLeadsConfig(LeadsConfig leadsConfig) {
        AppPreferencesActivity.getDefaultPrefs().edit().putString(KEY_LEADS_CONFIG, leadsConfig.name()).apply();
    }

    /**
     * Chooses the classifier by its name, such as "KardiaAI v2".
     */
    public void setVersionLabel(String versionLabel) {
        AppPreferencesActivity.getDefaultPrefs().edit().putString(KEY_CLASSIFIER, versionLabel).apply();
    }
}
