/*
 * Maps one equipment setting, identified by equipment and setting ids, to its display name for a
 * given language code. Each setter logs its value at verbose level and stores it unchanged.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * 機器設定の表示名
 */
public class SettingDisplayName {

    private static final String tag = DebugLog.buildTag(SettingDisplayName.class);

    private Integer equipmentId;
    private Integer settingId;
    /**
     * Keyed by a language code, whereas IndexName uses a language id; both are plain strings with
     * no format check.
     */
    private String languageCode;
    private String displaySettingName;

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(tag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setSettingId(Integer settingId) {
        DebugLog.logVerbose(tag, "setSettingId() settingId:" + settingId);
        this.settingId = settingId;
    }

    public void setLanguageCode(String languageCode) {
        DebugLog.logVerbose(tag, "setLanguageCode() languageCode:" + languageCode);
        this.languageCode = languageCode;
    }

    public void setDisplaySettingName(String displaySettingName) {
        DebugLog.logVerbose(tag, "setDisplaySettingName() displaySettingName:" + displaySettingName);
        this.displaySettingName = displaySettingName;
    }
}
