/*
 * Holds per-equipment input limits for profile fields: birth date, gender, height, weight, area
 * and stride. Each field has an order value and a unit, and all but gender also have a minimum and
 * maximum. Setters store values unchanged; most log them at verbose level, but the birth-date,
 * gender and area unit setters store silently. Bounds are strings for birth date, height, weight
 * and stride but Integers for area. Nothing checks that a minimum does not exceed its maximum.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * プロファイル入力範囲設定
 */
public class ProfileRangeSetting {

    private static final String tag = DebugLog.buildTag(ProfileRangeSetting.class);

    private Integer equipmentId;
    /**
     * Order fields give each profile field's position; they are independent Integers, so two
     * fields may share a value or be null, and nothing here prevents it.
     */
    private Integer birthDayOrder;
    /**
     * Birth-date bounds are text and are not parsed here, so their format is whatever the caller
     * supplies.
     */
    private String birthDayMin;
    private String birthDayMax;
    private Integer birthDayUnit;
    private Integer genderOrder;
    private Integer genderUnit;
    private Integer heightOrder;
    /**
     * Weight bounds use the same text form as height, and although a unit field sits beside them,
     * no conversion between units happens here.
     */
    private String heightMin;
    private String heightMax;
    private Integer heightUnit;
    private Integer weightOrder;
    private String weightMin;
    private String weightMax;
    private Integer weightUnit;
    private Integer areaOrder;
    /**
     * Area bounds are boxed Integers; an unset bound reads null, and unboxing it in arithmetic
     * would throw NullPointerException.
     */
    private Integer areaMin;
    private Integer areaMax;
    private Integer areaUnit;
    private Integer strideOrder;
    private String strideMin;
    private String strideMax;
    private Integer strideUnit;

    /**
     * Explicit no-argument constructor; every field starts null because all of them are reference
     * types.
     */
    public ProfileRangeSetting(){}

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(tag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setBirthDayOrder(Integer birthDayOrder) {
        DebugLog.logVerbose(tag, "setBirthDayOrder() birthDayOrder:" + birthDayOrder);
        this.birthDayOrder = birthDayOrder;
    }

    public void setBirthDayMin(String birthDayMin) {
        DebugLog.logVerbose(tag, "setBirthDayMin() birthDayMin:" + birthDayMin);
        this.birthDayMin = birthDayMin;
    }

    public void setBirthDayMax(String birthDayMax) {
        DebugLog.logVerbose(tag, "setBirthDayMax() birthDayMax:" + birthDayMax);
        this.birthDayMax = birthDayMax;
    }

    public void setBirthDayUnit(Integer birthDayUnit) {
        this.birthDayUnit = birthDayUnit;
    }

    public void setGenderOrder(Integer genderOrder) {
        DebugLog.logVerbose(tag, "setGenderOrder() genderOrder:" + genderOrder);
        this.genderOrder = genderOrder;
    }

    public void setGenderUnit(Integer genderUnit) {
        this.genderUnit = genderUnit;
    }

    public void setHeightOrder(Integer heightOrder) {
        DebugLog.logVerbose(tag, "setHeightOrder() heightOrder:" + heightOrder);
        this.heightOrder = heightOrder;
    }

    /**
     * Stored as a string, so a value like "80.5" keeps its decimal text exactly; any numeric
     * comparison must parse it first.
     */
    public void setHeightMin(String heightMin) {
        DebugLog.logVerbose(tag, "setHeightMin() heightMin:" + heightMin);
        this.heightMin = heightMin;
    }

    public void setHeightMax(String heightMax) {
        DebugLog.logVerbose(tag, "setHeightMax() heightMax:" + heightMax);
        this.heightMax = heightMax;
    }

    public void setHeightUnit(Integer heightUnit) {
        DebugLog.logVerbose(tag, "setHeightUnit() heightUnit:" + heightUnit);
        this.heightUnit = heightUnit;
    }

    public void setWeightOrder(Integer weightOrder) {
        DebugLog.logVerbose(tag, "setWeightOrder() weightOrder:" + weightOrder);
        this.weightOrder = weightOrder;
    }

    public void setWeightMin(String weightMin) {
        DebugLog.logVerbose(tag, "setWeightMin() weightMin:" + weightMin);
        this.weightMin = weightMin;
    }

    public void setWeightMax(String weightMax) {
        DebugLog.logVerbose(tag, "setWeightMax() weightMax:" + weightMax);
        this.weightMax = weightMax;
    }

    public void setWeightUnit(Integer weightUnit) {
        DebugLog.logVerbose(tag, "setWeightUnit() weightUnit:" + weightUnit);
        this.weightUnit = weightUnit;
    }

    public void setAreaOrder(Integer areaOrder) {
        DebugLog.logVerbose(tag, "setAreaOrder() areaOrder:" + areaOrder);
        this.areaOrder = areaOrder;
    }

    public void setAreaMin(Integer areaMin) {
        DebugLog.logVerbose(tag, "setAreaMin() areaMin:" + areaMin);
        this.areaMin = areaMin;
    }

    public void setAreaMax(Integer areaMax) {
        DebugLog.logVerbose(tag, "setAreaMax() areaMax:" + areaMax);
        this.areaMax = areaMax;
    }

    public void setAreaUnit(Integer areaUnit) {
        this.areaUnit = areaUnit;
    }

    public void setStrideOrder(Integer strideOrder) {
        DebugLog.logVerbose(tag, "setStrideOrder() strideOrder:" + strideOrder);
        this.strideOrder = strideOrder;
    }

    public void setStrideMin(String strideMin) {
        DebugLog.logVerbose(tag, "setStrideMin() strideMin:" + strideMin);
        this.strideMin = strideMin;
    }

    public void setStrideMax(String strideMax) {
        DebugLog.logVerbose(tag, "setStrideMax() strideMax:" + strideMax);
        this.strideMax = strideMax;
    }

    public void setStrideUnit(Integer strideUnit) {
        DebugLog.logVerbose(tag, "setStrideUnit() strideUnit:" + strideUnit);
        this.strideUnit = strideUnit;
    }
}
