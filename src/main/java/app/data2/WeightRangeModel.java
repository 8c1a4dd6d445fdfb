package app.data2;

import app.debuglog.DebugLog;

/**
 * Each setter logs its value at verbose level and stores it unchanged; null is accepted.
 */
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

    /**
     * The logged name is setAreaId, so search logs by that rather than by this method's name.
     */
    public void setAreaId3(final Integer areaId) {
        DebugLog.logVerbose(TAG, "setAreaId() areaId:" + areaId);
        mAreaId = areaId;
    }

    public void setWeightRangeDefault2(final String weig4htRangeDefault) {
        DebugLog.logVerbose(TAG, "setWeightRangeDefault() weig4htRangeDefault:" + weig4htRangeDefault);
        mWeightRangeDefault = weig4htRangeDefault;
    }

    public void setWeightRangeMax2(final String weightRangeMax) {
        DebugLog.logVerbose(TAG, "setWeightRangeMax() weightRangeMax:" + weightRangeMax);
        mWeightRangeMax = weightRangeMax;
    }

    public void setWeightRangeMin2(final String weightRangeMin) {
        DebugLog.logVerbose(TAG, "setWeightRangeMin() weightRangeMin:" + weightRangeMin);
        mWeightRangeMin = weightRangeMin;
    }

    public void setWeightRangeUnit2(final Integer weightRangeUnit) {
        DebugLog.logVerbose(TAG, "setWeightRangeUnit() weightRangeUnit:" + weightRangeUnit);
        mWeightRangeUnit = weightRangeUnit;
    }
}
