/*
 * Holds the recording shown on the result screen, together with observable holders for its
 * outcome, saved state, error and loading flag, and maps the recording's device type to a
 * DeviceModel. setRecording must be called before getDeviceModel.
 */
package com.evdabex.ecg.record;

import B5.DeviceModel;
import B5.RecordingDevice;

import androidx.lifecycle.L_2;
import androidx.lifecycle.i0_2;

public class ResultEKGViewModel extends i0_2 {


    protected L_2<Outcome> outcome = new L_2<>();
    public L_2<Boolean> saved = new L_2<>();
    protected L_2<Object> error = new L_2<>();
    protected L_2<Boolean> loading = new L_2<>();
    protected RecordingData recording;
    public boolean hasPendingResult = false;

    public enum Outcome {
        ON_SUCCESS,
        ON_FAILURE
    }

    public RecordingData getRecording() {
        return this.recording;
    }

    public DeviceModel getDeviceModel(){

        // Throws NullPointerException if no recording is set, and the switch also throws when the
        // device type is null.
        RecordingDevice.RecordingDeviceType deviceType = recording.getDeviceType();

        switch (deviceType){
            case IXDADEX_COMPLETE:
                return DeviceModel.SAKURA_ONE;
            case KARDIA_CARD:
                return DeviceModel.CARD;
            case TRIANGLE:
                return DeviceModel.TRIANGLE;
            case K1000:
                return DeviceModel.K1000;
            case K6LMAX:
                return DeviceModel.K6LMAX;
            case KARDIA_MOBILE:
                return DeviceModel.KDM;
            // Kardia Band and any type not listed map to UNSPECIFIED.
            case KARDIA_BAND:
            case UNSPECIFIED:
            default :
                return DeviceModel.UNSPECIFIED;
        }

    }

    public void setRecording(RecordingData recording) {
        this.recording = recording;
    }
}
