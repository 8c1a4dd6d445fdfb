/*
 * Holds the language-specific links and messages for one language: terms URLs and update messages
 * for the app and the cloud service, a notice message URL and download value, and a privacy policy
 * URL. Every getter and setter writes one verbose log line with the value, so reading a URL also
 * produces log output. Values are plain strings with no format or scheme check.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * 地域別URL
 */
public class RegionalUrls {

    private static final String tag = DebugLog.buildTag(RegionalUrls.class);

    /**
     * Language id identifies this record; nothing here stops two records sharing one.
     */
    private String languageId;
    private String appTermsUpdateMsg;
    private String appTermsUrl;
    private String cloudTermsUpdateMsg;
    private String cloudTermsUrl;
    private String noticeMessageUrl;
    private String noticeMessageDownload;
    private String privacyUrl;

    public void setLanguageId(String languageId) {
        DebugLog.logVerbose(tag, "setLanguageId() languageId:" + languageId);
        this.languageId = languageId;
    }

    public void setAppTermsUpdateMsg(String appTermsUpdateMsg) {
        DebugLog.logVerbose(tag, "setAppTermsUpdateMsg() appTermsUpdateMsg:" + appTermsUpdateMsg);
        this.appTermsUpdateMsg = appTermsUpdateMsg;
    }

    /**
     * Logs before returning, so each read adds a log line; a null URL logs as the text null and is
     * returned as null.
     */
    public String getAppTermsUrl() {
        DebugLog.logVerbose(tag, "getAppTermsUrl() mAppTermsUrl:" + appTermsUrl);
        return appTermsUrl;
    }

    public void setAppTermsUrl(String appTermsUrl) {
        DebugLog.logVerbose(tag, "setAppTermsUrl() appTermsUrl:" + appTermsUrl);
        this.appTermsUrl = appTermsUrl;
    }

    public void setCloudTermsUpdateMsg(String cloudTermsUpdateMsg) {
        DebugLog.logVerbose(tag, "setCloudTermsUpdateMsg() cloudTermsUpdateMsg:" + cloudTermsUpdateMsg);
        this.cloudTermsUpdateMsg = cloudTermsUpdateMsg;
    }

    public String getCloudTermsUrl() {
        DebugLog.logVerbose(tag, "getCloudTermsUrl() mCloudTermsUrl:" + cloudTermsUrl);
        return cloudTermsUrl;
    }

    public void setCloudTermsUrl(String cloudTermsUrl) {
        DebugLog.logVerbose(tag, "setCloudTermsUrl() cloudTermsUrl:" + cloudTermsUrl);
        this.cloudTermsUrl = cloudTermsUrl;
    }

    public void setNoticeMessageUrl(String noticeMessageUrl) {
        DebugLog.logVerbose(tag, "setNoticeMessageUrl() noticeMessageUrl:" + noticeMessageUrl);
        this.noticeMessageUrl = noticeMessageUrl;
    }

    public String getNoticeMessageUrl() {
        DebugLog.logVerbose(tag, "getNoticeMessageUrl() mNoticeMessageUrl:" + noticeMessageUrl);
        return noticeMessageUrl;
    }

    /**
     * Storing this value starts no download; it is a string kept and returned as given.
     */
    public void setNoticeMessageDownload(String noticeMessageDownload) {
        DebugLog.logVerbose(tag, "setNoticeMessageDownload() noticeMessageDownload:" + noticeMessageDownload);
        this.noticeMessageDownload = noticeMessageDownload;
    }

    public String getNoticeMessageDownload() {
        DebugLog.logVerbose(tag, "getNoticeMessageDownload() mNoticeMessageDownload:" + noticeMessageDownload);
        return noticeMessageDownload;
    }

    public String getPrivacyUrl() {
        DebugLog.logVerbose(tag, "getPrivacyUrl() mPrivacyUrl:" + privacyUrl);
        return privacyUrl;
    }

    /**
     * Accepts null or empty strings without complaint, and the getter returns exactly what was
     * stored.
     */
    public void setPrivacyUrl(String privacyUrl) {
        DebugLog.logVerbose(tag, "setPrivacyUrl() privacyUrl:" + privacyUrl);
        this.privacyUrl = privacyUrl;
    }
}
