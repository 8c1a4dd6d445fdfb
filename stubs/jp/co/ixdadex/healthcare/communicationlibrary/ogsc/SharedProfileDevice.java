// Stand-in for the monitor library's WLP-profile device (profiles 0 and 3), whose vendor storage
// protocol is not rebuilt: a session runs the standard GATT steps of OgscStpDevice (system id,
// current time, battery level), reports no device settings of its own, and in the vital-data phase
// hands on the readings named by the system property "aliveecg.bp.readings" as the monitor's
// records, through the library's record path (GET_VITAL_DATA_OK), then ends the phase. The
// property holds records separated by ";", each "yyyyMMddHHmmss,systolic,diastolic,pulse" in mmHg
// and beats per minute, e.g. "20240105083000,128,82,71;20240106091500,135,85,68".
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;

import app.ohq.OhqCommunicator;
import app.pattern.ValueFactory;
import ble.GattCharacteristic;
import ble.ieee.BaseValue;

final class SharedProfileDevice extends OgscStpDevice {
    SharedProfileDevice(OhqCommunicator communicator) {
        super(communicator);
    }

    @Override
    protected void onWriteResult(BaseValue result) {
    }

    @Override
    protected void onUnknownCharacteristic(GattCharacteristic characteristic, byte[] value, BaseValue result) {
    }

    @Override
    protected BaseValue onDeviceSettingState() {
        return changeStateTo(Event2.GET_DEVICE_SETTING_OK);
    }

    @Override
    protected BaseValue onVitalDataState() {
        String readings = System.getProperty("aliveecg.bp.readings", "").trim();
        int user = userIds == null || userIds.isEmpty() ? 1 : userIds.get(0);
        for (String reading : readings.isEmpty() ? new String[0] : readings.split(";")) {
            String[] field = reading.trim().split(",");
            long systolic = Long.parseLong(field[1].trim());
            long diastolic = Long.parseLong(field[2].trim());
            Bundle record = new Bundle();
            record.putInt("sequenceNo", 0);
            record.putString("startDate", field[0].trim());
            record.putString("endDate", field[0].trim());
            record.putBundle("0001", value(systolic, 20496));
            record.putBundle("0002", value(diastolic, 20496));
            record.putBundle("0010", value((systolic + 2 * diastolic) / 3, 20496));
            record.putBundle("0003", value(Long.parseLong(field[3].trim()), 61600));
            Bundle param = new Bundle();
            param.putBundle(Integer.toString(user), record);
            changeState(Event2.GET_VITAL_DATA_OK, param);
        }
        return changeStateTo(Event2.GET_VITAL_DATA_COMPLETED_OK);
    }

    private static Bundle value(long measurement, int unit) {
        Bundle bundle = new Bundle();
        bundle.putLong("measurement", measurement);
        bundle.putInt("exponent", 0);
        bundle.putInt("unit", unit);
        return bundle;
    }

    /** The records are handed on at once, so no gap between records is timed. */
    @Override
    protected void startVitalDataTimeout() {
    }

    @Override
    protected BaseValue handleVitalData(Event2 event, Bundle param) {
        return ValueFactory.create(16);
    }
}
