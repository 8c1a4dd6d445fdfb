/*
 * Holds, for one equipment, an order value for each of a series of settings (area, user id,
 * stride, display, unit, humidity, pressure, step count, body temperature, time, height, weight
 * and a misc slot), plus a stride unit code. Each value is a boxed Integer set through its own
 * setter, and nothing checks that the order numbers are distinct or contiguous, so duplicates or
 * gaps are kept as given. Setters for area, body temperature, display setting, equipment id,
 * stride, stride unit, unit setting and user id log the value; the rest store silently.
 */
package app.data2;

import app.debuglog.DebugLog;

public class SettingOrderData {
    private static final String logTag = DebugLog.buildTag(SettingOrderData.class);

    private Integer equipmentId;

    private Integer areaOrder;

    private Integer userIdOrder;

    private Integer strideOrder;

    /**
     * Unlike its neighbours this is a unit code, not a position, though it shares the Integer type
     * and setter pattern.
     */
    private Integer strideUnit;

    private Integer displaySettingOrder;

    private Integer unitSettingOrder;

    private Integer humidityOrder;

    private Integer pressureOrder;

    private Integer stepCountOrder;

    private Integer bodyTemperatureOrder;

    private Integer timeOrder;

    private Integer heightOrder;

    private Integer weightOrder;

    /**
     * Null until set; no order value here has a default, so an unset position reads as null rather
     * than -1.
     */
    private Integer miscOrder;

    public void setMiscOrder(Integer miscOrder) {
        this.miscOrder = miscOrder;
    }

    public void setWeightOrder(Integer weightOrder) {
        this.weightOrder = weightOrder;
    }

    public void setAreaOrder(Integer areaOrder) {
        DebugLog.logVerbose(logTag, "setAreaOrder() areaOrder:" + areaOrder);
        this.areaOrder = areaOrder;
    }

    /**
     * Its log line has no set prefix or parameter name, so search the log for
     * BodyTemperatureOrder() to find it.
     */
    public void setBodyTemperatureOrder(Integer bodyTemperatureOrder) {
        DebugLog.logVerbose(logTag, "BodyTemperatureOrder() :" + bodyTemperatureOrder);
        this.bodyTemperatureOrder = bodyTemperatureOrder;
    }

    public void setHeightOrder(Integer heightOrder) {
        this.heightOrder = heightOrder;
    }

    public void setTimeOrder(Integer timeOrder) {
        this.timeOrder = timeOrder;
    }

    public void setDisplaySettingOrder(Integer displaySettingOrder) {
        DebugLog.logVerbose(logTag, "setDisplaySettingOrder() displaySettingOrder:" + displaySettingOrder);
        this.displaySettingOrder = displaySettingOrder;
    }

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(logTag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setHumidityOrder(Integer humidityOrder) {
        this.humidityOrder = humidityOrder;
    }

    public void setPressureOrder(Integer pressureOrder) {
        this.pressureOrder = pressureOrder;
    }

    public void setStepCountOrder(Integer stepCountOrder) {
        this.stepCountOrder = stepCountOrder;
    }

    public void setStrideOrder(Integer strideOrder) {
        DebugLog.logVerbose(logTag, "setStrideOrder() strideOrder:" + strideOrder);
        this.strideOrder = strideOrder;
    }

    /**
     * Stored next to strideOrder but set independently; changing one never updates the other.
     */
    public void setStrideUnit(Integer strideUnit) {
        DebugLog.logVerbose(logTag, "setStrideUnit() strideUnit:" + strideUnit);
        this.strideUnit = strideUnit;
    }

    public void setUnitSettingOrder(Integer unitSettingOrder) {
        DebugLog.logVerbose(logTag, "setUnitSettingOrder() unitSettingOrder:" + unitSettingOrder);
        this.unitSettingOrder = unitSettingOrder;
    }

    public void setUserIdOrder(Integer userIdOrder) {
        DebugLog.logVerbose(logTag, "setUserIdOrder() userIdOrder:" + userIdOrder);
        this.userIdOrder = userIdOrder;
    }
}
