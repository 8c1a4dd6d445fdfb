/*
 * Holds one entry of a language list: display order, language id, name and code. Only the language
 * code getter and setter log; the other accessors read and write their fields directly.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * 言語リストの要素
 */
public class LanguageEntry {

    private static final String tag = DebugLog.buildTag(LanguageEntry.class);

    /**
     * Reads null until set, so code that unboxes it, for example to sort entries, must handle an
     * unset entry or it will throw NullPointerException.
     */
    private Integer displayOrder;
    private String languageId;
    private String languageName;
    private String languageCode;

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLanguageCode() {
        DebugLog.logVerbose(tag, "getLanguageCode() mLanguageCode:" + languageCode);
        return languageCode;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setLanguageCode(String languageCode) {
        DebugLog.logVerbose(tag, "setLanguageCode() languageCode:" + languageCode);
        this.languageCode = languageCode;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }
}
