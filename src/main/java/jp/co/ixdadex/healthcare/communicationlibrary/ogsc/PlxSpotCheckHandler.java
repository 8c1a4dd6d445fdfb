/*
 * Drives a pulse-oximeter spot-check session over GATT as a state machine: update() performs the
 * GATT reads, notification setup and RACP writes that each new PlxState calls for, while
 * handleVitalData() consumes the resulting characteristic events and picks the next state.
 * checkDevice() detects whether the primary or the alternate service is present, and
 * mapCharacteristicName() then translates every UUID key to that variant. A session starts in
 * onVitalDataState(), reads the Features and enables notifications, then either takes one live
 * measurement or, when storage is supported, fetches the record count, the stored records and
 * finally deletes them. handleSpotCheckData() turns each measurement into a vital-data bundle and
 * drops repeats; failures cancel the connection, except code 16 for an unexpected event in
 * handleVitalData.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;
import java.util.UUID;

import ble.ieee.BaseValue;
import ble.ieee.ByteUtils;
import ble.ieee.DebugLog;
import app.ohq.OhqCommunicator;
import app.pattern.IdGroup;
import app.pattern.ValueFactory;
import ble.GattCharacteristic;
import ble.GattService;
import logging.AppLogger;
import plx.ClickAction;
import plx.ErrorEvent;
import app.flags.BleUuids;
import app.flags.GattServiceUuids;

public final class PlxSpotCheckHandler extends OgscStpDevice
{
    /**
     * Session states; entering one triggers the GATT step in update(), and handleVitalData()
     * interprets incoming events against the current one. NONE idles or ends the session.
     */
    protected enum PlxState implements Parcelable {
        NONE,
        // read the PLX Features characteristic
        READING_PLX_FEATURES,
        // Enable notifications from the Spot Check Measurement characteristic
        // enable notification from RACP characteristic (only if measurement
        // storage is supported)
        SETTING_NOTIFICATION,
        // wait for a Spot Check Measurement notification
        READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE,
        // If storage is used, wait for the RACP reply with the device record count
        READING_NUMBER_OF_STORED_RECORD,
        // If storage is used, request the stored records and wait for
        // Spot Check Measurement notifications
        READING_PLX_SPOTCHECKMEASUREMENT,
        // If storage is used, send delete RACP command here
        DELETING_STORED_RECORD;

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<PlxState> CREATOR = new Parcelable.Creator<PlxState>()
        {
            @Override
            public final PlxState createFromParcel(Parcel in)
            {
                // Inverse of writeToParcel: the int is an ordinal, so reordering or inserting
                // constants changes which state a parceled value restores, and an out-of-range
                // value throws ArrayIndexOutOfBoundsException.
                return PlxState.values()[in.readInt()];
            }

            @Override
            public final PlxState[] newArray(int size)
            {
                return new PlxState[size];
            }
        };
    }

    // GATT context
    private int serviceIndex;
    /**
     * UUID strings for the primary pulse-oximeter service and its characteristics, and for the
     * alternate service's counterparts; mapCharacteristicName swaps between the two sets according
     * to serviceIndex.
     */
    private static final String primaryServiceKey = GattServiceUuids.pulseOximeterService.toString(), racpKey = BleUuids.racpCharacteristic.toString(),
            spotCheckKey = BleUuids.spotCheckCharacteristic.toString(), featuresKey = BleUuids.featuresCharacteristic.toString(), altServiceKey = GattServiceUuids.nordicUartService.toString(),
            altRacpKey = BleUuids.racpReply.toString(), altSpotCheckKey = BleUuids.spotCheckReply.toString(), altFeaturesKey = BleUuids.featuresReply.toString();

    // state-machine members
    private ObservableState<PlxState> plxState;
    /**
     * Parsed Features; null until READING_PLX_FEATURES succeeds and again after reset().
     * handleSpotCheckData rejects every measurement while it is null, and its masks filter the
     * status fields.
     */
    private ClickAction plxFeatures;
    /**
     * Stored-record count from the RACP count reply; zero means nothing stored to fetch.
     */
    private int recordCount;
    /**
     * Raw bytes of each distinct stored record received this session, compared by size with
     * recordCount. Created in onVitalDataState, so stored measurements must not be handled before
     * that.
     */
    private ArrayList<byte[]> receivedRecords;
    /**
     * recordsComplete is set once enough stored records arrived; firstMeasurementSeen once a live
     * measurement was accepted. Both are cleared per session.
     */
    private boolean recordsComplete, firstMeasurementSeen;
    /**
     * Re-requests made for missing stored records; needsRetry reports whether any happened.
     */
    private int retryCount;

    /**
     * Starts in NONE and registers itself as observer of plxState, which is what routes state
     * changes to update(); without that line no GATT action would follow a transition.
     */
    protected PlxSpotCheckHandler(OhqCommunicator owner)
    {
        super(owner);
        DebugLog.LogKind.START.name();
        plxState = new ObservableState<PlxState>(PlxState.NONE);
        serviceIndex = 0;
        plxFeatures = null;
        recordCount = 0;
        receivedRecords = null;
        recordsComplete = false;
        firstMeasurementSeen = false;
        retryCount = 0;
        this.plxState.addObserver(this);
    }

    /**
     * Returns code 1 when the bytes cannot be parsed or the Features are not yet known. Otherwise
     * returns 0 even when nothing is emitted, as for a duplicate or a record without a usable
     * timestamp, so 0 does not mean data was delivered. Delivered data goes out through
     * changeState(GET_VITAL_DATA_OK).
     */
    private final BaseValue handleSpotCheckData(Bundle bundle) {
        String.valueOf(bundle);
        DebugLog.LogKind.START.name();
        BaseValue res = ValueFactory.create(0);
        byte[] data = (bundle == null)? null: bundle.getByteArray("data");
        ErrorEvent m = ErrorEvent.parse(data);
        if ((m == null) || (plxFeatures == null)) {
            AppLogger.error("", DebugLog.LogKind.MESSAGE, res = ValueFactory.create(1));
        } else {
            Bundle record = new Bundle();
            record.putInt("sequenceNo", 0);
            if ((m.flags.measurementStatusPresent == 1) && (plxFeatures.supportedFeatures.measurementStatusSupported == 1)) {
                Bundle statusBundle = new Bundle();
                // Only status bits present in the Features mask survive; for example status 0x0C
                // against mask 0x04 stores 0x04.
                statusBundle.putLong("measurement", m.measurementStatus.value & plxFeatures.measurementStatusMask);
                statusBundle.putInt("exponent", 0);
                statusBundle.putInt("unit", 0);
                record.putBundle("0604", statusBundle);

                // a live measurement is taken once, stored records are skipped when already received
                if (m.measurementStatus.fromStorage == 0) {
                    if (firstMeasurementSeen)
                        return res;
                    firstMeasurementSeen = true;
                } else {
                    // Duplicates are found by comparing whole notification byte arrays, so a
                    // resent record counts once toward receivedRecords. Records without a status
                    // field never reach this branch and so are never counted.
                    for (var stored: receivedRecords)
                        if (Arrays.equals(stored, data)) {
                            DebugLog.LogKind.START.name();
                            return res;
                        }
                    receivedRecords.add(data);
                }
            } else
                AppLogger.warn("", DebugLog.LogKind.MESSAGE, "No MeasurementStatus.");

            // A record is emitted only with a present, set and supported timestamp; otherwise it
            // is dropped with result 0, after the dedupe bookkeeping above has already run.
            if ((m.flags.timeStampPresent != 1) || (m.flags.clockNotSet != 0) || (plxFeatures.supportedFeatures.timeStampSupported != 1)) {
                AppLogger.warn("", DebugLog.LogKind.MESSAGE, "No timeStamp.");
                return res;
            }

            // GregorianCalendar months are zero-based, hence the minus one: a timestamp month of 3
            // becomes index 2, March.
            GregorianCalendar calendar = new GregorianCalendar(m.timestamp.year, m.timestamp.month - 1, m.timestamp.day, m.timestamp.hour,
                    m.timestamp.minute, m.timestamp.second);
            
            // Start and end dates get the same value in the default time zone; Locale.US keeps the
            // digits ASCII whatever the device locale.
            var format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            record.putString("startDate", format.format(calendar.getTime()));
            record.putString("endDate", format.format(calendar.getTime()));

            var valueBundle = new Bundle();
            // SpO2 and pulse rate are always included, each as the parsed mantissa and exponent
            // under fixed keys and unit codes.
            valueBundle.putLong("measurement", m.spo2.mantissa);
            valueBundle.putInt("exponent", m.spo2.exponent);
            valueBundle.putInt("unit", 61584);
            record.putBundle("0601", valueBundle);

            valueBundle = new Bundle();
            valueBundle.putLong("measurement", m.pulseRate.mantissa);
            valueBundle.putInt("exponent", m.pulseRate.exponent);
            valueBundle.putInt("unit", 61600);
            record.putBundle("0602", valueBundle);
            
            // Pulse amplitude index and sensor status are added only when the record flags them
            // and the Features declare support; the sensor status is masked like the measurement
            // status.
            if ((m.flags.pulseAmplitudeIndexPresent == 1) && (plxFeatures.supportedFeatures.pulseAmplitudeIndexSupported == 1)) {
                valueBundle = new Bundle();
                valueBundle.putLong("measurement", m.pulseAmplitudeIndex.mantissa);
                valueBundle.putInt("exponent", m.pulseAmplitudeIndex.exponent);
                valueBundle.putInt("unit", 61584);
                record.putBundle("0603", valueBundle);
            } else
                AppLogger.warn("", DebugLog.LogKind.MESSAGE, "No PulseAmplitudeIndex.");
            
            if ((m.flags.deviceSensorStatusPresent == 1) && (plxFeatures.supportedFeatures.deviceSensorStatusSupported == 1)) {
                valueBundle = new Bundle();
                valueBundle.putLong("measurement", m.deviceSensorStatus & plxFeatures.deviceSensorStatusMask);
                valueBundle.putInt("exponent", 0);
                valueBundle.putInt("unit", 0);
                record.putBundle("0605", valueBundle);
            } else
                AppLogger.warn("", DebugLog.LogKind.MESSAGE, "No DeviceAndSensorStatus.");

            Bundle vitalData = new Bundle();
            // The record is keyed by the string form of IdGroup.ID1's ordinal before being handed
            // to changeState.
            vitalData.putBundle(Integer.toString(IdGroup.ID1.ordinal()), record);
            changeState(Event2.GET_VITAL_DATA_OK, vitalData);
        }
        
        DebugLog.LogKind.START.name();
        return res;
    }
    
    /**
     * Maps the key and the primary service key to the active service variant and passes both, with
     * the create flag, to enableNotification.
     */
    private final BaseValue readCharacteristic(String index, boolean create)
    {
        DebugLog.LogKind.START.name();
        return enableNotification(this.mapCharacteristicName(index), this.mapCharacteristicName(primaryServiceKey), create);
    }

    /**
     * Writes to the mapped characteristic; returns code 1 without writing when it is not found,
     * otherwise the device's own write result.
     */
    private final BaseValue writeCharacteristic(String key, byte[] value)
    {
        Arrays.toString(value);
        DebugLog.LogKind.START.name();
        BaseValue res = ValueFactory.create(0);
        key = this.mapCharacteristicName(key);
        String serviceKey = this.mapCharacteristicName(primaryServiceKey);
        GattCharacteristic ch = this.findCharacteristic(key, serviceKey);
        if (ch != null) {
            res = stpDevice.writeCharacteristic(ch, value, 0);
        } else {
            res = ValueFactory.create(1);
        }
        return res;
    }

    /**
     * Turns a notified value into a PLXP_CHANGE event chosen by comparing its UUID,
     * case-insensitively, with the mapped Features, Spot Check and RACP keys; other UUIDs are
     * ignored. A nonzero read result cancels the connection instead.
     */
    @Override
    protected final void onUnknownCharacteristic(GattCharacteristic characteristic, byte[] data, BaseValue res)
    {
        DebugLog.LogKind.START.name();
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);

        if (res.isZero()) {
            Event2 event;
            if (characteristic.getUuidString().compareToIgnoreCase(this.mapCharacteristicName(featuresKey)) == 0) {
                event = Event2.PLXP_CHANGE_PLX_FEATURES;
            } else if (characteristic.getUuidString().compareToIgnoreCase(this.mapCharacteristicName(spotCheckKey)) == 0) {
                event = Event2.PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT;
            } else if (characteristic.getUuidString().compareToIgnoreCase(this.mapCharacteristicName(racpKey)) == 0) {
                event = Event2.PLXP_CHANGE_RACP;
            } else {
                return;
            }
            this.changeState(event, bundle);
        } else {
            this.cancelConnect(res);
        }
    }
    
    /**
     * Probes the primary service first, then the alternate, keeping the index of the first found
     * and falling back to 0 when neither is. For example, a device exposing only the alternate
     * service leaves i at 1, so all later keys map to alternate UUIDs.
     */
    @Override
    protected final BaseValue checkDevice()
    {
        DebugLog.LogKind.START.name();

        UUID[][] array = {new UUID[]{GattServiceUuids.pulseOximeterService},
                      new UUID[]{GattServiceUuids.nordicUartService}
                     };

        int i = 0;
        for (; i < 2; ++i) {
            GattService[] svcs = stpDevice.findServices(array[i]);
            if ((svcs != null) && (svcs.length > 0))
                break;
        }
        serviceIndex = (i == 2)? 0: i;
        return readCharacteristic(spotCheckKey, false);
    }

    @Override
    protected final void onWriteResult(BaseValue res)
    {
        DebugLog.LogKind.START.name();
        // Only failures matter here: any nonzero write result cancels the connection.
        if (!res.isZero())
            cancelConnect(res);
    }

    @Override
    protected final boolean needsRetry() {
        return retryCount > 0;
    }
    
    /**
     * Index 1 turns primary keys into alternate ones, any other index turns alternate keys into
     * primary ones, and unknown keys pass through. Mapping an already mapped key returns it
     * unchanged, so callers may map twice.
     */
    private final String mapCharacteristicName(String key)
    {
        if (serviceIndex != 1) {
            if (key.compareToIgnoreCase(altServiceKey) == 0) {
                return primaryServiceKey;
            } else if (key.compareToIgnoreCase(altFeaturesKey) == 0) {
                return featuresKey;
            } else if (key.compareToIgnoreCase(altSpotCheckKey) == 0) {
                return spotCheckKey;
            } else if (key.compareToIgnoreCase(altRacpKey) == 0) {
                return racpKey;
            }
        } else {
            if (key.compareToIgnoreCase(primaryServiceKey) == 0) {
                return altServiceKey;
            } else if (key.compareToIgnoreCase(featuresKey) == 0) {
                return altFeaturesKey;
            } else if (key.compareToIgnoreCase(spotCheckKey) == 0) {
                return altSpotCheckKey;
            } else if (key.compareToIgnoreCase(racpKey) == 0) {
                return altRacpKey;
            }
        }
        return key;
    }

    /**
     * Interprets one event against the current PlxState and sets the next state; the GATT work for
     * that state then runs in update(). Returns 16 for an event the state does not expect.
     */
    @Override
    protected final BaseValue handleVitalData(OgscStpDevice.Event2 event2, Bundle bundle)
    {
        DebugLog.LogKind.START.name();
        BaseValue result = ValueFactory.create(0);
        
        switch (plxState.getValue()) {
            case READING_PLX_FEATURES:
                switch (event2) {
                    case PLXP_CHANGE_PLX_FEATURES:
                        String.valueOf(bundle);
                        
                        byte[] data = (bundle == null)? null: bundle.getByteArray("data");
                        // A Features value that fails to parse gives code 1 and NONE, which the
                        // check at the end turns into cancelConnect.
                        plxFeatures = ClickAction.parse(data);
                        if (plxFeatures != null) {
                            result = ValueFactory.create(0);
                        } else {
                            AppLogger.error("", DebugLog.LogKind.MESSAGE, result = ValueFactory.create(1));
                        }
                        if (result.isZero()) {
                            plxState.setValue(PlxState.SETTING_NOTIFICATION);
                        } else {
                            plxState.setValue(PlxState.NONE);
                        }
                        break;
                    default:
                        result = ValueFactory.create(16);
                        break;
                }
                break;
            // No event is expected here: update() performs the notification setup and moves on by
            // itself.
            case SETTING_NOTIFICATION:
                event2.ordinal();
                result =  ValueFactory.create(16);
                break;
            // Live-only path: the first measurement ends the session, and the state returns to
            // NONE whether or not it succeeded.
            case READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE:
                switch (event2) {
                    case PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT:
                        result = handleSpotCheckData(bundle);
                        if (result.isZero()) {
                            changeStateTo(Event2.GET_VITAL_DATA_COMPLETED_OK);
                        }
                        plxState.setValue(PlxState.NONE);
                        break;
                    default:
                        result = ValueFactory.create(16);
                        break;
                }
                break;
            case READING_NUMBER_OF_STORED_RECORD:
                switch (event2) {
                    case PLXP_CHANGE_RACP:
                        String.valueOf(bundle);

                        result = ValueFactory.create(0);
                        byte[] data = bundle.getByteArray("data");
                        // A count reply must be four bytes starting 5, 0; the last two are a
                        // little-endian unsigned count, so 5,0,3,0 gives 3.
                        if ((data != null) && (data.length == 4) && (data[0] == 5) && (data[1] == 0)) {
                            recordCount = ByteUtils.readUnsigned16(Arrays.copyOfRange(data, 2, 4), ByteUtils.ByteOrder.LITTLE_ENDIAN);
                        } else {
                            AppLogger.error("", DebugLog.LogKind.MESSAGE, result = ValueFactory.create(18));
                        }
                        
                        // A malformed reply is handled like a zero count and result is cleared to
                        // 0, so it does not cancel. With nothing stored, the session ends at once
                        // if connectionType is 1 or a live measurement already arrived; otherwise
                        // it waits for one live measurement.
                        if (!result.isZero() || (recordCount == 0)) {
                            if ((connectionType == 1) || firstMeasurementSeen) {
                                changeStateTo(Event2.GET_VITAL_DATA_COMPLETED_OK);
                                plxState.setValue(PlxState.NONE);
                            } else {
                                plxState.setValue(PlxState.READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE);
                            }
                            result = ValueFactory.create(0);
                        } else {
                            plxState.setValue(PlxState.READING_PLX_SPOTCHECKMEASUREMENT);
                        }
                        break;
                    // Arrives after the RACP notification setup and needs no action.
                    case SET_NOTIFICATION_OK:
                        break;
                    // A live measurement can arrive before the count reply; handling it here sets
                    // firstMeasurementSeen for the checks above.
                    case PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT:
                        result = handleSpotCheckData(bundle);
                        break;
                    default:
                        result = ValueFactory.create(16);
                        break;
                }
                break;
            case READING_PLX_SPOTCHECKMEASUREMENT:
                switch (event2) {
                    case PLXP_CHANGE_PLX_SPOTCHECKMEASUREMENT:
                        result = handleSpotCheckData(bundle);
                        if (result.isZero()) {
                            // recordsComplete is set only by the RACP branch below, so a
                            // measurement after all stored records, such as the awaited live one,
                            // starts deletion.
                            if (recordsComplete) {
                                plxState.setValue(PlxState.DELETING_STORED_RECORD);
                            }
                        } else {
                            plxState.setValue(PlxState.NONE);
                        }
                        break;
                    case PLXP_CHANGE_RACP:
                        String.valueOf(bundle);

                        result = ValueFactory.create(0);
                        byte[] data = bundle.getByteArray("data");
                        // The completion reply must be exactly 6,0,1,1; its third byte matches the
                        // first byte of the command sent when update() entered this state.
                        if ((data == null) || (data.length != 4) || (data[0] != 6) || (data[1] != 0) || (data[2] != 1) || (data[3] != 1)) {
                            AppLogger.error("", DebugLog.LogKind.MESSAGE, result = ValueFactory.create(18));
                        }
                        
                        if (result.isZero()) {
                            // Duplicates are not counted, so resent records do not satisfy the
                            // count. With vitalDataRetryMax 2 and a shortfall each time,
                            // retryCount goes from 0 to 1 to 2 and the third shortfall returns
                            // code 7 and NONE.
                            if (receivedRecords.size() < recordCount) {
                                // a negative limit retries without end
                                if ((vitalDataRetryMax < 0) || (retryCount < vitalDataRetryMax)) {
                                    AppLogger.debug("", DebugLog.LogKind.MESSAGE, "retry ReportStoredRecord.");
                                    ++retryCount;
                                    plxState.setValue(PlxState.READING_PLX_SPOTCHECKMEASUREMENT);
                                } else {
                                    result = ValueFactory.create(7);
                                    plxState.setValue(PlxState.NONE);
                                }
                            } else {
                                // With all records in, deletion waits for a live measurement
                                // unless connectionType is 1 or one was already seen.
                                recordsComplete = true;
                                retryCount = 0;
                                if ((connectionType == 1) || firstMeasurementSeen) {
                                    plxState.setValue(PlxState.DELETING_STORED_RECORD);
                                }
                            }
                        } else {
                            plxState.setValue(PlxState.NONE);
                        }
                        break;
                    default:
                        result = ValueFactory.create(16);
                        break;
                }
                break;
            case DELETING_STORED_RECORD:
                switch (event2) {
                    case PLXP_CHANGE_RACP:
                        String.valueOf(bundle);

                        result = ValueFactory.create(0);
                        byte[] data = bundle.getByteArray("data");
                        // The deletion reply must be exactly 6,0,2,1, matching the command sent on
                        // entering this state; the state goes to NONE either way, but completion
                        // is signalled only on that reply.
                        if ((data == null) || (data.length != 4) || (data[0] != 6) ||
                            (data[1] != 0) || (data[2] != 2) || (data[3] != 1)) {
                            AppLogger.error("", DebugLog.LogKind.MESSAGE, result = ValueFactory.create(18));
                        }
                        
                        if (result.isZero()) {
                            changeStateTo(Event2.GET_VITAL_DATA_COMPLETED_OK);
                        }
                        plxState.setValue(PlxState.NONE);
                        break;
                    default:
                        result = ValueFactory.create(16);
                        break;
                }
                break;
            default:
                AppLogger.error("", DebugLog.LogKind.MESSAGE, "unknown state");
                result = ValueFactory.create(16);
                break;
        }
        
        // Code 16 marks an event unexpected in the current state and is returned without
        // cancelling; any other nonzero result ends the connection.
        if (!result.isZero() && result.getValue() != ValueFactory.create(16).getValue()) {
            cancelConnect(result);
        }
        return result;
    }

    /**
     * Needs no device exchange: stores one fixed setting under IdGroup.ID1 and reports
     * GET_DEVICE_SETTING_OK at once.
     */
    @Override
    protected final BaseValue onDeviceSettingState()
    {
        DebugLog.LogKind.START.name();
        BaseValue res = ValueFactory.create(0);
        this.putDeviceSetting(IdGroup.ID1.ordinal(), 4111, 0);
        this.changeStateTo(OgscStpDevice.Event2.GET_DEVICE_SETTING_OK);
        return res;
    }

    /**
     * Starts a measurement session by clearing every per-session counter and creating
     * receivedRecords, which handleSpotCheckData needs, then enters READING_PLX_FEATURES so
     * update() requests the Features.
     */
    @Override
    protected final BaseValue onVitalDataState()
    {
        DebugLog.LogKind.START.name();
        recordCount = 0;
        receivedRecords = new ArrayList<byte[]>();
        recordsComplete = false;
        firstMeasurementSeen = false;
        retryCount = 0;
        plxState.setValue(PlxState.READING_PLX_FEATURES);
        return ValueFactory.create(0);
    }

    protected final void onFinish()
    {
        // nothing to do for this device
        DebugLog.LogKind.START.name();
    }
    
    /**
     * Runs after the base class handles the notification. Only bundles holding PlxState values
     * under "oldState" and "newState" are acted on, keyed by the new state, and any nonzero step
     * result cancels the connection.
     */
    @Override
    public final void update(Observable observable, Object arg)
    {
        DebugLog.LogKind.START.name();
        super.update(observable, arg);
        BaseValue res = ValueFactory.create(0);
        if (arg instanceof Bundle) {
            Bundle bundle = (Bundle)arg;
            Parcelable oldState = bundle.getParcelable("oldState");
            Parcelable newState = bundle.getParcelable("newState");
            if ((oldState instanceof PlxState) && (newState instanceof PlxState)) {
                switch ((PlxState)(oldState = (PlxState)newState)) {
                    case READING_PLX_FEATURES:
                        // Requests the Features on the active service variant; handleVitalData
                        // waits in READING_PLX_FEATURES for the matching event.
                        res = this.readCharacteristic(this.mapCharacteristicName(featuresKey), this.mapCharacteristicName(primaryServiceKey));
                        break;
                    case SETTING_NOTIFICATION:
                        // Spot Check notifications are enabled first; with storage supported, RACP
                        // notifications and the count request follow in order, each only if the
                        // previous step returned 0, before the state moves on to wait for the
                        // count.
                        res = this.readCharacteristic(spotCheckKey, true);
                        if (res.isZero()) {
                            // plxFeatures is non-null here because this state is entered only
                            // after the Features parsed successfully.
                            if (plxFeatures.supportedFeatures.storageSupported == 1) {
                                if (res.isZero()) {
                                    res = this.readCharacteristic(racpKey, true);
                                    if (res.isZero()) {
                                        res = this.writeCharacteristic(racpKey, new byte[] {4, 1});
                                    }
                                    if (res.isZero()) {
                                        plxState.setValue(PlxState.READING_NUMBER_OF_STORED_RECORD);
                                    }
                                }
                            } else {
                                // Without storage there is no RACP exchange; the next measurement
                                // is taken once.
                                plxState.setValue(PlxState.READING_PLX_SPOTCHECKMEASUREMENT_ONLY_ONCE);
                            }
                        }
                        break;
                    case READING_PLX_SPOTCHECKMEASUREMENT:
                        // Sends the RACP command that asks for the stored records; its reply is
                        // checked for completion in handleVitalData.
                        res = this.writeCharacteristic(racpKey, new byte[] {1, 1});
                        break;
                    case DELETING_STORED_RECORD:
                        // Sends the RACP delete command; its reply is checked in
                        // DELETING_STORED_RECORD.
                        res = this.writeCharacteristic(racpKey, new byte[] {2, 1});
                        break;
                    default:
                        break;
                }
                if (!res.isZero()) {
                    this.cancelConnect(res);
                }
            }
        }
    }

    /**
     * Clears the Features so the next session must read them again before any measurement is
     * accepted.
     */
    @Override
    protected final synchronized void reset()
    {
        DebugLog.LogKind.START.name();
        super.reset();
        plxFeatures = null;
        currentTimeEnabled = true;
    }
}
