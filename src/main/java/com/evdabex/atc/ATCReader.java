package com.evdabex.atc;

import com.evdabex.ecgcore.BeatSeries;
import com.evdabex.ecgcore.ECGLead;
import com.evdabex.ecgcore.ECGSignal;
import com.evdabex.ecgcore.ECGSignalATC;
import com.evdabex.ecgcore.MainsFrequency;

public class ATCReader {

    /**
     * The native init sets nativeHandle. Every native accessor below relies on that handle.
     */
    public ATCReader(String path) {
        init(path);
    }

    // Handle to the native reader, set and used by the native code
    private long nativeHandle;

    /**
     * Frees the native reader only when the collector finalizes this object, so release timing is
     * not predictable.
     */
    @Override
    protected void finalize() {
        dispose();
    }

    // ATC version number
    public native int atcVersion();
    // ATC file read status
    public ATCStatus readStatus() {
        // The native status code is mapped to ATCStatus through fromInt.
        return ATCStatus.fromInt(nativeReadStatus());
    }
    private native int nativeReadStatus();
    public native boolean readSucceeded();

    // UUID of the ATC recording
    public native String recordingUUID();
    // UUID of the phone on which the ECG was recorded or loaded
    public native String phoneUUID();

    // Baseline and mains filtering status
    public native boolean baselineFiltered();
    public native boolean mainsFiltered();
    public native boolean notchMainsFiltered();

    public native boolean enhancedFiltered();

    // Date the ECG was recorded or loaded
    public native String dateRecorded();

    // The mains frequency used in recording the ATC file
    public MainsFrequency mainsFrequency() {
        return MainsFrequency.fromInt(nativeMainsFrequency());
    }
    private native int nativeMainsFrequency();

    // The sample rate of the ATC file
    public int sampleRate() {
        return nativeSampleRate();
    }
    private native int nativeSampleRate();

    // The ECG resolution of the ATC file
    public native int resolution();

    // The number of leads in the file
    public native int numLeads();

    // The number of ECG samples in the given lead
    // This is the length of the signal returned by getECGSamples()
    public int getECGSampleCount(ECGLead lead) {
        // The lead crosses to native code as its code value only.
        return nativeGetECGSampleCount(lead.code);
    }
    private native int nativeGetECGSampleCount(int code);

    // The ECG samples of the given lead
    public ECGSignal getECGSamples(ECGLead lead) {
        short[] signal = nativeGetECGSamples(lead.code);
        // Each signal is wrapped with the file's sample rate, read through a fresh native call.
        return new ECGSignalATC(signal, sampleRate());
    }
    private native short[] nativeGetECGSamples(int code);

    public native String recorderHardware();
    public native String recorderSoftware();
    public native String phoneModel();
    public native String deviceData();
    public native char flags();

    // The beat annotations of the recording
    public native int annotationCount();
    public native BeatSeries annotations();

    // The number of samples in the average beat of the given lead
    // This is also the length of the signal returned by getAverageBeat()
    public int getAverageBeatSampleCount(ECGLead lead) {
        // Same lead-code convention as the sample count. The count matches the length of
        // getAverageBeat's signal.
        return nativeGetAverageBeatSampleCount(lead.code);
    }
    private native int nativeGetAverageBeatSampleCount(int code);

    // The average beat of the given lead
    public ECGSignal getAverageBeat(ECGLead lead) {
        short[] signal = nativeGetAverageBeat(lead.code);
        return new ECGSignalATC(signal, sampleRate());
    }
    private native short[] nativeGetAverageBeat(int code);

    /**
     * Init and dispose are private, so this object alone owns the native handle's lifecycle.
     */
    private native void init(String path);
    private native void dispose();
}
