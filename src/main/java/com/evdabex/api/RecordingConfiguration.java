/*
 * Holds the settings for one recording session as a mutable, serializable bean. The constructor
 * sets defaults for lead setup, filter, the two durations and three display flags. Every other
 * field keeps the Java default until its setter runs: null for objects and wrapper Booleans, false
 * for primitives, 0 for mainsFrequency. Setters store values as given, with no range or null
 * checks, and toString prints every field.
 */
package com.evdabex.api;

import java.io.Serializable;

public class RecordingConfiguration implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3;

    /**
     * Stays null until setDevice is called; the constructor does not pick one.
     */
    private EvdaBexDevice device;
    private String deviceList;
    private LeadConfiguration leads;
    private FilterType filterType;
    private int maxDurationSeconds;
    private int resetDurationSeconds;
    private boolean hideTrace;
    private String overrideDeviceName;
    private String algVersion;
    /**
     * The wrapper Booleans can be set to null, and their getters return the wrapper, so a caller
     * that unboxes a null value gets a NullPointerException.
     */
    private Boolean enableLeadsButtons;
    private String displayEkgResultScreen;
    private Boolean displayBpmDuringRecording;
    private Boolean showRecordingResult;
    private boolean showKiwiRecordingSentMsg;
    private boolean showInvestigationUseText;
    private boolean displaySymptoms;
    private boolean displayActivities;
    private boolean enableSymptoms;
    private boolean enableActivities;

    /**
     * Used by the constructor: a new instance starts with 30 for the maximum duration and 10 for
     * the reset duration, in seconds.
     */
    public static final int DEFAULT_MAX_DURATION_SECONDS = 30;
    public static final int DEFAULT_RESET_DURATION_SECONDS = 10;
    /**
     * The constructor does not read this constant; it sets FilterType.ENHANCED directly, so
     * changing the constant alone leaves new instances unchanged.
     */
    public static final FilterType DEFAULT_FILTER_TYPE = FilterType.ENHANCED;

    /**
     * setMainsFrequency accepts any int, and a new instance holds 0, which is neither of these
     * constants, until it is set.
     */
    public static final int MAINS_FREQUENCY_50Hz = 50;
    public static final int MAINS_FREQUENCY_60Hz = 60;
    /**
     * Not set in the constructor, so it is 0 until setMainsFrequency runs.
     */
    private int mainsFrequency;

    public RecordingConfiguration() {
        leads = LeadConfiguration.SINGLE;
        filterType = FilterType.ENHANCED;
        maxDurationSeconds = DEFAULT_MAX_DURATION_SECONDS;
        resetDurationSeconds = DEFAULT_RESET_DURATION_SECONDS;
        enableLeadsButtons = true;
        // Starts as the literal string none rather than null, so callers comparing this value see
        // a non-null string by default.
        displayEkgResultScreen = "none";
        displayBpmDuringRecording = true;
        // The other two display flags start true while this one starts false.
        showRecordingResult = false;
    }

    public String getAlgVersion() {
        return algVersion;
    }

    public EvdaBexDevice getDevice() {
        return device;
    }

    public String getDeviceList() {
        return deviceList;
    }

    public Boolean getDisplayBpmDuringRecording() {
        return displayBpmDuringRecording;
    }

    public String getDisplayEkgResultScreen() {
        return displayEkgResultScreen;
    }

    public Boolean getEnableLeadsButtons() {
        return enableLeadsButtons;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public LeadConfiguration getLeads() {
        return leads;
    }

    public int getMainsFrequency() {
        return mainsFrequency;
    }

    public int getMaxDurationSeconds() {
        return maxDurationSeconds;
    }

    public String getOverrideDeviceName() {
        return overrideDeviceName;
    }

    public int getResetDurationSeconds() {
        return resetDurationSeconds;
    }

    /**
     * Always 300, whatever the device or any field holds; there is no setter and no field behind
     * it, and it is not taken from the SampleRate enum.
     */
    public int getSampleRate() {
        return 300;
    }

    public Boolean getShowRecordingResult() {
        return showRecordingResult;
    }

    public boolean isDisplayActivities() {
        return displayActivities;
    }

    public boolean isDisplaySymptoms() {
        return displaySymptoms;
    }

    public boolean isEnableActivities() {
        return enableActivities;
    }

    public boolean isEnableSymptoms() {
        return enableSymptoms;
    }

    public boolean isHideTrace() {
        return hideTrace;
    }

    public boolean isShowInvestigationUseText() {
        return showInvestigationUseText;
    }

    public boolean isShowKiwiRecordingSentMsg() {
        return showKiwiRecordingSentMsg;
    }

    public void setAlgVersion(String algVersion) {
        this.algVersion = algVersion;
    }

    public void setDevice(EvdaBexDevice device) {
        this.device = device;
    }

    public void setDeviceList(String deviceList) {
        this.deviceList = deviceList;
    }

    public void setDisplayActivities(boolean displayActivities) {
        this.displayActivities = displayActivities;
    }

    public void setDisplayBpmDuringRecording(Boolean displayBpmDuringRecording) {
        this.displayBpmDuringRecording = displayBpmDuringRecording;
    }

    public void setDisplayEkgResultScreen(String displayEkgResultScreen) {
        this.displayEkgResultScreen = displayEkgResultScreen;
    }

    public void setDisplaySymptoms(boolean displaySymptoms) {
        this.displaySymptoms = displaySymptoms;
    }

    public void setEnableActivities(boolean enableActivities) {
        this.enableActivities = enableActivities;
    }

    public void setEnableLeadsButtons(Boolean enableLeadsButtons) {
        this.enableLeadsButtons = enableLeadsButtons;
    }

    public void setEnableSymptoms(boolean enableSymptoms) {
        this.enableSymptoms = enableSymptoms;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setHideTrace(boolean hideTrace) {
        this.hideTrace = hideTrace;
    }

    public void setLeads(LeadConfiguration leads) {
        this.leads = leads;
    }

    /**
     * Stored without checking against the 50 and 60 constants.
     */
    public void setMainsFrequency(int mainsFrequency) {
        this.mainsFrequency = mainsFrequency;
    }

    /**
     * Any int is accepted, including zero or negative values.
     */
    public void setMaxDurationSeconds(int maxDurationSeconds) {
        this.maxDurationSeconds = maxDurationSeconds;
    }

    public void setOverrideDeviceName(String overrideDeviceName) {
        this.overrideDeviceName = overrideDeviceName;
    }

    public void setResetDurationSeconds(int resetDurationSeconds) {
        this.resetDurationSeconds = resetDurationSeconds;
    }

    public void setShowInvestigationUseText(boolean showInvestigationUseText) {
        this.showInvestigationUseText = showInvestigationUseText;
    }

    public void setShowKiwiRecordingSentMsg(boolean showKiwiRecordingSentMsg) {
        this.showKiwiRecordingSentMsg = showKiwiRecordingSentMsg;
    }

    public void setShowRecordingResult(Boolean showRecordingResult) {
        this.showRecordingResult = showRecordingResult;
    }

    @Override
    public String toString() {
        // Wrapper Booleans that were never set print as null; enableLeadsButtons is printed inside
        // quotes.
        return "RecordingConfiguration{" +
                "device=" + device + ", " +
                "deviceList='" + deviceList + "', " +
                "leads=" + leads + ", " +
                "filterType=" + filterType + ", " +
                "maxDurationSeconds=" + maxDurationSeconds + ", " +
                "resetDurationSeconds=" + resetDurationSeconds + ", " +
                "mainsFrequency=" + mainsFrequency + ", " +
                "hideTrace=" + hideTrace + ", " +
                "overrideDeviceName='" + overrideDeviceName + "', " +
                "algVersion='" + algVersion + "', " +
                "enableLeadsButtons='" + enableLeadsButtons + "', " +
                "displayEkgResultScreen='" + displayEkgResultScreen + "', " +
                "displayBpmDuringRecording=" + displayBpmDuringRecording + ", " +
                "showRecordingResult=" + showRecordingResult + ", " +
                "showKiwiRecordingSentMsg=" + showKiwiRecordingSentMsg + ", " +
                "showInvestigationUseText=" + showInvestigationUseText + ", " +
                "displaySymptoms=" + displaySymptoms + ", " +
                "displayActivities=" + displayActivities + ", " +
                "enableSymptoms=" + enableSymptoms + ", " +
                "enableActivities=" + enableActivities +
                "}";
    }
}
