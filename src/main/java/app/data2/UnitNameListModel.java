/*
 * Wraps a list of UnitNameModel entries given at construction. The getter returns that same list
 * object, so edits made through it change what this model holds. A null list is stored and
 * returned as null.
 */
package app.data2;

import app.debuglog.DebugLog;

import java.util.ArrayList;

public class UnitNameListModel extends DefaultValues {

    private static final String TAG = DebugLog.buildTag(UnitNameListModel.class);

    /** 単位情報一覧データ */
    private ArrayList<UnitNameModel> unitInfoDataList;

    /**
     * コンストラクタ
     * @param unitInfoDataList 単位情報一覧データ
     */
    public UnitNameListModel(ArrayList<UnitNameModel> unitInfoDataList) {

        DebugLog.logVerbose(TAG, "UnitNameListDataModel() start");

        this.unitInfoDataList = unitInfoDataList;
        DebugLog.logVerbose(TAG, "UnitNameListDataModel() end");
    }

    /**
     * 単位情報一覧を取得する
     * @return 単位情報一覧
     */
    public ArrayList<UnitNameModel> getUnitInfoDataList() {
        DebugLog.logVerbose(TAG, "getUnitInfoDataList() mUnitInfoDataList:" + unitInfoDataList);
        return unitInfoDataList;
    }

}
