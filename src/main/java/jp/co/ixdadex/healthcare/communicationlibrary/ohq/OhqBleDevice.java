/*
 * Connects to one device by its address and runs its BLE session through a lazily built
 * hierarchical state machine. During setup it configures the link and may confirm the user. Once
 * connected it either queues WL block commands and system commands, or passes GATT operations
 * straight through. Public methods turn calls into commands sent with a synchronous `dispatch`.
 * Connection and GATT listeners `post` events asynchronously. The guards and actions held in
 * fields read and change shared instance state: command queues, block maps, retry counters and
 * `params`. Results go back to client callbacks through a Handler on a dedicated thread. Instances
 * are cached per address, and registered phone, SMS and notification broadcasts are forwarded to
 * the device as alerts.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import ble.GattCharacteristic;
import ble.GattDescriptor;
import ble.GattService;
import ble.BleDeviceConnection;
import ble.BleManager;
import common.BundleFilter;
import ble.ieee.ByteUtils;
import ble.ieee.BaseValue;
import android.util.LruCache;
import ble.ieee.DebugLog;
import ble.ieee.LogSpec;
import app.flags.FeatureFlagFactory;
import app.flags.BleUuids;
import app.flags.DescriptorUuids;
import app.flags.GattServiceUuids;
import app.ohq.OhqBleCommunicator;
import app.ohq.OhqCommand;
import app.ohq.OhqLog;
import app.ohq.OhqStatus;
import app.ohq.OhqStorageCommunicator;
import device.codes.CommandLowFactory;
import device.codes.DeviceInfoKeys;
import device.codes.DeviceUuids;
import results.ResultCode;
import statemachine.BaseState;
import statemachine.ChoiceState;
import statemachine.CompositeState;
import statemachine.FinalState;
import statemachine.LocalTransition;
import statemachine.Region;
import statemachine.StateMachine;
import statemachine.TransitionState;
import records.BundleRecord;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.DeviceStateCallback;
import callbacks.GattResultCallback;
import callback.Action;
import callback.Guard;
import callback.IntProvider;
import callback.ResultListener;
import callback.TimedAction;
import app.callbacks.GattCallback;
import app.callbacks.StpOperations;
import callback.WlCommandCallback;
import callback.SysCommandCallback;
import callback.DeviceDetailsCallback;
import callback.UseCheckCallback;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.service.notification.StatusBarNotification;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * One object serves both communicator roles: `getBleCommunicator` and `getStorageCommunicator`
 * both return `this`, so the two views share one state machine, one set of queues and one
 * parameter bundle.
 */
public class OhqBleDevice implements OhqBleCommunicator, OhqStorageCommunicator {
    private static final String TAG;
    /**
     * Instances keyed by device address, holding at most 20. If an entry is evicted, the next
     * `getInstance` for that address builds a new object with a new state machine, empty queues
     * and default parameters.
     */
    private static final LruCache<String, OhqBleDevice> devices;
    /**
     * Template for every device's `params`. It is copied at construction and copied back by
     * `finalizeAction` after each session ends. `registerUserActivity` and
     * `authenticateUserActivity` read their delay keys from this template, not from `params`.
     */
    private static final Bundle defaultParams;
    /**
     * Created together with the state machine in `getStateMachine`. Every client callback is
     * posted through it, so clients are called on the `OHQ_DEVICE_CALLBACK` thread. It is null
     * until the first call reaches the state machine.
     */
    private Handler callbackHandler;
    /**
     * Keys still to be read during `GET_DEVICE_DETAILS`. `readDeviceInformationAction` picks one,
     * `storeDeviceInformationAction` removes it once its value arrives, and `isDeviceInfoComplete`
     * ends the loop when the list is empty or null.
     */
    private ArrayList<String> pendingDeviceInfoKeys;
    /**
     * Status of the latest device-information read request. A non-zero value ends the read loop
     * through `isDeviceInfoFailed` and is passed to the details callback with whatever was
     * collected.
     */
    private BaseValue deviceInfoResult;
    /**
     * Collects device-information strings by key for the current details request. A new Bundle is
     * created on each `startDeviceDetailsAction`.
     */
    private Bundle deviceInfoBundle;
    /**
     * Guarded by this object's monitor. Each entry's `getMessage` is compared, ignoring case, with
     * the broadcast action in `phoneStateReceiver` and with the posting package in
     * `notificationReceiver`. `registerAppFilters` replaces the whole list.
     */
    ArrayList<OhqStatus> appFilters = null;
    /**
     * The `state` extra of the previous `PHONE_STATE` intent. It is handed to `parseIncomingCall`
     * together with the current intent and then overwritten with the current value.
     */
    private String lastCallState = "";
    private IntentFilter phoneStateFilter = new IntentFilter();
    /**
     * Handles phone-state and SMS broadcasts. It finds the first filter whose message equals the
     * action, builds an alert for that kind of intent, and writes the alert's bytes as a
     * notification on the vendor characteristic of this connection.
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NewAlert newAlert = null;
            // Filter matching and parsing run under the instance monitor so `registerAppFilters`
            // cannot swap the list mid-loop. The BLE send below runs after the lock is released.
            synchronized (OhqBleDevice.this) {
                ArrayList<OhqStatus> filters = OhqBleDevice.this.appFilters;
                if (filters != null && action != null) {
                    for (OhqStatus filter : filters) {
                        if (action.equalsIgnoreCase(filter.getMessage())) {
                            switch (action) {
                                case "android.intent.action.PHONE_STATE":
                                    newAlert = NewAlert.parseIncomingCall(context, intent, filter, OhqBleDevice.this.lastCallState);
                                    OhqBleDevice.this.lastCallState = intent.getStringExtra("state");
                                    break;
                                case "android.provider.Telephony.SMS_RECEIVED":
                                    newAlert = NewAlert.parseSms(context, intent, filter);
                                    break;
                                default:
                                    break;
                            }
                            // The loop stops at the first filter whose message equals the action,
                            // even when the action is neither of the two handled cases. In that
                            // case `newAlert` stays null and nothing is sent.
                            break;
                        }
                    }
                }
            }
            if (newAlert != null) {
                OhqBleDevice.this.bleManager.sendNotification(GattServiceUuids.vendorServiceC, BleUuids.notifyCharacteristic, newAlert.toBytes(), OhqBleDevice.this.bleDevice);
            }
        }
    };
    private IntentFilter notificationFilter = new IntentFilter();
    /**
     * Handles the local `ACTION_NOTIFICATION_POSTED` broadcast. It takes the
     * `StatusBarNotification` extra and matches its package name against the filters. The first
     * filter with an equal message, ignoring case, decides which alert is built and sent to the
     * device.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            StatusBarNotification statusBarNotification = (StatusBarNotification) intent.getParcelableExtra("statusBarNotification");
            // Both null checks return before the lock is taken, so a broadcast without a
            // notification or without a package name leaves no trace beyond a verbose log.
            if (statusBarNotification == null) {
                OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "mNotificationServiceReceiver", DebugLog.LogKind.MESSAGE, "StatusBarNotification is null");
                return;
            }
            String packageName = statusBarNotification.getPackageName();
            if (packageName == null) {
                OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "mNotificationServiceReceiver", DebugLog.LogKind.MESSAGE, "packageName is null");
                return;
            }
            NewAlert newAlert = null;
            // Matching runs under the same monitor as `registerAppFilters`. Sending happens
            // afterwards, outside the lock.
            synchronized (OhqBleDevice.this) {
                for (OhqStatus filter : OhqBleDevice.this.appFilters) {
                    if (packageName.equalsIgnoreCase(filter.getMessage())) {
                        newAlert = NewAlert.parseNotification(statusBarNotification, filter);
                        break;
                    }
                }
            }
            if (newAlert != null) {
                OhqBleDevice.this.bleManager.sendNotification(GattServiceUuids.vendorServiceC, BleUuids.notifyCharacteristic, newAlert.toBytes(), OhqBleDevice.this.bleDevice);
            }
        }
    };
    private Context context = null;
    private BleDeviceConnection bleDevice = null;
    private BleManager bleManager = null;
    private GattCallback deviceStateCallback = null;
    /**
     * Each client callback has its own lock object, so a setter only waits for runnables that are
     * calling that same callback. `devInfoCallback` has no lock and is written from the state
     * machine instead.
     */
    private Object stateCallbackLock = new Object();
    private StpOperations resultCallback = null;
    private Object resultCallbackLock = new Object();
    private WlCommandCallback wlCommandCallback = null;
    private Object wlCommandCallbackLock = new Object();
    private SysCommandCallback sysCommandCallback = null;
    private Object sysCommandCallbackLock = new Object();
    private DeviceDetailsCallback devInfoCallback = null;
    private UseCheckCallback useCheckCallback = null;
    private Object useCheckCallbackLock = new Object();
    /**
     * Maps connection states to events: 16 to disconnected, 32 to connecting, 48 to connected, 64
     * to disconnecting. Each is posted asynchronously with its result, and other state values are
     * ignored. The top-level transitions in `getStateMachine` react to these event names.
     */
    private DeviceStateCallback connectionListener = new DeviceStateCallback() {
        @Override
        public final void onStateChanged(int previousState, int state, int reason, BaseValue result) {
            switch (state) {
                case 16:
                    OhqBleDevice.this.dispatchEvent("EVT_BLE_DISCONNECTED", new Object[]{result});
                    break;
                case 32:
                    OhqBleDevice.this.dispatchEvent("EVT_BLE_CONNECTING", new Object[]{result});
                    break;
                case 48:
                    OhqBleDevice.this.dispatchEvent("EVT_BLE_CONNECTED", new Object[]{result});
                    break;
                case 64:
                    OhqBleDevice.this.dispatchEvent("EVT_BLE_DISCONNECTING", new Object[]{result});
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Turns GATT completions into posted state-machine events that carry the raw arguments. Guards
     * and actions check the argument types again with `matchArgs` before casting.
     */
    private GattResultCallback characteristicListener = new GattResultCallback() {
        @Override
        public final void onCharacteristicRead(GattCharacteristic gattCharacteristic, byte[] value, BaseValue baseValue) {
            boolean useCheck;
            // `params` is read under its own lock because the state machine rewrites it through
            // `setParameterAction` and `finalizeAction` on another thread.
            synchronized (OhqBleDevice.this.params) {
                useCheck = OhqBleDevice.this.params.getBoolean("ohqUseCheckFlag", false);
            }
            // With `ohqUseCheckFlag` set, every read or notified value is first dispatched
            // synchronously as `EVT_CHECK_OTHER_APP_CONNECTING`. It is posted as
            // `EVT_ON_CHARACTERISTIC_CHANGED` only when that dispatch does not return SUCCESS, so
            // a value taken by the interference or use-check transitions never reaches the normal
            // handlers.
            if (!useCheck || !OhqBleDevice.this.sendCommand("EVT_CHECK_OTHER_APP_CONNECTING", gattCharacteristic, value, baseValue)) {
                OhqBleDevice.this.dispatchGattEvent("EVT_ON_CHARACTERISTIC_CHANGED", new Object[]{gattCharacteristic, value, baseValue});
            }
        }

        @Override
        public final void onDescriptorRead(GattDescriptor gattDescriptor, byte[] value, BaseValue baseValue) {
            OhqBleDevice.this.dispatchGattEvent("EVT_ON_DESCRIPTOR_CHANGED", new Object[]{gattDescriptor, value, baseValue});
        }

        @Override
        public final void onNotificationSet(GattCharacteristic gattCharacteristic, BaseValue baseValue) {
            OhqBleDevice.this.dispatchGattEvent("EVT_ON_SET_NOTIFICATION", new Object[]{gattCharacteristic, baseValue});
        }

        @Override
        public final void onDescriptorWrite(GattDescriptor gattDescriptor, BaseValue baseValue) {
            OhqBleDevice.this.dispatchGattEvent("EVT_ON_WRITE_DESCRIPTOR", new Object[]{gattDescriptor, baseValue});
        }

        @Override
        public final void onCharacteristicWrite(GattCharacteristic gattCharacteristic, BaseValue baseValue) {
            OhqBleDevice.this.dispatchGattEvent("EVT_ON_WRITE_CHARACTERISTIC", new Object[]{gattCharacteristic, baseValue});
        }

        @Override
        public final void onMtuChanged(int i, BaseValue baseValue) {
            OhqBleDevice.this.dispatchGattEvent("EVT_ON_MTU_CHANGED", new Object[]{i, baseValue});
        }
    };
    /**
     * Value 0 until `notifyStateAction` first runs. After that it is 1 to 4 for disconnected,
     * connecting, connected and disconnecting. It is written on the state-machine side and read
     * without a lock by `getDeviceState`.
     */
    private int deviceState = 0;
    /**
     * Reset to status 0 by `prepareConnectAction` on each connect. `storeResultAction` replaces it
     * with the result of a connect failure or a disconnect. It is passed to the state callback,
     * and `finalizeAction` attaches the session record to it.
     */
    private BaseValue lastResult = CommandLowFactory.create(0);
    /**
     * Per-session counters. `finalizeAction` writes them into the `ohq` record.
     */
    private SessionState statistics = null;
    /**
     * Per-device copy of `defaultParams`. Most readers lock on the Bundle itself because it is
     * changed from the state machine while listener and API threads read it.
     */
    private Bundle params = new Bundle(OhqBleDevice.defaultParams);
    private StateMachine stateMachine = null;
    private CompositeState disconnectedState = null;
    private CompositeState connectingState = null;
    private CompositeState connectedState = null;
    private CompositeState disconnectingState = null;
    private CompositeState wlpModeState = null;
    /**
     * Top-level composite state that was active the last time `notifyStateAction` ran. It is used
     * only to detect a change between entries.
     */
    private CompositeState currentWlState = null;
    /**
     * Key supplied by `connectWithKey`. It is copied into bytes 1 onward of the 17-byte
     * registration and authentication frames, so it must fit in 16 bytes or `arraycopy` throws.
     */
    private byte[] userKey = null;
    /**
     * Values 1 and 3 select the WL path (`isWlMode`), and any other value selects the pass-through
     * STP path. Mode 3 also asks the connection to wait for pair confirmation and skips the
     * system-com confirmation steps during setting.
     */
    private int pairingMode = 2;
    /**
     * First-in, first-out queue. `addSysCommandAction` appends and `prepareSysCommandAction`
     * removes the head. It is cleared together with the WL queue after any command failure or
     * timeout, and by `clearCommandList`.
     */
    private ArrayList<OhqCommand> sysCommandQueue = new ArrayList<>();
    private OhqCommand currentSysCommand = null;
    /**
     * Attempt counter shared by the encryption, registration and authentication activities and by
     * system-command retries. `resetRetryCountAction` and `clearSysCommandAction` set it back to
     * 0.
     */
    private int retryCount = 0;
    /**
     * Pending WL packets. `addWlCommandAction` appends, `prepareWlCommandAction` removes the head,
     * and it is cleared on WL or SYS failures.
     */
    private ArrayList<OhqPacket> wlCommandQueue = new ArrayList<>();
    private OhqPacket currentWlCommand = null;
    /**
     * Number of send attempts for `currentWlCommand`. It is incremented on each entry to
     * `WL_COMMAND_SENDING` and compared with the packet's `getRetries` by `canRetryWlCommand`.
     */
    private int wlCommandCount = 0;
    /**
     * Request blocks keyed by the write characteristic each one goes to. Block i is stored under
     * `writeUuids[i]`.
     */
    private Map<UUID, byte[]> outBlocks = new HashMap<>();
    /**
     * Response blocks keyed by the UUID of the characteristic they arrived on. A present key means
     * that block was received, and a repeated notification on the same characteristic overwrites
     * it.
     */
    private Map<UUID, byte[]> inBlocks = new HashMap<>();
    /**
     * Maximum bytes per block. It starts at 16, is set to the negotiated MTU by
     * `updateBlockLengthAction`, is lowered to the observed block length by
     * `changeMtuDefaultAction`, and is set back to 16 by `finalizeAction`. It bounds how requests
     * are split and `getMaxWlCommandLength`.
     */
    private int blockSize = 16;
    /**
     * Three random bytes sent in the use-check frame. `isUseCheckResponse` clears the field once a
     * reply echoes them back.
     */
    private byte[] authRandom = null;
    /**
     * Index into `outBlocks` of the next block `writeComOutAction` will write.
     */
    private int blockIndex = 0;
    /**
     * Both arrays are set by `connectAction` for pairing modes 1 and 3 and stay null for other
     * modes. Their order defines block order: block i is written to `writeUuids[i]` and read from
     * `readUuids[i]`.
     */
    private UUID[] writeUuids = null;
    private UUID[] readUuids = null;
    /**
     * Entry action of each of the four top-level states. It works out which top state is running,
     * sets `deviceState`, and posts `onConnectStateChange` only when the active top state differs
     * from a previously recorded one. The first entry after creation only records the state,
     * because `currentWlState` starts null.
     */
    private Action notifyStateAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            final int previousState = OhqBleDevice.this.deviceState;
            CompositeState activeState;
            if (OhqBleDevice.this.disconnectedState.isRunning()) {
                activeState = OhqBleDevice.this.disconnectedState;
                OhqBleDevice.this.deviceState = 1;
            } else if (OhqBleDevice.this.connectingState.isRunning()) {
                activeState = OhqBleDevice.this.connectingState;
                OhqBleDevice.this.deviceState = 2;
            } else if (OhqBleDevice.this.connectedState.isRunning()) {
                activeState = OhqBleDevice.this.connectedState;
                OhqBleDevice.this.deviceState = 3;
            } else if (!OhqBleDevice.this.disconnectingState.isRunning()) {
                activeState = null;
            } else {
                activeState = OhqBleDevice.this.disconnectingState;
                OhqBleDevice.this.deviceState = 4;
            }
            if (OhqBleDevice.this.currentWlState != null && activeState != null && OhqBleDevice.this.currentWlState != activeState) {
                // The new value is captured now because the runnable runs later on the callback
                // thread, when `deviceState` may already have moved on.
                final int newState = OhqBleDevice.this.deviceState;
                OhqLog.logTagged(OhqBleDevice.this.logPrefix, "notifyState", DebugLog.LogKind.MESSAGE, newState, " <- ", previousState);
                OhqBleDevice.this.callbackHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (OhqBleDevice.this.stateCallbackLock) {
                            if (OhqBleDevice.this.deviceStateCallback != null) {
                                // The reason argument is always 1 here, and the result is whatever
                                // `lastResult` holds when the runnable runs.
                                OhqBleDevice.this.deviceStateCallback.onConnectStateChange(previousState, newState, 1, OhqBleDevice.this.lastResult);
                            } else {
                                OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "notifyState", DebugLog.LogKind.MESSAGE, "mOnDeviceStateChangeCallback is null");
                            }
                        }
                    }
                });
            }
            // Recorded after the comparison, even when null, so the next call compares against
            // this entry.
            OhqBleDevice.this.currentWlState = activeState;
        }
    };
    /**
     * Runs for `CMD_SET_DEVICE_PARAMETER` in `DISCONNECTED` or `CONNECTED`. `params` gets what
     * `BundleFilter.filter` returns for its current key set. The connection always receives the
     * full bundle.
     */
    private Action setParameterAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{Bundle.class}, args)) {
                return;
            }
            Bundle bundle = (Bundle) args[0];
            synchronized (OhqBleDevice.this.params) {
                OhqBleDevice.this.params.putAll(BundleFilter.filter(bundle, OhqBleDevice.this.params.keySet()));
            }
            OhqBleDevice.this.bleDevice.setDeviceParameter(bundle);
        }
    };
    /**
     * Transition action for `CMD_CONNECT` from `DISCONNECTED`. It starts counting two broadcast
     * types for this address, resets `lastResult` to 0 and starts fresh statistics.
     * `initStatistics` then replaces the `SessionState` created just before with one linked to the
     * parameters.
     */
    private Action prepareConnectAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            BroadcastCounter.getInstance(OhqBleDevice.this.context).startCounting(OhqBleDevice.this.bleDevice.getAddress(), BroadcastCounter.BroadcastType.BROADCAST_ACTION_UUID);
            BroadcastCounter.getInstance(OhqBleDevice.this.context).startCounting(OhqBleDevice.this.bleDevice.getAddress(), BroadcastCounter.BroadcastType.BROADCAST_ACL_CONNECTED);
            OhqBleDevice.this.lastResult = CommandLowFactory.create(0);
            OhqBleDevice.this.statistics = new SessionState();
            OhqBleDevice.this.initStatistics();
        }
    };
    /**
     * Transition action from the disconnect junction into `DISCONNECTED`, after either a connect
     * failure or a disconnect. It unregisters the receivers, copies the broadcast counts into the
     * statistics, builds the `ohq` record on `lastResult`, zeroes the saved counts, and restores
     * `blockSize` and `params` for the next session.
     */
    private Action finalizeAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.unregisterReceivers();
            BroadcastCounter counter = BroadcastCounter.getInstance(OhqBleDevice.this.context);
            String address = OhqBleDevice.this.bleDevice.getAddress();
            // A record is saved for an address not yet known, so the `getRecord` call below finds
            // one and the statistics are still built.
            if (address != null && !counter.addresses.contains(address)) {
                counter.saveRecord(new BroadcastCounter.Record(address));
            }
            BroadcastCounter.Record record = BroadcastCounter.getInstance(OhqBleDevice.this.context).getRecord(OhqBleDevice.this.bleDevice.getAddress());
            // The record is built only when both a result and a broadcast record exist. Otherwise
            // the cleanup below still runs.
            if (OhqBleDevice.this.lastResult != null && record != null) {
                DebugLog.LogKind kind = DebugLog.LogKind.MESSAGE;
                OhqLog.logTagged(OhqBleDevice.this.logPrefix, "finalize", kind, "broadcast detected : (actionUuid:", record.actionUuidCount, ", aclConnected:", record.aclConnectedCount);
                OhqBleDevice.this.statistics.peripheral.aclConnectedCount = record.aclConnectedCount;
                OhqBleDevice.this.statistics.peripheral.actionUuidCount = record.actionUuidCount;
                BaseValue result = OhqBleDevice.this.lastResult;
                SessionState state = OhqBleDevice.this.statistics;
                BundleRecord ohqRecord = new BundleRecord();
                Bundle bundle = new Bundle();
                // `deviceParams` is the live `params` Bundle (see `initStatistics`), so it has to
                // be copied here before `params` is cleared at the end of this action.
                Bundle deviceParams = state.deviceParams;
                if (deviceParams != null) {
                    bundle.putAll(deviceParams);
                }
                Bundle libraryParams = state.libraryParams;
                if (libraryParams != null) {
                    // Library parameters are added after device parameters, so a key present in
                    // both ends up with the library value.
                    bundle.putAll(libraryParams);
                }
                if (bundle.size() > 0) {
                    // Each Bundle entry becomes a record with `key` and `value` fields, and the
                    // whole set is stored as the array `param`.
                    ArrayList<?> list = ByteUtils.bundleToEntries(bundle, "key", "value");
                    ohqRecord.putRecordArray(Arrays.asList(list.toArray()).toArray(new BundleRecord[list.size()]), "param");
                }
                ohqRecord.putString(state.version, "version");
                OhqLog.info(SessionState.TAG, kind, "ohq.version is ", state.version, ".");
                SessionState.PeripheralCounts peripheral = state.peripheral;
                BundleRecord peripheralRecord = new BundleRecord();
                peripheralRecord.putNumber(peripheral.aclConnectedCount, "cntAclConnected");
                peripheralRecord.putNumber(peripheral.actionUuidCount, "cntActionUuid");
                ohqRecord.putRecord(peripheralRecord, "peripheral");
                SessionState.WlCommandCounts wlCommand = state.wlCommand;
                BundleRecord wlRecord = new BundleRecord();
                wlRecord.putNumber(wlCommand.requestCount, "requestCnt");
                OhqLog.info(SessionState.TAG, kind, "ohq.wlCommand.requestCnt is ", wlCommand.requestCount, ".");
                wlRecord.putNumber(wlCommand.responseCount, "responseCnt");
                OhqLog.info(SessionState.TAG, kind, "ohq.wlCommand.responseCnt is ", wlCommand.responseCount, ".");
                wlRecord.putNumber(wlCommand.timeoutCount, "timeoutCnt");
                OhqLog.info(SessionState.TAG, kind, "ohq.wlCommand.timeoutCnt is ", wlCommand.timeoutCount, ".");
                wlRecord.putNumber(wlCommand.responseLossCount, "rspLossCnt");
                OhqLog.info(SessionState.TAG, kind, "ohq.wlCommand.rspLossCnt is ", wlCommand.responseLossCount, ".");
                wlRecord.putNumber(wlCommand.mtu, "mtu");
                OhqLog.info(SessionState.TAG, kind, "ohq.wlCommand.mtu is ", wlCommand.mtu, ".");
                ohqRecord.putRecord(wlRecord, "wlCommand");
                ohqRecord.putNumber(state.interferenceCount, "interferenceCnt");
                // Attaches the finished record to the result object under `ohq`, so whoever holds
                // `lastResult` can read the session statistics.
                result.onRecord(ohqRecord, "ohq");
            }
            // Saved counts are zeroed so the next connection to this address starts counting from
            // 0.
            BroadcastCounter resetCounter = BroadcastCounter.getInstance(OhqBleDevice.this.context);
            BroadcastCounter.Record resetRecord = resetCounter.getRecord(OhqBleDevice.this.bleDevice.getAddress());
            if (resetRecord != null) {
                resetRecord.actionUuidCount = 0;
                resetRecord.aclConnectedCount = 0;
                resetCounter.saveRecord(resetRecord);
            }
            // `blockSize` returns to 16, so an MTU negotiated in this session does not carry over.
            OhqBleDevice.this.blockSize = 16;
            BroadcastCounter.getInstance(OhqBleDevice.this.context).stopCounting(OhqBleDevice.this.bleDevice.getAddress(), BroadcastCounter.BroadcastType.BROADCAST_ACTION_UUID);
            BroadcastCounter.getInstance(OhqBleDevice.this.context).stopCounting(OhqBleDevice.this.bleDevice.getAddress(), BroadcastCounter.BroadcastType.BROADCAST_ACL_CONNECTED);
            // `params` goes back to the defaults under its lock. Values set by
            // `CMD_SET_DEVICE_PARAMETER` therefore last for one session only.
            synchronized (OhqBleDevice.this.params) {
                OhqBleDevice.this.params.clear();
                OhqBleDevice.this.params.putAll(new Bundle(OhqBleDevice.defaultParams));
            }
        }
    };
    /**
     * Entry action of `WAIT_BLE_CONNECTED`. The arguments must be connect type, key, pairing mode
     * and option as Integer, byte[], Integer, Integer. Modes 1 and 3 choose their own
     * characteristic sets, register system-com and every read characteristic with a client-config
     * descriptor, and register write characteristics without one. Any other mode registers nothing
     * and leaves the UUID arrays unset.
     */
    private Action connectAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{Integer.class, byte[].class, Integer.class, Integer.class}, args)) {
                return;
            }
            int connectType = (Integer) args[0];
            OhqBleDevice.this.userKey = (byte[]) args[1];
            OhqBleDevice.this.pairingMode = (Integer) args[2];
            int connectOption = (Integer) args[3];
            Bundle bundle = new Bundle();
            if (OhqBleDevice.this.pairingMode == 1) {
                OhqBleDevice.this.readUuids = DeviceUuids.Standard.comIn;
                OhqBleDevice.this.writeUuids = DeviceUuids.Standard.comOut;
                OhqBleDevice.this.bleDevice.addTargetCharacteristic(GattServiceUuids.wlService, BleUuids.systemCom, DescriptorUuids.clientConfig);
                for (UUID uuid : OhqBleDevice.this.readUuids) {
                    OhqBleDevice.this.bleDevice.addTargetCharacteristic(GattServiceUuids.wlService, uuid, DescriptorUuids.clientConfig);
                }
                for (UUID uuid : OhqBleDevice.this.writeUuids) {
                    OhqBleDevice.this.bleDevice.addTargetCharacteristic(GattServiceUuids.wlService, uuid, null);
                }
                // Modes 1 and 3 differ in the UUID sets and in this flag: only mode 3 has the
                // connection wait for pair confirmation.
                bundle.putBoolean("bleWaitPairConfirmFlag", false);
            } else if (OhqBleDevice.this.pairingMode == 3) {
                OhqBleDevice.this.readUuids = DeviceUuids.Pairing.comIn;
                OhqBleDevice.this.writeUuids = DeviceUuids.Pairing.comOut;
                OhqBleDevice.this.bleDevice.addTargetCharacteristic(GattServiceUuids.wlService, BleUuids.systemCom, DescriptorUuids.clientConfig);
                for (UUID uuid : OhqBleDevice.this.readUuids) {
                    OhqBleDevice.this.bleDevice.addTargetCharacteristic(GattServiceUuids.wlService, uuid, DescriptorUuids.clientConfig);
                }
                for (UUID uuid : OhqBleDevice.this.writeUuids) {
                    OhqBleDevice.this.bleDevice.addTargetCharacteristic(GattServiceUuids.wlService, uuid, null);
                }
                bundle.putBoolean("bleWaitPairConfirmFlag", true);
            } else {
                bundle.putBoolean("bleWaitPairConfirmFlag", false);
            }
            // Read without the `params` lock. When use-check is enabled, the connection is told
            // not to force bond removal on a disconnect timeout.
            if (OhqBleDevice.this.params.getBoolean("ohqUseCheckFlag")) {
                bundle.putBoolean("bleForcedRemovebondForDisconnectTimeout", false);
            }
            // The parameters are pushed before `connect` so the connection uses them for this
            // attempt.
            OhqBleDevice.this.bleDevice.setDeviceParameter(bundle);
            BaseValue result = OhqBleDevice.this.bleDevice.connect(connectType, connectOption);
            // A connect call that fails at once is turned into a posted `EVT_CONNECT_FAILED`. That
            // event takes `CONNECTING` through `storeResultAction` to the junction and then to
            // `DISCONNECTED`.
            if (!result.isZero()) {
                OhqBleDevice.this.dispatchEvent("EVT_CONNECT_FAILED", new Object[]{result});
            }
        }
    };
    /**
     * Handles `CMD_CONNECT_CANCEL` in `CONNECTING` and `CONNECTED` without changing state. The
     * states change later, when the connection reports disconnecting and disconnected.
     */
    private Action cancelConnectAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{BaseValue.class}, args)) {
                return;
            }
            BaseValue reason = (BaseValue) args[0];
            OhqBleDevice.this.bleDevice.cancelConnect(reason);
        }
    };
    /**
     * Internal transition of `SETTING_WL`. While use-check is on, any notification on block-com-in
     * 1 to 4 arriving during setting counts as interference and cancels the connection with status
     * 25.
     */
    private Action otherAppDisconnectAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.statistics.interferenceCount += 1L;
            BaseValue reason = CommandLowFactory.create(25);
            OhqBleDevice.this.bleDevice.cancelConnect(reason);
        }
    };
    /**
     * Runs in `WLP_MODE` when `isInterference` holds. It always increments the interference count.
     * The connection is cancelled with status 25 only when the value on block-com-in 1 is not a
     * reply header.
     */
    private Action checkInterferenceAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.statistics.interferenceCount += 1L;
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            if (characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn1.toString()) != 0 || !OhqPacket.isReplyHeader(value)) {
                BaseValue reason = CommandLowFactory.create(25);
                OhqBleDevice.this.bleDevice.cancelConnect(reason);
            }
        }
    };
    /**
     * Entry action of `CHANGE_MTU`, which is reached only when `ohqMtuSize` differs from 20. The
     * `EVT_ON_MTU_CHANGED` reply moves on to the priority step through `updateBlockLengthAction`.
     */
    private Action changeMtuAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            int mtu = OhqBleDevice.this.params.getInt("ohqMtuSize");
            OhqBleDevice.this.bleDevice.requestMtu(mtu);
        }
    };
    /**
     * Requests connection priority 1. The state's untriggered transition goes straight on to
     * enabling block-com-in 1 without waiting for a result.
     */
    private Action changeConnectionPriorityAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.requestConnectPriority(1);
        }
    };
    /**
     * Accepts the reported MTU only when the result is success and the value is above 3. For
     * example, MTU 185 with status 0 sets `blockSize` and the recorded MTU to 185. A failure or a
     * value of 3 or less keeps the current `blockSize`.
     */
    private Action updateBlockLengthAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{Integer.class, BaseValue.class}, args)) {
                return;
            }
            int mtu = (Integer) args[0];
            BaseValue result = (BaseValue) args[1];
            if (result.isZero() && 3 < mtu) {
                OhqBleDevice.this.blockSize = mtu;
                OhqBleDevice.this.statistics.wlCommand.mtu = mtu;
            } else {
                OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "updateBlockLength", DebugLog.LogKind.MESSAGE, "error onMtuChanged:", result);
            }
        }
    };
    /**
     * Activity of `SETTING_WL`. It sleeps for `ohqWaitWakeupDeviceTime`, 500 by default, and holds
     * the `params` lock for the whole sleep.
     */
    private TimedAction waitWakeupActivity = new TimedAction() {
        @Override
        public final void run(TimedAction.Control control, Object event, Object... args) {
            synchronized (OhqBleDevice.this.params) {
                control.sleep(OhqBleDevice.this.params.getInt("ohqWaitWakeupDeviceTime"));
            }
        }
    };
    /**
     * Activity of `READING_DEVICE_NAME`. When the device-name characteristic exists but has no
     * cached value, it reads it and then sleeps 3000. The reply (`EVT_ON_CHARACTERISTIC_CHANGED`
     * passing `isDeviceName`) or the untriggered transition then leads to `END_CONNECTING`. A
     * missing characteristic or an already cached value returns at once.
     */
    private TimedAction readDeviceNameActivity = new TimedAction() {
        @Override
        public final void run(TimedAction.Control control, Object event, Object... args) {
            BleDeviceConnection device = OhqBleDevice.this.bleDevice;
            UUID service = GattServiceUuids.genericAccessService;
            UUID characteristicUuid = BleUuids.deviceName;
            GattCharacteristic characteristic = device.findCharacteristic(service, characteristicUuid);
            if (characteristic == null) {
                return;
            }
            if (characteristic.getValue() != null) {
                return;
            }
            OhqBleDevice.this.bleDevice.readCharacteristicByUuid(service, characteristicUuid);
            control.sleep(3000L);
        }
    };
    /**
     * Entry actions of the setting states below each switch on notifications for one
     * characteristic. The state advances only on an `EVT_ON_SET_NOTIFICATION` whose result is
     * success. A failed result leaves it waiting until `TIMEOUT_SETTING_WL` cancels the
     * connection.
     */
    private Action enableBlockCom1Action = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.setNotificationByUuid(GattServiceUuids.wlService, BleUuids.blockComIn1, true);
        }
    };
    private Action enableBlockCom2Action = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.setNotificationByUuid(GattServiceUuids.wlService, BleUuids.blockComIn2, true);
        }
    };
    private Action enableBlockCom3Action = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.setNotificationByUuid(GattServiceUuids.wlService, BleUuids.blockComIn3, true);
        }
    };
    private Action enableBlockCom4Action = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.setNotificationByUuid(GattServiceUuids.wlService, BleUuids.blockComIn4, true);
        }
    };
    private Action enableStreamComAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.setNotificationByUuid(GattServiceUuids.wlService, BleUuids.streamCom, true);
        }
    };
    private Action enableSystemComAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.setNotificationByUuid(GattServiceUuids.wlService, BleUuids.systemCom, true);
        }
    };
    /**
     * Runs after the user has been confirmed, so system-com notifications are switched off again
     * before block-com-in 2 to 4 are enabled.
     */
    private Action disableSystemComAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.setNotificationByUuid(GattServiceUuids.wlService, BleUuids.systemCom, false);
        }
    };
    /**
     * Exit action of `READING_DEVICE_NAME`. It renames the device alias to the cached device-name
     * value, decoded as UTF-8. This happens only when the connection's device name is null or
     * still equals `getName`, ignoring case, so an alias changed earlier is kept.
     */
    private Action changeAliasNameAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            GattCharacteristic characteristic = OhqBleDevice.this.bleDevice.findCharacteristic(GattServiceUuids.genericAccessService, BleUuids.deviceName);
            if (characteristic == null) {
                OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "changeAliasName", DebugLog.LogKind.MESSAGE, "characteristic is null");
                return;
            }
            byte[] value = characteristic.getValue();
            if (value != null && value.length != 0) {
                String alias = OhqBleDevice.this.bleDevice.getDeviceName();
                if (alias != null && !alias.equalsIgnoreCase(OhqBleDevice.this.bleDevice.getName())) {
                    OhqLog.logTagged(OhqBleDevice.this.logPrefix, "changeAliasName", DebugLog.LogKind.MESSAGE, "alias is already changed");
                } else {
                    try {
                        OhqBleDevice.this.bleDevice.setAlias(new String(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "changeAliasName", DebugLog.LogKind.MESSAGE, e.getMessage());
                        OhqBleDevice.this.bleDevice.setAlias(new String(value, Charset.defaultCharset()));
                    }
                    OhqLog.logTagged(OhqBleDevice.this.logPrefix, "changeAliasName", DebugLog.LogKind.MESSAGE, "changed alias ");
                }
                return;
            }
            OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "changeAliasName", DebugLog.LogKind.MESSAGE, "characteristic value is null or empty");
        }
    };
    /**
     * Entry action of `CONFIRM_WL_USER`. It also runs on every encryption reply, so each reply
     * restarts the attempt count for the encryption step.
     */
    private Action resetRetryCountAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.retryCount = 0;
        }
    };
    /**
     * Activity of `CONFIRMING_ENCRYPTION`, restarted by the `TIMEOUT_SYSTEM_COM` self-transition.
     * Each run writes a 17-byte frame with first byte 2 to system-com with write type 1 and counts
     * the attempt. With the default limit of 3, runs at counts 0, 1 and 2 write, and the fourth
     * run cancels with status 20.
     */
    private TimedAction confirmEncryptionActivity = new TimedAction() {
        @Override
        public final void run(TimedAction.Control control, Object event, Object... args) {
            int retryLimit;
            synchronized (OhqBleDevice.this.params) {
                retryLimit = OhqBleDevice.this.params.getInt("bleSystemCommunicationRetryCount");
            }
            if (OhqBleDevice.this.retryCount < retryLimit) {
                byte[] command = {2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                BaseValue result = OhqBleDevice.this.bleDevice.writeCharacteristicByUuid(GattServiceUuids.wlService, BleUuids.systemCom, command, 1);
                OhqBleDevice.this.retryCount++;
                // A write that is refused immediately cancels the whole connection with that
                // result instead of waiting for a retry.
                if (!result.isZero()) {
                    OhqBleDevice.this.bleDevice.cancelConnect(result);
                }
            } else {
                OhqBleDevice.this.bleDevice.cancelConnect(FeatureFlagFactory.create(20));
            }
        }
    };
    /**
     * Activity of `REGISTERING_USER`. It builds a 17-byte frame with first byte 0 followed by
     * `userKey` and writes it to system-com. The count rules match the encryption step: with the
     * default limit of 3, the fourth run cancels with status 20.
     */
    private TimedAction registerUserActivity = new TimedAction() {
        @Override
        public final void run(TimedAction.Control control, Object event, Object... args) {
            int retryLimit;
            synchronized (OhqBleDevice.this.params) {
                retryLimit = OhqBleDevice.this.params.getInt("bleSystemCommunicationRetryCount");
            }
            if (OhqBleDevice.this.retryCount < retryLimit) {
                byte[] command = new byte[17];
                command[0] = 0;
                System.arraycopy(OhqBleDevice.this.userKey, 0, command, 1, OhqBleDevice.this.userKey.length);
                // Only the first attempt waits for `ohqUserRegistrationDelayTime` (50 by default,
                // also 50 if missing). If the state is left during that wait, nothing is written.
                if (OhqBleDevice.this.retryCount == 0) {
                    control.sleep(OhqBleDevice.defaultParams.getInt("ohqUserRegistrationDelayTime", 50));
                    if (control.isCancelled()) {
                        return;
                    }
                }
                BaseValue result = OhqBleDevice.this.bleDevice.writeCharacteristicByUuid(GattServiceUuids.wlService, BleUuids.systemCom, command, 1);
                OhqBleDevice.this.retryCount++;
                if (!result.isZero()) {
                    OhqBleDevice.this.bleDevice.cancelConnect(result);
                }
            } else {
                OhqBleDevice.this.bleDevice.cancelConnect(FeatureFlagFactory.create(20));
            }
        }
    };
    /**
     * Transition action taken when `isRegistered` fails. With a successful result and at least 2
     * bytes, status byte 1 becomes code 9, 2 becomes 10, 4 becomes 13 and anything else 15. For
     * example, a reply with status byte 2 cancels with code 10. A failed result is passed on
     * unchanged, and missing or short data cancels with status 11.
     */
    private Action cancelByRegisterFailedAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                // Arguments that do not match still cancel the connection, with status 11, so a
                // failed registration never leaves the session open.
                OhqBleDevice.this.bleDevice.cancelConnect(CommandLowFactory.create(11));
                return;
            }
            byte[] value = (byte[]) args[1];
            BaseValue result = (BaseValue) args[2];
            if (result != null && value != null && value.length > 1) {
                if (result.isZero()) {
                    byte status = value[1];
                    int errorCode;
                    if (status == 1) {
                        OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "cancelByRegisterFailed", DebugLog.LogKind.MESSAGE, "Failure By Com mode");
                        errorCode = 9;
                    } else if (status == 2) {
                        OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "cancelByRegisterFailed", DebugLog.LogKind.MESSAGE, "Failure By HardWare");
                        errorCode = 10;
                    } else if (status == 4) {
                        OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "cancelByRegisterFailed", DebugLog.LogKind.MESSAGE, "Failure By Encryption Unfinished");
                        errorCode = 13;
                    } else {
                        OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "cancelByRegisterFailed", DebugLog.LogKind.MESSAGE, "Failure By Other : ", ByteUtils.bytesToHex(value));
                        errorCode = 15;
                    }
                    result = FeatureFlagFactory.create(errorCode);
                }
            } else {
                result = CommandLowFactory.create(11);
            }
            OhqBleDevice.this.bleDevice.cancelConnect(result);
        }
    };
    /**
     * Activity of `AUTHENTICATING_USER`. It works like registration but with first byte 1 and
     * `ohqUserAuthenticationDelayTime` before the first attempt. The same retry limit applies,
     * after which it cancels with status 20.
     */
    private TimedAction authenticateUserActivity = new TimedAction() {
        @Override
        public final void run(TimedAction.Control control, Object event, Object... args) {
            int retryLimit;
            synchronized (OhqBleDevice.this.params) {
                retryLimit = OhqBleDevice.this.params.getInt("bleSystemCommunicationRetryCount");
            }
            if (OhqBleDevice.this.retryCount < retryLimit) {
                byte[] command = new byte[17];
                command[0] = 1;
                System.arraycopy(OhqBleDevice.this.userKey, 0, command, 1, OhqBleDevice.this.userKey.length);
                if (OhqBleDevice.this.retryCount == 0) {
                    control.sleep(OhqBleDevice.defaultParams.getInt("ohqUserAuthenticationDelayTime", 50));
                    if (control.isCancelled()) {
                        return;
                    }
                }
                BaseValue result = OhqBleDevice.this.bleDevice.writeCharacteristicByUuid(GattServiceUuids.wlService, BleUuids.systemCom, command, 1);
                OhqBleDevice.this.retryCount++;
                if (!result.isZero()) {
                    OhqBleDevice.this.bleDevice.cancelConnect(result);
                }
            } else {
                OhqBleDevice.this.bleDevice.cancelConnect(FeatureFlagFactory.create(20));
            }
        }
    };
    /**
     * Transition action taken when `isAuthenticated` fails. Status byte 1 becomes code 8, 3
     * becomes 10, 4 becomes 13 and anything else 15. A failed result is passed on unchanged, and
     * short or mismatched data gives status 11.
     */
    private Action cancelByAuthenticateFailedAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                OhqBleDevice.this.bleDevice.cancelConnect(CommandLowFactory.create(11));
                return;
            }
            byte[] value = (byte[]) args[1];
            BaseValue result = (BaseValue) args[2];
            if (result != null && value != null && value.length > 1) {
                if (result.isZero()) {
                    byte status = value[1];
                    int errorCode;
                    if (status == 1) {
                        OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "cancelByAuthenticateFailed", DebugLog.LogKind.MESSAGE, "Failure By Registration");
                        errorCode = 8;
                    } else if (status == 3) {
                        OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "cancelByAuthenticateFailed", DebugLog.LogKind.MESSAGE, "Failure By HardWare");
                        errorCode = 10;
                    } else if (status == 4) {
                        OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "cancelByAuthenticateFailed", DebugLog.LogKind.MESSAGE, "Failure By Encryption Unfinished");
                        errorCode = 13;
                    } else {
                        OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "cancelByAuthenticateFailed", DebugLog.LogKind.MESSAGE, "Failure By Other : " + ByteUtils.bytesToHex(value));
                        errorCode = 15;
                    }
                    result = FeatureFlagFactory.create(errorCode);
                }
            } else {
                result = CommandLowFactory.create(11);
            }
            OhqBleDevice.this.bleDevice.cancelConnect(result);
        }
    };
    /**
     * Runs when `TIMEOUT_SETTING_WL` fires after `bleCommunicationPreparationTimeOut` (60 by
     * default, scaled by 1000). The transition has no target, so the state only changes once the
     * cancel leads to a disconnect.
     */
    private Action settingTimeoutAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.bleDevice.cancelConnect(FeatureFlagFactory.create(19));
        }
    };
    /**
     * Runs on `TIMEOUT_WL_COMMAND_SENDING` before `retryWlCommandBranch` decides between resending
     * and reporting a timeout.
     */
    private Action countWlTimeoutAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.statistics.wlCommand.timeoutCount += 1L;
        }
    };
    /**
     * Pass-through read in `STP_MODE`. Only a request refused immediately is reported here, with a
     * null value. A successful read arrives later as `EVT_ON_DESCRIPTOR_CHANGED`, and
     * `onDescriptorChangedAction` reports it through the same `onDescriptorRead` callback.
     */
    private Action readDescriptorAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattDescriptor.class}, args)) {
                return;
            }
            final GattDescriptor descriptor = (GattDescriptor) args[0];
            final BaseValue result = OhqBleDevice.this.bleDevice.readDescriptor(descriptor);
            if (!result.isZero()) {
                OhqBleDevice.this.callbackHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (OhqBleDevice.this.resultCallbackLock) {
                            if (OhqBleDevice.this.resultCallback != null) {
                                OhqBleDevice.this.resultCallback.onDescriptorRead(descriptor, null, result);
                            }
                        }
                    }
                });
            }
        }
    };
    private Action onDescriptorChangedAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattDescriptor.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            final GattDescriptor descriptor = (GattDescriptor) args[0];
            final byte[] value = (byte[]) args[1];
            final BaseValue result = (BaseValue) args[2];
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.resultCallbackLock) {
                        if (OhqBleDevice.this.resultCallback != null) {
                            OhqBleDevice.this.resultCallback.onDescriptorRead(descriptor, value, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * Pass-through descriptor write. A write refused immediately is reported through
     * `onNotifyChanged`, the same callback `onDescriptorWrittenAction` uses for the later
     * completion.
     */
    private Action writeDescriptorAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattDescriptor.class, byte[].class}, args)) {
                return;
            }
            final GattDescriptor descriptor = (GattDescriptor) args[0];
            byte[] value = (byte[]) args[1];
            final BaseValue result = OhqBleDevice.this.bleDevice.writeDescriptor(descriptor, value);
            if (!result.isZero()) {
                OhqBleDevice.this.callbackHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (OhqBleDevice.this.resultCallbackLock) {
                            if (OhqBleDevice.this.resultCallback != null) {
                                OhqBleDevice.this.resultCallback.onNotifyChanged(descriptor, result);
                            }
                        }
                    }
                });
            }
        }
    };
    private Action onDescriptorWrittenAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattDescriptor.class, BaseValue.class}, args)) {
                return;
            }
            final GattDescriptor descriptor = (GattDescriptor) args[0];
            final BaseValue result = (BaseValue) args[1];
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.resultCallbackLock) {
                        if (OhqBleDevice.this.resultCallback != null) {
                            OhqBleDevice.this.resultCallback.onNotifyChanged(descriptor, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * Pass-through characteristic read. As with descriptors, only an immediate failure is reported
     * here, and the value arrives later through `onCharacteristicChangedAction`.
     */
    private Action readCharacteristicAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class}, args)) {
                return;
            }
            final GattCharacteristic characteristic = (GattCharacteristic) args[0];
            final BaseValue result = OhqBleDevice.this.bleDevice.readCharacteristic(characteristic);
            if (!result.isZero()) {
                OhqBleDevice.this.callbackHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (OhqBleDevice.this.resultCallbackLock) {
                            if (OhqBleDevice.this.resultCallback != null) {
                                OhqBleDevice.this.resultCallback.onCharacteristicRead(characteristic, null, result);
                            }
                        }
                    }
                });
            }
        }
    };
    /**
     * Forwards a read or notified value to `resultCallback`. It is used in `STP_MODE`, and while
     * getting device details outside WL mode.
     */
    private Action onCharacteristicChangedAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            final GattCharacteristic characteristic = (GattCharacteristic) args[0];
            final byte[] value = (byte[]) args[1];
            final BaseValue result = (BaseValue) args[2];
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.resultCallbackLock) {
                        if (OhqBleDevice.this.resultCallback != null) {
                            OhqBleDevice.this.resultCallback.onCharacteristicRead(characteristic, value, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * Pass-through write with the caller's write type. An immediate failure is reported through
     * `onCharacteristicWrite`, as the later completion is.
     */
    private Action writeCharacteristicAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, Integer.class}, args)) {
                return;
            }
            final GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            int writeType = (Integer) args[2];
            final BaseValue result = OhqBleDevice.this.bleDevice.writeCharacteristic(characteristic, value, writeType);
            if (!result.isZero()) {
                OhqBleDevice.this.callbackHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (OhqBleDevice.this.resultCallbackLock) {
                            if (OhqBleDevice.this.resultCallback != null) {
                                OhqBleDevice.this.resultCallback.onCharacteristicWrite(characteristic, result);
                            }
                        }
                    }
                });
            }
        }
    };
    private Action onCharacteristicWrittenAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, BaseValue.class}, args)) {
                return;
            }
            final GattCharacteristic characteristic = (GattCharacteristic) args[0];
            final BaseValue result = (BaseValue) args[1];
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.resultCallbackLock) {
                        if (OhqBleDevice.this.resultCallback != null) {
                            OhqBleDevice.this.resultCallback.onCharacteristicWrite(characteristic, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * Pass-through notification toggle. An immediate failure is reported here, and a later
     * `EVT_ON_SET_NOTIFICATION` goes through `onNotificationSetAction`.
     */
    private Action setNotificationAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, Boolean.class}, args)) {
                return;
            }
            final GattCharacteristic characteristic = (GattCharacteristic) args[0];
            Boolean enable = (Boolean) args[1];
            final BaseValue result = OhqBleDevice.this.bleDevice.setNotification(characteristic, enable);
            if (!result.isZero()) {
                OhqBleDevice.this.callbackHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        synchronized (OhqBleDevice.this.resultCallbackLock) {
                            if (OhqBleDevice.this.resultCallback != null) {
                                OhqBleDevice.this.resultCallback.onNotificationSet(characteristic, result);
                            }
                        }
                    }
                });
            }
        }
    };
    private Action onNotificationSetAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, BaseValue.class}, args)) {
                return;
            }
            final GattCharacteristic characteristic = (GattCharacteristic) args[0];
            final BaseValue result = (BaseValue) args[1];
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.resultCallbackLock) {
                        if (OhqBleDevice.this.resultCallback != null) {
                            OhqBleDevice.this.resultCallback.onNotificationSet(characteristic, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * In `WLP_MODE`, notifications on stream-com go to `useCheckCallback` if one is set. Only the
     * value and result are passed on.
     */
    private Action onStreamDataAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            final byte[] value = (byte[]) args[1];
            final BaseValue result = (BaseValue) args[2];
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.useCheckCallbackLock) {
                        if (OhqBleDevice.this.useCheckCallback != null) {
                            OhqBleDevice.this.useCheckCallback.onDataReceived(value, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * One of three entry actions of `WAIT_WL_COMMAND`. `setWlCommandState` ignores a null packet,
     * so this marks sequence 0 only while a packet is still held.
     */
    private Action waitWlCommandEntryAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.setWlCommandState(0);
        }
    };
    /**
     * Runs on every entry to `WAIT_WL_COMMAND`. Callback actions therefore copy `currentWlCommand`
     * into a local before posting, because the field is cleared here.
     */
    private Action clearWlCommandAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.currentWlCommand = null;
            OhqBleDevice.this.wlCommandCount = 0;
            OhqBleDevice.this.outBlocks.clear();
            OhqBleDevice.this.inBlocks.clear();
        }
    };
    private Action clearSysCommandAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.currentSysCommand = null;
            OhqBleDevice.this.retryCount = 0;
        }
    };
    /**
     * Handled only in `WLP_MODE`. The packet waits in the queue until `WAIT_WL_COMMAND` takes it
     * through `hasWlCommand`.
     */
    private Action addWlCommandAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{OhqPacket.class}, args)) {
                return;
            }
            OhqBleDevice.this.wlCommandQueue.add((OhqPacket) args[0]);
        }
    };
    private Action clearCommandListAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.wlCommandQueue.clear();
            OhqBleDevice.this.sysCommandQueue.clear();
        }
    };
    private Action addSysCommandAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{OhqCommand.class}, args)) {
                return;
            }
            OhqBleDevice.this.sysCommandQueue.add((OhqCommand) args[0]);
        }
    };
    /**
     * Transition action from `WAIT_WL_COMMAND` into `WL_COMMAND_SENDING`. It takes the head of the
     * queue, marks it as sequence 1, splits its request into `outBlocks` and counts one request.
     * The request's first byte must not exceed its array length, or `arraycopy` throws.
     */
    private Action prepareWlCommandAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.currentWlCommand = OhqBleDevice.this.wlCommandQueue.remove(0);
            if (OhqBleDevice.this.currentWlCommand == null) {
                return;
            }
            OhqBleDevice.this.setWlCommandState(1);
            byte[] request = OhqBleDevice.this.currentWlCommand.getRequest();
            // The first byte holds the frame length; split the frame into blocks of blockSize.
            int remaining = request[0] & 0xff;
            int index = 0;
            // For example, with a frame length of 40 and a `blockSize` of 16, the loop stores
            // blocks of 16, 16 and 8 bytes under `writeUuids[0]` to `[2]`.
            while (remaining != 0) {
                int length = remaining < OhqBleDevice.this.blockSize ? remaining : OhqBleDevice.this.blockSize;
                byte[] block = new byte[length];
                System.arraycopy(request, OhqBleDevice.this.blockSize * index, block, 0, length);
                remaining -= length;
                OhqBleDevice.this.outBlocks.put(OhqBleDevice.this.writeUuids[index], block);
                index++;
            }
            OhqBleDevice.this.statistics.wlCommand.requestCount += 1L;
        }
    };
    /**
     * Entry action of `WL_COMMAND_SENDING`, both for the first send and for each retry. It
     * restarts at block 0 and counts the attempt. `outBlocks` is kept from
     * `prepareWlCommandAction`, so a retry resends the same blocks.
     */
    private Action startWlSendingAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.blockIndex = 0;
            OhqBleDevice.this.wlCommandCount++;
        }
    };
    /**
     * Entry action of `WRITING_COM_OUT`. Each successful write completion re-enters the state and
     * writes the next block. The last block uses write type 1 and earlier ones use 2. For example,
     * with 3 blocks it writes indexes 0, 1 and 2. On the re-entry at index 3 nothing is found and
     * the packet is marked as sequence 2 while the response is awaited.
     */
    private Action writeComOutAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            byte[] block;
            if (OhqBleDevice.this.blockIndex < OhqBleDevice.this.readUuids.length && (block = OhqBleDevice.this.outBlocks.get(OhqBleDevice.this.writeUuids[OhqBleDevice.this.blockIndex])) != null) {
                if (OhqBleDevice.this.blockIndex == OhqBleDevice.this.outBlocks.size() - 1) {
                    OhqBleDevice.this.bleDevice.writeCharacteristicByUuid(GattServiceUuids.wlService, OhqBleDevice.this.writeUuids[OhqBleDevice.this.blockIndex], block, 1);
                } else {
                    OhqBleDevice.this.bleDevice.writeCharacteristicByUuid(GattServiceUuids.wlService, OhqBleDevice.this.writeUuids[OhqBleDevice.this.blockIndex], block, 2);
                }
                OhqBleDevice.this.blockIndex++;
            } else {
                OhqBleDevice.this.setWlCommandState(2);
            }
        }
    };
    /**
     * Entry action of `WL_COMMAND_RECEIVING`. The transition into it has already stored the
     * notified block. If that block was not the first one, the first block is read explicitly,
     * because its length byte drives all later checks.
     */
    private Action startReceivingAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[0]) == null) {
                OhqBleDevice.this.bleDevice.readCharacteristicByUuid(GattServiceUuids.wlService, OhqBleDevice.this.readUuids[0]);
            }
        }
    };
    /**
     * Entry action of `READING_MISS_COM_IN`, reached on a receive timeout or when
     * `isReadCompleted` fails. It counts one response loss and re-reads only the first missing
     * block. That block's notification returns to `readCompletedBranch`, which repeats this until
     * all blocks are present.
     */
    private Action readMissComInAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.statistics.wlCommand.responseLossCount += 1L;
            for (int i = 0; i < OhqBleDevice.this.readUuids.length; i++) {
                if (OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[i]) == null) {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "readMissComIn", DebugLog.LogKind.MESSAGE, "re-read miss blockComIn[", i, "]");
                    OhqBleDevice.this.bleDevice.readCharacteristicByUuid(GattServiceUuids.wlService, OhqBleDevice.this.readUuids[i]);
                    break;
                }
            }
        }
    };
    /**
     * Marks the packet as sequence 3 even when the arguments are null. It then stores the value
     * under the UUID it came from, so blocks may arrive in any order.
     */
    private Action storeBlockAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            OhqBleDevice.this.setWlCommandState(3);
            if (characteristic != null && value != null) {
                OhqBleDevice.this.inBlocks.put(characteristic.getCharacteristic().getUuid(), value);
            } else {
                OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "storeBlock", DebugLog.LogKind.MESSAGE, "read miss");
            }
        }
    };
    /**
     * Entry action of `CHANGE_MTU_DEFAULT`, reached when fewer bytes arrived than the first block
     * announced. `blockSize` becomes the first block's length, with a floor of 16. For example, a
     * 20-byte first block gives 20 and a 10-byte block gives 16. The next command is then split to
     * what the device actually sends.
     */
    private Action changeMtuDefaultAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            byte[] firstBlock = OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[0]);
            int newSize = 16;
            if (firstBlock != null) {
                newSize = Math.max(firstBlock.length, 16);
            }
            OhqBleDevice.this.blockSize = newSize;
        }
    };
    /**
     * Transition action when `checkResponseLength` holds. It joins the blocks in `readUuids` order
     * up to the announced frame length, checks the checksum, and lets the packet accept the frame.
     * The status becomes 4 for a size or length problem, 2 for a bad checksum and 26 when the
     * packet rejects the frame.
     */
    private Action callbackWlResponseAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.statistics.wlCommand.responseCount += 1L;
            BaseValue result = CommandLowFactory.create(0);
            byte[] firstBlock = OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[0]);
            byte[] response = null;
            if (firstBlock != null && firstBlock.length != 0) {
                int frameLength = ByteUtils.readUnsigned8(firstBlock[0]);
                byte[] buffer = new byte[OhqBleDevice.this.getMaxWlCommandLength()];
                int index = 0;
                int received = 0;
                while (index < OhqBleDevice.this.readUuids.length) {
                    byte[] block = OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[index]);
                    if (block == null) {
                        break;
                    }
                    // For example, with a frame length of 40 and three 16-byte blocks, the copies
                    // are 16, 16 and 8 bytes. An extra block after the frame gives a negative
                    // length and a buffer too small for the blocks makes `arraycopy` throw, and
                    // both end in status 4.
                    int length = frameLength - received;
                    try {
                        if (length >= block.length) {
                            length = block.length;
                        }
                        System.arraycopy(block, 0, buffer, received, length);
                    } catch (Exception e) {
                        OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "callbackWLResponse", DebugLog.LogKind.MESSAGE, "command size error ", e.getMessage());
                        result = CommandLowFactory.create(4);
                        buffer = null;
                        break;
                    }
                    received += block.length;
                    index++;
                }
                if (buffer != null) {
                    // `received` counts whole blocks, so the frame is cut to the announced length.
                    // A frame that still comes out shorter than announced gives status 4.
                    byte[] frame = Arrays.copyOfRange(buffer, 0, Math.min(frameLength, received));
                    if (frame.length != frameLength) {
                        OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "callbackWLResponse", DebugLog.LogKind.MESSAGE, "frame length check error");
                        result = CommandLowFactory.create(4);
                    } else {
                        response = frame;
                    }
                }
            } else {
                OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "callbackWLResponse", DebugLog.LogKind.MESSAGE, "Data Error");
                result = CommandLowFactory.create(4);
            }
            if (response != null) {
                if (!OhqPacket.verifyChecksum(response)) {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "callbackWLResponse", DebugLog.LogKind.MESSAGE, "wlCommand bcc check error");
                    result = CommandLowFactory.create(2);
                } else if (!OhqBleDevice.this.currentWlCommand.acceptResponse(response)) {
                    result = CommandLowFactory.create(26);
                }
            }
            // Any error drops every queued WL and system command, so the client has to send them
            // again.
            if (!result.isZero()) {
                OhqBleDevice.this.wlCommandQueue.clear();
                OhqBleDevice.this.sysCommandQueue.clear();
            }
            // The packet and result are copied into final locals because entering
            // `WAIT_WL_COMMAND` clears `currentWlCommand` before the posted runnable runs.
            final OhqPacket packet = OhqBleDevice.this.currentWlCommand;
            final BaseValue packetResult = result;
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.wlCommandCallbackLock) {
                        if (OhqBleDevice.this.wlCommandCallback != null) {
                            OhqBleDevice.this.wlCommandCallback.onWlCommandResult(packet, packetResult);
                        }
                    }
                }
            });
        }
    };
    /**
     * Transition action when `canRetryWlCommand` fails after a send timeout. It clears both queues
     * and reports status 9 for the packet.
     */
    private Action callbackWlTimeoutAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqLog.logTagged(OhqBleDevice.this.logPrefix, "callbackWLTimeout", DebugLog.LogKind.MESSAGE, "WL command send timeout.");
            OhqBleDevice.this.wlCommandQueue.clear();
            OhqBleDevice.this.sysCommandQueue.clear();
            final OhqPacket packet = OhqBleDevice.this.currentWlCommand;
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.wlCommandCallbackLock) {
                        if (OhqBleDevice.this.wlCommandCallback != null) {
                            OhqBleDevice.this.wlCommandCallback.onWlCommandResult(packet, CommandLowFactory.create(9));
                        }
                    }
                }
            });
        }
    };
    /**
     * Handles a write completion in `WL_COMMAND_SENDING` that the inner success transition does
     * not take. On matching arguments it clears both queues and reports the write result. With
     * arguments that do not match it only logs, but the transition still returns to
     * `WAIT_WL_COMMAND`.
     */
    private Action callbackWlFailAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqLog.logTagged(OhqBleDevice.this.logPrefix, "callbackWLFail", DebugLog.LogKind.MESSAGE, "WL command send fail.");
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, BaseValue.class}, args)) {
                return;
            }
            OhqBleDevice.this.wlCommandQueue.clear();
            OhqBleDevice.this.sysCommandQueue.clear();
            final BaseValue result = (BaseValue) args[1];
            final OhqPacket packet = OhqBleDevice.this.currentWlCommand;
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.wlCommandCallbackLock) {
                        if (OhqBleDevice.this.wlCommandCallback != null) {
                            OhqBleDevice.this.wlCommandCallback.onWlCommandResult(packet, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * Follows `CHANGE_MTU_DEFAULT`. It clears both queues and reports status 27 for the packet
     * whose response came up short.
     */
    private Action callbackWlBlockSizeChangedAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqLog.logTagged(OhqBleDevice.this.logPrefix, "callbackWLBlockSizeChanged", DebugLog.LogKind.MESSAGE, "WLBlockSize was changed default.");
            OhqBleDevice.this.wlCommandQueue.clear();
            OhqBleDevice.this.sysCommandQueue.clear();
            final OhqPacket packet = OhqBleDevice.this.currentWlCommand;
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.wlCommandCallbackLock) {
                        if (OhqBleDevice.this.wlCommandCallback != null) {
                            OhqBleDevice.this.wlCommandCallback.onWlCommandResult(packet, CommandLowFactory.create(27));
                        }
                    }
                }
            });
        }
    };
    /**
     * Transition action from `WAIT_WL_COMMAND` into `CHECKING_SYS_COM` when `hasSysCommand` holds.
     * It takes the head of the system queue.
     */
    private Action prepareSysCommandAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.currentSysCommand = OhqBleDevice.this.sysCommandQueue.remove(0);
        }
    };
    /**
     * Activity of `CHECKING_SYS_COM`. When system-com notifications are off (descriptor value null
     * or equal to the disable value), it enables them and sleeps in 1000 steps until the state is
     * left, normally on a successful `EVT_ON_SET_NOTIFICATION`. When they are already on, or the
     * descriptor is missing, it returns at once.
     */
    private TimedAction checkSysComActivity = new TimedAction() {
        @Override
        public final void run(TimedAction.Control control, Object event, Object... args) {
            BleDeviceConnection device = OhqBleDevice.this.bleDevice;
            UUID service = GattServiceUuids.wlService;
            UUID characteristicUuid = BleUuids.systemCom;
            GattDescriptor descriptor = device.findDescriptor(service, characteristicUuid, DescriptorUuids.clientConfig);
            if (descriptor == null) {
                return;
            }
            byte[] value = descriptor.getValue();
            if (value == null || Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                OhqBleDevice.this.bleDevice.setNotificationByUuid(service, characteristicUuid, true);
                while (!control.isCancelled()) {
                    control.sleep(1000L);
                }
            }
        }
    };
    /**
     * Entry action of `SYS_COMMAND_SENDING`, also on each retry from `retrySysCommandBranch`.
     * `canRetrySysCommand` compares this count with the command's limit.
     */
    private Action sysCommandSendingAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqBleDevice.this.retryCount++;
        }
    };
    /**
     * Entry action of `WRITING_SYSTEM_COM`. It writes the command with write type 0. A write
     * refused immediately cancels the whole connection, not just this command.
     */
    private Action writeSystemComAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            byte[] request = OhqBleDevice.this.currentSysCommand.getCommandData();
            BaseValue result = OhqBleDevice.this.bleDevice.writeCharacteristicByUuid(GattServiceUuids.wlService, BleUuids.systemCom, request, 0);
            if (!result.isZero()) {
                OhqBleDevice.this.bleDevice.cancelConnect(result);
            }
        }
    };
    /**
     * Handles a system-com notification in `SYS_COMMAND_SENDING`. On success the data is stored on
     * the command. On failure both queues are cleared. In both cases the command and result are
     * reported.
     */
    private Action callbackSysResponseAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            byte[] value = (byte[]) args[1];
            final BaseValue result = (BaseValue) args[2];
            if (result.isZero()) {
                OhqBleDevice.this.currentSysCommand.setResponseData(value);
            } else {
                OhqBleDevice.this.wlCommandQueue.clear();
                OhqBleDevice.this.sysCommandQueue.clear();
            }
            final OhqCommand command = OhqBleDevice.this.currentSysCommand;
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.sysCommandCallbackLock) {
                        if (OhqBleDevice.this.sysCommandCallback != null) {
                            OhqBleDevice.this.sysCommandCallback.onSysCommandResult(command, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * Reached when the retry limit is used up after a send timeout. It clears both queues and
     * reports status 9.
     */
    private Action callbackSysTimeoutAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqLog.logTagged(OhqBleDevice.this.logPrefix, "callbackSysTimeout", DebugLog.LogKind.MESSAGE, "SYS command send timeout.");
            OhqBleDevice.this.wlCommandQueue.clear();
            OhqBleDevice.this.sysCommandQueue.clear();
            final OhqCommand command = OhqBleDevice.this.currentSysCommand;
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.sysCommandCallbackLock) {
                        if (OhqBleDevice.this.sysCommandCallback != null) {
                            OhqBleDevice.this.sysCommandCallback.onSysCommandResult(command, CommandLowFactory.create(9));
                        }
                    }
                }
            });
        }
    };
    /**
     * Handles a failed system-com write completion (`isWriteFailed`). It clears both queues and
     * reports the write's own result.
     */
    private Action callbackSysFailAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            OhqLog.logTagged(OhqBleDevice.this.logPrefix, "callbackSysFail", DebugLog.LogKind.MESSAGE, "SYS command send fail.");
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, BaseValue.class}, args)) {
                return;
            }
            OhqBleDevice.this.wlCommandQueue.clear();
            OhqBleDevice.this.sysCommandQueue.clear();
            final BaseValue result = (BaseValue) args[1];
            final OhqCommand command = OhqBleDevice.this.currentSysCommand;
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (OhqBleDevice.this.sysCommandCallbackLock) {
                        if (OhqBleDevice.this.sysCommandCallback != null) {
                            OhqBleDevice.this.sysCommandCallback.onSysCommandResult(command, result);
                        }
                    }
                }
            });
        }
    };
    /**
     * Entry action of `GET_DEVICE_DETAILS`, reached by `CMD_GET_DEVICE_DETAILS` from `STP_MODE` or
     * `WAIT_WL_COMMAND`. The caller's list is kept by reference, so that same list is emptied as
     * values arrive.
     */
    private Action startDeviceDetailsAction = new Action() {
        @Override
        @SuppressWarnings("unchecked")
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{DeviceDetailsCallback.class, ArrayList.class}, args)) {
                return;
            }
            OhqBleDevice.this.devInfoCallback = (DeviceDetailsCallback) args[0];
            OhqBleDevice.this.deviceInfoBundle = new Bundle();
            OhqBleDevice.this.deviceInfoResult = CommandLowFactory.create(0);
            OhqBleDevice.this.pendingDeviceInfoKeys = (ArrayList<String>) args[1];
        }
    };
    /**
     * Entry action of `READING_DEVICE_INFORMATION`, re-entered after each stored value. Each entry
     * reads one key in the fixed order system ID, serial number, firmware revision, model number.
     * For example, keys [model, firmware] read firmware first and then model. Once none of the
     * four remains, any other keys are cleared, which ends the loop.
     */
    private Action readDeviceInformationAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (OhqBleDevice.this.pendingDeviceInfoKeys.contains(DeviceInfoKeys.KEY_SYSTEM_ID)) {
                OhqBleDevice.this.deviceInfoResult = OhqBleDevice.this.bleDevice.readCharacteristicByUuid(GattServiceUuids.deviceInformationService, BleUuids.systemId);
            } else if (OhqBleDevice.this.pendingDeviceInfoKeys.contains(DeviceInfoKeys.KEY_SERIAL_NO)) {
                OhqBleDevice.this.deviceInfoResult = OhqBleDevice.this.bleDevice.readCharacteristicByUuid(GattServiceUuids.deviceInformationService, BleUuids.serialNumber);
            } else if (OhqBleDevice.this.pendingDeviceInfoKeys.contains(DeviceInfoKeys.KEY_FW_REV)) {
                OhqBleDevice.this.deviceInfoResult = OhqBleDevice.this.bleDevice.readCharacteristicByUuid(GattServiceUuids.deviceInformationService, BleUuids.firmwareRevision);
            } else if (!OhqBleDevice.this.pendingDeviceInfoKeys.contains(DeviceInfoKeys.KEY_MODEL_NO)) {
                OhqBleDevice.this.pendingDeviceInfoKeys.clear();
            } else {
                OhqBleDevice.this.deviceInfoResult = OhqBleDevice.this.bleDevice.readCharacteristicByUuid(GattServiceUuids.deviceInformationService, BleUuids.modelNumber);
            }
        }
    };
    /**
     * Transition action when `GET_DEVICE_DETAILS` completes, on the way back to
     * `connectModeBranch`, which returns to `WLP_MODE` or `STP_MODE` by pairing mode. Whatever was
     * collected is reported, together with the last read status.
     */
    private Action callbackDeviceDetailsAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            final Bundle details = OhqBleDevice.this.deviceInfoBundle;
            final BaseValue result = OhqBleDevice.this.deviceInfoResult;
            OhqBleDevice.this.callbackHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (OhqBleDevice.this.devInfoCallback != null) {
                        OhqBleDevice.this.devInfoCallback.onDeviceDetails(details, result);
                    }
                }
            });
        }
    };
    /**
     * Transition action for `EVT_CONNECT_FAILED` and `EVT_BLE_DISCONNECTED`. It keeps their result
     * for `finalizeAction` and the state callback.
     */
    private Action storeResultAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{BaseValue.class}, args)) {
                return;
            }
            OhqBleDevice.this.lastResult = (BaseValue) args[0];
        }
    };
    /**
     * Transition action on a device-information value. Model, serial and firmware are decoded as
     * UTF-8 and the system ID is stored as hex. The matching key is removed so the next entry
     * reads the next key. An unrecognised UUID is only logged.
     */
    private Action storeDeviceInformationAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            if (characteristic != null && value != null) {
                UUID uuid = characteristic.getCharacteristic().getUuid();
                String key;
                if (uuid.equals(BleUuids.modelNumber)) {
                    OhqBleDevice.this.deviceInfoBundle.putString(DeviceInfoKeys.KEY_MODEL_NO, ByteUtils.decodeUtf8(value));
                    key = DeviceInfoKeys.KEY_MODEL_NO;
                } else if (uuid.equals(BleUuids.serialNumber)) {
                    OhqBleDevice.this.deviceInfoBundle.putString(DeviceInfoKeys.KEY_SERIAL_NO, ByteUtils.decodeUtf8(value));
                    key = DeviceInfoKeys.KEY_SERIAL_NO;
                } else if (uuid.equals(BleUuids.firmwareRevision)) {
                    OhqBleDevice.this.deviceInfoBundle.putString(DeviceInfoKeys.KEY_FW_REV, ByteUtils.decodeUtf8(value));
                    key = DeviceInfoKeys.KEY_FW_REV;
                } else if (uuid.equals(BleUuids.systemId)) {
                    OhqBleDevice.this.deviceInfoBundle.putString(DeviceInfoKeys.KEY_SYSTEM_ID, ByteUtils.bytesToHex(value));
                    key = DeviceInfoKeys.KEY_SYSTEM_ID;
                } else {
                    key = null;
                }
                if (key != null) {
                    OhqLog.logTagged(OhqBleDevice.this.logPrefix, "storeDeviceInformation", DebugLog.LogKind.MESSAGE, "got ", key, " : ", ByteUtils.bytesToHex(value));
                    OhqBleDevice.this.pendingDeviceInfoKeys.remove(key);
                } else {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "storeDeviceInformation", DebugLog.LogKind.MESSAGE, "ignore ", uuid);
                }
            }
        }
    };
    /**
     * Entry action of `USE_CHECKING`, repeated every 1000 by the self-transition.
     * `nextInt(1048575)` is below 2^20, so the first of the three big-endian bytes is at most
     * 0x0F, which matches the low-nibble comparison in `isUseCheckResponse`. Each repeat sends a
     * new random value.
     */
    private Action sendUseCheckCommandAction = new Action() {
        @Override
        public final void perform(Object event, Object... args) {
            byte[] random = ByteUtils.longToBytes(OhqBleDevice.createRandom().nextInt(1048575), ByteUtils.ByteOrder.BIG_ENDIAN, 3);
            if (random == null) {
                OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "sendUseCheckCommand", DebugLog.LogKind.END, "Failed to create an array containing random numbers");
                return;
            }
            byte[] command = OhqPacket.buildAckFrame(random);
            OhqBleDevice.this.bleDevice.writeCharacteristicByUuid(GattServiceUuids.wlService, OhqBleDevice.this.writeUuids[0], command, 1);
            OhqBleDevice.this.authRandom = random;
        }
    };
    /**
     * A setting of 20 skips the MTU request. Any other value, including the key being missing,
     * leads into `CHANGE_MTU`.
     */
    private Guard isMtuChangeRequired = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return 20 != OhqBleDevice.this.params.getInt("ohqMtuSize");
        }
    };
    private Guard isWlMode = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.pairingMode == 1 || OhqBleDevice.this.pairingMode == 3;
        }
    };
    private Guard isNotWlMode = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.pairingMode != 1 && OhqBleDevice.this.pairingMode != 3;
        }
    };
    private Guard isPairingMode = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.pairingMode == 3;
        }
    };
    /**
     * A bond state of 0 routes to registration and any other state to authentication.
     */
    private Guard needsRegistration = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.bleDevice.getBondState() == 0;
        }
    };
    /**
     * The first BaseValue among the arguments decides the result. No arguments, or no BaseValue,
     * counts as failure.
     */
    private Guard isSuccessResult = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (args == null) {
                return false;
            }
            for (Object arg : args) {
                if (arg instanceof BaseValue) {
                    return ((BaseValue) arg).isZero();
                }
            }
            return false;
        }
    };
    /**
     * Matches a successful system-com value whose first byte is -126. Registration uses -128 and
     * authentication -127. It casts `args[0]` and `args[1]` without checking their types.
     */
    private Guard isEncryptionResponse = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (args == null) {
                return false;
            }
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            for (Object arg : args) {
                if (arg instanceof BaseValue) {
                    return ((BaseValue) arg).isZero()
                            && characteristic.getUuidString().compareToIgnoreCase(BleUuids.systemCom.toString()) == 0
                            && value.length > 0 && -126 == value[0];
                }
            }
            return false;
        }
    };
    private Guard isRegistrationResponse = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (args == null) {
                return false;
            }
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            for (Object arg : args) {
                if (arg instanceof BaseValue) {
                    return ((BaseValue) arg).isZero()
                            && characteristic.getUuidString().compareToIgnoreCase(BleUuids.systemCom.toString()) == 0
                            && value.length > 0 && -128 == value[0];
                }
            }
            return false;
        }
    };
    private Guard isAuthenticationResponse = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (args == null) {
                return false;
            }
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            for (Object arg : args) {
                if (arg instanceof BaseValue) {
                    return ((BaseValue) arg).isZero()
                            && characteristic.getUuidString().compareToIgnoreCase(BleUuids.systemCom.toString()) == 0
                            && value.length > 0 && -127 == value[0];
                }
            }
            return false;
        }
    };
    private Guard isUseCheckEnabled = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.params.getBoolean("ohqUseCheckFlag", false);
        }
    };
    private Guard isDeviceName = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return false;
            }
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            if (characteristic == null) {
                OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "isDeviceName", DebugLog.LogKind.MESSAGE, "characteristic is null");
                return false;
            }
            if (!characteristic.getUuidString().equalsIgnoreCase(BleUuids.deviceName.toString())) {
                OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "isDeviceName", DebugLog.LogKind.MESSAGE, "not match characteristic " + characteristic.getUuidString());
                return false;
            }
            return true;
        }
    };
    /**
     * Status byte `value[1]` of an encryption reply: 0, 8 and 23 are accepted, while 1, 15 and any
     * other value are rejected. A rejection returns to `CONFIRMING_ENCRYPTION` for another
     * attempt.
     */
    private Guard isEncrypted = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return false;
            }
            boolean encrypted = false;
            byte[] value = (byte[]) args[1];
            BaseValue result = (BaseValue) args[2];
            if (result != null && result.isZero() && value != null && value.length > 1) {
                byte status = value[1];
                if (status == 0) {
                    encrypted = true;
                } else if (status == 1) {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "isEncrypted", DebugLog.LogKind.MESSAGE, "Encryption Failure By Cancel");
                } else if (status == 8) {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "isEncrypted", DebugLog.LogKind.MESSAGE, "Encryption Failure By Loss Info iPhone5");
                    encrypted = true;
                } else if (status == 15) {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "isEncrypted", DebugLog.LogKind.MESSAGE, "Encryption Failure By Time Out");
                } else if (status == 23) {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "isEncrypted", DebugLog.LogKind.MESSAGE, "Encryption Failure By Loss Info iPhone4S");
                    encrypted = true;
                } else {
                    OhqLog.logTaggedVerbose(OhqBleDevice.this.logPrefix, "isEncrypted", DebugLog.LogKind.MESSAGE, "Encryption Failure By Other : " + ByteUtils.bytesToHex(value));
                }
            }
            return encrypted;
        }
    };
    /**
     * Accepts a registration reply only with a successful result, at least 2 bytes and status byte
     * 0. Anything else routes to `cancelByRegisterFailedAction`.
     */
    private Guard isRegistered = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return false;
            }
            boolean registered = false;
            byte[] value = (byte[]) args[1];
            BaseValue result = (BaseValue) args[2];
            if (result != null && result.isZero() && value != null && value.length > 1) {
                if (value[1] == 0) {
                    registered = true;
                } else {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "isRegistered", DebugLog.LogKind.MESSAGE, "result = ", value[1]);
                }
            }
            return registered;
        }
    };
    private Guard isAuthenticated = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return false;
            }
            boolean authenticated = false;
            byte[] value = (byte[]) args[1];
            BaseValue result = (BaseValue) args[2];
            if (result != null && result.isZero() && value != null && value.length > 1) {
                if (value[1] == 0) {
                    authenticated = true;
                } else {
                    OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "isAuthenticated", DebugLog.LogKind.MESSAGE, "result = ", value[1]);
                }
            }
            return authenticated;
        }
    };
    /**
     * For example, with `getRetries` returning 3, the count reaches 1, 2 and then 3 after the
     * attempts, so the third timeout fails this guard and reports a timeout. That gives three
     * attempts in all.
     */
    private Guard canRetryWlCommand = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.wlCommandCount < OhqBleDevice.this.currentWlCommand.getRetries();
        }
    };
    /**
     * `retryCount` is reset on entry to `WAIT_WL_COMMAND`, so a limit of 2 allows two
     * system-command sends before `callbackSysTimeoutAction`.
     */
    private Guard canRetrySysCommand = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.retryCount < OhqBleDevice.this.currentSysCommand.getRetryCount();
        }
    };
    /**
     * Untriggered guards of `WAIT_WL_COMMAND`. A non-empty queue is enough to start its command.
     */
    private Guard hasWlCommand = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return !OhqBleDevice.this.wlCommandQueue.isEmpty();
        }
    };
    private Guard hasSysCommand = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return !OhqBleDevice.this.sysCommandQueue.isEmpty();
        }
    };
    /**
     * True only when streaming support is on, the stream-com descriptor exists, and its value is
     * null or still the disable value.
     */
    private Guard needsStreamComEnable = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (!OhqBleDevice.this.params.getBoolean("ohqStreamingSupport")) {
                return false;
            }
            GattDescriptor descriptor = OhqBleDevice.this.bleDevice.findDescriptor(GattServiceUuids.wlService, BleUuids.streamCom, DescriptorUuids.clientConfig);
            if (descriptor == null) {
                return false;
            }
            byte[] value = descriptor.getValue();
            if (value != null && !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                return false;
            }
            return true;
        }
    };
    /**
     * These three cast `args[0]` without checking it and compare the UUID ignoring case, so they
     * rely on the event carrying a characteristic first.
     */
    private Guard isSystemComChanged = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return ((GattCharacteristic) args[0]).getUuidString().compareToIgnoreCase(BleUuids.systemCom.toString()) == 0;
        }
    };
    private Guard isBlockComInChanged = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            return characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn1.toString()) == 0
                    || characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn2.toString()) == 0
                    || characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn3.toString()) == 0
                    || characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn4.toString()) == 0;
        }
    };
    private Guard isStreamComChanged = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return ((GattCharacteristic) args[0]).getUuidString().compareToIgnoreCase(BleUuids.streamCom.toString()) == 0;
        }
    };
    private Guard isWriteFailed = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, BaseValue.class}, args)) {
                return false;
            }
            BaseValue result = (BaseValue) args[1];
            return result != null && !result.isZero();
        }
    };
    private Guard isWriteSucceeded = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, BaseValue.class}, args)) {
                return false;
            }
            BaseValue result = (BaseValue) args[1];
            return result != null && result.isZero();
        }
    };
    /**
     * All expected blocks 0 to count-1 must be present. The count comes from the first block's
     * length byte through `getReceiveBlockCount`.
     */
    private Guard isReadCompleted = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            int count = OhqBleDevice.this.getReceiveBlockCount();
            for (int i = 0; i < count; i++) {
                if (OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[i]) == null) {
                    return false;
                }
            }
            return true;
        }
    };
    /**
     * Only the last expected block is checked. Earlier gaps are left for `isReadCompleted` to
     * detect after this guard lets the region move on.
     */
    private Guard isLastBlockReceived = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[OhqBleDevice.this.getReceiveBlockCount() - 1]) != null;
        }
    };
    /**
     * True sends the response to `callbackWlResponseAction`, which also handles a missing first
     * block and an oversized length. False means fewer bytes than announced. For example, with
     * four read characteristics, a `blockSize` of 185 and 20-byte blocks from the device, frame
     * length 100 gives 4 blocks and 80 bytes, so it is false and the block size is lowered to 20.
     */
    private Guard checkResponseLength = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            boolean proceed = false;
            byte[] firstBlock = OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[0]);
            if (firstBlock == null || firstBlock.length == 0) {
                return true;
            }
            int frameLength = ByteUtils.readUnsigned8(firstBlock[0]);
            // frameLength is read as unsigned, so an announced length of 128 or more stays
            // positive.
            if (frameLength > OhqBleDevice.this.getMaxWlCommandLength()) {
                OhqLog.logTaggedWarning(OhqBleDevice.this.logPrefix, "checkResponseLength", DebugLog.LogKind.MESSAGE, "wl request size is too long");
                proceed = true;
            } else {
                int count = OhqBleDevice.this.getReceiveBlockCount();
                int received = 0;
                for (int i = 0; i < count; i++) {
                    // Every counted block is present, because this branch is reached only after
                    // `isReadCompleted` let the receiving region finish.
                    received += OhqBleDevice.this.inBlocks.get(OhqBleDevice.this.readUuids[i]).length;
                }
                if (frameLength <= received) {
                    proceed = true;
                }
            }
            return proceed;
        }
    };
    /**
     * True for a block-com-in 1 value that is a reply header, or that does not match the current
     * request frame, or that arrives with no current command. Values on other characteristics, and
     * non-header values matching the current request, are left to the normal event.
     */
    private Guard isInterference = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            if (characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn1.toString()) != 0
                    || !OhqPacket.isReplyHeader(value) && OhqBleDevice.this.currentWlCommand != null
                    && OhqPacket.matchFrames(OhqBleDevice.this.currentWlCommand.getRequest(), value)) {
                return false;
            }
            return true;
        }
    };
    private Guard isAllBlocksWritten = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.blockIndex == OhqBleDevice.this.outBlocks.size();
        }
    };
    /**
     * The UUID comparison here is case-sensitive. A reply needs at least 7 bytes, a first byte at
     * least the reply header byte, and bytes 2 to 4 echoing `authRandom` (byte 2 compared by its
     * low nibble). An echo clears `authRandom`. Only a byte 6 of -25 ends `USE_CHECKING`.
     */
    private Guard isUseCheckResponse = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            byte[] value = (byte[]) args[1];
            if (characteristic.getUuidString().compareTo(BleUuids.blockComIn1.toString()) == 0
                    && value != null && value.length > 6 && value[0] >= OhqPacket.getReplyHeaderByte()
                    && OhqBleDevice.this.authRandom != null && (value[2] & 0xf) == OhqBleDevice.this.authRandom[0]
                    && value[3] == OhqBleDevice.this.authRandom[1] && value[4] == OhqBleDevice.this.authRandom[2]) {
                OhqBleDevice.this.authRandom = null;
                if (-25 == value[6]) {
                    return true;
                }
            }
            return false;
        }
    };
    private Guard isBlockComInDuringSetting = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            return characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn1.toString()) == 0
                    || characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn2.toString()) == 0
                    || characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn3.toString()) == 0
                    || characteristic.getUuidString().compareToIgnoreCase(BleUuids.blockComIn4.toString()) == 0;
        }
    };
    /**
     * A null list also counts as complete, so the loop ends at once when no keys were given.
     */
    private Guard isDeviceInfoComplete = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return OhqBleDevice.this.pendingDeviceInfoKeys == null || OhqBleDevice.this.pendingDeviceInfoKeys.size() == 0;
        }
    };
    private Guard isDeviceInfoFailed = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            return !OhqBleDevice.this.deviceInfoResult.isZero();
        }
    };
    /**
     * Accepts any characteristic of the device-information service, so other values received
     * meanwhile fall through to the state's other handlers.
     */
    private Guard isDeviceInformation = new Guard() {
        @Override
        public final boolean evaluate(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return false;
            }
            GattCharacteristic characteristic = (GattCharacteristic) args[0];
            return characteristic != null && characteristic.getService().getUuidString().equalsIgnoreCase(GattServiceUuids.deviceInformationService.toString());
        }
    };
    /**
     * Parameter value scaled by 1000. For example, the default 10 gives 10000, and zero or a
     * negative value gives -1. The two providers below follow the same rule.
     */
    private IntProvider systemComTimeout = new IntProvider() {
        @Override
        public final int get() {
            int timeout = OhqBleDevice.this.params.getInt("bleSystemCommunicationTimeOut") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };
    private IntProvider preparationTimeout = new IntProvider() {
        @Override
        public final int get() {
            int timeout = OhqBleDevice.this.params.getInt("bleCommunicationPreparationTimeOut") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };
    private IntProvider wlReceivingTimeout = new IntProvider() {
        @Override
        public final int get() {
            int timeout = OhqBleDevice.this.params.getInt("ohqWlCommandReceivingTimeout") * 1000;
            return timeout <= 0 ? -1 : timeout;
        }
    };
    /**
     * Per-command timeout scaled by 1000, without the -1 mapping. It is evaluated while the
     * current command is set.
     */
    private IntProvider wlSendingTimeout = new IntProvider() {
        @Override
        public final int get() {
            return OhqBleDevice.this.currentWlCommand.getTimeout() * 1000;
        }
    };
    private IntProvider sysSendingTimeout = new IntProvider() {
        @Override
        public final int get() {
            return OhqBleDevice.this.currentSysCommand.getTimeout() * 1000;
        }
    };
    /**
     * Fixed period after which `USE_CHECKING` re-enters itself and sends a new random frame.
     */
    private IntProvider useCheckTimeout = new IntProvider() {
        @Override
        public final int get() {
            return 1000;
        }
    };
    /**
     * Passed to posted events and called by `dispatchCommand`. It has no body, so outcomes are
     * reported only through return values and client callbacks.
     */
    private ResultListener completionCallback = new ResultListener() {
        @Override
        public final void onResult(Object event, ResultCode result) {
        }
    };
    private LogSpec logSpec = new LogSpec();
    private String logPrefix;

    static {
        // Defaults copied into each device's `params`. The timeout providers scale the time values
        // by 1000, for example preparation 60 to 60000 and system communication 10 to 10000.
        TAG = "a";
        devices = new LruCache<>(20);
        Bundle bundle = new Bundle();
        bundle.putInt("ohqBlockComWriteTimeInterval", 150);
        bundle.putInt("bleCommunicationPreparationTimeOut", 60);
        bundle.putInt("bleSystemCommunicationTimeOut", 10);
        bundle.putInt("bleSystemCommunicationRetryCount", 3);
        bundle.putInt("ohqWlCommandReceivingTimeout", 5);
        bundle.putInt("ohqMtuSize", 20);
        bundle.putBoolean("ohqStreamingSupport", false);
        bundle.putInt("ohqUserAuthenticationDelayTime", 50);
        bundle.putInt("ohqUserRegistrationDelayTime", 50);
        bundle.putBoolean("ohqUseCheckFlag", false);
        bundle.putInt("ohqWaitWakeupDeviceTime", 500);
        defaultParams = bundle;
    }

    /**
     * Only `getInstance` creates instances. The constructor attaches both listeners to the
     * connection, which `refresh` can do again later, and prepares the broadcast filters that
     * `registerAppFilters` registers.
     */
    private OhqBleDevice(BleDeviceConnection device, Context context) {
        logPrefix = TAG + "(" + device.getAddress() + ")";
        bleDevice = device;
        this.context = context;
        device.setGattResultCallback(characteristicListener);
        bleDevice.setDeviceStateCallback(connectionListener);
        bleManager = BleManager.getInstance(context);
        phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
        phoneStateFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        notificationFilter.addAction("ACTION_NOTIFICATION_POSTED");
    }

    /**
     * Seeds from the current time plus free heap, so consecutive instances rarely share a
     * sequence.
     */
    private static Random createRandom() {
        long currentTimeMillis = System.currentTimeMillis();
        long freeMemory = Runtime.getRuntime().freeMemory();
        return new Random(freeMemory + currentTimeMillis);
    }

    /**
     * Synchronized lazy builder. The first call from any API method or listener event starts the
     * callback thread, builds every state and transition, and starts the machine. The top level is
     * `DISCONNECTED`, `CONNECTING`, `CONNECTED` and `DISCONNECTING`. `CONNECTING` holds setting
     * and confirmation, and `CONNECTED` holds the WLP and STP modes. The fields set here are read
     * by the actions and guards above.
     */
    private synchronized StateMachine getStateMachine() {
        if (stateMachine == null) {
            HandlerThread thread = new HandlerThread("OHQ_DEVICE_CALLBACK");
            thread.start();
            callbackHandler = new Handler(thread.getLooper());
            stateMachine = new StateMachine("OHQ:" + bleDevice.getAddress(), -4);
            disconnectedState = new CompositeState(stateMachine, notifyStateAction, null, null, "DISCONNECTED");
            connectingState = new CompositeState(stateMachine, notifyStateAction, null, null, "CONNECTING");
            connectedState = new CompositeState(stateMachine, notifyStateAction, null, null, "CONNECTED");
            disconnectingState = new CompositeState(stateMachine, notifyStateAction, null, null, "DISCONNECTING");
            TransitionState disconnectJunction = new LocalTransition(stateMachine, "DISCONNECT_JUNCTION");
            Region connectingRegion = connectingState.addRegion();
            CompositeState waitBleConnectedState = new CompositeState(connectingRegion, connectAction, null, null, "WAIT_BLE_CONNECTED");
            CompositeState settingWlState = new CompositeState(connectingRegion, null, waitWakeupActivity, null, "SETTING_WL");
            ChoiceState wlSettingBranch = new ChoiceState(connectingRegion, "BRANCH_WL_SETTING");
            CompositeState readingDeviceNameState = new CompositeState(connectingRegion, null, readDeviceNameActivity, changeAliasNameAction, "READING_DEVICE_NAME");
            FinalState endConnecting = new FinalState(connectingRegion, "END_CONNECTING");
            Region settingRegion = settingWlState.addRegion();
            ChoiceState changeMtuBranch = new ChoiceState(settingRegion, "BRANCH_CHANGE_MTU");
            CompositeState changeMtuState = new CompositeState(settingRegion, changeMtuAction, null, null, "CHANGE_MTU");
            CompositeState changePriorityState = new CompositeState(settingRegion, changeConnectionPriorityAction, null, null, "CHANGE_CONNECTION_PRIORITY");
            CompositeState enablingBlockCom1State = new CompositeState(settingRegion, enableBlockCom1Action, null, null, "ENABLING_BLOCK_COM_1");
            ChoiceState pairingStreamComBranch = new ChoiceState(settingRegion, "BRANCH_STREAM_COM_ENABLE");
            CompositeState enablingSystemComState = new CompositeState(settingRegion, enableSystemComAction, null, null, "ENABLING_SYSTEM_COM");
            CompositeState disablingSystemComState = new CompositeState(settingRegion, disableSystemComAction, null, null, "DISABLING_SYSTEM_COM");
            CompositeState enablingBlockCom2State = new CompositeState(settingRegion, enableBlockCom2Action, null, null, "ENABLING_BLOCK_COM_2");
            CompositeState enablingBlockCom3State = new CompositeState(settingRegion, enableBlockCom3Action, null, null, "ENABLING_BLOCK_COM_3");
            CompositeState enablingBlockCom4State = new CompositeState(settingRegion, enableBlockCom4Action, null, null, "ENABLING_BLOCK_COM_4");
            CompositeState enablingStreamComState = new CompositeState(settingRegion, enableStreamComAction, null, null, "ENABLING_STREAM_COM");
            ChoiceState streamComEnableBranch = new ChoiceState(settingRegion, "BRANCH_STREAM_COM_ENABLE");
            CompositeState useCheckingState = new CompositeState(settingRegion, sendUseCheckCommandAction, null, null, "USE_CHECKING");
            CompositeState confirmWlUserState = new CompositeState(settingRegion, resetRetryCountAction, null, null, "CONFIRM_WL_USER");
            FinalState endSettingWl = new FinalState(settingRegion, "END_SETTING_WL");
            ChoiceState useCheckingModeBranch = new ChoiceState(settingRegion, "BRANCH_USE_CHECKING_MODE");
            Region confirmRegion = confirmWlUserState.addRegion();
            CompositeState confirmingEncryptionState = new CompositeState(confirmRegion, null, confirmEncryptionActivity, null, "CONFIRMING_ENCRYPTION");
            ChoiceState encryptedBranch = new ChoiceState(confirmRegion, "BRANCH_ENCRYPTED");
            CompositeState registeringUserState = new CompositeState(confirmRegion, null, registerUserActivity, null, "REGISTERING_USER");
            ChoiceState registeredBranch = new ChoiceState(confirmRegion, "BRANCH_REGISTERED");
            CompositeState authenticatingUserState = new CompositeState(confirmRegion, null, authenticateUserActivity, null, "AUTHENTICATING_USER");
            ChoiceState authenticatedBranch = new ChoiceState(confirmRegion, "BRANCH_AUTHENTICATED");
            ChoiceState pairingModeBranch = new ChoiceState(confirmRegion, "BRANCH_PAIRING_MODE");
            CompositeState confirmFailedState = new CompositeState(confirmRegion, null, null, null, "CONFIRM_FAILED");
            FinalState endConfirmWlUser = new FinalState(confirmRegion, "END_CONFIRM_WL_USER");
            Region connectedRegion = connectedState.addRegion();
            ChoiceState connectModeBranch = new ChoiceState(connectedRegion, "BRANCH_CONNECT_MODE");
            wlpModeState = new CompositeState(connectedRegion, null, null, null, "WLP_MODE");
            CompositeState stpModeState = new CompositeState(connectedRegion, null, null, null, "STP_MODE");
            CompositeState getDeviceDetailsState = new CompositeState(connectedRegion, startDeviceDetailsAction, null, null, "GET_DEVICE_DETAILS");
            Region wlpRegion = wlpModeState.addRegion();
            CompositeState waitWlCommandState = new CompositeState(wlpRegion, waitWlCommandEntryAction, null, null, "WAIT_WL_COMMAND").addEntryAction(clearWlCommandAction).addEntryAction(clearSysCommandAction);
            CompositeState wlCommandSendingState = new CompositeState(wlpRegion, startWlSendingAction, null, null, "WL_COMMAND_SENDING");
            ChoiceState retryWlCommandBranch = new ChoiceState(wlpRegion, "BRANCH_RETRY_WL_COMMAND");
            CompositeState wlCommandReceivingState = new CompositeState(wlpRegion, startReceivingAction, null, null, "WL_COMMAND_RECEIVING");
            ChoiceState checkResponseLengthBranch = new ChoiceState(wlpRegion, "BRANCH_CHECK_RESPONSE_LENGTH");
            CompositeState changeMtuDefaultState = new CompositeState(wlpRegion, changeMtuDefaultAction, null, null, "CHANGE_MTU_DEFAULT");
            CompositeState checkingSysComState = new CompositeState(wlpRegion, null, checkSysComActivity, null, "CHECKING_SYS_COM");
            CompositeState sysCommandSendingState = new CompositeState(wlpRegion, sysCommandSendingAction, null, null, "SYS_COMMAND_SENDING");
            ChoiceState retrySysCommandBranch = new ChoiceState(wlpRegion, "BRANCH_RETRY_SYS_COMMAND");
            Region wlSendingRegion = wlCommandSendingState.addRegion();
            CompositeState writingComOutState = new CompositeState(wlSendingRegion, writeComOutAction, null, null, "WRITING_COM_OUT");
            Region wlReceivingRegion = wlCommandReceivingState.addRegion();
            CompositeState receivingComInState = new CompositeState(wlReceivingRegion, null, null, null, "RECEIVING_COM_IN");
            ChoiceState readCompletedBranch = new ChoiceState(wlReceivingRegion, "BRANCH_READ_COMPLETED");
            CompositeState readingMissComInState = new CompositeState(wlReceivingRegion, readMissComInAction, null, null, "READING_MISS_COM_IN");
            FinalState endWlCommandReceiving = new FinalState(wlReceivingRegion, "END_WL_COMMAND_RECEIVING");
            Region sysSendingRegion = sysCommandSendingState.addRegion();
            CompositeState writingSystemComState = new CompositeState(sysSendingRegion, writeSystemComAction, null, null, "WRITING_SYSTEM_COM");
            Region detailsRegion = getDeviceDetailsState.addRegion();
            CompositeState readingDeviceInformationState = new CompositeState(detailsRegion, readDeviceInformationAction, null, null, "READING_DEVICE_INFORMATION");
            FinalState endGetDeviceDetails = new FinalState(detailsRegion, "END_GET_DEVICE_DETAILS");
            // Only `DISCONNECTED` accepts `CMD_CONNECT`. That is why `connectWithKey` reports
            // status 12 while a session is active.
            disconnectedState.addKeyedTransaction("CMD_CONNECT", null, connectingState, prepareConnectAction, null);
            disconnectedState.addKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, setParameterAction, null);
            connectingState.addKeyedTransaction("EVT_BLE_DISCONNECTING", null, disconnectingState, null, null);
            // Untriggered transition, taken once the connecting region reaches `END_CONNECTING`.
            connectingState.addTransaction(null, connectedState, null, null);
            connectingState.addKeyedTransaction("EVT_CONNECT_FAILED", null, disconnectJunction, storeResultAction, null);
            connectingState.addKeyedTransaction("CMD_CONNECT_CANCEL", null, null, cancelConnectAction, null);
            connectedState.addKeyedTransaction("EVT_BLE_DISCONNECTING", null, disconnectingState, null, null);
            connectedState.addKeyedTransaction("CMD_CONNECT_CANCEL", null, null, cancelConnectAction, null);
            connectedState.addKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, setParameterAction, null);
            // Both failure paths pass through the junction, so `finalizeAction` runs exactly once
            // per session on the way back to `DISCONNECTED`.
            disconnectingState.addKeyedTransaction("EVT_BLE_DISCONNECTED", null, disconnectJunction, storeResultAction, null);
            disconnectJunction.addTransition(disconnectedState, finalizeAction, null);
            waitBleConnectedState.addKeyedTransaction("EVT_BLE_CONNECTED", null, wlSettingBranch, null, null);
            // WL modes go through setting and confirmation before the device name is read. Other
            // modes go straight to reading the name.
            wlSettingBranch.addGuardedTransitions(isWlMode, settingWlState, null, null, readingDeviceNameState, null, null);
            settingWlState.addTransaction(null, readingDeviceNameState, null, null);
            settingWlState.addKeyedTransaction("EVT_CHECK_OTHER_APP_CONNECTING", isBlockComInDuringSetting, null, otherAppDisconnectAction, null);
            readingDeviceNameState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isDeviceName, endConnecting, null, null);
            readingDeviceNameState.addTransaction(null, endConnecting, null, null);
            // Setting sequence: optional MTU change and priority, block-com-in 1, system-com and
            // user confirmation, system-com off, block-com-in 2 to 4, optional stream-com,
            // optional use-check. Each notification step needs a successful result to advance.
            changeMtuBranch.addGuardedTransitions(isMtuChangeRequired, changeMtuState, null, null, enablingBlockCom1State, null, null);
            changeMtuState.addKeyedTransaction("EVT_ON_MTU_CHANGED", null, changePriorityState, updateBlockLengthAction, null);
            changePriorityState.addTransaction(null, enablingBlockCom1State, null, null);
            enablingBlockCom1State.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", isSuccessResult, pairingStreamComBranch, null, null);
            // Pairing mode 3 jumps straight to the stream-com branch. It skips system-com, user
            // confirmation and block-com-in 2 to 4.
            pairingStreamComBranch.addGuardedTransitions(isPairingMode, streamComEnableBranch, null, null, enablingSystemComState, null, null);
            enablingSystemComState.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", isSuccessResult, confirmWlUserState, null, null);
            confirmWlUserState.addTransaction(null, disablingSystemComState, null, null);
            disablingSystemComState.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", isSuccessResult, enablingBlockCom2State, null, null);
            enablingBlockCom2State.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", isSuccessResult, enablingBlockCom3State, null, null);
            enablingBlockCom3State.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", isSuccessResult, enablingBlockCom4State, null, null);
            enablingBlockCom4State.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", isSuccessResult, streamComEnableBranch, null, null);
            streamComEnableBranch.addGuardedTransitions(needsStreamComEnable, enablingStreamComState, null, null, useCheckingModeBranch, null, null);
            enablingStreamComState.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", isSuccessResult, useCheckingModeBranch, null, null);
            useCheckingModeBranch.addGuardedTransitions(isUseCheckEnabled, useCheckingState, null, null, endSettingWl, null, null);
            useCheckingState.addKeyedTransaction("EVT_CHECK_OTHER_APP_CONNECTING", isUseCheckResponse, endSettingWl, null, null);
            // Confirmation runs as encryption, then registration or authentication depending on
            // bond state. Each step loops through its own timeout until a reply passes the guard
            // or the retry limit cancels the connection.
            confirmingEncryptionState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isEncryptionResponse, encryptedBranch, resetRetryCountAction, null);
            encryptedBranch.addGuardedTransitions(isEncrypted, pairingModeBranch, null, null, confirmingEncryptionState, null, null);
            pairingModeBranch.addGuardedTransitions(needsRegistration, registeringUserState, null, null, authenticatingUserState, null, null);
            registeringUserState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isRegistrationResponse, registeredBranch, null, null);
            // A rejected registration or authentication moves to `CONFIRM_FAILED` and cancels the
            // connection. `CONFIRM_FAILED` has no way out, so the session ends through the
            // disconnect events.
            registeredBranch.addGuardedTransitions(isRegistered, endConfirmWlUser, null, null, confirmFailedState, cancelByRegisterFailedAction, null);
            authenticatingUserState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isAuthenticationResponse, authenticatedBranch, null, null);
            authenticatedBranch.addGuardedTransitions(isAuthenticated, endConfirmWlUser, null, null, confirmFailedState, cancelByAuthenticateFailedAction, null);
            // `CONNECTED` starts in WLP or STP mode depending on pairing mode. Device details
            // return here and rejoin the same mode.
            connectModeBranch.addGuardedTransitions(isWlMode, wlpModeState, null, null, stpModeState, null, null);
            stpModeState.addKeyedTransaction("CMD_GET_DEVICE_DETAILS", null, getDeviceDetailsState, null, null);
            getDeviceDetailsState.addTransaction(null, connectModeBranch, callbackDeviceDetailsAction, null);
            // Outside WL mode, values read during device details also go to the pass-through
            // callback.
            getDeviceDetailsState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isNotWlMode, null, onCharacteristicChangedAction, null);
            stpModeState.addKeyedTransaction("EVT_READ_DESCRIPTOR", null, null, readDescriptorAction, null);
            stpModeState.addKeyedTransaction("EVT_WRITE_DESCRIPTOR", null, null, writeDescriptorAction, null);
            stpModeState.addKeyedTransaction("EVT_READ_CHARACTERISTIC", null, null, readCharacteristicAction, null);
            stpModeState.addKeyedTransaction("EVT_WRITE_CHARACTERISTIC", null, null, writeCharacteristicAction, null);
            stpModeState.addKeyedTransaction("EVT_SET_NOTIFICATION", null, null, setNotificationAction, null);
            stpModeState.addKeyedTransaction("EVT_ON_DESCRIPTOR_CHANGED", null, null, onDescriptorChangedAction, null);
            stpModeState.addKeyedTransaction("EVT_ON_WRITE_DESCRIPTOR", null, null, onDescriptorWrittenAction, null);
            stpModeState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", null, null, onCharacteristicChangedAction, null);
            stpModeState.addKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", null, null, onCharacteristicWrittenAction, null);
            stpModeState.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", null, null, onNotificationSetAction, null);
            // These internal transitions of `WLP_MODE` apply in every inner state. Commands can
            // therefore be queued while another one is being sent.
            wlpModeState.addKeyedTransaction("EVT_CHECK_OTHER_APP_CONNECTING", isInterference, null, checkInterferenceAction, null);
            wlpModeState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isStreamComChanged, null, onStreamDataAction, null);
            wlpModeState.addKeyedTransaction("CMD_SEND_WL_COMMAND", null, null, addWlCommandAction, null);
            wlpModeState.addKeyedTransaction("CMD_SEND_SYS_COMMAND", null, null, addSysCommandAction, null);
            wlpModeState.addKeyedTransaction("CMD_CLEAR_COMMAND_LIST", null, null, clearCommandListAction, null);
            // An untriggered guard starts the next queued WL or system command as soon as
            // `WAIT_WL_COMMAND` is active and its queue is non-empty.
            waitWlCommandState.addTransaction(hasWlCommand, wlCommandSendingState, prepareWlCommandAction, null);
            waitWlCommandState.addTransaction(hasSysCommand, checkingSysComState, prepareSysCommandAction, null);
            waitWlCommandState.addKeyedTransaction("CMD_GET_DEVICE_DETAILS", null, getDeviceDetailsState, null, null);
            // The first block-com-in notification is stored and moves from sending to receiving.
            wlCommandSendingState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComInChanged, wlCommandReceivingState, storeBlockAction, null);
            wlCommandSendingState.addKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", null, waitWlCommandState, callbackWlFailAction, null);
            wlCommandReceivingState.addTransaction(null, checkResponseLengthBranch, null, null);
            // A complete-length response is reported and the machine returns to waiting. A short
            // one first lowers the block size.
            checkResponseLengthBranch.addGuardedTransitions(checkResponseLength, waitWlCommandState, callbackWlResponseAction, null, changeMtuDefaultState, null, null);
            changeMtuDefaultState.addTransaction(null, waitWlCommandState, callbackWlBlockSizeChangedAction, null);
            retryWlCommandBranch.addGuardedTransitions(canRetryWlCommand, wlCommandSendingState, null, null, waitWlCommandState, callbackWlTimeoutAction, null);
            checkingSysComState.addKeyedTransaction("EVT_ON_SET_NOTIFICATION", isSuccessResult, sysCommandSendingState, null, null);
            // Untriggered transition, taken once the system-com check activity ends. A successful
            // notification-set event leaves earlier.
            checkingSysComState.addTransaction(null, sysCommandSendingState, null, null);
            sysCommandSendingState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isSystemComChanged, waitWlCommandState, callbackSysResponseAction, null);
            sysCommandSendingState.addKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", isWriteFailed, waitWlCommandState, callbackSysFailAction, null);
            retrySysCommandBranch.addGuardedTransitions(canRetrySysCommand, sysCommandSendingState, null, null, waitWlCommandState, callbackSysTimeoutAction, null);
            // Each successful write re-enters `WRITING_COM_OUT`, so its entry action sends the
            // next block.
            writingComOutState.addKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", isWriteSucceeded, writingComOutState, null, null);
            receivingComInState.addTransaction(isLastBlockReceived, readCompletedBranch, null, null);
            receivingComInState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComInChanged, null, storeBlockAction, null);
            readCompletedBranch.addGuardedTransitions(isReadCompleted, endWlCommandReceiving, null, null, readingMissComInState, null, null);
            readingMissComInState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isBlockComInChanged, readCompletedBranch, storeBlockAction, null);
            readingDeviceInformationState.addTransaction(isDeviceInfoComplete, endGetDeviceDetails, null, null);
            readingDeviceInformationState.addTransaction(isDeviceInfoFailed, endGetDeviceDetails, null, null);
            readingDeviceInformationState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", isDeviceInformation, readingDeviceInformationState, storeDeviceInformationAction, null);
            // Confirmation steps repeat themselves on `TIMEOUT_SYSTEM_COM`, and each re-entry
            // restarts the activity that writes and counts the attempt.
            confirmingEncryptionState.addDelayedTransitionWith(null, confirmingEncryptionState, null, systemComTimeout, systemComTimeout, completionCallback, "TIMEOUT_SYSTEM_COM");
            registeringUserState.addDelayedTransitionWith(null, registeringUserState, null, systemComTimeout, systemComTimeout, completionCallback, "TIMEOUT_SYSTEM_COM");
            authenticatingUserState.addDelayedTransitionWith(null, authenticatingUserState, null, systemComTimeout, systemComTimeout, completionCallback, "TIMEOUT_SYSTEM_COM");
            // The setting timeout has no target. Its action cancels the connection, and the
            // disconnect events do the rest.
            settingWlState.addDelayedTransitionWith(null, null, settingTimeoutAction, preparationTimeout, null, completionCallback, "TIMEOUT_SETTING_WL");
            // A send timeout goes to the retry branch. A receive timeout re-reads missing blocks.
            // A system-command timeout goes to its retry branch.
            writingComOutState.addDelayedTransitionWith(null, retryWlCommandBranch, countWlTimeoutAction, wlSendingTimeout, null, completionCallback, "TIMEOUT_WL_COMMAND_SENDING");
            receivingComInState.addDelayedTransitionWith(null, readingMissComInState, null, wlReceivingTimeout, null, completionCallback, "TIMEOUT_WL_COMMAND_RECEIVING");
            writingSystemComState.addDelayedTransitionWith(null, retrySysCommandBranch, null, sysSendingTimeout, null, completionCallback, "TIMEOUT_SYS_COMMAND_SENDING");
            useCheckingState.addDelayedTransitionWith(null, useCheckingState, null, useCheckTimeout, null, completionCallback, "TIMEOUT_USE_CHECK_COMMAND_SENDING");
            stateMachine.start();
        }
        return stateMachine;
    }

    /**
     * Sequence values set on the packet: 0 waiting, 1 prepared, 2 all blocks written, 3 response
     * block stored. A null current packet is ignored.
     */
    private void setWlCommandState(int state) {
        OhqPacket packet = currentWlCommand;
        if (packet != null) {
            packet.sequence = state;
        }
    }

    /**
     * `deviceParams` refers to the live `params` Bundle, not a copy. `finalizeAction` copies it
     * before restoring the defaults.
     */
    private void initStatistics() {
        SessionState state = new SessionState();
        statistics = state;
        state.libraryParams = OhqBleManager.settings;
        state.deviceParams = params;
    }

    /**
     * Both unregister calls share one try block, so if the first one throws the second is not
     * attempted.
     */
    private void unregisterReceivers() {
        try {
            context.unregisterReceiver(phoneStateReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            // Receivers may not have been registered.
        }
    }

    // Number of response blocks expected from the frame length in the first block.
    private int getReceiveBlockCount() {
        // For example, a 16-byte first block announcing 40 bytes gives (40-1)/16+1 = 3 blocks, and
        // announcing 16 gives 1. The result is capped at the number of read characteristics, and a
        // missing or empty first block counts as 1.
        byte[] firstBlock = inBlocks.get(readUuids[0]);
        return firstBlock != null && firstBlock.length != 0 ? Math.min((ByteUtils.readUnsigned8(firstBlock[0]) - 1) / firstBlock.length + 1, readUuids.length) : 1;
    }

    /**
     * Synchronous dispatch. It is true only when the result is SUCCESS, and unlike
     * `dispatchCommand` it does not notify `completionCallback`.
     */
    private Boolean sendCommand(Object event, Object... args) {
        return getStateMachine().dispatch(event, args) == ResultCode.SUCCESS;
    }

    /**
     * Static and synchronized, so two threads asking for the same address share one instance. A
     * null connection gives null. The context from the first call for an address is kept, and
     * later contexts are ignored.
     */
    protected static synchronized OhqBleDevice getInstance(BleDeviceConnection connection, Context context) {
        if (connection == null) {
            return null;
        }
        LruCache<String, OhqBleDevice> cache = OhqBleDevice.devices;
        OhqBleDevice device = cache.get(connection.getAddress());
        if (device == null) {
            OhqLog.logDebug(TAG, DebugLog.LogKind.MESSAGE, "new OHEBleDevice(", connection.getAddress(), ")");
            device = new OhqBleDevice(connection, context);
            cache.put(connection.getAddress(), device);
        }
        return device;
    }

    /**
     * Asynchronous post used for connection-state events. `dispatchGattEvent` does the same for
     * GATT events without a completion listener.
     */
    private void dispatchEvent(Object event, Object[] args) {
        getStateMachine().post(event, completionCallback, args);
    }

    /**
     * Synchronous dispatch that also reports the outcome to `completionCallback`, used by connect,
     * cancel and parameter commands.
     */
    private Boolean dispatchCommand(Object event, Object... args) {
        ResultCode result = getStateMachine().dispatch(event, args);
        boolean success = result == ResultCode.SUCCESS;
        completionCallback.onResult(event, result);
        return success;
    }

    private void dispatchGattEvent(Object event, Object[] args) {
        getStateMachine().post(event, null, args);
    }

    public GattService[] getServices(UUID[] uuids) {
        return bleDevice.getServices(uuids);
    }

    @Override
    public BaseValue setDeviceParameter(Bundle bundle) {
        // Accepted in `DISCONNECTED` and `CONNECTED`. Other states return status 12.
        return CommandLowFactory.create(dispatchCommand("CMD_SET_DEVICE_PARAMETER", bundle).booleanValue() ? 0 : 12);
    }

    @Override
    public BaseValue writeCharacteristic(GattCharacteristic characteristic, byte[] value, int writeType) {
        int status;
        // Only `STP_MODE` handles `EVT_WRITE_CHARACTERISTIC`. Status 0 means the request reached
        // the connection, and the GATT result arrives through the `StpOperations` callback.
        if (sendCommand("EVT_WRITE_CHARACTERISTIC", characteristic, value, writeType)) {
            status = 0;
        } else {
            OhqLog.error(logPrefix, DebugLog.LogKind.MESSAGE, "illegal call");
            status = 12;
        }
        return CommandLowFactory.create(status);
    }

    @Override
    public void refresh() {
        // Routes the connection's GATT and state events back to this communicator before a client
        // uses it.
        bleDevice.setGattResultCallback(characteristicListener);
        bleDevice.setDeviceStateCallback(connectionListener);
    }

    @Override
    public int getDeviceState() {
        // Read without synchronization. It is 0 until the state machine has been built and has
        // entered its first state.
        return deviceState;
    }

    @Override
    public void setListener(GattCallback callback) {
        synchronized (stateCallbackLock) {
            deviceStateCallback = callback;
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        // A null name or missing context gives null. Otherwise the preferences are opened private
        // to the application.
        if (name == null) {
            return null;
        }
        Context appContext = context;
        return appContext != null ? appContext.getSharedPreferences(name, Context.MODE_PRIVATE) : null;
    }

    @Override
    public String getAddress() {
        return bleDevice.getAddress();
    }

    @Override
    public BaseValue sendWlCommand(OhqPacket packet) {
        // Checks run in order: a null packet or request gives 8, an overlong request gives 1, and
        // a refused dispatch gives 6 while `WLP_MODE` runs or 12 otherwise. The length check
        // applies only once `writeUuids` has been set by a WL-mode connect.
        if (packet == null) {
            OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "ohqWlCommad is null");
            return CommandLowFactory.create(8);
        }
        if (packet.getRequest() == null) {
            OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "ohqWlCommad request is null");
            return CommandLowFactory.create(8);
        }
        if (writeUuids != null && packet.getRequest().length > getMaxWlCommandLength()) {
            OhqLog.error(logPrefix, DebugLog.LogKind.MESSAGE, "ohqWlCommad request is long " + packet.getRequest().length);
            return CommandLowFactory.create(1);
        }
        int status;
        if (sendCommand("CMD_SEND_WL_COMMAND", packet)) {
            status = 0;
        } else if (wlpModeState.isRunning()) {
            OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "communication busy");
            status = 6;
        } else {
            OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "illegal mode");
            status = 12;
        }
        return CommandLowFactory.create(status);
    }

    @Override
    public void registerAppFilters(ArrayList<OhqStatus> filters) {
        // The list itself is kept, not copied, and the receivers read it under this monitor.
        synchronized (this) {
            appFilters = filters;
        }
        // Receivers are registered on every call, after any earlier registration is removed.
        unregisterReceivers();
        context.registerReceiver(phoneStateReceiver, phoneStateFilter);
        LocalBroadcastManager.getInstance(context).registerReceiver(notificationReceiver, notificationFilter);
    }

    @Override
    public BaseValue setNotification(GattCharacteristic characteristic, boolean enable) {
        int status;
        // Like the other pass-through calls, this is accepted only in `STP_MODE`. Otherwise it
        // returns 12.
        if (sendCommand("EVT_SET_NOTIFICATION", characteristic, enable)) {
            status = 0;
        } else {
            OhqLog.error(logPrefix, DebugLog.LogKind.MESSAGE, "illegal call");
            status = 12;
        }
        return CommandLowFactory.create(status);
    }

    @Override
    public BaseValue connect(int type, int mode, int connectOption) {
        // Connects without a key. Registration or authentication would then need a key, so this
        // path suits pairing modes that skip confirmation.
        return connectWithKey(type, null, mode, connectOption);
    }

    @Override
    public OhqStorageCommunicator getStorageCommunicator() {
        return this;
    }

    @Override
    public void setBleListener(StpOperations callback) {
        synchronized (resultCallbackLock) {
            resultCallback = callback;
        }
    }

    @Override
    public BaseValue cancelConnection(BaseValue reason) {
        OhqLog.logDebug(logPrefix, DebugLog.LogKind.START, reason);
        BaseValue result;
        // A null reason is replaced by a status-0 value. The command is accepted only in
        // `CONNECTING` and `CONNECTED`.
        if (dispatchCommand("CMD_CONNECT_CANCEL", reason == null ? CommandLowFactory.create(0) : reason)) {
            result = CommandLowFactory.create(0);
        } else {
            OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "can not call");
            result = CommandLowFactory.create(12);
        }
        OhqLog.logDebug(logPrefix, DebugLog.LogKind.END, result);
        return result;
    }

    @Override
    public BaseValue clearCommandList() {
        int status = 0;
        // Only `WLP_MODE` handles this. The command currently being sent or received is not
        // affected.
        if (!sendCommand("CMD_CLEAR_COMMAND_LIST")) {
            OhqLog.error(logPrefix, DebugLog.LogKind.MESSAGE, "illegal call");
            status = 12;
        }
        return CommandLowFactory.create(status);
    }

    @Override
    public BaseValue sendSysCommand(OhqCommand command) {
        int status;
        if (command != null && command.getCommandData() != null) {
            // System commands are limited to 20 bytes. A null command or null data gives 8, a
            // longer command gives 1, and the busy and illegal-mode statuses match
            // `sendWlCommand`.
            if (command.getCommandData().length <= 20) {
                int sendStatus;
                if (sendCommand("CMD_SEND_SYS_COMMAND", command)) {
                    sendStatus = 0;
                } else if (wlpModeState.isRunning()) {
                    OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "communication busy");
                    sendStatus = 6;
                } else {
                    OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "illegal mode");
                    sendStatus = 12;
                }
                return CommandLowFactory.create(sendStatus);
            }
            OhqLog.error(logPrefix, DebugLog.LogKind.MESSAGE, "ohqSysCommand request size is too long");
            status = 1;
        } else {
            OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "argument is null");
            status = 8;
        }
        return CommandLowFactory.create(status);
    }

    @Override
    public BaseValue readCharacteristic(GattCharacteristic characteristic) {
        int status;
        if (sendCommand("EVT_READ_CHARACTERISTIC", characteristic)) {
            status = 0;
        } else {
            OhqLog.error(logPrefix, DebugLog.LogKind.MESSAGE, "illegal call");
            status = 12;
        }
        return CommandLowFactory.create(status);
    }

    @Override
    public GattService[] findServices(UUID[] serviceUuids) {
        return bleDevice.getServices(serviceUuids);
    }

    @Override
    public BaseValue connectWithKey(int type, byte[] key, int mode, int connectOption) {
        DebugLog.LogKind kind = DebugLog.LogKind.MESSAGE;
        OhqLog.logDebug(logPrefix, kind, "(", type, ", ", key == null ? null : "<hidden>", ", ", mode, ", ", connectOption, ")");
        OhqLog.logDebug(logPrefix, kind, "Param : ", params);
        BaseValue result;
        // Any non-zero type is passed on as 1. The key is hidden in the log, and the command is
        // accepted only in `DISCONNECTED`.
        if (dispatchCommand("CMD_CONNECT", type == 0 ? 0 : 1, key, mode, connectOption)) {
            result = CommandLowFactory.create(0);
        } else {
            OhqLog.logWarning(logPrefix, kind, "can not call");
            result = CommandLowFactory.create(12);
        }
        return result;
    }

    @Override
    public OhqBleCommunicator getBleCommunicator() {
        return this;
    }

    @Override
    public void setWlCommandCallback(WlCommandCallback callback) {
        synchronized (wlCommandCallbackLock) {
            wlCommandCallback = callback;
        }
    }

    @Override
    public void setSysCommandCallback(SysCommandCallback callback) {
        synchronized (sysCommandCallbackLock) {
            sysCommandCallback = callback;
        }
    }

    @Override
    public int getMaxWlCommandLength() {
        // Block size times the number of write characteristics, rounded down to an even number.
        // For example, 16 × 4 = 64, and 185 × 3 = 555 becomes 554. It needs `writeUuids`, which
        // only WL-mode connects set, and it also sizes the buffer used to rebuild responses.
        int length = blockSize * writeUuids.length;
        int remainder = length % 2;
        return remainder != 0 ? length - remainder : length;
    }

    @Override
    public BaseValue getDeviceDetails(DeviceDetailsCallback callback, ArrayList<String> keys) {
        int status;
        // Accepted from `STP_MODE` or `WAIT_WL_COMMAND`. The values and result arrive later
        // through the callback given here.
        if (sendCommand("CMD_GET_DEVICE_DETAILS", callback, keys)) {
            status = 0;
        } else {
            OhqLog.logWarning(logPrefix, DebugLog.LogKind.MESSAGE, "illegal call");
            status = 12;
        }
        return CommandLowFactory.create(status);
    }
}
