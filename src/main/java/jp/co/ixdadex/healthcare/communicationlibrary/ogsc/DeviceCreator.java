/*
 * Maps a numeric profile code to a new device object bound to the given communicator. For a null
 * communicator or an unmapped code it logs a warning and returns null.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import logging.AppLogger;
import core.Device;
import app.ohq.OhqCommunicator;
import ble.ieee.DebugLog;

public class DeviceCreator {
    /**
     * BaseDeviceを派生したクラスのインスタンスを生成します
     * @param communicator 通信用
     * @return 生成したインスタンス
     */
    public synchronized static Device create(int profile, OhqCommunicator communicator) {
        final DebugLog.LogKind level = DebugLog.LogKind.START;
        AppLogger.trace("OGSCDeviceCreator", level, profile, ", ", communicator);

        if (communicator == null) {
            AppLogger.warn("OGSCDeviceCreator", DebugLog.LogKind.MESSAGE, "illegal argument");
            return null;
        }

        // Codes 0 and 3 both give SharedProfileDevice, 2 and 5 both give BloodPressureDevice, and
        // 1 gives OgscGlpDevice; each call builds a new instance.
        switch (profile) {
            case 0:
                return new SharedProfileDevice(communicator);

            case 1:
                return new OgscGlpDevice(communicator);

            case 5:
                return new BloodPressureDevice(communicator);

            case 2:
                return new BloodPressureDevice(communicator);

            case 3:
                return new SharedProfileDevice(communicator);

            default:
                // 未知のプロファイル
                break;
        }
        AppLogger.warn("OGSCDeviceCreator", DebugLog.LogKind.MESSAGE, "profile(", profile, ") is not exist.");
        return null;
    }
}
