/*
 * Runs a device on the glucose service through two phases, each a small state machine. The
 * device-setting phase turns on notifications for the measurement, measurement-context and record
 * access control point characteristics, then reads the stored-record count. The vital-data phase
 * does the same steps, then counts the records to fetch from a saved index, reads the feature
 * value and downloads the records. Each phase keeps its current step in an observed holder:
 * setting the holder leads update to send that step's request, and the reply returns through
 * onUnknownCharacteristic as an Event2 that handleDeviceSetting or handleVitalData uses to choose
 * the next step. Measurement and context notifications are buffered by sequence number until both
 * halves of a record are present, then merged and passed on as GET_VITAL_DATA_OK.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ble.GattCharacteristic;
import app.flags.BleUuids;
import app.flags.GattServiceUuids;
import ble.ieee.BaseValue;
import ble.ieee.ByteUtils;
import ble.ieee.DebugLog;
import logging.AppLogger;
import app.ohq.OhqCommunicator;
import app.pattern.IdGroup;
import app.pattern.ValueFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;

/**
 * Holds the progress of one connection. The fields below are shared by the two state machines,
 * update and assembleVitalRecord, and are only meaningful after reset has run, which the
 * constructor does first.
 */
public final class OgscGlpDevice extends OgscStpDevice {
    /**
     * Every characteristic lookup is scoped to this service UUID. The four characteristic UUIDs
     * below are also compared, ignoring case, against incoming characteristics in
     * onUnknownCharacteristic.
     */
    private static final String serviceUuid = GattServiceUuids.glucoseService.toString();
    private static final String measurementUuid = BleUuids.glucoseMeasurement.toString();
    private static final String measurementContextUuid = BleUuids.glucoseMeasurementContext.toString();
    private static final String featureUuid = BleUuids.glucoseFeature.toString();
    private static final String racpUuid = BleUuids.recordAccessControlPoint.toString();
    /**
     * Becomes true once the record access control point subscription succeeds in either phase. The
     * phase start methods then skip the three subscription steps. Only reset clears it.
     */
    private boolean notificationEnabled = false;
    /**
     * Count from the last accepted count reply, from 0 to 65535, or -1 before any reply.
     * parseUnsentCountResponse compares against it, so it keeps whatever an earlier phase set when
     * the vital-data phase skips its own count step.
     */
    private int recordCount = -1;
    /**
     * Number of records the download is expected to deliver, set by parseUnsentCountResponse. The
     * final reply in READING_STORED_RECORD compares receivedCount against it.
     */
    private int nextIndex = -1;
    /**
     * Merged records in the current download. It is zeroed when the read request is sent and
     * raised by assembleVitalRecord only for complete pairs.
     */
    private int receivedCount = -1;
    /**
     * Index taken from the saved device setting when the unsent count is requested, or 0 when none
     * is usable. It selects the filtered or plain read request and feeds both nextIndex and the
     * saved sequence number.
     */
    private int startIndex = -1;
    /**
     * The first merged sequence number, the highest one, and the one after the in-order run that
     * starts at the first. assembleVitalRecord maintains all three and the final reply reads them;
     * -1 means no record has been merged yet.
     */
    private int firstSeqNo = -1;
    private int lastSeqNo = -1;
    private int nextSeqNo = -1;
    /**
     * Two-byte feature value read in CHECKING_FEATURE. Its mask 0x20 decides whether
     * assembleVitalRecord adds the 0905 item.
     */
    private int featureFlags = 0;
    /**
     * Raw measurement payloads, keyed by decimal sequence number, waiting for their context half;
     * contextBundle holds the other half. reset replaces both with empty bundles, so neither is
     * null once the constructor returns.
     */
    private Bundle measurementBundle = null;
    private Bundle contextBundle = null;
    /**
     * Step of the device-setting phase. Because this object observes the holder, each value set
     * here reaches update, which sends the matching request.
     */
    private ObservableState<NotifyState> notifyStateHolder =
            new ObservableState<NotifyState>(NotifyState.NONE);
    /**
     * Step of the vital-data phase, observed in the same way as notifyStateHolder.
     */
    private ObservableState<RecordState> recordStateHolder =
            new ObservableState<RecordState>(RecordState.NONE);

    /**
     * reset runs first so that the buffers exist before anything is stored. Only after that does
     * the object observe both holders, so every step it sets from then on is turned into a request
     * by update.
     */
    protected OgscGlpDevice(OhqCommunicator stpDevice) {
        super(stpDevice);
        DebugLog.Level level = DebugLog.Level.TRACE;
        reset();
        this.notifyStateHolder.addObserver(this);
        this.recordStateHolder.addObserver(this);
    }

    /**
     * Reads the raw reply from the data key of an event bundle. A missing key gives null, which
     * parseRecordCountResponse reports as 1.
     */
    private BaseValue parseRacpCountBundle(Bundle dataBundle) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        return this.parseRecordCountResponse(dataBundle.getByteArray("data"));
    }

    /**
     * Subscribes to one characteristic of this service and returns whatever setNotification
     * returns. If the service has no such characteristic, it returns 1 and sends nothing.
     */
    private BaseValue enableNotification(String uuid) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue;
        GattCharacteristic characteristic = super.findCharacteristic(uuid, this.serviceUuid);
        if (characteristic != null) {
            retValue = this.stpDevice.setNotification(characteristic, true);
        } else {
            retValue = ValueFactory.create(1);
        }
        return retValue;
    }

    /**
     * Writes data to one characteristic of this service, passing 0 as the third argument. If the
     * characteristic is missing, it returns 1 and writes nothing.
     */
    private BaseValue writeCharacteristic(String uuid, byte[] data) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue;
        GattCharacteristic characteristic = super.findCharacteristic(uuid, this.serviceUuid);
        if (characteristic != null) {
            retValue = this.stpDevice.writeCharacteristic(characteristic, data, 0);
        } else {
            retValue = ValueFactory.create(1);
        }
        return retValue;
    }

    /**
     * Accepts only a four-byte reply whose first byte is 5, and reads bytes 2 and 3 as a
     * little-endian unsigned count. For example, {5, 0, 0x0A, 0x00} sets recordCount to 10 and
     * device setting 4111 to 2. Any other length or first byte gives 18, and a null array or an
     * exception gives 1; in those cases recordCount is not changed.
     */
    private BaseValue parseRecordCountResponse(byte[] data) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue = ValueFactory.create(0);
        if (data != null) {
            try {
                if (data.length == 4 && data[0] == 5) {
                    this.recordCount =
                            ByteUtils.readUnsigned16
                                    (Arrays.copyOfRange(data, 2, 4), ByteUtils.ByteOrder.LITTLE_ENDIAN);
                    // readUnsigned16 cannot return a negative number, so this branch is taken only
                    // for an empty store.
                    if (this.recordCount <= 0) {
                        super.putDeviceSetting(IdGroup.ID1.ordinal(), 4111, 0);
                    } else {
                        super.putDeviceSetting(IdGroup.ID1.ordinal(), 4111, 2);
                    }
                } else {
                    AppLogger.i("OGSCGlpDevice", DebugLog.Level.ERROR, "data error ", data);
                    retValue = ValueFactory.create(18);
                }
            } catch (Exception e) {
                AppLogger.d("OGSCGlpDevice", DebugLog.Level.ERROR, e, e.getMessage());
                retValue = ValueFactory.create(1);
            }
        } else {
            AppLogger.i("OGSCGlpDevice", DebugLog.Level.ERROR, "data null");
            retValue = ValueFactory.create(1);
        }
        return retValue;
    }

    /**
     * Buffers a measurement payload under its sequence number, read little-endian from bytes 1 and
     * 2, and returns that number. A null bundle or a payload shorter than 10 bytes (flags,
     * sequence number and seven time bytes) returns -1 and stores nothing. A later payload with
     * the same number replaces the earlier one.
     */
    private int storeMeasurement(Bundle dataBundle) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        int key = -1;
        if (dataBundle == null) {
            return key;
        }
        byte[] data = dataBundle.getByteArray("data");
        if (data != null && data.length >= 10) {
            try {
                key = ByteUtils.readUnsigned16(Arrays.copyOfRange(data, 1, 3), ByteUtils.ByteOrder.LITTLE_ENDIAN);
                // The key is a decimal string so that the context half, stored under the same
                // string, can be matched with it.
                this.measurementBundle.putByteArray(Integer.toString(key), data);
            } catch (Exception e) {
                AppLogger.d("OGSCGlpDevice", DebugLog.Level.ERROR, e, e.getMessage());
            }
        }
        return key;
    }

    /**
     * Writes a request to the record access control point; its reply is parsed as a count. An
     * index from 1 to 65535 gives five bytes: 4, 3, 1, then the index little-endian, so 300 gives
     * {4, 3, 1, 0x2C, 0x01}. An index of 0 or below gives {4, 1}. An index above 65535 does not
     * fit in two bytes, so nothing is sent and 2 is returned.
     */
    private BaseValue requestRecords(int index) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue;
        byte[] data;
        if (index > 65535) {
            retValue = ValueFactory.create(2);
        } else {
            if (index > 0) {
                data = new byte[5];
                data[0] = 4;
                data[1] = 3;
                data[2] = 1;
                byte[] indexBuf = ByteUtils.shortToBytes(index, ByteUtils.ByteOrder.LITTLE_ENDIAN);
                System.arraycopy(indexBuf, 0, data, 3, 2);
            } else {
                data = new byte[2];
                data[0] = 4;
                data[1] = 1;
            }
            retValue = this.writeCharacteristic(racpUuid, data);
        }
        return retValue;
    }

    /**
     * Turns the count reply of CHECKING_UNSEND_STORED_RECORD_NUM into nextIndex. update has
     * already set startIndex when it sent the request, so the value read here is current. Wrong
     * shape gives 18, and null or an exception gives 1, as in parseRecordCountResponse.
     */
    private BaseValue parseUnsentCountResponse(byte[] data) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue = ValueFactory.create(0);
        if (data != null) {
            try {
                if (data.length == 4 && data[0] == 5) {
                    int sentCount = ByteUtils.readUnsigned16
                            (Arrays.copyOfRange(data, 2, 4), ByteUtils.ByteOrder.LITTLE_ENDIAN);
                    // A count of 0, or one larger than the store holds, falls back to fetching
                    // everything. Zeroing startIndex also makes READING_STORED_RECORD send the
                    // plain two-byte request.
                    if (sentCount == 0 || sentCount > this.recordCount) {
                        this.nextIndex = this.recordCount;
                        this.startIndex = 0;
                    } else {
                        // update built the count request with startIndex - 1 but the read request
                        // uses startIndex itself; taking one off accounts for that gap. For
                        // example, startIndex 5 and count 16 give nextIndex 15, while startIndex 0
                        // and count 16 give 16.
                        if (this.startIndex > 0) {
                            this.nextIndex = sentCount - 1;
                        } else {
                            this.nextIndex = sentCount;
                        }
                    }
                } else {
                    AppLogger.i("OGSCGlpDevice", DebugLog.Level.ERROR, "data error ", data);
                    retValue = ValueFactory.create(18);
                }
            } catch (Exception e) {
                AppLogger.d("OGSCGlpDevice", DebugLog.Level.ERROR, e, e.getMessage());
                retValue = ValueFactory.create(1);
            }
        } else {
            AppLogger.i("OGSCGlpDevice", DebugLog.Level.ERROR, "data null");
            retValue = ValueFactory.create(1);
        }
        return retValue;
    }

    /**
     * Same as storeMeasurement, but for context payloads, and it needs only the flags byte and the
     * two sequence-number bytes. Whichever half arrives second completes the pair in
     * assembleVitalRecord.
     */
    private int storeContext(Bundle dataBundle) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        int key = -1;
        if (dataBundle == null) {
            return key;
        }
        byte[] data = dataBundle.getByteArray("data");
        if (data != null && data.length >= 3) {
            try {
                key = ByteUtils.readUnsigned16(Arrays.copyOfRange(data, 1, 3), ByteUtils.ByteOrder.LITTLE_ENDIAN);
                this.contextBundle.putByteArray(Integer.toString(key), data);
            } catch (Exception e) {
                AppLogger.d("OGSCGlpDevice", DebugLog.Level.ERROR, e, e.getMessage());
            }
        }
        return key;
    }

    /**
     * Merges the measurement and context payloads stored under one sequence number into one value
     * bundle, then raises GET_VITAL_DATA_OK. Until both halves are present it returns without
     * doing anything, which is why it is called after every store. Both halves are removed before
     * parsing, so a payload that fails a length check is logged and dropped rather than kept, and
     * the counters are left unchanged.
     */
    private void assembleVitalRecord(int index) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        byte[] record = this.measurementBundle.getByteArray(Integer.toString(index));
        byte[] context = this.contextBundle.getByteArray(Integer.toString(index));
        if (record == null || context == null) {
            return;
        }
        this.measurementBundle.remove(Integer.toString(index));
        this.contextBundle.remove(Integer.toString(index));
        Bundle valueBundle = new Bundle();
        try {
            // pos walks the measurement payload. Before each field the code checks that enough
            // bytes remain and throws if not; the catch at the end turns that into a dropped
            // record.
            int pos = 0;
            Bundle measurementBundle = new Bundle();
            if (pos + 1 > record.length) {
                throw new IllegalArgumentException("data is illegal");
            }
            int flags = ByteUtils.readUnsigned8(record[pos++]);
            if ((pos + 2) > record.length) {
                throw new IllegalArgumentException("data is illegal");
            }
            byte[] seqNoData = Arrays.copyOfRange(record, pos, pos + 2);
            pos += 2;
            int sequenceNo = ByteUtils.readUnsigned16(seqNoData, ByteUtils.ByteOrder.LITTLE_ENDIAN);
            measurementBundle.putInt("sequenceNo", sequenceNo);
            // The seven bytes are the year (two bytes, little-endian), then month, day, hour,
            // minute and second.
            if ((pos + 7) > record.length) {
                throw new IllegalArgumentException("data is illegal");
            }
            byte[] yearData = Arrays.copyOfRange(record, pos, pos + 2);
            pos += 2;
            int year = ByteUtils.readUnsigned16(yearData, ByteUtils.ByteOrder.LITTLE_ENDIAN);
            int month = ByteUtils.readUnsigned8(record[pos++]);
            int day = ByteUtils.readUnsigned8(record[pos++]);
            int hour = ByteUtils.readUnsigned8(record[pos++]);
            int minute = ByteUtils.readUnsigned8(record[pos++]);
            int second = ByteUtils.readUnsigned8(record[pos++]);
            // GregorianCalendar months start at zero, hence month - 1; for example, 2 becomes 1.
            GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
            // The mask is 1 shifted by BIT_1 - 1, which is 0x01. When it is set, a signed 16-bit
            // offset in minutes follows and is added to the time, so -60 turns 10:30 into 09:30.
            if ((flags & (0x1 << (ContextFlags.BIT_1 - 1))) != 0) { // bit #1 を確認する
                if ((pos + 2) > record.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                byte[] timeOffsetData = Arrays.copyOfRange(record, pos, pos + 2);
                pos += 2;
                int timeOffset = ByteUtils.readSigned16(timeOffsetData, ByteUtils.ByteOrder.LITTLE_ENDIAN);
                calendar.add(GregorianCalendar.MINUTE, timeOffset);
            }
            // Start and end are the same instant, written as fourteen digits with the year first.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            measurementBundle.putString("startDate", formatter.format(calendar.getTime()));
            measurementBundle.putString("endDate", formatter.format(calendar.getTime()));
            // Mask 0x02: a two-byte SFLOAT value follows, then the byte that is split further
            // below.
            if ((flags & (0x1 << (ContextFlags.BIT_2 - 1))) != 0) { // bit #2 を確認する
                if ((pos + 2) > record.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                byte[] valueData = Arrays.copyOfRange(record, pos, pos + 2);
                ByteUtils.SFloat value = ByteUtils.sfloatFromBytes(valueData, ByteUtils.ByteOrder.LITTLE_ENDIAN);
                pos += 2;
                int unit;
                // Mask 0x04 chooses unit 24593 and adds 3 to the exponent; otherwise the unit is
                // 24577 and 5 is added. For example, mantissa 120 with exponent -5 is reported as
                // exponent -2 in the first case and 0 in the second.
                if ((flags & (0x1 << (ContextFlags.BIT_3 - 1))) != 0) { // bit #3 を確認する
                    unit = 24593;
                    value.exponent += 3;
                } else {
                    unit = 24577;
                    value.exponent += 5;
                }
                // Each reported item is a bundle with measurement, exponent and unit, stored under
                // a four-digit key; 0901 holds this value.
                Bundle p = new Bundle();
                p.putLong("measurement", value.mantissa);
                p.putInt("exponent", value.exponent);
                p.putInt("unit", unit);
                measurementBundle.putBundle("0901", p);
                // The byte after the value is required whenever bit 2 is set. Its high nibble (the
                // sample location) goes to 0903 and its low nibble (the type) to 0904; for example
                // 0x21 gives 2 and 1.
                if ((pos + 1) > record.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                int sampleLocaton = ((record[pos] & 0xF0) >> 4);
                p = new Bundle();
                p.putLong("measurement", sampleLocaton);
                p.putInt("exponent", 0);
                p.putInt("unit", 0);
                measurementBundle.putBundle("0903", p);
                int type = (record[pos] & 0xF);
                p = new Bundle();
                p.putLong("measurement", type);
                p.putInt("exponent", 0);
                p.putInt("unit", 0);
                measurementBundle.putBundle("0904", p);
                pos++;
            }
            // Mask 0x08: two status bytes follow. A 0905 item is added only when featureFlags has
            // mask 0x20. Its value is 1 when the status has mask 0x20, otherwise 2 for mask 0x40,
            // otherwise 0, so 0x20 wins when both bits are set.
            if ((flags & (0x1 << (ContextFlags.BIT_4 - 1))) != 0) { // bit #4 を確認する
                if ((pos + 2) > record.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                byte[] status = Arrays.copyOfRange(record, pos, pos + 2);
                pos += 2;
                int warning = 0;
                int extFlags = ByteUtils.readSigned16(status, ByteUtils.ByteOrder.LITTLE_ENDIAN);
                if ((this.featureFlags & (0x1 << (FlagIndex.BIT_6 - 1))) != 0) { // bit #6 を確認する(特徴)
                    if ((extFlags & (0x1 << (ExtendedFlags.BIT_6 - 1))) != 0) { // bit #6 を確認する
                        warning = 1;
                    } else if ((extFlags & (0x1 << (ExtendedFlags.BIT_7 - 1))) != 0) { // bit #7 を確認する
                        warning = 2;
                    } else {
                        warning = 0;
                    }
                    Bundle p = new Bundle();
                    p.putLong("measurement", warning);
                    p.putInt("exponent", 0);
                    p.putInt("unit", 0);
                    measurementBundle.putBundle("0905", p);
                }
            }
            // The measurement items are copied into the result before the bundle is replaced and
            // pos restarts for the context payload.
            valueBundle.putAll(measurementBundle);
            measurementBundle = new Bundle();
            pos = 0;
            // The context payload is walked only to reach the byte for mask 0x02. The other
            // optional fields are skipped after length checks, in the order the masks are tested
            // below, so changing that order would shift the offsets.
            if (pos + 1 > context.length) {
                throw new IllegalArgumentException("data is illegal");
            }
            flags = ByteUtils.readUnsigned8(context[pos++]);
            if (pos + 2 > context.length) {
                throw new IllegalArgumentException("data is illegal");
            }
            // Skips the two sequence-number bytes, which were already used as the join key.
            pos += 2;
            // Mask 0x80 means one extra byte comes before the other fields.
            if ((flags & (0x1 << (MeasurementFlags.BIT_8 - 1))) != 0) {
                if ((pos + 1) > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                pos++;
            }
            // Mask 0x01 skips three bytes. The check after the skip rejects a payload that ends
            // inside them.
            if ((flags & (0x1 << (MeasurementFlags.BIT_1 - 1))) != 0) {
                if ((pos + 1) > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                pos += 3;
                if (pos > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
            }
            // Mask 0x02: this byte, read as signed, becomes item 0902.
            if ((flags & (0x1 << (MeasurementFlags.BIT_2 - 1))) != 0) { // bit #2 を確認する
                if ((pos + 1) > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                int dietary = ByteUtils.readSigned8(context[pos]);
                Bundle p = new Bundle();
                p.putLong("measurement", dietary);
                p.putInt("exponent", 0);
                p.putInt("unit", 0);
                measurementBundle.putBundle("0902", p);
                pos++;
            }
            // Mask 0x04 skips one byte.
            if ((flags & (0x1 << (MeasurementFlags.BIT_3 - 1))) != 0) {
                if ((pos + 1) > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                pos++;
            }
            // Mask 0x08 skips three bytes, with a check before and after the skip.
            if ((flags & (0x1 << (MeasurementFlags.BIT_4 - 1))) != 0) {
                if ((pos + 2) > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                pos += 3;
                if (pos > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
            }
            // Mask 0x10 skips three bytes.
            if ((flags & (0x1 << (MeasurementFlags.BIT_5 - 1))) != 0) {
                if ((pos + 1) > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
                pos += 3;
                if (pos > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
            }
            // Mask 0x40 only requires two more bytes to be present; nothing is read from them.
            if ((flags & (0x1 << (MeasurementFlags.BIT_7 - 1))) != 0) {
                if ((pos + 2) > context.length) {
                    throw new IllegalArgumentException("data is illegal");
                }
            }
            valueBundle.putAll(measurementBundle);
        } catch (Exception e) {
            AppLogger.d("OGSCGlpDevice", DebugLog.Level.ERROR, e, e.getMessage());
            return;
        }
        Bundle dataBundle = new Bundle();
        // The merged items are wrapped under the decimal ordinal of IdGroup.ID1 as the key.
        dataBundle.putBundle(Integer.toString(IdGroup.ID1.ordinal()), valueBundle);
        // Bookkeeping for the final reply. nextSeqNo moves forward only when the merged number
        // equals it, so it ends one past the in-order run from the first record. For example, 10,
        // 11, 13 give first 10, last 13, next 12, while 10, 11, 12 give next 13.
        if (this.firstSeqNo == -1) {
            this.firstSeqNo = index;
        }
        if (this.lastSeqNo == -1 || this.lastSeqNo < index) {
            this.lastSeqNo = index;
        }
        if (this.nextSeqNo == -1 || this.nextSeqNo == index) {
            this.nextSeqNo = (index + 1);
        }
        // Only complete pairs are counted; dropped or half-received records are not.
        ++this.receivedCount;
        super.changeState(Event2.GET_VITAL_DATA_OK, dataBundle);
    }

    /**
     * Any nonzero write result ends the connection. A zero result needs nothing here, because the
     * steps move on only through events.
     */
    @Override
    protected final void onWriteResult(BaseValue resultBase) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        if (!resultBase.isZero()) {
            this.cancelConnect(resultBase);
        }
    }

    /**
     * Turns data from this service's characteristics into Event2 values by UUID, with the raw
     * bytes under the data key, where the store and parse methods read them back. Data from other
     * characteristics raises no event. A nonzero result cancels the connection whatever the
     * characteristic.
     */
    @Override
    protected final void onUnknownCharacteristic(GattCharacteristic characteristic, byte[] data,
                                                 BaseValue resultBase) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        if (resultBase.isZero()) {
            Event2 event = null;
            if (characteristic.getUuidString().compareToIgnoreCase(racpUuid) == 0) {
                event = Event2.GLP_CHANGE_RACP;
            } else if (characteristic.getUuidString().compareToIgnoreCase(featureUuid) == 0) {
                event = Event2.GLP_CHANGE_FEATURE;
            } else if (characteristic.getUuidString().compareToIgnoreCase(measurementUuid) == 0) {
                event = Event2.GLP_CHANGE_MEASUREMENT;
            } else if (characteristic.getUuidString().compareToIgnoreCase(measurementContextUuid) == 0) {
                event = Event2.GLP_CHANGE_MEASUREMENT_CONTEXT;
            }
            if (event != null) {
                super.changeState(event, bundle);
            }
        } else {
            this.cancelConnect(resultBase);
        }
    }

    /**
     * Moves the device-setting phase forward. Subscriptions go measurement, context, then record
     * access control point: OK moves to the next step, whose request update then sends, and RETRY
     * sets the current step again. After the last subscription the stored count is read, and a
     * good reply ends the phase with GET_DEVICE_SETTING_OK. An event that does not fit the current
     * step returns 16 without moving, and so does any state not listed, NONE included.
     */
    @Override
    protected final BaseValue handleDeviceSetting
            (Event2 event, Bundle dataBundle) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue = ValueFactory.create(0);
        switch (this.notifyStateHolder.getValue()) {
            case SETTING_NOTIFICATION_OF_MESUREMENT:
                switch (event) {
                    case SET_NOTIFICATION_OK:
                        this.notifyStateHolder.setValue(NotifyState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT);
                        break;
                    case SET_NOTIFICATION_RETRY:
                        this.notifyStateHolder.setValue(NotifyState.SETTING_NOTIFICATION_OF_MESUREMENT);
                        break;
                    default:
                        retValue = ValueFactory.create(16);
                }
                break;
            case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
                switch (event) {
                    case SET_NOTIFICATION_OK:
                        this.notifyStateHolder.setValue(NotifyState.SETTING_NOTIFICATION_OF_RACP);
                        break;
                    case SET_NOTIFICATION_RETRY:
                        this.notifyStateHolder.setValue(NotifyState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT);
                        break;
                    default:
                        retValue = ValueFactory.create(16);
                }
                break;
            case SETTING_NOTIFICATION_OF_RACP:
                switch (event) {
                    case SET_NOTIFICATION_OK:
                        this.notificationEnabled = true;
                        this.notifyStateHolder.setValue(NotifyState.CHECKING_STORED_RECORD_NUM);
                        break;
                    case SET_NOTIFICATION_RETRY:
                        this.notifyStateHolder.setValue(NotifyState.SETTING_NOTIFICATION_OF_RACP);
                        break;
                    default:
                        retValue = ValueFactory.create(16);
                }
                break;
            case CHECKING_STORED_RECORD_NUM:
                switch (event) {
                    case GLP_CHANGE_RACP:
                        // A bad count reply goes to cancelConnect while this method still returns
                        // 0. Only unexpected events give a nonzero return.
                        final BaseValue resultBase = this.parseRacpCountBundle(dataBundle);
                        if (resultBase.isZero()) {
                            super.changeStateTo(Event2.GET_DEVICE_SETTING_OK);
                        } else {
                            this.cancelConnect(resultBase);
                        }
                        break;
                    default:
                        retValue = ValueFactory.create(16);
                }
                break;
            default:
                AppLogger.i("OGSCGlpDevice", DebugLog.Level.ERROR, "unknown state");
                retValue = ValueFactory.create(16);
        }
        return retValue;
    }

    /**
     * Starts the device-setting phase, but only while getState() is GET_DEVICE_SETTING; otherwise
     * it returns 18. If an earlier pass already enabled notifications, the subscription steps are
     * skipped and the count is requested at once.
     */
    @Override
    protected final BaseValue onDeviceSettingState() {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue = ValueFactory.create(0);
        if (this.getState() == State.GET_DEVICE_SETTING) {
            if (this.notificationEnabled) {
                this.notifyStateHolder.setValue(NotifyState.CHECKING_STORED_RECORD_NUM);
            } else {
                this.notifyStateHolder.setValue(NotifyState.SETTING_NOTIFICATION_OF_MESUREMENT);
            }
        } else {
            retValue = ValueFactory.create(18);
        }
        return retValue;
    }

    /**
     * Starts the vital-data phase, but only in GET_VITAL_DATA; otherwise it returns 18. With
     * notifications already enabled it jumps to CHECKING_UNSEND_STORED_RECORD_NUM, skipping both
     * the subscriptions and the stored-count step.
     */
    @Override
    protected final BaseValue onVitalDataState() {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue = ValueFactory.create(0);
        if (this.getState() == State.GET_VITAL_DATA) {
            if (this.notificationEnabled) {
                this.recordStateHolder.setValue(RecordState.CHECKING_UNSEND_STORED_RECORD_NUM);
            } else {
                this.recordStateHolder.setValue
                        (RecordState.SETTING_NOTIFICATION_OF_MESUREMENT);
            }
        } else {
            retValue = ValueFactory.create(18);
        }
        return retValue;
    }

    /**
     * Returns 16 every time, whatever the state.
     */
    @Override
    protected final BaseValue checkDisconnecting() {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue retValue = ValueFactory.create(16);
        return retValue;
    }

    /**
     * Moves the vital-data phase forward: the three subscriptions, the stored count, the count
     * from the saved index, the feature value, then the download. Each reply step works in two
     * halves. The GLP_CHANGE_* event parses the reply and raises an *_OK event through
     * changeStateTo, and that *_OK event, when it comes back here, sets the next RecordState.
     * Unexpected events return 16 and leave the step unchanged.
     */
    @Override
    protected final BaseValue handleVitalData
            (Event2 event, Bundle dataBundle) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        BaseValue resultBase = ValueFactory.create(0);
        switch (this.recordStateHolder.getValue()) {
            case SETTING_NOTIFICATION_OF_MESUREMENT:
                switch (event) {
                    case SET_NOTIFICATION_OK:
                        this.recordStateHolder.setValue
                                (RecordState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT);
                        break;
                    case SET_NOTIFICATION_RETRY:
                        this.recordStateHolder.setValue
                                (RecordState.SETTING_NOTIFICATION_OF_MESUREMENT);
                        break;
                    default:
                        resultBase = ValueFactory.create(16);
                }
                break;
            case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
                switch (event) {
                    case SET_NOTIFICATION_OK:
                        this.recordStateHolder.setValue
                                (RecordState.SETTING_NOTIFICATION_OF_RACP);
                        break;
                    case SET_NOTIFICATION_RETRY:
                        this.recordStateHolder.setValue
                                (RecordState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT);
                        break;
                    default:
                        resultBase = ValueFactory.create(16);
                }
                break;
            case SETTING_NOTIFICATION_OF_RACP:
                switch (event) {
                    case SET_NOTIFICATION_OK:
                        this.notificationEnabled = true;
                        this.recordStateHolder.setValue
                                (RecordState.CHECKING_STORED_RECORD_NUM);
                        break;
                    case SET_NOTIFICATION_RETRY:
                        this.recordStateHolder.setValue
                                (RecordState.SETTING_NOTIFICATION_OF_RACP);
                        break;
                    default:
                        resultBase = ValueFactory.create(16);
                }
                break;
            case CHECKING_STORED_RECORD_NUM:
                switch (event) {
                    case GLP_CHANGE_RACP:
                        final BaseValue countResult = this.parseRacpCountBundle(dataBundle);
                        if (countResult.isZero()) {
                            super.changeStateTo(Event2.GLP_CHECK_STORED_RECORD_NUM_OK);
                        } else {
                            this.cancelConnect(countResult);
                        }
                        break;
                    case GLP_CHECK_STORED_RECORD_NUM_OK:
                        this.recordStateHolder.setValue
                                (RecordState.CHECKING_UNSEND_STORED_RECORD_NUM);
                        break;
                    default:
                        resultBase = ValueFactory.create(16);
                }
                break;
            case CHECKING_UNSEND_STORED_RECORD_NUM:
                switch (event) {
                    case GLP_CHANGE_RACP:
                        byte[] data = dataBundle.getByteArray("data");
                        final BaseValue unsentCountResult = this.parseUnsentCountResponse(data);
                        if (unsentCountResult.isZero()) {
                            super.changeStateTo(Event2.GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK);
                        } else {
                            this.cancelConnect(unsentCountResult);
                        }
                        break;
                    case GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK:
                        this.recordStateHolder.setValue
                                (RecordState.CHECKING_FEATURE);
                        break;
                    default:
                        resultBase = ValueFactory.create(16);
                }
                break;
            case CHECKING_FEATURE:
                switch (event) {
                    case GLP_CHANGE_FEATURE:
                        byte[] data = dataBundle.getByteArray("data");
                        BaseValue featureResult = ValueFactory.create(0);
                        // The feature value must be exactly two bytes, read little-endian;
                        // anything else cancels the connection.
                        if (data != null && data.length == 2) {
                            this.featureFlags =
                                    ByteUtils.readUnsigned16(data, ByteUtils.ByteOrder.LITTLE_ENDIAN);
                        } else {
                            AppLogger.i("OGSCGlpDevice", DebugLog.Level.ERROR, "data error");
                            featureResult = ValueFactory.create(1);
                        }
                        if (featureResult.isZero()) {
                            super.changeStateTo(Event2.GLP_CHECK_FEATURE_OK);
                        } else {
                            this.cancelConnect(featureResult);
                        }
                        break;
                    case GLP_CHECK_FEATURE_OK:
                        this.recordStateHolder.setValue(RecordState.READING_STORED_RECORD);
                        break;
                    default:
                        resultBase = ValueFactory.create(16);
                }
                break;
            case READING_STORED_RECORD:
                switch (event) {
                    // Each half is stored and a merge is tried right away, so the halves may
                    // arrive in either order.
                    case GLP_CHANGE_MEASUREMENT:
                        int measurementSequence = this.storeMeasurement(dataBundle);
                        this.assembleVitalRecord(measurementSequence);
                        break;
                    case GLP_CHANGE_MEASUREMENT_CONTEXT:
                        int contextSequence = this.storeContext(dataBundle);
                        this.assembleVitalRecord(contextSequence);
                        break;
                    case GLP_CHANGE_RACP:
                        byte[] data = dataBundle.getByteArray("data");
                        BaseValue racpResult = ValueFactory.create(0);
                        if (data != null) {
                            // Only a four-byte reply with byte 0 equal to 6 and byte 2 equal to 1
                            // is accepted. Byte 3 then decides the outcome: 1 and 6 are handled,
                            // and any other value gives 18.
                            if (data.length == 4 && data[0] == 6
                                    && data[2] == 1) {
                                if (data[3] == 1) {
                                    // This local variable shadows the field, which is read below
                                    // as this.nextSeqNo.
                                    int nextSeqNo;
                                    // The saved number is chosen in one of three ways. If every
                                    // expected record arrived, it is one past the highest:
                                    // nextIndex 3 with 10, 11, 12 gives 13. If firstSeqNo plus
                                    // nextIndex records would end at lastSeqNo, the in-order
                                    // marker is used: nextIndex 4 with 10, 11, 13 gives 13 - 4 + 1
                                    // = 10, so it saves 12. Otherwise startIndex is used, replaced
                                    // by the marker when it equals firstSeqNo.
                                    if (this.receivedCount == this.nextIndex) {
                                        nextSeqNo = this.lastSeqNo + 1;
                                    } else if (this.lastSeqNo - this.nextIndex + 1 == this.firstSeqNo) {
                                        nextSeqNo = this.nextSeqNo;
                                    } else {
                                        nextSeqNo = this.startIndex;
                                        if (nextSeqNo == this.firstSeqNo) {
                                            nextSeqNo = this.nextSeqNo;
                                        }
                                    }
                                    // Unset fields are -1, so the cases above can come out
                                    // negative; those results are saved as 0.
                                    if (nextSeqNo < 0) {
                                        nextSeqNo = 0;
                                    }
                                    super.putDeviceSetting
                                            (1,
                                                    562069505,
                                                    nextSeqNo);
                                } else if (data[3] == 6) {
                                    super.putDeviceSetting(1,
                                            562069505, this.nextIndex == 0 ?
                                                    this.startIndex : 0);
                                } else {
                                    AppLogger.i("OGSCGlpDevice",
                                            DebugLog.Level.ERROR, "data error 1 ", data);
                                    racpResult = ValueFactory.create(18);
                                }
                            } else {
                                AppLogger.i("OGSCGlpDevice",
                                        DebugLog.Level.ERROR, "data error 2", data);
                                racpResult = ValueFactory.create(18);
                            }
                        } else {
                            AppLogger.i("OGSCGlpDevice", DebugLog.Level.ERROR, "data error 3", data);
                            racpResult = ValueFactory.create(1);
                        }
                        // An accepted reply completes the download; a rejected one cancels the
                        // connection.
                        if (racpResult.isZero()) {
                            super.changeStateTo(Event2.GET_VITAL_DATA_COMPLETED_OK);
                        } else {
                            this.cancelConnect(racpResult);
                        }
                        break;
                    default:
                        resultBase = ValueFactory.create(16);
                }
                break;
            default:
                AppLogger.i("OGSCGlpDevice", DebugLog.Level.ERROR, "unknown state");
                resultBase = ValueFactory.create(16);
        }
        return resultBase;
    }

    /**
     * Turns holder changes into requests. After super.update it acts only on a Bundle whose
     * oldState and newState are both NotifyState or both RecordState. A mixed pair returns early,
     * and data that is not a Bundle causes nothing more. Steps with no case, such as NONE, send
     * nothing. A nonzero result from the request is passed to cancelConnect.
     */
    @Override
    public final void update(Observable observable, Object data) {
        DebugLog.Level level = DebugLog.Level.TRACE;
        super.update(observable, data);
        BaseValue retValue = ValueFactory.create(0);
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            Parcelable oldStateObj = bundle.getParcelable("oldState");
            Parcelable newStateObj = bundle.getParcelable("newState");
            if (oldStateObj instanceof NotifyState
                    && newStateObj instanceof NotifyState) {
                NotifyState newState = (NotifyState) newStateObj;
                switch (newState) {
                    case SETTING_NOTIFICATION_OF_MESUREMENT:
                        retValue = this.enableNotification(this.measurementUuid);
                        break;
                    case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
                        retValue = this.enableNotification(this.measurementContextUuid);
                        break;
                    case SETTING_NOTIFICATION_OF_RACP:
                        retValue = this.enableNotification(this.racpUuid);
                        break;
                    // The stored count uses index 0, which sends the plain two-byte request.
                    case CHECKING_STORED_RECORD_NUM:
                        retValue = this.requestRecords(0);
                        break;
                    default:
                }
            } else if (oldStateObj instanceof RecordState
                    && newStateObj instanceof RecordState) {
                RecordState newState = (RecordState) newStateObj;
                switch (newState) {
                    case SETTING_NOTIFICATION_OF_MESUREMENT:
                        retValue = this.enableNotification(this.measurementUuid);
                        break;
                    case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
                        retValue = this.enableNotification(this.measurementContextUuid);
                        break;
                    case SETTING_NOTIFICATION_OF_RACP:
                        retValue = this.enableNotification(this.racpUuid);
                        break;
                    case CHECKING_STORED_RECORD_NUM:
                        retValue = this.requestRecords(0);
                        break;
                    case CHECKING_UNSEND_STORED_RECORD_NUM:
                        // The saved index is read as a decimal string from the data key of the ID1
                        // device-setting bundle. A missing value, 0, a negative number or anything
                        // above 65535 falls back to startIndex 0 and a plain count. A saved 5 sets
                        // startIndex to 5 and counts with index 4, while a saved 1 counts with
                        // index 0, which goes out in the plain form.
                        BaseBundle countBundle =
                                this.getDeviceSettingBundle(IdGroup.ID1.ordinal());
                        int count = -1;
                        if (countBundle != null) {
                            String countString = countBundle.getString("data");
                            if (countString != null) {
                                count = Integer.valueOf(countString);
                            }
                        }
                        if (count > 0 && count <= 65535) {
                            this.startIndex = count;
                            retValue = this.requestRecords(count - 1);
                        } else {
                            this.startIndex = 0;
                            retValue = this.requestRecords(0);
                        }
                        break;
                    case CHECKING_FEATURE:
                        // The feature value is read rather than subscribed to; its bytes are
                        // handled in CHECKING_FEATURE as GLP_CHANGE_FEATURE.
                        GattCharacteristic characteristic =
                                super.findCharacteristic(this.featureUuid, this.serviceUuid);
                        if (characteristic != null) {
                            retValue = this.stpDevice.readCharacteristic(characteristic);
                        } else {
                            retValue = ValueFactory.create(1);
                        }
                        break;
                    case READING_STORED_RECORD:
                        if (this.startIndex > 65535) {
                            retValue = ValueFactory.create(2);
                        } else {
                            // Same layout as requestRecords but with first byte 1: startIndex 5
                            // gives {1, 3, 1, 0x05, 0x00}, and startIndex 0 gives {1, 1}.
                            byte[] request;
                            if (this.startIndex > 0) {
                                request = new byte[5];
                                request[0] = 1;
                                request[1] = 3;
                                request[2] = 1;
                                byte[] indexBuf = ByteUtils.shortToBytes
                                        (this.startIndex, ByteUtils.ByteOrder.LITTLE_ENDIAN);
                                System.arraycopy(indexBuf, 0, request, 3, 2);
                            } else {
                                request = new byte[2];
                                request[0] = 1;
                                request[1] = 1;
                            }
                            retValue = this.writeCharacteristic(this.racpUuid, request);
                            // The merge count starts from zero here, after the write call,
                            // whatever the write returned.
                            this.receivedCount = 0;
                        }
                        break;
                    default:
                }
            } else {
                return;
            }
            if (!retValue.isZero()) {
                this.cancelConnect(retValue);
            }
        }
    }

    /**
     * Sets every counter back to -1 and featureFlags to 0, and clears notificationEnabled so the
     * next phase subscribes again. Both buffers are replaced, which discards half-received
     * records. The two state holders keep their values; the phase start methods set them fresh.
     */
    @Override
    protected final synchronized void reset() {
        DebugLog.Level level = DebugLog.Level.TRACE;
        super.reset();
        this.recordCount = -1;
        this.nextIndex = -1;
        this.receivedCount = -1;
        this.startIndex = -1;
        this.firstSeqNo = -1;
        this.lastSeqNo = -1;
        this.nextSeqNo = -1;
        this.notificationEnabled = false;
        this.featureFlags = 0;
        this.measurementBundle = new Bundle();
        this.contextBundle = new Bundle();
    }

    /**
     * Bit numbers start at one, and a mask is built as 1 << (n - 1), so BIT_1 is 0x01 and BIT_6 is
     * 0x20. BIT_6 is tested against featureFlags.
     */
    private static final class FlagIndex {
        public static final int BIT_1 = 0x1;
        public static final int BIT_2 = 0x2;
        public static final int BIT_3 = 0x3;
        public static final int BIT_4 = 0x4;
        public static final int BIT_5 = 0x5;
        public static final int BIT_6 = 0x6;
        public static final int BIT_7 = 0x7;
        public static final int BIT_8 = 0x8;
        public static final int BIT_9 = 0x9;
        public static final int BIT_10 = 0xA;
        public static final int BIT_11 = 0xB;
        public static final int BIT_12 = 0xC;
        private static final int[] VALUES =
                new int[]{BIT_1, BIT_2, BIT_3, BIT_4, BIT_5, BIT_6, BIT_7, BIT_8, BIT_9, BIT_10, BIT_11, BIT_12};

        protected FlagIndex() {
        }
    }

    /**
     * Bit numbers for the flags byte of the context payload, using the same 1 << (n - 1) rule, so
     * BIT_8 is mask 0x80.
     */
    private static final class MeasurementFlags {
        public static final int BIT_1 = 0x1;
        public static final int BIT_2 = 0x2;
        public static final int BIT_3 = 0x3;
        public static final int BIT_4 = 0x4;
        public static final int BIT_5 = 0x5;
        public static final int BIT_6 = 0x6;
        public static final int BIT_7 = 0x7;
        public static final int BIT_8 = 0x8;
        public static final int BIT_9 = 0x9;
        private static final int[] VALUES =
                new int[]{BIT_1, BIT_2, BIT_3, BIT_4, BIT_5, BIT_6, BIT_7, BIT_8, BIT_9};

        protected MeasurementFlags() {
        }
    }

    /**
     * Bit numbers for the two status bytes; BIT_6 and BIT_7 give masks 0x20 and 0x40.
     */
    private static final class ExtendedFlags {
        public static final int BIT_1 = 0x1;
        public static final int BIT_2 = 0x2;
        public static final int BIT_3 = 0x3;
        public static final int BIT_4 = 0x4;
        public static final int BIT_5 = 0x5;
        public static final int BIT_6 = 0x6;
        public static final int BIT_7 = 0x7;
        public static final int BIT_8 = 0x8;
        public static final int BIT_9 = 0x9;
        public static final int BIT_10 = 0xA;
        public static final int BIT_11 = 0xB;
        public static final int BIT_12 = 0xC;
        public static final int BIT_13 = 0xD;
        private static final int[] VALUES =
                new int[]{BIT_1, BIT_2, BIT_3, BIT_4, BIT_5, BIT_6, BIT_7, BIT_8, BIT_9, BIT_10, BIT_11, BIT_12, BIT_13};

        protected ExtendedFlags() {
        }
    }

    /**
     * Bit numbers for the flags byte of the measurement payload; BIT_1 to BIT_4 give masks 0x01,
     * 0x02, 0x04 and 0x08.
     */
    private static final class ContextFlags {
        public static final int BIT_1 = 0x1;
        public static final int BIT_2 = 0x2;
        public static final int BIT_3 = 0x3;
        public static final int BIT_4 = 0x4;
        public static final int BIT_5 = 0x5;
        public static final int BIT_6 = 0x6;
        private static final int[] VALUES =
                new int[]{BIT_1, BIT_2, BIT_3, BIT_4, BIT_5, BIT_6};

        protected ContextFlags() {
        }
    }

    /**
     * Steps of the device-setting phase, in the order handleDeviceSetting walks them, starting
     * from NONE. Each value is written to a parcel as its ordinal, so reordering the constants
     * changes what a parcel decodes to, and an ordinal out of range makes createFromParcel throw
     * ArrayIndexOutOfBoundsException.
     */
    protected enum NotifyState implements Parcelable {
        NONE,
        SETTING_NOTIFICATION_OF_MESUREMENT,
        SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT,
        SETTING_NOTIFICATION_OF_RACP,
        CHECKING_STORED_RECORD_NUM;

        public static final Parcelable.Creator<NotifyState> CREATOR = new Parcelable.Creator<NotifyState>() {
            @Override
            public final NotifyState createFromParcel(Parcel source) {
                return NotifyState.values()[source.readInt()];
            }

            @Override
            public final NotifyState[] newArray(int size) {
                return new NotifyState[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }

    /**
     * Steps of the vital-data phase, in the order handleVitalData walks them, starting from NONE.
     * It uses the same ordinal parcelling as NotifyState, so the order of the constants must stay
     * fixed.
     */
    protected enum RecordState implements Parcelable {
        NONE,
        SETTING_NOTIFICATION_OF_MESUREMENT,
        SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT,
        SETTING_NOTIFICATION_OF_RACP,
        CHECKING_STORED_RECORD_NUM,
        CHECKING_UNSEND_STORED_RECORD_NUM,
        CHECKING_FEATURE,
        READING_STORED_RECORD;

        public static final Parcelable.Creator<RecordState> CREATOR = new Parcelable.Creator<RecordState>() {
            @Override
            public final RecordState createFromParcel(Parcel source) {
                return RecordState.values()[source.readInt()];
            }

            @Override
            public final RecordState[] newArray(int size) {
                return new RecordState[size];
            }
        };

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }
}
