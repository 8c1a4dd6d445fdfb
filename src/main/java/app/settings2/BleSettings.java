/*
 * Holds BLE connection settings as plain fields with getters and setters. Each accessor first
 * writes its name and the value to DebugLog at verbose level, then stores or returns the field.
 * There is no validation, derivation or locking, so a value read back is exactly the last one set.
 * A field never set returns its Java default: 0 for ints, null for Strings and Bundles. Bundles
 * are held by reference, so changes a caller makes to a Bundle after setting it show up in later
 * getter results.
 */
package app.settings2;

import android.os.Bundle;

import app.debuglog.DebugLog;

/**
 * Extends SettingsBase, which adds no members visible here; the annotation silences unused-member
 * warnings for the accessors.
 */
@SuppressWarnings("unused")
public class BleSettings extends SettingsBase {
    /**
     * A separate tag is needed because SettingsBase's TAG is private and cannot be seen from this
     * class.
     */
    private static final String TAG = DebugLog.buildTag(BleSettings.class);
    /**
     * deviceModel and osVersion are Strings that stay null until their setters run.
     */
    private String deviceModel;
    /**
     * Every int setting starts at 0, and its setter stores zero or negative values without
     * complaint.
     */
    private int bleConnectionOptimizationTimeOut;
    private int bleOsMessageFromBluetooth;
    private int bleGuardTimeOut;
    /**
     * Each flag and its details Bundle (refresh, remove bond, create bond, auto pairing, auto PIN
     * code input) are set through separate calls, and nothing here keeps a pair consistent.
     */
    private Bundle bleCallRefreshDetails;
    private int bleCallRefreshFlag;
    private int bleCallRemoveBondFlag;
    private Bundle bleCallRemoveBondDetails;
    /**
     * The two limit fields, like bleCallCreateBondLimit, are kept as plain ints with no ceiling or
     * floor applied.
     */
    private int bleConnectLimit;
    private int bleParallelConnectionLimit;
    private int ohqBlockComWriteTimeInterval;
    private String osVersion;
    /**
     * The unstable-connection timeout and retry count are stored independently; neither setter
     * reads or adjusts the other.
     */
    private int bleUnstableConnectionTimeout;
    private int bleUnstableConnectionRetryCount;
    private int bleCallCreateBondFlag;
    private int bleCallCreateBondLimit;
    private Bundle bleCallCreateBondDetails;
    private Bundle autoPairingDetails;
    private int autoPairingFlag;
    private Bundle autoPinCodeInputDetails;
    private int autoPinCodeInputFlag;

    public void setBleCallRefreshDetails(Bundle bleCallRefreshDetails) {
        // String concatenation logs "null" for a null Bundle and otherwise the Bundle's toString
        // text, which can show its contents.
        DebugLog.logVerbose(TAG, "setBleCallRefreshDetails() bleCallRefreshDetails:" + bleCallRefreshDetails);
        this.bleCallRefreshDetails = bleCallRefreshDetails;
    }

    public void setBleCallRefreshFlag(int bleCallRefreshFlag) {
        // Same pattern for every int setter: log the incoming value, then overwrite the field.
        DebugLog.logVerbose(TAG, "setBleCallRefreshFlag() bleCallRefreshFlag:" + bleCallRefreshFlag);
        this.bleCallRefreshFlag = bleCallRefreshFlag;
    }

    public void setBleCallRemoveBondDetails(Bundle bleCallRemoveBondDetails) {
        DebugLog.logVerbose(TAG, "setBleCallRemoveBondDetails() bleCallRemoveBondDetails:" + bleCallRemoveBondDetails);
        this.bleCallRemoveBondDetails = bleCallRemoveBondDetails;
    }

    public void setBleCallRemoveBondFlag(int bleCallRemoveBondFlag) {
        // Setting the remove-bond flag leaves bleCallRemoveBondDetails untouched, and the other
        // way round.
        DebugLog.logVerbose(TAG, "setBleCallRemoveBondFlag() bleCallRemoveBondFlag:" + bleCallRemoveBondFlag);
        this.bleCallRemoveBondFlag = bleCallRemoveBondFlag;
    }

    public void setBleConnectLimit(int bleConnectLimit) {
        // A limit of 0 or less is stored as is; any meaning given to it lies with the callers.
        DebugLog.logVerbose(TAG, "setBleConnectLimit() bleConnectLimit:" + bleConnectLimit);
        this.bleConnectLimit = bleConnectLimit;
    }

    public void setBleConnectionOptimizationTimeOut(int bleConnectionOptimizationTimeOut) {
        DebugLog.logVerbose(TAG, "setBleConnectionOptimizationTimeOut() bleConnectionOptimizationTimeOut:" + bleConnectionOptimizationTimeOut);
        this.bleConnectionOptimizationTimeOut = bleConnectionOptimizationTimeOut;
    }

    public void setBleGuardTimeOut(int bleGuardTimeOut) {
        // Overwrites with no comparison to the previous value, so setting the same number twice
        // logs twice.
        DebugLog.logVerbose(TAG, "setBleGuardTimeOut() bleGuardTimeOut:" + bleGuardTimeOut);
        this.bleGuardTimeOut = bleGuardTimeOut;
    }

    public void setBleOsMessageFromBluetooth(int bleOsMessageFromBluetooth) {
        DebugLog.logVerbose(TAG, "setBleOsMessageFromBluetooth() bleOsMessageFromBluetooth:" + bleOsMessageFromBluetooth);
        this.bleOsMessageFromBluetooth = bleOsMessageFromBluetooth;
    }

    public void setBleParallelConnectionLimit(int bleParallelConnectionLimit) {
        // Independent of bleConnectLimit; nothing here checks one against the other.
        DebugLog.logVerbose(TAG, "setBleParallelConnectionLimit() bleParallelConnectionLimit:" + bleParallelConnectionLimit);
        this.bleParallelConnectionLimit = bleParallelConnectionLimit;
    }

    public void setBleUnstableConnectionRetryCount(int bleUnstableConnectionRetryCount) {
        DebugLog.logVerbose(TAG, "setBleUnstableConnectionRetryCount() bleUnstableConnectionRetryCount:" + bleUnstableConnectionRetryCount);
        this.bleUnstableConnectionRetryCount = bleUnstableConnectionRetryCount;
    }

    public void setBleUnstableConnectionTimeout(int bleUnstableConnectionTimeout) {
        DebugLog.logVerbose(TAG, "setBleUnstableConnectionTimeout() bleUnstableConnectionTimeout:" + bleUnstableConnectionTimeout);
        this.bleUnstableConnectionTimeout = bleUnstableConnectionTimeout;
    }

    public void setDeviceModel(String deviceModel) {
        // A null model is accepted and logged as "null".
        DebugLog.logVerbose(TAG, "setDeviceModel() deviceModel:" + deviceModel);
        this.deviceModel = deviceModel;
    }

    public void setOhqBlockComWriteTimeInterval(int ohqBlockComWriteTimeInterval) {
        DebugLog.logVerbose(TAG, "setOhqBlockComWriteTimeInterval() ohqBlockComWriteTimeInterval:" + ohqBlockComWriteTimeInterval);
        this.ohqBlockComWriteTimeInterval = ohqBlockComWriteTimeInterval;
    }

    public void setOsVersion(String osVersion) {
        // Like deviceModel, a null version is accepted and logged as "null".
        DebugLog.logVerbose(TAG, "setOsVersion() osVersion:" + osVersion);
        this.osVersion = osVersion;
    }

    public Bundle getAutoPairingDetails() {
        // Returns the stored reference, which is null until setAutoPairingDetails is called.
        DebugLog.logVerbose(TAG, "getAutoPairingDetails() mAutoPairingDetails:" + autoPairingDetails);
        return this.autoPairingDetails;
    }

    public int getAutoPairingFlag() {
        // Returns 0 until setAutoPairingFlag is called.
        DebugLog.logVerbose(TAG, "getAutoPairingFlag() mAutoPairingFlag:" + autoPairingFlag);
        return this.autoPairingFlag;
    }

    public Bundle getAutoPinCodeInputDetails() {
        // Returns the same Bundle object that was set, so a caller that modifies it changes the
        // stored settings.
        DebugLog.logVerbose(TAG, "getAutoPinCodeInputDetails() mAutoPinCodeInputDetails:" + autoPinCodeInputDetails);
        return this.autoPinCodeInputDetails;
    }

    public int getAutoPinCodeInputFlag() {
        DebugLog.logVerbose(TAG, "getAutoPinCodeInputFlag() mAutoPinCodeInputFlag:" + autoPinCodeInputFlag);
        return this.autoPinCodeInputFlag;
    }

    public Bundle getBleCallCreateBondDetails() {
        // Null until setBleCallCreateBondDetails runs; every read writes a verbose log line, so
        // frequent polling fills the log.
        DebugLog.logVerbose(TAG, "getBleCallCreateBondDetails() mBleCallCreateBondDetails:" + bleCallCreateBondDetails);
        return this.bleCallCreateBondDetails;
    }

    public int getBleCallCreateBondFlag() {
        DebugLog.logVerbose(TAG, "getBleCallRefreshFlag() mBleCallCreateBondFlag:" + bleCallCreateBondFlag);
        return this.bleCallCreateBondFlag;
    }

    public int getBleCallCreateBondLimit() {
        // Returns the limit exactly as set, 0 by default.
        DebugLog.logVerbose(TAG, "getBleCallCreateBondLimit() mBleCallCreateBondLimit:" + bleCallCreateBondLimit);
        return this.bleCallCreateBondLimit;
    }

    public Bundle getBleCallRefreshDetails() {
        // Returns the same reference given to setBleCallRefreshDetails, or null if it was never
        // set.
        DebugLog.logVerbose(TAG, "getBleCallRefreshDetails() mBleCallRefreshDetails:" + bleCallRefreshDetails);
        return this.bleCallRefreshDetails;
    }

    public int getBleCallRefreshFlag() {
        DebugLog.logVerbose(TAG, "getBleCallRefreshFlag() mBleCallRefreshFlag:" + bleCallRefreshFlag);
        return this.bleCallRefreshFlag;
    }

    public Bundle getBleCallRemoveBondDetails() {
        DebugLog.logVerbose(TAG, "getBleCallRemoveBondDetails() mBleCallRemoveBondDetails:" + bleCallRemoveBondDetails);
        return this.bleCallRemoveBondDetails;
    }

    public int getBleCallRemoveBondFlag() {
        // Returns 0 until set, which callers cannot tell apart from an explicit 0.
        DebugLog.logVerbose(TAG, "getBleCallRemoveBondFlag() mBleCallRemoveBondFlag:" + bleCallRemoveBondFlag);
        return this.bleCallRemoveBondFlag;
    }

    public int getBleConnectLimit() {
        // Read back unchanged; no clamping happens between setter and getter.
        DebugLog.logVerbose(TAG, "getBleConnectLimit() mBleConnectLimit:" + bleConnectLimit);
        return this.bleConnectLimit;
    }

    public int getBleConnectionOptimizationTimeOut() {
        DebugLog.logVerbose(TAG, "getBleConnectionOptimizationTimeOut() mBleConnectionOptimizationTimeOut:" + bleConnectionOptimizationTimeOut);
        return this.bleConnectionOptimizationTimeOut;
    }

    public int getBleGuardTimeOut() {
        // Each of these int getters logs the value before returning it, with no side effect on the
        // field.
        DebugLog.logVerbose(TAG, "getBleGuardTimeOut() mBleGuardTimeOut:" + bleGuardTimeOut);
        return this.bleGuardTimeOut;
    }

    public int getBleOsMessageFromBluetooth() {
        DebugLog.logVerbose(TAG, "getBleOsMessageFromBluetooth() mBleOsMessageFromBluetooth:" + bleOsMessageFromBluetooth);
        return this.bleOsMessageFromBluetooth;
    }

    public int getBleParallelConnectionLimit() {
        DebugLog.logVerbose(TAG, "getBleParallelConnectionLimit() mBleParallelConnectionLimit:" + bleParallelConnectionLimit);
        return this.bleParallelConnectionLimit;
    }

    public int getBleUnstableConnectionRetryCount() {
        // Returns the count exactly as stored, including zero or negative values.
        DebugLog.logVerbose(TAG, "getBleUnstableConnectionRetryCount() mBleUnstableConnectionRetryCount:" + bleUnstableConnectionRetryCount);
        return this.bleUnstableConnectionRetryCount;
    }

    public int getBleUnstableConnectionTimeout() {
        DebugLog.logVerbose(TAG, "getBleUnstableConnectionTimeout() mBleUnstableConnectionTimeout:" + bleUnstableConnectionTimeout);
        return this.bleUnstableConnectionTimeout;
    }

    public int getOhqBlockComWriteTimeInterval() {
        // Returns the stored interval; units are whatever the caller used when setting it.
        DebugLog.logVerbose(TAG, "getOhqBlockComWriteTimeInterval() mOhqBlockComWriteTimeInterval:" + ohqBlockComWriteTimeInterval);
        return this.ohqBlockComWriteTimeInterval;
    }

    public void setAutoPairingDetails(Bundle autoPairingDetails) {
        // Replaces any earlier Bundle reference; the old one is no longer held here.
        DebugLog.logVerbose(TAG, "setAutoPairingDetails() autoPairingDetails:" + autoPairingDetails);
        this.autoPairingDetails = autoPairingDetails;
    }

    public void setAutoPairingFlag(int autoPairingFlag) {
        // Stored independently of autoPairingDetails, so either can be set without the other.
        DebugLog.logVerbose(TAG, "setAutoPairingFlag() autoPairingFlag:" + autoPairingFlag);
        this.autoPairingFlag = autoPairingFlag;
    }

    public void setAutoPinCodeInputDetails(Bundle autoPinCodeInputDetails) {
        // Keeps the caller's Bundle by reference; later edits to it are visible through the
        // getter.
        DebugLog.logVerbose(TAG, "setAutoPinCodeInputDetails() autoPinCodeInputDetails:" + autoPinCodeInputDetails);
        this.autoPinCodeInputDetails = autoPinCodeInputDetails;
    }

    public void setAutoPinCodeInputFlag(int autoPinCodeInputFlag) {
        // Any int is accepted and returned as is by getAutoPinCodeInputFlag.
        DebugLog.logVerbose(TAG, "setAutoPinCodeInputFlag() autoPinCodeInputFlag:" + autoPinCodeInputFlag);
        this.autoPinCodeInputFlag = autoPinCodeInputFlag;
    }

    public void setBleCallCreateBondDetails(Bundle bleCallCreateBondDetails) {
        // Replaces the previous create-bond details; the flag and limit are left as they were.
        DebugLog.logVerbose(TAG, "setBleCallCreateBondDetails() bleCallCreateBondDetails:" + bleCallCreateBondDetails);
        this.bleCallCreateBondDetails = bleCallCreateBondDetails;
    }

    public void setBleCallCreateBondFlag(int bleCallCreateBondFlag) {
        // Overwrites bleCallCreateBondFlag only; the limit and details remain unchanged.
        DebugLog.logVerbose(TAG, "setBleCallRefreshFlag() bleCallCreateBondFlag:" + bleCallCreateBondFlag);
        this.bleCallCreateBondFlag = bleCallCreateBondFlag;
    }

    public void setBleCallCreateBondLimit(int bleCallCreateBondLimit) {
        // Stored with no check against the flag, so a limit can be set while the flag stays 0.
        DebugLog.logVerbose(TAG, "setBleCallCreateBondLimit() bleCallCreateBondLimit:" + bleCallCreateBondLimit);
        this.bleCallCreateBondLimit = bleCallCreateBondLimit;
    }
}
