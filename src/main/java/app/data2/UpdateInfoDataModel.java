/*
 * Bundles an update version, an update mode and four lists, all set once in the constructor and
 * stored by reference without checks. Only the firmware update list has a getter. updateVersion
 * and updateMode are protected, so subclasses and classes in the same package can read them
 * directly.
 */
package app.data2;

import app.debuglog.DebugLog;

import java.util.ArrayList;

public class UpdateInfoDataModel extends DefaultValues {

    private static final String TAG = DebugLog.buildTag(UpdateInfoDataModel.class);

    /** アップデート指示情報一覧 */
    private ArrayList<FirmwareUpdateModel> updateInfoDataList;
    private ArrayList<EquipmentGuideInfoData> updateDeviceList;
    private ArrayList<EquipmentHelpInfoData> updateFileList;
    /**
     * Typed as Object, so entries of any kind can be stored here.
     */
    private ArrayList<Object> updateExtraList;
    protected String updateVersion;
    protected Integer updateMode;

    public UpdateInfoDataModel(String updateVersion, Integer updateMode, ArrayList<FirmwareUpdateModel> updateInfoDataList, ArrayList<EquipmentGuideInfoData> updateDeviceList, ArrayList<EquipmentHelpInfoData> updateFileList, ArrayList<Object> updateExtraList) {

        DebugLog.logVerbose(TAG, "UpdateInfoDataModel() start");

        this.updateVersion = updateVersion;

        this.updateMode = updateMode;

        this.updateInfoDataList = updateInfoDataList;

        this.updateDeviceList = updateDeviceList;

        this.updateFileList = updateFileList;

        this.updateExtraList = updateExtraList;

        DebugLog.logVerbose(TAG, "UpdateInfoDataModel() end");
    }
    /**
     * アップデート指示情報を取得する
     * @return アップデート指示情報
     */
    public ArrayList<FirmwareUpdateModel> getUpdateInfoDataList() {
        DebugLog.logVerbose(TAG, "getUpdateInfoDataList() mUpdateInfoDataList:" + updateInfoDataList);
        return updateInfoDataList;
    }
}
