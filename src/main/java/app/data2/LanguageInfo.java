/*
 * Describes one language: id, code, name, display name, two ordering values, an enabled flag, a
 * default marker and a status. Only setDefaultLang writes to the log; every other accessor reads
 * or writes its field directly. Getters exist for the name, code, display name and both order
 * values.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * 言語情報
 */
public class LanguageInfo {

    private static final String tag = DebugLog.buildTag(LanguageInfo.class);

    private String languageId;
    private Integer displayOrder;
    private String languageName;
    private String languageCode;
    /**
     * sortOrder and displayOrder are separate fields; both read null until set.
     */
    private Integer sortOrder;
    /**
     * A display name is kept beside languageName; each has its own setter and getter, and neither
     * falls back to the other when null.
     */
    private String displayName;
    /**
     * Primitive int, so it reads 0 until set and cannot be null, unlike status and the order
     * fields.
     */
    private int enabledFlag;
    /**
     * Held as a String rather than a boolean and stored exactly as passed to setDefaultLang.
     */
    private String defaultLang;
    private Integer status;

    public String getLanguageName() {
        return languageName;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDefaultLang(String defaultLang) {
        DebugLog.logVerbose(tag, "setDefaultLang() defaultLang:" + defaultLang);
        this.defaultLang = defaultLang;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setEnabledFlag(int enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
