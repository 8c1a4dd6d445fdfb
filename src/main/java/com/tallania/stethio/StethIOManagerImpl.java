/*
 * Runs one stethoscope recording session on top of a shared AudioCapture and the native bridge.
 * start checks readiness, permission and running state, loads a filter for the exam type, passes
 * the option's levels to the native filter, then starts capture. finish reads the recorded
 * samples, optionally applies auto gain, writes a WAV file and reports it. cancel drops the
 * recording. finish and cancel both end in clearBuffer, which swaps in a fresh native buffer and
 * resets the recording flag. pause and resume only shift the capture timing fields. The listener
 * must be set before start, finish or cancel, because they call it without a null check.
 */
package com.tallania.stethio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.audio.AudioCapture;
import app.audio.FilterLoader;
import app.log.DebugLog;
import app.log.WavFile;

import com.tallania.stethio.enums.AudioSampleType;
import com.tallania.stethio.enums.ExamType;
import com.tallania.stethio.exception.AlreadyExamRunningException;
import com.tallania.stethio.exception.AudioPermissionException;
import com.tallania.stethio.exception.InvalidAPIKeyException;

import java.io.File;

public final class StethIOManagerImpl implements StethIOManager {
    public final Context context;
    public BPMListener bpmListener;
    public Listener listener;
    public ExamType examType = ExamType.HEART;
    public AudioSampleType sampleType = AudioSampleType.NONE;
    public long bufferHandle, filterHandle;
    public boolean recording = false;

    /**
     * Static, so every manager instance shares the single AudioCapture.instance and its
     * recordingState, paused and timing fields.
     */
    public static AudioCapture audioRouter;

    public StethIOManagerImpl(Context context) {
        this.context = context;
        // Allocates the first native buffer before noise cancelling is turned on with state 1.
        initialize();
        NativeBridge.setActiveNoiseCancelState(1);
    }

    /**
     * Swaps in a fresh native buffer and tells the listener first, so rendering moves to the new
     * handle. It then empties the native recording and clears the recording flag. The old handle
     * is captured in localBufferHandle and freed 500 ms later on the main thread, so the renderer
     * has moved off it by then.
     */
    public final void clearBuffer() {
        DebugLog.info("StethIO-Manager", "clearBuffer ");
        long localBufferHandle = bufferHandle;
        long handle = NativeBridge.glsteth_NEW();
        listener.onRenderSpectrumGLSurfaceView(handle, examType);

        bufferHandle = handle;
        DebugLog.info("StethIO-Manager", "startRecording glsteth_FREE");

        NativeBridge.clearRecordedAudio();
        recording = false;

        // free the old buffer once the renderer has switched to the new one
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                NativeBridge.glsteth_FREE(localBufferHandle), 500L);


    }

    public final void initialize() {

        // Creates AudioCapture.instance only once; later managers reuse it.
        if (AudioCapture.instance == null) AudioCapture.instance = new AudioCapture(context);
        audioRouter = AudioCapture.instance;
        bufferHandle = NativeBridge.glsteth_NEW();
        NativeBridge.initializeAudioProcessing(44100);

        DebugLog.info("StethIO-Manager", "initialize");

    }


    @Override
    public final void cancel() {
        final boolean isRecording = recording;
        DebugLog.info("StethIO-Manager", "cancel " + (isRecording ? "true" : "false"));

        // Does nothing unless this manager is recording, so a second cancel is a no-op.
        if (!isRecording) return;
        // 1 = recording cancelled
        audioRouter.recordingState = 1;

        clearBuffer();

        try {
            // Blocks the calling thread for 200 ms after the buffer swap. If interrupted, the
            // interruption is only logged.
            Thread.sleep(200L);
        } catch (InterruptedException interruptOnError) {
            DebugLog.info("StethIO-Manager", "startRecording:sleep:err " + interruptOnError.getLocalizedMessage());
        }
    }

    @Override
    public final void finish() {
        final boolean isRecording = recording;
        DebugLog.info("StethIO-Manager", "finish " + (isRecording ? "true" : "false"));

        // Returns without calling the listener if nothing is recording.
        if (!isRecording) return;
        // 3 = recording stopped
        audioRouter.recordingState = 3;

        File file = null;
        if (sampleType != AudioSampleType.NONE) {
            // HEART and VASCULAR count as heart sounds; every other exam type sends isLungFilter =
            // 1 to the auto gain step.
            boolean isHeartSound = examType == ExamType.HEART || examType == ExamType.VASCULAR;

            final float[] recorededSamples = NativeBridge.recordedSamples();

            if (sampleType == AudioSampleType.AUTO_GAIN) {
                // Auto gain works in place on the sample array, so the WAV file gets the adjusted
                // samples, processed with the current filterHandle.
                NativeBridge.processAudioAutoGainControl(recorededSamples, recorededSamples.length, !isHeartSound ? 1 : 0, filterHandle);
            }

            file = new WavFile(context, recorededSamples).save();
            listener.onFinished(file);
        } else {
            // With sample type NONE, no file is written and the listener gets null.
            listener.onFinished(null);
        }

        // Runs after onFinished, so the listener has the file before the native recording is
        // cleared and recording becomes false.
        clearBuffer();
    }

    @Override
    public final boolean isBluetoothPlugged() {
        return audioRouter.hasBluetoothOutput();
    }

    @Override
    public final boolean isHeadphonesPlugged() {
        return audioRouter.hasWiredHeadset();
    }

    @Override
    public final boolean isPause() {
        // Reads the shared AudioCapture flag, so it reflects pause calls made through any manager.
        return audioRouter.paused;
    }

    @Override
    public final Boolean isRecording() {
        return recording;
    }

    @Override
    public final void pause() {
        // lastTimeMillis marks when the pause began; resume needs it to shift startTimeMillis.
        AudioCapture audioRouter = StethIOManagerImpl.audioRouter;
        audioRouter.paused = true;
        // Sets the flag even when no exam is recording.
        audioRouter.lastTimeMillis = System.currentTimeMillis();
    }

    @Override
    public final void resume() {
        AudioCapture audioRouter = StethIOManagerImpl.audioRouter;
        // Example: a start at 1000, a pause at 5000 and a resume at 9000 give a startTimeMillis of 5000,
        // so elapsed time leaves out the 4 s pause.
        audioRouter.paused = false;
        // shift the start time by the length of the pause
        audioRouter.startTimeMillis = System.currentTimeMillis() - (audioRouter.lastTimeMillis - audioRouter.startTimeMillis);
    }

    @Override
    public final void setActiveNoiseCancel(Boolean value) {
        NativeBridge.setActiveNoiseCancelState(value ? 1 : 0);
    }


    @Override
    public final void setBpmListener(BPMListener listener) {
        this.bpmListener = listener;
    }

    @Override
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void start(StethIOExamOption examOption) throws AlreadyExamRunningException, AudioPermissionException, InvalidAPIKeyException {
        // Nothing starts until StethIOBase reports ready; if not, InvalidAPIKeyException is thrown
        // before any state changes.
        if (!StethIOBase.getInstance().isReady()) throw new InvalidAPIKeyException();

        // 2 = recording started
        boolean isExamRunning = audioRouter.recordingState == 2;

        // An exam counts as running if the shared capture state is 2 or this manager's flag is
        // set; either one leads to AlreadyExamRunningException.
        if (!isExamRunning && !recording) {
            DebugLog.info("StethIO-Manager", "startRecording ");

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                throw new AudioPermissionException();

            // Points capture duration updates at this manager's listener through
            // ManagerAudioCallback.
            audioRouter.callback = new ManagerAudioCallback(this);

            // The filter is rebuilt only when the exam type changes or no filter exists yet
            // (handle 0). Example: the first HEART start loads because the handle is 0, a second
            // HEART start reuses it, and a later LUNG start clears the old handle and loads a new
            // one.
            if (examType != examOption.getExamType() || filterHandle == 0) {
                if (filterHandle != 0) {
                    NativeBridge.glsteth_filter_clear(filterHandle);
                }

                filterHandle = NativeBridge.glsteth_filter_NEW();

                try {
                    FilterLoader.loadFilter(context, examOption.getExamType(), filterHandle);
                } catch (Exception ex) {
                    // A failed filter load is only logged, and the exam goes on with the newly
                    // allocated handle.
                    DebugLog.debug("StethIO-Manager", "filter data exception " + ex.getLocalizedMessage());
                }
            }

            // The three levels are pushed on every start, even when the filter is reused, so each
            // exam uses its own option's values.
            NativeBridge.stethFilter_setHeartMinimumGain(examOption.getHeartMinimumGain());
            NativeBridge.stethFilter_setLungTargetLevel(examOption.getLungTargetLevel());
            NativeBridge.stethFilter_setHeartTargetLevel(examOption.getHeartTargetLevel());

            examType = examOption.getExamType();
            // Stored so finish knows which auto gain mode and output to use.
            sampleType = examOption.getAudioSampleType();

            listener.onRenderSpectrumGLSurfaceView(bufferHandle, examType);

            audioRouter.start();
            // Set only after capture starts, so an exception from an earlier step leaves the
            // manager not recording.
            recording = true;
            if (listener != null)
                this.listener.onStarted();

        } else {
            throw new AlreadyExamRunningException();
        }
    }
}
