/*
 * Holds one unit-conversion record for a piece of equipment: the equipment id, the source and
 * target unit ids, and the formula as text. Each setter logs its value at verbose level and then
 * stores it, and the formula string is kept exactly as given, with no parsing or check.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * 機器の単位換算式
 */
public class EquipmentFormula {

    private static final String tag = DebugLog.buildTag(EquipmentFormula.class);

    private Integer equipmentId;
    private Integer fromUnitId;
    private Integer toUnitId;
    private String formula;

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(tag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setFromUnitId(Integer fromUnitId) {
        DebugLog.logVerbose(tag, "setFromUnitId() fromUnitId:" + fromUnitId);
        this.fromUnitId = fromUnitId;
    }

    public void setToUnitId(Integer toUnitId) {
        DebugLog.logVerbose(tag, "setToUnitId() toUnitId:" + toUnitId);
        this.toUnitId = toUnitId;
    }

    public void setFormula(String formula) {
        DebugLog.logVerbose(tag, "setFormula() formula:" + formula);
        this.formula = formula;
    }
}
