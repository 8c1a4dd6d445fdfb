/*
 * Keeps one BLE manager per process that turns adapter on/off broadcasts, local device-connection
 * broadcasts, scanner results and public calls into events on a single lazily built state machine.
 * While Bluetooth is on, two parallel regions run. One handles scan requests: it waits, then scans
 * in a loop of timed runs and breaks until no request is left. The other cycles a GATT server
 * through a random wait, startup, running and breaking, and while it is running it starts queued
 * device connections one at a time up to a configured limit. Most public methods post events
 * without waiting, but startScan dispatches synchronously so it can return a result code.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import ble.scan.ScanObject;
import api.StateListener;
import app.flags.FeatureFlagFactory;
import app.flags.DescriptorUuids;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callback.Action;
import callback.Guard;
import callback.IntProvider;
import callback.ResultListener;
import callback.TimedAction;
import ble.ieee.BaseValue;
import common.BundleFilter;
import ble.ieee.DebugLog;
import common.DeviceQueue;
import common.LogContext;
import results.ResultCode;
import statemachine.ChoiceState;
import statemachine.CompositeState;
import statemachine.FinalState;
import statemachine.Region;
import statemachine.StateMachine;

/**
 * BLE のスキャン・デバイス接続・GATT サーバーを状態機械で管理するマネージャークラス。
 */
public class BleManager {

    //---------------------------------------------------------------------------------------------
    // 設定情報

    private static final String TAG = "e";

    /**
     * Settings shared by every caller and read on each use. updateConfig replaces the whole Bundle
     * instead of changing it in place, and the field is volatile, so a reader sees either the old
     * set of values or the new one. Times are in milliseconds.
     */
    protected static volatile Bundle config;

    static {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        config = new Bundle();
        config.putInt("bleParallelConnectionLimit", 1);
        // Compared with connectedDevices.size() in isConnectionLimitReached. With 3, a fourth
        // device stays queued until one is removed.
        config.putInt("bleConnectionLimit", 3);
        // Period of the repeating report timer on SCANNING. scanReportIntervalProvider raises any
        // value below 1000 to 1000.
        config.putInt("bleScanReportInterval", 60 * 1000);        // 60sec
        // How often isScanRunTimeoutCondition is checked during SCAN_RUNNING. A value of zero or
        // less is handed on as -1.
        config.putInt("bleScanRunPollingInterval", 5 * 1000);     // 5sec
        config.putInt("bleScanRunTimeout", 10 * 1000);            // 10sec
        // Run limit used instead of bleScanRunTimeout whenever PowerManager reports the screen as
        // off.
        config.putInt("bleScanRunTimeoutScreenOff", 20 * 60 * 1000);  // 20min
        // Length of SCAN_BREAKING before scanning restarts. Negative values are clamped to 0 by
        // scanBreakTimeoutProvider.
        config.putInt("bleScanBreakTimeout", 2000);
        config.putInt("bleServerBreakTimeout", 2000);
        // 0 means the scan wake lock is acquired without a timeout and held until SCAN_BREAKING is
        // left. A positive value makes it expire on its own after that many milliseconds.
        config.putInt("bleWakeLockForScanTimeout", 0);
        // Passed to the scanner as its scan mode. If it changes while a scan is running, the next
        // run-timeout check returns true, which forces a break and a restart with the new mode.
        config.putInt("bleScanMode", 2);

        config.putBoolean("bleOsMessageFromBluetooth", false);
        // When true, serverStartupAction starts server 1 and then waits 500 ms;
        // bleCANSServerEnabled does the same for server 2.
        config.putBoolean("bleCTSServerEnabled", false);
        config.putBoolean("bleCANSServerEnabled", false);
        config.putBoolean("bleWakeLockForScan", true);
    }


    //---------------------------------------------------------------------------------------------
    // プロパティ

    private StateListener listener = null;
    /**
     * Guards listener so that setListener cannot swap it while a handler-thread notification is
     * reading it.
     */
    private Object listenerLock = new Object();

    private BleGattServer gattServer = null;
    private Context context = null;
    /**
     * Posts to its own HandlerThread, so listener callbacks run off the state-machine thread and
     * off the broadcast thread.
     */
    private Handler handler;
    /**
     * A partial wake lock, so the CPU stays awake while the screen may be off. It is taken on
     * entering SCAN_BREAKING and released on leaving it.
     */
    private PowerManager.WakeLock wakeLock;
    private BleScanner scanner = null;

    /**
     * Filters used by each scanner.startScan call. They are copied from pendingScanFilters only
     * when WAIT_SCAN is left, so a new list takes effect at the next scan session, not at the next
     * run/break cycle.
     */
    private List<ScanFilter> scanFilters = null;
    private List<ScanFilter> pendingScanFilters = null;

    /** Bluetooth の状態のキャッシュ（0：未取得、1：OFF、2：ON） */
    private int bluetoothState;

    /** 成果報告中の、すでに発見した同一デバイス情報の破棄用 */
    private List<String> foundAddresses = new ArrayList<String>();

    /**
     * シングルトンインスタンス
     */
    private static BleManager instance = null;


    //---------------------------------------------------------------------------------------------
    // コンストラクタ

    private BleManager(Context argContext) {
        // Reached only through getInstance, which keeps this to one instance.
        super();

        BleLog.logAt(TAG, DebugLog.LogKind.START);

        // Fails fast, because the context is needed for the receivers, the wake lock and every
        // system-service lookup.
        if (argContext == null) {
            throw new IllegalArgumentException("context = " + argContext);
        }

        this.context = argContext;

        // ハンドラーの生成
        HandlerThread handlerThread =
                new HandlerThread("BLEManagerHandler");
        // The thread must be started before getLooper() is called. Otherwise there is no looper to
        // give the handler.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // wakeLock の生成
        PowerManager powerManager =
                (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // Created once here and reused by every scan break. Whether it is acquired is decided
        // later by acquireWakeLock.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        // 生成時刻をミリ秒でメモ
        startTime = System.nanoTime() / 1000000;

        {
            //-----------------------------------------------------------------
            // BLEのオン・オフを監視

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            // System broadcast for adapter state changes. finalize unregisters it.
            argContext.registerReceiver(bluetoothStateReceiver, intentFilter);

            //-----------------------------------------------------------------
            // 接続・切断のステートを監視

            IntentFilter deviceStateFilter = new IntentFilter();
            deviceStateFilter.addAction("ACTION_DEVICE_DISCONNECTED");
            deviceStateFilter.addAction("ACTION_DEVICE_CONNECTING");
            deviceStateFilter.addAction("ACTION_DEVICE_CONNECTED");

            // Connection events from the device layer arrive as local broadcasts, and
            // deviceEventReceiver maps each one to an EVT_DEVICE_* event.
            LocalBroadcastManager.getInstance(this.context)
                    .registerReceiver(deviceEventReceiver, deviceStateFilter);
        }

        // scanCallback is a field initializer, so it has already been assigned when the
        // constructor body reaches this line.
        scanner = BleScanner.create(scanCallback);

        gattServer = new BleGattServer(argContext);

        BleLog.logAt(TAG, DebugLog.LogKind.END);
    }


    //---------------------------------------------------------------------------------------------
    // シングルトンパターン

    /**
     * シングルトンインスタンスを作って返す
     */
    public synchronized static BleManager getInstance(Context context) {
        // Only the first caller's context is kept. Later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new BleManager(context);
        }
        
        return instance;
    }

    /**
     * シングルトンインスタンスを取得
     */
    public synchronized static BleManager peekInstance() {
        // Returns null until getInstance has been called once, and never creates the instance.
        return instance;
    }

    /**
     * 設定変更
     */
    public synchronized static void updateConfig(Bundle argConfig) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Copies the current settings and then overlays only the entries that BundleFilter keeps
        // when filtered by the existing key set. For example, a new bleScanRunTimeout replaces the
        // old value, and the copy is published in one assignment.
        Bundle newConfig = new Bundle(config);
        newConfig.putAll(BundleFilter.filter(argConfig, config.keySet()));
        config = newConfig;
        // Receives the caller's Bundle as given, not the filtered one.
        BleDeviceConnection.updateDefaultSettings(argConfig);
    }


    //---------------------------------------------------------------------------------------------
    // Bluetooth ON/OFF 監視

    /** Bluetooth ON/OFF 受信 BroadcastReceiver */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

        /**
         * BLEのON/OFF状態が変化したときのコールバック
         * 　state
         * 　BluetoothAdapter.STATE_OFF：Bluetooth OFF
         * 　BluetoothAdapter.STATE_TURNING_ON：Bluetooth ON処理中
         * 　BluetoothAdapter.STATE_ON：Bluetooth ON
         * 　BluetoothAdapter.STATE_TURNING_OFF：Bluetooth OFF処理中
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ERROR is the fallback when the extra is missing, and it ends up in the default
            // branch.
            final int bluetoothState = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            BleLog.logTaggedMessage(TAG, "mBluetoothStateReceiver:onReceive",
                    DebugLog.LogKind.MESSAGE, bluetoothState);
            switch (bluetoothState) {
                case BluetoothAdapter.STATE_ON:
                    postEvent("EVT_BLUETOOTH_ON");
                    break;
                // Ignored, so the ON event is posted only when the adapter reports STATE_ON.
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
                case BluetoothAdapter.STATE_OFF:
                    postEvent("EVT_BLUETOOTH_OFF");
                    break;
                // Treated the same as STATE_OFF, so the machine leaves BLUETOOTH_ON as soon as
                // shutdown begins and closes the GATT servers before the adapter is fully off.
                case BluetoothAdapter.STATE_TURNING_OFF:
                    postEvent("EVT_BLUETOOTH_OFF");
                    break;
                default:
                    BleLog.logTaggedMessageAt(TAG, "mBluetoothStateReceiver:onReceive",
                            DebugLog.LogKind.MESSAGE, "Bluetooth STATE_CHANGED: UNKNOWN");
                    break;
            }
        }
    };


    //---------------------------------------------------------------------------------------------
    // BLE 状態遷移

    /** 接続試行中のデバイス数 */
    private int scanDepth = 0;

    /** 接続試行中のデバイスが無くなったかどうか */
    private boolean scanIdle = false;

    /**
     * 接続待ちキュー
     */
    private DeviceQueue<BleDeviceConnection> connectQueue =
            new DeviceQueue<BleDeviceConnection>();

    /**
     * At most one device at a time. It is set by execNextConnect and cleared by removeDeviceAction
     * or transitDeviceAction; while it is non-null, no other queued device is started.
     */
    private BleDeviceConnection connectingDevice = null;

    /**
     * Taken by isConnecting and isConnectingDevice when they read connectingDevice.
     */
    private Object deviceLock = new Object();

    /**
     * Holds the callback that starts each queued device's connection. An entry stays after it has
     * run and is dropped only by removeDeviceAction. If the queue head has no entry,
     * execNextConnect does not start it.
     */
    private HashMap<BleDeviceConnection, ConnectAction> connectActions =
            new HashMap<BleDeviceConnection, ConnectAction>();

    /**
     * Devices moved here by transitDeviceAction. Its size is what the connection limit is checked
     * against.
     */
    private ArrayList<BleDeviceConnection> connectedDevices =
            new ArrayList<BleDeviceConnection>();

    private StateMachine stateMachine = null;

    private LogContext logContext = new LogContext();

    /**
     * Time of the last scanner.startScan call that returned normally, from the elapsedRealtime
     * clock. If startScan throws, the previous value stays.
     */
    private long scanStartTime = 0;

    /**
     * The mode used by the scan that is currently running. isScanRunTimeoutCondition compares it
     * with the config to detect a mode change.
     */
    private int scanMode = BleManager.config.getInt("bleScanMode");

    /** Library version written into each connection report. */
    static final String version = "007_002_00003";

    /** 接続完了回数と生成時刻 */
    int reportCount = 0;
    /**
     * Set in the constructor to a monotonic millisecond count derived from System.nanoTime(). The
     * field initializer's 0 runs first, so this value is the one that remains.
     */
    long startTime = 0;

    /**
     * Set to SERVER_RUNNING when the machine is built, so execNextConnect can tell whether the
     * server region is currently running. It is null before that.
     */
    private CompositeState serverState = null;

    /**
     * 状態機械のインスタンスの生成。 lazy initializer
     */
    private synchronized StateMachine getStateMachine() {

        // Built and started once, on first use. The method is synchronized because the scanner
        // callback, both receivers and public callers may all reach it first from different
        // threads.
        if (stateMachine == null) {
            DebugLog.LogKind kind = DebugLog.LogKind.START;

            // 状態マシンの構築 -------------------------------------------------------------------------
            stateMachine = new StateMachine("BLEManager");

            ChoiceState branchOnOff;
            CompositeState stateOff, stateOn,
                    waitScan, scanning,
                    waitStartRandom, serverStart, serverRunning, serverBreaking;
            Region stateScan, stateServer, scanRegion;
            FinalState scanEnd;
            CompositeState scanRunning, scanBreaking;
            
            // Pseudo-state that chooses BLUETOOTH_ON or BLUETOOTH_OFF from isBluetoothOnCondition.
            branchOnOff = new ChoiceState(stateMachine, "BRANCH_BLUETOOTH_STATE");
            stateOff = new CompositeState(stateMachine, onBluetoothOff, null, null,
                    "BLUETOOTH_OFF");
            // Entering ON records and reports the state and resets the counters. Leaving ON runs
            // resetServerAction, so both GATT servers are closed whenever Bluetooth goes off.
            stateOn = new CompositeState(stateMachine, onBluetoothOn, null,
                    resetServerAction, "BLUETOOTH_ON")
                    .addEntryAction(resetScanCounters);
            
            // スキャン要求のリージョン
            stateScan = stateOn.addRegion();
            // Leaving WAIT_SCAN clears the duplicate-address list and applies the pending scan
            // filters, so each scan session starts with a clean list.
            waitScan = new CompositeState(stateScan, null, null,
                    clearFoundAddresses, "WAIT_SCAN");
            // Leaving SCANNING stops every outstanding scan request with stop mode 2.
            scanning = new CompositeState(stateScan, null, null,
                    stopScanReport, "SCANNING");

            // サーバー要求のリージョン
            stateServer = stateOn.addRegion();
            waitStartRandom = new CompositeState(stateServer, null, null,
                    null, "WAIT_RANDOM");

            // serverStartupAction runs while SERVER_STARTUP is active. Because it is a
            // TimedAction, its 500 ms sleeps can be cancelled.
            serverStart = new CompositeState(stateServer, null, serverStartupAction, null,
                    "SERVER_STARTUP");
            // Entering SERVER_RUNNING tries to start the next queued connection right away, so
            // devices queued while the server was down do not wait for another command.
            serverRunning = new CompositeState(stateServer, execNextConnect, null,
                    null, "SERVER_RUNNING");
            // Entering SERVER_BREAKING closes both servers and clears the subscriber list before
            // the break timer restarts them.
            serverBreaking = new CompositeState(stateServer, resetServerAction, null,
                    null, "SERVER_BREAKING");
            serverState = serverRunning;

            // スキャン実行と休止を繰り返す SCANNING 内のリージョン
            scanRegion = scanning.addRegion();
            // Entering SCAN_RUNNING starts the platform scan and leaving it stops the scan, so
            // each run/break cycle is a fresh startScan call.
            scanRunning = new CompositeState(scanRegion, startScanCall, null,
                    stopScanCall, "SCAN_RUNNING");
            // The wake lock covers only the break between runs, so the device cannot sleep through
            // the gap before the next run starts.
            scanBreaking = new CompositeState(scanRegion, acquireWakeLock, null,
                    releaseWakeLock, "SCAN_BREAKING");
            // Reached when no scan request remains. Reaching it ends the inner region, and the
            // unguarded SCANNING to WAIT_SCAN transition below then returns to WAIT_SCAN.
            scanEnd = new FinalState(scanRegion, "END_SCANNING");

            //-----------------------------------------------------------------
            // トランジションの構築

            // Bluetooth の ON/OFF で分岐
            branchOnOff.addGuardedTransitions(isBluetoothOnCondition, stateOn, null,  null,
                    stateOff, null, null);
            stateOff.addKeyedTransaction("EVT_BLUETOOTH_ON", null,
                    stateOn, null, null);

            stateOn.addKeyedTransaction("EVT_BLUETOOTH_OFF", null,
                    stateOff, null, null);

            // These transitions have no target, so they update the counters without leaving ON or
            // disturbing either region.
            stateOn.addKeyedTransaction("EVT_DEVICE_CONNECTING", null,
                    null, incrementConnecting, null);
            stateOn.addKeyedTransaction("EVT_DEVICE_DISCONNECTED", null,
                    null, decrementConnecting, null);
            stateOn.addKeyedTransaction("EVT_DEVICE_CONNECTED", null,
                    null, incrementConnected, null);

            // After the queue has changed, andThen runs execNextConnect, so an add, a remove or a
            // transit can start the next waiting device in the same step.
            stateOn.addKeyedTransaction("CMD_ADD_DEVICE", null,
                    null, addDeviceAction, null)
                    .andThen(execNextConnect);
            stateOn.addKeyedTransaction("CMD_REMOVE_DEVICE", null,
                    null, removeDeviceAction, null)
                    .andThen(execNextConnect);
            stateOn.addKeyedTransaction("CMD_TRANSIT_DEVICE", null,
                    null, transitDeviceAction, null)
                    .andThen(execNextConnect);

            // サーバー領域の制御
            // 接続試行中のデバイスが無くなったらサーバーを休止させる
            serverRunning.addKeyedTransaction("CMD_SEND_NOTIFICATION", null,
                    null, sendNotificationAction, null);
            // Becomes true once the connecting count has dropped back to 0. Example: CONNECTING,
            // CONNECTING, DISCONNECTED, DISCONNECTED takes scanDepth 1, 2, 1, 0, and at 0 the
            // server takes a break.
            serverRunning.addTransaction(isServerIdleCondition, serverBreaking, null, null);
            // Unguarded, so the server is marked running once the startup activity has finished.
            serverStart.addTransaction(null, serverRunning, null, null);

            // スキャン要求コマンドの実施
            waitScan.addKeyedTransaction("CMD_START_SCAN", null,
                    scanning, startScanAction, null);
            waitScan.addKeyedTransaction("CMD_STOP_SCAN", null,
                    null, stopScanAction, null);

            scanning.addKeyedTransaction("EVT_SCAN_TIMEOUT", null,
                    null, scanTimeoutAction, null);
            scanning.addKeyedTransaction("EVT_FIND_DEVICE", null,
                    null, findDeviceAction, null);
            scanning.addKeyedTransaction("CMD_START_SCAN", null,
                    null, startScanAction, null);
            scanning.addKeyedTransaction("CMD_STOP_SCAN", null,
                    null, stopScanAction, null);
            // Runs stopScanOnEnd, which logs the dispatcher statistics, as SCANNING returns to
            // WAIT_SCAN.
            scanning.addTransaction(null, waitScan, stopScanOnEnd, null);

            // 報告タイマー
            scanning.addDelayedTransitionWith(null, null,
                    stopScanOnEnd, scanReportIntervalProvider,
                    scanReportIntervalProvider, stateEventCallback,
                    "TIMEOUT_SCAN_REPORT");

            //-----------------------------------------------------------------
            // 領域内部のトランジション

            // スキャンの終了条件
            scanRunning.addTransaction(isNotScanningCondition, scanEnd, null, null);
            scanBreaking.addTransaction(isNotScanningCondition, scanEnd, null, null);

            // BLE Scan Run Timeout - Scan Run Break ループ
            scanRunning.addDelayedTransition(isScanRunTimeoutCondition, scanBreaking, null,
                    scanPollingIntervalProvider,
                    scanPollingIntervalProvider,
                    "TIMEOUT_RUN_SCAN");
            // After the break timeout, the wake lock is released on exit and the scan is started
            // again on entering SCAN_RUNNING.
            scanBreaking.addDelayedTransition(null, scanRunning, null,
                    scanBreakTimeoutProvider,
                    null,
                    "TIMEOUT_BREAK_SCAN");

            // サーバーモードのタイムアウト
            serverBreaking.addDelayedTransitionWith(null, serverStart, null,
                    serverBreakTimeoutProvider,
                    null, stateEventCallback, "TIMEOUT_BREAK_SERVER");
            // Waits between 1000 and 1999 ms before the first server startup.
            waitStartRandom.addDelayedTransitionWith(null, serverStart, null,
                    randomDelayProvider,
                    null, stateEventCallback, "TIMEOUT_RANDOM_1_2_SEC");

            // 開始
            stateMachine.start();
        }

        return stateMachine;
    }


    //---------------------------------------------------------------------------------------------
    // アクション・条件

    //-------------------------------------------------------------------------
    // Action/Guard 用のプロパティ

    /** スキャンコールバック。バックグランドからコールバック受信する可能性あり */
    private BleScanner.ScanResultCallback scanCallback = new BleScanner.ScanResultCallback() {
        @Override
        public final void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Null devices are logged and dropped before they touch the duplicate list.
            if (device == null) {
                BleLog.logTaggedAt(TAG, "mDeviceFoundCallback",
                        DebugLog.LogKind.MESSAGE, "scan device is null");
                return;
            }

            // 同一アドレスの重複報告は破棄する
            synchronized (foundAddresses) {
                // While a report for an address is waiting in the machine, further results for
                // that address are dropped. findDeviceAction removes the address once the report
                // has been dispatched.
                if (foundAddresses.contains(device.getAddress())) {
                    return;
                }

                foundAddresses.add(device.getAddress());
            }

            // スキャンレコードをコピーして渡す
            byte[] argScanRecord = null;

            // A null or zero-length record is passed on as null. Otherwise the queued event gets
            // its own copy, so later writes to the caller's array cannot change it.
            if (scanRecord != null && scanRecord.length > 0) {
                argScanRecord = Arrays.copyOf(scanRecord, scanRecord.length);
            }

            // ***** 呼び元は別スレッド *****
            getStateMachine().post("EVT_FIND_DEVICE", null,
                    new Object[]{device, rssi, argScanRecord});
        }
    };

    //-------------------------------------------------------------------------
    // Action系

    // GATT デバイスイベントの受け口
    private BroadcastReceiver deviceEventReceiver
            = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any other action matches no case and is ignored.
            switch (action) {
                case "ACTION_DEVICE_CONNECTING":
                    postEvent("EVT_DEVICE_CONNECTING");
                    break;
                case "ACTION_DEVICE_CONNECTED":
                    postEvent("EVT_DEVICE_CONNECTED");
                    break;
                case "ACTION_DEVICE_DISCONNECTED":
                    postEvent("EVT_DEVICE_DISCONNECTED");
                    break;
            }
        }
    };

    /**
     * Bluetooth ON を通知するトランジション・アクション。
     */
    private Action onBluetoothOn = new Action() {
        // Stores the cached state as 2, which getBluetoothState returns, and then notifies the
        // listener on the handler thread.
        @Override
        public final void perform(Object event, Object ...args) {
            // 2：ON
            bluetoothState = 2;

            // イベントのハンドリングはハンドラースレッドで
            handler.post(
                    new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (listenerLock) {
                                // リスナーが設定されていれば通知
                                if (listener != null) {
                                    listener.onStateChanged(2);
                                }
                            }
                        }
                    }
            );
        }
    };

    /**
     * Bluetooth OFF を通知するトランジション・アクション。
     */
    private Action onBluetoothOff = new Action() {
        // Sets the cache to 1 in the same way, so getBluetoothState stops returning 2 before the
        // listener is told.
        @Override
        public final void perform(Object event, Object ...args) {
            // 1：OFF
            bluetoothState = 1;

            // イベントのハンドリングはハンドラースレッドで
            handler.post(
                    new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (listenerLock) {
                                // リスナーが設定されていれば通知
                                if (listener != null) {
                                    listener.onStateChanged(1);
                                }
                            }
                        }
                    }
            );
        }
    };

    //-------------------------------------------------------------------------
    // スキャン系

    /** 接続試行数と接続完了回数のカウンタをリセットする */
    private Action resetScanCounters = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // Runs on every entry to BLUETOOTH_ON, so counts from before an off/on cycle do not
            // carry over.
            scanDepth = 0;
            reportCount = 0;
        }
    };


    /**
     * 同一デバイス重複チェック用の MAC アドレスの集合をクリアする。
     */
    private Action clearFoundAddresses = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // Shares its lock with scanCallback, which adds addresses from another thread.
            synchronized(foundAddresses) {
                if (foundAddresses.size() > 0) {
                    foundAddresses.clear();
                }
            }
            // This is where filters given to setScanFilters take effect, once per scan session.
            scanFilters = pendingScanFilters;
        }
    };

    /**
     * スキャンを開始するトランジション・アクションインスタンス。
     */
    private Action startScanAction = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // The order must match the array that startScan builds: UUID strings, device names,
            // timeout in milliseconds and the request.
            String[] uuidStrings = (String[]) args[0];
            String[] sourceDeviceNames = (String[]) args[1];
            int timeoutMillis = (int) args[2];
            ScanObject request = (ScanObject) args[3];

            // タイムアウト時間が経過すると EVT_SCAN_TIMEOUT イベントを起動する
            BleScanDispatcher.start(request,
                    uuidStrings, sourceDeviceNames, timeoutMillis, new BleScanDispatcher.ScanTimeoutListener() {
                        @Override
                        public final void onTimeout(ScanObject scanRequest,
                                                    BleScanDispatcher dispatcher) {
                            postEvent("EVT_SCAN_TIMEOUT", scanRequest, dispatcher);
                        }
                    });
        }
    };


    /**
     * 新規スキャンを実行する Action インスタンス。
     */
    private Action startScanCall = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            try {
                // Read again on each run and stored, so a mode change applies from the next run
                // and no longer triggers a forced break.
                scanMode = config.getInt("bleScanMode");

                scanner.startScan(getBluetoothAdapter(),
                        scanFilters, scanMode);

                // Recorded only after startScan returns. If it throws, the previous time stays and
                // the next run-timeout check may see an old, long duration.
                scanStartTime = SystemClock.elapsedRealtime();

            } catch (IllegalStateException e) {
                // ここではぬく
                BleLog.logTaggedAt(TAG, "callStartScan",
                        DebugLog.LogKind.MESSAGE, e.getMessage());
            }
        }
    };

    /**
     * スキャン要求を解除する Action インスタンス。
     */
    private Action stopScanAction = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // 停止モード 14
            BleScanDispatcher.stop(
                    StateMachine.matchArgs(new Class[] {ScanObject.class}, args)
                            ? (ScanObject) args[0] : null,
                    14);
        }
    };


    /**
     * スキャンを実行停止する Action インスタンス。
     */
    private Action stopScanCall = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            try {
                // An IllegalStateException from the adapter is logged and ignored, so the state
                // machine still leaves SCAN_RUNNING.
                scanner.stopScan(getBluetoothAdapter());
            } catch (IllegalStateException e) {
                // ここではぬく
                BleLog.logTaggedAt(TAG, "callStopScan",
                        DebugLog.LogKind.MESSAGE, e.getMessage());
            }
        }
    };

    /**
     * スキャン報告タイムアウト時と SCANNING を抜けるときに呼ばれる Action インスタンス。
     */
    private Action stopScanOnEnd = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            DebugLog.LogKind kind = DebugLog.LogKind.START;

            // Runs on each report-timer tick and when SCANNING returns to WAIT_SCAN.
            BleScanDispatcher.logStats();
        }
    };

    /**
     * SCANNING 状態から抜けるときにスキャン要求を停止する Action インスタンス。
     */
    private Action stopScanReport = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // 停止モード 2
            BleScanDispatcher.stop(null, 2);
        }
    };

    private Action acquireWakeLock = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // If the flag is false, no lock is taken and releaseWakeLock finds nothing to release.
            if (config.getBoolean("bleWakeLockForScan")) {
                int wakeLockTimeout = config.getInt("bleWakeLockForScanTimeout");

                if (wakeLockTimeout > 0) {
                    // Example: with 3000, the lock expires after 3000 ms even if the break lasts
                    // longer.
                    wakeLock.acquire(wakeLockTimeout);
                } else {
                    wakeLock.acquire();
                }
            }
        }
    };

    private Action releaseWakeLock = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // Android's release() throws when the lock is not held. The check covers a lock that
            // was never acquired and a timed lock that has already expired.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * スキャン実行中に呼ばれるデバイス発見イベントハンドラ。
     */
    private Action findDeviceAction = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // Events that do not carry exactly a device, an RSSI and a record are ignored, and
            // their address stays in foundAddresses.
            if (!StateMachine.matchArgs(
                    new Class[] {BluetoothDevice.class, Integer.class, byte[].class}, args)) {
                return;
            }

            BluetoothDevice device = (BluetoothDevice) args[0];
            int rssi = (int) args[1];
            byte[] scanRecord = (byte[]) args[2];

            Bundle adv =  BleScanner.parseAdvertisement(scanRecord);

            try {
                // If this throws NullPointerException, the address is not removed below, so
                // further results from that device are dropped until WAIT_SCAN is left and the
                // list is cleared.
                BleScanDispatcher.dispatch(
                        device, rssi, scanRecord, adv, context);

                // 通知後に再度同一デバイスからの報告を受け付けるためにリストから削除
                synchronized (foundAddresses) {
                    foundAddresses.remove(device.getAddress());
                }

            } catch (NullPointerException e) {
                BleLog.logTaggedThrowable(TAG, "findDevice",
                        DebugLog.LogKind.MESSAGE, e,
                        e.getMessage());
            }
        }
    };


    /**
     * スキャン実行中のタイムアウトイベントハンドラ。
     * イベント名: EVT_SCAN_TIMEOUT
     */
    private Action scanTimeoutAction = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            DebugLog.LogKind kind = DebugLog.LogKind.START;

            // 各引数のチェック
            if (!StateMachine.matchArgs(
                    new Class[] {ScanObject.class, BleScanDispatcher.class},
                    args)) {
                return;
            }

            // Both values come from the timeout listener in startScanAction.
            ScanObject request = (ScanObject) args[0];
            BleScanDispatcher dispatcher = (BleScanDispatcher) args[1];

            BleScanDispatcher.removeScan(request, dispatcher);
        }
    };

    /**
     * 接続待ちデバイスの登録イベントハンドラ。
     * イベント名: CMD_ADD_DEVICE
     */
    private Action addDeviceAction = new Action() {
        @Override
        public final void perform(Object kind, Object ...args) {
            if (!StateMachine.matchArgs(new Class[]{
                            BleDeviceConnection.class,
                            DeviceQueue.QueueEntry.class,
                            ConnectAction.class},
                    args)) {
                return;
            }

            BleDeviceConnection device = (BleDeviceConnection) args[0];
            DeviceQueue.QueueEntry entry = (DeviceQueue.QueueEntry) args[1];
            ConnectAction connectAction = (ConnectAction) args[2];

            // Null devices fall through the check below and are not queued.
            if (device != null) {
                device.getAddress();
            }

            // キューにも接続中にも無ければ登録する
            if (device != null && !isQueuedOrConnected(device)) {
                connectQueue.add(device, entry);
                connectActions.put(device, connectAction);
            }
        }
    };

    /**
     * デバイスを接続待ちキュー・接続中・接続済みから除去する。
     * イベント名: CMD_REMOVE_DEVICE
     */
    private Action removeDeviceAction = new Action() {

        @Override
        public final void perform(Object kind, Object ...args) {
            if (!StateMachine.matchArgs(new Class[] {BleDeviceConnection.class}, args)) {
                return;
            }

            BleDeviceConnection device = (BleDeviceConnection) args[0];

            if (device == null) {
                BleLog.logTaggedMessageAt(TAG, "removeConnectionDevice",
                        DebugLog.LogKind.MESSAGE, "device is null");
                return;
            }

            // Removes the device from all three places, because it may be in any one of them.
            connectQueue.remove(device);
            connectActions.remove(device);
            connectedDevices.remove(device);

            // Clearing connectingDevice frees the single connecting slot, so the chained
            // execNextConnect can start the next device.
            if (isConnectingDevice(device)) {
                connectingDevice = null;
            }
        }
    };

    /**
     * 接続処理中のデバイスを接続済みリストに移す。
     * イベント名: CMD_TRANSIT_DEVICE
     */
    private Action transitDeviceAction = new Action() {

        @Override
        public final void perform(Object kind, Object ...args) {
            if (!StateMachine.matchArgs(new Class[] {BleDeviceConnection.class}, args)) {
                return;
            }

            BleDeviceConnection device = (BleDeviceConnection) args[0];

            if (device == null) {
                BleLog.logTaggedMessageAt(TAG, "transitToConnected",
                        DebugLog.LogKind.MESSAGE, "device is null");
                return;
            }

            // Ignored unless the device is the one currently connecting. In that case it counts
            // toward the limit from now on and the slot is freed for the next device.
            if (isConnectingDevice(device)) {
                connectedDevices.add(connectingDevice);
                connectingDevice = null;
            }
        }
    };

    /**
     * 接続待ちキューの先頭デバイスの接続処理を呼び出す。
     * 接続処理中のデバイスが無く、接続数が上限未満で、サーバーが稼働中のときのみ実行する。
     */
    private Action execNextConnect = new Action() {

        @Override
        public final void perform(Object event, Object ...args) {
            // Returns early when any of these holds. Example: with a limit of 3, two connected
            // devices, nothing connecting, head A with an action and the server running, A is
            // polled and its action runs.
            if (connectQueue.isEmpty() ||
                    isConnecting() ||
                    isConnectionLimitReached() ||
                    connectActions.get(connectQueue.peek()) == null ||
                    serverState == null ||
                    !serverState.isRunning()) {

                BleLog.logTaggedMessage(TAG, "execNextConnect",
                        DebugLog.LogKind.MESSAGE,
                        "connected:", connectedDevices,
                        ", connecting:", connectingDevice,
                        ", wait:", connectQueue,
                        ", serverRunning:", (serverState != null && serverState.isRunning()));

                return;
            }

            // The device is taken off the queue and stored as connectingDevice before run() runs,
            // so isConnecting is already true if run() leads straight back into this action. At
            // most one device is ever mid-connect.
            connectingDevice = connectQueue.poll();

            // The map entry is not removed here. A device removed later takes its action with it
            // through removeDeviceAction.
            connectActions.get(connectingDevice).run();

            // 接続成功すれば connectedDevices に格納される
            BleLog.logTaggedMessage(TAG, "execNextConnect",
                    DebugLog.LogKind.MESSAGE,
                    "connected:", connectedDevices,
                    ", connecting:", connectingDevice,
                    ", wait:", connectQueue,
                    ", serverRunning:", (serverState != null && serverState.isRunning()));
        }
    };

    /**
     * サーバーの起動
     */
    private TimedAction serverStartupAction = new TimedAction() {
        @Override
        public final void run(TimedAction.Control controller, Object event, Object ...args) {
            // Cleared at each startup so the new server is not taken straight back to
            // SERVER_BREAKING by an idle flag left from the previous cycle. A new drop of
            // scanDepth to 0 is needed.
            scanIdle = false;

            if (config.getBoolean("bleCTSServerEnabled")) {
                // 1：CTS サーバー
                gattServer.startServers(1);
                // Pauses 500 ms after starting server 1. If the state is left during that time,
                // the check below stops server 2 from being started.
                controller.sleep(500L);
            }

            if (controller.isCancelled()) {
                return;
            }

            if (config.getBoolean("bleCANSServerEnabled")) {
                // 2：CANS サーバー
                gattServer.startServers(2);
                controller.sleep(500L);
            }
        }
    };

    /**
     * サーバーを閉じて、登録デバイスをクリアする。
     */
    private Action resetServerAction = new Action() {
        @Override
        public final void perform(Object kind, Object ...args) {
            // Each server field is closed under its own lock and replaced with what closeServer
            // returns, so notify calls that hold notifyServerLock never see it half closed.
            BleGattServer server = gattServer;

            synchronized (server.gattServerLock) {
                server.gattServer = server.closeServer(server.gattServer);
            }

            synchronized (server.notifyServerLock) {
                server.notifyServer = server.closeServer(server.notifyServer);
            }

            // Emptied so that a broadcast notification after a restart goes only to devices that
            // subscribe again.
            synchronized (server.subscribedDevices) {
                server.subscribedDevices.clear();
            }
        }
    };

    /**
     * 接続試行デバイス数の管理のためのインクリメント処理。
     */
    private Action incrementConnecting = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            scanDepth++;
            scanIdle = false;
        }
    };

    /**
     * 接続試行デバイス数の管理のためのデクリメント処理。
     * 接続試行デバイスが 0 個に戻ったらアイドルとする。
     */
    private Action decrementConnecting = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // A disconnect without a matching connecting event is clamped back to 0 and does not
            // mark the server idle. Only 1 to 0 does that.
            scanDepth--;

            if (scanDepth == 0) {
                scanIdle = true;
            } else if (scanDepth < 0) {
                scanDepth = 0;
            }
        }
    };

    /**
     * 接続完了回数のカウント
     */
    private Action incrementConnected = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            // Counts EVT_DEVICE_CONNECTED events since the last entry into BLUETOOTH_ON.
            reportCount++;
        }
    };

    /**
     * Characteristic の変更通知を送信する。
     * デバイス指定がなければ、接続中の全デバイスに送信する。
     */
    private Action sendNotificationAction = new Action() {
        @Override
        public final void perform(Object event, Object ...args) {
            if (!StateMachine.matchArgs(new Class[] {
                            UUID.class,
                            UUID.class,
                            byte[].class,
                            BluetoothDevice.class},
                    args)) {
                return;
            }

            // The values come from sendNotification. A null device means broadcast to all
            // subscribers.
            UUID argSvcId = (UUID) args[0];
            UUID argCharId = (UUID) args[1];
            byte[] argMessage = (byte[]) args[2];
            BluetoothDevice argDevice = (BluetoothDevice) args[3];

            BleGattServer server = gattServer;

            if (argSvcId == null || argCharId == null || argMessage == null) {
                BleLog.logThrowableMessageAt("BLEGattServer",
                        DebugLog.LogKind.MESSAGE, "argument is null");
                return;
            }

            BluetoothGattCharacteristic characteristic =
                    server.getCharacteristic(argSvcId, argCharId);

            if (characteristic == null) {
                BleLog.logThrowableMessageAt("BLEGattServer",
                        DebugLog.LogKind.MESSAGE, "BluetoothGattCharacteristic is null");
                return;
            }

            // Reads the client-configuration descriptor to find out whether the peer has turned
            // notifications off.
            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(DescriptorUuids.clientConfig);

            if (descriptor == null) {
                BleLog.logThrowableMessageAt("BLEGattServer",
                        DebugLog.LogKind.MESSAGE, "BluetoothGattDescriptor is null");
                return;
            }

            // 通知が無効化されていれば送らない
            if (Arrays.equals(descriptor.getValue(),
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                return;
            }

            BluetoothManager bluetoothManager =
                    (BluetoothManager) server.context.getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothManager == null) {
                BleLog.logThrowableMessageAt("BLEGattServer",
                        DebugLog.LogKind.MESSAGE, "bluetoothManager is null");
                return;
            }

            // The value is set once before the loop, so every recipient gets the same bytes.
            characteristic.setValue(argMessage);

            if (argDevice != null) {
                try {
                    synchronized (server.notifyServerLock) {
                        // false sends a notification, not an indication, so no confirmation from
                        // the peer is awaited.
                        server.notifyServer.notifyCharacteristicChanged(argDevice, characteristic, false);
                    }
                } catch (IllegalArgumentException | NullPointerException e) {
                    BleLog.logThrowable("BLEGattServer",
                            DebugLog.LogKind.MESSAGE, e, e.getMessage());
                }
            } else {
                synchronized (server.subscribedDevices) {
                    for (BluetoothDevice device : server.subscribedDevices) {
                        // Subscribers that are no longer connected to the GATT server are skipped.
                        // Each send catches its own exceptions, so one failure does not stop the
                        // rest.
                        if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER)
                                == BluetoothProfile.STATE_CONNECTED) {
                            try {
                                synchronized (server.notifyServerLock) {
                                    server.notifyServer.notifyCharacteristicChanged(device,
                                            characteristic, false);
                                }
                            } catch (IllegalArgumentException | NullPointerException e) {
                                BleLog.logThrowable("BLEGattServer",
                                        DebugLog.LogKind.MESSAGE, e, e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    };

    //-------------------------------------------------------------------------
    // 条件系

    /**
     * Bluetooth が ON かどうかをチェックする
     */
    private Guard isBluetoothOnCondition = new Guard() {
        @Override
        public final boolean evaluate(Object kind, Object ...args) {
            // Uses the cached state. When there is no adapter, getBluetoothState returns 0 and the
            // machine goes to BLUETOOTH_OFF.
            boolean result = (getBluetoothState() == 2);
            return result;
        }
    };

    /**
     * スキャン要求が無いかどうかをチェックする
     */
    private Guard isNotScanningCondition = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object ...args) {
            // True once the dispatcher holds no request, which sends both inner scan states to
            // END_SCANNING.
            boolean result = !BleScanDispatcher.hasScans();

            return result;
        }
    };

    /**
     * 接続試行中のデバイスが無くなったかどうか（サーバー休止用）
     */
    private Guard isServerIdleCondition = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object ...args) {
            boolean result = scanIdle;

            // Reports the idle flag kept by the connecting counters and the server startup.
            return scanIdle;
        }
    };

    /**
     * 連続動作時間のタイムアウトしたかをチェックする。
     */
    private Guard isScanRunTimeoutCondition = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object ...args) {
            // スキャンモードが変更された
            if (scanMode != config.getInt("bleScanMode")) {
                return true;
            }

            long duration = SystemClock.elapsedRealtime() - scanStartTime;

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Example with the screen on: 10000 ms limit, checks every 5000 ms. At 5000 and 10000
            // ms the check is false, since the test is strictly greater; at about 15000 ms it is
            // true and the break begins.
            int runTimeout = pm.isScreenOn() ?
                    config.getInt("bleScanRunTimeout") :
                    config.getInt("bleScanRunTimeoutScreenOff");

            return duration > runTimeout;
        }
    };

    /**
     * スキャンの成果報告インターバル
     */
    private IntProvider scanReportIntervalProvider = new IntProvider() {
        @Override
        public final int get() {
            int interval = config.getInt(
                    "bleScanReportInterval");

            // Example: 500 is raised to 1000, and 60000 is returned unchanged.
            if (interval < 1000) {
                return 1000;
            }

            return interval;
        }
    };

    /**
     * スキャンの連続稼働時間チェックインターバル
     */
    private IntProvider scanPollingIntervalProvider = new IntProvider() {
        @Override
        public final int get() {
            int interval = config.getInt("bleScanRunPollingInterval");

            // Example: 0 or -3 gives -1, and 5000 gives 5000.
            return interval <= 0 ? -1 : interval;
        }
    };

    /**
     * スキャンの休止タイムアウトミリ秒数
     */
    private IntProvider scanBreakTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            int interval = config.getInt("bleScanBreakTimeout");

            // Example: -5 gives 0, and 2000 gives 2000.
            return (interval < 0) ? 0 : interval;
        }
    };

    /**
     * サーバー休止タイムアウトミリ秒数
     */
    private IntProvider serverBreakTimeoutProvider = new IntProvider() {
        @Override
        public final int get() {
            int interval = config.getInt("bleServerBreakTimeout");

            return (interval < 0) ? 0 : interval;
        }
    };

    /** サーバースタートまでの時間をばらけさせる乱数 */
    private Random random = new Random();

    /**
     * １秒から 2 秒のインターバル
     */
    private IntProvider randomDelayProvider = new IntProvider() {
        @Override
        public final int get() {
            // nextInt(1000) gives 0 to 999, so the delay is 1000 to 1999 ms.
            return random.nextInt(1000) + 1000;
        }
    };

    private ResultListener stateEventCallback = new ResultListener() {
        @Override
        public final void onResult(Object command, ResultCode result) {
            // SUCCESS is logged as a change and anything else as keep. The callback only logs and
            // does nothing further.
            if (result == ResultCode.SUCCESS) {
                BleLog.logTaggedMessage(TAG, "eventCallback",
                        DebugLog.LogKind.MESSAGE, "change:",
                        stateMachine, "/", command);

            } else {
                BleLog.logTaggedMessage(TAG, "eventCallback",
                        DebugLog.LogKind.MESSAGE, "keep:",
                        stateMachine, "/", command);
            }
        }
    };


    //---------------------------------------------------------------------------------------------
    // ユーティリティメソッド

    /**
     * デバイスがキューにあるか接続処理中か接続済みであるかをチェックする。
     */
    private boolean isQueuedOrConnected(BleDeviceConnection device) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Holds connectedDevices and then takes deviceLock inside isConnectingDevice, so the lock
        // order is connectedDevices first, then deviceLock.
        synchronized (connectedDevices) {
            return connectQueue.contains(device) ||
                    isConnectingDevice(device) ||
                    connectedDevices.contains(device);
        }
    }

    /**
     * デバイスが接続処理中のデバイスかどうかをチェックする
     */
    private boolean isConnectingDevice(BleDeviceConnection device) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        synchronized (deviceLock) {
            // A null device is never reported as connecting, even when no device is connecting.
            return (device != null && device.equals(connectingDevice));
        }
    }

    /**
     * BluetoothAdapter を参照する。
     * @return BluetoothAdapter
     */
    private BluetoothAdapter getBluetoothAdapter() {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        BluetoothAdapter adapter = null;
        // Looked up again on each call. It returns null when the Bluetooth service is missing, and
        // callers treat that as BLE being unsupported.
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }

        return adapter;
    }

    /**
     * コネクション接続がブロックされているかどうかをチェックする
     * @return true：接続ブロック中
     */
    protected final boolean isConnectionLimitReached() {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        synchronized (connectedDevices) {
            // Example: with a limit of 3, sizes 3 and above block new connections, and 2 does not.
            return config.getInt("bleConnectionLimit") <= connectedDevices.size();
        }
    }

    /**
     * 接続処理中のデバイスがあるかどうかをチェックする
     * @return true：接続処理中
     */
    private boolean isConnecting() {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        synchronized (deviceLock) {
            return connectingDevice != null;
        }
    }

    //---------------------------------------------------------------------------------------------
    // パブリックメソッド

    /**
     * MAC アドレスを指定してデバイスを取得する。
     * @param address MAC アドレス
     * @return BleDeviceConnection
     */
    public BleDeviceConnection getDeviceByAddress(String address) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        BluetoothDevice device = null;
        // Every call gets a new adapter reference, so it also works after Bluetooth has been
        // turned on or off.
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        if (bluetoothAdapter == null) {
            BleLog.logMessageAt(TAG, DebugLog.LogKind.MESSAGE, "bluetoothAdapter is null");

        } else {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and that is
            // not caught here.
            device = bluetoothAdapter.getRemoteDevice(address);
        }

        return (device != null) ?
                BleDeviceConnection.getInstance(device, device.getName(), 0, context) : null;
    }

    //---------------------------------------------------------------------------------------------
    // プロパティアクセサ

    /**
     * Bluetooth が有効化されているかチェックする。
     * @return 0：利用不可、1：OFF、2：ON
     */
    public int getBluetoothState() {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        BluetoothAdapter adapter = getBluetoothAdapter();
        int result = 0;

        if (adapter == null) {
            BleLog.logAt(TAG, DebugLog.LogKind.MESSAGE,
                    "bluetooth is not available");

        } else {
            // Queries the adapter only while the cache is 0. After that, the ON/OFF actions keep
            // the cache up to date.
            if (bluetoothState == 0) {
                bluetoothState = adapter.isEnabled() ? 2 : 1;
            }
            result = bluetoothState;
        }

        return result;
    }

    /**
     * Bluetooth の ON/OFF を通知するリスナーを設定する。
     */
    public void setListener(StateListener argListener) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        synchronized (listenerLock) {
            listener = argListener;
        }
    }

    //---------------------------------------------------------------------------------------------
    // メッセージング

    /**
     * GATT サーバーから Characteristic の変更通知を送信する
     *
     * @param serviceId サービスの UUID
     * @param characteristicId キャラクタリスティックの UUID
     * @param message     送信メッセージのバイト列
     * @param device      送信先デバイス。null なら接続中の全デバイス
     */
    public void sendNotification(UUID serviceId, UUID characteristicId, byte[] message,
                                 BleDeviceConnection device) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Only the BluetoothDevice is passed on, and null asks for a send to every subscriber.
        // Because the event is posted, nothing is sent outside SERVER_RUNNING and the caller gets
        // no result.
        postEvent("CMD_SEND_NOTIFICATION", serviceId, characteristicId, message,
                (device != null) ? device.bluetoothDevice : null);
    }

    /**
     * スキャンフィルターを指定する
     * @param filters
     */
    public void setScanFilters(List<ScanFilter> filters) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Applied when WAIT_SCAN is next left, not to a session that is already scanning.
        pendingScanFilters = filters;
    }

    /**
     * スキャンを開始する。
     *
     * @param uuidStrings スキャンするサービス名
     * @param sourceDeviceNames スキャンするデバイス名
     * @param timeoutSec タイムアウト秒数
     * @param request スキャン要求
     * @return 0：受付、1：BLE 非対応、2：受付不可、4：引数不正
     */
    public BaseValue startScan(String[] uuidStrings,
                               String[] sourceDeviceNames,
                               int timeoutSec,
                               ScanObject request) {
        BleLog.logAt(TAG, DebugLog.LogKind.START,
                uuidStrings, ",", sourceDeviceNames, ",", timeoutSec);

        // Checked first, so a device without an adapter returns 1 even if the other arguments are
        // invalid.
        boolean supportsBle =
                getBluetoothAdapter() != null;

        if (!supportsBle) {
            BleLog.logThrowableMessageAt(TAG,
                    DebugLog.LogKind.MESSAGE,
                    "bluetooth unsupported");

            return FeatureFlagFactory.create(1);

        } else if (timeoutSec < 0 || request == null) {
            BleLog.logThrowableMessageAt(TAG,
                    DebugLog.LogKind.MESSAGE,
                    "illegal argument");

            return FeatureFlagFactory.create(4);

        } else {
            Object[] args = new Object[4];
            args[0] = uuidStrings;
            args[1] = sourceDeviceNames;
            // Converted to milliseconds in int arithmetic, so it is exact only up to 2147483
            // seconds.
            args[2] = timeoutSec * 1000;
            args[3] = request;

            // Dispatched synchronously so the result code can be returned. A request in WAIT_SCAN
            // starts a session, and one in SCANNING joins the current one.
            ResultCode result = getStateMachine().dispatch(
                    "CMD_START_SCAN", args);

            boolean distinct = (result == ResultCode.SUCCESS);

            // Logged through the same callback that posted events use.
            stateEventCallback.onResult("CMD_START_SCAN", result);

            BaseValue resultValue =
                    distinct ?
                            FeatureFlagFactory.create(0) :
                            FeatureFlagFactory.create(2);

            BleLog.logAt(TAG, DebugLog.LogKind.END, resultValue);

            return resultValue;
        }
    }

    /**
     * スキャンを終了する。
     */
    public void stopScan(ScanObject request) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Posted, so the request is stopped once the machine handles it; this returns before that
        // happens.
        postEvent("CMD_STOP_SCAN", request);
    }

    /**
     * 接続処理中のデバイスを接続済みとして扱う。
     */
    public void transitDevice(BleDeviceConnection device) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Has an effect only if this device is the one currently connecting. The chained
        // execNextConnect may then start the next device.
        postEvent("CMD_TRANSIT_DEVICE", device);
    }

    //---------------------------------------------------------------------------------------------
    // Bluetooth ON/OFF 監視

    @Override
    protected void finalize() throws Throwable {
        try {
            // Removes the adapter-state receiver that the constructor registered with the context.
            context.unregisterReceiver(bluetoothStateReceiver);
        } finally {
            super.finalize();
        }
    }


    //---------------------------------------------------------------------------------------------
    // ステートマシンのイベント生成

    final void postEvent(Object command, Object ...args) {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Queues the event for asynchronous handling. stateEventCallback logs whether it changed
        // the state or left it as it was.
        getStateMachine().post(command, stateEventCallback, args);
    }

    /**
     * The connection starter stored for each queued device. execNextConnect calls run() once, when
     * it takes that device off the queue.
     */
    interface ConnectAction {
        void run();
    }

}
