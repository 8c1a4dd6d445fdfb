// Stand-in for the video SDK's native media layer (OpenTok v3, not served): the audio device the media engine
// would drive.
package com.opentok.android.v3;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public interface AudioDriverInterface {
    void initDriver(Context context, AudioDriver.AudioError error);

    void shutdownDriver();

    void pause();

    void resume();

    boolean setOutputMode(AudioDriver.OutputMode mode);

    boolean initCapturer();

    boolean startCapturer(OutputStream out);

    boolean stopCapturer();

    boolean destroyCapturer();

    int getEstimatedCaptureDelay();

    AudioDriver.AudioSettings getCaptureSettings();

    boolean initRenderer();

    boolean startRenderer(InputStream in);

    boolean stopRenderer();

    boolean destroyRenderer();

    int getEstimatedRenderDelay();

    AudioDriver.AudioSettings getRenderSettings();
}
