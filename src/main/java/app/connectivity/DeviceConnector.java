package app.connectivity;

import ble.ieee.BaseValue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.DeviceCreator;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OhqBleManager;

import org.xmlpull.v1.XmlPullParserException;

import app.data2.DeviceListConfigDataModel;
import app.data2.EquipmentInfoData;
import app.data2.IndexNameListModel;
import app.data2.LanguageInfo;
import app.data2.RegionalConfigDataModel;
import app.data2.TerminalCustomConfigModel;
import app.data2.UnitNameListModel;
import app.data2.UnitNameModel;
import app.data2.UpdateInfoDataModel;

import app.settings2.BleSettings;

import callback.ConfigCallback;
import callback.ConnectStateListener;
import callback.ConnectionCallback;
import callback.DataSaveCallback;
import callback.NotificationCallback;
import callback.ScanCallback2;
import callback.StatusCallback;
import callback.TransferCallback;
import callback.UpdateCallback;

import app.pattern.ResultCodes;

import app.ohq.OhqCommunicator;

import config.ConfigInstaller;
import app.ixdadex.settings.DeviceGroupConfig;
import app.ixdadex.settings.DeviceProfile;
import app.ixdadex.settings.DeviceSettingsEncoder;
import app.ixdadex.settings.EquipmentDefinitionLoader;

import core.Device;
import core.OhqRecord;
import core.TimeSettings;
import device.StpDataPacket;

import app.ixdadex.device.BluetoothDevice2;
import app.ixdadex.device.OperationResult;
import app.device.DeviceDefinition;

import com.evdabex.aliveecg.ErrorReporter;

import listener.DataListener;
import listener.DeviceSettingListener;
import listener.ProductIndexListener;
import listener.ScanListener;
import listener.SendRecordListener;
import listener.VitalDataCompletedListener;
import listener.VitalDataListener;

import app.debuglog.DebugLog;

import health.measure.MeasurementBundle;

import api.StateListener;
import app.callbacks.GattCallback;

import util.DataTypeUtil;

/**
 * 측정 기기와의 연결 및 데이터 전송을 담당하는 라이브러리 클래스입니다.
 * 기기 그룹 설정, BLE 스캔, 페어링, 데이터 파싱 등 측정 파이프라인을 총괄합니다.
 *
 * 주요 모드 (mode):
 * - 0: 기기 스캔
 * - 1: 연결 모드
 * - 2: 데이터 전송
 * - 4: 스캔 취소
 * - 5: 업데이트 모드
 */
public class DeviceConnector implements DeviceConnection {

    /** 디버그 로그용 태그 */
    private static final String TAG = DebugLog.buildTag(DeviceConnector.class);

    /**
     * 애플리케이션 컨텍스트 (static 참조)
     */
    public static Context appContext;

    /**
     * 라이브러리 식별 문자열
     */
    public static String libraryName;

    /**
     * 다운로드된 설정 파일 경로 (static)
     */
    public static String configFilePath;

    /** 수신된 원시 데이터 조각 */
    private static List<byte[]> dataChunks = new ArrayList<>();

    /** 전송된 데이터 이름 목록 */
    private static List<String> transferredNames = new ArrayList<>();

    /**
     * 라이브러리 레벨 에러 로거.
     */
    private ErrorReporter logger;

    // 현재 동작 모드. 각 콜백에서 결과를 전달할 대상 결정에 사용
    private int mode;

    /** 마지막 전송 데이터 크기 */
    private int lastTotalData = 0;

    /** 누적 전송 데이터 크기 */
    private int totalData = 0;

    // === 서비스 레이어 객체 ===
    /** 현재 기기 연결 */
    private Device connection;
    /** 프로토콜 67/670/672/108 기기에서 재사용되는 연결 */
    private Device backupConnection;
    /** BLE 관리자 */
    private OhqBleManager ohqManager;

    /**
     * 스캔 결과 콜백
     */
    private ScanListener scanCallback;

    /**
     * 연결 진행 상태 콜백
     */
    final GattCallback progressListener = new GattCallback() {

        // Called by the connection for every connect-state step. It forwards a simplified state to
        // the listener registered through handleResponse, reports any non-zero status as a
        // failure, and on the connected step (devmgrID 2, stateName 3) moves the session on to the
        // next read.
        @Override
        public void onConnectStateChange(
                final int devmgrID,
                final int stateName,
                final int progress,
                final BaseValue status) {

            // The listener is read into a local only for the null test; the calls below still go
            // through the field, which this method may set to null.
            ConnectStateListener statusCb = statusCallback;
            if (statusCb != null) {

                // Maps the raw state to the listener value. States 2, 3 and 4 pass through
                // unchanged and every other value becomes 5. For example, stateName 1 reaches the
                // listener as 5.
                Integer notificationState = 5;
                switch (stateName) {
                    case 2:
                        notificationState = 2;
                        break;
                    case 3:
                        notificationState = 3;
                        break;
                    case 4:
                        notificationState = 4;
                        break;
                }

                // State 1 drops the cached connection for protocols 67, 670, 672 and 108, so the
                // next requestTransfer for such a device takes the path that builds a new
                // connection in connectDevice.
                if (stateName == 1) {

                    if (deviceProtocolId == 67 || deviceProtocolId == 670 || deviceProtocolId == 672 || deviceProtocolId == 108) {
                        backupConnection = null;
                    }
                }

                statusCallback.onStateChanged(notificationState);

                // After state 5 is delivered the listener is cleared. A caller that wants later
                // state changes must register again through handleResponse.
                if (notificationState == 5) {
                    statusCallback = null;
                }
            }

            // On a failure the status is logged in hex and turned into a result through
            // createErrorResult with library code 104, which mapErrorCode turns into 4. Modes 1
            // and 100 prefer connectionCallback and fall back to transferCallback when it is null.
            // Mode 2 goes straight to transferCallback.
            if (!status.isZero()) {

                ErrorReporter.report(DataTypeUtil.toRadixString(status.getValue(), 16));

                OperationResult err = createErrorResult(104, status.getValue());

                if (mode == 1 || mode == 100) {
                    if (connectionCallback != null) {
                        connectionCallback.onConnected(null, err);
                    } else if (transferCallback != null) {
                        transferCallback.onTransferred(null, err);
                    }
                } else if (mode == 2) {
                    transferCallback.onTransferred(null, err);
                } else if (mode == 5) {
                    getUpdateCallback(DeviceConnector.this);
                }
                resetMode();
            } else if (devmgrID == 2 && stateName == 3) {

                if (mode == 100) {
                    OperationResult msg = new OperationResult(0, null);
                    if (connectionCallback != null) {
                        connectionCallback.onConnected(currentRequest, msg);
                    } else if (transferCallback != null) {
                        transferCallback.onTransferred(currentRequest, msg);
                    }
                } else {

                    // For standard-1 groups with a pending connection, the per-app notification
                    // table is written first, and completionListener then calls startScan.
                    // Otherwise the product index is requested right away. Both paths need
                    // selectedGroup and connection to be set, which connectDevice does before the
                    // connect.
                    if (1 == selectedGroup.getStandard() && connection.isConnectionPending()) {
                        sendNotificationSettings();
                    } else {
                        startScan();
                    }
                }
            } else if (devmgrID == 4 && stateName == 1 && status.getValue() != 0L) {

                if (mode == 1 || mode == 100) {
                    connectionCallback.onConnected(null, new OperationResult(mapErrorCode(104), null));
                } else if (mode == 2) {

                    transferCallback.onTransferred(null, new OperationResult(mapErrorCode(104), null));
                } else if (mode == 5) {

                    getUpdateCallback(DeviceConnector.this);
                    new OperationResult(mapErrorCode(104), null);
                    throw null;
                }

                resetMode();
            }
        }
    };

    /**
     * 알림 설정 등록 완료 콜백
     */
    final SendRecordListener completionListener = new SendRecordListener() {

        // Called when connection.sendRecords finishes writing the notification table. On success
        // the flow goes on to the product-index read through startScan. On failure the error goes
        // to the callback for the current mode, with mode 100 grouped with mode 2 here, and the
        // session is reset.
        @Override
        public void onComplete(BaseValue status) {
            if (!status.isZero()) {
                ErrorReporter.report(DataTypeUtil.toRadixString(status.getValue(), 16));
                OperationResult err = createErrorResult(104, status.getValue());
                if (mode == 1) {
                    connectionCallback.onConnected(null, err);
                } else if (mode == 2 || mode == 100) {
                    transferCallback.onTransferred(null, err);
                } else if (mode == 5) {
                    getUpdateCallback(DeviceConnector.this);
                    throw null;
                }
                resetMode();
            } else {
                startScan();
            }
        }
    };

    /**
     * 기기 식별 정보 수신 콜백
     */
    final ProductIndexListener deviceIdListener = new ProductIndexListener() {

        // Receives the device identifier after startScan. On success the identifier is stored on
        // currentRequest, and the model name and series are looked up by local name in the
        // partner-filtered userList. An empty lookup result leaves the existing model fields as
        // they were.
        @Override
        public void onProductIndex(String deviceId, BaseValue status) {
            if (!status.isZero()) {
                ErrorReporter.report(DataTypeUtil.toRadixString(status.getValue(), 16));
                OperationResult err = createErrorResult(104, status.getValue());
                if (mode == 1) {
                    connectionCallback.onConnected(null, err);
                } else if (mode == 2 || mode == 100) {
                    transferCallback.onTransferred(null, err);
                } else if (mode == 5) {
                    getUpdateCallback(DeviceConnector.this);
                    throw null;
                }
                resetMode();
            } else {
                currentRequest.setDeviceId(deviceId);
                String localName = currentRequest.getLocalName();
                // A device without a local name keeps its earlier model fields. findModelInfo is
                // only called when a name exists.
                if (localName != null) {
                    HashMap<String, String> modelInfo = DataTypeUtil.findModelInfo(localName, userList);
                    if (modelInfo.size() > 0) {
                        String modelName = modelInfo.get("modelName");
                        String modelSeries = modelInfo.get("modelSeries");
                        currentRequest.setModelName(modelName);
                        currentRequest.setModelSeries(modelSeries);
                    }
                }
                // Standard-1 groups read the device settings straight from this callback. The
                // other standards post the read to readHandler, so startDataRead runs in a later
                // message on that handler's thread, after this callback has returned.
                if (1 == selectedGroup.getStandard()) {
                    startDataRead();
                } else {
                    readHandler.post(readRunnable);
                }
            }
        }
    };

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so a DeviceConnector must be created on a thread that has a looper. The posted reads
     * then run on that thread.
     */
    private final Handler readHandler = new Handler();

    /**
     * Deferred entry to startDataRead, used only from the non-standard-1 path in deviceIdListener.
     */
    private final Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            startDataRead();
        }
    };

    /**
     * 기기 사용자 설정 수신 콜백
     */
    final DeviceSettingListener settingsListener = new DeviceSettingListener() {

        // Receives the per-user settings bundle requested by startDataRead. On failure it answers
        // the mode's callback and resets. On success it either finishes a connect-only session or
        // passes the bundle on to handleUserSettings, which starts the data transfer.
        @Override
        public void onDeviceSetting(Bundle bundle, BaseValue status) {
            if (!status.isZero()) {
                ErrorReporter.report(DataTypeUtil.toRadixString(status.getValue(), 16));
                OperationResult err = createErrorResult(104, status.getValue());
                if (mode == 1) {
                    connectionCallback.onConnected(null, err);
                } else if (mode == 2 || mode == 100) {
                    transferCallback.onTransferred(null, err);
                } else if (mode == 5) {
                    getUpdateCallback(DeviceConnector.this);
                    throw null;
                }
                resetMode();
            } else {
                // With retryEnabled set, a connection-mode session ends here. The settings are
                // parsed into currentRequest with the raw flag true and reported as connected, no
                // data transfer is started, and mode is left as it is.
                if (mode == 1 && retryEnabled) {
                    currentRequest.setDeviceConfigList(userList);
                    currentRequest.parseRawBundle(bundle, true);
                    OperationResult msg = new OperationResult(0, null);
                    connectionCallback.onConnected(currentRequest, msg);
                    return;
                }
                // The user list comes from currentRequest. startMeasurement fills it with [1] when
                // the device carried no user ids, and requestTransfer fills it with the requested
                // ids.
                handleUserSettings(bundle, currentRequest.getUserIds());
            }
        }
    };

    /**
     * Same looper binding as readHandler. It defers the transfer start for groups that are not
     * standard 1.
     */
    private final Handler transferHandler = new Handler();

    /**
     * Deferred transfer start for non-standard-1 groups. It passes a null bundle, so the encoder
     * builds the read sequence without the settings that were just received.
     */
    private final Runnable transferRunnable = new Runnable() {
        @Override
        public void run() {
            startDataTransfer(null);
        }
    };

    /**
     * 측정 데이터 수신 콜백
     */
    final VitalDataListener measurementListener = new VitalDataListener() {

        // Called for each batch of measurements that getVitalData delivers. Successful batches are
        // parsed and collected in recordBatches, and the result object is built later in
        // settingsChangeListener. Unlike the other listeners, the error branch here does not call
        // resetMode.
        @Override
        public void onVitalData(Bundle bundle, BaseValue status) {
            if (!status.isZero()) {
                ErrorReporter.report(DataTypeUtil.toRadixString(status.getValue(), 16));
                OperationResult err = createErrorResult(104, status.getValue());
                if (mode == 1) {
                    connectionCallback.onConnected(null, err);
                } else if (mode == 2 || mode == 100) {
                    transferCallback.onTransferred(null, err);
                } else if (mode == 5) {
                    getUpdateCallback(DeviceConnector.this);
                    throw null;
                }
            } else {
                int standard = selectedGroup.getStandard();
                // Decides whether to keep a batch. Standard 1 in modes 1 and 5 drops it. Modes 2
                // and 100 keep it, and so does standard 3 in modes 1 and 5. Any other pairing
                // falls through both branches, for example standard 2 in mode 1, and the batch is
                // dropped without a log line.
                if (standard == 1 && (mode == 1 || mode == 5)) {
                    DebugLog.logDebug(TAG, "Connection Mode / Update Mode - Not Saving Data");
                } else if (mode == 2 || mode == 100 || standard == 3 && (mode == 1 || mode == 5)) {
                    // The loader is created lazily. loadDeviceConfig also replaces it, so the
                    // instance used here may be the one from the last config load.
                    if (configHelper == null) {
                        configHelper = new EquipmentDefinitionLoader(appContext);
                    }
                    // The timezone is added to the incoming bundle itself before parsing, so the
                    // parser sees it next to the device's own fields.
                    bundle.putString("timezone", DataTypeUtil.getTimezone());
                    ArrayList<MeasurementBundle> records = configHelper.parseRecords(deviceProtocolId, bundle);
                    // recordBatches is replaced with a new list only in startMeasurement and
                    // requestTransfer, so one of them must have run before any batch arrives.
                    // Batches are appended in arrival order.
                    recordBatches.add(records);
                    currentRequest.setRawData(null);
                    getDataSaveCallback(DeviceConnector.this);
                }
            }
        }
    };

    /**
     * 기기 설정 수신 콜백. 측정 기기로부터 받은 설정을 반영하고 모드에 맞는 결과를 전달합니다.
     */
    final VitalDataCompletedListener settingsChangeListener = new VitalDataCompletedListener() {

        // Called when getVitalData finishes. It returns 4 to the caller when no data bundle
        // arrived and 0 otherwise. When restore is true, the received data is re-encoded into a
        // settings bundle to write back. What happens next depends on mode and, in mode 2, on
        // transferAllFlag.
        @Override
        public int onVitalDataCompleted(Bundle data, TimeSettings timeSettings, boolean restore, BaseValue status) {

            if (!status.isZero()) {

                ErrorReporter.report(DataTypeUtil.toRadixString(status.getValue(), 16));

                OperationResult err = createErrorResult(104, status.getValue());

                if (mode == 1) {
                    connectionCallback.onConnected(null, err);

                } else if (mode == 2 || mode == 100) {
                    transferCallback.onTransferred(null, err);

                } else if (mode == 5) {
                    getUpdateCallback(DeviceConnector.this);
                    throw null;

                }

                resetMode();

            } else {

                // A missing data bundle is treated as a failure with code mapErrorCode(104), which
                // is 4. The return value 4 signals it to the caller. mode is not reset on this
                // path.
                if (data == null) {

                    if (mode == 1) {
                        connectionCallback.onConnected(null, new OperationResult(mapErrorCode(104), null));

                    } else if (mode == 2 || mode == 100) {
                        transferCallback.onTransferred(null, new OperationResult(mapErrorCode(104), null));

                    } else if (mode == 5) {
                        getUpdateCallback(DeviceConnector.this);
                        new OperationResult(mapErrorCode(104), null);
                        throw null;

                    }

                    return 4;
                }

                Bundle settingsBundle;
                // The profile uses the selected user hash when one is set and otherwise the
                // default user value. Only mode 5 passes libraryConfig to the encoder; every other
                // mode passes null.
                if (restore) {

                    String hash = defaultUserEmail;
                    if (DeviceGroupConfig.selectedDevice != null) {
                        hash = DeviceGroupConfig.selectedDevice;
                    }

                    DeviceProfile deviceRequestInfo = new DeviceProfile();
                    deviceRequestInfo.setUserHash(hash);
                    deviceRequestInfo.setCategoryId(selectedGroup.getCategoryId());
                    deviceRequestInfo.setInternalClassfiedId(selectedGroup.getInternalClassfiedId());
                    deviceRequestInfo.setType(selectedGroup.getType());
                    deviceRequestInfo.setLocalName(currentRequest.getLocalName());
                    deviceRequestInfo.setAddress(currentRequest.getAddress());

                    DeviceSettingsEncoder encoder = new DeviceSettingsEncoder();
                    if (mode == 5) {
                        settingsBundle = encoder.buildSettingsBundle(data, deviceRequestInfo, libraryConfig, mode, connection, userList, currentRequest.getUserIds());
                    } else {
                        settingsBundle = encoder.buildSettingsBundle(data, deviceRequestInfo, null, mode, connection, userList, currentRequest.getUserIds());
                    }
                } else {
                    settingsBundle = data;
                }

                // The parsed settings are stored on currentRequest with the raw flag false, so the
                // reports below carry the re-encoded settings rather than the raw ones.
                currentRequest.setDeviceConfigList(userList);
                currentRequest.parseRawBundle(settingsBundle, false);

                // When restore is true, mode decides the outcome. Mode 1 skips this block and
                // falls through to the write-back below. Mode 2 and mode 100 report from inside
                // it. Mode 5 also falls through to the write-back. Any other mode returns 0
                // without acting.
                if (restore) {
                    int currentMode = mode;
                    if (currentMode != 1) {
                        if (currentMode == 2) {
                            // With transferAllFlag set, mode 2 reports the collected records
                            // without writing settings back to the device. VitalDataParser
                            // combines recordBatches with the unit list, scannedDevices, for the
                            // device category. mode stays 2 afterwards.
                            if (transferAllFlag) {
                                int category = DataTypeUtil.getDeviceCategory(currentRequest.getLocalName(), userList);
                                VitalDataParser processor = new VitalDataParser(recordBatches, scannedDevices, category);
                                currentRequest.setCallback(processor.buildResult());

                                if (recordBatches.size() > 0 && selectedGroup.getCategoryId() == 0) {

                                    // The raw payload is all stored chunks joined in list order.
                                    // For example, chunks of 3 and 5 bytes give an 8-byte array.
                                    // It is attached only when at least one batch arrived and the
                                    // group's category id is 0; otherwise the raw data is cleared.
                                    ByteArrayOutputStream os = new ByteArrayOutputStream();

                                    for (byte[] b : dataChunks) {
                                        os.write(b, 0, b.length);
                                    }

                                    currentRequest.setRawData(os.toByteArray());

                                } else {

                                    currentRequest.setRawData(null);

                                }

                                OperationResult msg = new OperationResult(0, null);
                                transferCallback.onTransferred(currentRequest, msg);
                                return 0;
                            }

                            // Without transferAllFlag, mode 2 first writes the re-encoded settings
                            // back with the current time, automatic time adjustment off and the
                            // restore flag true. If that fails, the error detail uses this
                            // listener's own status, which is zero on this branch, so
                            // createErrorResult adds no hex detail.
                            TimeSettings systemSettings = new TimeSettings();
                            systemSettings.setTime(Calendar.getInstance());
                            systemSettings.setAutoAdjust(false);

                            if (!connection.finishVitalData(settingsBundle, systemSettings, true).isZero()) {
                                transferCallback.onTransferred(null, createErrorResult(104, status.getValue()));
                                resetMode();
                                return 0;
                            }

                            // After a successful write-back, the result and raw data are put on
                            // currentRequest, but this path returns 0 without calling
                            // transferCallback and without changing mode.
                            int category = DataTypeUtil.getDeviceCategory(currentRequest.getLocalName(), userList);
                            VitalDataParser processor = new VitalDataParser(recordBatches, scannedDevices, category);
                            currentRequest.setCallback(processor.buildResult());
                            if (recordBatches.size() > 0 && selectedGroup.getCategoryId() == 0) {

                                ByteArrayOutputStream os = new ByteArrayOutputStream();

                                for (byte[] b : dataChunks) {
                                    os.write(b, 0, b.length);
                                }

                                currentRequest.setRawData(os.toByteArray());
                                return 0;
                            }

                            currentRequest.setRawData(null);
                            return 0;
                        }

                        // Mode 5 falls through to the write-back below. Mode 100 builds the result
                        // the same way as the transfer-all branch and reports it. Any other
                        // remaining mode returns 0.
                        if (currentMode != 5) {
                            if (currentMode != 100) {
                                return 0;
                            }

                            int category = DataTypeUtil.getDeviceCategory(currentRequest.getLocalName(), userList);
                            VitalDataParser processor = new VitalDataParser(recordBatches, scannedDevices, category);
                            currentRequest.setCallback(processor.buildResult());
                            if (recordBatches.size() > 0 && selectedGroup.getCategoryId() == 0) {

                                ByteArrayOutputStream os = new ByteArrayOutputStream();

                                for (byte[] b : dataChunks) {
                                    os.write(b, 0, b.length);
                                }

                                currentRequest.setRawData(os.toByteArray());

                            } else {

                                currentRequest.setRawData(null);

                            }

                            OperationResult msg = new OperationResult(0, null);
                            transferCallback.onTransferred(currentRequest, msg);
                            return 0;
                        }
                    }

                    // 연결 모드 / 업데이트 모드: 현재 시각으로 설정을 기록
                    TimeSettings systemSettings = new TimeSettings();
                    systemSettings.setTime(Calendar.getInstance());
                    systemSettings.setAutoAdjust(false);

                    // Connection and update modes write the re-encoded settings back with the
                    // restore flag false. A failure in mode 1 is reported and the session reset.
                    // On success nothing is reported here, and the method ends with 0.
                    if (!connection.finishVitalData(settingsBundle, systemSettings, false).isZero()) {
                        if (mode == 5) {
                            getUpdateCallback(DeviceConnector.this);
                            createErrorResult(104, status.getValue());
                            throw null;
                        }
                        connectionCallback.onConnected(null, createErrorResult(104, status.getValue()));
                        resetMode();
                    }

                } else {

                    // When restore is false, standard-3 groups build the result from any collected
                    // batches before the mode check, so both the transfer report and the connect
                    // report below carry it.
                    if (selectedGroup.getStandard() == 3 && recordBatches.size() > 0) {
                        DebugLog.logDebug(TAG, "Save for BLP");
                        int category = DataTypeUtil.getDeviceCategory(currentRequest.getLocalName(), userList);
                        VitalDataParser processor = new VitalDataParser(recordBatches, scannedDevices, category);
                        currentRequest.setCallback(processor.buildResult());
                    }

                    int currentMode = mode;
                    // Modes 2 and 100 report the device with result 0 and reset, and no settings
                    // are written back on this path.
                    if (currentMode == 2 || currentMode == 100) {
                        OperationResult msg = new OperationResult(0, null);
                        transferCallback.onTransferred(currentRequest, msg);
                        resetMode();
                        return 0;
                    }
                    // Only modes 1 and 5 go on. Every other mode, including -1 after a reset,
                    // returns quietly.
                    if (currentMode != 1 && currentMode != 5) {
                        return 0;
                    }

                    OperationResult msg = new OperationResult(0, null);
                    if (mode == 5) {
                        getUpdateCallback(DeviceConnector.this);
                        throw null;
                    }
                    // Mode 1 reports the connected device, which now holds the parsed settings,
                    // and then resets the session.
                    connectionCallback.onConnected(currentRequest, msg);
                    resetMode();
                    getDataSaveCallback(DeviceConnector.this);
                }
            }

            return 0;
        }
    };

    /**
     * 데이터 패킷 콜백 (수신 데이터는 처리하지 않음)
     */
    final DataListener emptyListener = new DataListener() {

        // Passed to every connect call as the data listener. Packets that arrive through it are
        // ignored.
        @Override
        public void onData(StpDataPacket packet) {
        }
    };

    /**
     * Bound to the main looper whatever thread creates this object, unlike readHandler and
     * transferHandler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            getNotificationCallback(DeviceConnector.this);
        }
    };

    // === 전역 설정 정보 ===
    /** 그룹 라이브러리 설정 */
    private DeviceGroupConfig libraryConfig;
    /** 선택된 장비 그룹 */
    private EquipmentInfoData selectedGroup;
    /** 그룹 목록 */
    private ArrayList<EquipmentInfoData> groups;
    /** 확장 설정 정보 */
    private HashMap<String, Object> configMap;
    /** 단말 설정 정의 */
    private TerminalCustomConfigModel deviceKind;
    /** BLE 설정 */
    private BleSettings settings;
    /** 프로토콜 정보 */
    private IndexNameListModel deviceConfig;
    /** 업데이트 모드 결과 콜백 */
    private ConfigCallback configCallback;

    /** 전체 장비 그룹 */
    private DeviceListConfigDataModel groupList;

    // === 전송 세션 상태 ===
    /** 현재 대상 기기 */
    private BluetoothDevice2 currentRequest;
    /**
     * 알림 설정 정보
     */
    private RegionalConfigDataModel deviceList;
    /** 스캔으로 발견된 기기 목록 */
    private ArrayList<BluetoothDevice2> pendingRequests;
    /** 이미 발견/연결된 기기 로컬명 목록 */
    private ArrayList<String> connectedNames;
    /** 파싱된 측정 레코드 배치 */
    private ArrayList<ArrayList<MeasurementBundle>> recordBatches;
    /** 측정 단위 정보 목록 */
    public ArrayList<UnitNameModel> scannedDevices;
    /** 기기 설정 정보 */
    private DeviceDefinition userProfile;
    /** 스캔 결과 리스너 콜백 */
    private ScanCallback2 listener;

    /** 장비 전송 핸들러 콜백 */
    private TransferCallback transferCallback;

    /** 스캔 취소 핸들러 콜백 */
    private StatusCallback deviceCallback;
    /** 파트너별로 필터링된 기기 설정 목록 */
    private List<HashMap<String, String>> userList;
    /** 장비 그룹 정보 */
    private UpdateInfoDataModel deviceInfo;

    /** 장비 연결 핸들러 콜백 */
    private ConnectionCallback connectionCallback;

    /** 설정 파일 로더 */
    private EquipmentDefinitionLoader configHelper;
    /** 프로토콜별 연결 설정 번들 */
    private HashMap<Integer, Bundle> bundleCache;

    /** 연결 상태 변경 콜백 */
    private ConnectStateListener statusCallback;
    /**
     * 선택된 기기의 프로토콜 ID
     */
    private int deviceProtocolId = 0;
    /**
     * When true, settingsListener ends a mode-1 session right after the device settings are read,
     * without going on to the measurement transfer.
     */
    private boolean retryEnabled = false;
    /** 모든 사용자 데이터 전송 여부 */
    private boolean transferAllFlag = false;
    /**
     * 연결 번들 선택 값
     */
    private int fetchModeValue = -1;

    /**
     * 기본 사용자 해시 — 미설정 시 fallback
     */
    private String defaultUserEmail = "library@vendor.example";
    /** 파트너 식별 값 — 설정 API에서 전달 */
    private String userHash = "";

    /**
     * The context and library name go into static fields, so a second instance overwrites them for
     * every instance. The field initializers run before this body, so the handlers are already
     * bound to the calling thread's looper at this point.
     */
    public DeviceConnector(Context context) {
        DeviceConnector.appContext = context;
        libraryName = "com.omronhealthcare.IxdadexConnectivityLibrary";
        logger = ErrorReporter.INSTANCE;
    }

    /**
     * 주변 기기 스캔을 시작하고 결과를 리스너로 전달합니다.
     */
    @Override
    public void setStateListener(ScanCallback2 callback) {
        // Starts a discovery scan in mode 0. The checks run in this order: partner (6000), config
        // flag (7001), adapter state (600 or 601), selected user hash (8002) and supported groups
        // (8003). Found devices reach the listener through the mode-0 branch of
        // createScanCallback.
        if (callback == null) {
            return;
        }
        mode = 0;
        this.listener = callback;
        boolean authorized = isPartnerAuthorized();
        if (!authorized) {
            if (listener != null) {
                OperationResult error = new OperationResult(6000, String.valueOf(6000));
                error.setMessage("Partner Authentication Failure");
                listener.onDevicesFound(null, error);
                resetMode();
            }
        } else {
            boolean configAvailable = isConfigAvailable();
            if (!configAvailable) {
                if (listener != null) {
                    OperationResult error = new OperationResult(7001, String.valueOf(7001));
                    error.setMessage("Configuration File Error");
                    listener.onDevicesFound(null, error);
                    resetMode();
                }
            } else {

                // ohqManager is assigned only in connect, so connect must have run first. Adapter
                // state 2 means ready. State 1 reports 601 with BLUETOOTH_NOT_READY; any other
                // state reports 600 with BLUETOOTH_DISABLED. mapErrorCode turns both into 1.
                int bState = ohqManager.getBluetoothState();
                if (bState != 2) {
                    long errCode = ResultCodes.BLUETOOTH_NOT_READY;
                    int errId;
                    if (bState != 1) {
                        errCode = ResultCodes.BLUETOOTH_DISABLED;
                        errId = 600;
                    } else {
                        errId = 601;
                    }
                    listener.onDevicesFound(null, createErrorResult(errId, errCode));
                    resetMode();
                } else {
                    String hash = DeviceGroupConfig.selectedDevice;
                    if (hash == null || hash.equalsIgnoreCase("")) {

                        OperationResult error = new OperationResult(8002, String.valueOf(8002));
                        error.setMessage("User Hash for device configuration/encryption missing");
                        listener.onDevicesFound(null, error);
                        resetMode();
                        return;
                    }

                    // Every configured group must resolve through libraryConfig. The first unknown
                    // one ends the call with 8003, and mode is left at 0 because no resetMode
                    // follows.
                    for (HashMap<String, String> device : DeviceGroupConfig.deviceGroups) {
                        if (libraryConfig.findDeviceGroup(device.get("deviceGroupIDKey"), device.get("deviceGroupIncludedGroupIDKey")) == null) {
                            OperationResult error = new OperationResult(8003, String.valueOf(8003));
                            error.setMessage("Unsupported device");
                            listener.onDevicesFound(null, error);
                            return;
                        }
                    }

                    // The per-session lists are replaced. dataChunks and transferredNames are
                    // static, so this also clears them for any other instance.
                    connectedNames = new ArrayList<>();
                    pendingRequests = new ArrayList<>();
                    dataChunks = new ArrayList<>();
                    transferredNames = new ArrayList<>();

                    ArrayList<String> ids = new ArrayList<>();
                    groups = groupList.getEquipmentInfoList();

                    // Collects the scan name of every group whose two ids match a configured
                    // entry. selectedGroup ends up as the last match found, so with several
                    // configured groups the later listener code uses the last group in iteration
                    // order.
                    for (HashMap<String, String> request : DeviceGroupConfig.deviceGroups) {
                        for (EquipmentInfoData groupInfo : groups) {
                            if (groupInfo.getClassfiedId().intValue() == Integer.parseInt(request.get("deviceGroupIDKey")) && groupInfo.getInternalClassfiedId().intValue() == Integer.parseInt(request.get("deviceGroupIncludedGroupIDKey"))) {
                                ids.add(groupInfo.getBleScanLocalName());
                                selectedGroup = groupInfo;

                            }
                        }
                    }
                    String[] namePrefixes = ids.toArray(new String[ids.size()]);
                    // A configured timeout of zero or less falls back to 60 seconds. For example,
                    // -1 gives 60 and 30 stays 30.
                    int options = DeviceGroupConfig.timeoutSeconds <= 0 ? 60 : DeviceGroupConfig.timeoutSeconds;
                    BaseValue result = scanWithOptions(namePrefixes, null, options);
                    // Only a failure to start the scan is reported here, as code 104. Later
                    // results and errors arrive through the scan callback.
                    if (!result.isZero()) {
                        listener.onDevicesFound(null, createErrorResult(104, result.getValue()));
                    }
                }
            }
        }
    }


    /**
     * Registers the listener that receives connection state updates.
     *
     * @param listener callback interface that receives state change updates
     */
    @Override
    public void handleResponse(ConnectStateListener listener) {
        // The listener stays registered until a state of 5 is delivered, because progressListener
        // then clears it.
        statusCallback = listener;
    }

    /**
     * Initializes the BLE manager for authorized partners unless the only configured device
     * uses the audio protocol.
     */
    @Override
    public void connect() {
        // Sets up the BLE manager, but only when the partner identifier is authorized. When it is
        // not, nothing happens and the other entry methods later fail on the null manager.
        boolean authorized = isPartnerAuthorized();
        if (authorized) {

            List<HashMap<String, String>> preFetchQueue = DeviceGroupConfig.deviceGroups;
            boolean shouldSkip = false;
            // The skip applies only when exactly one group is configured and it names the audio
            // protocol, compared without regard to case. With two or more groups the manager is
            // always set up.
            if (preFetchQueue.size() == 1) {
                for (HashMap<String, String> request : preFetchQueue) {
                    if (request.get("deviceProtocol") != null) {
                        if (request.get("deviceProtocol").equalsIgnoreCase("IXDADEXAudioProtocol")) {
                            shouldSkip = true;
                            break;
                        }
                    }
                }
            }

            if (!shouldSkip) {

                // The server flag is applied through the static settings call before the manager
                // instance is fetched. applyBleSettings sets it again later.
                Bundle settings = new Bundle();
                settings.putBoolean("bleCANSServerEnabled", true);
                OhqBleManager.updateSettings(settings);

                ohqManager = OhqBleManager.getInstance(appContext);
                StateListener stateCallback = new StateListener() {

                    /**
                     * @param state BLE 어댑터 상태값.
                     */
                    @Override
                    public void onStateChanged(int state) {
                        // Each adapter state change is rebroadcast locally with the raw state as
                        // an int extra, so UI code can listen without holding this object.
                        Intent intent = new Intent("OMRONBLECentralManagerDidUpdateStateNotification");
                        intent.putExtra("OMRONBLEBluetoothStateKey", state);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                    }
                };
                ohqManager.setStateListener(stateCallback);

                // Applies the per-handset BLE settings. initBleManager returns without applying
                // anything when no matching terminal definition can be loaded.
                initBleManager();
            }
        }
    }

    /**
     * Connects to a single device and reports the result through the connection callback.
     *
     * @param device          device metadata to apply for the connection attempt
     * @param connectCallback listener for connection outcomes
     */
    @Override
    public void startMeasurement(BluetoothDevice2 device, ConnectionCallback connectCallback) {
        // Starts a connection-mode session (mode 1) for a device the caller already has, such as
        // one from the discovery scan. Setting fetchModeValue to 0 makes buildConnectionBundle
        // rebuild the connection bundle with fetch mode 0.
        if (connectCallback == null) {
            return;
        }

        mode = 1;
        fetchModeValue = 0;
        connectionCallback = connectCallback;

        boolean authorized = isPartnerAuthorized();
        if (!authorized) {
            if (connectionCallback != null) {
                OperationResult error = new OperationResult(6000, String.valueOf(6000));
                error.setMessage("Partner Authentication Failure");
                connectionCallback.onConnected(null, error);
                resetMode();
            }
        } else {
            boolean configAvailable = isConfigAvailable();
            if (!configAvailable) {
                if (connectionCallback != null) {
                    OperationResult error = new OperationResult(7001, String.valueOf(7001));
                    error.setMessage("Configuration File Error");
                    connectionCallback.onConnected(null, error);
                    resetMode();
                }
            } else {

                int bState = ohqManager.getBluetoothState();
                if (bState != 2) {
                    long errCode = ResultCodes.BLUETOOTH_NOT_READY;
                    int errId;
                    if (bState != 1) {
                        errCode = ResultCodes.BLUETOOTH_DISABLED;
                        errId = 600;
                    } else {
                        errId = 601;
                    }
                    connectionCallback.onConnected(null, createErrorResult(errId, errCode));
                    resetMode();
                } else {

                    if (device == null) {
                        connectionCallback.onConnected(null, new OperationResult(mapErrorCode(104), null));
                        resetMode();
                        return;
                    }

                    // Any running scan is stopped first, using the callback stored by the last
                    // scanWithOptions, so that callback receives its stop result.
                    if (ohqManager != null) {
                        ohqManager.stopScan(scanCallback);
                    }

                    String hash = DeviceGroupConfig.selectedDevice;
                    if (hash == null || hash.equalsIgnoreCase("")) {
                        OperationResult error = new OperationResult(8002, String.valueOf(8002));
                        error.setMessage("User Hash for device configuration/encryption missing");
                        connectionCallback.onConnected(null, error);
                        resetMode();
                        return;
                    }

                    boolean missingProfile;
                    // Profile requirements depend on the device category. Category 2 needs height,
                    // weight and stride. Category 1 needs height, gender and date of birth, but
                    // only when the device has more than one user index. Other categories need
                    // nothing.
                    int category = DataTypeUtil.getDeviceCategory(device.getLocalName(), userList);
                    if (category == 2) {
                        missingProfile = true;
                        // One pending request that holds all the required keys is enough:
                        // missingProfile is only ever cleared here. The break only leaves the key
                        // loop of that request.
                        for (HashMap request : DeviceGroupConfig.pendingRequests) {
                            for (Object key : request.keySet()) {
                                if (key.toString().equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey")) {
                                    HashMap settings = (HashMap) request.get(key);
                                    if (settings.containsKey("IXDADEXDevicePersonalSettingsUserHeightKey") && settings.containsKey("IXDADEXDevicePersonalSettingsUserWeightKey") && settings.containsKey("IXDADEXDevicePersonalSettingsUserStrideKey")) {
                                        missingProfile = false;
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (category == 1 && DataTypeUtil.getUserIndexes(device.getLocalName(), userList).size() > 1) {
                        missingProfile = true;
                        for (HashMap request : DeviceGroupConfig.pendingRequests) {
                            for (Object key : request.keySet()) {
                                if (key.toString().equalsIgnoreCase("IXDADEXDevicePersonalSettingsKey")) {
                                    HashMap settings = (HashMap) request.get(key);
                                    if (settings.containsKey("IXDADEXDevicePersonalSettingsUserHeightKey") && settings.containsKey("IXDADEXDevicePersonalSettingsUserGenderKey") && settings.containsKey("IXDADEXDevicePersonalSettingsUserDateOfBirthKey")) {
                                        missingProfile = false;
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        missingProfile = false;
                    }

                    // Missing profile data ends the call with 8000. The message names the fields
                    // for the category, and the category is always 1 or 2 when this branch is
                    // reached.
                    if (missingProfile) {
                        if (connectionCallback != null) {
                            OperationResult error = new OperationResult(8000, String.valueOf(8000));
                            if (category == 2) {
                                error.setMessage("User profile settings missing (height, weight, stride)");
                            } else if (category == 1) {
                                error.setMessage("User profile settings missing (height, date of birth, gender)");
                            }
                            connectionCallback.onConnected(null, error);
                            resetMode();
                        }
                        return;
                    }

                    currentRequest = device;
                    // A device with no user ids is treated as user 1, so later reads and encodes
                    // always have at least one user.
                    if (device.getUserIds().size() == 0) {
                        ArrayList<Integer> list = new ArrayList<>(Arrays.asList(1));
                        currentRequest.setUserIds(list);
                    } else {
                        currentRequest.setUserIds(device.getUserIds());
                    }

                    // Counters and batch lists are cleared so that nothing from an earlier session
                    // reaches this one's result.
                    totalData = 0;
                    lastTotalData = 0;
                    dataChunks = new ArrayList<>();
                    transferredNames = new ArrayList<>();
                    recordBatches = new ArrayList<>();

                    // connectDevice selects the group and builds the connection object. On failure
                    // it has already reported the error and set mode to -1, which is why mode is
                    // checked before the connect with protocol 1.
                    connectDevice((OhqCommunicator) currentRequest.getPayload(), currentRequest.getResponseBundle());
                    if (mode == -1) {
                        return;
                    }
                    connectWithOptions((OhqCommunicator) currentRequest.getPayload(), currentRequest.getResponseBundle(), 1, progressListener, emptyListener);
                }
            }
        }
    }

    /**
     * Requests a data transfer for the given user of the specified device.
     *
     * @param device           device whose data should be transferred
     * @param userId           user number requested by the caller
     * @param downloadAllUsers transfer flag for the request
     * @param transferCallback callback invoked with the device and result metadata
     */
    @Override
    public void requestData(BluetoothDevice2 device, int userId, boolean downloadAllUsers, TransferCallback transferCallback) {
        // The single user id is wrapped in a list. With downloadAllUsers false, requestTransfer
        // rejects the call with 8001. Resetting fetchModeValue to -1 keeps the cached connection
        // bundle in transfer mode.
        transferAllFlag = downloadAllUsers;
        fetchModeValue = -1;
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(userId));
        requestTransfer(device, ids, transferCallback);
    }

    /**
     * Stops the active scan and reports the result; a {@code null} callback cancels the connection.
     */
    @Override
    public void setHandler(StatusCallback callback) {
        // A null callback stops the scan through cancelConnection without reporting anything.
        if (callback == null) {
            cancelConnection();
            return;
        }
        deviceCallback = callback;
        mode = 4;
        boolean authorized = isPartnerAuthorized();
        if (!authorized) {
            if (deviceCallback != null) {
                OperationResult error = new OperationResult(6000, String.valueOf(6000));
                error.setMessage("Partner Authentication Failure");
                deviceCallback.onStatus(error);
                resetMode();
            }
        } else {
            boolean configAvailable = isConfigAvailable();
            if (!configAvailable) {
                if (deviceCallback != null) {
                    OperationResult error = new OperationResult(7001, String.valueOf(7001));
                    error.setMessage("Configuration File Error");
                    deviceCallback.onStatus(error);
                    resetMode();
                }
            } else {
                int bState = ohqManager.getBluetoothState();
                if (bState != 2) {
                    long errCode = ResultCodes.BLUETOOTH_NOT_READY;
                    int errId;
                    if (bState != 1) {
                        errCode = ResultCodes.BLUETOOTH_DISABLED;
                        errId = 600;
                    } else {
                        errId = 601;
                    }
                    deviceCallback.onStatus(createErrorResult(errId, errCode));
                    resetMode();
                } else {
                    String hash = DeviceGroupConfig.selectedDevice;
                    if (hash == null || hash.equalsIgnoreCase("")) {
                        OperationResult error = new OperationResult(8002, String.valueOf(8002));
                        error.setMessage("User Hash for device configuration/encryption missing");
                        deviceCallback.onStatus(error);
                        resetMode();
                        return;
                    }

                    // The stored scan callback gets a stop result in mode 4 and reports success or
                    // error 107 itself. When no scan callback exists, success is reported here at
                    // once.
                    if (ohqManager != null) {
                        ohqManager.stopScan(scanCallback);
                        if (scanCallback == null) {
                            OperationResult result = new OperationResult(0, null);
                            deviceCallback.onStatus(result);
                        }
                    }
                }
            }
        }
    }

    /**
     * 기기 설정 데이터를 반환합니다.
     *
     * @param context Context.
     * @return "DeviceConfig" 키에 파트너별 기기 설정 목록을 담은 맵
     */
    @Override
    public HashMap<String, Object> collectData(Context context) {
        // Returns the map built by the last loadDeviceConfig. It is null before the first load,
        // and the context argument is not used.
        return configMap;
    }

    /**
     * Stores the partner identifier and checks whether the configuration files need an upgrade.
     *
     * @param dtr       partner identifier
     * @param configMap parameter set (unused)
     */
    @Override
    public void sendCommand(String dtr, HashMap<String, String> configMap) {
        // userHash must be set before the upgrade, because the config file name and the partner
        // check both depend on it.
        userHash = dtr;
        upgradeConfigIfNeeded();
    }

    /**
     * Returns the partner identifier passed to {@link #sendCommand}.
     *
     * @return partner identifier
     */
    @Override
    public String getDeviceName() {
        return userHash;
    }

    /**
     * Requests a settings update on the connected device and reports the outcome.
     *
     * @param device         target device
     * @param configCallback callback invoked with the device and result
     */
    @Override
    public void applySettings(BluetoothDevice2 device, ConfigCallback configCallback) {
        // Does not set mode on entry, yet resets it at the end. On the existing connection it
        // calls cancelConnection and reports the device with result 0 when that returns zero.
        // Without a connection it reports mapErrorCode(104), which is 4.
        if (configCallback == null) {
            return;
        }
        this.configCallback = configCallback;
        boolean authorized = isPartnerAuthorized();
        if (!authorized) {
            if (this.configCallback != null) {
                OperationResult error = new OperationResult(6000, String.valueOf(6000));
                error.setMessage("Partner Authentication Failure");
                this.configCallback.onUpdated(null, error);
                resetMode();
            }
        } else {
            boolean configAvailable = isConfigAvailable();
            if (!configAvailable) {
                if (this.configCallback != null) {
                    OperationResult error = new OperationResult(7001, String.valueOf(7001));
                    error.setMessage("Configuration File Error");
                    this.configCallback.onUpdated(null, error);
                    resetMode();
                }
            } else {

                int bState = ohqManager.getBluetoothState();
                if (bState != 2) {
                    long errCode = ResultCodes.BLUETOOTH_NOT_READY;
                    int errId;
                    if (bState != 1) {
                        errCode = ResultCodes.BLUETOOTH_DISABLED;
                        errId = 600;
                    } else {
                        errId = 601;
                    }
                    this.configCallback.onUpdated(null, createErrorResult(errId, errCode));
                    resetMode();
                } else {

                    String hash = DeviceGroupConfig.selectedDevice;
                    if (hash == null || hash.equalsIgnoreCase("")) {
                        OperationResult error = new OperationResult(8002, String.valueOf(8002));
                        error.setMessage("User Hash for device configuration/encryption missing");
                        this.configCallback.onUpdated(null, error);
                        resetMode();
                        return;
                    }

                    Device current = connection;
                    if (current != null) {
                        if (device == null) {
                            this.configCallback.onUpdated(null, new OperationResult(mapErrorCode(104), null));
                            resetMode();
                            return;
                        }

                        currentRequest = device;
                        BaseValue result = current.cancelConnection();
                        if (!result.isZero()) {
                            this.configCallback.onUpdated(null, createErrorResult(104, result.getValue()));
                        } else {
                            this.configCallback.onUpdated(device, new OperationResult(0, null));
                        }

                        resetMode();
                    } else {
                        this.configCallback.onUpdated(null, new OperationResult(mapErrorCode(104), null));
                        resetMode();
                    }
                }
            }
        }
    }

    /**
     * Writes the settings received from the current device back to it and reports the outcome via the
     * provided callback.
     *
     * @param transferCallback callback invoked with the BluetoothDevice2 and OperationResult payloads
     */
    @Override
    public void handleEvent(TransferCallback transferCallback) {
        // Starts a mode-2 write-back of the settings read in the last connection. It needs
        // connection, currentRequest and a raw settings bundle from that session; if any is
        // missing it reports code 4.
        if (transferCallback == null) {
            return;
        }

        transferAllFlag = false;
        mode = 2;
        this.transferCallback = transferCallback;
        boolean authorized = isPartnerAuthorized();
        if (!authorized) {
            if (this.transferCallback != null) {
                OperationResult error = new OperationResult(6000, String.valueOf(6000));
                error.setMessage("Partner Authentication Failure");
                this.transferCallback.onTransferred(null, error);
                resetMode();
            }
        } else {
            boolean configAvailable = isConfigAvailable();
            if (!configAvailable) {
                if (this.transferCallback != null) {
                    OperationResult error = new OperationResult(7001, String.valueOf(7001));
                    error.setMessage("Configuration File Error");
                    this.transferCallback.onTransferred(null, error);
                    resetMode();
                }
            } else {

                int bState = ohqManager.getBluetoothState();
                if (bState != 2) {
                    long errCode = ResultCodes.BLUETOOTH_NOT_READY;
                    int errId;
                    if (bState != 1) {
                        errCode = ResultCodes.BLUETOOTH_DISABLED;
                        errId = 600;
                    } else {
                        errId = 601;
                    }
                    this.transferCallback.onTransferred(null, createErrorResult(errId, errCode));
                    resetMode();
                } else {

                    if (connection != null && currentRequest != null && currentRequest.getRawBundle() != null) {

                        String hash = DeviceGroupConfig.selectedDevice;
                        if (hash == null || hash.equalsIgnoreCase("")) {
                            OperationResult error = new OperationResult(8002, String.valueOf(8002));
                            error.setMessage("User Hash for device configuration/encryption missing");
                            this.transferCallback.onTransferred(null, error);
                            resetMode();
                            return;
                        }

                        // The value tested is the group's standard, not a device category.
                        // Standard-3 groups report success at once, without writing anything to
                        // the device.
                        int category = selectedGroup.getStandard();
                        if (category == 3) {
                            OperationResult result = new OperationResult(0, null);
                            this.transferCallback.onTransferred(currentRequest, result);
                            resetMode();

                        } else {

                            DeviceSettingsEncoder encoder = new DeviceSettingsEncoder();
                            String email = defaultUserEmail;
                            hash = DeviceGroupConfig.selectedDevice;
                            if (hash != null) {
                                email = hash;
                            }
                            Bundle bundle = currentRequest.getRawBundle();
                            DeviceProfile deviceRequestInfo = new DeviceProfile();
                            deviceRequestInfo.setUserHash(email);
                            deviceRequestInfo.setCategoryId(selectedGroup.getCategoryId());
                            deviceRequestInfo.setInternalClassfiedId(selectedGroup.getInternalClassfiedId());
                            deviceRequestInfo.setType(selectedGroup.getType());
                            deviceRequestInfo.setLocalName(currentRequest.getLocalName());
                            deviceRequestInfo.setAddress(currentRequest.getAddress());

                            // The raw bundle is re-encoded for the current user hash and written
                            // back with the current time and the restore flag true. A zero result
                            // reports nothing here and leaves mode at 2.
                            Bundle pad = encoder.buildSettingsBundle(bundle, deviceRequestInfo, null, mode, connection, userList, currentRequest.getUserIds());
                            TimeSettings time = new TimeSettings();
                            time.setTime(Calendar.getInstance());
                            time.setAutoAdjust(false);
                            BaseValue result = connection.finishVitalData(pad, time, true);
                            if (!result.isZero()) {
                                this.transferCallback.onTransferred(null, createErrorResult(104, result.getValue()));
                                resetMode();

                            }
                        }

                    } else {
                        this.transferCallback.onTransferred(null, new OperationResult(mapErrorCode(104), null));
                        resetMode();
                    }
                }
            }
        }
    }

    /**
     * Reloads the device configuration and returns the group configuration.
     */
    @Override
    public DeviceGroupConfig getDeviceInfo() {
        // The device list is reloaded from the files on every call. The returned group config
        // stays null until broadcastConfigStatus or setCallback has set it.
        loadDeviceConfig();
        return libraryConfig;
    }

    /**
     * Returns the library version.
     */
    @Override
    public String getAddress() {

        // This string must match the version checked and stored in upgradeConfigIfNeeded. Changing
        // it makes the next sendCommand clear and reinstall the config files.
        return "3.0.23";
    }

    /**
     * 설정 파일 로드 결과를 LocalBroadcast로 UI 레이어에 전달합니다.
     *
     * @param configStatus configuration state code
     */
    private void broadcastConfigStatus(int configStatus) {

        // Loads every config model on a background thread into the task's own fields, then on the
        // main thread copies them into the connector and broadcasts the status. If any load step
        // throws, the status becomes 7001 and none of the loaded models replace the current
        // fields.
        new AsyncTask<String, String, Integer>() {

            private boolean attempted;
            private DeviceListConfigDataModel loadedGroupList;
            private HashMap<Integer, Bundle> loadedBundleCache;
            private UpdateInfoDataModel loadedDeviceInfo;
            private TerminalCustomConfigModel loadedDeviceKind;
            private BleSettings loadedSettings;
            private IndexNameListModel loadedDeviceConfig;
            private ArrayList<UnitNameModel> loadedScannedDevices;
            private RegionalConfigDataModel loadedDeviceList;

            @Override
            protected Integer doInBackground(String... params) {

                int returnValue = configStatus;
                // Only a successful install (7000) or a failed upgrade install (7002) attempts a
                // load. 7001 is passed straight to the broadcast.
                if (returnValue == 7000 || returnValue == 7002) {
                    attempted = true;
                    EquipmentDefinitionLoader loader = new EquipmentDefinitionLoader(appContext);
                    try {
                        // The order matters. The group list feeds the bundle map, the group list
                        // info feeds the terminal definition lookup, and that definition feeds the
                        // handset BLE settings.
                        loadedGroupList = loader.loadDefinitions();
                        loadedBundleCache = loader.buildBundleMap(loadedGroupList);
                        loadedDeviceInfo = loader.loadGroupList();

                        loadedDeviceKind = loader.loadMatchingDefinition(loadedDeviceInfo);
                        loadedSettings = loader.buildDeviceSettings(Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), loadedDeviceKind);

                        loadedDeviceConfig = loader.loadProtocolInfo();

                        UnitNameListModel model = loader.loadSettingsInfo();
                        loadedScannedDevices = model.getUnitInfoDataList();

                        loadedDeviceList = loader.loadCommandInfo();
                    } catch (Exception e) {
                        // Any failure while loading turns the status into 7001, so a 7002 whose
                        // load then fails is broadcast as 7001.
                        returnValue = 7001;
                    }
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Integer status) {

                // The device list is reloaded and libraryConfig replaced by a new object even when
                // the load failed. The static group list is pointed at the partner-filtered
                // userList.
                if (attempted) {
                    loadDeviceConfig();
                    libraryConfig = new DeviceGroupConfig();
                    DeviceGroupConfig.deviceGroups = userList;
                    if (status != 7001) {
                        groupList = loadedGroupList;
                        bundleCache = loadedBundleCache;
                        deviceInfo = loadedDeviceInfo;
                        deviceKind = loadedDeviceKind;
                        settings = loadedSettings;
                        deviceConfig = loadedDeviceConfig;
                        scannedDevices = loadedScannedDevices;
                        deviceList = loadedDeviceList;
                    }
                }

                // The broadcast carries the final status as an int extra. 7000 and 7002 announce a
                // usable configuration, and 7001 announces a failure.
                if (status == 7000 || status == 7002) {

                    Intent intent = new Intent("OMRONBLEConfigDeviceAvailabilityNotification");
                    if (status == 7000) {
                        intent.putExtra("IXDADEXConfigurationStatusKey", 7000);
                    }
                    if (status == 7002) {
                        intent.putExtra("IXDADEXConfigurationStatusKey", 7002);
                    }
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

                } else if (status == 7001) {

                    Intent intentFailure = new Intent("OMRONBLEConfigDeviceAvailabilityNotification");
                    intentFailure.putExtra("IXDADEXConfigurationStatusKey", 7001);
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intentFailure);
                }
            }
        }.execute();
    }

    /**
     * 라이브러리 버전이 바뀌었거나 설정 파일이 없으면 설정 파일을 설치합니다.
     */
    private void upgradeConfigIfNeeded() {

        // The file name depends on which map holds userHash, so the path is worked out here, after
        // sendCommand has stored the identifier.
        configFilePath = appContext.getFilesDir().getAbsolutePath() + "/" + getBatchDownloadFileName();

        new AsyncTask<String, String, Integer>() {

            // Decision table. A missing or different stored version clears any existing file and
            // installs, giving 7000 when install returns 1 and 7002 otherwise. With the same
            // version, a missing file is installed, giving 7000 or 7001, and a present file gives
            // 7000. Any exception gives 7001.
            @Override
            protected Integer doInBackground(String... params) {

                int returnValue;
                try {

                    Boolean upgradeRequired = false;
                    Context appContext = DeviceConnector.appContext;

                    String libVersion = appContext.getSharedPreferences("IXDADEX_LIBRARY_PREFERENCE_NAME", Context.MODE_PRIVATE).getString("IXDADEX_LIB_VERSION", null);
                    boolean isVersionUpgrade = false;
                    if (libVersion == null) {
                        // Config setup required when no previous library version is found
                        isVersionUpgrade = true;
                    } else {
                        // The stored version is compared without regard to case.
                        if (!libVersion.equalsIgnoreCase("3.0.23")) {
                            isVersionUpgrade = true;
                        }
                    }

                    upgradeRequired = isVersionUpgrade;

                    if (upgradeRequired) {
                        DebugLog.logVerbose(TAG, "Version upgrade required");
                        ConfigInstaller configInstaller = new ConfigInstaller(DeviceConnector.appContext);
                        File currentConfigFile = new File(configFilePath);
                        if (currentConfigFile.exists()) {
                            DebugLog.logVerbose(TAG, "Clear existing configurations");
                            configInstaller.clear(currentConfigFile);
                        }
                        int resultCode = configInstaller.install();
                        if (resultCode == 1) {
                            // Update completed successfully
                            returnValue = 7000;
                        } else {
                            // Update failed
                            returnValue = 7002;
                        }
                    } else {
                        DebugLog.logVerbose(TAG, "Version upgrade not required");
                        File currentConfigFile = new File(configFilePath);
                        if (!currentConfigFile.exists()) {
                            ConfigInstaller configInstaller = new ConfigInstaller(DeviceConnector.appContext);
                            boolean configInstalled = configInstaller.install() == 1;
                            if (configInstalled) {
                                // Initial config bootstrap completed successfully
                                returnValue = 7000;
                            } else {
                                // Initial config bootstrap failed
                                returnValue = 7001;
                            }
                        } else {
                            // Local config file is current — no update needed
                            returnValue = 7000;
                        }
                    }
                } catch (Exception e) {
                    returnValue = 7001;
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Integer status) {

                // Only 7000 stores the version and the config-available flag. After a 7002 or 7001
                // the flag keeps its earlier value, so isConfigAvailable still reflects any
                // earlier successful install. commit writes synchronously on the main thread.
                if (status == 7000) {

                    // Bump stored version so next call skips the upgrade path
                    SharedPreferences preferences = appContext.getSharedPreferences("IXDADEX_LIBRARY_PREFERENCE_NAME", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("IXDADEX_LIB_VERSION", "3.0.23");
                    editor.putBoolean("IXDADEX_CONFIG_AVAILABLE", true);
                    editor.commit();
                }
                // The status goes on to the loader, which runs whether or not the install
                // succeeded.
                broadcastConfigStatus(status);
            }
        }.execute();
    }

    /**
     * 파트너 식별 값이 지역별 설정에 등록되어 있는지 확인합니다.
     *
     * @return result
     */
    private boolean isPartnerAuthorized() {
        // The identifier counts as authorized if any of the three loader maps holds a non-null
        // entry for it. The maps are checked in the same order as in getBatchDownloadFileName.
        boolean flag = false;
        HashMap<String, Object> settingMap = EquipmentDefinitionLoader.getSettingMap();
        if (settingMap.get(userHash) != null) {
            flag = true;
        } else {
            HashMap<String, Object> groupInfoHashMap = EquipmentDefinitionLoader.getGroupMap();
            if (groupInfoHashMap.get(userHash) != null) {
                flag = true;
            } else {
                HashMap<String, Object> definitionMap = EquipmentDefinitionLoader.getDefinitionMap();
                if (definitionMap.get(userHash) != null) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * config file confirm
     *
     * @return result
     */
    private boolean isConfigAvailable() {
        // Reads only the stored flag. It does not check that the config file still exists on disk.
        Context appContext = DeviceConnector.appContext;

        boolean configAvailable = false;
        SharedPreferences preferences = appContext.getSharedPreferences("IXDADEX_LIBRARY_PREFERENCE_NAME", Context.MODE_PRIVATE);
        configAvailable = preferences.getBoolean("IXDADEX_CONFIG_AVAILABLE", false);
        return configAvailable;
    }

    /**
     * 기기 설정을 읽어 파트너에 해당하는 기기만 남깁니다.
     */
    private void loadDeviceConfig() {
        // Rebuilds the loader and then the device map. If loading throws, the map may hold only
        // the unfiltered list or nothing at all, and userList keeps its previous value.
        configHelper = new EquipmentDefinitionLoader(appContext);
        HashMap<String, Object> deviceConfig = new HashMap<>();
        try {
            userProfile = configHelper.loadDeviceInfo();
            deviceConfig.put("DeviceConfig", userProfile.getDevices());
            List<HashMap<String, String>> filteredDevices = filterDevicesByModel(userProfile.getDevices(), userHash);
            userList = filteredDevices;
            // The unfiltered list put above is replaced by the partner-filtered one, so callers of
            // collectData see only the filtered devices.
            deviceConfig.put("DeviceConfig", filteredDevices);
        } catch (Exception ignored) {
        }
        // The map is published even when the load failed, so collectData may return an empty map.
        configMap = deviceConfig;
    }

    /**
     * 모드를 초기 상태(-1)로 리셋. 전송 완료/에러 시 호출
     */
    private void resetMode() {
        // Several callers test mode == -1 right after connectDevice to learn that it has already
        // reported a failure.
        mode = -1;
    }

    private static DataSaveCallback getDataSaveCallback(DeviceConnector connector) {
        return null;
    }

    private static NotificationCallback getNotificationCallback(DeviceConnector connector) {
        return null;
    }

    private static UpdateCallback getUpdateCallback(DeviceConnector connector) {
        return null;
    }

    /**
     * 사용자별 데이터 개수를 합산한 뒤 데이터 전송을 시작합니다.
     */
    private void handleUserSettings(Bundle bundle, ArrayList<Integer> userIds) {
        // Adds each requested user's record count, read from sub-bundle "1003" under the user's
        // number, to totalData. For example, users [1, 2] with counts 3 and 5 add 8. A missing
        // bundle or a non-numeric count sets both totals back to 0.
        try {
            for (Integer userId : userIds) {
                BaseBundle userBundle = bundle.getBundle(String.valueOf(userId)).getBundle("1003");
                // The value is turned into text and parsed, so a number stored either as text or
                // as a boxed integer is accepted.
                totalData += Integer.valueOf(String.valueOf(userBundle.get("data"))).intValue();
            }
            lastTotalData = totalData;
        } catch (Exception e) {
            totalData = 0;
            lastTotalData = 0;
        }
        // Standard-1 groups start the transfer right away with the received bundle. The others
        // post it, and the posted runnable passes null instead of the bundle.
        if (1 == selectedGroup.getStandard()) {
            startDataTransfer(bundle);
        } else {
            transferHandler.post(transferRunnable);
        }
    }

    /**
     * 측정 데이터 전송을 시작합니다.
     */
    private void startDataTransfer(Bundle bundle) {
        // Builds the read-sequence bundle for the selected user hash, falling back to the default
        // user, then starts the measurement read. measurementListener receives each batch and
        // settingsChangeListener receives the end of the read.
        String email = defaultUserEmail;
        String selected = DeviceGroupConfig.selectedDevice;
        String hash = selected != null ? selected : email;
        DeviceProfile deviceRequestInfo = new DeviceProfile();
        deviceRequestInfo.setUserHash(hash);
        deviceRequestInfo.setCategoryId(selectedGroup.getCategoryId());
        deviceRequestInfo.setInternalClassfiedId(selectedGroup.getInternalClassfiedId());
        deviceRequestInfo.setType(selectedGroup.getType());
        deviceRequestInfo.setLocalName(currentRequest.getLocalName());
        deviceRequestInfo.setAddress(currentRequest.getAddress());
        Bundle readSettings = new DeviceSettingsEncoder().buildSequenceBundle(bundle, deviceRequestInfo, libraryConfig, userList, currentRequest.getUserIds());
        // Only a failure to start is handled here. Every later outcome arrives through the two
        // listeners.
        BaseValue status = connection.getVitalData(currentRequest.getUserIds(), readSettings, measurementListener, settingsChangeListener);
        if (!status.isZero()) {
            ErrorReporter.report(DataTypeUtil.toRadixString(status.getValue(), 16));
            OperationResult err = createErrorResult(104, status.getValue());
            if (mode == 1) {
                connectionCallback.onConnected(null, err);
            } else if (mode == 2 || mode == 100) {
                transferCallback.onTransferred(null, err);
            } else if (mode == 5) {
                throw null;
            }
            resetMode();
        }
    }

    /**
     * 파트너 식별 값에 등록된 기기 ID로 기기 목록을 필터링합니다.
     */
    private List<HashMap<String, String>> filterDevicesByModel(List<HashMap<String, String>> devices, String model) {
        // For each of the three maps that holds the partner key, each listed id adds the first
        // device whose "id" matches without regard to case. The result follows the order of the id
        // lists. An id listed in two maps adds the same device twice, and an unmatched id adds
        // nothing.
        HashMap<String, Object> settingMap = EquipmentDefinitionLoader.getSettingMap();
        List<HashMap<String, String>> filteredDeviceList = new ArrayList<HashMap<String, String>>();
        if (settingMap.get(model) != null) {
            String[] udtList = (String[]) settingMap.get(model);
            for (String udt : udtList) {
                for (HashMap<String, String> deviceUdtMap : devices) {
                    if (deviceUdtMap.get("id").equalsIgnoreCase(udt)) {
                        filteredDeviceList.add(deviceUdtMap);
                        break;
                    }
                }
            }
        }
        HashMap<String, Object> groupInfoHashMap = EquipmentDefinitionLoader.getGroupMap();
        if (groupInfoHashMap.get(model) != null) {
            String[] udtList = (String[]) groupInfoHashMap.get(model);
            for (String udt : udtList) {
                for (HashMap<String, String> deviceUdtMap : devices) {
                    if (deviceUdtMap.get("id").equalsIgnoreCase(udt)) {
                        filteredDeviceList.add(deviceUdtMap);
                        break;
                    }
                }
            }
        }
        HashMap<String, Object> definitionMap = EquipmentDefinitionLoader.getDefinitionMap();
        if (definitionMap.get(model) != null) {
            String[] udtList = (String[]) definitionMap.get(model);
            for (String udt : udtList) {
                for (HashMap<String, String> deviceUdtMap : devices) {
                    if (deviceUdtMap.get("id").equalsIgnoreCase(udt)) {
                        filteredDeviceList.add(deviceUdtMap);
                        break;
                    }
                }
            }
        }
        return filteredDeviceList;
    }

    /**
     * BLE 연결 수행. 현재 연결 객체를 통해 실제 연결을 시작합니다.
     *
     * @param dev_obj      BLE 디바이스 핸들
     * @param option       연결 옵션 Bundle (없으면 null)
     * @param protocol     연결 방식 식별자
     * @param listener     진행률 콜백
     * @param dataListener 데이터 수신 리스너
     */
    private void connectWithOptions(OhqCommunicator dev_obj, Bundle option, int protocol, GattCallback listener, DataListener dataListener) {

        // The member info sent with the connect is the selected user hash when it is non-null and
        // non-empty, and the default user value otherwise.
        byte[] aByuwMemberInfo;
        String userIdStr = DeviceGroupConfig.selectedDevice;
        if (userIdStr != null) {
            if (userIdStr.length() > 0) {
                aByuwMemberInfo = DataTypeUtil.toBytes(DeviceGroupConfig.selectedDevice);
            } else {
                aByuwMemberInfo = DataTypeUtil.toBytes(defaultUserEmail);
            }
        } else {
            aByuwMemberInfo = DataTypeUtil.toBytes(defaultUserEmail);
        }

        // The connect timeout comes from the selected group, so selectedGroup must already be set,
        // which connectDevice does.
        int imTimerPara = selectedGroup.getDeviceConnectTimeout();

        ConnectStateListener subscription = statusCallback;
        if (subscription != null) {
            // The state listener is told 2 before the connect is issued, so it sees the attempt
            // even if the connect fails at once.
            subscription.onStateChanged(2);
        }

        // Later progress arrives through the given GattCallback. Only a failure to start is
        // reported here, and unlike the other error paths it carries currentRequest instead of
        // null.
        BaseValue status = connection.connect(protocol, aByuwMemberInfo, imTimerPara, listener, dataListener);
        if (!status.isZero()) {
            if (mode == 1 || mode == 100) {
                connectionCallback.onConnected(currentRequest, createErrorResult(104, status.getValue()));
            } else if (mode == 2) {
                transferCallback.onTransferred(currentRequest, createErrorResult(104, status.getValue()));
            } else if (mode == 5) {
                createErrorResult(104, status.getValue());
                throw null;
            }
            resetMode();
        }
    }

    /**
     * 데이터 전송 요청. 파트너 인증, 설정, 사용자 번호를 검사한 뒤 대상 기기를 스캔하거나
     * 기존 연결을 재사용합니다.
     *
     * @param mac              대상 기기 (null이면 즉시 실패)
     * @param userIds          전송할 사용자 번호 목록
     * @param transferCallback 전송 콜백
     */
    private void requestTransfer(BluetoothDevice2 mac, ArrayList<Integer> userIds, TransferCallback transferCallback) {
        // Runs a mode-2 transfer for the given users. The checks run in this order: partner,
        // config flag, user hash (8002) and transferAllFlag (8001), and only then the adapter
        // state, which is later than in the other entry methods.
        if (transferCallback == null) {
            return;
        }

        mode = 2;
        this.transferCallback = transferCallback;
        boolean authorized = isPartnerAuthorized();
        if (!authorized) {
            if (this.transferCallback != null) {
                OperationResult error = new OperationResult(6000, String.valueOf(6000));
                error.setMessage("Partner Authentication Failure");
                this.transferCallback.onTransferred(null, error);
                resetMode();
            }
        } else {
            boolean configAvailable = isConfigAvailable();
            if (!configAvailable) {
                if (this.transferCallback != null) {
                    OperationResult error = new OperationResult(7001, String.valueOf(7001));
                    error.setMessage("Configuration File Error");
                    this.transferCallback.onTransferred(null, error);
                    resetMode();
                }
            } else {
                String hash = DeviceGroupConfig.selectedDevice;
                if (hash == null || hash.equalsIgnoreCase("")) {
                    OperationResult error = new OperationResult(8002, String.valueOf(8002));
                    error.setMessage("User Hash for device configuration/encryption missing");
                    this.transferCallback.onTransferred(null, error);
                    resetMode();
                    return;
                }

                if (!transferAllFlag) {
                    if (this.transferCallback != null) {
                        OperationResult error = new OperationResult(8001, String.valueOf(8001));
                        error.setMessage("Library parameter(s) not supported");
                        this.transferCallback.onTransferred(null, error);
                        resetMode();
                    }
                } else {

                    int bState = ohqManager.getBluetoothState();
                    if (bState != 2) {
                        long errCode = ResultCodes.BLUETOOTH_NOT_READY;
                        int errId;
                        if (bState != 1) {
                            errCode = ResultCodes.BLUETOOTH_DISABLED;
                            errId = 600;
                        } else {
                            errId = 601;
                        }
                        this.transferCallback.onTransferred(null, createErrorResult(errId, errCode));
                        resetMode();
                    } else {

                        if (mac == null) {
                            this.transferCallback.onTransferred(null, new OperationResult(mapErrorCode(104), null));
                            resetMode();
                            return;
                        }

                        // Every requested id must be one of the device's user indexes. For
                        // example, indexes [1, 2] with a request for [3] fail with 9000, while a
                        // request for [2] passes.
                        ArrayList<Integer> list = DataTypeUtil.getUserIndexes(mac.getLocalName(), userList);
                        boolean validUser = true;
                        for (Integer userId : userIds) {
                            if (!list.contains(userId)) {
                                validUser = false;
                                break;
                            }
                        }

                        if (!validUser) {
                            if (this.transferCallback != null) {
                                OperationResult error = new OperationResult(9000, String.valueOf(9000));
                                error.setMessage("Error trying to transfer data from invalid user profile");
                                this.transferCallback.onTransferred(null, error);
                                resetMode();
                            }
                        } else {
                            // All per-session state, including the lowercased names the scan has
                            // already handled, is cleared so the device can be matched again.
                            totalData = 0;
                            lastTotalData = 0;
                            recordBatches = new ArrayList<>();
                            dataChunks = new ArrayList<>();
                            transferredNames = new ArrayList<>();
                            connectedNames = new ArrayList<>();


                            ArrayList<String> nameList = new ArrayList<>();
                            ArrayList<String> addressList = new ArrayList<>();
                            String localName = mac.getLocalName();
                            String address = mac.getAddress();

                            currentRequest = mac;
                            mac.setUserIds(userIds);

                            // selectDeviceByLocalName sets deviceProtocolId, which the reuse test
                            // below depends on. The scan looks for the scan form of the name as
                            // given and in upper case, and also filters on the address.
                            if (localName != null) {
                                selectDeviceByLocalName(localName);
                                nameList.add(DataTypeUtil.toScanName(localName));
                                nameList.add(DataTypeUtil.toScanName(localName.toUpperCase()));
                            }

                            String[] namePrefixes = nameList.toArray(new String[nameList.size()]);
                            addressList.add(address);
                            String[] deviceAddresses = addressList.toArray(new String[addressList.size()]);

                            // For protocols 67, 670, 672 and 108 the connection object is kept
                            // between sessions. Without a cached connection, a connection that is
                            // already pending is connected at once with protocol 0; otherwise a
                            // scan finds the device first.
                            if (deviceProtocolId == 67 || deviceProtocolId == 670 || deviceProtocolId == 672 || deviceProtocolId == 108) {
                                Device reusable = backupConnection;
                                if (reusable == null) {
                                    connectDevice(ohqManager.getDevice(currentRequest.getAddress()), null);
                                    if (mode == -1) {
                                        return;
                                    }

                                    if (connection.isConnectionPending()) {
                                        connectWithOptions(ohqManager.getDevice(currentRequest.getAddress()), null, 0, progressListener, emptyListener);
                                    } else {
                                        int timeout = DeviceGroupConfig.timeoutSeconds > 0 ? DeviceGroupConfig.timeoutSeconds : 60;
                                        BaseValue result = scanWithOptions(namePrefixes, deviceAddresses, timeout);
                                        if (!result.isZero()) {
                                            this.transferCallback.onTransferred(null, createErrorResult(104, result.getValue()));
                                            resetMode();
                                        }
                                    }

                                } else {
                                    // With a cached connection the connect step is skipped.
                                    // connectDevice keeps the cached object, the current state is
                                    // reported, and the flow goes straight to writing the
                                    // notification table.
                                    connection = reusable;
                                    connectDevice(ohqManager.getDevice(currentRequest.getAddress()), null);
                                    if (mode == -1) {
                                        return;
                                    }
                                    // Same mapping as progressListener: device states 2, 3 and 4
                                    // pass through, and 1 or any other value becomes 5.
                                    int state = connection.getDeviceState();
                                    if (statusCallback != null) {
                                        Integer stateVal;
                                        if (state == 1) {
                                            stateVal = 5;
                                        } else if (state == 2) {
                                            stateVal = 2;
                                        } else if (state == 3) {
                                            stateVal = 3;
                                        } else if (state == 4) {
                                            stateVal = 4;
                                        } else {
                                            stateVal = 5;
                                        }
                                        statusCallback.onStateChanged(stateVal);
                                    }
                                    sendNotificationSettings();

                                }

                            } else {
                                // Every other protocol always goes through a scan. The mode-2
                                // branch of the scan callback connects when the wanted name
                                // appears.
                                int timeout = DeviceGroupConfig.timeoutSeconds > 0 ? DeviceGroupConfig.timeoutSeconds : 60;
                                BaseValue result = scanWithOptions(namePrefixes, deviceAddresses, timeout);
                                if (!result.isZero()) {
                                    this.transferCallback.onTransferred(null, createErrorResult(104, result.getValue()));
                                    resetMode();

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * BLE 장치 스캔을 시작합니다.
     *
     * @param identifiers BLE 장치 로컬 이름 (nullable)
     * @param macs        스캔 대상 주소 배열 (nullable)
     * @param timeout     스캔 타임아웃(초)
     * @return 스캔 시작 결과
     */
    private BaseValue scanWithOptions(String[] identifiers, String[] macs, int timeout) {

        // The options are built for the current mode. The new callback is stored so that later
        // stopScan calls can pass it, and the state listener is told 1 before the scan starts. The
        // manager takes the address filter before the name filter.
        Bundle scanCondition = buildScanOptions();
        scanCallback = createScanCallback();

        ConnectStateListener subscription = statusCallback;
        if (subscription != null) {
            subscription.onStateChanged(1);
        }

        return ohqManager.startScan(macs, identifiers, scanCondition, timeout, scanCallback);
    }

    /**
     * 모드별 스캔 결과 콜백.
     *
     * 0: 발견된 기기 목록 전달
     * 2, 5: 대상 기기 발견 시 연결
     * 4: 스캔 중지 결과 전달
     */
    private ScanListener createScanCallback() {

        // The callback reads mode when each result arrives, not when it was created, so a mode
        // change made by a later entry method changes how a running scan is handled.
        return new ScanListener() {

            @Override
            public void onScanResult(OhqCommunicator ommb, int devmgrID, Bundle data, BaseValue result) {

                // In stop mode every result ends the scan. SCAN_STOPPED reports success; any other
                // code is logged and reported as 107, which mapErrorCode turns into 4.
                if (mode == 4) {

                    scanCallback = null;
                    long resultCode = result.getValue();
                    if (ResultCodes.SCAN_STOPPED == resultCode) {
                        OperationResult returnInfo = new OperationResult(0, null);
                        deviceCallback.onStatus(returnInfo);
                    } else {
                        ErrorReporter.report(DataTypeUtil.toRadixString(resultCode, 16));
                        deviceCallback.onStatus(createErrorResult(107, resultCode));
                    }
                    resetMode();

                } else if (mode == 5 || mode == 2) {

                    // In transfer and update modes the first advertisement whose name matches the
                    // current device, compared without regard to case, stops the scan and connects
                    // with protocol 0. Repeats of the same name are only logged, because the name
                    // is recorded in connectedNames.
                    long statusCode = result.getValue();
                    if (result.isZero()) {
                        // Successful results without a device handle or advertisement data are
                        // ignored, and the scan keeps running.
                        if (ommb == null || data == null) return;
                        String scanName = data.get("localName").toString();
                        if (scanName != null && scanName.equalsIgnoreCase(currentRequest.getLocalName())
                                && !connectedNames.contains(scanName.toLowerCase())) {

                            connectedNames.add(data.get("localName").toString().toLowerCase());

                            if (ohqManager != null) {
                                ohqManager.stopScan(null);
                            }

                            String scannedUUID = data.get("uuid").toString();
                            String modelName = "";
                            String modelSeries = "";
                            HashMap<String, String> returnedData = DataTypeUtil.findModelInfo(scanName, userList);
                            if (returnedData.size() > 0) {
                                modelName = returnedData.get("modelName");
                                modelSeries = returnedData.get("modelSeries");
                            }

                            BluetoothDevice2 scannedDevice = new BluetoothDevice2(scanName, scannedUUID, ommb, devmgrID, result, data, modelName, modelSeries);
                            // The scanned device replaces currentRequest, but the user ids chosen
                            // by requestTransfer are copied over so the later reads use them.
                            ArrayList<Integer> originalIds = currentRequest.getUserIds();
                            currentRequest = scannedDevice;
                            currentRequest.setUserIds(originalIds);
                            connectDevice(ommb, data);
                            if (mode == -1) {
                                return;
                            }
                            connectWithOptions(ommb, data, 0, progressListener, emptyListener);
                        } else {
                            DebugLog.logDebug(TAG, "Transfer Mode / Update Mode - Already connecting");
                        }
                    } else {
                        // A non-zero result ends the scan. SCAN_STOPPED is ignored here, and any
                        // other code is reported as 107.
                        scanCallback = null;
                        if (ResultCodes.SCAN_STOPPED != statusCode) {
                            ErrorReporter.report(DataTypeUtil.toRadixString(statusCode, 16));
                            if (mode == 5) {
                                getUpdateCallback(DeviceConnector.this);
                                createErrorResult(107, statusCode);
                                throw null;
                            }
                            transferCallback.onTransferred(null, createErrorResult(107, statusCode));
                            resetMode();

                        }
                    }
                } else if (mode == 0) {
                    // In discovery mode each new name, compared in lower case, is added once, and
                    // the listener gets the whole accumulated list on every successful result. For
                    // example, one device advertising twice gives a one-element list, delivered
                    // twice.
                    long statusCode = result.getValue();
                    if (result.isZero()) {
                        if (ommb == null || data == null) return;
                        String scannedDeviceName = data.get("localName").toString();

                        if (!connectedNames.contains(scannedDeviceName.toLowerCase())) {

                            String scannedUUID = data.get("uuid").toString();
                            String modelName = "";
                            String modelSeries = "";
                            HashMap<String, String> returnedData = DataTypeUtil.findModelInfo(scannedDeviceName, userList);
                            if (returnedData.size() > 0) {
                                modelName = returnedData.get("modelName");
                                modelSeries = returnedData.get("modelSeries");
                            }
                            BluetoothDevice2 scannedDevice = new BluetoothDevice2(scannedDeviceName, scannedUUID, ommb, devmgrID, result, data, modelName, modelSeries);
                            pendingRequests.add(scannedDevice);
                            connectedNames.add(data.get("localName").toString().toLowerCase());
                        }
                        listener.onDevicesFound(pendingRequests, new OperationResult(0, null));
                    } else {
                        // An error other than SCAN_STOPPED ends discovery with code 107 and
                        // resets. A plain stop leaves mode at 0.
                        scanCallback = null;
                        if (ResultCodes.SCAN_STOPPED != statusCode) {
                            ErrorReporter.report(DataTypeUtil.toRadixString(statusCode, 16));
                            listener.onDevicesFound(null, createErrorResult(107, statusCode));
                            resetMode();

                        }
                    }
                }
            }
        };
    }

    /**
     * BLE 설정값을 번들로 변환해 BLE 관리자에 적용합니다.
     * 값이 음수인 항목은 건너뜀.
     */
    private void applyBleSettings(BleSettings bleSettings) {
        // Builds the manager settings from the handset definition. A negative value means "not
        // set" and the key is left out. Flag values become booleans by testing for non-zero: for
        // example 0 gives false, 2 gives true and -1 is left out.
        Bundle bundle = new Bundle();

        int result;

        result = bleSettings.getBleUnstableConnectionTimeout();
        if (result >= 0) {
            bundle.putInt("bleUnstableConnectionTimeout", result);
        }

        result = bleSettings.getBleUnstableConnectionRetryCount();
        if (result >= 0) {
            bundle.putInt("bleUnstableConnectionRetryCount", result);
        }

        result = bleSettings.getBleConnectLimit();
        if (result >= 0) {
            bundle.putInt("bleConnectionLimit", result);
        }

        result = bleSettings.getBleParallelConnectionLimit();
        if (result >= 0) {
            bundle.putInt("bleParallelConnectionLimit", result);
        }

        result = bleSettings.getBleOsMessageFromBluetooth();
        if (result >= 0) {
            bundle.putBoolean("bleOsMessageFromBluetooth", result != 0);
        }

        result = bleSettings.getBleConnectionOptimizationTimeOut();
        if (result >= 0) {
            bundle.putInt("bleConnectionOptimizationTimeOut", result);
        }

        result = bleSettings.getBleGuardTimeOut();
        if (result >= 0) {
            bundle.putInt("bleGardTimeOut", result);
        }

        result = bleSettings.getBleCallCreateBondFlag();
        if (result >= 0) {
            bundle.putBoolean("bleCallCreateBondFlag", result != 0);
        }

        result = bleSettings.getBleCallRemoveBondFlag();
        if (result >= 0) {
            bundle.putBoolean("bleCallRemoveBondFlag", result != 0);
        }

        result = bleSettings.getBleCallRefreshFlag();
        if (result >= 0) {
            bundle.putBoolean("bleCallRefreshFlag", result != 0);
        }

        result = bleSettings.getAutoPairingFlag();
        if (result >= 0) {
            bundle.putBoolean("bleAutoPairFlag", result != 0);
        }

        result = bleSettings.getAutoPinCodeInputFlag();
        if (result >= 0) {
            bundle.putBoolean("bleAutoSetPinFlag", result != 0);
        }

        result = bleSettings.getBleCallCreateBondLimit();
        if (result >= 0) {
            bundle.putInt("bleCallCreateBondLimit", result);
        }

        result = bleSettings.getOhqBlockComWriteTimeInterval();
        if (result >= 0) {
            bundle.putInt("ohqBlockComWriteTimeInterval", result);
        }

        // The server flag is always enabled, the same as in connect, so applying these settings
        // does not turn it off.
        bundle.putBoolean("bleCANSServerEnabled", true);

        OhqBleManager.updateSettings(bundle);
    }

    /**
     * 단말 모델에 맞는 BLE 설정을 준비해 적용합니다.
     */
    private void initBleManager() {
        // The settings are built only once and reused afterwards. deviceInfo is null until the
        // config loader has run, so calling connect before the load may leave deviceKind
        // unresolved, and then nothing is applied.
        if (null == settings) {
            if (null == configHelper) {
                configHelper = new EquipmentDefinitionLoader(appContext);
            }
            if (null == deviceKind) {
                deviceKind = configHelper.loadMatchingDefinition(deviceInfo);
                if (null == deviceKind) {
                    return;
                }
            }

            settings = configHelper.buildDeviceSettings(android.os.Build.MODEL
                    , String.valueOf(android.os.Build.VERSION.SDK_INT)
                    , deviceKind);
        }

        // Settings that were already built are applied again on every call.
        if (null != settings) {
            applyBleSettings(settings);
        }
    }

    /**
     * 로컬 이름에서 그룹 ID를 추출해 해당 장비 그룹을 선택합니다.
     * 로컬 이름 형식: [접두어]_[그룹 ID 4자리 16진수][내부 그룹 ID 4자리 16진수]...
     *
     * @param localName 기기 로컬 이름
     */
    private void selectDeviceByLocalName(String localName) {

        // Reads the two group ids as hexadecimal from the first eight characters after the first
        // underscore. For example, "ABC_000A0003XY" gives classified id 10 and internal id 3. A
        // name without an underscore or with fewer than eight characters there throws.
        String[] nameInfo = localName.split("_");
        String hexId = "0x" + nameInfo[1].substring(0, 4);
        int classfiedId = Integer.decode(hexId).intValue();
        hexId = "0x" + nameInfo[1].substring(4, 8);
        int internalClassfiedId = Integer.decode(hexId).intValue();
        // The group list is fetched lazily, because requestTransfer can reach this before any
        // discovery scan has filled it.
        if (groups == null) {
            groups = groupList.getEquipmentInfoList();
        }

        // The first matching group wins. With no match, deviceProtocolId and selectedGroup keep
        // their earlier values.
        for (EquipmentInfoData group : groups) {

            int groupClassfiedId = group.getClassfiedId().intValue();
            int groupInternalClassfiedId = group.getInternalClassfiedId().intValue();
            if (groupClassfiedId == classfiedId && groupInternalClassfiedId == internalClassfiedId) {
                deviceProtocolId = group.getEquipmentId();
                selectedGroup = group;
                break;
            }
        }
    }

    /**
     * 기기 연결 준비
     * <p>
     * 기기 그룹을 선택하고 연결 객체를 생성합니다.
     * deviceProtocolId가 67/670/672/108이면 backupConnection을 재사용합니다.
     * 실패 시 mode별 에러 콜백 호출.
     * </p>
     *
     * @param devmgrID 장치 핸들
     * @param data     스캔 결과 번들 (없으면 현재 기기의 로컬 이름 사용)
     */
    private void connectDevice(OhqCommunicator devmgrID, Bundle data) {

        // The group is picked from the scanned name when scan data exists, and from the current
        // device otherwise.
        selectDeviceByLocalName(data == null ? currentRequest.getLocalName() : data.get("localName").toString());

        // For the reused protocols a new connection is built only when none is cached. Otherwise
        // the existing connection field is kept, and requestTransfer has already set it to the
        // cached object before calling here.
        if (deviceProtocolId == 67 || deviceProtocolId == 670 || deviceProtocolId == 672 || deviceProtocolId == 108) {
            if (backupConnection == null) {
                connection = createConnectionFor(devmgrID);
                backupConnection = connection;
            }
        } else {
            connection = createConnectionFor(devmgrID);
        }

        // A null connection object is reported for the current mode with code 4, and mode -1 tells
        // the caller to stop.
        if (connection == null) {
            if (mode == 1 || mode == 100) {
                connectionCallback.onConnected(null, new OperationResult(mapErrorCode(104), null));

            } else if (mode == 2) {

                transferCallback.onTransferred(null, new OperationResult(mapErrorCode(104), null));

            } else if (mode == 5) {

                new OperationResult(mapErrorCode(104), null);
                throw null;

            }
            resetMode();

        } else if (1 == selectedGroup.getStandard()) {

            // Only standard-1 groups are configured before the connect, with the protocol bundle
            // and the current BLE settings.
            Bundle protocolInfo = buildConnectionBundle(deviceProtocolId);

            BleSettings sett = settings;
            if (null != sett) {
                this.applyBleSettings(sett);
            }
            BaseValue status = connection.configure(protocolInfo);
            if (!status.isZero()) {
                if (mode == 1 || mode == 100) {
                    connectionCallback.onConnected(null, new OperationResult(mapErrorCode(104), null));

                } else if (mode == 2) {

                    transferCallback.onTransferred(null, new OperationResult(mapErrorCode(104), null));

                } else if (mode == 5) {

                    new OperationResult(mapErrorCode(104), null);
                    throw null;

                }

                resetMode();

            }

        }
    }

    /**
     * 장비 표준 유형별 Device 객체 생성.
     *  1 → 0
     *  2 → 1
     *  3 → 5
     *
     * @param devmgrID BLE 장치 핸들
     * @return 생성된 {@link Device} 인스턴스
     */
    private Device createConnectionFor(OhqCommunicator devmgrID) {

        // connectDevice treats a null return from DeviceCreator as a failure. A standard outside 1
        // to 3 gets the same type as standard 1.
        int standard = selectedGroup.getStandard();
        int eqipmentId;
        if (1 == standard) {
            eqipmentId = 0;
        } else if (2 == standard) {
            eqipmentId = 1;
        } else if (3 == standard) {
            eqipmentId = 5;
        } else {
            eqipmentId = 0;
        }
        return DeviceCreator.create(eqipmentId, devmgrID);
    }

    /**
     * 프로토콜별 연결 설정 번들을 만듭니다.
     */
    private Bundle buildConnectionBundle(int protocolId) {
        // Works out the connection bundle for a protocol, loading the handset settings first when
        // they are not ready, because the loader needs them.
        Bundle bundle = new Bundle();
        if (configHelper == null) {
            configHelper = new EquipmentDefinitionLoader(appContext);
        }
        if (settings == null) {
            if (deviceKind == null) {
                deviceKind = configHelper.loadMatchingDefinition(deviceInfo);
            }
            settings = configHelper.buildDeviceSettings(Build.MODEL, String.valueOf(Build.VERSION.SDK_INT), deviceKind);
        }
        // With the preloaded map, the cached bundle for the protocol is the default. It is rebuilt
        // with the fetch mode when fetchModeValue is 0 or the mode is 1 or 5. For example,
        // requestData sets -1 and mode 2, so the cached bundle is kept, while startMeasurement
        // sets 0 and rebuilds it.
        HashMap<Integer, Bundle> cache = bundleCache;
        if (cache != null) {
            bundle = cache.get(protocolId);
            int fetchMode = fetchModeValue;
            if (fetchMode == 0 || mode == 1 || mode == 5) {
                bundle = configHelper.buildBundleForId(groupList, protocolId, fetchMode);
            }
            try {
                bundle = configHelper.applyBleFlags(protocolId, bundle, settings, groupList);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } else {
            // Without the map, the bundle is first built with fetch mode -1 and then rebuilt with
            // the current fetch mode under the same conditions. A parser error is printed and the
            // last bundle built is kept.
            try {
                bundle = configHelper.buildBundleForModel(protocolId, settings, groupList, -1);
                int fetchMode = fetchModeValue;
                if (fetchMode != 0) {
                    if (mode == 1 || mode == 5) {
                        bundle = configHelper.buildBundleForModel(protocolId, settings, groupList, fetchMode);
                    }
                } else {
                    bundle = configHelper.buildBundleForModel(protocolId, settings, groupList, fetchMode);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
        // The forced all-transfer debug flag can be true only in mode 2 when
        // DeviceGroupConfig.enabled is set. Every other case writes false explicitly.
        if (mode == 2) {
            boolean forced = DeviceGroupConfig.enabled;
            if (forced) {
                bundle.putBoolean("ogscForcedAllTransferForDebug", forced);
                return bundle;
            }
        }
        bundle.putBoolean("ogscForcedAllTransferForDebug", false);
        return bundle;
    }

    /**
     * 앱별 알림 설정을 기기에 등록합니다.
     */
    private void sendNotificationSettings() {
        // Finds the list of authorized app packages in the pending requests. The break only leaves
        // the key loop of one request, so when several requests hold the key, the last one wins.
        ArrayList supportedAuthorizedApps = new ArrayList<>();

        for (HashMap request : DeviceGroupConfig.pendingRequests) {
            for (Object key : request.keySet()) {
                if (key.toString().equalsIgnoreCase("IXDADEXDeviceNotificationSettingsKey")) {
                    // The list is copied because matched packages are removed from it below, and
                    // the caller's list must stay unchanged.
                    supportedAuthorizedApps = new ArrayList((ArrayList) request.get(key));
                    break;
                }
            }
        }

        DebugLog.logVerbose(TAG, "Notifications available = " + supportedAuthorizedApps.toString());

        int identifier = 0;
        String packageName;
        byte category;
        boolean notifyEnable;
        String priorityText = "";

        ArrayList<OhqRecord> notifications = new ArrayList<OhqRecord>();
        // Each configured entry becomes one record, enabled only if its package is authorized. The
        // entry's code serves as the package name, its name as the numeric identifier, its display
        // order as the category byte and its display name as the priority text.
        for (LanguageInfo supportedApp : deviceList.getLanguageInfos()) {
            packageName = supportedApp.getLanguageCode();
            notifyEnable = false;
            if (supportedAuthorizedApps.contains(packageName)) {
                notifyEnable = true;
                DebugLog.logVerbose(TAG, "package name - " + packageName);
            }
            // Integer.decode accepts decimal, 0x or # hexadecimal and leading-zero octal. Text in
            // any other form throws.
            identifier = Integer.decode(supportedApp.getLanguageName());
            category = supportedApp.getDisplayOrder().byteValue();
            priorityText = supportedApp.getDisplayName();
            notifications.add(new OhqRecord(identifier, packageName, category, notifyEnable, priorityText));
            // Authorized packages that match a configured entry are removed, so only unmatched
            // ones remain for the loop below.
            supportedAuthorizedApps.remove(packageName);
            DebugLog.logVerbose(TAG, "Notification identifier = " + identifier);
            DebugLog.logVerbose(TAG, "Notification appPackageName = " + packageName);
            DebugLog.logVerbose(TAG, "Notification category = " + category);
            DebugLog.logVerbose(TAG, "Notification notifyEnable = " + notifyEnable);
            DebugLog.logVerbose(TAG, "Notification priorityText = " + priorityText);
        }

        // Unmatched authorized packages are added as enabled records with category -1. They all
        // share the last configured identifier plus one: for example, a last identifier of 17
        // gives 18, and an empty table gives 1.
        for (String packageNameLeft : (ArrayList<String>) supportedAuthorizedApps) {
            notifications.add(new OhqRecord(identifier + 1, packageNameLeft, (byte) -1, true, ""));
        }

        // When the write succeeds, completionListener goes on to the product-index read.
        BaseValue result = connection.sendRecords(notifications, completionListener);
        if (!result.isZero()) {
            OperationResult opResult = createErrorResult(104, result.getValue());

            if (mode == 1) {
                connectionCallback.onConnected(null, opResult);

            } else if (mode == 2) {
                transferCallback.onTransferred(null, opResult);

            } else if (mode == 5) {
                throw null;

            }

            resetMode();

        }

    }

    /**
     * 기기의 사용자 설정 읽기를 시작합니다.
     */
    private void startDataRead() {

        // Asks the connection for the per-user settings. settingsListener receives them and
        // decides between ending a connect-only session and starting the data transfer.
        BaseValue result = connection.getDeviceSetting(settingsListener);
        if (!result.isZero()) {
            ErrorReporter.report(DataTypeUtil.toRadixString(result.getValue(), 16));

            OperationResult err = createErrorResult(104, result.getValue());

            if (mode == 1) {
                connectionCallback.onConnected(null, err);

            } else if (mode == 2 || mode == 100) {
                transferCallback.onTransferred(null, err);

            } else if (mode == 5) {
                throw null;

            }

            resetMode();

        }

    }

    /**
     * 파트너 지역에 맞는 배치 다운로드 파일 이름.
     */
    private String getBatchDownloadFileName() {
        // Picks one of three file names by checking the same three maps, in the same order, as
        // isPartnerAuthorized. An identifier found in none of them gets the first name.
        if (EquipmentDefinitionLoader.getSettingMap().get(userHash) != null) {
            return "batchdl_us_001_006_00000";
        }
        if (EquipmentDefinitionLoader.getGroupMap().get(userHash) != null) {
            return "batchdl_eu_001_006_00000";
        }
        if (EquipmentDefinitionLoader.getDefinitionMap().get(userHash) != null) {
            return "batchdl_ap_001_006_00000";
        }
        return "batchdl_us_001_006_00000";
    }

    /**
     * 모드에 맞는 스캔 옵션. 전송 모드에서 증분 전송이 설정되어 있으면 사용자별 시퀀스 번호를 넣습니다.
     */
    private Bundle buildScanOptions() {
        // Discovery, connection and mode-100 scans ask for pairing mode. Mode 2 sets no pairing
        // flag at all. Every other mode, such as 5, sets it to false.
        Bundle bundle = new Bundle();
        int currentMode = mode;
        if (currentMode == 0 || currentMode == 1 || currentMode == 100) {
            bundle.putBoolean("PAIRING_MODE", true);
        } else if (currentMode == 2) {
            // When the debug all-transfer flag is off and any pending request asks for transfer
            // mode 1, the scan is limited by each user's last sequence number.
            if (!DeviceGroupConfig.enabled) {
                boolean incremental = false;
                for (HashMap request : DeviceGroupConfig.pendingRequests) {
                    for (Object key : request.keySet()) {
                        if (!key.toString().equalsIgnoreCase("IXDADEXDeviceTransferSettingsKey")) {
                            continue;
                        }
                        HashMap transferSettings = (HashMap) request.get(key);
                        // The mode value is cast to Integer, so a transfer setting stored with
                        // another type throws here.
                        if (transferSettings.containsKey("IXDADEXDeviceTransferSettingsModeKey")
                                && ((Integer) transferSettings.get("IXDADEXDeviceTransferSettingsModeKey")).intValue() == 1) {
                            incremental = true;
                            break;
                        }
                    }
                    if (incremental) {
                        break;
                    }
                }
                if (incremental) {
                    for (Integer userId : currentRequest.getUserIds()) {
                        if (DeviceGroupConfig.statusCodes.get(userId) != null) {
                            int sequenceNo = DeviceGroupConfig.statusCodes.get(userId).intValue();
                            // Only positive sequence numbers are sent, and only users 1 to 4 have
                            // a key. For example, users [1, 5] with stored numbers 12 and 7 give
                            // only NOT_EQUAL_SEQUENCE_NO_1 set to 12.
                            if (sequenceNo != -1 && sequenceNo > 0) {
                                String key;
                                switch (userId) {
                                    case 1:
                                        key = "NOT_EQUAL_SEQUENCE_NO_1";
                                        break;
                                    case 2:
                                        key = "NOT_EQUAL_SEQUENCE_NO_2";
                                        break;
                                    case 3:
                                        key = "NOT_EQUAL_SEQUENCE_NO_3";
                                        break;
                                    case 4:
                                        key = "NOT_EQUAL_SEQUENCE_NO_4";
                                        break;
                                    default:
                                        key = null;
                                        break;
                                }
                                if (key != null) {
                                    bundle.putInt(key, sequenceNo);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            bundle.putBoolean("PAIRING_MODE", false);
        }
        return bundle;
    }

    /**
     * 기기 식별 정보 읽기를 시작합니다.
     */
    private void startScan() {
        // Requests the device's product index. deviceIdListener receives it and then starts the
        // settings read.
        BaseValue result = connection.getProductIndex(deviceIdListener);
        if (!result.isZero()) {
            ErrorReporter.report(DataTypeUtil.toRadixString(result.getValue(), 16));
            OperationResult err = createErrorResult(104, result.getValue());
            if (mode == 1) {
                connectionCallback.onConnected(null, err);
            } else if (mode == 2) {
                transferCallback.onTransferred(null, err);
            } else if (mode == 5) {
                throw null;
            }
            resetMode();
        }
    }

    /**
     * 에러 결과 OperationResult 생성. 에러 코드 + 상세 메시지를 조립합니다.
     *
     * @param errorStatus 라이브러리 에러 코드
     * @param status      에러 상세 정보
     */
    private OperationResult createErrorResult(int errorStatus, long status) {

        // Builds the failure result. The code comes from mapErrorCode. The detail is the text
        // returned by ErrorReporter for the hex form of a non-zero status, and is empty for zero.
        // The message combines the reporter's error id with that detail. Callers that log the
        // status first therefore report it twice.
        String extMsg;
        int errorId = ErrorReporter.getErrorId(errorStatus);
        int msgId = mapErrorCode(errorStatus);
        if (status != 0) {
            extMsg = ErrorReporter.report(DataTypeUtil.toRadixString(status, 16));
        } else {
            extMsg = "";
        }

        String errMsg = ErrorReporter.buildMessage(errorId, extMsg);

        OperationResult result = new OperationResult(msgId, extMsg);
        result.setMessage(errMsg);

        return result;
    }

    /**
     * 라이브러리 에러 코드 → OperationResult 에러 코드 매핑.
     *
     * @param returnValue 라이브러리 에러 코드
     * @return 매핑된 에러 코드
     */
    public static int mapErrorCode(int returnValue) {

        // Turns library codes into the result codes the callbacks receive. For example, 104 and
        // 107 give 4, 600 and 601 give 1, and 1 gives 6. Any unlisted value, such as 7001, gives
        // 999999.
        int errorCode = 999999;
        switch (returnValue) {

            case 1:

                errorCode = 6;
                break;

            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 106:
            case 107:
            case 108:
            case 109:

                errorCode = 4;
                break;

            case 105:

                errorCode = 5;
                break;

            case 203:
            case 206:

                errorCode = 2;
                break;

            case 200:

                errorCode = 9;
                break;

            case 299:
            case 219:
            case 201:
            case 202:
            case 204:
            case 205:
            case 208:
            case 209:
            case 210:
            case 211:
            case 212:
            case 213:
                errorCode = 3;
                break;

            case 600:
            case 601:

                errorCode = 1;
                break;

            case 220:

                errorCode = 11;
                break;

            default:
                break;
        }
        return errorCode;
    }

    /**
     * 진행 중인 스캔을 중지합니다.
     */
    public void cancelConnection() {

        // Stops the scan without a callback and clears deviceCallback. Only an authorized partner
        // resets mode afterwards; otherwise mode stays at 4 and the scan is not stopped.
        mode = 4;
        deviceCallback = null;
        boolean authorized = isPartnerAuthorized();
        if (authorized) {
            if (ohqManager != null) {
                ohqManager.stopScan(null);
            }

            resetMode();
        }
    }

    @Override
    public void setCallback(DeviceGroupConfig config) {

        // A null config is ignored. The stored config is replaced by a new one each time
        // broadcastConfigStatus attempts a load.
        if (config != null) {
            libraryConfig = config;
        }
    }
}
