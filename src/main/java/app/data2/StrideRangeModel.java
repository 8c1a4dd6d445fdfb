/*
 * Holds one stride range record for an area: the area ID, the minimum and maximum stride as text,
 * and a unit code. Each setter logs the incoming value at verbose level and then stores it
 * unchanged, null included.
 */
package app.data2;

import app.debuglog.DebugLog;

public class StrideRangeModel {

    private static final String TAG = DebugLog.buildTag(StrideRangeModel.class);

    /** エリアID */
    private Integer mAreaId;
    /** 歩幅最小値 */
    private String mStrideRangeMin;
    /** 歩幅最大値 */
    private String mStrideRangeMax;
    /** 歩幅単位 */
    private Integer mStrideRangeUnit;

    /**
     * エリアIDを設定する
     * @param areaId エリアID
     */
    public void setAreaId(final Integer areaId) {
        DebugLog.logVerbose(TAG, "setAreaId() areaId:" + areaId);
        mAreaId = areaId;
    }

    /**
     * 歩幅最大値を設定する
     * @param strideRangeMax 歩幅最大値
     */
    public void setStrideRangeMax(final String strideRangeMax) {
        // Maximum and minimum are stored as separate strings, with no check that the minimum is
        // below the maximum or that either parses as a number.
        DebugLog.logVerbose(TAG, "setStrideRangeMax() strideRangeMax:" + strideRangeMax);
        mStrideRangeMax = strideRangeMax;
    }

    /**
     * 歩幅最小値を設定する
     * @param strideRangeMin 歩幅最小値
     */
    public void setStrideRangeMin(final String strideRangeMin) {
        DebugLog.logVerbose(TAG, "setStrideRangeMin() strideRangeMin:" + strideRangeMin);
        mStrideRangeMin = strideRangeMin;
    }

    /**
     * 歩幅単位を設定する
     * @param strideRangeUnit 歩幅単位
     */
    public void setStrideRangeUnit(final Integer strideRangeUnit) {
        DebugLog.logVerbose(TAG, "setStrideRangeUnit() strideRangeUnit:" + strideRangeUnit);
        mStrideRangeUnit = strideRangeUnit;
    }
}
