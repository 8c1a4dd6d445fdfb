/*
 * Drives a BLE device through connection, product-index, device-setting and vital-data phases with
 * one synchronized state machine, changeState, fed by public requests and GATT callbacks. The
 * handled GATT callbacks are re-posted to a private stp handler thread before they become events.
 * Each state change is announced through ObservableState to update(), which starts the work of the
 * entered state, such as reading the System ID or calling onVitalDataState. Application listeners
 * run on a second handler thread, and subclasses supply the abstract hooks for profile-specific
 * reads, writes and vital-data events.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;

import ble.GattCharacteristic;
import ble.GattDescriptor;
import ble.GattService;
import app.callbacks.GattCallback;
import app.callbacks.StpOperations;
import logging.AppLogger;
import core.Device;
import core.OhqRecord;
import core.TimeSettings;
import data.BatteryInfo;
import data.DefaultPayload;
import app.flags.BleUuids;
import app.flags.FeatureFlagFactory;
import app.flags.GattServiceUuids;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import listener.DataListener;
import listener.DeviceSettingListener;
import listener.ProductIndexListener;
import listener.SendRecordListener;
import listener.VitalDataCompletedListener;
import listener.VitalDataListener;
import app.ohq.OhqBleCommunicator;
import app.ohq.OhqCommunicator;
import app.pattern.IdGroup;
import app.pattern.PatternKind;
import app.pattern.PatternMode;
import app.pattern.ValueFactory;
import app.pattern.ValueInverter;
import ble.ieee.BaseValue;
import ble.ieee.ByteUtils;
import ble.ieee.DebugLog;

/**
 * OGSC/STP から派生した、機器状態（オブジェクト）を表現する抽象クラスです。
 */
public abstract class OgscStpDevice
    implements Observer, Device, GattCallback, StpOperations
{
    /**
     * UUID strings used both to look up characteristics through findCharacteristic and to
     * recognise which characteristic a callback refers to, compared with compareToIgnoreCase so
     * letter case in a reported UUID does not matter.
     */
    private static final String  DEVICE_INFORMATION_SERVICE     = GattServiceUuids.deviceInformationService.toString();
    private static final String  SYSTEM_ID_CHARACTERISTIC       = BleUuids.systemId.toString();

    private static final String  BATTERY_SERVICE                = GattServiceUuids.batteryService.toString();
    private static final String  BATTERY_LEVEL_CHARACTERISTIC   = BleUuids.batteryLevel.toString();

    private static final String  CURRENT_TIME_SERVICE           = GattServiceUuids.currentTimeService.toString();
    private static final String  CURRENT_TIME_CHARACTERISTIC    = BleUuids.currentTime.toString();

    /**
     * Inputs to changeState. The base switch reacts only to connection, request, cancel, Current
     * Time, battery and completion events; most notification, read/write and profile constants are
     * seen only by the handleVitalData, handleDeviceSetting and checkDisconnecting hooks where the
     * current state has one, and otherwise yield the value built from 16.
     */
    protected static enum Event2
    {
        CONNECTING_DEVICE,
        CONNECTED_DEVICE,
        DISCONNECTING_DEVICE,
        DISCONNECTED_DEVICE,

        GET_PRODUCT_INDEX,
        GET_PRODUCT_INDEX_OK,
        GET_DEVICE_SETTING,
        GET_DEVICE_SETTING_OK,
        GET_VITAL_DATA,
        GET_VITAL_DATA_OK,
        GET_VITAL_DATA_COMPLETED,
        GET_VITAL_DATA_COMPLETED_OK,

        CONNECT_CANCEL,

        SET_NOTIFICATION_OK,
        SET_NOTIFICATION_NG,
        SET_NOTIFICATION_RETRY,

        READ_CHARACTERISTIC_OK,
        READ_CHARACTERISTIC_NG,
        READ_CHARACTERISTIC_RETRY,

        WRITE_CHARACTERISTIC_OK,
        WRITE_CHARACTERISTIC_NG,
        WRITE_CHARACTERISTIC_RETRY,

        ENABLE_CURRENT_TIME_OK,
        GET_BATTERY_LEVEL_OK,

        // GLP
        GLP_CHECK_STORED_RECORD_NUM_OK,
        GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK,
        GLP_CHECK_FEATURE_OK,
        GLP_CHANGE_MEASUREMENT,
        GLP_CHANGE_MEASUREMENT_CONTEXT,
        GLP_CHANGE_FEATURE,
        GLP_CHANGE_RACP,

        // BLP
        BLP_CHECK_FEATURE_OK,
        BLP_CHANGE_MEASUREMENT,
        BLP_CHANGE_FEATURE,

        // PLXP
        PLXP_CHANGE_PLX_FEATURES,
        PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT,
        PLXP_CHANGE_RACP
    }

    /**
     * States of the machine; Parcelable so ObservableState can place old and new values in a
     * Bundle.
     */
    protected static enum State implements Parcelable
    {
        NONE,
        IDLE,
        GET_PRODUCT_INDEX,
        GET_DEVICE_SETTING,
        GET_VITAL_DATA,
        DISCONNECTING,
        GET_BATTERY_LEVEL,
        ENABLE_CURRENT_TIME
        ;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            // Only the ordinal is written, so reordering or inserting constants changes how
            // parcelled values read back.
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator() {
            @Override
            public State createFromParcel(final Parcel source)
            {
                // Indexes values() with the stored ordinal; an out-of-range int throws
                // ArrayIndexOutOfBoundsException.
                return State.values()[source.readInt()];
            }

            @Override
            public State[] newArray(final int size)
            {
                return new State[size];
            }
        };
    }

    /**
     * Holds the current State and notifies its observers, this device being added in the
     * constructor, with a Bundle carrying oldState and newState.
     */
    protected final class ObservableState<T extends Parcelable> extends Observable
    {
        private T value;

        public ObservableState(final T initialValue)
        {
            this.value = initialValue;
        }

        public final synchronized T getValue()
        {
            return value;
        }

        /**
         * Old and new values are captured in the Bundle before the assignment, so each
         * notification describes exactly this transition even if later setValue calls happen
         * before it is delivered.
         */
        public final synchronized void setValue(final T newValue)
        {
            final Bundle bundle = new Bundle();
            bundle.putParcelable("oldState", value);
            bundle.putParcelable("newState", newValue);
            value = newValue;
            // Notification is posted, not done inline: observers run later on the stp handler
            // thread, after the changeState call that set the value has returned, so update()
            // starts the new state's work outside the current transition.
            getStpHandler().post(new Runnable() {

                @Override
                public void run()
                {
                    setChanged();
                    notifyObservers(bundle);
                }
            });
        }
    }

    // ---------------------------------------------------------------------
    // variables
    protected OhqBleCommunicator stpDevice           = null;

    // ---------------------------------------------------------------------
    private Handler                  stpHandler       = null;
    /**
     * stpHandler (state-machine thread) and aplHandler (application-callback thread) are created
     * lazily by their getters; being separate threads, a slow application listener does not hold
     * up GATT event processing.
     */
    private Handler                  aplHandler       = null;

    private GattCallback             scanListener     = null;
    /**
     * Package-private so CommunicationLogRunnable can read it; set only by connectDevice after a
     * successful connect and cleared by reset.
     */
    DataListener                     dataListener     = null;
    /**
     * These two listeners are unpacked from the GET_VITAL_DATA param in changeState and read by
     * VitalDataRunnable and CompletedRunnable on the application thread.
     */
    VitalDataListener                vitalDataListener       = null;
    VitalDataCompletedListener       vitalDataCompletedListener = null;
    private ProductIndexListener     productIndexListener = null;
    private DeviceSettingListener    deviceSettingListener = null;

    private String                   serialId    = null;
    protected ArrayList<Integer>     userIds     = null;
    protected Bundle                 inDeviceSettings = null;
    protected Bundle                 deviceSettings = null;

    /**
     * Records posted in this session: zeroed by getVitalData, incremented on each
     * GET_VITAL_DATA_OK with a non-null param, and logged by CompletedRunnable.
     */
    int                              vitalDataCount = 0;

    /**
     * TRUE only after notifyVitalDataCompleted received a zero value; onConnectStateChange then
     * reports a zero result to scanListener. Set back to FALSE by reset().
     */
    private Boolean connectionFlag;
    /**
     * Both start FALSE here, but reset(), run in the constructor, sets ready to TRUE. While ready
     * is TRUE, readBatteryLevel reads the level instead of enabling its notification, and
     * onConnectStateChange skips its early-disconnect completion.
     */
    protected Boolean                ready           = connectionFlag = Boolean.FALSE;
    protected int                    connectionType = 0;
    protected BaseValue lastResult               = null;
    Calendar                         communicationStartTime       = null;
    /**
     * Parsed from a battery-level read and cleared at the start of each readBatteryLevel; when
     * non-null its level is added to deviceSettings before setting and completion reports.
     */
    BatteryInfo batteryInfo      = null;
    /**
     * TRUE when the battery level was requested by notification; onConnectStateChange then
     * requires batteryInfo before treating a disconnect as a successful completion.
     */
    private boolean                      batteryChecked  = false;
    protected boolean                    currentTimeEnabled = false;
    /**
     * Limits the Current Time payload write to once per vital-data request; cleared when
     * GET_VITAL_DATA is accepted in IDLE.
     */
    private boolean                      currentTimeWritten = false;
    /**
     * Set when cancelConnection succeeds and reported in the request info built on final
     * disconnection; cleared by reset.
     */
    private boolean                      connectCancelled = false;

    private String                       definitionFolder = null;

    private PatternKind patternA       = PatternKind.PATTERN_0;
    private PatternMode patternB       = PatternMode.PATTERN_0;

    /**
     * Guarded by customDimensionLock because configure replaces the list on the caller's thread
     * while onConnectStateChange reads its first entry on the stp thread.
     */
    private ArrayList<String>            customDimensions = new ArrayList<>();
    private Object                       customDimensionLock = new Object();

    /**
     * Defaults to 2 and can be changed through the ogscGetVitalDataRetryMax key in configure; this
     * class only stores it.
     */
    protected int                        vitalDataRetryMax = 2;

    /**
     * Posted 20000 ms ahead by startVitalDataTimeout; when it fires the session is cancelled with
     * the value built from 1, which in GET_VITAL_DATA reports completion with that value and moves
     * to DISCONNECTING.
     */
    private Runnable                     timeoutTask = new Runnable() {

        @Override
        public void run()
        {
            AppLogger.message("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "timeout.");
            cancelConnect(ValueFactory.create(1));
        }
    };

    // ---------------------------------------------------------------------
    protected ObservableState<State> state = new ObservableState<>(State.NONE);

    // ---------------------------------------------------------------------
    protected OgscStpDevice(final OhqCommunicator ohqCommunicator)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // reset() runs before any listener is registered, so no callback sees the field defaults;
        // it also sets ready to TRUE.
        reset();

        // Registers this object as observer of its own state changes and as both listeners of the
        // communicator, so GATT callbacks arrive in the overrides below.
        stpDevice = ohqCommunicator.getBleCommunicator();
        state.addObserver(this);
        stpDevice.setBleListener(this);
        stpDevice.setListener(this);
    }

    /**
     * Reports serialId and the given value to productIndexListener on the application thread;
     * called with lastResult on cancel and with zero on success.
     */
    private void notifyProductIndex(final BaseValue value)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // The listener field is read at run time, so one cleared before the task runs is skipped.
        getAplHandler().post(new Runnable() {

            @Override
            public void run()
            {
                if (productIndexListener != null) {
                    AppLogger.traceMethod("OGSCStpDevice", "onGetProductIndex", DebugLog.LogKind.START, serialId, ",", value);
                    productIndexListener.onProductIndex(serialId, value);
                    AppLogger.traceMethod("OGSCStpDevice", "onGetProductIndex", DebugLog.LogKind.END);
                }
            }
        });
    }

    /**
     * Same pattern for device settings; before the listener is called, a known battery level is
     * stored under COMMON key 0x1021 so it travels in deviceSettings.
     */
    private void notifyDeviceSetting(final BaseValue value)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        getAplHandler().post(new Runnable() {

            @Override
            public void run()
            {
                if (deviceSettingListener != null) {
                    if (batteryInfo != null) {
                        putDeviceSetting(IdGroup.COMMON.ordinal(), 0x1021, batteryInfo.level);
                    }
                    AppLogger.traceMethod("OGSCStpDevice", "onGetDeviceSetting", DebugLog.LogKind.START, deviceSettings, ",", value);
                    deviceSettingListener.onDeviceSetting(deviceSettings, value);
                    AppLogger.traceMethod("OGSCStpDevice", "onGetDeviceSetting", DebugLog.LogKind.END);
                }
            }
        });
    }

    /**
     * connectionFlag is updated on the calling thread before the report is posted, so the
     * disconnect callback that follows already knows whether the session ended with zero.
     */
    private void notifyVitalDataCompleted(final BaseValue value)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        connectionFlag = value.isZero()?Boolean.TRUE:Boolean.FALSE;

        getAplHandler().post(new CompletedRunnable(this,value));
    }

    // ---------------------------------------------------------------------

    private synchronized Handler getStpHandler()
    {
        // Created once under the method's lock; the HandlerThread is started before getLooper(),
        // which needs a running thread.
        if (stpHandler == null) {
            HandlerThread thread = new HandlerThread("OGSCStpHandler");
            thread.start();
            stpHandler = new Handler(thread.getLooper());
        }
        return stpHandler;
    }


    /**
     * Same lazy creation as getStpHandler, on a separate thread for application callbacks.
     */
    private synchronized Handler getAplHandler()
    {
        if (aplHandler == null) {
            HandlerThread thread = new HandlerThread("OGSCStpAplHandler");
            thread.start();
            aplHandler = new Handler(thread.getLooper());
        }
        return aplHandler;
    }

    /**
     * Removes a pending timeoutTask; does nothing when none is scheduled.
     */
    private void cancelTimeout()
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        getStpHandler().removeCallbacks(timeoutTask);
    }


    // ---------------------------------------------------------------------
    private boolean readBatteryLevel()
    {
        // Returns true when a battery request was started, so the caller waits in
        // GET_BATTERY_LEVEL for GET_BATTERY_LEVEL_OK; false sends it straight to GET_VITAL_DATA.
        // Earlier battery data is cleared first so a stale level never reaches a report.
        boolean ret = false;

        DebugLog.LogKind kind = DebugLog.LogKind.START;

        batteryChecked = false;
        batteryInfo = null;

        // When ready is FALSE the level is enabled as a notification and batteryChecked is set; if
        // that fails, or ready is TRUE, a plain read is tried instead.
        if (!ready && enableNotification(BATTERY_LEVEL_CHARACTERISTIC, BATTERY_SERVICE, true).isZero()) {
            batteryChecked = true;
            ret = true;
        } else if (readCharacteristic(BATTERY_LEVEL_CHARACTERISTIC, BATTERY_SERVICE).isZero()) {
            ret = true;
        }

        return ret;
    }

    // ---------------------------------------------------------------------
    protected final void putDeviceSetting(final int id,final int key,final int data)
    {
        // Stores one value as deviceSettings[id as decimal][key as lowercase hex] = {data,
        // exponent 0, unit 0}. Example: id 2, key 0x1021, data 85 gives
        // deviceSettings["2"]["1021"] with data "85"; a repeat call with the same id and key
        // overwrites that entry while other keys under the id stay.
        String  strData     = Integer.toString(data);

        DebugLog.LogKind kind = DebugLog.LogKind.START;

        if (deviceSettings == null) {
            deviceSettings = new Bundle();
        }

        String  idStr       = Integer.toString(id);
        Bundle  valueBundle = deviceSettings.getBundle(idStr);
        if (valueBundle == null) {
            valueBundle = new Bundle();
        }

        Bundle  bundle      = new Bundle();
        bundle.putString("data", strData);
        bundle.putInt("exponent",0);
        bundle.putInt("unit", 0);

        String  keyStr      = Integer.toHexString(key);
        valueBundle.putBundle(keyStr.toLowerCase(Locale.US), bundle);

        // The inner Bundle is put back because a newly created one is not yet attached to
        // deviceSettings.
        deviceSettings.putBundle(idStr, valueBundle);
    }

    // ---------------------------------------------------------------------
    protected BaseValue checkDevice()
    {
        // Acceptance hook for CONNECTED_DEVICE in NONE: zero moves to IDLE, anything else cancels
        // the connection. The base accepts every device.
        return ValueFactory.create(0);
    }


    // ---------------------------------------------------------------------
    protected BaseValue handleDeviceSetting(final Event2 event, final Bundle param)
    {
        // Returns the value built from 16, which lets changeState run its own GET_DEVICE_SETTING
        // switch; an override returning anything else replaces the result and skips that switch.
        BaseValue value = ValueFactory.create(16);

        DebugLog.LogKind kind = DebugLog.LogKind.START;

        return value;
    }

    // ---------------------------------------------------------------------
    protected final GattCharacteristic findCharacteristic(final String uuid, final String prefix)
    {
        GattCharacteristic ret = null;

        DebugLog.LogKind kind = DebugLog.LogKind.START;
        // Null arguments are rejected with a warning; a malformed UUID string makes
        // UUID.fromString throw IllegalArgumentException, which the catch turns into a null
        // result.
        if (uuid != null && prefix != null) {
            try {
                // サービス一覧を取得
                UUID[] serviceUuids = {UUID.fromString(prefix)};
                // Only the first matching service and its first matching characteristic are used.
                GattService[] service = stpDevice.findServices(serviceUuids);
                if (service != null && service.length != 0) {
                    // キャラクタリスティック一覧を取得
                    UUID[] characteristicUuids = {UUID.fromString(uuid)};
                    GattCharacteristic[] characteristic = service[0].findCharacteristics(characteristicUuids);
                    if (characteristic != null && characteristic.length != 0) {
                        ret = characteristic[0];
                    } else {
                        AppLogger.message("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "characteristic(", uuid, " in ", prefix, ") is not found");
                    }
                } else {
                    AppLogger.message("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "service(", prefix, ") is not found");
                }
            } catch (Exception ex) {
                // no operation
            }
        } else {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "Illigal Argument");
        }

        return ret;
    }

    // ---------------------------------------------------------------------
    protected final void handleNotificationResult(final BaseValue result)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // A successful setup becomes SET_NOTIFICATION_OK, which no base-state case handles, so
        // only a state hook can act on it; a failure cancels the session with that result.
        if (result.isZero()) {
            changeState(Event2.SET_NOTIFICATION_OK,null);
        } else {
            cancelConnect(result);
        }
    }

    // ---------------------------------------------------------------------
    protected final synchronized BaseValue cancelConnect(final BaseValue value)
    {
        // The reason is stored first so the CONNECT_CANCEL branches can hand lastResult to the
        // waiting listener and, on entering DISCONNECTING, to stpDevice.cancelConnection.
        lastResult = value;
        return changeState(Event2.CONNECT_CANCEL,null);
    }

    // ---------------------------------------------------------------------
    protected final synchronized BaseValue changeState(final Event2 event, final Bundle param)
    {
        // Single entry for all events; synchronized on the device, so stp-thread callbacks and
        // public calls from other threads are applied one at a time. Returns zero when the event
        // is accepted, the value built from 16 when the current state has no case for it, or a
        // hook's own value. Transitions use state.setValue, whose follow-up work runs later in
        // update().
        BaseValue value = ValueFactory.create(0);
        BaseValue subValue = null;
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // 以下、EventLoop
        Objects.toString(event);
        // States with a hook (GET_DEVICE_SETTING, GET_VITAL_DATA, DISCONNECTING) call it first and
        // run their event switch only when it returns the value built from 16; IDLE and
        // GET_PRODUCT_INDEX set that value themselves, so their switch always runs.
        switch (state.getValue()) {
        case NONE:
            switch (event) {
            case CONNECTED_DEVICE:
                // Only a device accepted by checkDevice reaches IDLE; a rejected one is
                // disconnected with the value built from 1 and the state stays NONE.
                if (checkDevice().isZero()) {
                    state.setValue(State.IDLE);
                } else {
                    stpDevice.cancelConnection(ValueFactory.create(1));
                }
                break;

            case CONNECT_CANCEL:
                // BLE切断
                value = stpDevice.cancelConnection(ValueFactory.create(0));
                break;

            default:
                value = ValueFactory.create(16);
                break;
            }
            break;
        case IDLE:
            subValue = ValueFactory.create(16);
            if (subValue.getValue() == ValueFactory.create(16).getValue()) {
                switch (event) {
                case CONNECT_CANCEL:
                    // No listener to answer; entering DISCONNECTING makes update() call
                    // stpDevice.cancelConnection(lastResult).
                    state.setValue(State.DISCONNECTING);
                    break;

                case DISCONNECTING_DEVICE:
                case DISCONNECTED_DEVICE:
                    state.setValue(State.NONE);
                    break;

                case GET_DEVICE_SETTING:
                    // Request events must carry a non-null param, since the listener is unpacked
                    // from it here; a request made outside IDLE gets the value built from 16 and
                    // its listener is never stored.
                    deviceSettingListener = (DeviceSettingListener)param.getSerializable("getDeviceSettingListener");
                    state.setValue(State.GET_DEVICE_SETTING);
                    break;

                case GET_PRODUCT_INDEX:
                    productIndexListener = (ProductIndexListener)param.getSerializable("getProductIndexListener");
                    state.setValue(State.GET_PRODUCT_INDEX);
                    break;

                case GET_VITAL_DATA:
                    userIds = param.getIntegerArrayList("userIDs");
                    inDeviceSettings = param.getBundle("inDeviceSettings");
                    vitalDataListener = (VitalDataListener)param.getSerializable("getVitalDataListener");
                    vitalDataCompletedListener = (VitalDataCompletedListener)param.getSerializable("getVitalDataCompletedListener");

                    currentTimeWritten = false;
                    // Current Time setup comes first, then battery level, then vital data; a step
                    // is skipped when its request cannot be started, and later steps are reached
                    // through ENABLE_CURRENT_TIME_OK or GET_BATTERY_LEVEL_OK.
                    if (enableNotification(CURRENT_TIME_CHARACTERISTIC, CURRENT_TIME_SERVICE, true).isZero()) {
                        state.setValue(State.ENABLE_CURRENT_TIME);
                    } else if (readBatteryLevel()) {
                        state.setValue(State.GET_BATTERY_LEVEL);
                    } else {
                        state.setValue(State.GET_VITAL_DATA);
                    }
                    break;

                default:
                    value = ValueFactory.create(16);
                    break;
                }
            }
            break;
        case GET_PRODUCT_INDEX:
            subValue = ValueFactory.create(16);
            if (subValue.getValue() == ValueFactory.create(16).getValue()) {
                switch (event) {
                case CONNECT_CANCEL:
                    // The pending request is answered with lastResult before the link is closed.
                    notifyProductIndex(lastResult);
                    state.setValue(State.DISCONNECTING);
                    break;

                case GET_PRODUCT_INDEX_OK:
                    notifyProductIndex(ValueFactory.create(0));
                    state.setValue(State.IDLE);
                    break;

                case DISCONNECTING_DEVICE:
                case DISCONNECTED_DEVICE:
                    state.setValue(State.NONE);
                    break;

                default:
                    value = ValueFactory.create(16);
                    break;
                }
            }
            break;
        case GET_DEVICE_SETTING:
            // An overriding handleDeviceSetting can consume events in this phase; the base one
            // leaves cancel, success and disconnect to the switch below.
            subValue = handleDeviceSetting(event,param);
            if (subValue.getValue() == ValueFactory.create(16).getValue()) {
                switch (event) {
                case CONNECT_CANCEL:
                    notifyDeviceSetting(lastResult);
                    state.setValue(State.DISCONNECTING);
                    break;

                case GET_DEVICE_SETTING_OK:
                    notifyDeviceSetting(ValueFactory.create(0));
                    state.setValue(State.IDLE);
                    break;

                case DISCONNECTING_DEVICE:
                case DISCONNECTED_DEVICE:
                    state.setValue(State.NONE);
                    break;

                default:
                    value = ValueFactory.create(16);
                    break;
                }
            }
            break;
        case GET_VITAL_DATA:
            // handleVitalData sees every event in this state first, including
            // GET_VITAL_DATA_COMPLETED from completeVitalData, for which the switch below has no
            // case.
            subValue = handleVitalData(event, param);
            if (subValue.getValue() == ValueFactory.create(16).getValue()) {
                switch (event) {
                case CONNECT_CANCEL:
                    cancelTimeout();
                    notifyVitalDataCompleted(lastResult);
                    state.setValue(State.DISCONNECTING);
                    break;

                case GET_VITAL_DATA_COMPLETED_OK:
                    cancelTimeout();
                    notifyVitalDataCompleted(ValueFactory.create(0));
                    // If the communicator still reports 3, the state onConnectStateChange maps to
                    // CONNECTED_DEVICE, the link is closed through DISCONNECTING; otherwise the
                    // machine goes straight to NONE.
                    state.setValue((stpDevice.getDeviceState() == 3) ? State.DISCONNECTING : State.NONE);
                    break;

                case GET_VITAL_DATA_OK:
                    // Each record re-arms the 20 s timeout, so it limits the gap between records,
                    // not the whole session. Example: records at 0 s and 15 s leave the timeout
                    // due at 35 s.
                    startVitalDataTimeout();
                    if (param != null) {
                        param.putString("serialId",serialId);
                        // The record bundle is tagged with serialId and the connection start time,
                        // or the current time if no connect was seen, before VitalDataRunnable
                        // delivers it on the application thread.
                        param.putSerializable("communicationStartTime",(communicationStartTime ==null)? Calendar.getInstance():communicationStartTime);
                        vitalDataCount++;
                        getAplHandler().post(new VitalDataRunnable(this, param));
                    }
                    break;

                case DISCONNECTING_DEVICE:
                case DISCONNECTED_DEVICE:
                    cancelTimeout();
                    state.setValue(State.NONE);
                    break;

                default:
                    value = ValueFactory.create(16);
                    break;
                }
            }
            break;
        case ENABLE_CURRENT_TIME:
            switch (event) {
            case ENABLE_CURRENT_TIME_OK:
            // Either notification setup finished without a write or the Current Time write
            // completed; both move on to battery, or straight to vital data when no battery
            // request starts.
            case WRITE_CHARACTERISTIC_OK:
                if (readBatteryLevel()) {
                    state.setValue(State.GET_BATTERY_LEVEL);
                } else {
                    state.setValue(State.GET_VITAL_DATA);
                }
                break;

            case CONNECT_CANCEL:
                notifyVitalDataCompleted(lastResult);
                state.setValue(State.DISCONNECTING);
                break;

            case DISCONNECTING_DEVICE:
            case DISCONNECTED_DEVICE:
                state.setValue(State.NONE);
                break;

            default:
                value = ValueFactory.create(16);
                break;
            }
            break;
        // Cancels here and in ENABLE_CURRENT_TIME are reported through the completed listener,
        // because these steps belong to a getVitalData request.
        case GET_BATTERY_LEVEL:
            switch (event) {
            case GET_BATTERY_LEVEL_OK:
                state.setValue(State.GET_VITAL_DATA);
                break;

            case CONNECT_CANCEL:
                notifyVitalDataCompleted(lastResult);
                state.setValue(State.DISCONNECTING);
                break;

            case DISCONNECTING_DEVICE:
            case DISCONNECTED_DEVICE:
                state.setValue(State.NONE);
                break;

            default:
                value = ValueFactory.create(16);
                break;
            }
            break;
        case DISCONNECTING:
            // The base checkDisconnecting returns the value built from 16, so only disconnect
            // events move to NONE and every other event gets that value back.
            subValue = checkDisconnecting();
            if (subValue.getValue() == ValueFactory.create(16).getValue()) {
                switch (event) {
                case DISCONNECTING_DEVICE:
                case DISCONNECTED_DEVICE:
                    state.setValue(State.NONE);
                    break;

                default:
                    value = ValueFactory.create(16);
                    break;
                }
            }
            break;
        default:
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "unknown process");
            value = ValueFactory.create(16);
            break;
        }

        // A hook's value other than the one built from 16 becomes the return value in place of the
        // default zero.
        if (subValue != null && subValue.getValue() != ValueFactory.create(16).getValue()) {
            value = subValue;
        }

        return value;
    }

    // ---------------------------------------------------------------------
    public BaseValue connectDevice(int type, int connectOption, GattCallback onScan, DataListener onData)
    {
        BaseValue ret;

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.START, type, ",", connectOption);

        // Returns the value built from 1 without a communicator and from 2 without onScan; nothing
        // is changed in either case.
        if (stpDevice == null) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "mOhqStpDevice is null.");
            ret = ValueFactory.create(1);
        } else if (onScan == null) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "onScan is null.");
            ret = ValueFactory.create(2);
        } else {
            Bundle  bundle = new Bundle();
            // Fixed parameters for every connect: duplicate connections allowed and a 13000 ms
            // service-discovery timeout.
            bundle.putBoolean("bleDuplicateConnection", true);

            bundle.putInt("bleDiscoverServiceTimeout", 13000);

            // A fixed list of Build.MODEL values also gets a 1000 ms wait before the GATT connect.
            String model = Build.MODEL;
            if (model.equals("ONE E1001") || model.equals("ONE E1003") || model.equals("ONE E1005")
                    || model.equals("ONE A2001") || model.equals("ONE A2003") || model.equals("ONE A2005")
                    || model.equals("ONEPLUS A3000") || model.equals("ONEPLUS A3003") || model.equals("ONEPLUS A3005")
                    || model.equals("A0001")
                    || model.equals("One")) {
                bundle.putInt("bleWaitConnectGattInterval", 1000);
            }
            stpDevice.setDeviceParameter(bundle);

            connectionType = type;
            // connectionType keeps the caller's value while the communicator receives it through
            // ValueInverter.invert.
            ret = stpDevice.connect(ValueInverter.invert(type), 2, connectOption);
        }

        if (!ret.isZero()) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, ret);
        } else {
            // reset() runs only after a successful connect and before the listeners are stored,
            // because it clears both; a failed connect leaves the previous session's fields as
            // they were.
            reset();
            scanListener = onScan;
            dataListener = onData;
        }

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.END, ret);

        return ret;
    }


    /**
     * Consulted in DISCONNECTING before its switch; returning anything other than the value built
     * from 16 makes changeState return that value instead.
     */
    protected BaseValue checkDisconnecting()
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;
        return ValueFactory.create(16);
    }

    /**
     * Cancelling before posting keeps at most one timeoutTask pending on the stp handler.
     */
    protected void startVitalDataTimeout()
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        cancelTimeout();
        getStpHandler().postDelayed(timeoutTask, 20000);
    }


    protected boolean needsRetry()
    {
        return false;
    }


    /**
     * Ends a vital-data session on request: the optional settings and time are packed into the
     * param and sent as GET_VITAL_DATA_COMPLETED. The base switch has no case for it, so the
     * result is zero only when handleVitalData returns zero for it.
     */
    public BaseValue completeVitalData(final Bundle in, final TimeSettings time)
    {
        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.START, in, ",", time);

        Bundle param = new Bundle();

        if (in != null) {
            param.putBundle("inDeviceSettings",in);
        }

        if (time != null) {
            param.putSerializable("timeSettings", time);
        }

        BaseValue value = changeState(Event2.GET_VITAL_DATA_COMPLETED, param);
        if (!value.isZero()) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "changeState error.");
        }

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.END, value);
        return value;
    }


    // ---------------------------------------------------------------------
    @Override
    public void onConnectStateChange(final int lastState,final int newState,final int step,final BaseValue connectResult)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // The start time is taken on the calling thread, before posting, as soon as the link
        // reports 3; it is later attached to records and log packets.
        if (newState == 3) {
            communicationStartTime = Calendar.getInstance();
        }

        getStpHandler().post(new Runnable() {

            @Override
            public void run()
            {
                BaseValue result = connectResult;
                Event2 event = Event2.CONNECTING_DEVICE;

                // Link states map to events: 3 to CONNECTED_DEVICE, 4 to DISCONNECTING_DEVICE, 1
                // to DISCONNECTED_DEVICE, any other to CONNECTING_DEVICE, for which the base
                // switch has no case.
                if (newState == 3) {
                    event = Event2.CONNECTED_DEVICE;
                } else if (newState == 4) {
                    event = Event2.DISCONNECTING_DEVICE;
                } else if (newState == 1) {
                    event = Event2.DISCONNECTED_DEVICE;
                }

                synchronized (OgscStpDevice.this) {
                    // A drop from 3 during GET_VITAL_DATA while ready is FALSE is treated as the
                    // device ending the session: with no battery request, or with the level
                    // received, the event becomes GET_VITAL_DATA_COMPLETED_OK.
                    if (!ready && lastState == 3 && newState != 3 && getState() == State.GET_VITAL_DATA) {
                        boolean batteryRequired = batteryChecked;
                        boolean batteryAvailable = (batteryInfo != null);

                        if (!batteryRequired || batteryAvailable) {
                            event = Event2.GET_VITAL_DATA_COMPLETED_OK;
                        }
                        if (batteryRequired && !batteryAvailable) {
                            // A requested but missing battery level keeps the plain disconnect
                            // event and overwrites result with the FeatureFlagFactory.create(13)
                            // value; result is the connectResult object itself, so it is changed
                            // in place.
                            result.setValue(FeatureFlagFactory.create(13).getValue());
                        }
                    } else if (needsRetry()) {
                        result.getValue();
                        FeatureFlagFactory.create(6).getValue();
                    }
                }

                // Runs before the scanListener report so a completion triggered here has already
                // set connectionFlag.
                changeStateTo(event);

                if (scanListener != null) {
                    // After a session completed with zero, the link result sent to scanListener is
                    // forced to zero; scanListener is called on the stp thread, not the
                    // application thread.
                    if (connectionFlag) {
                        result.setValue(ValueFactory.create(0).getValue());
                    }

                    AppLogger.traceMethod("OGSCStpDevice", "onConnectStateChange", DebugLog.LogKind.START, lastState, ", ", newState, ", ", step, ", ", result);
                    scanListener.onConnectStateChange(lastState, newState, step, result);
                    AppLogger.traceMethod("OGSCStpDevice", "onConnectStateChange", DebugLog.LogKind.END);
                }

                // On final disconnection an OgscRequestInfo collects the two pattern values, the
                // definition folder name from configure, whether cancelConnection succeeded, the
                // final result code and the first custom dimension, and its params are passed to
                // result.onRecord.
                if (newState == 1) {
                    DebugLog.LogKind kind = DebugLog.LogKind.START;

                    OgscRequestInfo info = new OgscRequestInfo();

                    info.version = "007_002_00004";
                    info.param1 = patternA;
                    info.param2 = patternB;
                    info.deviceName = definitionFolder;
                    info.cancel = connectCancelled;
                    info.errorCode = result.getValue();

                    // Read under customDimensionLock because configure may replace the list
                    // concurrently; a null or empty list leaves transferMode unset.
                    synchronized (customDimensionLock) {
                        if (customDimensions != null && customDimensions.size() > 0) {
                            info.transferMode = customDimensions.get(0);
                        }
                    }

                    result.onRecord(info.toParams(), "ogsc");
                    result.accepts("your-project-id", "ds_IXDADEX_CONNECT_BLE", "tbl_IXDADEX_CONNECT_BLE", 20);
                    result.notSupported("your-project-id", "ds_IXDADEX_CONNECT_BLE", "tbl_IXDADEX_CONNECT_BLE", "Kj<@Z&-)b&", "esNSD;pEb5");
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    @Override
    public BaseValue configure(final Bundle bundle)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        BaseValue ret = ValueFactory.create(0);

        // A null bundle returns zero and changes nothing. Otherwise the two OGSC keys are taken
        // here and the whole bundle still goes to stpDevice.setDeviceParameter, whose result is
        // returned.
        if (bundle != null) {
            if (stpDevice == null) {
                AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "mOhqStpDevice is null.");
                ret = ValueFactory.create(1);
            } else {
                if (bundle.containsKey("ogscGACustomDimensionInfo")) {
                    synchronized (customDimensionLock) {
                        customDimensions = bundle.getStringArrayList("ogscGACustomDimensionInfo");
                    }
                }
                if (bundle.containsKey("ogscGetVitalDataRetryMax")) {
                    vitalDataRetryMax = bundle.getInt("ogscGetVitalDataRetryMax");
                }
                ret = stpDevice.setDeviceParameter(bundle);
                if (bundle.containsKey("wlpDefinitionFolderPath")) {
                    String  tmpPath = bundle.getString("wlpDefinitionFolderPath");

                    // Only the last path segment is kept; split with limit 0 drops trailing empty
                    // parts, so "data/defs" and "data/defs/" both give "defs", while an all-slash
                    // path leaves definitionFolder as it was.
                    String[]    paths = tmpPath.split("/", 0);
                    if (paths != null && paths.length != 0) {
                        definitionFolder = paths[paths.length - 1];
                    }

                }
            }
        }

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.END, ret);
        return ret;
    }

    // ---------------------------------------------------------------------
    protected final synchronized State getState()
    {
        // Synchronized on the device like changeState, so a caller never reads the state in the
        // middle of a transition.
        return state.getValue();
    }


    // ---------------------------------------------------------------------
    @Override
    public void onCharacteristicRead(final GattCharacteristic charctristic,final byte[] value,final BaseValue result)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;
        // Every read value, successful or not, is first sent to dataListener as a log packet on
        // the application thread.
        getAplHandler().post(new CommunicationLogRunnable(this,value));

        getStpHandler().post(new Runnable() {

            @Override
            public void run()
            {
                // A failed read, or one without characteristic or result, cancels the session with
                // result.
                if (charctristic != null && result != null && result.isZero()) {
                    if (charctristic.getUuidString().compareToIgnoreCase(SYSTEM_ID_CHARACTERISTIC) == 0) {
                        if (getState() == State.GET_PRODUCT_INDEX) {
                            // The System ID counts only in GET_PRODUCT_INDEX: its bytes become
                            // serialId as hex, an empty string cancels with the value built from
                            // 1, and a read in any other state cancels with the value built from
                            // 18.
                            serialId = ByteUtils.bytesToHexString(value);
                            if (serialId != null && !serialId.equals("")) {
                                changeStateTo(Event2.GET_PRODUCT_INDEX_OK);
                            } else {
                                cancelConnect(ValueFactory.create(1));
                            }
                        } else {
                            cancelConnect(ValueFactory.create(18));
                        }
                    } else {
                        if (charctristic.getUuidString().compareToIgnoreCase(CURRENT_TIME_CHARACTERISTIC) == 0) {
                            // A Current Time read triggers the one-time write of DefaultPayload;
                            // the write's own callback, not this one, moves the state machine on.
                            if (!currentTimeWritten) {
                                byte[] payload = DefaultPayload.toBytes();
                                BaseValue subValue;

                                GattCharacteristic characteristic = findCharacteristic(CURRENT_TIME_CHARACTERISTIC, CURRENT_TIME_SERVICE);
                                if (characteristic != null) {
                                    subValue = stpDevice.writeCharacteristic(characteristic, payload, 0);
                                } else {
                                    subValue = ValueFactory.create(1);
                                }
                                currentTimeWritten = true;
                            }
                        } else if (charctristic.getUuidString().compareToIgnoreCase(BATTERY_LEVEL_CHARACTERISTIC) == 0) {
                            // Parsed and stored before GET_BATTERY_LEVEL_OK so the next state and
                            // later reports see the level.
                            batteryInfo = BatteryInfo.parse(value);
                            changeStateTo(Event2.GET_BATTERY_LEVEL_OK);
                        }
                        else {
                            // Other successful reads go to the subclass.
                            onUnknownCharacteristic(charctristic,value,result);
                        }
                    }
                } else {
                    cancelConnect(result);
                }
            }
        });
    }


    // ---------------------------------------------------------------------
    @Override
    public int getDeviceState()
    {
        // Returns 0 without a communicator, otherwise the communicator's own state.
        int state = 0;

        DebugLog.LogKind kind = DebugLog.LogKind.START;
        if (stpDevice == null) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "mOhqStpDevice is null.");
        } else {
            state = stpDevice.getDeviceState();
        }

        return state;
    }


    // ---------------------------------------------------------------------
    @Override
    public void onDescriptorRead(final GattDescriptor descriptor,final byte[] value,final BaseValue result)
    {
        // no operation
    }


    // ---------------------------------------------------------------------
    protected final BaseValue readCharacteristic(final String characteristicPrefix, final String servicePrefix)
    {
        GattCharacteristic  characteristic;
        // Starts with the value built from 1, returned when the characteristic is not found;
        // otherwise the communicator's read result.
        BaseValue           ret= ValueFactory.create(1);

        DebugLog.LogKind kind = DebugLog.LogKind.START;

        characteristic = findCharacteristic(characteristicPrefix, servicePrefix);
        if (characteristic != null) {
            ret = stpDevice.readCharacteristic(characteristic);
        }

        return ret;
    }


    // ---------------------------------------------------------------------
    protected final BaseValue enableNotification(final String characteristicPrefix,final String servicePrefix, final boolean enable)
    {
        GattCharacteristic  characteristic;
        // Same lookup and fallback value as readCharacteristic, returning the communicator's
        // notification-setup result.
        BaseValue           ret = ValueFactory.create(1);

        DebugLog.LogKind kind = DebugLog.LogKind.START;

        characteristic = findCharacteristic(characteristicPrefix, servicePrefix);
        if (characteristic != null) {
            ret = stpDevice.setNotification(characteristic, enable);
        }

        return ret;
    }


    // ---------------------------------------------------------------------
    @Override
    public void onNotificationSet(final GattCharacteristic characteristic,final BaseValue result)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        getStpHandler().post(new Runnable() {

            @Override
            public void run()
            {
                // Only successful setups are handled; a failure or missing argument cancels the
                // session with result.
                if (characteristic != null && result != null && result.isZero()) {
                    if (characteristic.getUuidString().compareToIgnoreCase(CURRENT_TIME_CHARACTERISTIC) == 0) {
                        // With currentTimeEnabled, which reset clears, the payload is written once
                        // and progress waits for onCharacteristicWrite; if the write cannot start,
                        // ENABLE_CURRENT_TIME_OK is sent here so the sequence still moves on.
                        // Without it, or once written, enabling alone advances.
                        if (currentTimeEnabled && !currentTimeWritten) {
                            byte[] payload = DefaultPayload.toBytes();
                            BaseValue subValue;
                            GattCharacteristic gattCharacteristic = findCharacteristic(CURRENT_TIME_CHARACTERISTIC, CURRENT_TIME_SERVICE);

                            if (gattCharacteristic != null) {
                                subValue = stpDevice.writeCharacteristic(gattCharacteristic, payload, 0);
                            } else {
                                subValue = ValueFactory.create(1);
                            }
                            currentTimeWritten = true;
                            if (!subValue.isZero()) {
                                AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "CTS write error:", subValue);
                                changeStateTo(Event2.ENABLE_CURRENT_TIME_OK);
                            }
                        } else {
                            changeStateTo(Event2.ENABLE_CURRENT_TIME_OK);
                        }
                    } else if (characteristic.getUuidString().compareToIgnoreCase(BATTERY_LEVEL_CHARACTERISTIC) == 0) {
                        // For battery the notification setup itself completes the step;
                        // batteryInfo stays null until a read arrives, which onConnectStateChange
                        // checks through batteryChecked.
                        changeStateTo(Event2.GET_BATTERY_LEVEL_OK);
                    } else {
                        handleNotificationResult(result);
                    }
                } else {
                    cancelConnect(result);
                }
            }
        });
    }


    // ---------------------------------------------------------------------
    @Override
    public void onNotifyChanged(final GattDescriptor descriptor,final BaseValue result)
    {
        // no operation
    }


    // ---------------------------------------------------------------------
    @Override
    public void onCharacteristicWrite(final GattCharacteristic characteristic,final BaseValue result)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        getStpHandler().post(new Runnable() {

            @Override
            public void run()
            {
                // A Current Time write failure is only logged and never cancels; other writes go
                // to onWriteResult on success and cancel the session on failure or a missing
                // characteristic.
                if (characteristic == null) {
                    cancelConnect(result);
                } else if (characteristic.getUuidString().compareToIgnoreCase(CURRENT_TIME_CHARACTERISTIC) == 0) {
                    // Advances only with currentTimeEnabled, matching onNotificationSet, which
                    // waits for this callback only in that case.
                    if (currentTimeEnabled) {
                        changeStateTo(Event2.WRITE_CHARACTERISTIC_OK);
                    }
                    if (result != null && !result.isZero()) {
                        DebugLog.LogKind kind = DebugLog.LogKind.MESSAGE;
                        AppLogger.warning("OGSCStpDevice", kind, "CTS write error:", result);
                    }
                } else if (result != null && result.isZero()) {
                    onWriteResult(result);
                } else {
                    cancelConnect(result);
                }
            }
        });
    }


    // ---------------------------------------------------------------------
    @Override
    public boolean supportsSerialNumber()
    {
        // True when the device information service exposes System ID; otherwise update() derives
        // serialId from the BLE address.
        return findCharacteristic(SYSTEM_ID_CHARACTERISTIC, DEVICE_INFORMATION_SERVICE) != null;
    }

    // ---------------------------------------------------------------------
    @Override
    public Boolean isConnectionPending()
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Always FALSE in this class.
        return Boolean.FALSE;
    }


    // ---------------------------------------------------------------------
    @Override
    public BaseValue sendRecords(ArrayList<OhqRecord> records, SendRecordListener listener)
    {
        BaseValue   ret = ValueFactory.create(0);

        DebugLog.LogKind kind = DebugLog.LogKind.START;

        return ret;
    }

    // ---------------------------------------------------------------------
    @Override
    public BaseValue getVitalData(final ArrayList<Integer> userIDs,final Bundle bundle,final VitalDataListener vit,final VitalDataCompletedListener com)
    {
        BaseValue ret = ValueFactory.create(0);

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.START, userIDs, ",", bundle, ",", vit, ",", com);

        // Both listeners are required, else the value built from 2 and no state change; they
        // travel in the param Bundle and are stored by changeState only in IDLE.
        if (vit == null || com == null) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "callback is null.");
            ret = ValueFactory.create(2);
        } else {
            Bundle  param = new Bundle();
            if (userIDs != null) {
                param.putIntegerArrayList("userIDs", userIDs);
            }
            if (bundle != null) {
                param.putBundle("inDeviceSettings",bundle);
            }
            param.putSerializable("getVitalDataListener", vit);
            param.putSerializable("getVitalDataCompletedListener", com);
            // Zeroed before the event, even if the state machine then rejects it.
            vitalDataCount = 0;
            ret = changeState(Event2.GET_VITAL_DATA,param);
            if (!ret.isZero()) {
                AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "changeState error.");
            }
        }

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.END, ret);
        return ret;
    }

    // ---------------------------------------------------------------------
    @Override
    public BaseValue getDeviceSetting(final DeviceSettingListener deviceSettingListener)
    {
        BaseValue ret = ValueFactory.create(0);

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.START, deviceSettingListener);

        // Same request pattern as getVitalData: a null listener returns the value built from 2,
        // otherwise GET_DEVICE_SETTING is accepted only in IDLE.
        if (deviceSettingListener == null) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "callback is null.");
            ret = ValueFactory.create(2);
        } else {
            Bundle  param = new Bundle();
            param.putSerializable("getDeviceSettingListener", deviceSettingListener);
            ret = changeState(Event2.GET_DEVICE_SETTING, param);
            if (!ret.isZero()) {
                AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "changeState error.");
            }
        }

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.END, ret);
        return ret;
    }

    // ---------------------------------------------------------------------
    @Override
    public BaseValue finishVitalData(final Bundle in, final TimeSettings time, boolean flag)
    {
        // Delegates to completeVitalData without passing flag.
        return completeVitalData(in,time);
    }


    // ---------------------------------------------------------------------
    @Override
    public BaseValue cancelConnection()
    {
        BaseValue ret = null;

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.START);

        if (stpDevice == null) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "mOhqStpDevice is null.");
            ret = ValueFactory.create(1);
        } else {
            // The cancel reason is zero, so a pending listener receives zero; connectCancelled is
            // set only when changeState accepts the cancel, which it does not in DISCONNECTING.
            ret = cancelConnect(ValueFactory.create(0));
            if (!ret.isZero()) {
                AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "connectCancel error.");
            } else {
                connectCancelled = true;
            }
        }

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.END, ret);
        return ret;
    }


    // ---------------------------------------------------------------------
    @Override
    public BaseValue connect(int connectionType, byte[] serialId, int splitChar, GattCallback scanListener, DataListener dataListener)
    {
        // Forwards to connectDevice, passing splitChar as the connect option.
        return connectDevice(connectionType, splitChar, scanListener, dataListener);
    }


    // ---------------------------------------------------------------------
    @Override
    public BaseValue getProductIndex(final ProductIndexListener onGetProductIndex)
    {
        BaseValue ret = ValueFactory.create(0);

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.START, onGetProductIndex);

        // Same request pattern; accepted only in IDLE, after which update() reads or derives the
        // System ID.
        if (onGetProductIndex == null) {
            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "callback is null.");
            ret = ValueFactory.create(2);
        } else {
            Bundle  param = new Bundle();
            param.putSerializable("getProductIndexListener", onGetProductIndex);
            ret = changeState(Event2.GET_PRODUCT_INDEX, param);
            if (!ret.isZero()) {
                AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "changeState error.");
            }
        }

        AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.END, ret);
        return ret;
    }

    // ---------------------------------------------------------------------
    @Override
    public void update(final Observable observerable,final Object value)
    {
        BaseValue result = ValueFactory.create(0);

        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Runs on the stp thread for each posted transition and starts the work of the entered
        // state; a non-zero result from that work cancels the session.
        if (value instanceof Bundle) {
            Bundle  bundle  = (Bundle)value;
            Parcelable oldState = bundle.getParcelable("oldState");
            Parcelable newState = bundle.getParcelable("newState");
            AppLogger.trace("OGSCStpDevice", DebugLog.LogKind.MESSAGE, oldState, " => ", newState);
            if (oldState instanceof State && newState instanceof State) {
                switch ((State)newState) {
                case GET_PRODUCT_INDEX:
                    result = ValueFactory.create(0);

                    GattCharacteristic characteristic = findCharacteristic(SYSTEM_ID_CHARACTERISTIC, DEVICE_INFORMATION_SERVICE);
                    if (characteristic == null) {
                        // Without a System ID characteristic the serial comes from the
                        // 17-character BLE address. Example: 11:22:33:44:55:66 gives bytes 11 22
                        // 33 44 55 66, reversed to 66 55 44 33 22 11, hex 665544332211, and
                        // serialId 665544feff332211. Any other length fails with the value built
                        // from 1.
                        final String systemId = stpDevice.getAddress();
                        if (systemId != null && !systemId.equals("") && systemId.length() == 17) {
                            byte[]  endian = new byte[6];

                            for (int i = 0 ; i < 6 ; i++) {
                                endian[i] = ByteUtils.hexToBytes(systemId.substring(i * 3, i * 3 + 2))[0];
                            }
                            endian = ByteUtils.reverseBytes(endian);
                            String  indexSerialId = ByteUtils.bytesToHex(endian);
                            serialId = indexSerialId.substring(0, 6) + "feff" + indexSerialId.substring(6, 12);
                            // This path completes synchronously, calling changeState directly
                            // instead of waiting for a read callback.
                            changeState(Event2.GET_PRODUCT_INDEX_OK, null);
                        } else {
                            AppLogger.warning("OGSCStpDevice", DebugLog.LogKind.MESSAGE, "SystemID is not found");
                            result = ValueFactory.create(1);
                        }
                    } else {
                        // With the characteristic present, the read request's result decides;
                        // serialId is set later in onCharacteristicRead.
                        result = stpDevice.readCharacteristic(characteristic);
                    }
                    DebugLog.LogKind subkind = DebugLog.LogKind.START;
                    break;

                case GET_VITAL_DATA:
                    // The subclass starts the transfer, then the 20 s timeout is armed for the
                    // first record.
                    result = onVitalDataState();
                    startVitalDataTimeout();
                    break;

                case GET_DEVICE_SETTING:
                    result = onDeviceSettingState();
                    break;

                case DISCONNECTING:
                    // Closes the link with the stored cancel reason; the later disconnect callback
                    // moves the machine to NONE.
                    stpDevice.cancelConnection(lastResult);
                    break;

                default:
                    break;
                }
            }

            // Failure goes through CONNECT_CANCEL, so the entered state's listener is answered
            // with that result.
            if (!result.isZero()) {
                cancelConnect(result);
            }
        }
    }


    /**
     * Called with a successful result for writes to any characteristic other than Current Time.
     */
    protected abstract void onWriteResult(final BaseValue result);
    /**
     * Receives successful reads of characteristics other than System ID, Current Time and battery
     * level.
     */
    protected abstract void onUnknownCharacteristic(final GattCharacteristic characteristic, final byte[] value, final BaseValue result);
    /**
     * Run by update() on entering GET_DEVICE_SETTING; non-zero cancels the session.
     */
    protected abstract BaseValue onDeviceSettingState();
    /**
     * Run by update() on entering GET_VITAL_DATA, before the timeout is armed; non-zero cancels
     * the session.
     */
    protected abstract BaseValue onVitalDataState();
    /**
     * Sees every event in GET_VITAL_DATA first; returning the value built from 16 lets the base
     * switch handle it, anything else is returned by changeState as it is.
     */
    protected abstract BaseValue handleVitalData(final Event2 event, final Bundle param);


    protected final Bundle getDeviceSettingBundle(final int operator)
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;
        Bundle value = null;

        // Looks up inDeviceSettings[operator as decimal]["21808001"], the hex form of 0x21808001;
        // null when inDeviceSettings or either level is missing.
        if (inDeviceSettings != null) {
            value = inDeviceSettings.getBundle(Integer.toString(operator));
        }

        if (value != null) {
            value = value.getBundle(Integer.toHexString(0x21808001));
        }

        return value;
    }


    // ---------------------------------------------------------------------
    protected final BaseValue changeStateTo(final Event2 event)
    {
        // For events without a param; the request events that read param in IDLE must not be sent
        // this way.
        return changeState(event, null);
    }


    // ---------------------------------------------------------------------
    protected synchronized void reset()
    {
        DebugLog.LogKind kind = DebugLog.LogKind.START;

        // Clears per-session data and listeners; state, the handlers, batteryInfo, vitalDataCount
        // and currentTimeWritten are left as they are.
        lastResult = ValueFactory.create(0);
        serialId = null;
        userIds = null;
        scanListener = null;
        dataListener = null;
        productIndexListener = null;
        deviceSettingListener = null;
        vitalDataListener = null;
        vitalDataCompletedListener = null;
        communicationStartTime = null;
        inDeviceSettings = null;

        // A fresh empty Bundle rather than null, so reports always carry a deviceSettings Bundle.
        deviceSettings = new Bundle();
        connectionFlag = Boolean.FALSE;
        ready = Boolean.TRUE;

        connectCancelled = false;
        currentTimeEnabled = false;
    }
}
