/*
 * Runs the blood pressure profile on top of OgscStpDevice. Once the vital data phase starts, an
 * observable sub-state moves through feature checking, enabling measurement indications and
 * reading measurements. update() reacts to each sub-state change by sending the matching BLE
 * request. Characteristic callbacks become events for handleVitalData, which advances the
 * sub-state and turns each measurement into a Bundle keyed by user ID. A feature value must have
 * been parsed before any measurement is accepted, and reset() clears it.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import ble.GattCharacteristic;
import bloodpressure.FeatureData;
import bloodpressure.MeasurementData;
import bloodpressure.Timestamp;
import logging.AppLogger;
import app.ohq.OhqCommunicator;
import ble.ieee.BaseValue;
import ble.ieee.DebugLog;
import app.flags.BleUuids;
import app.flags.GattServiceUuids;
import app.pattern.IdGroup;
import app.pattern.ValueFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;

public final class BloodPressureDevice extends OgscStpDevice {
// Fields
	private static final String serviceUuid = GattServiceUuids.bloodPressureService.toString();
	private static final String measurementUuid = BleUuids.bloodPressureMeasurement.toString();
	private static final String featureUuid = BleUuids.bloodPressureFeature.toString();

	/**
	 * Sub-state of the vital data phase. The device observes it, and update() sends the BLE
	 * request that belongs to each new value.
	 */
	private ObservableState<BlpState> blpState = new ObservableState<BlpState>(BlpState.NONE);
	/**
	 * Set in CHECKING_FEATURE and cleared by reset(); while it is null, every measurement is
	 * dropped.
	 */
	private FeatureData feature = null;

// States
	protected enum BlpState implements Parcelable {
		NONE,
		CHECKING_FEATURE,
		SETTING_NOTIFICATION_OF_MEASUREMENT,
		READING_BLOOD_PRESSURE;

		public static final Parcelable.Creator<BlpState> CREATOR = new Parcelable.Creator<BlpState>() {
			@Override
			public BlpState[] newArray(int size) { return new BlpState[size]; }

			@Override
			public BlpState createFromParcel(Parcel in) { return values()[in.readInt()]; }
		};

		@Override
		public int describeContents() { return 0; }

		@Override
		public void writeToParcel(Parcel dest, int flags) { dest.writeInt(ordinal()); }
	}

	protected BloodPressureDevice(OhqCommunicator communicator) {
		super(communicator);
		final DebugLog.LogKind level = DebugLog.LogKind.START;
		// Registering here routes every blpState change to update().
		this.blpState.addObserver(this);
	}

	/**
	 * The only difference between callers is the indication flag: checkDevice passes false and the
	 * SETTING_NOTIFICATION_OF_MEASUREMENT step passes true.
	 */
	private BaseValue prepareRequest(String characteristic, boolean indication) {
		final DebugLog.LogKind level = DebugLog.LogKind.START;
		return enableNotification(characteristic, serviceUuid, indication);
	}

// Overrides
    @Override
    protected final void onWriteResult(BaseValue result) {
        final DebugLog.LogKind level = DebugLog.LogKind.START;
        // nothing to do.
    }

    /**
	 * Turns a changed feature or measurement characteristic into a device event.
     *
     * @param characteristic changed characteristic
     * @param data           received value
     * @param result         result of the read
	 */
	@Override
	protected final void onUnknownCharacteristic(GattCharacteristic characteristic, byte[] data, BaseValue result) {
		final DebugLog.LogKind TAG = DebugLog.LogKind.START;
		Bundle param = new Bundle();
		param.putByteArray("data", data);
		// A non-zero read result ends the connection. A successful read of any characteristic
		// other than feature or measurement is ignored.
		if (result.isZero()) {
            Event2 e;

            if (0 == characteristic.getUuidString().compareToIgnoreCase(this.featureUuid)) {
                e = Event2.BLP_CHANGE_FEATURE;
            } else if (0 == characteristic.getUuidString().compareToIgnoreCase(this.measurementUuid)) {
                e = Event2.BLP_CHANGE_MEASUREMENT;
            } else {
                // nothing to do.
                return;
            }
			this.changeState(e, param);

		} else {
			this.cancelConnect(result);
			return;
		}
	}

	@Override
	protected final BaseValue checkDevice() {
		final DebugLog.LogKind TAG = DebugLog.LogKind.START;
		// Uses the measurement characteristic with indication off to check the device.
		return prepareRequest(this.measurementUuid, false);
	}

	@Override
	protected final BaseValue onDeviceSettingState() {
		final DebugLog.LogKind TAG = DebugLog.LogKind.START;
		// set user ID 1.
		this.putDeviceSetting(IdGroup.ID1.ordinal(),
							  4111,
                              0
		                     );
		this.changeStateTo(Event2.GET_DEVICE_SETTING_OK);
		return ValueFactory.create(0);
	}

	@Override
	protected final BaseValue onVitalDataState() {
		final DebugLog.LogKind TAG = DebugLog.LogKind.START;

        // entry -> reading feature
		this.blpState.setValue(BlpState.CHECKING_FEATURE);

		return ValueFactory.create(0);
	}

	@Override
	protected final BaseValue handleVitalData(Event2 event, Bundle data) {
		final DebugLog.LogKind TAG = DebugLog.LogKind.START;
		BaseValue result = ValueFactory.create(0);

		// Dispatches first on sub-state, then on event. Any event not expected in the current
		// state returns 16; an unexpected state, such as NONE, logs an error and also returns 16.
		switch (this.blpState.getValue()) {
		case CHECKING_FEATURE:
			switch (event) {
			case BLP_CHANGE_FEATURE:
                // With no Bundle, value stays null and is passed to parse as is. A null parse
                // result fails the connection with result 1.
                byte[] value = null;
                if(null != data) {
                    value = data.getByteArray("data");
                }
                this.feature = FeatureData.parse(value);
				if (this.feature != null) {
					result = ValueFactory.create(0);
				} else {
					result = ValueFactory.create(1);
					AppLogger.error("OGSCBlpDevice", DebugLog.LogKind.MESSAGE, result);
				}

				// set notification
				if (result.isZero()) {
					// BLP_CHECK_FEATURE_OK is handled by the case below, which moves to
					// SETTING_NOTIFICATION_OF_MEASUREMENT so update() enables indications.
					this.changeStateTo(Event2.BLP_CHECK_FEATURE_OK);
				} else {
					this.cancelConnect(result);
				}
				return result;

			case BLP_CHECK_FEATURE_OK:
				this.blpState.setValue(BlpState.SETTING_NOTIFICATION_OF_MEASUREMENT);
				return result;

			default:
				result = ValueFactory.create(16);
				return result;
			}

		case SETTING_NOTIFICATION_OF_MEASUREMENT:
			switch (event) {
			case SET_NOTIFICATION_OK:
				this.blpState.setValue(BlpState.READING_BLOOD_PRESSURE);
				return result;

			case SET_NOTIFICATION_RETRY:
				// A retry keeps the same sub-state.
				this.blpState.setValue(BlpState.SETTING_NOTIFICATION_OF_MEASUREMENT);
				return result;

			default:
				result = ValueFactory.create(16);
				return result;
			}

		case READING_BLOOD_PRESSURE: // READING VITAL DATA
			switch (event) {
			case BLP_CHANGE_MEASUREMENT:
				// parsing
                byte[] value = null;
                if(null != data) {
                    value = data.getByteArray("data");
                }
                MeasurementData m = MeasurementData.parse(value);
				// Unparseable data, or a measurement arriving before the feature was read, is
				// dropped and still returns result 0.
				if (m == null || this.feature == null) {
					return result;
				}

				//取得したユーザーＩＤと取得するユーザーＩＤを確認する
				int userId = 0x01;
				if(1 == m.flags.userIdPresent){
					userId = m.userIndex;
					if (userId == 0) {
						userId = 255;
					} else if (userId == 255 ){
						return result;
					}
				}
				// Only users listed in userIds are reported; a null list drops everything.
				if( null == this.userIds ){
					return result;
				} else if(false == this.userIds.contains(userId)){
					return result;
				}

				final Bundle allUsersBundle = new Bundle();
				allUsersBundle.putInt("sequenceNo", 0);

				// ** Time
				if (m.flags.timestampPresent == 0) {
					AppLogger.warn("OGSCBlpDevice", DebugLog.LogKind.MESSAGE, "No timeStamp.");
					return result;
				}

				Timestamp timeStamp = m.timestamp;
				if (timeStamp == null || timeStamp.year == 0 || timeStamp.month == 0 || timeStamp.day == 0) {
					AppLogger.warn("OGSCBlpDevice", DebugLog.LogKind.MESSAGE, "TimeStamp is illegal.");
					return result;
				}

				// GregorianCalendar months are zero-based, so month 1 becomes 0. Start and end
				// dates get the same 14-digit local-time string.
				Calendar c = new GregorianCalendar(m.timestamp.year,
												   timeStamp.month-1,
												   timeStamp.day,
												   timeStamp.hour,
												   timeStamp.minute,
												   timeStamp.second);
				DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				allUsersBundle.putString("startDate", df.format(c.getTime()));
				allUsersBundle.putString("endDate", df.format(c.getTime()));

				// unit
				int unit;
				// unitFlag chooses one of two unit codes, shared by all three pressure values.
				if (m.flags.unitFlag == 0) {
					unit = 20496;
				} else {
					unit = 20483;
				}

				// 0x0001 systolic
				Bundle bp = new Bundle();
				// Each value is stored as a mantissa ("measurement") plus its "exponent" under a
				// four-hex-digit key.
				bp.putLong("measurement", m.systolic.value);
				bp.putInt("exponent", m.systolic.exponent);
				bp.putInt("unit", unit);
				allUsersBundle.putBundle("0001", bp);

				// 0x0002 diastolic
				bp = new Bundle();
				bp.putLong("measurement", m.diastolic.value);
				bp.putInt("exponent", m.diastolic.exponent);
				bp.putInt("unit", unit);
				allUsersBundle.putBundle("0002", bp);

				// 0x0010 mean arterial
				bp = new Bundle();
				bp.putLong("measurement", m.meanArterial.value);
				bp.putInt("exponent", m.meanArterial.exponent);
				bp.putInt("unit", unit);
				allUsersBundle.putBundle("0010", bp);

				// 0x0003 pulse
				if (m.flags.pulsePresent == 1) {
					bp = new Bundle();
					bp.putLong("measurement", m.pulse.value);
					bp.putInt("exponent", m.pulse.exponent);
					bp.putInt("unit", 61600);
					allUsersBundle.putBundle("0003", bp);
				}

				// extras
				if (m.flags.extrasPresent == 1) {
					if (this.feature.flags.bodyMovementDetection == 1) {
						bp = new Bundle();
						bp.putLong("measurement", m.extras.bodyMovement);
						bp.putInt("exponent", 0); // default 0
						bp.putInt("unit", 0);
						allUsersBundle.putBundle("000e", bp);
						allUsersBundle.putBundle("0007", (Bundle)bp.clone());
					}
					int irregularPulse;
					if (this.feature.flags.irregularPulseDetection == 1) {
						// the reported value is inverted
						irregularPulse = m.extras.irregularPulse;
						if (irregularPulse == 0) {
							irregularPulse = 1;
						} else {
							irregularPulse = 0;
						}
						bp = new Bundle();
						bp.putLong("measurement", irregularPulse);
						bp.putInt("exponent", 0); // default 0
						bp.putInt("unit", 0);
						allUsersBundle.putBundle("000f", bp);
						allUsersBundle.putBundle("0008", (Bundle)bp.clone());
					}
					if (this.feature.flags.cuffFitDetection == 1) {
						bp = new Bundle();
						bp.putLong("measurement", m.extras.cuffFit);
						bp.putInt("exponent", 0); // default 0
						bp.putInt("unit", 0);
						allUsersBundle.putBundle("000d", bp);
						allUsersBundle.putBundle("0006", (Bundle)bp.clone());
					}
					if (this.feature.flags.improperPostureDetection == 1) {
						bp = new Bundle();
						bp.putLong("measurement", m.extras.improperPosture);
						bp.putInt("exponent", 0); // default 0
						bp.putInt("unit", 0);
						allUsersBundle.putBundle("0011", bp);
					}
					if (this.feature.flags.irregularHeartbeatDetection == 1) {
						bp = new Bundle();
						bp.putLong("measurement", m.extras.irregularHeartbeat);
						bp.putInt("exponent", 0); // default 0
						bp.putInt("unit", 0);
						allUsersBundle.putBundle("0012", bp);
					}
					int improperBodyPos = this.feature.flags.reserved;
				}

				Bundle param = new Bundle();
				// The record is wrapped under the user ID as a decimal string, so index 0 ends up
				// under "255".
				param.putBundle(Integer.toString(userId), allUsersBundle);
				changeState(Event2.GET_VITAL_DATA_OK, param);
				return result;

			default:
				result = ValueFactory.create(16);
				return result;
			}

		default: // unexpected state
			AppLogger.error("OGSCBlpDevice", DebugLog.LogKind.MESSAGE, "unknown state");
			break;
		}
		result = ValueFactory.create(16);
		return result;
	}

	@Override
	public final void update(Observable observable, Object data) {
		final DebugLog.LogKind TAG = DebugLog.LogKind.START;
		super.update(observable, data);

		BaseValue result = ValueFactory.create(0);

		if (data instanceof Bundle) {
			Bundle bundle = (Bundle)data;
			Parcelable oldState = bundle.getParcelable("oldState");
			Parcelable newState = bundle.getParcelable("newState");

			// BLP -> BLP 状態変化時のみ
			if(oldState instanceof BlpState && newState instanceof BlpState) {
				switch ((BlpState)newState) {
					case CHECKING_FEATURE:
						// feature
						result = this.readCharacteristic(this.featureUuid, this.serviceUuid);
						break;
					case SETTING_NOTIFICATION_OF_MEASUREMENT:
						result = this.prepareRequest(this.measurementUuid, true);
						break;
					default:
						break;
				}
				if (!result.isZero()) {
					this.cancelConnect(result);
				}
			}
		}
	}

    @Override
	protected final synchronized void reset() {
		final DebugLog.LogKind TAG = DebugLog.LogKind.START;
		// Clears the parsed feature and ready after the superclass reset, so a later session must
		// read the feature again.
		super.reset();
		this.feature = null;
		this.ready = Boolean.FALSE;
	}

}
