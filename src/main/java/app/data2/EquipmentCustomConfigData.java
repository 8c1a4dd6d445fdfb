/*
 * Holds one equipment's communication settings: connection, first-connection,
 * system-communication, preparation and command-send timeouts, retry counts, a
 * duplicate-connection value, a cancel delay and a time update rule, along with OS type, OS
 * version and a background interval string. Setters store each value as given, null included, and
 * log it at verbose level. Every Integer getter except getEquipmentId replaces a null field with
 * DefaultValues.unset (-1), so callers can unbox without a null check but must read -1 as not
 * configured. The string fields and equipmentId are returned raw.
 */
package app.data2;

import app.debuglog.DebugLog;

public class EquipmentCustomConfigData {
    private static final String logTag = DebugLog.buildTag(EquipmentCustomConfigData.class);

    /**
     * Returned by getEquipmentId without the -1 substitution, so it can come back null.
     */
    private Integer equipmentId;

    /**
     * osType and osVersion are plain strings with no default, so getOsType can return null.
     */
    private String osType;

    private String osVersion;

    /**
     * Null until setConnectionTimeout is called; that null is what getConnectionTimeout turns into
     * -1.
     */
    private Integer connectionTimeout;

    private Integer firstConnectionTimeout;

    private Integer systemCommunicationTimeout;

    /**
     * A stored 0 stays 0 when read back, which keeps it distinct from the -1 given for a count
     * that was never set.
     */
    private Integer systemCommunicationRetryCount;

    private Integer communicationPreparationTimeout;

    /**
     * Integer code, not boolean; a caller that stores -1 itself gets a value the getter cannot
     * tell apart from unset.
     */
    private Integer duplicateConnection;

    private Integer wlCommandSendTimeout;

    private Integer wlCommandSendRetryCount;

    private Integer connectionCancelDelayTime;

    /**
     * Read through getTimeUpdateRule, which also yields -1 when empty; codes are not checked
     * against any set in this class.
     */
    private Integer timeUpdateRule;

    /**
     * Kept as a String, so no numeric parsing and no -1 default apply to it.
     */
    private String bgInterval;

    public String getOsType() {
        DebugLog.logVerbose(logTag, "getOsType() mOsType:" + osType);
        return osType;
    }

    /**
     * 通信接続時のタイムアウト時間
     * 未設定の場合は-1
     * @return 通信接続時のタイムアウト時間
     */
    public Integer getConnectionTimeout(){
        DebugLog.logVerbose(logTag, "getConnectionTimeoutWithNull() mConnectionTimeout:" + this.connectionTimeout);
        // Only null is replaced: setConnectionTimeout(null), or no call at all, gives -1, while
        // setConnectionTimeout(0) gives 0.
        if (this.connectionTimeout != null) {
            DebugLog.logVerbose(logTag, "getConnectionTimeoutWithNull() end mConnectionTimeout:" + this.connectionTimeout);
            return this.connectionTimeout;
        } else {
            DebugLog.logVerbose(logTag, "getConnectionTimeoutWithNull() end mConnectionTimeout:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * 初回接続時のタイムアウト時間
     * 未設定の場合は-1
     * @return 初回接続時のタイムアウト時間
     */
    public Integer getFirstConnectionTimeout(){
        DebugLog.logVerbose(logTag, "getFirstConnectionTimeoutWithNull() mFirstConnectionTimeout:" + this.firstConnectionTimeout);
        // A stored negative such as -5 is returned unchanged; the test is for null alone, not for
        // range.
        if (this.firstConnectionTimeout != null) {
            DebugLog.logVerbose(logTag, "getFirstConnectionTimeoutWithNull() end mFirstConnectionTimeout:" + this.firstConnectionTimeout);
            return this.firstConnectionTimeout;
        } else {
            DebugLog.logVerbose(logTag, "getFirstConnectionTimeoutWithNull() end mFirstConnectionTimeout:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * システム通信のタイムアウト時間
     * 未設定の場合は-1
     * @return システム通信のタイムアウト時間
     */
    public Integer getSystemCommunicationTimeout(){
        DebugLog.logVerbose(logTag, "getSystemCommunicationTimeoutWithNull() mSystemCommunicationTimeout:" + this.systemCommunicationTimeout);
        // Swapping null for -1 before returning lets callers assign the result to an int without a
        // NullPointerException.
        if (this.systemCommunicationTimeout != null) {
            DebugLog.logVerbose(logTag, "getSystemCommunicationTimeoutWithNull() end mSystemCommunicationTimeout:" + this.systemCommunicationTimeout);
            return this.systemCommunicationTimeout;
        } else {
            DebugLog.logVerbose(logTag, "getSystemCommunicationTimeoutWithNull() end mSystemCommunicationTimeout:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * システム通信のリトライ回数
     * 未設定の場合は-1
     * @return システム通信のリトライ回数
     */
    public Integer getSystemCommunicationRetryCount(){
        DebugLog.logVerbose(logTag, "getSystemCommunicationRetryCountWithNull() mSystemCommunicationRetryCount:" + this.systemCommunicationRetryCount);
        // -1 here only signals that no count was set; this class supplies no fallback count of its
        // own.
        if (this.systemCommunicationRetryCount != null) {
            DebugLog.logVerbose(logTag, "getSystemCommunicationRetryCountWithNull() end mSystemCommunicationRetryCount:" + this.systemCommunicationRetryCount);
            return this.systemCommunicationRetryCount;
        } else {
            DebugLog.logVerbose(logTag, "getSystemCommunicationRetryCountWithNull() end mSystemCommunicationRetryCount:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * 通信準備のタイムアウト時間
     * 未設定の場合は-1
     * @return 通信準備のタイムアウト時間
     */
    public Integer getCommunicationPreparationTimeout(){
        DebugLog.logVerbose(logTag, "getCommunicationPreparationTimeoutWithNull() mCommunicationPreparationTimeout:" + this.communicationPreparationTimeout);
        // Values pass through without unit conversion, so the caller receives exactly the number
        // that was set.
        if (this.communicationPreparationTimeout != null) {
            DebugLog.logVerbose(logTag, "getCommunicationPreparationTimeoutWithNull() end mCommunicationPreparationTimeout:" + this.communicationPreparationTimeout);
            return this.communicationPreparationTimeout;
        } else {
            DebugLog.logVerbose(logTag, "getCommunicationPreparationTimeoutWithNull() end mCommunicationPreparationTimeout:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    public Integer getEquipmentId() {
        // No default here: a missing id returns null, and unboxing that into an int throws
        // NullPointerException.
        DebugLog.logVerbose(logTag, "getEquipmentId() mEquipmentId:" + equipmentId);
        return equipmentId;
    }

    /**
     * 重複接続の設定値
     * 未設定の場合は-1
     * @return 重複接続の設定値
     */
    public Integer getDuplicateConnection(){
        DebugLog.logVerbose(logTag, "getDuplicateConnection() mDuplicateConnection:" + this.duplicateConnection);
        // Three states stay apart: a stored 1 returns 1, a stored 0 returns 0, and an unset field
        // returns -1.
        if (this.duplicateConnection != null) {
            DebugLog.logVerbose(logTag, "getDuplicateConnection() end mDuplicateConnection:" + this.duplicateConnection);
            return this.duplicateConnection;
        } else {
            DebugLog.logVerbose(logTag, "getDuplicateConnection() end mDuplicateConnection:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * WLコマンド送信のタイムアウト時間
     * 未設定の場合は-1
     * @return WLコマンド送信のタイムアウト時間
     */
    public Integer getWlCommandSendTimeout(){
        DebugLog.logVerbose(logTag, "getWlCommandSendTimeoutWithNull() mWlCommandSendTimeout:" + this.wlCommandSendTimeout);
        // Same null-to-(-1) rule as the other timeouts, applied independently of
        // wlCommandSendRetryCount.
        if (this.wlCommandSendTimeout != null) {
            DebugLog.logVerbose(logTag, "getWlCommandSendTimeoutWithNull() end mWlCommandSendTimeout:" + this.wlCommandSendTimeout);
            return this.wlCommandSendTimeout;
        } else {
            DebugLog.logVerbose(logTag, "getWlCommandSendTimeoutWithNull() end mWlCommandSendTimeout:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * WLコマンド送信のリトライ回数
     * 未設定の場合は-1
     * @return WLコマンド送信のリトライ回数
     */
    public Integer getWlCommandSendRetryCount(){
        DebugLog.logVerbose(logTag, "getWlCommandSendRetryCountWithNull() mWlCommandSendRetryCount:" + this.wlCommandSendRetryCount);
        // Reading this never touches the timeout field, so a retry count can be set while the send
        // timeout still reads -1, and the reverse.
        if (this.wlCommandSendRetryCount != null) {
            DebugLog.logVerbose(logTag, "getWlCommandSendRetryCountWithNull() end mWlCommandSendRetryCount:" + this.wlCommandSendRetryCount);
            return this.wlCommandSendRetryCount;
        } else {
            DebugLog.logVerbose(logTag, "getWlCommandSendRetryCountWithNull() end mWlCommandSendRetryCount:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * 接続キャンセルの遅延時間
     * 未設定の場合は-1
     * @return 接続キャンセルの遅延時間
     */
    public Integer getConnectionCancelDelayTime(){
        DebugLog.logVerbose(logTag, "getConnectionCancelDelayTimeWithNull() mConnectionCancelDelayTime:" + this.connectionCancelDelayTime);
        // The returned -1 is the shared DefaultValues.unset instance, so equals(-1), or unboxing
        // and comparing with -1, both detect the unset case.
        if (this.connectionCancelDelayTime != null) {
            DebugLog.logVerbose(logTag, "getConnectionCancelDelayTimeWithNull() end mConnectionCancelDelayTime:" + this.connectionCancelDelayTime);
            return this.connectionCancelDelayTime;
        } else {
            DebugLog.logVerbose(logTag, "getConnectionCancelDelayTimeWithNull() end mConnectionCancelDelayTime:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * 時刻更新方式
     * 未設定の場合は-1
     * @return 時刻更新方式
     */
    public Integer getTimeUpdateRule(){
        DebugLog.logVerbose(logTag, "getTimeUpdateRuleWithNull() mTimeUpdateRule:" + this.timeUpdateRule);
        // Example: after setTimeUpdateRule(2) this returns 2; after a later
        // setTimeUpdateRule(null) it returns -1 again, because the null overwrites the earlier
        // value.
        if (this.timeUpdateRule != null) {
            DebugLog.logVerbose(logTag, "getTimeUpdateRuleWithNull() end mTimeUpdateRule:" + this.timeUpdateRule);
            return this.timeUpdateRule;
        } else {
            DebugLog.logVerbose(logTag, "getTimeUpdateRuleWithNull() end mTimeUpdateRule:" + DefaultValues.unset);
            return DefaultValues.unset;
        }
    }

    /**
     * Stored verbatim, empty string included, with no trimming or parsing.
     */
    public void setBgInterval(String bgInterval) {
        DebugLog.logVerbose(logTag, "setBgInterval() bgInterval:" + bgInterval);
        this.bgInterval = bgInterval;
    }

    public void setCommunicationPreparationTimeout(Integer communicationPreparationTimeout) {
        DebugLog.logVerbose(logTag, "setCommunicationPreparationTimeout() communicationPreparationTimeout:" + communicationPreparationTimeout);
        this.communicationPreparationTimeout = communicationPreparationTimeout;
    }

    public void setConnectionCancelDelayTime(Integer connectionCancelDelayTime) {
        DebugLog.logVerbose(logTag, "setConnectionCancelDelayTime() connectionCancelDelayTime:" + connectionCancelDelayTime);
        this.connectionCancelDelayTime = connectionCancelDelayTime;
    }

    /**
     * Each setter overwrites its field with no range check, so zero or negative numbers reach the
     * matching getter unchanged.
     */
    public void setConnectionTimeout(Integer connectionTimeout) {
        DebugLog.logVerbose(logTag, "setConnectionTimeout() connectionTimeout:" + connectionTimeout);
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Passing null here restores the unset state, after which getDuplicateConnection returns -1.
     */
    public void setDuplicateConnection(Integer duplicateConnection) {
        DebugLog.logVerbose(logTag, "setDuplicateConnection() duplicateConnection:" + duplicateConnection);
        this.duplicateConnection = duplicateConnection;
    }

    public void setEquipmentId(Integer equipmentId) {
        DebugLog.logVerbose(logTag, "setEquipmentId() equipmentId:" + equipmentId);
        this.equipmentId = equipmentId;
    }

    public void setFirstConnectionTimeout(Integer firstConnectionTimeout) {
        DebugLog.logVerbose(logTag, "setFirstConnectionTimeout() firstConnectionTimeout:" + firstConnectionTimeout);
        this.firstConnectionTimeout = firstConnectionTimeout;
    }

    public void setOsType(String osType) {
        DebugLog.logVerbose(logTag, "setOsType() osType:" + osType);
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        DebugLog.logVerbose(logTag, "setOsVersion() osVersion:" + osVersion);
        this.osVersion = osVersion;
    }

    /**
     * Null and negative counts are both accepted; the getter maps only null to -1.
     */
    public void setSystemCommunicationRetryCount(Integer systemCommunicationRetryCount) {
        DebugLog.logVerbose(logTag, "setSystemCommunicationRetryCount() systemCommunicationRetryCount:" + systemCommunicationRetryCount);
        this.systemCommunicationRetryCount = systemCommunicationRetryCount;
    }

    public void setSystemCommunicationTimeout(Integer systemCommunicationTimeout) {
        DebugLog.logVerbose(logTag, "setSystemCommunicationTimeout() systemCommunicationTimeout:" + systemCommunicationTimeout);
        this.systemCommunicationTimeout = systemCommunicationTimeout;
    }

    /**
     * Any Integer is accepted; codes are not checked against a known set here.
     */
    public void setTimeUpdateRule(Integer timeUpdateRule) {
        DebugLog.logVerbose(logTag, "setTimeUpdateRule() timeUpdateRule:" + timeUpdateRule);
        this.timeUpdateRule = timeUpdateRule;
    }

    public void setWlCommandSendRetryCount(Integer wlCommandSendRetryCount) {
        DebugLog.logVerbose(logTag, "setWlCommandSendRetryCount() wlCommandSendRetryCount:" + wlCommandSendRetryCount);
        this.wlCommandSendRetryCount = wlCommandSendRetryCount;
    }

    public void setWlCommandSendTimeout(Integer wlCommandSendTimeout) {
        DebugLog.logVerbose(logTag, "setWlCommandSendTimeout() wlCommandSendTimeout:" + wlCommandSendTimeout);
        this.wlCommandSendTimeout = wlCommandSendTimeout;
    }
}
