/*
 * Holds the recording shown on the result screen, together with observable holders for its
 * outcome, saved state, error and loading flag, and maps the recording's device type to a
 * DeviceModel. setRecording must be called before getDeviceModel.
 */
package com.evdabex.ecg.record;

import device.DeviceModel;
import device.RecordingDevice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ResultEKGViewModel extends ViewModel {


    protected MutableLiveData<Outcome> outcome = new MutableLiveData<>();
    public MutableLiveData<Boolean> saved = new MutableLiveData<>();
    protected MutableLiveData<Object> error = new MutableLiveData<>();
    protected MutableLiveData<Boolean> loading = new MutableLiveData<>();
    protected RecordingDevice recording;
    public boolean hasPendingResult = false;

    public enum Outcome {
        ON_SUCCESS,
        ON_FAILURE
    }

    public RecordingDevice getRecording() {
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

    public void setRecording(RecordingDevice recording) {
        this.recording = recording;
    }
}
