package app.data2;

import app.debuglog.DebugLog;

public class FirmwareUpdateModel {

    private static final String TAG = DebugLog.buildTag(FirmwareUpdateModel.class);

    /** 情報区分 */
    private Integer infoKind;
    /** OS種別 */
    private String osType;
    /** デバイス型番 */
    private String deviceModel;
    /** 最小バージョン */
    private String minVersion;
    /** 最大バージョン */
    private String maxVersion;
    /** 最新バージョン */
    private String latestVersion;
    /** ファイルURL */
    private String fileUrl;
    /** 機器ID */
    private Integer equipmentId;
    /** 強制可否 */
    private Integer mandatory;
    /** ファイルチェックサム */
    private String checkSum;

    /**
     * デバイス型番をNULLの場合はUndefinedで取得する
     * @return デバイス型番
     */
    public String getDeviceModel() {
        // Only the device model has an Undefined fallback; every other getter here returns null
        // when its field is unset.
        DebugLog.logVerbose(TAG, "getDeviceModelWithNull() start");

        // NULLでなければ値を取得する
        if (deviceModel != null) {
            DebugLog.logVerbose(TAG, "getDeviceModelWithNull() end mDeviceModel:" + deviceModel);
            return deviceModel;
        }
        // NULLの場合、Undefinedを取得する
        DebugLog.logVerbose(TAG, "getDeviceModelWithNull() end mDeviceModel:Undefined");
        // A stored text of Undefined can't be told apart from an unset model.
        return "Undefined";
    }

    /**
     * 機器IDを取得する
     * @return 機器ID
     */
    public Integer getEquipmentId() {
        // May return null if setEquipmentId was never called.
        DebugLog.logVerbose(TAG, "getEquipmentId() mEquipmentId:" + equipmentId);
        return equipmentId;
    }

    /**
     * ダウンロードURLを取得する
     * @return ダウンロードURL
     */
    public String getFileUrl() {
        // Returns null if setFileUrl was never called; the URL is not checked when stored.
        DebugLog.logVerbose(TAG, "getFileUrl() mFileUrl:" + fileUrl);
        return fileUrl;
    }

    /**
     * 情報区分を取得する
     * @return 情報区分
     */
    public Integer getInfoKind() {
        // Returns null when unset; no default applies.
        DebugLog.logVerbose(TAG, "getInfoKind() mInfoKind:" + infoKind);
        return infoKind;
    }

    /**
     * OS種別を取得する
     * @return OS種別
     */
    public String getOsType() {
        // Returns null when unset; no default applies.
        DebugLog.logVerbose(TAG, "getOsType() mOsType:" + osType);
        return osType;
    }

    /**
     * ファイルチェックサムを設定する
     * @param checkSum ファイルチェックサム
     */
    public void setCheckSum(final String checkSum) {
        // The checksum is stored as given and written verbatim to the verbose log.
        DebugLog.logVerbose(TAG, "setCheckSum() checkSum:" + checkSum);
        this.checkSum = checkSum;
    }

    /**
     * デバイス型番を設定する
     * @param deviceModel デバイス型番
     */
    public void setDeviceModel(final String deviceModel) {
        // Setting null makes getDeviceModel return Undefined again.
        DebugLog.logVerbose(TAG, "setDeviceModel() deviceModel:" + deviceModel);
        this.deviceModel = deviceModel;
    }

    /**
     * 機器IDを設定する
     * @param equipmentId 機器ID
     */
    public void setEquipmentId(final Integer equipmentId) {
        DebugLog.logVerbose(TAG, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    /**
     * ダウンロードURL設定する
     * @param fileUrl ダウンロードURL
     */
    public void setFileUrl(final String fileUrl) {
        DebugLog.logVerbose(TAG, "setFileUrl() fileUrl:" + fileUrl);
        this.fileUrl = fileUrl;
    }

    /**
     * 情報区分を設定する
     * @param infoKind 情報区分
     */
    public void setInfoKind(final Integer infoKind) {
        DebugLog.logVerbose(TAG, "setInfoKind() infoKind:" + infoKind);
        this.infoKind = infoKind;
    }

    /**
     * 最新バージョンを設定する
     * @param latestVersion 最新バージョン
     */
    public void setLatestVersion(final String latestVersion) {
        // Versions are kept as strings; nothing here compares or orders them.
        DebugLog.logVerbose(TAG, "setLatestVersion() latestVersion:" + latestVersion);
        this.latestVersion = latestVersion;
    }

    /**
     * 強制可否を設定する
     * @param mandatory 強制可否
     */
    public void setMandatory(final Integer mandatory) {
        DebugLog.logVerbose(TAG, "setMandatory() mandatory:" + mandatory);
        this.mandatory = mandatory;
    }

    /**
     * 最大バーションを設定する
     * @param maxVersion 最大バーション
     */
    public void setMaxVersion(final String maxVersion) {
        // No check ties this to minVersion or latestVersion.
        DebugLog.logVerbose(TAG, "setMaxVersion() maxVersion:" + maxVersion);
        this.maxVersion = maxVersion;
    }

    /**
     * 最小バージョンを設定する
     * @param minVersion 最小バージョン
     */
    public void setMinVersion(final String minVersion) {
        DebugLog.logVerbose(TAG, "setMinVersion() minVersion:" + minVersion);
        this.minVersion = minVersion;
    }

    /**
     * OS種別を設定する
     * @param osType OS種別
     */
    public void setOsType(final String osType) {
        DebugLog.logVerbose(TAG, "setOsType() osType:" + osType);
        this.osType = osType;
    }
}
