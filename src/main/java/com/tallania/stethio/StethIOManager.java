package com.tallania.stethio;

import android.content.Context;

import com.tallania.stethio.enums.ExamType;
import com.tallania.stethio.exception.AlreadyExamRunningException;
import com.tallania.stethio.exception.AudioPermissionException;
import com.tallania.stethio.exception.InvalidAPIKeyException;

import java.io.File;

/**
 * Recording manager
 */
public interface StethIOManager {

    /**
     * onRenderSpectrumGLSurfaceView hands the renderer a native buffer handle to draw. It is
     * called on start and again with a fresh handle each time the buffer is cleared.
     */
    interface Listener
    {
        void onStarted();

        void onReceivedDuration(long duration);

        /**
         * file is null when the sample type is NONE.
         */
        void onFinished(File file);

        void onCancelled();

        void onRenderSpectrumGLSurfaceView(long bufferHandle, ExamType examType);
    }

    interface BPMListener {
        void onBPMChanged(double currentBPM);
    }

    /**
     * You can create an stethio manager using this
     */
    static StethIOManager createInstance(Context context) {
        // Each call creates a new manager, but all managers share one AudioCapture.
        return new StethIOManagerImpl(context);
    }

    /**
     * Set the listener
     *
     * @param listener
     */
    void setListener(Listener listener);


    /**
     * Set BPM listener
     *
     * @param listener
     */
    void setBpmListener(BPMListener listener);


    /**
     * Start an exam
     *
     * @throws AlreadyExamRunningException If another examination is already running, you need to cancel it and run again
     * @throws AudioPermissionException
     */
    void start(StethIOExamOption examOption) throws AlreadyExamRunningException, AudioPermissionException, InvalidAPIKeyException;

    /**
     * Finish exam and return file as result of the examination,
     * If the sample type is NONE, the returned wav file is null
     */
    void finish();

    /**
     * Cancel exam, if a run examination exists that will be stopped
     */
    void cancel();

    /**
     * Pause current examination
     */
    void pause();

    /**
     * Enables or disables active noise cancelling
     */
    void setActiveNoiseCancel(Boolean value);

    /**
     * Resume current examination
     */
    void resume();

    /**
     * Current recording state
     */
    Boolean isRecording();
    boolean isHeadphonesPlugged();
    boolean isBluetoothPlugged();
    boolean isPause();

}
