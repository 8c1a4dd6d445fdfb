/*
 * Holds the catalog entry for one equipment model: identifiers, display names, category and
 * classification ids, BLE scan name, scan and connect timeouts, an index string, display order,
 * summary and icon path. It is a mutable bean filled field by field through setters; nothing is
 * computed or validated. Every Integer field may be null, because unlike EquipmentCustomConfigData
 * no getter here substitutes -1. Most accessors log the value at verbose level, but those for
 * scanInterval, iconPath and summary do not, so those values never appear in the debug log.
 */
package app.data2;

import app.debuglog.DebugLog;

public class EquipmentInfoData {
    private static final String logTag = DebugLog.buildTag(EquipmentInfoData.class);

    /**
     * Boxed Integer, so an unset id reads back as null, and two ids must be compared with equals,
     * since == on Integer objects is reliable only within the small cached range.
     */
    private Integer equipmentId;

    /**
     * The guide and help folder helpers in this package split a display name on a hyphen into two
     * path segments, so a value handed to them needs text on both sides of the first hyphen.
     */
    private String displayName;

    private String displaySubName;

    private String type;

    private Integer categoryId;

    private Integer standard;

    private Integer maxId;

    private Integer deviceRegist;

    private String bleScanLocalName;

    /**
     * classfiedId and internalClassfiedId are separate fields with their own getters; this class
     * never derives one from the other.
     */
    private Integer classfiedId;

    private Integer internalClassfiedId;

    private Integer background;

    /**
     * Kept as raw text; no parsing of its contents happens in this class.
     */
    private String indexInfo;

    private Integer displayOrder;

    /**
     * The max and min scan timeouts are set separately and never compared here, so nothing
     * enforces min <= max.
     */
    private Integer registScanMaxTimeout;

    private Integer registScanMinTimeout;

    private Integer deviceScanTimeout;

    private Integer deviceConnectTimeout;

    private Integer scanInterval;

    private String summary;

    /**
     * Path string kept verbatim; nothing here checks that the file exists.
     */
    private String iconPath;

    public void setScanInterval(Integer scanInterval) {
        this.scanInterval = scanInterval;
    }

    public void setRegistScanMaxTimeout(Integer registScanMaxTimeout) {
        DebugLog.logVerbose(logTag, "setRegistScanMaxTimeout() registScanMaxTimeout:" + registScanMaxTimeout);
        this.registScanMaxTimeout = registScanMaxTimeout;
    }

    public void setRegistScanMinTimeout(Integer registScanMinTimeout) {
        DebugLog.logVerbose(logTag, "setRegistScanMinTimeout() registScanMinTimeout:" + registScanMinTimeout);
        this.registScanMinTimeout = registScanMinTimeout;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setStandard(Integer standard) {
        DebugLog.logVerbose(logTag, "setStandard() standard:" + standard);
        this.standard = standard;
    }

    public void setType(String type) {
        DebugLog.logVerbose(logTag, "setType() type:" + type);
        this.type = type;
    }

    /**
     * Returns the raw field, null if setSummary was never called, without writing a log line.
     */
    public String getSummary() {
        return summary;
    }

    public String getBleScanLocalName() {
        DebugLog.logVerbose(logTag, "getBleScanLocalName() mBleScanLocalName:" + bleScanLocalName);
        return bleScanLocalName;
    }

    public Integer getCategoryId() {
        DebugLog.logVerbose(logTag, "getCategoryId() mCategoryId:" + categoryId);
        return categoryId;
    }

    public Integer getClassfiedId() {
        DebugLog.logVerbose(logTag, "getClassfiedId() mClassfiedId:" + classfiedId);
        return classfiedId;
    }

    /**
     * Returns null when never set, so unboxing into an int throws; the -1 convention of
     * EquipmentCustomConfigData does not apply here.
     */
    public Integer getDeviceConnectTimeout() {
        DebugLog.logVerbose(logTag, "getDeviceConnectTimeout() mDeviceConnectTimeout:" + deviceConnectTimeout);
        return deviceConnectTimeout;
    }

    public Integer getEquipmentId() {
        DebugLog.logVerbose(logTag, "getEquipmentId() mEquipmentId:" + equipmentId);
        return equipmentId;
    }

    public Integer getInternalClassfiedId() {
        DebugLog.logVerbose(logTag, "getInternalClassfiedId() mIternalClassfiedId:" + internalClassfiedId);
        return internalClassfiedId;
    }

    /**
     * Returned exactly as stored; nothing in this class keeps it in step with equipmentId or any
     * count.
     */
    public Integer getMaxId() {
        DebugLog.logVerbose(logTag, "getMaxId() mMaxId:" + maxId);
        return maxId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public Integer getStandard() {
        DebugLog.logVerbose(logTag, "getStandard() mStandard:" + standard);
        return standard;
    }

    public String getType() {
        DebugLog.logVerbose(logTag, "getType() mType:" + type);
        return type;
    }

    public void setBackground(Integer background) {
        DebugLog.logVerbose(logTag, "setBackground() background:" + background);
        this.background = background;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setBleScanLocalName(String bleScanLocalName) {
        DebugLog.logVerbose(logTag, "setBleScanLocalName() bleScanLocalName:" + bleScanLocalName);
        this.bleScanLocalName = bleScanLocalName;
    }

    public void setCategoryId(Integer categoryId) {
        DebugLog.logVerbose(logTag, "setCategoryId() categoryId:" + categoryId);
        this.categoryId = categoryId;
    }

    public void setClassfiedId(Integer classfiedId) {
        DebugLog.logVerbose(logTag, "setClassfiedId() classfiedId:" + classfiedId);
        this.classfiedId = classfiedId;
    }

    public void setDeviceConnectTimeout(Integer deviceConnectTimeout) {
        DebugLog.logVerbose(logTag, "setDeviceConnectTimeout() deviceConnectTimeout:" + deviceConnectTimeout);
        this.deviceConnectTimeout = deviceConnectTimeout;
    }

    public void setDeviceRegist(Integer deviceRegist) {
        DebugLog.logVerbose(logTag, "setDeviceRegist() deviceRegist:" + deviceRegist);
        this.deviceRegist = deviceRegist;
    }

    public void setDeviceScanTimeout(Integer deviceScanTimeout) {
        DebugLog.logVerbose(logTag, "setDeviceScanTimeout() deviceScanTimeout:" + deviceScanTimeout);
        this.deviceScanTimeout = deviceScanTimeout;
    }

    public void setDisplaySubName(String displaySubName) {
        DebugLog.logVerbose(logTag, "setDiplaySubName() diplaySubName:" + displaySubName);
        this.displaySubName = displaySubName;
    }

    public void setDisplayName(String displayName) {
        DebugLog.logVerbose(logTag, "setDisplayName() displayName:" + displayName);
        this.displayName = displayName;
    }

    public void setDisplayOrder(Integer displayOrder) {
        DebugLog.logVerbose(logTag, "setDisplayOrder() displayOrder:" + displayOrder);
        this.displayOrder = displayOrder;
    }

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(logTag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setIndexInfo(String indexInfo) {
        DebugLog.logVerbose(logTag, "setIndexInfo() indexInfo:" + indexInfo);
        this.indexInfo = indexInfo;
    }

    public void setInternalClassfiedId(Integer internalClassfiedId) {
        DebugLog.logVerbose(logTag, "setInternalClassfiedId() internalClassfiedId:" + internalClassfiedId);
        this.internalClassfiedId = internalClassfiedId;
    }

    public void setMaxId(Integer maxId) {
        DebugLog.logVerbose(logTag, "setMaxId() maxId:" + maxId);
        this.maxId = maxId;
    }
}
