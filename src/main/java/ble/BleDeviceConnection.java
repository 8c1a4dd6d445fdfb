/*
 * Drives one Bluetooth LE peripheral through connect, bonding, GATT connection, service discovery,
 * one-at-a-time GATT requests and disconnect, using a hierarchical state machine built lazily in
 * getStateMachine. Public methods, system broadcasts, GATT client callbacks and scan results all
 * become events: public calls dispatch them synchronously and report whether the current state
 * accepted them, while callbacks post them for later handling. Guards and timeout providers read a
 * per-instance settings Bundle copied from static defaults. A ConnectionReport gathers per-attempt
 * counters and timings and is recorded on return to DISCONNECTED, and listeners are called on a
 * per-device handler thread.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import callback.Action;
import callback.Guard;
import callback.IntProvider;
import callback.ResultListener;
import callback.TimedAction;
import app.flags.BleUuids;
import app.flags.DescriptorUuids;
import app.flags.FeatureFlagFactory;
import app.flags.GattServiceUuids;
import callbacks.DeviceStateCallback;
import callback.GattClientCallback;
import callbacks.GattResultCallback;
import ble.scan.ScanObject;
import results.ResultCode;
import statemachine.ChoiceState;
import statemachine.CompositeState;
import statemachine.EmptyState;
import statemachine.FinalState;
import statemachine.LocalTransition;
import statemachine.Region;
import statemachine.StateMachine;
import statemachine.TransactionState;
import statemachine.TransitionState;
import ble.ieee.BaseValue;
import common.BundleFilter;
import ble.ieee.ByteUtils;
import common.DeviceQueue;
import ble.ieee.DebugLog;
import android.util.LruCache;
import ble.ieee.LogSpec;
import util.Toaster;

public class BleDeviceConnection {
    private static final String TAG;
    /**
     * At most 20 instances are kept, keyed by device address; adding a 21st address drops the
     * least recently used one, so a later getInstance for that address builds a new object with
     * its own state machine and handler thread.
     */
    private static final LruCache<String, BleDeviceConnection> instanceCache;
    /**
     * Template for each instance's settings: copied in the field initializer and again after every
     * disconnect, so edits through updateDefaultSettings reach an existing instance only after its
     * next disconnect.
     */
    private static final Bundle defaultSettings;
    /**
     * Static, so shared by every device: recomputed on each entry into CALL_CONNECT_API from
     * bondCallCount, and lets isBondWaitCheck stop waiting for a bond.
     */
    private static boolean createBondLimitReached;
    /**
     * Static count of create-bond branches taken across all devices; bondCountAction raises it and
     * resetBondCountAction clears it when EVT_GATT_CONNECTED reaches CONNECT_GATT, so it only
     * grows across attempts that fail to connect.
     */
    private static int bondCallCount;
    /**
     * Wall-clock time set when the GATT connection succeeds, shared by all instances;
     * stateChangeListener measures from it on entering DISCONNECTED and then sets it back to 0.
     */
    private static long connectStartTime;
    private Handler handler;
    /**
     * Replay of the latest read, write or notification request, rebuilt by setReCallGattAction
     * after each one is issued, run by retryGattAction and cleared on every entry into
     * WAIT_REQUEST.
     */
    private Runnable reCallGattAction;
    /**
     * Replaced by a new report on every CMD_CONNECT; the receivers, GATT callbacks and state
     * actions dereference it without a null check, so they rely on a connect having run first.
     * currentTrial inside it is null between attempts, which is why the counter updates test it.
     */
    private ConnectionReport connectionInfo = null;
    /**
     * Only copied into the report's peripheral section; getInstance sets it when it creates an
     * instance with a nonzero value.
     */
    protected long connectTimeout = 0L;
    /**
     * Scan results with a zero result since the last CMD_CONNECT; copied into each trial and into
     * the final report.
     */
    private long advertiseCount = 0L;
    private DeviceStateCallback deviceStateCallback = null;
    /**
     * deviceStateCallback and gattResultCallback each have their own lock, held both when the
     * callback is set and while the handler thread calls it, so a callback is not swapped during a
     * call.
     */
    private Object deviceStateCallbackLock = new Object();
    private GattResultCallback gattResultCallback = null;
    private Object gattResultCallbackLock = new Object();
    /**
     * Mode passed to connect. Mode 0 and mode 1 take different branches in isRemoveBondCheck,
     * refreshGattAction and isServicesReadyCheck; the initial 1 is overwritten on each connect.
     */
    private int connectMode = 1;
    /**
     * Connect timeout in milliseconds from connect, already converted from seconds; a value of 0
     * or less makes gattConnectTimeout return -1.
     */
    private int gattConnectTimeoutMs = 0;
    /**
     * Each single call on the list is synchronized, but iterating it needs an explicit
     * synchronized block on the list, as every loop here does.
     */
    private final List<GattService> gattServices = Collections.synchronizedList(new ArrayList<GattService>());
    private IntentFilter bluetoothStateFilter = new IntentFilter();
    /**
     * Registered by connectAction and unregistered by finishDisconnectAction, so it only listens
     * while a connection is active. Both TURNING_OFF and OFF mark the link as disconnected and
     * post EVT_BLUETOOTH_OFF carrying code 2, which CONNECTING and CONNECTED turn into a move to
     * DISCONNECTING.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            // A missing extra yields BluetoothAdapter.ERROR, which matches no case and is ignored,
            // as are the turning-on and on states.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            BleLog.logTaggedMessage(logTag, "mBluetoothStateReceiver:onReceive", DebugLog.LogKind.M,
                    address, ",", state);
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    // Set before posting the event because isDisconnectedCheck and the polling
                    // loop in waitForStopAction read this field directly.
                    gattConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    sendEvent("EVT_BLUETOOTH_OFF", new Object[]{FeatureFlagFactory.create(2)});
                    break;
            }
        }
    };

    private IntentFilter deviceStateFilter = new IntentFilter();
    /**
     * Bond, ACL and pairing broadcasts are system wide, so each one is first matched against this
     * instance's address. Bond changes become EVT_BONDED or EVT_BONDED_NONE, ACL changes update
     * gattConnectionState and post ACL events, and pairing requests may be answered from settings;
     * every case also bumps a counter in the current trial when one exists.
     */
    private BroadcastReceiver deviceStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Broadcasts without a device or address are dropped; the address comparison that
            // follows ignores case.
            if (device == null || device.getAddress() == null) {
                return;
            }
            if (!device.getAddress().equalsIgnoreCase(address)) {
                return;
            }
            String action = intent.getAction();
            BleLog.logTaggedMessage(logTag, "mDeviceStateReceiver:onReceive", DebugLog.LogKind.M,
                    action);
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    BleLog.logTaggedMessage(logTag, "mDeviceStateReceiver:onReceive", DebugLog.LogKind.M,
                            "bondState=", bondState);
                    // BOND_BONDING is only counted; the waiting states react to the final BONDED
                    // or NONE outcome.
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            if (connectionInfo.currentTrial != null) {
                                ++connectionInfo.currentTrial.notify.bondStateNone;
                            }
                            sendEvent("EVT_BONDED_NONE");
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            if (connectionInfo.currentTrial != null) {
                                ++connectionInfo.currentTrial.notify.bonding;
                            }
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            if (connectionInfo.currentTrial != null) {
                                ++connectionInfo.currentTrial.notify.bonded;
                            }
                            sendEvent("EVT_BONDED");
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    if (connectionInfo.currentTrial != null) {
                        ++connectionInfo.currentTrial.notify.aclConnected;
                    }
                    gattConnectionState = BluetoothProfile.STATE_CONNECTED;
                    sendEvent("EVT_ACL_CONNECTED");
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    if (connectionInfo.currentTrial != null) {
                        ++connectionInfo.currentTrial.notify.aclDisconnected;
                    }
                    // The event carries code 6, which gattDisconnectedAction stores as the result
                    // when CONNECTED or GATT_CONNECTED handles it.
                    gattConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                    sendEvent("EVT_ACL_DISCONNECTED", new Object[]{FeatureFlagFactory.create(6)});
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    if (connectionInfo.currentTrial != null) {
                        ++connectionInfo.currentTrial.notify.pairingRequest;
                    }
                    int pairingVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
                    BleLog.logTaggedMessage(logTag, "mDeviceStateReceiver:onReceive", DebugLog.LogKind.M,
                            "EXTRA_PAIRING_VARIANT=", pairingVariant);
                    boolean autoPair;
                    boolean autoSetPin;
                    String pinCode;
                    // The three pairing settings are read together under the bundle's lock so
                    // setDeviceParameterAction cannot change them between reads.
                    synchronized (settings) {
                        autoPair = settings.getBoolean("bleAutoPairFlag");
                        autoSetPin = settings.getBoolean("bleAutoSetPinFlag");
                        pinCode = settings.getString("blePinCode");
                    }
                    try {
                        switch (pairingVariant) {
                            case BluetoothDevice.PAIRING_VARIANT_PIN:
                                // A PIN is sent only when auto-set is on and blePinCode is
                                // non-empty; with the defaults blePinCode is null, so nothing is
                                // sent here.
                                if (autoSetPin && pinCode != null && !pinCode.equals("")) {
                                    gattClient.setPin(pinCode);
                                    if (connectionInfo.currentTrial != null) {
                                        ++connectionInfo.currentTrial.api.setPin;
                                    }
                                }
                                break;
                            // passkey variant
                            case 1:
                                // Same condition as the PIN case; the PIN string is handed to
                                // setPasskey unchanged.
                                if (autoSetPin && pinCode != null && !pinCode.equals("")) {
                                    gattClient.setPasskey(pinCode);
                                    if (connectionInfo.currentTrial != null) {
                                        ++connectionInfo.currentTrial.api.setPasskey;
                                    }
                                }
                                break;
                            // Every other variant, including -1 when the extra is absent, is
                            // confirmed when bleAutoPairFlag is set, which it is by default.
                            default:
                                if (autoPair) {
                                    gattClient.setPairingConfirmation();
                                    if (connectionInfo.currentTrial != null) {
                                        ++connectionInfo.currentTrial.api.setPairingConfirmation;
                                    }
                                }
                                break;
                        }
                    } catch (SecurityException e) {
                        BleLog.logTaggedThrowableAt(logTag, "mDeviceStateReceiver:onReceive", DebugLog.LogKind.SE, e,
                                e.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Turns GATT client callbacks into state machine events. Connection changes use sendEvent,
     * whose outcome is logged through eventCallback; request results use sendMessage. Each result
     * maps the platform object back to the wrapper in gattServices by service, characteristic and
     * descriptor UUID, so the first match wins when UUIDs repeat, and an object that cannot be
     * mapped posts CMD_CONNECT_CANCEL with code 35, which leads from CONNECTING or CONNECTED to
     * DISCONNECTING.
     */
    private GattClientCallback gattCallback = new GattClientCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, int status, int newState) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            // With a success status the new state decides the event; any other status is treated
            // as a disconnect whatever newState says, after the status is recorded in the trial
            // and report.
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    switch (newState) {
                        case BluetoothProfile.STATE_DISCONNECTED:
                            sendEvent("EVT_GATT_DISCONNECTED", new Object[]{FeatureFlagFactory.create(6)});
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            sendEvent("EVT_GATT_CONNECTED", new Object[]{FeatureFlagFactory.create(0)});
                            break;
                    }
                    break;
                default:
                    if (connectionInfo.currentTrial != null) {
                        connectionInfo.currentTrial.error.gattStatusCodes.add(Integer.valueOf(status));
                    }
                    connectionInfo.result.gattStatusCode = status;
                    sendEvent("EVT_GATT_DISCONNECTED", new Object[]{FeatureFlagFactory.create(6)});
                    break;
            }
        }

        // Success posts EVT_DISCOVERED_SERVICES, which moves DISCOVER_SERVICES on to loading
        // services; a failure status becomes EVT_GATT_ERROR carrying toResult(status), which also
        // records the status.
        @Override
        public void onServicesDiscovered(int status) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    sendEvent("EVT_DISCOVERED_SERVICES");
                    break;
                default:
                    BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "0x", Integer.toHexString(status));
                    sendEvent("EVT_GATT_ERROR", new Object[]{toResult(status)});
                    break;
            }
        }

        // Encryption and authentication failures become EVT_INSUFFICIENT_ENC_AUTH, which
        // WAIT_RESPONSE answers by replaying the last request through retryGattAction. Any other
        // status, success or failure, is passed on through toResult and returns WAIT_RESPONSE to
        // WAIT_REQUEST.
        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            GattCharacteristic bleCharacteristic = null;
            BluetoothGattService parentService = characteristic == null ?
                    null : characteristic.getService();
            bleCharacteristic = parentService == null ? null :
                    findCharacteristic(parentService.getUuid(), characteristic.getUuid());
            if (bleCharacteristic == null) {
                BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, bleCharacteristic);
                sendMessage("CMD_CONNECT_CANCEL", new Object[]{FeatureFlagFactory.create(35)});
            } else if (status != BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION
                    && status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                sendMessage("EVT_ON_WRITE_CHARACTERISTIC", new Object[]{bleCharacteristic, toResult(status)});
            } else {
                BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "INSUFFICIENT Error:", status);
                sendMessage("EVT_INSUFFICIENT_ENC_AUTH", new Object[]{});
            }
        }

        // The MTU is passed on as reported, with toResult turning a nonzero status into an error
        // result.
        @Override
        public void onMtuChanged(int mtu, int status) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            sendMessage("EVT_ON_MTU_CHANGED", new Object[]{mtu, toResult(status)});
        }

        // The value is taken from the wrapper's getValue rather than from the callback; a null
        // value is handled like an unknown characteristic and cancels the connection. While
        // CONNECTING, this event also drives GET_DEVICE_INFO.
        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            GattCharacteristic bleCharacteristic = null;
            BluetoothGattService parentService = characteristic == null ?
                    null : characteristic.getService();
            bleCharacteristic = parentService == null ? null :
                    findCharacteristic(parentService.getUuid(), characteristic.getUuid());
            byte[] readdata = bleCharacteristic == null ? null : bleCharacteristic.getValue();
            if (bleCharacteristic == null || readdata == null) {
                BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, bleCharacteristic, ",", readdata);
                sendMessage("CMD_CONNECT_CANCEL", new Object[]{FeatureFlagFactory.create(35)});
            } else if (status != BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION
                    && status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                sendMessage("EVT_ON_READ_CHARACTERISTIC", new Object[]{bleCharacteristic, readdata, toResult(status)});
            } else {
                BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "INSUFFICIENT Error:", status);
                sendMessage("EVT_INSUFFICIENT_ENC_AUTH", new Object[]{});
            }
        }

        // The descriptor is resolved through its characteristic and service; a descriptor without
        // a parent, or one not in gattServices, cancels the connection.
        @Override
        public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            GattDescriptor bleDescriptor = null;
            BluetoothGattCharacteristic parentCharacteristic = descriptor == null ?
                    null : descriptor.getCharacteristic();
            BluetoothGattService parentService = parentCharacteristic == null ?
                    null : parentCharacteristic.getService();
            bleDescriptor = parentService == null ? null :
                    findDescriptor(parentService.getUuid(), parentCharacteristic.getUuid(),
                            descriptor.getUuid());
            if (bleDescriptor == null) {
                BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, bleDescriptor);
                sendMessage("CMD_CONNECT_CANCEL", new Object[]{FeatureFlagFactory.create(35)});
            } else if (status != BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION
                    && status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                sendMessage("EVT_ON_WRITE_DESCRIPTOR", new Object[]{bleDescriptor, toResult(status)});
            } else {
                BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "INSUFFICIENT Error:", status);
                sendMessage("EVT_INSUFFICIENT_ENC_AUTH", new Object[]{});
            }
        }

        // Notifications carry no status, so success is reported with toResult(0). WAIT_REQUEST and
        // WAIT_RESPONSE both handle the event without leaving the state, so a notification does
        // not end a pending request.
        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            GattCharacteristic bleCharacteristic = null;
            BluetoothGattService parentService = characteristic == null ?
                    null : characteristic.getService();
            bleCharacteristic = parentService == null ? null :
                    findCharacteristic(parentService.getUuid(), characteristic.getUuid());
            byte[] readdata = bleCharacteristic == null ? null : bleCharacteristic.getValue();
            if (bleCharacteristic == null || readdata == null) {
                BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, bleCharacteristic, ",", readdata);
                sendMessage("CMD_CONNECT_CANCEL", new Object[]{FeatureFlagFactory.create(35)});
            } else {
                sendMessage("EVT_ON_CHARACTERISTIC_CHANGED", new Object[]{bleCharacteristic, readdata, toResult(0)});
            }
        }

        // Same resolution as onDescriptorWrite, and a null stored value is treated like an unknown
        // descriptor.
        @Override
        public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            GattDescriptor bleDescriptor = null;
            BluetoothGattCharacteristic parentCharacteristic = descriptor == null ?
                    null : descriptor.getCharacteristic();
            BluetoothGattService parentService = parentCharacteristic == null ?
                    null : parentCharacteristic.getService();
            bleDescriptor = parentService == null ? null :
                    findDescriptor(parentService.getUuid(), parentCharacteristic.getUuid(),
                            descriptor.getUuid());
            byte[] descriptorData = bleDescriptor == null ?
                    null : bleDescriptor.getValue();
            if (bleDescriptor == null || descriptorData == null) {
                BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, bleDescriptor, ", ", descriptorData);
                sendMessage("CMD_CONNECT_CANCEL", new Object[]{FeatureFlagFactory.create(35)});
            } else if (status != BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION
                    && status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                sendMessage("EVT_ON_READ_DESCRIPTOR", new Object[]{bleDescriptor, descriptorData, toResult(status)});
            } else {
                BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "INSUFFICIENT Error:", status);
                sendMessage("EVT_INSUFFICIENT_ENC_AUTH", new Object[]{});
            }
        }
    };

    /**
     * Per-instance settings copied from the defaults; setDeviceParameterAction merges into it and
     * finishDisconnectAction replaces it with a fresh copy.
     */
    private Bundle settings = new Bundle(defaultSettings);
    /**
     * createBond retries in the current WAIT_CREATE_BOND visit; reset on entry to that state and
     * compared with bleCallCreateBondLimitRetry.
     */
    private int createBondRetryCount = 0;
    /**
     * Bond state read when connect starts, -1 until then; getBondState reports whether it was
     * BOND_BONDED.
     */
    private int initialState = -1;
    // 16: disconnected, 32: connecting, 48: connected, 64: disconnecting
    private int connectionStateCode = 16;
    /**
     * Latest failure result; setResult chains the previous one as its parent. Cleared on connect
     * and handed to the state callback when DISCONNECTED is entered.
     */
    private BaseValue lastResult = null;
    /**
     * HIGH for the first queueing after a connect and LOW for every requeue after a stopped turn,
     * until the next connect resets it.
     */
    private DeviceQueue.QueueEntry connectPriority = DeviceQueue.QueueEntry.HIGH;
    /**
     * Disconnect-and-retry cycles in this connect; raised on each entry into
     * DISCONNECTING_FOR_RETRY and compared with bleUnstableConnectionRetryCount.
     */
    private int unstableConnectionCount = 0;
    /**
     * Link state as seen by this class, updated from ACL broadcasts, Bluetooth-off broadcasts and
     * entry into GATT_CONNECTED; isDisconnectedCheck and waitForStopAction read it.
     */
    private int gattConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Raised by discoverRetryAction; a nonzero value doubles the discovery timeout, and exactly 1
     * in mode 1 makes isRemoveBondCheck true.
     */
    private int serviceDiscoverRetryCount = 0;
    /**
     * Starts true so the first entry into DISCONNECTED, when the machine starts, sends no
     * disconnected broadcast; stateChangeListener then sets it false, so every later entry
     * broadcasts.
     */
    private boolean disconnectReported = true;
    private StateMachine stateMachine = null;
    private CompositeState disconnectedState = null;
    private CompositeState connectingState = null;
    private CompositeState connectedState = null;
    private CompositeState disconnectingState = null;
    /**
     * Top-level state seen by the previous listener run; null before the first run, so the first
     * entry reports nothing to the callback.
     */
    private CompositeState lastState = null;

    /**
     * Entry action of all four top-level states. It works out which one is running, updates
     * connectionStateCode, stamps the timeline and sends a local broadcast. Only when the
     * top-level state actually changes does it record the report (on entering DISCONNECTED) and
     * post onStateChanged with the old code, new code and result to the handler thread; the values
     * are captured in finals first so later changes do not alter what the callback sees.
     */
    private Action stateChangeListener = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            final int prevConnectionState = connectionStateCode;
            BaseValue result = FeatureFlagFactory.create(0);
            CompositeState newState;
            if (disconnectedState.isRunning()) {
                newState = disconnectedState;
                connectionStateCode = 16;
                if (!disconnectReported) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("ACTION_DEVICE_DISCONNECTED"));
                    connectionInfo.timeline.disconnectedAt = monotonicMillis();
                }
                disconnectReported = false;
                // Worked case: a result equal to code 6 is replaced by code 37 when the disconnect
                // comes 25 to 35 seconds after the last successful GATT connect; at 30 s it is
                // replaced, at 40 s it is not. If no connect succeeded, connectStartTime is 0, the
                // elapsed value is huge and the result is kept.
                if (lastResult != null && lastResult.getValue() == FeatureFlagFactory.create(6).getValue()) {
                    long elapsedSec = (System.currentTimeMillis() - connectStartTime) / 1000L;
                    if (25L <= elapsedSec && elapsedSec <= 35L) {
                        lastResult = FeatureFlagFactory.create(37);
                    }
                }
                // Cleared so the next attempt's check starts from 0 rather than from this
                // connection's time.
                connectStartTime = 0L;
                result = lastResult;
            } else if (connectingState.isRunning()) {
                connectionInfo.timeline.connectingAt = monotonicMillis();
                newState = connectingState;
                connectionStateCode = 32;
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("ACTION_DEVICE_CONNECTING"));
            } else if (connectedState.isRunning()) {
                connectionInfo.timeline.connectedAt = monotonicMillis();
                newState = connectedState;
                connectionStateCode = 48;
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("ACTION_DEVICE_CONNECTED"));
            } else if (disconnectingState.isRunning()) {
                connectionInfo.timeline.disconnectingAt = monotonicMillis();
                newState = disconnectingState;
                connectionStateCode = 64;
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("ACTION_DEVICE_DISCONNECTING"));
            } else {
                newState = null;
            }
            if (lastState != null && newState != null && lastState != newState) {
                BleLog.logTaggedMessage(logTag, "notifyState", DebugLog.LogKind.M,
                        connectionStateCode, " <- ", prevConnectionState);
                final int state = connectionStateCode;
                // Only a change into DISCONNECTED with a result writes the report; the report gets
                // the mode, timeout and advertise count before onRecord receives its JSON under
                // the name ble. A disconnect with a null lastResult records nothing.
                if (disconnectedState.isRunning() && result != null) {
                    result.setContext(context);
                    connectionInfo.result.error = result;
                    connectionInfo.result.mode = connectMode;
                    connectionInfo.peripheral.connectTimeout = connectTimeout;
                    connectionInfo.result.advertise = advertiseCount;
                    result.onRecord(connectionInfo.toJson(), "ble");
                }
                final BaseValue resultCopy = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (deviceStateCallbackLock) {
                            if (deviceStateCallback != null) {
                                deviceStateCallback.onStateChanged(prevConnectionState, state, -1, resultCopy);
                            } else {
                                BleLog.logTaggedAt(logTag, "notifyState", DebugLog.LogKind.M,
                                        "mOnDeviceStateChangeCallback is null");
                            }
                        }
                    }
                });
            }
            lastState = newState;
        }
    };

    /**
     * Accepted only in DISCONNECTED and CONNECTED, as an internal transition; keys not already in
     * settings are filtered out, so unknown names are dropped without an error.
     */
    private Action setDeviceParameterAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            if (!StateMachine.matchArgs(new Class[]{Bundle.class}, args)) {
                return;
            }
            Bundle param = (Bundle) args[0];
            synchronized (settings) {
                Bundle filtered = BundleFilter.filter(param, settings.keySet());
                settings.putAll(filtered);
            }
            DebugLog.LogKind kind = DebugLog.LogKind.S;
        }
    };

    /**
     * Entry action of WAITING_TURN. It asks BleManager to queue this device with the current
     * priority and a ConnectAction that posts EVT_START_TURN, which moves the state to
     * CALL_CONNECT_API when the manager runs it. Priority drops to LOW after the first queueing,
     * so requeues after a stopped turn use LOW.
     */
    private Action addDeviceAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            BleManager manager = BleManager.getInstance(context);
            Object[] params = new Object[3];
            params[0] = BleDeviceConnection.this;
            params[1] = connectPriority;
            params[2] = new BleManager.ConnectAction() {
                @Override
                public void run() {
                    sendEvent("EVT_START_TURN");
                }
            };
            getAddress();
            manager.postEvent("CMD_ADD_DEVICE", params);
            connectPriority = DeviceQueue.QueueEntry.LOW;
        }
    };

    /**
     * Entry action of every stopping state (STOPPING_TURN, DISCONNECTING_FOR_RETRY,
     * GATT_DISCONNECTING), handing the turn back to BleManager before the disconnect is polled.
     */
    private Action removeDeviceAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            BleManager.getInstance(context).postEvent("CMD_REMOVE_DEVICE", BleDeviceConnection.this);
        }
    };

    /**
     * Reports this device to BleManager through transitDevice; runs on EVT_BONDED while CONNECTED
     * and when the confirmed-connected timeout fires while no bonding is in progress.
     */
    private Action bondedAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            BleManager.getInstance(context).transitDevice(BleDeviceConnection.this);
        }
    };

    /**
     * Entry action of CONNECT_GATT, reached directly when no bond wait is needed or after
     * DELAY_CONNECT_GATT; each call is counted in the current trial.
     */
    private Action connectGattAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            gattClient.connect();
            if (connectionInfo.currentTrial != null) {
                ++connectionInfo.currentTrial.api.connectGatt;
            }
        }
    };

    /**
     * Entry action of CREATE_BOND, re-entered after each retry wait that follows BONDED_NONE; each
     * call is counted in the trial.
     */
    private Action createBondAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            gattClient.createBond();
            if (connectionInfo.currentTrial != null) {
                ++connectionInfo.currentTrial.api.createBond;
            }
        }
    };

    /**
     * Runs when GATT_DISCONNECTING times out (bleDoneDisconnectTimeout, 30000 by default) and,
     * with its default-true setting, removes the bond.
     */
    private Action forcedRemoveBondAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            if (settings.getBoolean("bleForcedRemovebondForDisconnectTimeout")) {
                DebugLog.LogKind kind = DebugLog.LogKind.S;
                gattClient.removeBond();
            }
        }
    };

    /**
     * Failure side of BRANCH_CHECK_SERVICES: a refresh is requested, and in mode 0 after at least
     * one retry cycle the bond is also removed. The non-short-circuit & evaluates both
     * comparisons; neither has side effects.
     */
    private Action refreshGattAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            gattClient.refresh();
            if ((connectMode == 0) & (unstableConnectionCount > 0)) {
                BleLog.logTaggedMessage(logTag, "callRefreshGatt", DebugLog.LogKind.M, "call removeBond");
                gattClient.removeBond();
            }
        }
    };

    /**
     * Runs on the create-bond side of BRANCH_CREATE_BOND; updateBondLimitAction compares the total
     * with bleCallCreateBondLimit.
     */
    private Action bondCountAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            ++bondCallCount;
        }
    };

    /**
     * Runs on each BONDED_NONE seen in CREATE_BOND, before the retry wait.
     */
    private Action createBondRetryAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            ++createBondRetryCount;
        }
    };

    /**
     * Chained on EVT_GATT_CONNECTED in CONNECT_GATT, so only a successful GATT connect clears the
     * shared bond counter.
     */
    private Action resetBondCountAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            bondCallCount = 0;
        }
    };

    /**
     * Entry action of WAIT_CREATE_BOND, so the retry limit applies per visit.
     */
    private Action resetCreateBondRetryAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            createBondRetryCount = 0;
        }
    };

    /**
     * Chained after resetBondCountAction on the successful GATT connect; the check on entering
     * DISCONNECTED measures from this time.
     */
    private Action recordConnectTimeAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            connectStartTime = System.currentTimeMillis();
        }
    };

    /**
     * Entry action of DISCOVER_SERVICES and also the action of its repeating retry timer, so
     * discovery is requested again every bleDiscoverServicesRetryInterval (2000 by default) until
     * EVT_DISCOVERED_SERVICES or the overall timeout; connectedMs ends up holding the time of the
     * last call.
     */
    private Action discoverServicesAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            gattClient.discoverServices();
            if (connectionInfo.currentTrial != null) {
                connectionInfo.currentTrial.time.connectedMs = monotonicMillis();
            }
        }
    };

    /**
     * Taken on the retry side of BRANCH_ERROR_SERVICES.
     */
    private Action discoverRetryAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            ++serviceDiscoverRetryCount;
        }
    };

    /**
     * Moves to WAIT_RESPONSE until EVT_ON_MTU_CHANGED. No replay task is stored, and WAIT_REQUEST
     * cleared the previous one on entry, so a callback timeout here finds nothing to replay. A
     * false return from requestMtu is only logged, and the state still waits.
     */
    private Action requestMtuAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{Integer.class}, args)) {
                return;
            }
            int param = (Integer) args[0];
            if (!gattClient.requestMtu(param)) {
                BleLog.logTaggedMessageAt(logTag, "callRequestMtu", DebugLog.LogKind.M, "error");
            }
        }
    };

    /**
     * Internal transition in WAIT_REQUEST: no response is awaited.
     */
    private Action requestConnectPriorityAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{Integer.class}, args)) {
                return;
            }
            int param = (Integer) args[0];
            if (!gattClient.requestConnectionPriority(param)) {
                BleLog.logTaggedMessageAt(logTag, "callRequestConnectPriority", DebugLog.LogKind.M, "error");
            }
        }
    };

    /**
     * Entry action of WAIT_BEFORE_DISCOVER_SERVICES, so every discovery, including those after a
     * retry cycle, starts from an empty list.
     */
    private Action clearServicesAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            synchronized (gattServices) {
                gattServices.clear();
            }
        }
    };

    /**
     * Entry action of WAIT_AFTER_DISCOVER_SERVICES: wraps each platform service into gattServices
     * under the list's lock. A null or empty list leaves gattServices empty, which makes
     * isServicesReadyCheck fail.
     */
    private Action loadServicesAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (connectionInfo.currentTrial != null) {
                connectionInfo.currentTrial.time.discoveredMs = monotonicMillis();
            }
            List<BluetoothGattService> services = gattClient.getServices();
            if (services == null || services.size() == 0) {
                return;
            }
            synchronized (gattServices) {
                for (BluetoothGattService service : services) {
                    if (service == null) {
                        BleLog.logTaggedAt(TAG, "getServices", DebugLog.LogKind.M, "service is null.");
                    }
                    GattService bleService = new GattService(service);
                    gattServices.add(bleService);
                }
            }
        }
    };

    /**
     * Runs on the timeouts that end the stopping and delay states: refreshes first when
     * bleCallRefreshFlag is set, then closes the client.
     */
    private Action closeGattAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            refreshIfNeeded();
            gattClient.close();
        }
    };

    /**
     * Entry action of DISCONNECTING_FOR_RETRY, so each retry cycle counts once.
     */
    private Action unstableCountAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            ++unstableConnectionCount;
        }
    };

    /**
     * Entry action of WAIT_REQUEST: once a response has arrived, a later retry must not replay the
     * finished request.
     */
    private Action resetConnectRetryAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            reCallGattAction = null;
        }
    };

    /**
     * Request actions share one pattern: check the argument types, add the target to defaultStore,
     * set any value and write type, issue the GATT call, then store a replay task for
     * retryGattAction. They run from WAIT_REQUEST with the dispatched event or later from the
     * cache with a null event; a type mismatch returns without issuing anything.
     */
    private Action readDescriptorAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattDescriptor.class}, args)) {
                return;
            }
            GattDescriptor bleDescriptor = (GattDescriptor) args[0];
            defaultStore.addDescriptor(bleDescriptor);
            gattClient.readDescriptor(bleDescriptor.getDescriptor());
            setReCallGattAction(this, args);
        }
    };

    /**
     * The value is set on the platform descriptor before writing, and the parent characteristic's
     * write type is set to default.
     */
    private Action writeDescriptorAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattDescriptor.class, byte[].class}, args)) {
                return;
            }
            GattDescriptor bleDescriptor = (GattDescriptor) args[0];
            defaultStore.addDescriptor(bleDescriptor);
            bleDescriptor.getDescriptor().setValue((byte[]) args[1]);
            bleDescriptor.getCharacteristic().getCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            gattClient.writeDescriptor(bleDescriptor.getDescriptor());
            setReCallGattAction(this, args);
        }
    };

    private Action readCharacteristicAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class}, args)) {
                return;
            }
            GattCharacteristic bleCharacteristic = (GattCharacteristic) args[0];
            defaultStore.addCharacteristic(bleCharacteristic);
            gattClient.readCharacteristic(bleCharacteristic.getCharacteristic());
            setReCallGattAction(this, args);
        }
    };

    /**
     * args[2] is the platform write type chosen by writeCharacteristic, not the caller's
     * writeType.
     */
    private Action writeCharacteristicAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, Integer.class}, args)) {
                return;
            }
            GattCharacteristic bleCharacteristic = (GattCharacteristic) args[0];
            defaultStore.addCharacteristic(bleCharacteristic);
            bleCharacteristic.getCharacteristic().setValue((byte[]) args[1]);
            bleCharacteristic.getCharacteristic().setWriteType((Integer) args[2]);
            gattClient.writeCharacteristic(bleCharacteristic.getCharacteristic());
            setReCallGattAction(this, args);
        }
    };

    /**
     * Uses the first client configuration descriptor: enables local notification, then writes the
     * enable value for indications if the characteristic indicates, otherwise for notifications;
     * disabling writes DISABLE_NOTIFICATION_VALUE in both cases. Example: properties with both
     * INDICATE and NOTIFY set get ENABLE_INDICATION_VALUE. setNotification rejects characteristics
     * lacking the descriptor or both properties before dispatching.
     */
    private Action setNotificationAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, Boolean.class}, args)) {
                return;
            }
            GattCharacteristic bleCharacteristic = (GattCharacteristic) args[0];
            GattDescriptor[] bleDescriptors = bleCharacteristic.findDescriptors(new UUID[]{DescriptorUuids.clientConfig});
            boolean enable = (Boolean) args[1];
            if (bleDescriptors != null && bleDescriptors.length != 0) {
                gattClient.setCharacteristicNotification(bleCharacteristic.getCharacteristic(), enable);
                GattDescriptor bleDescriptor = bleDescriptors[0];
                defaultStore.addDescriptor(bleDescriptor);
                int properties = bleCharacteristic.getCharacteristic().getProperties();
                if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    byte[] value = enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    bleDescriptor.getDescriptor().setValue(value);
                } else if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    bleDescriptor.getDescriptor().setValue(value);
                }
                bleCharacteristic.getCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gattClient.writeDescriptor(bleDescriptor.getDescriptor());
                setReCallGattAction(this, args);
                return;
            }
            BleLog.logTaggedMessageAt(logTag, "callSetNotification", DebugLog.LogKind.M, "no bleDescriptors");
        }
    };

    /**
     * Runs on EVT_INSUFFICIENT_ENC_AUTH and on the repeating TIMEOUT_GATT_CALLBACK
     * (bleGattCommunicationRetryInterval, 3000 by default) while in WAIT_RESPONSE; each replay
     * adds one to gattRetry in the report. With no stored task, as after an MTU request, it only
     * logs.
     */
    private Action retryGattAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (reCallGattAction != null) {
                BleLog.logTaggedAt(logTag, "retryGattCommunication", DebugLog.LogKind.M, "run");
                reCallGattAction.run();
                connectionInfo.result.gattRetry += 1L;
            } else {
                BleLog.logTaggedMessageAt(logTag, "retryGattCommunication", DebugLog.LogKind.M, "mReCallGattAction is null");
            }
        }
    };

    /**
     * Taken on TIMEOUT_GATT_COMMUNICATION (30000 by default) as WAIT_RESPONSE gives way to
     * DISCONNECTING; the result becomes code 38.
     */
    private Action gattTimeoutAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            setResult(FeatureFlagFactory.create(38));
        }
    };

    /**
     * Result actions run during dispatch and only schedule the listener call on the handler
     * thread; the values are captured in finals, and a null listener drops the result. Receiving
     * this event returns WAIT_RESPONSE to WAIT_REQUEST.
     */
    private Action onReadDescriptorAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattDescriptor.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            final GattDescriptor bleDescriptor = (GattDescriptor) args[0];
            final byte[] value = (byte[]) args[1];
            final BaseValue result = (BaseValue) args[2];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattResultCallbackLock) {
                        if (gattResultCallback != null) {
                            gattResultCallback.onDescriptorRead(bleDescriptor, value, result);
                        }
                    }
                }
            });
        }
    };

    /**
     * Reports the write result and, for the client configuration descriptor that
     * setNotificationAction writes, also onNotificationSet with the same result, both posted in
     * that order on the handler.
     */
    private Action onWriteDescriptorAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattDescriptor.class, BaseValue.class}, args)) {
                return;
            }
            final GattDescriptor bleDescriptor = (GattDescriptor) args[0];
            final BaseValue result = (BaseValue) args[1];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattResultCallbackLock) {
                        if (gattResultCallback != null) {
                            gattResultCallback.onDescriptorWrite(bleDescriptor, result);
                        }
                    }
                }
            });
            // a written client configuration descriptor also reports the notification setting
            if (bleDescriptor != null && bleDescriptor.getUuidString().equalsIgnoreCase(DescriptorUuids.clientConfig.toString())) {
                final GattCharacteristic bleCharacteristic = bleDescriptor.getCharacteristic();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gattResultCallbackLock) {
                            if (gattResultCallback != null) {
                                gattResultCallback.onNotificationSet(bleCharacteristic, result);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Same posting pattern as the descriptor read, returning to WAIT_REQUEST.
     */
    private Action onReadCharacteristicAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            final GattCharacteristic bleCharacteristic = (GattCharacteristic) args[0];
            final byte[] value = (byte[]) args[1];
            final BaseValue result = (BaseValue) args[2];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattResultCallbackLock) {
                        if (gattResultCallback != null) {
                            gattResultCallback.onCharacteristicRead(bleCharacteristic, value, result);
                        }
                    }
                }
            });
        }
    };

    private Action onWriteCharacteristicAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, BaseValue.class}, args)) {
                return;
            }
            final GattCharacteristic bleCharacteristic = (GattCharacteristic) args[0];
            final BaseValue result = (BaseValue) args[1];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattResultCallbackLock) {
                        if (gattResultCallback != null) {
                            gattResultCallback.onCharacteristicWrite(bleCharacteristic, result);
                        }
                    }
                }
            });
        }
    };

    /**
     * Handled in both WAIT_REQUEST and WAIT_RESPONSE without a state change; the changed value is
     * delivered through onCharacteristicRead, so listeners receive it the same way as a read.
     */
    private Action onCharacteristicChangedAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{GattCharacteristic.class, byte[].class, BaseValue.class}, args)) {
                return;
            }
            final GattCharacteristic bleCharacteristic = (GattCharacteristic) args[0];
            final byte[] value = (byte[]) args[1];
            final BaseValue result = (BaseValue) args[2];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattResultCallbackLock) {
                        if (gattResultCallback != null) {
                            gattResultCallback.onCharacteristicRead(bleCharacteristic, value, result);
                        }
                    }
                }
            });
        }
    };

    /**
     * Returns to WAIT_REQUEST and reports the MTU with the result from toResult.
     */
    private Action onMtuChangedAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{Integer.class, BaseValue.class}, args)) {
                return;
            }
            final int mtu = (Integer) args[0];
            final BaseValue result = (BaseValue) args[1];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (gattResultCallbackLock) {
                        if (gattResultCallback != null) {
                            gattResultCallback.onMtuChanged(mtu, result);
                        }
                    }
                }
            });
        }
    };

    /**
     * First-in-first-out list of requests that arrived while WAIT_RESPONSE was active; each entry
     * re-runs its request action with the original arguments. Cleared on every connect.
     */
    private ArrayList<Runnable> gattActionCache = new ArrayList<>();

    // keeps requests that arrive while a response is pending
    private Action cacheGattAction = new Action() {
        @Override
        public void perform(Object event, final Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            Runnable cached;
            // Events are compared with ==, so a match needs the same String instance as the
            // literal; the dispatching methods here pass these same interned literals. Any other
            // event is logged and not cached.
            if (event == "EVT_READ_DESCRIPTOR") {
                cached = new Runnable() {
                    @Override
                    public void run() {
                        readDescriptorAction.perform(null, args);
                    }
                };
            } else if (event == "EVT_WRITE_DESCRIPTOR") {
                cached = new Runnable() {
                    @Override
                    public void run() {
                        writeDescriptorAction.perform(null, args);
                    }
                };
            } else if (event == "EVT_READ_CHARACTERISTIC") {
                cached = new Runnable() {
                    @Override
                    public void run() {
                        readCharacteristicAction.perform(null, args);
                    }
                };
            } else if (event == "EVT_WRITE_CHARACTERISTIC") {
                cached = new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristicAction.perform(null, args);
                    }
                };
            } else if (event == "EVT_SET_NOTIFICATION") {
                cached = new Runnable() {
                    @Override
                    public void run() {
                        setNotificationAction.perform(null, args);
                    }
                };
            } else {
                BleLog.logTaggedMessageAt(logTag, "cacheGattAction", DebugLog.LogKind.M, "unknown event : " + event);
                cached = null;
            }
            if (cached != null) {
                gattActionCache.add(cached);
            }
        }
    };

    /**
     * Action of WAIT_REQUEST's guarded eventless transition to WAIT_RESPONSE;
     * isGattActionPendingCheck ensures the list is not empty before the head is removed and run.
     */
    private Action runCachedGattAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            gattActionCache.remove(0).run();
        }
    };

    /**
     * Used on the disconnect, Bluetooth-off and cancel transitions; the posted code becomes the
     * result, e.g. EVT_BLUETOOTH_OFF carries code 2 and cancelConnect carries the reason's value.
     */
    private Action gattDisconnectedAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{BaseValue.class}, args)) {
                return;
            }
            setResult((BaseValue) args[0]);
        }
    };

    /**
     * Taken when GATT_CONNECTING outlives gattConnectTimeout; the path continues through
     * JUNC_FOR_SET_TRACKING to DISCONNECTING.
     */
    private Action gattConnectTimeoutAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            setResult(FeatureFlagFactory.create(18));
        }
    };

    /**
     * Recorded before TIMEOUT_DISCOVER_SERVICES moves to BRANCH_ERROR_SERVICES, which retries or
     * disconnects.
     */
    private Action discoverServicesTimeoutAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            setResult(FeatureFlagFactory.create(33));
        }
    };

    /**
     * Chained after refreshGattAction on the failing side of BRANCH_CHECK_SERVICES.
     */
    private Action servicesErrorAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            setResult(FeatureFlagFactory.create(34));
        }
    };

    /**
     * Taken when WAIT_PAIRCONFIRM sees BONDED_NONE, on the way to DISCONNECTING.
     */
    private Action bondFailedAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            setResult(FeatureFlagFactory.create(11));
        }
    };

    /**
     * Action of CMD_CONNECT from DISCONNECTED, with arguments (mode, timeout in ms) from connect.
     * State is reset before the new values are stored, the request cache is emptied, an optional
     * scan for this address starts counting advertisements, receivers are registered and a fresh
     * report is created.
     */
    private Action connectAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (!StateMachine.matchArgs(new Class[]{Integer.class, Integer.class}, args)) {
                return;
            }
            resetConnectState();
            connectMode = (Integer) args[0];
            gattConnectTimeoutMs = (Integer) args[1];
            gattActionCache.clear();
            advertiseCount = 0L;
            // With the default-true bleSelfAdvScanFlag, scan results for this address raise
            // advertiseCount and post EVT_FIND_ADVERTISE, which cuts short the waits in
            // DISCONNECTING_FOR_RETRY and GATT_DISCONNECTING.
            if (settings.getBoolean("bleSelfAdvScanFlag")) {
                BleManager.getInstance(context).startScan(new String[]{bluetoothDevice.getAddress()}, null, 0, scanCallback);
            }
            registerReceivers();
            initConnectionInfo();
        }
    };

    /**
     * Action of the move from DISCONNECTING to DISCONNECTED: receivers are unregistered, the bond
     * is optionally removed, the scan stops, custom targets are cleared and settings return to the
     * defaults, so parameters and targets set before a connect last for that connection only.
     */
    private Action finishDisconnectAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            unregisterReceivers();
            removeBondIfNeeded();
            BleManager.getInstance(context).stopScan(scanCallback);
            customStore.clear();
            synchronized (this) {
                settings = new Bundle(defaultSettings);
            }
        }
    };

    /**
     * Entry action of GATT_CONNECTING: each entry, including those caused by retry cycles, opens a
     * new trial in the report.
     */
    private Action gattConnectingAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            connectionInfo.currentTrial = new ConnectionReport.Trial();
            connectionInfo.trials.add(connectionInfo.currentTrial);
        }
    };

    /**
     * Exit action of GATT_CONNECTING; stamps the trial's startMs with the monotonic time.
     */
    private Action gattConnectingExitAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            connectionInfo.currentTrial.time.startMs = monotonicMillis();
        }
    };

    private Action gattConnectedAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            gattConnectionState = BluetoothProfile.STATE_CONNECTED;
        }
    };

    private Action recordPeripheralAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            connectionInfo.peripheral.seed = bluetoothDevice.getAddress();
            connectionInfo.peripheral.context = context;
        }
    };

    /**
     * Exit action of CONNECTING and action of the retry junction: fills the trial's device counts
     * from the adapter and manager, then clears currentTrial, so counters touched before the next
     * GATT_CONNECTING are skipped.
     */
    private Action finishTrialAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            // The size is taken only when the adapter exists and returns a set.
            if (adapter != null && adapter.getBondedDevices() != null) {
                connectionInfo.currentTrial.device.pairedCount = adapter.getBondedDevices().size();
            }
            connectionInfo.currentTrial.device.connectedCount = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size();
            connectionInfo.currentTrial.notify.advertise = advertiseCount;
            connectionInfo.currentTrial = null;
        }
    };

    /**
     * Entry action of CONNECTING and DISCONNECTING, skipped when wakeLockForConnect is false. A
     * positive wakeLockForConnectTimeout (300000 by default) makes the lock expire on its own; 0
     * or less holds it until releaseWakeLockAction, the exit action of both states.
     */
    private Action acquireWakeLockAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            if (settings.getBoolean("wakeLockForConnect")) {
                int timeout = settings.getInt("wakeLockForConnectTimeout");
                if (timeout > 0) {
                    wakeLock.acquire(timeout);
                    return;
                }
                wakeLock.acquire();
            }
        }
    };

    /**
     * The isHeld check keeps release from being called on a lock that has expired or was never
     * taken, which the platform rejects with an exception.
     */
    private Action releaseWakeLockAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * Activity of each stopping state. It cancels an unfinished bond, disconnects once and returns
     * at once when started by an ACL disconnect. Otherwise it sleeps 500 ms and disconnects again
     * until gattConnectionState shows disconnected or the timer is cancelled; example: a link that
     * drops after 1.2 s gets calls at 0, 0.5 and 1.0 s, and the loop stops at the 1.5 s check.
     */
    private TimedAction waitForStopAction = new TimedAction() {
        @Override
        public void run(TimedAction.Control timer, Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            cancelBondIfNeeded();
            gattClient.disconnect();
            if (connectionInfo.currentTrial != null) {
                ++connectionInfo.currentTrial.api.disconnect;
            }
            if (event != null && event.equals("EVT_ACL_DISCONNECTED")) {
                return;
            }
            while (true) {
                timer.sleep(500L);
                if (timer.isCancelled() || gattConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                    break;
                }
                gattClient.disconnect();
                if (connectionInfo.currentTrial != null) {
                    ++connectionInfo.currentTrial.api.disconnect;
                }
            }
        }
    };

    /**
     * Activity of GET_DEVICE_INFO. It reads one value that has not been fetched yet and then
     * sleeps up to 10 s; EVT_ON_READ_CHARACTERISTIC re-enters the state so the search starts over.
     * Once nothing is left to read, the activity ends and the eventless transition leads to
     * SET_DEVICE_INFO.
     */
    private TimedAction getDeviceInfoAction = new TimedAction() {
        @Override
        public void run(TimedAction.Control timer, Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            GattCharacteristic bleCharacteristic = findCharacteristic(GattServiceUuids.deviceInformationService, BleUuids.firmwareRevision);
            // Picks the first of firmwareRevision, softwareRevision and deviceName that exists and
            // has no value yet. If all existing ones already hold values, nothing is read.
            if (bleCharacteristic == null || bleCharacteristic.getValue() != null) {
                bleCharacteristic = findCharacteristic(GattServiceUuids.deviceInformationService, BleUuids.softwareRevision);
                if (bleCharacteristic == null || bleCharacteristic.getValue() != null) {
                    bleCharacteristic = findCharacteristic(GattServiceUuids.genericAccessService, BleUuids.deviceName);
                }
            }
            // read the first characteristic that has no value yet
            if (bleCharacteristic != null && bleCharacteristic.getValue() == null) {
                gattClient.readCharacteristic(bleCharacteristic.getCharacteristic());
                timer.sleep(10000L);
            }
        }
    };

    /**
     * Activity of SET_DEVICE_INFO: each stored value is decoded as UTF-8 into the report; an
     * absent characteristic or value leaves its field unchanged.
     */
    private TimedAction setDeviceInfoAction = new TimedAction() {
        @Override
        public void run(TimedAction.Control timer, Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            GattCharacteristic primary = findCharacteristic(GattServiceUuids.deviceInformationService, BleUuids.firmwareRevision);
            byte[] primaryValue = primary != null ? primary.getValue() : null;
            if (primaryValue != null) {
                connectionInfo.peripheral.firmwareRevision = ByteUtils.decodeUtf8(primaryValue);
            }
            GattCharacteristic secondary = findCharacteristic(GattServiceUuids.deviceInformationService, BleUuids.softwareRevision);
            byte[] secondaryValue = secondary != null ? secondary.getValue() : null;
            if (secondaryValue != null) {
                connectionInfo.peripheral.softwareRevision = ByteUtils.decodeUtf8(secondaryValue);
            }
            GattCharacteristic aux = findCharacteristic(GattServiceUuids.genericAccessService, BleUuids.deviceName);
            byte[] auxValue = aux != null ? aux.getValue() : null;
            if (auxValue != null) {
                connectionInfo.peripheral.deviceName = ByteUtils.decodeUtf8(auxValue);
            }
        }
    };

    /**
     * Activity of REMOVE_BOND: calls removeBond every 100 ms while bonded. TIMEOUT_DO_REMOVE_BOND
     * moves on after bleDoneRemoveBondTimeout (1000 by default) whether or not the bond is gone,
     * and the cancelled check then ends the loop.
     */
    private TimedAction removeBondAction = new TimedAction() {
        @Override
        public void run(TimedAction.Control timer, Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            while (gattClient.isBonded()) {
                gattClient.removeBond();
                if (connectionInfo.currentTrial != null) {
                    ++connectionInfo.currentTrial.api.removeBond;
                }
                timer.sleep(100L);
                if (timer.isCancelled()) {
                    break;
                }
            }
        }
    };

    /**
     * Guard on TIMEOUT_CALL_CONNECT_API: the turn is stopped only if no link came up by then.
     */
    private Guard isDisconnectedCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return gattConnectionState == BluetoothProfile.STATE_DISCONNECTED;
        }
    };

    /**
     * Guards the repeating retry timer of WAIT_RETRY_CREATE_BOND, so createBond is retried only
     * while the client reports connection state 2.
     */
    private Guard isDeviceStateConnectedCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return gattClient.getConnectionState() == 2;
        }
    };

    /**
     * Entry action of CALL_CONNECT_API. Example with the default limit 5: the flag turns true on
     * an entry where six or more create-bond branches have been counted since the last successful
     * GATT connect.
     */
    private Action updateBondLimitAction = new Action() {
        @Override
        public void perform(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            createBondLimitReached = bondCallCount > settings.getInt("bleCallCreateBondLimit");
        }
    };

    /**
     * Lets WAITING_BONDED go straight to CONNECT_GATT when bonding need not be awaited: waiting or
     * creating bonds is off, the device is already bonded, or the shared limit was reached. With
     * the defaults both flags are true, so it waits unless bonded or over the limit; EVT_BONDED
     * instead goes through DELAY_CONNECT_GATT.
     */
    private Guard isBondWaitCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return !settings.getBoolean("bleWaitBondedFlag") || !settings.getBoolean("bleCallCreateBondFlag")
                    || gattClient.isBonded() || createBondLimitReached;
        }
    };

    /**
     * Default false, so BRANCH_WAIT_PAIRCONFIRM normally goes straight to END_CREATE_BOND.
     */
    private Guard isPairConfirmWaitCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return settings.getBoolean("bleWaitPairConfirmFlag") && !gattClient.isBonded();
        }
    };

    /**
     * True only for an unbonded device with bleCallCreateBondFlag set (true by default).
     */
    private Guard isCreateBondCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return !gattClient.isBonded() ? settings.getBoolean("bleCallCreateBondFlag") : false;
        }
    };

    /**
     * With the default 3, the eventless exit from WAIT_CREATE_BOND opens once the fourth
     * BONDED_NONE retry has been counted.
     */
    private Guard isBondRetryLimitCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return createBondRetryCount > settings.getInt("bleCallCreateBondLimitRetry");
        }
    };

    /**
     * With the default 3, retries happen while the count is 0, 1 or 2; the count rises on each
     * entry into DISCONNECTING_FOR_RETRY, so at most three retry cycles run before a further drop
     * or service error leads to DISCONNECTING.
     */
    private Guard isUnstableRetryCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return unstableConnectionCount < settings.getInt("bleUnstableConnectionRetryCount");
        }
    };

    /**
     * Chooses REMOVE_BOND over going straight to WAITING_TURN. Worked cases: mode 0 on the first
     * pass (count 0) gives true; mode 1 with the default-false flag gives false on the first pass
     * and true after exactly one discovery retry. The | operators evaluate all three terms.
     */
    private Guard isRemoveBondCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return (settings.getBoolean("bleCallRemoveBondFlag") && unstableConnectionCount == 0)
                    | (connectMode == 0 && unstableConnectionCount == 0)
                    | (connectMode == 1 && serviceDiscoverRetryCount == 1);
        }
    };

    /**
     * Guards the confirmed-connected timeout so bondedAction does not run while bonding is in
     * progress.
     */
    private Guard isNotBondingCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return gattClient.getBondState() != BluetoothDevice.BOND_BONDING;
        }
    };

    /**
     * True when services were loaded and the stores accept them. In mode 0 defaultStore is cleared
     * first and only customStore targets count; other modes need both stores to accept the list.
     * An empty list gives false.
     */
    private Guard isServicesReadyCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            synchronized (gattServices) {
                if (!gattServices.isEmpty()) {
                    if (connectMode == 0) {
                        defaultStore.clear();
                        return customStore.hasAllServices(gattServices);
                    }
                    return defaultStore.hasAllServices(gattServices) && customStore.hasAllServices(gattServices);
                }
            }
            return false;
        }
    };

    /**
     * Lets WAIT_REQUEST's eventless transition run the next cached request.
     */
    private Guard isGattActionPendingCheck = new Guard() {
        @Override
        public boolean evaluate(Object event, Object... args) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return gattActionCache.size() != 0;
        }
    };

    private Random random = new Random();

    /**
     * Seconds setting times 1000 plus a random jitter in [0, margin). Defaults 6 and 1000 give
     * 6000 to 6999. A setting of 0 or less returns -1 whatever the margin. Used both for giving up
     * in CALL_CONNECT_API and for the wait in BONDED_NONE.
     */
    private IntProvider connectionOptimizationTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int timeout = settings.getInt("bleConnectionOptimizationTimeOut") * 1000;
            int margin = settings.getInt("bleConnectionOptimizationTimeOutMargin");
            int jitter = margin > 0 ? random.nextInt(margin) : 0;
            return timeout <= 0 ? -1 : timeout + jitter;
        }
    };

    /**
     * Delay before CONNECT_GATT after a bond outcome. Providers either clamp a negative setting to
     * 0, as here, or return -1 for 0 or less; the state machine decides what each value means.
     */
    private IntProvider waitConnectGattInterval = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleWaitConnectGattInterval");
            return value < 0 ? 0 : value;
        }
    };

    /**
     * Period of the createBond retry timer, used both as its first delay and as its repeat; 0 or
     * less returns -1.
     */
    private IntProvider createBondRetryTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleCallCreateBondRetryTimeout");
            return value <= 0 ? -1 : value;
        }
    };

    /**
     * Time REMOVE_BOND may spend removing the bond before the device queues for its turn.
     */
    private IntProvider doneRemoveBondTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleDoneRemoveBondTimeout");
            return value < 0 ? 0 : value;
        }
    };

    /**
     * Derived from connect's timeout argument; connect with a timeout of 0 or a negative one gives
     * -1.
     */
    private IntProvider gattConnectTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            if (gattConnectTimeoutMs <= 0) {
                return -1;
            }
            return gattConnectTimeoutMs;
        }
    };

    /**
     * Pause in WAIT_BEFORE_DISCOVER_SERVICES before the first discovery request.
     */
    private IntProvider firstConnectionWaitTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleFirstConnectionWaitTimeOut");
            return value < 0 ? 0 : value;
        }
    };

    /**
     * Example: the default 15000 stays 15000 before any retry and becomes 30000 once
     * serviceDiscoverRetryCount is nonzero; a setting of 0 or less gives -1 whatever the retry
     * count.
     */
    private IntProvider discoverServiceTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleDiscoverServiceTimeout");
            int timeout;
            if (value <= 0) {
                timeout = -1;
            } else {
                timeout = value;
            }
            // doubled after a discovery retry
            return timeout > 0 && serviceDiscoverRetryCount > 0 ? value * 2 : timeout;
        }
    };

    /**
     * Repeat period of the discovery request inside DISCOVER_SERVICES.
     */
    private IntProvider discoverServicesRetryInterval = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleDiscoverServicesRetryInterval");
            return value <= 0 ? -1 : value;
        }
    };

    /**
     * Wait between loading services and checking them in BRANCH_CHECK_SERVICES.
     */
    private IntProvider afterDiscoverServicesTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleAfterDiscoverServicesTimeout");
            return value < 0 ? 0 : value;
        }
    };

    /**
     * Takes the larger of bleUnstableConnectionTimeout and keyConfigurationWaitMs, then clamps
     * below at 0. Defaults 1000 and 0 give 1000; a configuration wait of 5000 would give 5000.
     */
    private IntProvider unstableConnectionTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleUnstableConnectionTimeout");
            int configurationWait = settings.getInt("keyConfigurationWaitMs");
            if (value <= configurationWait) {
                value = configurationWait;
            }
            return value < 0 ? 0 : value;
        }
    };

    /**
     * Delay in CONNECTED before bondedAction runs, provided no bonding is in progress.
     */
    private IntProvider confirmedConnectedTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleConfirmedConnectedTimeout");
            return value < 0 ? 0 : value;
        }
    };

    /**
     * Limit for GATT_DISCONNECTING before forcedRemoveBondAction runs and the state moves on.
     */
    private IntProvider doneDisconnectTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleDoneDisconnectTimeout");
            return value <= 0 ? -1 : value;
        }
    };

    /**
     * Delay before closeGattAction runs in the stopping and delay states.
     */
    private IntProvider closeGattTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleCloseGattTimeout");
            return value < 0 ? 0 : value;
        }
    };

    /**
     * Limit for DISCONNECTING_FOR_RETRY before it moves on to the close delay.
     */
    private IntProvider doneDisconnectForRetryTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleDoneDisconnectForRetryTimeout");
            return value <= 0 ? -1 : value;
        }
    };

    /**
     * Repeat period for replaying the pending request while WAIT_RESPONSE waits.
     */
    private IntProvider gattCallbackTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleGattCommunicationRetryInterval");
            return value <= 0 ? -1 : value;
        }
    };

    /**
     * Limit on how long WAIT_RESPONSE waits before the connection is dropped with code 38.
     */
    private IntProvider gattCommunicationTimeout = new IntProvider() {
        @Override
        public int get() {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            int value = settings.getInt("bleGattCommunicationTimeout");
            return value <= 0 ? -1 : value;
        }
    };

    /**
     * Completion listener for posted events and timed transitions: logs whether the machine
     * changed state (change) or kept it (keep).
     */
    private ResultListener eventCallback = new ResultListener() {
        @Override
        public void onResult(Object event, ResultCode code) {
            if (code == ResultCode.SUCCESS) {
                BleLog.logTaggedMessage(TAG, "eventCallback", DebugLog.LogKind.M,
                        "change:", stateMachine, "/", event);
                return;
            }
            BleLog.logTaggedMessage(TAG, "eventCallback", DebugLog.LogKind.M,
                    "keep:", stateMachine, "/", event);
        }
    };

    private LogSpec logger = new LogSpec();
    /**
     * Log tag of the form c(address), built in the constructor.
     */
    String logTag;
    BluetoothDevice bluetoothDevice;
    private Context context;
    private String name;
    private String address;
    /**
     * Created with gattCallback, so every client callback enters this class.
     */
    private BleGattClient gattClient;
    /**
     * Both checkers are keyed by the device address, the custom one with a (CUSTOM) suffix;
     * isServicesReadyCheck compares discovered services against them.
     */
    private ServiceChecker defaultStore;
    private ServiceChecker customStore;
    /**
     * Counts advertisements and posts EVT_FIND_ADVERTISE; started in connectAction and stopped in
     * finishDisconnectAction.
     */
    ScanObject scanCallback;
    /**
     * Partial wake lock tagged with logTag, held around connecting and disconnecting.
     */
    PowerManager.WakeLock wakeLock;

    static {
        // Log tag prefix; each instance appends its address in parentheses.
        TAG = "c";
        instanceCache = new LruCache<>(20);
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        // Defaults for every setting the guards and providers read. setDeviceParameter and
        // updateDefaultSettings pass only the keys present here to BundleFilter.filter, so a new
        // setting must be added here to become settable. bleConnectionOptimizationTimeOut is in
        // seconds (its provider multiplies by 1000); the other providers pass their values on
        // unchanged.
        Bundle bundle = new Bundle();
        bundle.putInt("bleConnectionOptimizationTimeOut", 6);
        bundle.putInt("bleConnectionOptimizationTimeOutMargin", 1000);
        bundle.putInt("bleUnstableConnectionTimeout", 1000);
        bundle.putInt("bleFirstConnectionWaitTimeOut", 500);
        bundle.putInt("bleDiscoverServiceTimeout", 15000);
        bundle.putInt("bleDiscoverServicesRetryInterval", 2000);
        bundle.putInt("bleWaitConnectGattInterval", 0);
        bundle.putInt("keyConfigurationWaitMs", 0);
        bundle.putInt("bleCallCreateBondRetryTimeout", 1000);
        bundle.putInt("bleDoneRemoveBondTimeout", 1000);
        bundle.putInt("bleAfterDiscoverServicesTimeout", 500);
        bundle.putInt("bleConfirmedConnectedTimeout", 1000);
        bundle.putInt("bleDoneDisconnectTimeout", 30000);
        bundle.putInt("bleCloseGattTimeout", 1000);
        bundle.putInt("bleDoneDisconnectForRetryTimeout", 1000);
        bundle.putInt("bleGattCommunicationRetryInterval", 3000);
        bundle.putInt("wakeLockForConnectTimeout", 300000);
        bundle.putInt("bleGattCommunicationTimeout", 30000);
        bundle.putInt("bleUnstableConnectionRetryCount", 3);
        bundle.putInt("bleCallCreateBondLimit", 5);
        bundle.putInt("bleCallCreateBondLimitRetry", 3);
        bundle.putBoolean("bleDuplicateConnection", false);
        bundle.putBoolean("bleCallCreateBondFlag", true);
        bundle.putBoolean("bleCallRefreshFlag", false);
        bundle.putBoolean("bleCallRemoveBondFlag", false);
        bundle.putBoolean("bleAutoSetPinFlag", true);
        bundle.putBoolean("bleAutoPairFlag", true);
        bundle.putBoolean("bleOsMessageFromBluetooth", false);
        bundle.putBoolean("bleWaitBondedFlag", true);
        bundle.putBoolean("bleSelfAdvScanFlag", true);
        bundle.putBoolean("wakeLockForConnect", true);
        bundle.putBoolean("bleForcedRemovebondForDisconnectTimeout", true);
        bundle.putBoolean("bleWaitPairConfirmFlag", false);
        // Stored as null so the key exists and a PIN can later be set through the key-filtered
        // updates.
        bundle.putString("blePinCode", null);
        defaultSettings = bundle;
        createBondLimitReached = false;
        bondCallCount = 0;
        connectStartTime = 0L;
    }

    /**
     * Private, reached only through getInstance. A null device or context throws
     * IllegalArgumentException, and a null name falls back to the device's own name. The GATT
     * client, both service stores, the broadcast filters, the scan callback and the wake lock are
     * created here, while the state machine waits until first use.
     */
    private BleDeviceConnection(BluetoothDevice device, String name, Context context) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;

        if (device == null || context == null) {
            throw new IllegalArgumentException("device = " + device + "context = " + context);
        }
        device.getAddress();
        logTag = TAG + "(" + device.getAddress() + ")";

        bluetoothDevice = device;
        this.context = context;
        this.name = name == null ? device.getName() : name;
        address = bluetoothDevice.getAddress();

        gattClient = new BleGattClient(bluetoothDevice, this.context, gattCallback);
        defaultStore = new ServiceChecker(context, device.getAddress());
        customStore = new ServiceChecker(context, device.getAddress() + "(CUSTOM)");
        // The custom store starts empty, so only targets added through addTargetCharacteristic on
        // this instance count.
        customStore.clear();
        bluetoothStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        deviceStateFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        deviceStateFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        deviceStateFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        deviceStateFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        scanCallback = new ScanObject() {
            @Override
            public void onResult(BleDeviceConnection bleDevice, int rssi, Bundle scanRecord, BaseValue result) {
                // Only results whose value is zero count as advertisements.
                if (result.isZero()) {
                    ++advertiseCount;
                    sendMessage("EVT_FIND_ADVERTISE");
                }
            }
        };
        final PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
    }

    /**
     * nanoTime converted to milliseconds: unaffected by wall-clock changes, so timeline values are
     * meaningful as differences within one run.
     */
    private static long monotonicMillis() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * Dispatches synchronously and returns whether the active state accepted the event; the public
     * request methods map false to code 3.
     */
    private Boolean dispatchEvent(Object event, Object... extras) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        return getStateMachine().dispatch(event, extras) == ResultCode.SUCCESS;
    }

    /**
     * Returns the cached instance for the address when there is one, ignoring name and
     * connectTimeout in that case; otherwise builds, caches and returns a new one, applying
     * connectTimeout only when nonzero. Synchronized on the class so two callers cannot build two
     * instances for one address. A null device returns null.
     */
    synchronized protected static BleDeviceConnection getInstance(BluetoothDevice bluetoothDevice,
                                                                  String name, long connectTimeout, Context context) {
        if (bluetoothDevice == null) {
            BleLog.logMessageAt(TAG, DebugLog.LogKind.M, "bluetoothDevice is null.");
            return null;
        }

        BleDeviceConnection bleDevice = instanceCache.get(bluetoothDevice.getAddress());
        if (bleDevice != null) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            bluetoothDevice.getAddress();
            return bleDevice;
        }
        BleLog.logAt(TAG, DebugLog.LogKind.M, "new(", bluetoothDevice.getAddress(), ", ", name, ")");
        bleDevice = new BleDeviceConnection(bluetoothDevice, name, context);
        instanceCache.put(bluetoothDevice.getAddress(), bleDevice);
        if (connectTimeout != 0L) {
            bleDevice.connectTimeout = connectTimeout;
        }
        return bleDevice;
    }

    /**
     * Posts the event for later handling, with eventCallback logging the outcome; used for
     * connection-level events.
     */
    private void sendEvent(Object event, Object... args) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        getStateMachine().post(event, eventCallback, args);
    }

    /**
     * Wraps the action and its arguments so retryGattAction can issue the same request again.
     */
    private void setReCallGattAction(Action action, Object[] args) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (action == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "action is null");
            return;
        }
        reCallGattAction = new RetryGattActionTask(this, action, args);
    }

    /**
     * Only keys already in the defaults are taken. Reaches new instances and existing ones after
     * their next disconnect.
     */
    public static synchronized void updateDefaultSettings(Bundle settings) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        defaultSettings.putAll(BundleFilter.filter(settings, defaultSettings.keySet()));
    }

    /**
     * Like dispatchEvent, but also logs the outcome through eventCallback; used by connect,
     * cancelConnect and setDeviceParameter.
     */
    private Boolean dispatchEventAndReport(Object event, Object... extras) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        ResultCode resultCode = getStateMachine().dispatch(event, extras);
        boolean ret = resultCode == ResultCode.SUCCESS;
        eventCallback.onResult(event, resultCode);
        return ret;
    }

    /**
     * Links the previous result as parent, so a chain of failures is kept, and stores the active
     * state path in the trial and report as where the error happened. Needs connectionInfo and the
     * state machine to exist.
     */
    private void setResult(BaseValue result) {
        result.setParent(lastResult);
        ConnectionReport.Trial trial = connectionInfo.currentTrial;
        if (trial != null) {
            ConnectionReport.Trial.ErrorInfo error = trial.error;
            error.state = stateMachine.getActivePath();
            error.errorCode = result.getValue();
        }
        connectionInfo.result.errorState = stateMachine.getActivePath();
        lastResult = result;
    }

    /**
     * Posts without a completion listener; used for GATT results and scan events.
     */
    private void sendMessage(Object event, Object... args) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        getStateMachine().post(event, null, args);
    }

    private void refreshIfNeeded() {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (settings.getBoolean("bleCallRefreshFlag")) {
            gattClient.refresh();
        }
    }

    /**
     * Called at the start of connectAction; resets per-connection counters and the queue priority,
     * and captures the bond state before this connect can change it.
     */
    private void resetConnectState() {
        initialState = gattClient.getBondState();
        gattConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        connectPriority = DeviceQueue.QueueEntry.HIGH;
        unstableConnectionCount = 0;
        lastResult = null;
        serviceDiscoverRetryCount = 0;
    }

    /**
     * Paired with unregisterReceivers, which runs when DISCONNECTING completes.
     */
    private void registerReceivers() {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        context.registerReceiver(bluetoothStateReceiver, bluetoothStateFilter);
        context.registerReceiver(deviceStateReceiver, deviceStateFilter);
    }

    /**
     * Starts the report for a new connect. params refers to the live settings Bundle, not a copy,
     * until finishDisconnectAction swaps in a new Bundle. bootMs is the current monotonic
     * millisecond count minus the manager's startTime.
     */
    private void initConnectionInfo() {
        ConnectionReport report = new ConnectionReport();
        connectionInfo = report;
        report.params = settings;
        report.version = BleManager.version;
        BleManager manager = BleManager.getInstance(context);
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        report.bootMs = System.nanoTime() / 1000000L - manager.startTime;
        connectionInfo.connectCount = BleManager.getInstance(context).reportCount;
        connectionInfo.peripheral.connectionStateCode = gattClient.getConnectionState();
        connectionInfo.peripheral.bondStateCode = gattClient.getBondState();
        connectionInfo.timeline.timestamp = Calendar.getInstance();
    }

    private void unregisterReceivers() {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        context.unregisterReceiver(deviceStateReceiver);
        context.unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * Runs when a disconnect completes, and only with bleCallRemoveBondFlag set (false by
     * default).
     */
    private void removeBondIfNeeded() {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (settings.getBoolean("bleCallRemoveBondFlag")) {
            gattClient.removeBond();
        }
    }

    /**
     * Builds the whole machine on first call, under this instance's lock: a handler thread for
     * listener calls, four top-level states with nested regions, then event, guarded, eventless
     * and timed transitions, and finally starts it. Every dispatch and post goes through here, so
     * the first public call or callback creates the machine.
     */
    private synchronized StateMachine getStateMachine() {
        if (stateMachine == null) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            // One thread per device, named after its address; calls to registered listeners run on
            // it.
            HandlerThread handlerThread = new HandlerThread("BLE_DEVICE_CALLBACK_" + address);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());

            stateMachine = new StateMachine("BLE:" + address, -8);
            disconnectedState = new CompositeState(stateMachine, stateChangeListener, null, null, "DISCONNECTED");
            // CONNECTING and DISCONNECTING hold the wake lock for their duration; CONNECTING's
            // exit also closes the trial and records peripheral data.
            connectingState = new CompositeState(stateMachine, stateChangeListener, null, releaseWakeLockAction, "CONNECTING")
                    .addEntryAction(acquireWakeLockAction)
                    .addExitAction(finishTrialAction)
                    .addExitAction(recordPeripheralAction);
            connectedState = new CompositeState(stateMachine, stateChangeListener, null, null, "CONNECTED");
            disconnectingState = new CompositeState(stateMachine, stateChangeListener, null, releaseWakeLockAction, "DISCONNECTING")
                    .addEntryAction(acquireWakeLockAction);

            // Connecting region: GATT_CONNECTING, then GATT_CONNECTED, then GET_PERIPHERAL_DATA
            // and END_CONNECTING, with a branch and two junctions for drops that may be retried.
            Region connectingRegions = connectingState.addRegion();
            CompositeState gattConnectingState = new CompositeState(connectingRegions, gattConnectingAction, null, gattConnectingExitAction, "GATT_CONNECTING");
            CompositeState gattConnectedState = new CompositeState(connectingRegions, gattConnectedAction, null, null, "GATT_CONNECTED");
            CompositeState getPeripheralData = new CompositeState(connectingRegions, null, null, null, "GET_PERIPHERAL_DATA");
            FinalState endConnecting = new FinalState(connectingRegions, "END_CONNECTING");
            ChoiceState branchDisconnectingRetry = new ChoiceState(connectingRegions, "BRANCH_DISCONNECTING_RETRY");
            TransactionState junctionSetDisconnectedState = new EmptyState(connectingRegions, "JUNC_FOR_SET_TRACKING");
            TransitionState junctionSetRetryTrackingState = new LocalTransition(connectingRegions, "JUNC_FOR_SET_RETRY_TRACKING");

            Region peripheralRegions = getPeripheralData.addRegion();
            CompositeState getDeviceInfoState = new CompositeState(peripheralRegions, null, getDeviceInfoAction, null, "GET_DEVICE_INFO");
            TransactionState setDeviceInfoState = new CompositeState(peripheralRegions, null, setDeviceInfoAction, null, "SET_DEVICE_INFO");
            FinalState endGetPeripheralData = new FinalState(peripheralRegions, "END_GET_PERIPHERAL_DATA");

            // GATT_CONNECTING's region: optional bond removal, queueing for a turn, the connect
            // call, and the stopping and retry states that lead back to queueing.
            Region gattConnectingRegions = gattConnectingState.addRegion();
            ChoiceState branchRemoveBondState = new ChoiceState(gattConnectingRegions, "BRANCH_REMOVE_BOND");
            CompositeState removeBondState = new CompositeState(gattConnectingRegions, null, removeBondAction, null, "REMOVE_BOND");
            CompositeState addDeviceQueueState = new CompositeState(gattConnectingRegions, addDeviceAction, null, null, "WAITING_TURN");
            CompositeState callConnectApiState = new CompositeState(gattConnectingRegions, updateBondLimitAction, null, null, "CALL_CONNECT_API");
            CompositeState stoppingTurnState = new CompositeState(gattConnectingRegions, removeDeviceAction, waitForStopAction, null, "STOPPING_TURN");
            CompositeState disconnectingStateForServiceRetry = new CompositeState(gattConnectingRegions, removeDeviceAction, waitForStopAction, null, "DISCONNECTING_FOR_RETRY")
                    .addEntryAction(unstableCountAction);
            CompositeState delayStateForServiceRetry = new CompositeState(gattConnectingRegions, null, null, null, "DELAY_CLOSE_GATT");
            FinalState endGattConnecting = new FinalState(gattConnectingRegions, "END_GATT_CONNECTING");

            // CALL_CONNECT_API has two regions: one waits for bonding and connects GATT, the other
            // decides whether to create a bond or wait for pairing confirmation.
            Region connectGattRegions = callConnectApiState.addRegion();
            CompositeState waitingBondedState = new CompositeState(connectGattRegions, null, null, null, "WAITING_BONDED");
            CompositeState delayConnectGattState = new CompositeState(connectGattRegions, null, null, null, "DELAY_CONNECT_GATT");
            CompositeState connectGattState = new CompositeState(connectGattRegions, connectGattAction, null, null, "CONNECT_GATT");
            FinalState endConnectGatt = new FinalState(connectGattRegions, "END_CONNECT_GATT");

            Region bondingRegions = waitingBondedState.addRegion();
            CompositeState bondingState = new CompositeState(bondingRegions, null, null, null, "BONDING");
            CompositeState bondedNoneState = new CompositeState(bondingRegions, null, null, null, "BONDED_NONE");

            Region createBondRegion = callConnectApiState.addRegion();
            ChoiceState branchCreateBond = new ChoiceState(createBondRegion, "BRANCH_CREATE_BOND");
            ChoiceState branchWaitPairConfirm = new ChoiceState(createBondRegion, "BRANCH_WAIT_PAIRCONFIRM");
            CompositeState waitCreateBondState = new CompositeState(createBondRegion, resetCreateBondRetryAction, null, null, "WAIT_CREATE_BOND");
            CompositeState waitPairConfirmState = new CompositeState(createBondRegion, null, null, null, "WAIT_PAIRCONFIRM");
            FinalState endCreateBond = new FinalState(createBondRegion, "END_CREATE_BOND");

            Region waitCreateBondRegions = waitCreateBondState.addRegion();
            CompositeState createBondState = new CompositeState(waitCreateBondRegions, createBondAction, null, null, "CREATE_BOND");
            CompositeState retryWaitCreateBondState = new CompositeState(waitCreateBondRegions, null, null, null, "WAIT_RETRY_CREATE_BOND");

            // GATT_CONNECTED also has two regions: one waits out the unstable-connection timeout,
            // the other discovers and checks services.
            Region confirmConnectedRegions = gattConnectedState.addRegion();
            CompositeState waitTransferConnectedState = new CompositeState(confirmConnectedRegions, null, null, null, "WAIT_TRANSFER_CONNECTED");
            FinalState endWaitTransferConnected = new FinalState(confirmConnectedRegions, "END_WAIT_TRANSFER_CONNECTED");

            Region waitServicesRegions = gattConnectedState.addRegion();
            CompositeState beforeDiscoverServicesState = new CompositeState(waitServicesRegions, clearServicesAction, null, null, "WAIT_BEFORE_DISCOVER_SERVICES");
            CompositeState discoverServicesState = new CompositeState(waitServicesRegions, discoverServicesAction, null, null, "DISCOVER_SERVICES");
            CompositeState afterDiscoverServicesState = new CompositeState(waitServicesRegions, loadServicesAction, null, null, "WAIT_AFTER_DISCOVER_SERVICES");
            ChoiceState branchCheckServices = new ChoiceState(waitServicesRegions, "BRANCH_CHECK_SERVICES");
            ChoiceState branchErrorServices = new ChoiceState(waitServicesRegions, "BRANCH_ERROR_SERVICES");
            FinalState endWaitServices = new FinalState(waitServicesRegions, "END_DISCOVER_SERVICES");

            // CONNECTED handles one GATT request at a time: WAIT_REQUEST issues a request and
            // moves to WAIT_RESPONSE, which caches further requests until the matching result
            // returns it to WAIT_REQUEST.
            Region functionsRegions = connectedState.addRegion();
            CompositeState waitRequestState = new CompositeState(functionsRegions, resetConnectRetryAction, null, null, "WAIT_REQUEST");
            CompositeState waitResponseState = new CompositeState(functionsRegions, null, null, null, "WAIT_RESPONSE");

            // Disconnecting region: poll the disconnect, wait, close the client, end.
            Region disconnectingRegions = disconnectingState.addRegion();
            CompositeState gattDisconnectingState = new CompositeState(disconnectingRegions, removeDeviceAction, waitForStopAction, null, "GATT_DISCONNECTING");
            CompositeState delayStateForConnecting = new CompositeState(disconnectingRegions, null, null, null, "DELAY_CLOSE_GATT2");
            FinalState endDisconnecting = new FinalState(disconnectingRegions, "END_DISCONNECTING");

            // Event transitions; a null target keeps the current state and only runs the action.
            disconnectedState.addKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, setDeviceParameterAction, null);
            disconnectedState.addKeyedTransaction("CMD_CONNECT", null, connectingState, connectAction, null);
            connectingState.addTransaction(null, connectedState, null, null);
            connectingState.addKeyedTransaction("EVT_BLUETOOTH_OFF", null, disconnectingState, gattDisconnectedAction, null);
            connectingState.addKeyedTransaction("CMD_CONNECT_CANCEL", null, disconnectingState, gattDisconnectedAction, null);
            connectedState.addKeyedTransaction("EVT_GATT_DISCONNECTED", null, disconnectingState, gattDisconnectedAction, null);
            connectedState.addKeyedTransaction("EVT_ACL_DISCONNECTED", null, disconnectingState, gattDisconnectedAction, null);
            connectedState.addKeyedTransaction("EVT_BLUETOOTH_OFF", null, disconnectingState, gattDisconnectedAction, null);
            connectedState.addKeyedTransaction("CMD_CONNECT_CANCEL", null, disconnectingState, gattDisconnectedAction, null);
            connectedState.addKeyedTransaction("CMD_SET_DEVICE_PARAMETER", null, null, setDeviceParameterAction, null);
            // Eventless exit from DISCONNECTING, running finishDisconnectAction on the way to
            // DISCONNECTED.
            disconnectingState.addTransaction(null, disconnectedState, finishDisconnectAction, null);
            gattConnectingState.addTransaction(null, gattConnectedState, null, null);
            gattConnectedState.addTransaction(null, getPeripheralData, null, null);
            // A drop after GATT connected goes to BRANCH_DISCONNECTING_RETRY, which retries
            // through DISCONNECTING_FOR_RETRY while isUnstableRetryCheck holds and otherwise goes
            // to DISCONNECTING.
            gattConnectedState.addKeyedTransaction("EVT_GATT_DISCONNECTED", null, branchDisconnectingRetry, gattDisconnectedAction, null);
            gattConnectedState.addKeyedTransaction("EVT_ACL_DISCONNECTED", null, branchDisconnectingRetry, gattDisconnectedAction, null);
            getPeripheralData.addTransaction(null, endConnecting, null, null);
            // The retry junction closes the current trial first; DISCONNECTING_FOR_RETRY sits
            // inside GATT_CONNECTING, so entering it re-enters GATT_CONNECTING and opens a new
            // trial.
            junctionSetRetryTrackingState.addTransition(disconnectingStateForServiceRetry, finishTrialAction, null);
            branchDisconnectingRetry.addGuardedTransitions(isUnstableRetryCheck, junctionSetRetryTrackingState, null, null, disconnectingState, null, null);
            junctionSetDisconnectedState.addTransaction(null, disconnectingState, null, null);
            getDeviceInfoState.addTransaction(null, setDeviceInfoState, null, null);
            // Self-transition: each read result re-enters GET_DEVICE_INFO so the next value still
            // to fetch is looked up.
            getDeviceInfoState.addKeyedTransaction("EVT_ON_READ_CHARACTERISTIC", null, getDeviceInfoState, null, null);
            setDeviceInfoState.addTransaction(null, endGetPeripheralData, null, null);
            // Both branches end in WAITING_TURN, REMOVE_BOND by its eventless transition or its
            // timeout.
            branchRemoveBondState.addGuardedTransitions(isRemoveBondCheck, removeBondState, null, null, addDeviceQueueState, null, null);
            removeBondState.addTransaction(null, addDeviceQueueState, null, null);
            addDeviceQueueState.addKeyedTransaction("EVT_START_TURN", null, callConnectApiState, null, null);
            callConnectApiState.addTransaction(null, endGattConnecting, null, null);
            // A drop during CALL_CONNECT_API gives up the turn and requeues through STOPPING_TURN.
            callConnectApiState.addKeyedTransaction("EVT_ACL_DISCONNECTED", null, stoppingTurnState, null, null);
            callConnectApiState.addKeyedTransaction("EVT_GATT_DISCONNECTED", null, stoppingTurnState, null, null);
            waitingBondedState.addKeyedTransaction("EVT_BONDED", null, delayConnectGattState, null, null);
            // EVT_BONDED detours through DELAY_CONNECT_GATT; the guarded eventless transition
            // connects at once when no bond wait is needed.
            waitingBondedState.addTransaction(isBondWaitCheck, connectGattState, null, null);
            // andThen chains a second action on the same transition: the bond counter is cleared,
            // then the connect time stored.
            connectGattState.addKeyedTransaction("EVT_GATT_CONNECTED", null, endConnectGatt, resetBondCountAction, null)
                    .andThen(recordConnectTimeAction);
            bondingState.addKeyedTransaction("EVT_BONDED_NONE", null, bondedNoneState, null, null);
            // The create-bond side counts the call and enters WAIT_CREATE_BOND; otherwise the
            // pairing-confirmation branch decides.
            branchCreateBond.addGuardedTransitions(isCreateBondCheck, waitCreateBondState, bondCountAction, null, branchWaitPairConfirm, null, null);
            waitCreateBondState.addKeyedTransaction("EVT_BONDED", null, endCreateBond, null, null);
            // Gives up waiting for the bond after too many retries and falls through to the
            // pairing-confirmation branch.
            waitCreateBondState.addTransaction(isBondRetryLimitCheck, branchWaitPairConfirm, null, null);
            branchWaitPairConfirm.addGuardedTransitions(isPairConfirmWaitCheck, waitPairConfirmState, null, null, endCreateBond, null, null);
            waitPairConfirmState.addKeyedTransaction("EVT_BONDED", null, endCreateBond, null, null);
            // A failed bond while waiting for pairing confirmation records code 11 and ends the
            // connect through DISCONNECTING.
            waitPairConfirmState.addKeyedTransaction("EVT_BONDED_NONE", null, junctionSetDisconnectedState, bondFailedAction, null);
            // Each failed bond records a retry and waits in WAIT_RETRY_CREATE_BOND before
            // CREATE_BOND runs again.
            createBondState.addKeyedTransaction("EVT_BONDED_NONE", null, retryWaitCreateBondState, createBondRetryAction, null);
            discoverServicesState.addKeyedTransaction("EVT_DISCOVERED_SERVICES", null, afterDiscoverServicesState, null, null);
            // Index 1 is the false-side transition: a failed service check refreshes GATT, records
            // code 34, then goes to BRANCH_ERROR_SERVICES.
            branchCheckServices.addGuardedTransitions(isServicesReadyCheck, endWaitServices, null, null, branchErrorServices, refreshGattAction, null)[1]
                    .andThen(servicesErrorAction);
            // Service errors retry through the same junction while the unstable-retry limit
            // allows, counting the discovery retry, and otherwise disconnect.
            branchErrorServices.addGuardedTransitions(isUnstableRetryCheck, junctionSetRetryTrackingState, discoverRetryAction, null, disconnectingState, null, null);
            disconnectingStateForServiceRetry.addTransaction(null, delayStateForServiceRetry, null, null);
            // An ACL disconnect or a fresh advertisement ends the retry disconnect early;
            // otherwise its eventless transition or timeout does.
            disconnectingStateForServiceRetry.addKeyedTransaction("EVT_ACL_DISCONNECTED", null, delayStateForServiceRetry, null, null);
            disconnectingStateForServiceRetry.addKeyedTransaction("EVT_FIND_ADVERTISE", null, delayStateForServiceRetry, null, null);
            connectedState.addKeyedTransaction("EVT_BONDED", null, null, bondedAction, null);
            waitRequestState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", null, null, onCharacteristicChangedAction, null);
            waitRequestState.addKeyedTransaction("EVT_READ_DESCRIPTOR", null, waitResponseState, readDescriptorAction, null);
            waitRequestState.addKeyedTransaction("EVT_WRITE_DESCRIPTOR", null, waitResponseState, writeDescriptorAction, null);
            waitRequestState.addKeyedTransaction("EVT_READ_CHARACTERISTIC", null, waitResponseState, readCharacteristicAction, null);
            waitRequestState.addKeyedTransaction("EVT_WRITE_CHARACTERISTIC", null, waitResponseState, writeCharacteristicAction, null);
            waitRequestState.addKeyedTransaction("EVT_SET_NOTIFICATION", null, waitResponseState, setNotificationAction, null);
            waitRequestState.addKeyedTransaction("CMD_REQUEST_MTU", null, waitResponseState, requestMtuAction, null);
            waitRequestState.addKeyedTransaction("CMD_REQUEST_CON_PRIORITY", null, null, requestConnectPriorityAction, null);
            waitResponseState.addKeyedTransaction("EVT_INSUFFICIENT_ENC_AUTH", null, null, retryGattAction, null);
            // When WAIT_REQUEST is active and requests are cached, the head is run and
            // WAIT_RESPONSE entered, so queued requests go out in arrival order.
            waitRequestState.addTransaction(isGattActionPendingCheck, waitResponseState, runCachedGattAction, null);
            waitResponseState.addKeyedTransaction("EVT_ON_CHARACTERISTIC_CHANGED", null, null, onCharacteristicChangedAction, null);
            waitResponseState.addKeyedTransaction("EVT_ON_WRITE_DESCRIPTOR", null, waitRequestState, onWriteDescriptorAction, null);
            waitResponseState.addKeyedTransaction("EVT_ON_READ_DESCRIPTOR", null, waitRequestState, onReadDescriptorAction, null);
            waitResponseState.addKeyedTransaction("EVT_ON_WRITE_CHARACTERISTIC", null, waitRequestState, onWriteCharacteristicAction, null);
            waitResponseState.addKeyedTransaction("EVT_ON_READ_CHARACTERISTIC", null, waitRequestState, onReadCharacteristicAction, null);
            waitResponseState.addKeyedTransaction("EVT_ON_MTU_CHANGED", null, waitRequestState, onMtuChangedAction, null);
            // Requests arriving during a pending response are cached instead of sent, so the
            // public methods still return code 0 for them.
            waitResponseState.addKeyedTransaction("EVT_READ_DESCRIPTOR", null, null, cacheGattAction, null);
            waitResponseState.addKeyedTransaction("EVT_WRITE_DESCRIPTOR", null, null, cacheGattAction, null);
            waitResponseState.addKeyedTransaction("EVT_READ_CHARACTERISTIC", null, null, cacheGattAction, null);
            waitResponseState.addKeyedTransaction("EVT_WRITE_CHARACTERISTIC", null, null, cacheGattAction, null);
            waitResponseState.addKeyedTransaction("EVT_SET_NOTIFICATION", null, null, cacheGattAction, null);
            gattDisconnectingState.addTransaction(null, delayStateForConnecting, null, null);
            gattDisconnectingState.addKeyedTransaction("EVT_FIND_ADVERTISE", null, delayStateForConnecting, null, null);

            // Timed transitions: guard, target (null keeps the state), action, delay provider and,
            // for the three self-repeating timers, a second provider, then the listener and the
            // timer name.
            removeBondState.addDelayedTransitionWith(null, addDeviceQueueState, null, doneRemoveBondTimeout, null, eventCallback, "TIMEOUT_DO_REMOVE_BOND");
            gattConnectingState.addDelayedTransitionWith(null, junctionSetDisconnectedState, gattConnectTimeoutAction, gattConnectTimeout, null, eventCallback, "TIMEOUT_GATT_CONNECT");
            // After about 6 to 7 seconds by default, the turn is stopped only if the guard finds
            // no link.
            callConnectApiState.addDelayedTransitionWith(isDisconnectedCheck, stoppingTurnState, null, connectionOptimizationTimeout, null, eventCallback, "TIMEOUT_CALL_CONNECT_API");
            stoppingTurnState.addDelayedTransitionWith(null, addDeviceQueueState, closeGattAction, closeGattTimeout, null, eventCallback, "TIMEOUT_STOPPING_TURN");
            bondedNoneState.addDelayedTransitionWith(null, delayConnectGattState, null, connectionOptimizationTimeout, null, eventCallback, "TIMEOUT_BONDED_NONE");
            delayConnectGattState.addDelayedTransitionWith(null, connectGattState, null, waitConnectGattInterval, null, eventCallback, "TIMEOUT_DELAY_CONNECT_GATT");
            retryWaitCreateBondState.addDelayedTransitionWith(isDeviceStateConnectedCheck, createBondState, null, createBondRetryTimeout, createBondRetryTimeout, eventCallback, "TIMEOUT_WAIT_RETRY_CREATE_BOND");
            beforeDiscoverServicesState.addDelayedTransitionWith(null, discoverServicesState, null, firstConnectionWaitTimeout, null, eventCallback, "TIMEOUT_BEFORE_DISCOVER_SERVICE");
            afterDiscoverServicesState.addDelayedTransitionWith(null, branchCheckServices, null, afterDiscoverServicesTimeout, null, eventCallback, "TIMEOUT_AFTER_DISCOVER_SERVICES");
            // Repeats the discovery request at the retry interval without leaving the state; the
            // next timer ends discovery with code 33.
            discoverServicesState.addDelayedTransition(null, null, discoverServicesAction, discoverServicesRetryInterval, discoverServicesRetryInterval, "TIMEOUT_RETRY_DISCOVER_SERVICES");
            discoverServicesState.addDelayedTransitionWith(null, branchErrorServices, discoverServicesTimeoutAction, discoverServiceTimeout, null, eventCallback, "TIMEOUT_DISCOVER_SERVICES");
            waitTransferConnectedState.addDelayedTransitionWith(null, endWaitTransferConnected, null, unstableConnectionTimeout, null, eventCallback, "TIMEOUT_WAIT_TRANSFER_CONNECTED");
            disconnectingStateForServiceRetry.addDelayedTransitionWith(null, delayStateForServiceRetry, null, doneDisconnectForRetryTimeout, null, eventCallback, "TIMEOUT_DISCONNECTING_FOR_RETRY");
            delayStateForServiceRetry.addDelayedTransitionWith(null, branchRemoveBondState, closeGattAction, closeGattTimeout, null, eventCallback, "TIMEOUT_DELAY_CLOSE_GATT");
            // Internal timed action: after bleConfirmedConnectedTimeout (1000 by default) in
            // CONNECTED, bondedAction runs unless bonding is in progress.
            connectedState.addDelayedTransitionWith(isNotBondingCheck, null, bondedAction, confirmedConnectedTimeout, null, eventCallback, "TIMEOUT_CONFIRMED_CONNECTED");
            // While waiting for a response, the request is replayed every 3000 by default; after
            // 30000 by default the connection is dropped with code 38.
            waitResponseState.addDelayedTransitionWith(null, null, retryGattAction, gattCallbackTimeout, gattCallbackTimeout, eventCallback, "TIMEOUT_GATT_CALLBACK");
            waitResponseState.addDelayedTransitionWith(null, disconnectingState, gattTimeoutAction, gattCommunicationTimeout, null, eventCallback, "TIMEOUT_GATT_COMMUNICATION");
            gattDisconnectingState.addDelayedTransitionWith(null, delayStateForConnecting, forcedRemoveBondAction, doneDisconnectTimeout, null, eventCallback, "TIMEOUT_ACL_DISCONNECT");
            delayStateForConnecting.addDelayedTransitionWith(null, endDisconnecting, closeGattAction, closeGattTimeout, null, eventCallback, "TIMEOUT_DELAY_CLOSE_GATT2");
            // Started last, once every state and transition exists.
            stateMachine.start();
        }
        return stateMachine;
    }

    /**
     * Called by waitForStopAction: when bonds are being created and the device is not yet bonded,
     * a pending bond is cancelled before disconnecting.
     */
    private void cancelBondIfNeeded() {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (settings.getBoolean("bleCallCreateBondFlag") && !gattClient.isBonded()) {
            gattClient.cancelBondProcess();
            ConnectionReport.Trial trial = connectionInfo.currentTrial;
            if (trial != null) {
                trial.api.cancelBond += 1L;
            }
        }
    }

    /**
     * Status 0 maps to code 0. Any other status is recorded in the trial's list and in the report,
     * then wrapped in a result object that carries it, so listeners see the raw status.
     */
    final BaseValue toResult(int status) {
        if (status == 0) {
            return FeatureFlagFactory.create(0);
        }
        ConnectionReport.Trial trial = connectionInfo.currentTrial;
        if (trial != null) {
            trial.error.gattStatusCodes.add(Integer.valueOf(status));
        }
        connectionInfo.result.gattStatusCode = status;
        return new BigQueryLogger(68719476736L, status);
    }

    /**
     * A failed lookup passes null on, which returns code 4.
     */
    public BaseValue readCharacteristicByUuid(UUID serviceUuid, UUID characteristicUuid) {
        return readCharacteristic(findCharacteristic(serviceUuid, characteristicUuid));
    }

    /**
     * Returns code 4 for null; a characteristic without the read property is only logged. Dispatch
     * succeeds in WAIT_REQUEST, which issues the read, and in WAIT_RESPONSE, which caches it; any
     * other state gives code 3. The value arrives later through
     * GattResultCallback.onCharacteristicRead.
     */
    public synchronized BaseValue readCharacteristic(GattCharacteristic bleCharacteristic) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (bleCharacteristic == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "bleCharacteristic is null");
            return FeatureFlagFactory.create(4);
        }
        if ((bleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, "PROPERTY_READ not support.");
        }
        BaseValue result;
        if (dispatchEvent("EVT_READ_CHARACTERISTIC", new Object[]{bleCharacteristic})) {
            result = FeatureFlagFactory.create(0);
        } else {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "illegal call");
            result = FeatureFlagFactory.create(3);
        }
        return result;
    }

    /**
     * Same rules as readCharacteristic, without the property check.
     */
    public synchronized BaseValue readDescriptor(GattDescriptor bleDescriptor) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        BaseValue result;
        if (bleDescriptor == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "bleDescriptor is null");
            result = FeatureFlagFactory.create(4);
        } else if (dispatchEvent("EVT_READ_DESCRIPTOR", new Object[]{bleDescriptor})) {
            result = FeatureFlagFactory.create(0);
        } else {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "illegal call");
            result = FeatureFlagFactory.create(3);
        }
        return result;
    }

    /**
     * Accepted only in WAIT_REQUEST; during WAIT_RESPONSE or outside CONNECTED no state handles it
     * and code 3 is returned.
     */
    public synchronized BaseValue requestConnectPriority(int level) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        BaseValue result;
        if (dispatchEvent("CMD_REQUEST_CON_PRIORITY", level)) {
            result = FeatureFlagFactory.create(0);
        } else {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "illegal call");
            result = FeatureFlagFactory.create(3);
        }
        return result;
    }

    /**
     * Accepted only in WAIT_REQUEST, which moves to WAIT_RESPONSE until the MTU callback; it is
     * not cached, so a call during WAIT_RESPONSE returns code 3.
     */
    public synchronized BaseValue requestMtu(int mtuSize) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        BaseValue result;
        if (dispatchEvent("CMD_REQUEST_MTU", mtuSize)) {
            result = FeatureFlagFactory.create(0);
        } else {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "illegal call");
            result = FeatureFlagFactory.create(3);
        }
        return result;
    }

    /**
     * Returns the first characteristic with the UUID in the first discovered service with the
     * service UUID (vendorServiceB is looked up as vendorServiceA). Null arguments, no discovered
     * services, or no match give null after a log.
     */
    public GattCharacteristic findCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (serviceUUID == null || characteristicUUID == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "Illegal argument");
            return null;
        }
        GattService bleService = null;
        GattService[] services = getServices(new UUID[]{serviceUUID});
        if (services == null || services.length == 0) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "Device dose not have " + serviceUUID.toString());
            return null;
        }
        bleService = services[0];

        GattCharacteristic bleCharacteristic = null;

        GattCharacteristic[] bleCharacteristics = bleService.findCharacteristics(new UUID[]{characteristicUUID});
        if (bleCharacteristics == null || bleCharacteristics.length == 0) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "Service dose not have " + characteristicUUID.toString());
            return null;
        }
        bleCharacteristic = bleCharacteristics[0];
        return bleCharacteristic;
    }

    /**
     * Null when the characteristic is not found or has no descriptor array; an empty array also
     * gives null; otherwise the first match.
     */
    public GattDescriptor findDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        GattDescriptor bleDescriptor = null;
        GattCharacteristic bleCharacteristic = findCharacteristic(serviceUUID, characteristicUUID);
        if (bleCharacteristic == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "Illegal argument");
            return null;
        }
        GattDescriptor[] gattDescriptors = bleCharacteristic.findDescriptors(new UUID[]{descriptorUUID});
        if (gattDescriptors == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "Characteristic does not have descriptor.");
            return null;
        }
        if (gattDescriptors.length > 0) {
            bleDescriptor = gattDescriptors[0];
        }
        return bleDescriptor;
    }

    /**
     * Failure is only logged; nothing is returned to the caller.
     */
    public void setAlias(String alias) {
        if (gattClient.setAlias(alias)) {
            DebugLog.LogKind kind = DebugLog.LogKind.S;
            return;
        }
        BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, "can not change alias:", alias);
    }

    /**
     * Dispatches synchronously: code 0 when the current state accepts parameters (DISCONNECTED or
     * CONNECTED), code 3 otherwise. Only known keys are stored, and they last until the next
     * disconnect resets settings.
     */
    public BaseValue setDeviceParameter(Bundle filter) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        return FeatureFlagFactory.create(dispatchEventAndReport("CMD_SET_DEVICE_PARAMETER", filter).booleanValue() ?
                0 : 3);
    }

    public synchronized BaseValue setNotificationByUuid(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
        return setNotification(findCharacteristic(serviceUuid, characteristicUuid), enable);
    }

    /**
     * Checked before dispatch: null or no client configuration descriptor gives code 15, neither
     * notify nor indicate property gives code 36. Otherwise code 0 when WAIT_REQUEST sends the
     * request or WAIT_RESPONSE caches it, and code 3 elsewhere. Completion arrives as
     * onDescriptorWrite followed by onNotificationSet.
     */
    public BaseValue setNotification(GattCharacteristic bleCharacteristic, boolean enable) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (bleCharacteristic == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "bleCharacteristic is null.");
            return FeatureFlagFactory.create(15);
        }
        GattDescriptor[] bleDescriptors = bleCharacteristic.findDescriptors(new UUID[]{DescriptorUuids.clientConfig});
        if (bleDescriptors == null || bleDescriptors.length == 0) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "bleCharacteristic has no descriptor. " + bleCharacteristic.getUuidString());
            return FeatureFlagFactory.create(15);
        }
        int properties = bleCharacteristic.getCharacteristic().getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0 && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "bleCharacteristic can not enable notification. " + bleCharacteristic.getUuidString());
            return FeatureFlagFactory.create(36);
        }
        int code;
        if (dispatchEvent("EVT_SET_NOTIFICATION", new Object[]{bleCharacteristic, enable})) {
            code = 0;
        } else {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "illegal call");
            code = 3;
        }
        return FeatureFlagFactory.create(code);
    }

    /**
     * Replaced under the same lock the handler thread holds while calling it; with null, state
     * changes are only logged.
     */
    public void setDeviceStateCallback(DeviceStateCallback callback) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        synchronized (deviceStateCallbackLock) {
            deviceStateCallback = callback;
        }
    }

    /**
     * Adds a required target to customStore, which isServicesReadyCheck uses. Example: service S
     * and characteristic C give the key [S/C], and with descriptor D, [S/C/D], each UUID in its
     * toString form. A null service or characteristic adds nothing. customStore is cleared after
     * every disconnect, so targets must be added again before each connect.
     */
    public void addTargetCharacteristic(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        ServiceChecker dataStore = customStore;
        String key = null;

        if (serviceUuid != null && characteristicUuid != null) {
            if (descriptorUuid != null) {
                key = "[" + serviceUuid + "/" + characteristicUuid + "/" + descriptorUuid + "]";
            } else {
                key = "[" + serviceUuid + "/" + characteristicUuid + "]";
            }
        }
        if (key != null) {
            dataStore.add(key);
        }
    }

    /**
     * Results are posted to this listener on the handler thread; with null they are dropped.
     */
    public void setGattResultCallback(GattResultCallback callback) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        synchronized (gattResultCallbackLock) {
            gattResultCallback = callback;
        }
    }

    public BaseValue writeCharacteristicByUuid(UUID serviceUuid, UUID characteristicUuid, byte[] writeData, int writeType) {
        return writeCharacteristic(findCharacteristic(serviceUuid, characteristicUuid), writeData, writeType);
    }

    /**
     * writeType 1 selects WRITE_TYPE_NO_RESPONSE and any other value WRITE_TYPE_DEFAULT, so 0 and
     * 2 both give a write with response. A missing property is only logged. Null characteristic or
     * data gives code 4; otherwise code 0 when sent or cached and code 3 outside CONNECTED.
     */
    public synchronized BaseValue writeCharacteristic(GattCharacteristic bleCharacteristic, byte[] writeData, int writeType) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (bleCharacteristic == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "bleCharacteristic is null");
            return FeatureFlagFactory.create(4);
        }
        if (writeData == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "writeData is null, " + bleCharacteristic.getUuidString());
            return FeatureFlagFactory.create(4);
        }
        int gattWriteType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        if (1 == writeType) {
            if ((bleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, "PROPERTY_WRITE_NO_RESPONSE not support.");
            }
        } else {
            if ((bleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) {
                BleLog.logThrowableMessageAt(logTag, DebugLog.LogKind.M, "PROPERTY_WRITE not support.");
            }
            gattWriteType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        }
        BaseValue result;
        if (dispatchEvent("EVT_WRITE_CHARACTERISTIC", new Object[]{bleCharacteristic, writeData,
                Integer.valueOf(gattWriteType)})) {
            result = FeatureFlagFactory.create(0);
        } else {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "illegal call, " + bleCharacteristic.getUuidString());
            result = FeatureFlagFactory.create(3);
        }
        return result;
    }

    /**
     * Null descriptor or data gives code 4; otherwise the same dispatch rules as the other
     * requests.
     */
    public synchronized BaseValue writeDescriptor(GattDescriptor bleDescriptor, byte[] writeData) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        if (bleDescriptor == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "bleDescriptor is null");
            return FeatureFlagFactory.create(4);
        }
        if (writeData == null) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "writeData is null, " + bleDescriptor.getUuidString());
            return FeatureFlagFactory.create(4);
        }
        BaseValue result;
        if (dispatchEvent("EVT_WRITE_DESCRIPTOR", new Object[]{bleDescriptor, writeData})) {
            result = FeatureFlagFactory.create(0);
        } else {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "illegal call, " + bleDescriptor.getUuidString());
            result = FeatureFlagFactory.create(3);
        }
        return result;
    }

    /**
     * Refuses with code 2 when the client's adapter state differs from 2, optionally showing a
     * toast, and with code 7 when the client is already connected or connecting unless
     * bleDuplicateConnection is set. Otherwise the timeout in seconds is clamped at 0 and sent in
     * ms with CMD_CONNECT: connect(1, 30) sends (1, 30000) and connect(0, -5) sends (0, 0), which
     * makes gattConnectTimeout -1. Code 3 means the machine was not in DISCONNECTED.
     */
    public BaseValue connect(int connectMode, int timeout) {
        BleLog.logAt(logTag, DebugLog.LogKind.S, connectMode, ",", timeout);
        // The logged copy drops blePinCode so the PIN stays out of the log.
        Bundle loggedSettings = new Bundle(settings);
        loggedSettings.remove("blePinCode");
        BleLog.logAt(logTag, DebugLog.LogKind.M, "Param:", loggedSettings);
        boolean flagOsMessage;
        boolean duplicateConnection;
        synchronized (settings) {
            flagOsMessage = settings.getBoolean("bleOsMessageFromBluetooth");
            duplicateConnection = settings.getBoolean("bleDuplicateConnection");
        }
        BaseValue result;
        if (2 != gattClient.getAdapterState()) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "Bluetooth state is off");
            if (flagOsMessage) {
                Toaster.showBluetoothOff(context);
            }
            result = FeatureFlagFactory.create(2);
        } else if (!duplicateConnection
                && (BluetoothGatt.STATE_CONNECTED == gattClient.getConnectionState()
                        || BluetoothGatt.STATE_CONNECTING == gattClient.getConnectionState())) {
            BleLog.logMessageAt(logTag, DebugLog.LogKind.M,
                    "Device is already connected. " + bluetoothDevice.getAddress());
            result = FeatureFlagFactory.create(7);
        } else {
            int timeoutSec = timeout < 0 ? 0 : timeout;
            if (dispatchEventAndReport("CMD_CONNECT", connectMode, timeoutSec * 1000)) {
                result = FeatureFlagFactory.create(0);
            } else {
                BleLog.logMessageAt(logTag, DebugLog.LogKind.M, "connect can not call");
                result = FeatureFlagFactory.create(3);
            }
        }
        BleLog.logAt(logTag, DebugLog.LogKind.E, result);
        return result;
    }

    /**
     * A fresh code 0 takes the reason's value, so a null reason cancels with value 0. Succeeds
     * only in CONNECTING or CONNECTED, whose cancel transitions store this value and go to
     * DISCONNECTING; elsewhere it returns code 3.
     */
    public BaseValue cancelConnect(BaseValue reason) {
        BleLog.logAt(logTag, DebugLog.LogKind.S, reason);
        BaseValue param;
        if (reason == null) {
            param = FeatureFlagFactory.create(0);
        } else {
            param = FeatureFlagFactory.create(0);
            param.setValue(reason.getValue());
        }
        BaseValue result;
        if (dispatchEventAndReport("CMD_CONNECT_CANCEL", param)) {
            result = FeatureFlagFactory.create(0);
        } else {
            result = FeatureFlagFactory.create(3);
        }
        BleLog.logAt(logTag, DebugLog.LogKind.E, result);
        return result;
    }

    /**
     * Runs if the instance is garbage collected: disconnects and closes the client, then calls the
     * superclass finalizer even if those calls throw.
     */
    @Override
    protected void finalize() throws Throwable {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        BleLog.logAt(logTag, DebugLog.LogKind.M, bluetoothDevice.getAddress());
        try {
            if (gattClient != null) {
                gattClient.disconnect();
                gattClient.close();
            }
        } finally {
            super.finalize();
        }
    }

    public String getAddress() {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        return address;
    }

    /**
     * Reads the alias from the client, which can differ from the name given at creation.
     */
    public String getDeviceName() {
        return gattClient.getAlias();
    }

    public int getConnectMode() {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        return connectMode;
    }

    /**
     * Bond state at the start of the current connect, before any bonding it does: 0 when the
     * device was not bonded then, 1 when it was.
     */
    public int getBondState() {
        return initialState == BluetoothDevice.BOND_BONDED ? 1 : 0;
    }

    public String getName() {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        return name;
    }

    /**
     * Null or empty input returns a snapshot of all discovered services. Otherwise each requested
     * UUID adds its first case-insensitive match, with vendorServiceB mapped to vendorServiceA;
     * unmatched UUIDs are skipped, so the result may be shorter than the input, and a repeated
     * UUID adds the same service twice.
     */
    public GattService[] getServices(UUID[] uuid) {
        DebugLog.LogKind kind = DebugLog.LogKind.S;
        GattService[] bleServices;
        List array = new ArrayList();
        if (uuid == null || uuid.length == 0) {
            synchronized (gattServices) {
                bleServices = new GattService[gattServices.size()];
                int i = 0;
                for (GattService service : gattServices) {
                    bleServices[i] = service;
                    i++;
                }
            }
        } else {
            for (UUID serviceUuid : uuid) {
                if (serviceUuid.compareTo(GattServiceUuids.vendorServiceB) == 0) {
                    serviceUuid = GattServiceUuids.vendorServiceA;
                }
                synchronized (gattServices) {
                    for (GattService service : gattServices) {
                        if (serviceUuid.toString().equalsIgnoreCase(service.getUuidString())) {
                            array.add(service);
                            break;
                        }
                    }
                }
            }
            bleServices = (GattService[]) array.toArray(new GattService[0]);
        }
        return bleServices;
    }

    @Override
    public String toString() {
        return "<" + name + "/" + address + ">";
    }
}
