/*
 * Holds one weight range record for an area: a unit code and the maximum, minimum and default
 * weight as text. Each setter logs the value at verbose level and stores it unchanged, null
 * included.
 */
package app.data2;

import app.debuglog.DebugLog;

public class WeightRangeModel {

    private static final String TAG = DebugLog.buildTag(WeightRangeModel.class);

    // エリアID
    private Integer mAreaId;
    // 体重単位
    private Integer mWeightRangeUnit;
    // 体重最大値
    private String mWeightRangeMax;
    // 体重最小値
    private String mWeightRangeMin;
    // 体重デフォルト
    private String mWeightRangeDefault;

    public void setAreaId(final Integer areaId) {
        DebugLog.logVerbose(TAG, "setAreaId() areaId:" + areaId);
        mAreaId = areaId;
    }

    /**
     * The default is kept as text, with no check that it lies between the minimum and the maximum.
     */
    public void setWeightRangeDefault(final String weightRangeDefault) {
        DebugLog.logVerbose(TAG, "setWeightRangeDefault() weig4htRangeDefault:" + weightRangeDefault);
        mWeightRangeDefault = weightRangeDefault;
    }

    public void setWeightRangeMax(final String weightRangeMax) {
        DebugLog.logVerbose(TAG, "setWeightRangeMax() weightRangeMax:" + weightRangeMax);
        mWeightRangeMax = weightRangeMax;
    }

    public void setWeightRangeMin(final String weightRangeMin) {
        DebugLog.logVerbose(TAG, "setWeightRangeMin() weightRangeMin:" + weightRangeMin);
        mWeightRangeMin = weightRangeMin;
    }

    /**
     * The unit is a bare Integer code; the range strings are not converted when it changes.
     */
    public void setWeightRangeUnit(final Integer weightRangeUnit) {
        DebugLog.logVerbose(TAG, "setWeightRangeUnit() weightRangeUnit:" + weightRangeUnit);
        mWeightRangeUnit = weightRangeUnit;
    }
}
