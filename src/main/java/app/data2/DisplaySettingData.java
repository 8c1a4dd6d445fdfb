/*
 * Holds one display setting row for an equipment and setting id: a show flag, a display order and
 * two edit flags. Every value is a boxed Integer filled through a logging setter, so any field can
 * stay null. settingId is the only field with a getter here.
 */
package app.data2;

import app.debuglog.DebugLog;

public class DisplaySettingData {
    private static final String logTag = DebugLog.buildTag(DisplaySettingData.class);

    private Integer equipmentId;

    private Integer settingId;

    /**
     * Stored as an Integer, not a boolean, so null means it was never set; no -1 default is
     * applied here, unlike EquipmentCustomConfigData.
     */
    private Integer isDisplay;

    private Integer displayOrder;

    private Integer isEdit;

    private Integer defaultEdit;

    public Integer getSettingId() {
        DebugLog.logVerbose(logTag, "getSettingId() mSettingId:" + settingId);
        return settingId;
    }

    public void setDefaultEdit(Integer defaultEdit) {
        DebugLog.logVerbose(logTag, "setDefaultEdit() defaultEdit:" + defaultEdit);
        this.defaultEdit = defaultEdit;
    }

    public void setDisplayOrder(Integer displayOrder) {
        DebugLog.logVerbose(logTag, "setDisplayOrder() displayOrder:" + displayOrder);
        this.displayOrder = displayOrder;
    }

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(logTag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setIsDisplay(Integer isDisplay) {
        DebugLog.logVerbose(logTag, "setIsDisplay() isDisplay:" + isDisplay);
        this.isDisplay = isDisplay;
    }

    public void setIsEdit(Integer isEdit) {
        DebugLog.logVerbose(logTag, "setIsEdit() isEdit:" + isEdit);
        this.isEdit = isEdit;
    }

    public void setSettingId(Integer settingId) {
        DebugLog.logVerbose(logTag, "setSettingId() settingId:" + settingId);
        this.settingId = settingId;
    }
}
