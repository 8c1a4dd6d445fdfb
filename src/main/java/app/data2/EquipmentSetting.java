/*
 * Describes how one setting appears for a piece of equipment: its ids, input unit, whether it is
 * shown or editable, its list position and its default edit flag. All values are boxed Integers
 * that read null until set. Each setter logs its value at verbose level before storing it, and the
 * getter for the setting id, the only getter here, logs as well.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * 機器設定
 */
public class EquipmentSetting {

    private static final String tag = DebugLog.buildTag(EquipmentSetting.class);

    private Integer equipmentId;
    private Integer settingId;
    private Integer inputUnit;
    /**
     * Display and edit flags are Integers rather than booleans, so they can be null as well as any
     * number; nothing here limits them.
     */
    private Integer isDisplay;
    private Integer displayOrder;
    private Integer isEdit;
    private Integer defaultEdit;

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(tag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public Integer getSettingId() {
        DebugLog.logVerbose(tag, "getSettingId() getSettingId:" + settingId);
        return settingId;
    }

    public void setSettingId(Integer settingId) {
        DebugLog.logVerbose(tag, "setSettingId() settingId:" + settingId);
        this.settingId = settingId;
    }

    public void setInputUnit(Integer inputUnit) {
        DebugLog.logVerbose(tag, "setInputUnit() inputUnit:" + inputUnit);
        this.inputUnit = inputUnit;
    }

    public void setIsDisplay(Integer isDisplay) {
        DebugLog.logVerbose(tag, "setIsDisplay() isDisplay:" + isDisplay);
        this.isDisplay = isDisplay;
    }

    public void setDisplayOrder(Integer displayOrder) {
        DebugLog.logVerbose(tag, "setDisplayOrder() displayOrder:" + displayOrder);
        this.displayOrder = displayOrder;
    }

    public void setIsEdit(Integer isEdit) {
        DebugLog.logVerbose(tag, "setIsEdit() isEdit:" + isEdit);
        this.isEdit = isEdit;
    }

    public void setDefaultEdit(Integer defaultEdit) {
        DebugLog.logVerbose(tag, "setDefaultEdit() defaultEdit:" + defaultEdit);
        this.defaultEdit = defaultEdit;
    }
}
