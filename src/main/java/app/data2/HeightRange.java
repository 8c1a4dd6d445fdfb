/*
 * Holds the height input range for one area: minimum, maximum and default as strings, plus a unit
 * code. Each setter logs its value at verbose level and stores it as given.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * 身長範囲
 */
public class HeightRange {

    private static final String tag = DebugLog.buildTag(HeightRange.class);

    private Integer areaId;
    /**
     * Bounds are kept as text, so no numeric parse, unit conversion or check that the minimum does
     * not exceed the maximum happens here; a value such as "250" stays a string until a caller
     * parses it.
     */
    private String heightRangeMin;
    private String heightRangeMax;
    private String heightRangeDefault;
    private Integer heightRangeUnit;

    public void setAreaId(Integer areaId) {
        DebugLog.logVerbose(tag, "setAreaId() areaId:" + areaId);
        this.areaId = areaId;
    }

    public void setHeightRangeMin(String heightRangeMin) {
        DebugLog.logVerbose(tag, "setHeightRangeMin() heightRangeMin:" + heightRangeMin);
        this.heightRangeMin = heightRangeMin;
    }

    public void setHeightRangeMax(String heightRangeMax) {
        DebugLog.logVerbose(tag, "setHeightRangeMax() heightRangeMax:" + heightRangeMax);
        this.heightRangeMax = heightRangeMax;
    }

    public void setHeightRangeDefault(String heightRangeDefault) {
        DebugLog.logVerbose(tag, "setHeightRangeDefault() heightRangeDefault:" + heightRangeDefault);
        this.heightRangeDefault = heightRangeDefault;
    }

    public void setHeightRangeUnit(Integer heightRangeUnit) {
        DebugLog.logVerbose(tag, "setHeightRangeUnit() heightRangeUnit:" + heightRangeUnit);
        this.heightRangeUnit = heightRangeUnit;
    }
}
