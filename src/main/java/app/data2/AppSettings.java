/*
 * Holds application-wide settings as a mutable bean: area, cloud connection details, terms
 * versions, display and selectable unit choices, week start, sync interval, languages and network
 * option. Callers fill it through setters in any order. Each setter writes one verbose log line
 * through DebugLog under the class tag, then stores the value unchanged with no checks. The area
 * id is the only value with a getter here, and that getter also logs the value it returns.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * アプリ設定
 */
public class AppSettings {

    /**
     * Tag is built once when the class loads and is passed to every DebugLog call in this class.
     */
    private static final String tag = DebugLog.buildTag(AppSettings.class);

    /**
     * Boxed fields such as this one read null until their setter runs, so code that unboxes them
     * must handle the unset case.
     */
    private Integer areaId;
    private String startupUrl;
    private String cloudUrl;
    private String contactsEmail;
    private String contactEmailBodyResId;
    /**
     * Primitive int, so it reads 0 until set and never holds null, even though its setter takes an
     * Integer.
     */
    private int mailAttachedType;
    private String cloudAppId;
    private String cloudAppKey;
    private Integer cloudTimeout;
    private String cloudTermsVersion;
    private String appTermsVersion;
    private Integer cloudAccountType;
    private String cloudCountryCode;
    /**
     * Unit codes are stored as plain Integers; no code here maps them to units or checks them
     * against a range.
     */
    private Integer heightUnit;
    private Integer weightUnit;
    private Integer selectDistanceUnit;
    private Integer selectHeightUnit;
    private Integer selectWeightUnit;
    private Integer selectBpressureUnit;
    private Integer selectBglucoseUnit;
    private Integer selectTemperatureUnit;
    private Integer selectFirstday;
    /**
     * Stored without any bound or unit conversion, so zero, negative or null values pass through
     * unchanged.
     */
    private Integer syncInterval;
    /**
     * This language default and the content default below are set independently, and neither is
     * derived from the other.
     */
    private String defaultLanguage;
    private String contentDefaultLanguage;
    /**
     * Also a primitive int, set through an int parameter, so it starts at 0 and cannot be cleared
     * to null.
     */
    private int privacyPolicyNeedAgree;
    private Integer networkSetting;

    public Integer getAreaId() {
        // The value is joined into the message by string concatenation, so a null id logs as the
        // text null instead of failing.
        DebugLog.logVerbose(tag, "getAreaId() mAreaId:" + areaId);
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        // Each setter logs before it assigns, so the log shows every value passed in, including
        // null.
        DebugLog.logVerbose(tag, "setAreaId() areaId:" + areaId);
        this.areaId = areaId;
    }

    public void setStartupUrl(String startupUrl) {
        DebugLog.logVerbose(tag, "setStartupUrl() startupUrl:" + startupUrl);
        this.startupUrl = startupUrl;
    }

    public void setCloudUrl(String url) {
        DebugLog.logVerbose(tag, "setCloudUrl() cloudUrl:" + url);
        this.cloudUrl = url;
    }

    public void setContactsEmail(String email) {
        DebugLog.logVerbose(tag, "setContactsEmail() contactsEmail:" + email);
        this.contactsEmail = email;
    }

    public void setContactEmailBodyResId(String contactEmailBodyResId) {
        DebugLog.logVerbose(tag, "setContactEmailBodyResId() contactEmailBodyResId:" + contactEmailBodyResId);
        this.contactEmailBodyResId = contactEmailBodyResId;
    }

    public void setMailAttachedType(Integer mailAttachedType) {
        DebugLog.logVerbose(tag, "setMailAttachedType() mailAttachedType:" + mailAttachedType);
        // Auto-unboxing happens at this assignment, so a null argument throws NullPointerException
        // here after the log line has been written, and the earlier value stays in place.
        this.mailAttachedType = mailAttachedType;
    }

    public void setCloudAppId(String cloudAppId) {
        DebugLog.logVerbose(tag, "setCloudAppId() cloudAppId:" + cloudAppId);
        this.cloudAppId = cloudAppId;
    }

    /**
     * Unlike the other setters, this one never logs its argument. A null key logs as null, and any
     * other value, even an empty string, logs as four asterisks, so the log only shows whether a
     * key was given.
     */
    public void setCloudAppKey(String cloudAppKey) {
        // キーの値はログに出さない
        DebugLog.logVerbose(tag, "setCloudAppKey() cloudAppKey:" + (cloudAppKey == null ? "null" : "****"));
        this.cloudAppKey = cloudAppKey;
    }

    public void setCloudTimeout(Integer cloudTimeout) {
        DebugLog.logVerbose(tag, "setCloudTimeout() cloudTimeout:" + cloudTimeout);
        this.cloudTimeout = cloudTimeout;
    }

    public void setCloudTermsVersion(String termsVersion) {
        DebugLog.logVerbose(tag, "setCloudTermsVersion() cloudTermsVersion:" + termsVersion);
        this.cloudTermsVersion = termsVersion;
    }

    public void setAppTermsVersion(String termsVersion) {
        DebugLog.logVerbose(tag, "setAppTermsVersion() appTermsVersion:" + termsVersion);
        this.appTermsVersion = termsVersion;
    }

    public void setCloudAccountType(Integer type) {
        DebugLog.logVerbose(tag, "setCloudAccountType() cloudAccountType:" + type);
        this.cloudAccountType = type;
    }

    public void setCloudCountryCode(String code) {
        DebugLog.logVerbose(tag, "setCloudCountryCode() cloudCountryCode:" + code);
        this.cloudCountryCode = code;
    }

    public void setHeightUnit(Integer heightUnit) {
        DebugLog.logVerbose(tag, "setHeightUnit() heightUnit:" + heightUnit);
        this.heightUnit = heightUnit;
    }

    public void setWeightUnit(Integer weightUnit) {
        DebugLog.logVerbose(tag, "setWeightUnit() weightUnit:" + weightUnit);
        this.weightUnit = weightUnit;
    }

    public void setSelectDistanceUnit(Integer selectDistanceUnit) {
        DebugLog.logVerbose(tag, "setSelectDistanceUnit() selectDistanceUnit:" + selectDistanceUnit);
        this.selectDistanceUnit = selectDistanceUnit;
    }

    public void setSelectHeightUnit(Integer selectHeightUnit) {
        DebugLog.logVerbose(tag, "setSelectHeightUnit() selectHeightUnit:" + selectHeightUnit);
        this.selectHeightUnit = selectHeightUnit;
    }

    public void setSelectWeightUnit(Integer selectWeightUnit) {
        DebugLog.logVerbose(tag, "setSelectWeightUnit() selectWeightUnit:" + selectWeightUnit);
        this.selectWeightUnit = selectWeightUnit;
    }

    public void setSelectBpressureUnit(Integer selectBpressureUnit) {
        DebugLog.logVerbose(tag, "setSelectBpressureUnit() selectBpressureUnit:" + selectBpressureUnit);
        this.selectBpressureUnit = selectBpressureUnit;
    }

    public void setSelectBglucoseUnit(Integer selectBglucoseUnit) {
        DebugLog.logVerbose(tag, "setSelectBglucoseUnit() selectBglucoseUnit:" + selectBglucoseUnit);
        this.selectBglucoseUnit = selectBglucoseUnit;
    }

    public void setSelectTemperatureUnit(Integer selectTemperatureUnit) {
        DebugLog.logVerbose(tag, "setSelectTemperatureUnit() selectTemperatureUnit:" + selectTemperatureUnit);
        this.selectTemperatureUnit = selectTemperatureUnit;
    }

    public void setSelectFirstday(Integer selectFirstday) {
        DebugLog.logVerbose(tag, "setSelectFirstday() selectFirstday:" + selectFirstday);
        this.selectFirstday = selectFirstday;
    }

    public void setSyncInterval(Integer syncInterval) {
        DebugLog.logVerbose(tag, "setSyncInterval() syncInterval:" + syncInterval);
        this.syncInterval = syncInterval;
    }

    public void setDefaultLanguage(String language) {
        DebugLog.logVerbose(tag, "setDefaultLanguage() language:" + language);
        this.defaultLanguage = language;
    }

    public void setContentDefaultLanguage(String contentLanguage) {
        DebugLog.logVerbose(tag, "setContentDefaultLanguage() contentLanguage:" + contentLanguage);
        this.contentDefaultLanguage = contentLanguage;
    }

    public void setPrivacyPolicyNeedAgree(int privactPolicyNeedAgree) {
        DebugLog.logVerbose(tag, "setPrivacyPolicyNeedAgree() privactPolicyNeedAgree:" + privactPolicyNeedAgree);
        this.privacyPolicyNeedAgree = privactPolicyNeedAgree;
    }

    public void setNetworkSetting(Integer networkSetting) {
        DebugLog.logVerbose(tag, "setNetworkSetting() networkSetting:" + networkSetting);
        this.networkSetting = networkSetting;
    }
}
