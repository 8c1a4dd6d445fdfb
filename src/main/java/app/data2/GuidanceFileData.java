/*
 * Records where one equipment's guidance file is found for one language: equipment id, URL string
 * and language code. It offers only logging setters, and the URL is stored as plain text, not
 * parsed or checked.
 */
package app.data2;

import app.debuglog.DebugLog;

public class GuidanceFileData {
    private static final String logTag = DebugLog.buildTag(GuidanceFileData.class);

    private Integer equipmentId;

    private String guidanceFileUrl;

    private String languageCode;

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(logTag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setGuidanceFileUrl(String guidanceFileUrl) {
        DebugLog.logVerbose(logTag, "setGuidanceFileUrl() guidanceFileUrl:" + guidanceFileUrl);
        this.guidanceFileUrl = guidanceFileUrl;
    }

    public void setLanguageCode(String languageCode) {
        DebugLog.logVerbose(logTag, "setLanguageCode() languageCode:" + languageCode);
        this.languageCode = languageCode;
    }
}
