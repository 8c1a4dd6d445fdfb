/*
 * Plain record of one definition entry: a section name, a key and a value, all strings. Every
 * getter and setter writes a verbose log line carrying the value before returning or storing it,
 * so these values appear in the debug log. No field is checked or defaulted, so null or empty
 * strings pass through unchanged and a getter returns null until its setter has run.
 */
package app.data2;

import app.debuglog.DebugLog;

public class DefinitionItem {
    private static final String logTag = DebugLog.buildTag(DefinitionItem.class);

    private String sectionName;

    private String definitionKey;

    private String definitionValue;

    public String getDefinitionKey() {
        DebugLog.logVerbose(logTag, "getDefinitionKey() mDefinitionKey:" + definitionKey);
        return definitionKey;
    }

    public String getDefinitionValue() {
        DebugLog.logVerbose(logTag, "getDefinitionValue() mDefinitionValue:" + definitionValue);
        return definitionValue;
    }

    public String getSectionName() {
        DebugLog.logVerbose(logTag, "getSectionName() mSectionName:" + sectionName);
        return sectionName;
    }

    public void setDefinitionKey(String definitionKey) {
        DebugLog.logVerbose(logTag, "setDefinitionKey() definitionKey:" + definitionKey);
        this.definitionKey = definitionKey;
    }

    public void setDefinitionValue(String definitionValue) {
        DebugLog.logVerbose(logTag, "setDefinitionValue() definitionValue:" + definitionValue);
        this.definitionValue = definitionValue;
    }

    public void setSectionName(String sectionName) {
        DebugLog.logVerbose(logTag, "setSectionName() sectionName:" + sectionName);
        this.sectionName = sectionName;
    }

}
