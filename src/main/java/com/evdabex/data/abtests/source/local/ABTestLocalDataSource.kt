/*
 * Stores A/B test campaigns in the app's shared preferences as a single Gson JSON string, with a
 * separate boolean flag that records whether that data has changed. saveAbTests serialises the
 * list and getAbTests parses it back. The flag is read and written on its own, so saving campaigns
 * never updates it and callers must call setAbTestsChanged themselves.
 */
package com.evdabex.data.abtests.source.local

import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.data.models.abtest.AbTestCampaigns
import com.google.gson.reflect.TypeToken
import logging.Logger2
import java.lang.reflect.Type

/**
 * Local data source for managing A/B testing campaigns in SharedPreferences
 * Handles persistence of A/B test data
 */
class ABTestLocalDataSource {
    /**
     * Retrieves the stored A/B tests from SharedPreferences
     * @return ArrayList of A/B test campaigns, or null if not found or parse error
     */
    fun getAbTests(): ArrayList<AbTestCampaigns>? {
        val abTestsData =
            AppPreferencesActivity.getDefaultPrefs().getString(KEY_AB_TESTS_DATA, null)
        // Missing or empty stored data returns null before Gson runs, which is the same result as
        // a parse failure.
        if (abTestsData.isNullOrEmpty()) return null

        // An anonymous TypeToken keeps the generic element type at runtime, so Gson builds
        // AbTestCampaigns objects instead of untyped maps.
        val type: Type = object : TypeToken<ArrayList<AbTestCampaigns>>() {}.type
        return try {
            AliveECGApp.getGson().fromJson<ArrayList<AbTestCampaigns>>(abTestsData, type)
        } catch (exception: Exception) {
            // Malformed JSON is logged and then reported as null, so callers cannot tell corrupt
            // data from no data.
            Logger2.instance.error(
                exception,
                "Error parsing AB tests"
            )
            null
        }
    }

    /**
     * Checks if A/B test data has been changed
     * @return true if data has changed or is new, false otherwise
     */
    fun isAbTestsChanged(): Boolean {
        // Defaults to true when the flag was never written, so a fresh install counts as changed.
        return AppPreferencesActivity.getDefaultPrefs().getBoolean(
            KEY_AB_TESTS_DATA_IS_CHANGED, true
        )
    }

    /**
     * Updates the A/B test data changed status
     * @param isChanged true if data has been updated, false otherwise
     */
    fun setAbTestsChanged(isChanged: Boolean) {
        // apply commits to disk asynchronously, but reads through the same preferences see the new
        // value at once.
        AppPreferencesActivity.getDefaultPrefs().edit()
            .putBoolean(KEY_AB_TESTS_DATA_IS_CHANGED, isChanged)
            .apply()
    }

    /**
     * Saves A/B test campaigns to SharedPreferences
     * @param campaigns List of campaigns to save
     */
    fun saveAbTests(campaigns: ArrayList<AbTestCampaigns>) {
        val jsonData = AliveECGApp.getGson().toJson(campaigns)
        AppPreferencesActivity.getDefaultPrefs().edit()
            .putString(KEY_AB_TESTS_DATA, jsonData)
            .apply()
    }

    companion object {
        private const val KEY_AB_TESTS_DATA = "ab_tests"
        private const val KEY_AB_TESTS_DATA_IS_CHANGED = "ab_tests_changed"
    }
}
