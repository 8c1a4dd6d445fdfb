/*
 * Holds a localized display name for one setting of one equipment, tied to an equipment id, a
 * setting id and a language code. Fields are filled only through logging setters; nothing
 * validates the language code or checks for repeated rows.
 */
package app.data2;

import app.debuglog.DebugLog;

public class DisplaySettingNameData {
    private static final String logTag = DebugLog.buildTag(DisplaySettingNameData.class);

    private Integer equipmentId;

    private Integer settingId;

    /**
     * Together with equipmentId and settingId, this code tells which translation the name belongs
     * to.
     */
    private String languageCode;

    private String displaySettingName;

    public void setDisplaySettingName(String displaySettingName) {
        DebugLog.logVerbose(logTag, "setDisplaySettingName() displaySettingName:" + displaySettingName);
        this.displaySettingName = displaySettingName;
    }

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(logTag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setLanguageCode(String languageCode) {
        DebugLog.logVerbose(logTag, "setLanguageCode() languageCode:" + languageCode);
        this.languageCode = languageCode;
    }

    public void setSettingId(Integer settingId) {
        DebugLog.logVerbose(logTag, "setSettingId() settingId:" + settingId);
        this.settingId = settingId;
    }
}
