/*
 * Wraps the BLE layer's manager as a process-wide singleton that filters scan results, reports
 * Bluetooth state and tunes the scan mode to the screen. Construction sets the service-UUID scan
 * filters, starts a handler thread for client callbacks, and builds a small state machine fed by
 * screen on/off broadcasts. The machine's actions read the static settings bundle to pick a scan
 * mode, or to hold a wake lock for a while after the screen goes off. Scans are bridged: each
 * client listener maps to a ScanObject that checks manufacturer data against the caller's filter
 * bundles, adds a parsed copy of it to the scan record, and posts the result to the handler
 * thread.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.bluetooth.le.ScanFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ble.BleDeviceConnection;
import ble.BleManager;

import ble.ieee.BaseValue;
import common.BundleFilter;
import ble.ieee.ByteUtils;
import ble.ieee.DebugLog.LogKind;
import ble.ieee.LogSpec;

import app.ohq.OhqCommunicator;
import app.ohq.OhqLog;

import device.codes.CommandLowFactory;

import app.flags.GattServiceUuids;

import results.ResultCode;

import statemachine.ChoiceState;
import statemachine.CompositeState;
import statemachine.Region;
import statemachine.StateMachine;

import listener.ScanListener;

import api.StateListener;
import ble.scan.ScanObject;

import callback.Action;
import callback.Guard;
import callback.ResultListener;
import callback.IntProvider;

/**
 * <div lang="ja">
 *     BLE機器との接続・切断などを行うクラスを提供します。
 * </div>
 *
 * <div lang="en">
 *     This class provides an interface to perform the communication with BLE device.
 * </div>
 */
public class OhqBleManager {
    private static final String TAG = "b";

    private LogSpec cache = new LogSpec();

    /**
     * Created by the first getInstance call; later calls return it whatever context they pass.
     */
    private static OhqBleManager instance = null;
    private Context context;
    private BleManager communicationManager;

    /**
     * Client listener for Bluetooth state; read and written only while holding lock, so a
     * replacement never overlaps a delivery.
     */
    private StateListener stateListener = null;
    private Object       lock = new Object();

    /**
     * Registered with the BLE layer by setStateListener. It maps the raw state through
     * convertBluetoothState and calls the client on the BLE layer's calling thread, not the
     * handler thread, while holding lock; with no client listener the state is dropped.
     */
    private StateListener bluetoothStateCallback = new StateListener() {
        @Override
        public void onStateChanged(int newState) {
            LogKind method = LogKind.START;

            int state = convertBluetoothState(newState);

            synchronized (lock) {
                if (stateListener != null) {
                    OhqLog.traceCallback(TAG,"callback.onBluetoothStateChange",LogKind.START, state);
                    stateListener.onStateChanged(state);
                    OhqLog.traceCallback(TAG,"callback.onBluetoothStateChange",LogKind.END);
                }
            }
        }
    };

    /**
     * Maps each client scan listener to the bridge handed to the BLE layer. Guarded by
     * synchronizing on the map itself, both in the scan methods and inside each bridge callback;
     * an entry is added only when startScan reports a zero result, and removed when its bridge
     * sees a non-zero result.
     */
    private HashMap<ScanListener, ScanObject> scanListeners   = new HashMap<ScanListener, ScanObject>();
    /**
     * Posts client scan callbacks onto the handler thread started in the constructor, so listeners
     * run outside the scanListeners lock.
     */
    private Handler          handler          = null;

    private HandlerThread handlerThread = null;

    /**
     * Static and shared by every instance, changed only through updateSettings, which keeps just
     * the keys put here; the scan-mode and timeout actions read it each time they run, so a change
     * applies on the next read.
     */
    protected static final Bundle settings;
    static {
        LogKind method = LogKind.START;

        Bundle bundle = new Bundle();

        // 3: the scan mode follows the screen state
        bundle.putInt("ohqDeviceScanMode", 3);

        // 60 seconds
        bundle.putInt("ohqShallowScreenOffTimeout", 60 * 1000);
        settings = bundle;
    }

    /**
     * Created in the constructor before the state machine is built, so the SHALLOW state's acquire
     * and release actions always find it set.
     */
    private PowerManager.WakeLock        wakeLock;
    private StateMachine stateMachine;
    /**
     * Translates the system screen broadcasts into the state machine's keyed events EVT_SCREEN_OFF
     * and EVT_SCREEN_ON; other actions are ignored.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.SCREEN_OFF")) {
                sendEvent("EVT_SCREEN_OFF");
                return;
            }
            if (action.equals("android.intent.action.SCREEN_ON")) {
                sendEvent("EVT_SCREEN_ON");
            }
        }
    };

    private Action updateScanModeAction = new Action() {
        @Override
        public void perform(Object source, Object... args) {
            LogKind method = LogKind.START;

            updateScanMode();
        }
    };

    private Action shallowScreenOffAction = new Action() {
        @Override
        public void perform(Object source, Object... args) {
            LogKind method = LogKind.START;

            // Holds the lock for twice the timeout: with the default 60000 ms it is acquired for
            // 120000 ms, which covers the SHALLOW to DEEP delay. A timeout of zero or less
            // acquires it with no time limit.
            int timeout = settings.getInt("ohqShallowScreenOffTimeout");
            if (timeout > 0) {
                wakeLock.acquire((long) (timeout * 2));
            } else {
                wakeLock.acquire();
            }
        }
    };
    private Action releaseWakeLockAction = new Action() {
        @Override
        public void perform(Object source, Object... args) {
            LogKind method = LogKind.START;

            // Checked first because a timed acquire may already have lapsed by the time SHALLOW is
            // left, and an unheld lock is then left alone.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };
    private Guard isScreenOnCondition = new Guard() {
        @Override
        public boolean evaluate(Object source, Object... args) {
            // Asked fresh on each evaluation, so the choice state branches on the screen state at
            // the moment it is reached.
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
    };
    /**
     * Supplies the SHALLOW to DEEP delay from the current setting, clamped at 0: a setting of -5
     * yields 0, and the default yields 60000.
     */
    private IntProvider timeoutProvider = new IntProvider() {
        @Override
        public int get() {
            int timeout = settings.getInt("ohqShallowScreenOffTimeout");
            if (timeout < 0) {
                timeout = 0;
            }
            return timeout;
        }
    };
    private ResultListener screenStateCallback = new ResultListener() {
        @Override
        public void onResult(Object source, ResultCode result) {
            ResultCode success = ResultCode.SUCCESS;
            LogSpec spec = cache;
            LogKind method = LogKind.START;
            StateMachine machine = stateMachine;
        }
    };

    /**
     * <div lang="ja">
     *     アドバタイズデータが全ての絞り込み条件を満たしているかチェックします。
     * </div>
     * <div lang="en">
     *     Check if the advertising data satisfies every filter condition.
     * </div>
     *
     * @param  filters
     *            <div lang="ja">絞り込み条件のリスト</div>
     *            <div lang="en">List of filter conditions</div>
     * @param  advertisementData
     *            <div lang="ja">アドバタイズパケットデータ</div>
     *            <div lang="en">Advertising packet data</div>
     * @return
     *            <div lang="ja">全ての条件を満たす場合、またはリストがnullの場合true</div>
     *            <div lang="en">true if every condition is satisfied or the list is null</div>
     */
    private static boolean matchesScanBundles(List<Bundle> filters, Bundle advertisementData) {
        // A null list passes every packet. Otherwise each bundle is one filter and every filter
        // must accept the packet; the first rejecting filter returns false at once.
        if (filters != null) {
            for (Bundle filter : filters) {
                LogKind method = LogKind.START;
                boolean matched;
                // Missing advertisement data, a missing parseDatas bundle, a null or empty filter,
                // or missing MSD bytes each count as a match, not a rejection.
                if (advertisementData != null) {
                    Bundle adDataParse = advertisementData.getBundle("parseDatas");
                    if (adDataParse != null) {
                        byte[] msd = adDataParse.getByteArray("MSD");
                        if ((null != filter) && (0 < filter.size()) && (null != msd)) {
                            // Only packets longer than three bytes whose first two bytes read 526
                            // little-endian are checked field by field; byte 2 is the record id
                            // and byte 3 the flag byte.
                            if ((3 < msd.length)
                                    && ByteUtils.readUnsigned16(Arrays.copyOfRange(msd, 0, 2), ByteUtils.ByteOrder.LITTLE_ENDIAN) == 526) {
                                byte recordId       = msd[2];
                                byte correctionFlag = msd[3];
                                if (recordId == 1 || recordId == 2) {
                                    // The low two flag bits give the number of sequence entries, 1
                                    // to 4, spaced three bytes apart starting at byte 4.
                                    int recordCount = (correctionFlag & 3) + 1;
                                    matched = false;
                                    for (int i = 0; i < recordCount; i++) {
                                        // The sequence check matches as soon as any entry whose
                                        // key is present differs from the filter value. Example:
                                        // MSD 0E 02 01 04 05 00 gives recordCount 1 and sequence
                                        // 5, so a filter NOT_EQUAL_SEQUENCE_NO_1 = 5 does not
                                        // match here; if the filter also has INVALID_TIME = true,
                                        // the 0x04 flag bit then makes it match.
                                        if (filter.containsKey("NOT_EQUAL_SEQUENCE_NO_" + (i + 1))) {
                                            int sequenceNo = filter.getInt("NOT_EQUAL_SEQUENCE_NO_" + (i + 1));
                                            int offset = i * 3;
                                            if ((offset + 4 <= msd.length)
                                                    && ByteUtils.readUnsigned16(Arrays.copyOfRange(msd, offset + 4, offset + 6),
                                                    ByteUtils.ByteOrder.LITTLE_ENDIAN) != sequenceNo) {
                                                matched = true;
                                                break;
                                            }
                                        }
                                    }
                                    // Each later key is tried only while nothing has matched, and
                                    // a present key overwrites matched with its comparison. The
                                    // keys therefore act as alternatives: any one that holds
                                    // accepts the packet, while a filter whose present keys all
                                    // fail, or that has none of these keys, rejects it.
                                    if (!matched && filter.containsKey("INVALID_TIME")) {
                                        matched = filter.getBoolean("INVALID_TIME") == ((correctionFlag & 4) != 0);
                                    }
                                    if (!matched && filter.containsKey("PAIRING_MODE")) {
                                        matched = filter.getBoolean("PAIRING_MODE") == ((correctionFlag & 8) != 0);
                                    }
                                    if (!matched && filter.containsKey("STREAMING_MODE")) {
                                        matched = filter.getBoolean("STREAMING_MODE") == ((correctionFlag & 16) != 0);
                                    }
                                    if (!matched && filter.containsKey("SERVICE_UUID_MODE")) {
                                        matched = filter.getBoolean("SERVICE_UUID_MODE") == ((correctionFlag & 32) != 0);
                                    }
                                } else if (recordId != 3) {
                                    matched = true;
                                } else {
                                    // Record id 3 consults only INVALID_TIME and PAIRING_MODE,
                                    // again as alternatives; a filter with neither key rejects it.
                                    matched = filter.containsKey("INVALID_TIME")
                                            && filter.getBoolean("INVALID_TIME") == ((correctionFlag & 4) != 0);
                                    if (!matched && filter.containsKey("PAIRING_MODE")) {
                                        matched = filter.getBoolean("PAIRING_MODE") == ((correctionFlag & 8) != 0);
                                    }
                                }
                            } else if (ByteUtils.readUnsigned16(Arrays.copyOfRange(msd, 0, 2), ByteUtils.ByteOrder.LITTLE_ENDIAN) == 76) {
                                matched = false;
                            } else {
                                matched = true;
                            }
                            LogKind afterParse = LogKind.START;
                        } else {
                            matched = true;
                        }
                    } else {
                        OhqLog.info(TAG, LogKind.MESSAGE, "adDataParse is null.");
                        matched = true;
                    }
                } else {
                    OhqLog.info(TAG, LogKind.MESSAGE, "advertisementData is null.");
                    matched = true;
                }
                if (!matched) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * <div lang="ja">
     *     通信層のBluetooth状態をクライアントへ通知する値に変換します。
     * </div>
     * <div lang="en">
     *     Convert the Bluetooth state of the communication layer to the value passed to clients.
     * </div>
     *
     * @param  state
     *            <div lang="ja">通信層のBluetooth状態</div>
     *            <div lang="en">Bluetooth state of the communication layer</div>
     * @return
     *            <div lang="ja">1、2、それ以外の状態は0</div>
     *            <div lang="en">1, 2, or 0 for any other state</div>
     */
    private static int convertBluetoothState(int state) {
        LogKind method = LogKind.START;

        // Starts at 0, so every state other than 1 and 2 maps to 0 after being logged as an error;
        // for example, 3 gives 0.
        int r = 0;
        switch (state) {

            case 1:
                r = 1;
                break;
            case 2:
                r = 2;
                break;
            default:
                OhqLog.error(TAG, LogKind.MESSAGE, "Other state : " + state);
                break;
        }
        return r;
    }

    /**
     * <div lang="ja">
     *     Manufacturer SepecificDataの解析を行います。
     * </div>
     * <div lang="en">
     *     Analyze manufacture specific data.
     * </div>
     *
     * @param  advertisementData
     *            <div lang="ja">アドバタイズパケットデータ</div>
     *            <div lang="en">Advertising packet data</div>
     * @return
     *            <div lang="ja">解析結果</div>
     *            <div lang="en">Analyze result</div>
     *
     */
    private static Bundle parseManufacturerData(Bundle advertisementData) {
        // Returned empty unless the packet passes every check below, so an empty bundle tells
        // callers that no record-3 data was found.
        Bundle parsedMsd = new Bundle();
        byte[] manufacturer = null;

        if (null != advertisementData) {
            Bundle adBundle = advertisementData.getBundle("parseDatas");
            if (null != adBundle) {
                manufacturer = adBundle.getByteArray("MSD");
            }
        }

        // Needs more than three bytes, the 526 identifier and record id 3. Byte 4 is read too, so
        // a four-byte packet throws ArrayIndexOutOfBoundsException and the bundle is cleared back
        // to empty.
        if ((null != manufacturer) && (3 < manufacturer.length)) {
            try {
                // Manufacturer Specific Data(Company Id:0x020E)
                if ((ByteUtils.readUnsigned16(Arrays.copyOfRange(manufacturer, 0, 2), ByteUtils.ByteOrder.LITTLE_ENDIAN) == 526)
                        && (manufacturer[2] == (byte) 0x03)) {

                    // Parse Flags
                    byte flags = manufacturer[3];
                    // The number of registered users
                    int recordCount = flags & 0x03;
                    // Invalid Time
                    boolean invalidTime = 4 == (flags & 0x04);
                    // Pairing Mode Flag
                    boolean pairingMode = 8 == (flags & 0x08);
                    // Guidance Mode
                    int guidanceMode = (flags & 0x30) >> 4;
                    // Result Identifier count
                    long resultIdentifierCount = manufacturer[4] & 0xff;

                    // Example: flags 0x1A gives USER_REGISTER_COUNT 2, INVALID_TIME false,
                    // PAIRING_MODE true and GUIDANCE_MODE 1, and a byte 4 of 0xC8 becomes 200
                    // because masking with 0xff reads it as unsigned.
                    parsedMsd.putInt("USER_REGISTER_COUNT", recordCount);
                    parsedMsd.putBoolean("INVALID_TIME", invalidTime);
                    parsedMsd.putBoolean("PAIRING_MODE", pairingMode);
                    parsedMsd.putInt("GUIDANCE_MODE", guidanceMode);
                    parsedMsd.putLong("RESULT_IDENTIFIER_NUM", resultIdentifierCount);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Clearing on any failure leaves no partial keys behind.
                parsedMsd.clear();
            } catch (IllegalArgumentException e) {
                parsedMsd.clear();
            } catch (NullPointerException e) {
                parsedMsd.clear();
            }
        }

        return parsedMsd;
    }

    /**
     * <div lang="ja">
     *     ScanModeの値を更新します。
     * </div>
     * <div lang="en">
     *     Update ScanMode value.
     * </div>
     */
    private void updateScanMode() {
        LogKind method = LogKind.START;

        // Maps the setting to the BLE layer's bleScanMode: 0 gives 0, 1 gives 1, 3 gives 2 with
        // the screen on and 0 with it off, and any other value gives 2. With the default setting
        // of 3 and the screen off, the result is 0.
        int autoModeValue = settings.getInt("ohqDeviceScanMode");
        Bundle bundle = new Bundle();
        int bleScanMode = 0;
        switch (autoModeValue) {
            case 0:
                bleScanMode = 0;
                break;
            case 1:
                bleScanMode = 1;
                break;
            case 3:
                if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                    bleScanMode = 2;
                    break;
                } else {
                    bleScanMode = 0;
                    break;
                }
            default:
                bleScanMode = 2;
                break;
        }

        bundle.putInt("bleScanMode", bleScanMode);
        // Pushes only the bleScanMode key; this runs from the state machine's updateScanModeAction
        // and from updateSettings.
        BleManager.updateConfig(bundle);
    }

    /**
     * Builds the screen state machine once, under the instance monitor, and starts it; later calls
     * return the same machine. BRANCH_SCREEN_STATE picks SCREEN_ON or SCREEN_OFF through
     * isScreenOnCondition, with updateScanModeAction on the screen-off branch. Keyed events from
     * sendEvent switch between SCREEN_ON and SCREEN_OFF, and inside SCREEN_OFF the SHALLOW state
     * moves to DEEP after timeoutProvider's delay. SHALLOW carries the wake-lock acquire and
     * release actions; SCREEN_ON and DEEP carry updateScanModeAction.
     */
    private synchronized StateMachine getStateMachine() {
        if (null == stateMachine) {
            LogKind method = LogKind.START;

            CompositeState shallow;
            ChoiceState brachScreenState = null;
            CompositeState screenOn = null;
            CompositeState screenOff = null;

            stateMachine = new StateMachine("OHQBleManager");

            // screenOn, screenOff, brachScreenState
            brachScreenState = new ChoiceState(stateMachine, "BRANCH_SCREEN_STATE");
            screenOn = new CompositeState(stateMachine, updateScanModeAction, null, null, "SCREEN_ON");
            screenOff = new CompositeState(stateMachine, null, null, null, "SCREEN_OFF");

            // shallow, deep
            Region screenOffRegion = screenOff.addRegion();
            shallow = new CompositeState(screenOffRegion, shallowScreenOffAction, null, releaseWakeLockAction, "SHALLOW");
            CompositeState deep = new CompositeState(screenOffRegion, updateScanModeAction, null, null, "DEEP");

            // transitions
            // choice
            brachScreenState.addGuardedTransitions(isScreenOnCondition, screenOn, null, null, screenOff, updateScanModeAction, null);

            // screenOn -> screenOff
            screenOn.addKeyedTransaction("EVT_SCREEN_OFF", null, screenOff, null, null);

            // screenOff -> screenOn
            screenOff.addKeyedTransaction("EVT_SCREEN_ON", null, screenOn, null, null);

            // shallow -> deep
            shallow.addDelayedTransitionWith(null, deep, null, timeoutProvider, null, screenStateCallback, null);

            // start
            stateMachine.start();
        }
        return stateMachine;
    }

    /**
     * <div lang="ja">
     *     インスタンスを取得します。
     * </div>
     * <div lang="en">
     *     Get instance.
     * </div>
     *
     * @param  context
     *            <div lang="ja">機器との通信に使用するContext</div>
     *            <div lang="en">Context for communication with BLE(Bluetooth Low Energy) device</div>
     * @return
     *            <div lang="ja">BLE機器管理クラス</div>
     *            <div lang="en">Manager of BLE device</div>
     *
     * @exception IllegalArgumentException
     *                <div lang="ja">contextが渡されない</div>
     *                <div lang="en">input context null</div>
     */
    public synchronized static OhqBleManager getInstance(Context context) {
        LogKind method = LogKind.START;

        // Only the first call builds the instance and uses its context; later calls ignore theirs.
        // A null context on that first call throws from the constructor and leaves instance null,
        // so a later call can try again.
        if (instance == null) {
            instance = new OhqBleManager(context);
        }
        return instance;
    }

    /**
     * <div lang="ja">
     *     設定値を更新します。既存の設定キーの値のみ反映されます。
     * </div>
     * <div lang="en">
     *     Update the setting values. Only values of already known setting keys are taken over.
     * </div>
     *
     * @param  newSettings
     *            <div lang="ja">設定値</div>
     *            <div lang="en">Setting values</div>
     */
    public synchronized static void updateSettings(Bundle newSettings) {
        OhqLog.trace(TAG, LogKind.START);

        // The BLE layer gets the whole bundle first; the local copy is then filtered against the
        // two keys set in the static block.
        BleManager.updateConfig(newSettings);
        settings.putAll(BundleFilter.filter(newSettings, settings.keySet()));
        // Before any instance exists the new values are only stored; they take effect when the
        // state machine's actions first read them.
        if (instance != null) {
            instance.updateScanMode();
        }

        OhqLog.trace(TAG, LogKind.END);
    }

    private OhqBleManager(Context context) {
        OhqLog.trace(TAG, LogKind.START);

        // Checked before anything is created, so a failed call leaves no wake lock, thread or
        // receiver behind.
        if (null == context) {
            throw new IllegalArgumentException("context = null");
        }

        this.context = context;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(1, TAG);

        communicationManager = BleManager.getInstance(context);

        // These seven service-UUID filters are set on the shared BLE manager during construction,
        // before any scan from this class can start.
        List<ScanFilter> filterList = new ArrayList<ScanFilter>();
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GattServiceUuids.vendorServiceA)).build();
        filterList.add(filter);
        filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GattServiceUuids.vendorServiceB)).build();
        filterList.add(filter);
        filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GattServiceUuids.glucoseService)).build();
        filterList.add(filter);
        filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GattServiceUuids.bloodPressureService)).build();
        filterList.add(filter);
        filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GattServiceUuids.weightScaleService)).build();
        filterList.add(filter);
        filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GattServiceUuids.healthThermometerService)).build();
        filterList.add(filter);
        filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(GattServiceUuids.nordicUartService)).build();
        filterList.add(filter);
        communicationManager.setScanFilters(filterList);

        // Thread that runs every client scan callback; it is started here, and its looper backs
        // handler.
        handlerThread = new HandlerThread("OHQBLEManagerHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        AppDetector.getInstance(this.context);

        // Pass the context to the notification service
        OHQNotificationService.setContext(this.context);

        // Builds and starts the screen state machine before the screen receiver is registered, so
        // the first broadcast finds it ready.
        getStateMachine();

        // Register the screen notification
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        // The receiver is registered with the context given to the first getInstance call.
        context.registerReceiver(screenReceiver, screenFilter);
    }

    // Feeds an event to the screen state machine
    private void sendEvent(Object event, Object... args) {
        LogKind method = LogKind.START;

        String.valueOf(event);
        // Every event is posted with screenStateCallback as its result listener.
        getStateMachine().post(event, screenStateCallback, args);
    }

    /**
     * <div lang="ja">
     *     Bluetooth状態を返します。
     * </div>
     * <div lang="en">
     *     Return the bluetooth status.
     * </div>
     *
     * @return
     *            <div lang="ja">現在のBLE通信機能の状態/p>1、2、それ以外は0</div>
     *            <div lang="en">Current state of the BLE communication state/p>1, 2, otherwise 0</div>
     */
    public int getBluetoothState() {
        LogKind method = LogKind.START;

        return convertBluetoothState(communicationManager.getBluetoothState());
    }

    /**
     * <div lang="ja">
     *     device Idで指定された機器の操作オブジェクトを返します。
     * </div>
     * <div lang="en">
     *     Return the device which matched with the specified device ID.
     * </div>
     *
     * @param  deviceId
     *            <div lang="ja">機器ID</div>
     *            <div lang="en">Device ID</div>
     * @return
     *            <div lang="ja">機器のインスタンスを返します。 (機器が存在しない場合はnullを返します。)</div>
     *            <div lang="en">Instance of device. (Return null if device does not exist.)</div>
     */
    public OhqCommunicator getDevice(String deviceId) {
        OhqLog.trace(TAG, LogKind.START, deviceId);

        // The device ID is looked up as a connection address. No connection gives null; otherwise
        // OhqBleDevice.getInstance wraps the connection with this manager's context.
        BleDeviceConnection connection = communicationManager.getDeviceByAddress(deviceId);
        OhqBleDevice device;
        if (null != connection) {
            device = OhqBleDevice.getInstance(connection, context);
        } else {
            OhqLog.trace(TAG, LogKind.MESSAGE, "not found the device :" + deviceId);
            device = null;
        }

        OhqLog.trace(TAG, LogKind.END, device);

        return device;
    }

    /**
     * <div lang="ja">
     *     ステートリスナを設定します。
     * </div>
     * <div lang="en">
     *     Set the state listener.
     * </div>
     *
     * @param  listener
     *            <div lang="ja">クライアントが接続機器の状態変化を受け取るためのリスナ</div>
     *            <div lang="en">Set the "Listener" to receive status from client.</div>
     * @see StateListener
     */
    public void setStateListener(StateListener listener) {
        OhqLog.trace(TAG, LogKind.START, listener);

        synchronized (lock) {
            stateListener = listener;
        }
        // The bridge callback is registered again on every call; passing null keeps it registered,
        // but bluetoothStateCallback then drops each state.
        communicationManager.setListener(bluetoothStateCallback);
        OhqLog.trace(TAG, LogKind.END);
    }

    /**
     * <div lang="ja">
     *     機器のスキャンを開始します。
     * </div>
     * <div lang="en">
     *     Start to scan the device.
     * </div>
     *
     * @param  serviceUUIDs
     *            <div lang="ja">サービスUUIDのフィルター集合</div>
     *            <div lang="en">Specified the filter codition of service UUID</div>
     * @param  deviceNames
     *            <div lang="ja">デバイス名のフィルタ集合</div>
     *            <div lang="en">Specified the filter codition of the device name</div>
     * @param  settings
     *            <div lang="ja">スキャン設定</div>
     *            <div lang="en">Scaning settings</div>
     * @param  timeout
     *            <div lang="ja">スキャンを停止させるまでの時間</div>
     *            <div lang="en">Time until the stopping scan</div>
     * @param  scanListener
     *            <div lang="ja">スキャン結果を処理するリスナオブジェクト</div>
     *            <div lang="en">Setting up the "Listener" to handle the scan result</div>
     * @return
     *            <div lang="ja">Result</div>
     *            <div lang="en">Result</div>
     *
     */
    public BaseValue startScan (String[] serviceUUIDs, String[] deviceNames, Bundle settings, int timeout, final ScanListener scanListener) {
        Bundle[] bundles = null;
        // A null settings bundle stays a null array, which later becomes a null filter list that
        // accepts every packet.
        if (null != settings) {
            bundles = new Bundle[] {settings};
        }
        return startScanWithBundles(serviceUUIDs, deviceNames, bundles, timeout, scanListener);
    }

    /**
     * <div lang="ja">
     *     機器のスキャンを開始します。
     * </div>
     * <div lang="en">
     *     Start to scan the device.
     * </div>
     *
     * @param  serviceUUIDs
     *            <div lang="ja">サービスUUIDのフィルター集合</div>
     *            <div lang="en">Specified the filter codition of service UUID</div>
     * @param  deviceNames
     *            <div lang="ja">デバイス名のフィルタ集合</div>
     *            <div lang="en">Specified the filter codition of the device name</div>
     * @param  settings
     *            <div lang="ja">各機器用のスキャン設定</div>
     *            <div lang="en">Scaning settings for each device</div>
     * @param  timeout
     *            <div lang="ja">スキャンを停止させるまでの時間</div>
     *            <div lang="en">Time until the stopping scan</div>
     * @param  scanListener
     *            <div lang="ja">スキャン結果を処理するリスナオブジェクト</div>
     *            <div lang="en">Setting up the "Listener" to handle the scan result</div>
     * @return
     *            <div lang="ja">Result</div>
     *            <div lang="en">Result</div>
     *
     */
    public BaseValue startScanWithBundles (String[] serviceUUIDs, String[] deviceNames, Bundle[] settings, int timeout, final ScanListener scanListener) {
        OhqLog.trace(TAG, LogKind.START, serviceUUIDs, ",", deviceNames, ",", settings, ",", timeout, ",", scanListener);

        // No scan starts without a listener; the value from CommandLowFactory.create(8) is
        // returned instead.
        if (null == scanListener) {
            OhqLog.error(TAG, LogKind.MESSAGE, "scanListener is null");
            return CommandLowFactory.create(8);
        }

        final List<Bundle> bundles;
        if (settings != null) {
            // Copied into a list that a newly made bridge below captures.
            bundles = new ArrayList<>(Arrays.asList(settings));
        } else {
            bundles = null;
        }
        BaseValue result;
        synchronized (scanListeners) {
            ScanObject bridge = scanListeners.get(scanListener);
            // A listener that already has a bridge reuses it, so its filter bundles stay the ones
            // captured when that bridge was made, and the new settings are not applied.
            if (null == bridge) {
                bridge = new ScanObject() {
                    @Override
                    public void onResult(final BleDeviceConnection device, final int rssi,
                                                final Bundle scanRecord, final BaseValue result) {
                        LogKind method = LogKind.START;

                        synchronized (scanListeners) {
                            final OhqCommunicator communicator = OhqBleDevice.getInstance(device, context);

                            // A non-zero result code drops this listener's entry, so a later
                            // startScan with the same listener builds a new bridge.
                            if ((null != result) && (!result.isZero())) {
                                scanListeners.remove(scanListener);
                            }

                            // Check manufacture specific data
                            if ((null == communicator) || matchesScanBundles(bundles, scanRecord)) {
                                if (null != scanRecord) {
                                    // The parsed fields are added under parseMsd to the caller's
                                    // scanRecord itself, before it is handed to the listener.
                                    scanRecord.putBundle("parseMsd", parseManufacturerData(scanRecord));
                                }

                                // The client is called later on the handler thread, outside the
                                // scanListeners lock, after refresh has run on the communicator.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogKind method = LogKind.START;

                                        if (null != communicator) {
                                            communicator.refresh();
                                        }
                                        scanListener.onScanResult(communicator, rssi, scanRecord, result);
                                    }
                                });
                            }
                        }
                    }
                };
            }

            result = communicationManager.startScan(serviceUUIDs, deviceNames, timeout, bridge);
            // The mapping is stored only on a zero result, so a failed start leaves no entry and
            // stopScan will not find this bridge.
            if (result.isZero()) {
                scanListeners.put(scanListener, bridge);
            }
        }

        OhqLog.trace(TAG, LogKind.END, result);

        return result;

    }

    /**
     * <div lang="ja">
     *     スキャンを停止します。
     * </div>
     * <div lang="en">
     *     Stop scanning.
     * </div>
     *
     * @param  scanListener
     *            <div lang="ja">スキャン開始時に使用したリスナオブジェクト</div>
     *            <div lang="en">"Listener" object used at the time of starting scan</div>
     */
    public void stopScan(final ScanListener scanListener) {
        OhqLog.trace(TAG, LogKind.START, scanListener);

        // A null listener asks the BLE layer to stop with a null bridge.
        if (null != scanListener) {
            synchronized (scanListeners) {
                ScanObject bridge = scanListeners.get(scanListener);
                // With no stored bridge, a new one is made whose results reach the listener with a
                // null device, passing the second value on in the rssi position.
                if (null == bridge) {
                    OhqLog.info(TAG, LogKind.MESSAGE, "scan is not running.");
                    bridge = new ScanObject() {
                        @Override
                        public void onResult(BleDeviceConnection dummyDevice, final int eventType, final Bundle scanRecord, final BaseValue result) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogKind method = LogKind.START;

                                    scanListener.onScanResult(null, eventType, scanRecord, result);
                                }
                            });
                        }

                    };
                }

                // The entry is not removed here; it goes away when the bridge receives a non-zero
                // result.
                communicationManager.stopScan(bridge);
            }
        } else {
            communicationManager.stopScan(null);
        }

        OhqLog.trace(TAG, LogKind.END);
    }
}
