// Stand-in for the monitor library's WLP-profile device (profiles 0 and 3), whose vendor storage
// protocol is not rebuilt: a session runs the standard GATT steps of OgscStpDevice (system id,
// current time, battery level), reports no device settings of its own and ends the vital-data
// phase without records.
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
        return changeStateTo(Event2.GET_VITAL_DATA_COMPLETED_OK);
    }

    /** No records are awaited, so no gap between records is timed. */
    @Override
    protected void startVitalDataTimeout() {
    }

    @Override
    protected BaseValue handleVitalData(Event2 event, Bundle param) {
        return ValueFactory.create(16);
    }
}
