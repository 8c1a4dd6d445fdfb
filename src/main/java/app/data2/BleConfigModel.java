/*
 * Carries one set of BLE connection tuning values and OS detail strings. Each value is a nullable
 * wrapper, so a field that was never set, or was set to null, stays distinct from any real number
 * or text until a getter substitutes its fallback. Setters log the incoming value at verbose level
 * and then store it without checks. Getters log on entry and again on whichever path returns. No
 * setter or getter depends on another, so values can be set in any order.
 */
package app.data2;

import app.debuglog.DebugLog;

/**
 * Integer getters fall back to DefaultValues.unset and detail getters to the text Undefined when a
 * field is null; getOsVersion alone returns null as is.
 */
public class BleConfigModel {

    /**
     * One tag shared by every log call below, so all entries from this model can be filtered
     * together.
     */
    private static final String TAG = DebugLog.buildTag(BleConfigModel.class);

    // OSバージョン
    private String osVersion;

    // ble不安定検出タイムアウト
    private Integer bleUnstableConnectionTimeout;

    // ble不安定接続リトライ回数
    private Integer bleUnstableConnectionRetryCount;

    // ble接続数
    private Integer bleConnectionLimit;

    // ble並列接続数
    private Integer bleParallelConnectionLimit;

    // ble os側のメッセージ処理時間取得
    private Integer bleOsMessageFromBluetooth;

    // ble 接続最適化検出タイムアウト（ペアリング処理）
    private Integer bleConnectionOptimizationTimeout;

    // ble ガードタイマー
    private Integer bleGuardTimeout;

    // ble Callリフレッシュ実施フラグ情報
    private Integer bleCallRefreshFlag;

    // ble Callペアリング実施フラグ情報
    private Integer bleCallCreateBondFlag;

    // ble Callアンペアリング実施フラグ情報
    private Integer bleCallRemoveBondFlag;

    // ohqblocked com write timeインターバル
    private Integer ohqBlockComWriteTimeInterval;

    // ble Callペアリング対処OS詳細情報
    private String bleCallCreateBondDetails;

    // ble Callペアリング回数
    private Integer bleCallCreateBondLimit;

    // ble Callリフレッシュ対処OS詳細情報
    private String bleCallRefreshDetails;

    // ble Callアンペアリング対処OS詳細情報
    private String bleCallRemoveBondDetails;

    // ble 自動ペアリング実施フラグ
    private Integer bleAutoPairingFlag;

    // ble 自動ペアリング対処OS詳細
    private String bleAutoPairingDetails;

    // ble 自動PINコード入力実施フラグ
    private Integer bleAutoPinCodeInputFlag;

    // ble 自動PINコード入力対処OS詳細
    private String bleAutoPinCodeInputDetails;

    /**
     * ble Callペアリング回数を設定する
     * @param bleCallCreateBondLimit ble Callペアリング回数
     */
    public void setBleCallCreateBondLimit(final Integer bleCallCreateBondLimit ) {
        // The value is stored without checks, so null, zero or a negative count is kept as given.
        // Storing null here makes getBleCallCreateBondLimit fall back to the unset default.
        DebugLog.logVerbose(TAG, "setBleCallCreateBondLimit() bleCallCreateBondLimit:" + bleCallCreateBondLimit );
        this.bleCallCreateBondLimit = bleCallCreateBondLimit;
    }

    /**
     * ble Callリフレッシュ対処OS詳細を設定する
     * @param bleCallRefreshDetails ble Callリフレッシュ対処OS詳細
     */
    public void setBleCallRefreshDetails(final String bleCallRefreshDetails) {
        // Stored as given. An empty string is kept and later returned as empty, since only null is
        // replaced by the text Undefined.
        DebugLog.logVerbose(TAG, "setBleCallRefreshDetails() bleCallRefreshDetails:" + bleCallRefreshDetails);
        this.bleCallRefreshDetails = bleCallRefreshDetails;
    }

    /**
     * ble Callリフレッシュ実施フラグ情報を設定する
     * @param bleCallRefreshFlag ble Callリフレッシュ実施フラグ情報
     */
    public void setBleCallRefreshFlag(final Integer bleCallRefreshFlag) {
        // String concatenation prints a null argument as the text null in the log, and the field
        // is still set to null.
        DebugLog.logVerbose(TAG, "setBleCallRefreshFlag() bleCallRefreshFlag:" + bleCallRefreshFlag );
        this.bleCallRefreshFlag = bleCallRefreshFlag;
    }

    /**
     * ble Callアンペアリング対処OS詳細を設定する
     * @param bleCallRemoveBondDetails ble Callアンペアリング対処OS詳細
     */
    public void setBleCallRemoveBondDetails(final String bleCallRemoveBondDetails) {
        // Replaces any earlier detail text; passing null makes getBleCallRemoveBondDetails return
        // Undefined again.
        DebugLog.logVerbose(TAG, "setBleCallRemoveBondDetails() bleCallRemoveBondDetails:" + bleCallRemoveBondDetails );
        this.bleCallRemoveBondDetails = bleCallRemoveBondDetails;
    }

    /**
     * ble Callアンペアリング実施フラグ情報を設定する
     * @param bleCallRemoveBondFlag ble Callアンペアリング実施フラグ情報
     */
    public void setBleCallRemoveBondFlag(final Integer bleCallRemoveBondFlag) {
        // No range is enforced on the flag; any Integer, including null, is kept.
        DebugLog.logVerbose(TAG, "setBleCallRemoveBondFlag() bleCallRemoveBondFlag:" + bleCallRemoveBondFlag );
        this.bleCallRemoveBondFlag = bleCallRemoveBondFlag;
    }

    /**
     * ble接続数を設定する
     * @param bleConnectionLimit ble接続数
     */
    public void setBleConnectionLimit(final Integer bleConnectionLimit) {
        // A later call overwrites the earlier limit outright, with no merging or minimum.
        DebugLog.logVerbose(TAG, "setBleConnectionLimit() bleConnectionLimit:" + bleConnectionLimit);
        this.bleConnectionLimit = bleConnectionLimit;
    }

    /**
     * ble 接続最適化検出タイムアウトを設定する
     * @param bleConnectionOptimizationTimeout ble 接続最適化検出タイムアウト
     */
    public void setBleConnectionOptimizationTimeout(final Integer bleConnectionOptimizationTimeout) {
        // Stored as a bare Integer; nothing here records or converts a unit.
        DebugLog.logVerbose(TAG, "setBleConnectionOptimizationTimeout() bleConnectionOptimizationTimeout:" + bleConnectionOptimizationTimeout);
        this.bleConnectionOptimizationTimeout = bleConnectionOptimizationTimeout;
    }

    /**
     * ble ガードタイムアウトを設定する
     * @param bleGuardTimeout ble ガードタイムアウト
     */
    public void setBleGuardTimeout(final Integer bleGuardTimeout) {
        // Null is accepted and later reads back as the unset default instead of null.
        DebugLog.logVerbose(TAG, "setBleGuardTimeout() bleGuardTimeout:" + bleGuardTimeout);
        this.bleGuardTimeout = bleGuardTimeout;
    }

    /**
     * ble os側のメッセージ処理時間を設定する
     * @param bleOsMessageFromBluetooth ble os側のメッセージ処理時間
     */
    public void setBleOsMessageFromBluetooth(final Integer bleOsMessageFromBluetooth) {
        // Overwrites the stored value directly; no copy or validation step sits between the log
        // and the assignment.
        DebugLog.logVerbose(TAG, "setBleOsMessageFromBluetooth() bleOsMessageFromBluetooth:" + bleOsMessageFromBluetooth);
        this.bleOsMessageFromBluetooth = bleOsMessageFromBluetooth;
    }

    /**
     * ble並列接続数を設定する
     * @param bleParallelConnectionLimit ble並列接続数
     */
    public void setBleParallelConnectionLimit(final Integer bleParallelConnectionLimit) {
        // Kept separate from bleConnectionLimit; nothing here checks one limit against the other.
        DebugLog.logVerbose(TAG, "setBleParallelConnectionLimit() bleParallelConnectionLimit:" + bleParallelConnectionLimit);
        this.bleParallelConnectionLimit = bleParallelConnectionLimit;
    }

    /**
     * ble不安定接続リトライ回数の上限を設定する
     * @param bleUnstableConnectionRetryCount ble不安定接続リトライ回数の上限
     */
    public void setBleUnstableConnectionRetryCount(final Integer bleUnstableConnectionRetryCount) {
        // The retry limit is stored as given; zero and negative numbers are not rejected.
        DebugLog.logVerbose(TAG, "setBleUnstableConnectionRetryCount() setBleUnstableConnectionRetryCount:" + bleUnstableConnectionRetryCount);
        this.bleUnstableConnectionRetryCount = bleUnstableConnectionRetryCount;
    }

    /**
     * ble不安定検出タイムアウトを設定する
     * @param bleUnstableConnectionTimeout ble不安定検出タイムアウト
     */
    public void setBleUnstableConnectionTimeout(final Integer bleUnstableConnectionTimeout) {
        // Replaces the previous timeout; setting null brings back the fallback of
        // getBleUnstableConnectionTimeout.
        DebugLog.logVerbose(TAG, "setBleUnstableConnectionTimeout() bleUnstableConnectionTimeout:" + bleUnstableConnectionTimeout);
        this.bleUnstableConnectionTimeout = bleUnstableConnectionTimeout;
    }

    /**
     * ohq block com write timeインターバルを設定する
     * @param ohqBlockComWriteTimeInterval ohq block com write timeインターバル
     */
    public void setOhqBlockComWriteTimeInterval(final Integer ohqBlockComWriteTimeInterval) {
        // Stored unchanged; the getter returns exactly this Integer unless it is null.
        DebugLog.logVerbose(TAG, "setOhqBlockComWriteTimeInterval() ohqBlockComWriteTimeInterval:" + ohqBlockComWriteTimeInterval );
        this.ohqBlockComWriteTimeInterval = ohqBlockComWriteTimeInterval;
    }

    /**
     * OSバージョンを設定する
     * @param osVersion OSバージョン
     */
    public void setOsVersion(final String osVersion) {
        // Any text is accepted, with no parsing or format check on the version string.
        DebugLog.logVerbose(TAG, "setOsVersion() osVersion:" + osVersion);
        this.osVersion = osVersion;
    }

    /**
     * ble自動ペアリング対処OS詳細をNULLの場合はUndefinedで取得する
     * @return BLE自動ペアリング対処OS詳細
     */
    public String getBleAutoPairingDetails() {
        // Logs once on entry and once on the branch taken, so each call writes two verbose lines.
        DebugLog.logVerbose(TAG, "getBleAutoPairingDetailsWithNull() start");

        // NULLでなければ値を取得する
        if (bleAutoPairingDetails != null) {
            DebugLog.logVerbose(TAG, "getBleAutoPairingDetailsWithNull() end mBleAutoPairingDetails:" + bleAutoPairingDetails);
            return bleAutoPairingDetails;
        }
        // NULLの場合、Undefinedを取得する
        DebugLog.logVerbose(TAG, "getBleAutoPairingDetailsWithNull() end mBleAutoPairingDetails:Undefined");
        // The fallback is the literal text Undefined, so a caller cannot tell a stored Undefined
        // from a missing value.
        return "Undefined";
    }

    /**
     * ble自動ペアリング実施フラグをNULLの場合は既定値で取得する
     * @return BLE自動ペアリング実施フラグ
     */
    public Integer getBleAutoPairingFlag() {
        DebugLog.logVerbose(TAG, "getBleAutoPairingFlagWithNull() start");

        // NULLでなければ値を取得する
        if (bleAutoPairingFlag != null) {
            DebugLog.logVerbose(TAG, "getBleAutoPairingFlagWithNull() end mBleAutoPairingFlag:" + bleAutoPairingFlag);
            // The same Integer object that was set is handed back.
            return bleAutoPairingFlag;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleAutoPairingFlagWithNull() end mBleAutoPairingFlag:" + DefaultValues.unset);
        // The fallback is read from DefaultValues.unset on each call, so every integer getter in
        // this class shares it.
        return DefaultValues.unset;
    }

    /**
     * ble自動PINコード入力対処OS詳細をNULLの場合はUndefinedで取得する
     * @return BLE自動PINコード入力対処OS詳細
     */
    public String getBleAutoPinCodeInputDetails() {
        DebugLog.logVerbose(TAG, "getBleAutoPinCodeInputDetailsWithNull() start");

        // NULLでなければ値を取得する
        if (bleAutoPinCodeInputDetails != null) {
            DebugLog.logVerbose(TAG, "getBleAutoPinCodeInputDetailsWithNull() end mBleAutoPinCodeInputDetails:" + bleAutoPinCodeInputDetails);
            // Returns the stored String itself; this class keeps no separate copy.
            return bleAutoPinCodeInputDetails;
        }
        // NULLの場合、Undefinedを取得する
        DebugLog.logVerbose(TAG, "getBleAutoPinCodeInputDetailsWithNull() end mBleAutoPinCodeInputDetails:Undefined");
        return "Undefined";
    }

    /**
     * ble自動PINコード入力実施フラグをNULLの場合は既定値で取得する
     * @return BLE自動PINコード入力実施フラグ
     */
    public Integer getBleAutoPinCodeInputFlag() {
        DebugLog.logVerbose(TAG, "getBleAutoPinCodeInputFlagWithNull() start");

        // NULLでなければ値を取得する
        if (bleAutoPinCodeInputFlag != null) {
            DebugLog.logVerbose(TAG, "getBleAutoPinCodeInputFlagWithNull() end mBleAutoPinCodeInputFlag:" + bleAutoPinCodeInputFlag);
            return bleAutoPinCodeInputFlag;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleAutoPinCodeInputFlagWithNull() end mBleAutoPinCodeInputFlag:" + DefaultValues.unset);
        return DefaultValues.unset;
    }

    /**
     * ble Callペアリング対処OS詳細をNULLの場合はUndefinedで取得する
     * @return BLE Callペアリング対処OS詳細
     */
    public String getBleCallCreateBondDetails() {
        DebugLog.logVerbose(TAG, "getBleCallCreateBondDetailsWithNull() start");

        // NULLでなければ値を取得する
        if (bleCallCreateBondDetails != null) {
            DebugLog.logVerbose(TAG, "getBleCallCreateBondDetailsWithNull() end mBleCallCreateBondDetails:" + bleCallCreateBondDetails);
            return bleCallCreateBondDetails;
        }
        // NULLの場合、Undefinedを取得する
        DebugLog.logVerbose(TAG, "getBleCallCreateBondDetailsWithNull() end mBleCallCreateBondDetails:Undefined");
        // This is the same fixed text Undefined that the other detail getters in this class
        // return.
        return "Undefined";
    }

    /**
     * ble Callペアリング実施フラグをNULLの場合は既定値で取得する
     * @return BLE Callペアリング実施フラグ
     */
    public Integer getBleCallCreateBondFlag() {
        DebugLog.logVerbose(TAG, "getBleCallCreateBondFlagWithNull() start");

        // NULLでなければ値を取得する
        if (bleCallCreateBondFlag != null) {
            DebugLog.logVerbose(TAG, "getBleCallCreateBondFlagWithNull() end mBleCallCreateBondFlag:" + bleCallCreateBondFlag);
            return bleCallCreateBondFlag;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleCallCreateBondFlagWithNull() end mBleCallCreateBondFlag:" + DefaultValues.unset);
        // Example: an instance that never had setBleCallCreateBondFlag called returns
        // DefaultValues.unset here and logs that value.
        return DefaultValues.unset;
    }

    /**
     * ble Callペアリング回数をNULLの場合は既定値で取得する
     * @return BLE Callペアリング回数
     */
    public Integer getBleCallCreateBondLimit() {
        DebugLog.logVerbose(TAG, "getBleCallCreateBondLimitWithNull() start");

        // NULLでなければ値を取得する
        if (bleCallCreateBondLimit != null) {
            DebugLog.logVerbose(TAG, "getBleCallCreateBondLimitWithNull() end mBleCallCreateBondLimit:" + bleCallCreateBondLimit);
            return bleCallCreateBondLimit;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleCallCreateBondLimitWithNull() end mBleCallCreateBondLimit:" + DefaultValues.unset);
        return DefaultValues.unset;
    }

    /**
     * ble Callリフレッシュ対処OS詳細をNULLの場合はUndefinedで取得する
     * @return BLE Callリフレッシュ対処OS詳細
     */
    public String getBleCallRefreshDetails() {
        DebugLog.logVerbose(TAG, "getBleCallRefreshDetailsWithNull() start");

        // NULLでなければ値を取得する
        if (bleCallRefreshDetails != null) {
            DebugLog.logVerbose(TAG, "getBleCallRefreshDetailsWithNull() end mBleCallRefreshDetails:" + bleCallRefreshDetails);
            return bleCallRefreshDetails;
        }
        // NULLの場合、Undefinedを取得する
        DebugLog.logVerbose(TAG, "getBleCallRefreshDetailsWithNull() end mBleCallRefreshDetails:Undefined");
        // Example: with null stored this returns the text Undefined rather than null, so calling
        // length() on the result needs no null check.
        return "Undefined";
    }

    /**
     * ble Callリフレッシュ実施フラグをNULLの場合は既定値で取得する
     * @return BLE Callリフレッシュ実施フラグ
     */
    public Integer getBleCallRefreshFlag() {
        DebugLog.logVerbose(TAG, "getBleCallRefreshFlag() start");

        // NULLでなければ値を取得する
        if (bleCallRefreshFlag != null) {
            DebugLog.logVerbose(TAG, "getBleCallRefreshFlagWithNull() end mBleCallRefreshFlag:" + bleCallRefreshFlag);
            return bleCallRefreshFlag;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleCallRefreshFlagWithNull() end mBleCallRefreshFlag:" + DefaultValues.unset);
        // Concatenation writes DefaultValues.unset into the log through its text form.
        return DefaultValues.unset;
    }

    /**
     * ble Callアンペアリング対処OS詳細をNULLの場合はUndefinedで取得する
     * @return BLE Callアンペアリング対処OS詳細
     */
    public String getBleCallRemoveBondDetails() {
        DebugLog.logVerbose(TAG, "getBleCallRemoveBondDetailsWithNull() start");

        // NULLでなければ値を取得する
        if (bleCallRemoveBondDetails != null) {
            DebugLog.logVerbose(TAG, "getBleCallRemoveBondDetailsWithNull() end mBleCallRemoveBondDetails:" + bleCallRemoveBondDetails);
            return bleCallRemoveBondDetails;
        }
        // NULLの場合、Undefinedを取得する
        DebugLog.logVerbose(TAG, "getBleCallRemoveBondDetailsWithNull() end mBleCallRemoveBondDetails:Undefined");
        // A missing detail and a detail set to the text Undefined read back the same.
        return "Undefined";
    }

    /**
     * ble Callアンペアリング実施フラグをNULLの場合は既定値で取得する
     * @return BLE Callアンペアリング実施フラグ
     */
    public Integer getBleCallRemoveBondFlag() {
        DebugLog.logVerbose(TAG, "getBleCallRemoveBondFlagWithNull() start");

        // NULLでなければ値を取得する
        if (bleCallRemoveBondFlag != null) {
            DebugLog.logVerbose(TAG, "getBleCallRemoveBondFlagWithNull() end mBleCallRemoveBondFlag:" + bleCallRemoveBondFlag);
            return bleCallRemoveBondFlag;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleCallRemoveBondFlagWithNull() end mBleCallRemoveBondFlag:" + DefaultValues.unset);
        // Null is mapped to the unset default here, while the field itself stays null.
        return DefaultValues.unset;
    }

    /**
     * ble接続数をNULLの場合は既定値で取得する
     * @return BLE接続数
     */
    public Integer getBleConnectionLimit() {
        DebugLog.logVerbose(TAG, "getBleConnectionLimitWithNull() start");

        // NULLでなければ値を取得する
        if (bleConnectionLimit != null) {
            DebugLog.logVerbose(TAG, "getBleConnectionLimitWithNull() end mBleConnectionLimit:" + bleConnectionLimit);
            return bleConnectionLimit;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleConnectionLimitWithNull() end mBleConnectionLimit:" + DefaultValues.unset);
        // Because the field stays null, every call repeats the null check and logs the fallback
        // again.
        return DefaultValues.unset;
    }

    /**
     * ble 接続最適化検出タイムアウトをNULLの場合は既定値で取得する
     * @return BLE 接続最適化検出タイムアウト
     */
    public Integer getBleConnectionOptimizationTimeout() {
        DebugLog.logVerbose(TAG, "getBleConnectionOptimizationTimeoutWithNull start");

        // NULLでなければ値を取得する
        if (bleConnectionOptimizationTimeout != null) {
            DebugLog.logVerbose(TAG, "getBleConnectionOptimizationTimeoutWithNull() end mBleConnectionOptimizationTimeout:" + bleConnectionOptimizationTimeout);
            return bleConnectionOptimizationTimeout;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleConnectionOptimizationTimeoutWithNull() end mBleConnectionOptimizationTimeout:" + DefaultValues.unset);
        // Example: setBleConnectionOptimizationTimeout(null) followed by this call returns
        // DefaultValues.unset.
        return DefaultValues.unset;
    }

    /**
     * bleガードタイマーをNULLの場合は既定値で取得する
     * @return bleガードタイマー
     */
    public Integer getBleGuardTimeout() {
        DebugLog.logVerbose(TAG, "getBleGuardTimeoutWithNull() start");

        // NULLでなければ値を取得する
        if (bleGuardTimeout != null) {
            DebugLog.logVerbose(TAG, "getBleGuardTimeoutWithNull() end mBleGuardTimeout:" + bleGuardTimeout);
            return bleGuardTimeout;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleGuardTimeoutWithNull() end mBleGuardTimeout:" + DefaultValues.unset);
        // The fallback here is the same shared unset value that every other integer getter uses.
        return DefaultValues.unset;
    }

    /**
     * ble os側のメッセージ処理時間をNULLの場合は既定値で取得する
     * @return ble os側のメッセージ処理時間
     */
    public Integer getBleOsMessageFromBluetooth() {
        DebugLog.logVerbose(TAG, "getBleOsMessageFromBluetoothWithNull() start");

        // NULLでなければ値を取得する
        if (bleOsMessageFromBluetooth != null) {
            DebugLog.logVerbose(TAG, "getBleOsMessageFromBluetoothWithNull() end mBleOsMessageFromBluetooth:" + bleOsMessageFromBluetooth);
            return bleOsMessageFromBluetooth;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleOsMessageFromBluetoothWithNull() end mBleOsMessageFromBluetooth:" + DefaultValues.unset);
        // Example: with 200 stored this returns 200; with null stored it returns the unset
        // default.
        return DefaultValues.unset;
    }

    /**
     * ble並列接続数をNULLの場合は既定値で取得する
     * @return BLE並列接続数
     */
    public Integer getBleParallelConnectionLimit() {
        DebugLog.logVerbose(TAG, "getBleParallelConnectionLimitWithNull() start");

        // NULLでなければ値を取得する
        if (bleParallelConnectionLimit != null) {
            DebugLog.logVerbose(TAG, "getBleParallelConnectionLimitWithNull() end mBleParallelConnectionLimit:" + bleParallelConnectionLimit);
            return bleParallelConnectionLimit;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleParallelConnectionLimitWithNull() end mBleParallelConnectionLimit:" + DefaultValues.unset);
        // Example: with nothing set, both this and getBleConnectionLimit return
        // DefaultValues.unset.
        return DefaultValues.unset;
    }

    /**
     * ble不安定接続リトライ回数の上限をNULLの場合は既定値で取得する
     * @return BLE不安定接続リトライ回数の上限
     */
    public Integer getBleUnstableConnectionRetryCount() {
        DebugLog.logVerbose(TAG, "getBleUnstableConnectionRetryCountWithNull() start");

        // NULLでなければ値を取得する
        if (bleUnstableConnectionRetryCount != null) {
            DebugLog.logVerbose(TAG, "getBleUnstableConnectionRetryCountWithNull() end mBleUnstableConnectionRetryCount:" + bleUnstableConnectionRetryCount);
            return bleUnstableConnectionRetryCount;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleUnstableConnectionRetryCountWithNull() end mBleUnstableConnectionRetryCount:" + DefaultValues.unset);
        // Example: setBleUnstableConnectionRetryCount(null) followed by this call returns
        // DefaultValues.unset rather than null.
        return DefaultValues.unset;
    }

    /**
     * ble不安定検出タイムアウトをNULLの場合は既定値で取得する
     * @return BLE不安定検出タイムアウト
     */
    public Integer getBleUnstableConnectionTimeout() {
        DebugLog.logVerbose(TAG, "getBleUnstableConnectionTimeoutWithNull() start");

        // NULLでなければ値を取得する
        if (bleUnstableConnectionTimeout != null) {
            DebugLog.logVerbose(TAG, "getBleUnstableConnectionTimeoutWithNull() end mBleUnstableConnectionTimeout:" + bleUnstableConnectionTimeout);
            return bleUnstableConnectionTimeout;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getBleUnstableConnectionTimeoutWithNull() end mBleUnstableConnectionTimeout:" + DefaultValues.unset);
        // Example: on a fresh instance this returns DefaultValues.unset.
        return DefaultValues.unset;
    }

    /**
     * ohq block com write timeインターバルをNULLの場合は既定値で取得する
     * @return ohq block com write timeインターバル
     */
    public Integer getOhqBlockComWriteTimeInterval() {
        DebugLog.logVerbose(TAG, "getOhqBlockComWriteTimeIntervalWithNull() start");

        // NULLでなければ値を取得する
        if (ohqBlockComWriteTimeInterval != null) {
            DebugLog.logVerbose(TAG, "getOhqBlockComWriteTimeIntervalWithNull() end mOhqBlockComWriteTimeInterval:" + ohqBlockComWriteTimeInterval);
            return ohqBlockComWriteTimeInterval;
        }
        // NULLの場合、既定値を取得する
        DebugLog.logVerbose(TAG, "getOhqBlockComWriteTimeIntervalWithNull() end mOhqBlockComWriteTimeInterval:" + DefaultValues.unset);
        // Example: on a fresh instance this returns DefaultValues.unset and logs it.
        return DefaultValues.unset;
    }

    /**
     * OSバージョンを取得する
     * @return OSバージョン
     */
    public String getOsVersion() {
        // Logs and returns in one step, since there is no branch to trace.
        DebugLog.logVerbose(TAG, "getOsVersion() mOsVersion:" + osVersion);
        return osVersion;
    }

    /**
     * ble自動ペアリング対処OS詳細を設定する
     * @param bleAutoPairingDetails BLE自動ペアリング対処OS詳細
     */
    public void setBleAutoPairingDetails(final String bleAutoPairingDetails) {
        // Passing null makes getBleAutoPairingDetails return Undefined again.
        DebugLog.logVerbose(TAG, "setBleAutoPairingDetails() bleAutoPairingDetails:" + bleAutoPairingDetails);
        this.bleAutoPairingDetails = bleAutoPairingDetails;
    }

    /**
     * ble自動ペアリング実施フラグを設定する
     * @param bleAutoPairingFlag BLE自動ペアリング実施フラグ
     */
    public void setBleAutoPairingFlag(final Integer bleAutoPairingFlag) {
        // The flag is kept as any Integer; no check limits it to particular values.
        DebugLog.logVerbose(TAG, "setBleAutoPairingFlag() bleAutoPairingFlag:" + bleAutoPairingFlag);
        this.bleAutoPairingFlag = bleAutoPairingFlag;
    }

    /**
     * ble自動PINコード入力対処OS詳細を設定する
     * @param bleAutoPinCodeInputDetails BLE自動PINコード入力対処OS詳細
     */
    public void setBleAutoPinCodeInputDetails(final String bleAutoPinCodeInputDetails) {
        // Overwrites the detail text; an empty string is kept and reads back as empty.
        DebugLog.logVerbose(TAG, "setBleAutoPinCodeInputDetails() bleAutoPinCodeInputDetails:" + bleAutoPinCodeInputDetails);
        this.bleAutoPinCodeInputDetails = bleAutoPinCodeInputDetails;
    }

    /**
     * ble自動PINコード入力実施フラグを設定する
     * @param bleAutoPinCodeInputFlag BLE自動PINコード入力実施フラグ
     */
    public void setBleAutoPinCodeInputFlag(final Integer bleAutoPinCodeInputFlag) {
        // Null resets the flag, so getBleAutoPinCodeInputFlag returns the unset default.
        DebugLog.logVerbose(TAG, "setBleAutoPinCodeInputFlag() bleAutoPinCodeInputFlag:" + bleAutoPinCodeInputFlag);
        this.bleAutoPinCodeInputFlag = bleAutoPinCodeInputFlag;
    }

    /**
     * ble Callペアリング対処OS詳細を設定する
     * @param bleCallCreateBondDetails BLE Callペアリング対処OS詳細
     */
    public void setBleCallCreateBondDetails(final String bleCallCreateBondDetails) {
        // Stored as given; the matching getter substitutes Undefined only when this is null.
        DebugLog.logVerbose(TAG, "setBleCallCreateBondDetails() bleCallCreateBondFlag:" + bleCallCreateBondDetails);
        this.bleCallCreateBondDetails = bleCallCreateBondDetails;
    }

    /**
     * ble Callペアリング実施フラグを設定する
     * @param bleCallCreateBondFlag BLE Callペアリング実施フラグ
     */
    public void setBleCallCreateBondFlag(final Integer bleCallCreateBondFlag) {
        // Overwrites the flag; null here brings back the unset default on the next
        // getBleCallCreateBondFlag call.
        DebugLog.logVerbose(TAG, "setBleCallRefreshFlag() bleCallCreateBondFlag:" + bleCallCreateBondFlag);
        this.bleCallCreateBondFlag = bleCallCreateBondFlag;
    }

}
