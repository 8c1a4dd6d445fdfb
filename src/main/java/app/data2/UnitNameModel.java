/*
 * Holds one unit ID and unit name. Each setter logs the value at verbose level and stores it as
 * given, null included, with no check on the ID or the name.
 */
package app.data2;

import app.debuglog.DebugLog;

public class UnitNameModel {

    private static final String TAG = DebugLog.buildTag(UnitNameModel.class);

    /** 単位ID */
    private Integer unitId;
    /** 単位名 */
    private String unitName;

    /**
     * 単位IDを設定する
     * @param unitId 単位ID
     */
    public void setUnitId(final Integer unitId) {
        DebugLog.logVerbose(TAG, "setUnitId() unitId:" + unitId);
        this.unitId = unitId;
    }

    /**
     * 単位名を設定する
     * @param unitName 単位名
     */
    public void setUnitName(final String unitName) {
        DebugLog.logVerbose(TAG, "setUnitName() unitName:" + unitName);
        this.unitName = unitName;
    }
}
