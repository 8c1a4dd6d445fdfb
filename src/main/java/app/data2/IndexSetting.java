/*
 * Records, for one equipment and index pair, the input unit and the display position. Each setter
 * logs its value and stores it unchanged, with no range or duplicate checks.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * インデックス設定
 */
public class IndexSetting {

    private static final String tag = DebugLog.buildTag(IndexSetting.class);

    private Integer equipmentId;
    private Integer indexId;
    private Integer inputUnit;
    /**
     * No ordering is applied here; equal or null order values are stored as given.
     */
    private Integer displayOrder;

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(tag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setIndexId(Integer indexId) {
        DebugLog.logVerbose(tag, "setIndexId() indexId:" + indexId);
        this.indexId = indexId;
    }

    public void setInputUnit(Integer inputUnit) {
        DebugLog.logVerbose(tag, "setInputUnit() inputUnit:" + inputUnit);
        this.inputUnit = inputUnit;
    }

    public void setDisplayOrder(Integer displayOrder) {
        DebugLog.logVerbose(tag, "setDisplayOrder() displayOrder:" + displayOrder);
        this.displayOrder = displayOrder;
    }
}
