/*
 * Declares static JNI entry points into the GLStethView native library, which the static
 * initializer loads when the class is first used. Many glsteth_ calls act on a long handle:
 * glsteth_NEW creates a buffer handle that the buffering, drawing, zoom and viewport calls take,
 * and glsteth_FREE releases it. glsteth_filter_NEW creates a separate filter handle. Recording,
 * noise-cancel and target-level calls take no handle. recordRawAudio, clearRecordedAudio and
 * recordedSamples work together on recorded audio that the native side keeps between calls.
 */
package com.tallania.stethio;

public abstract class NativeBridge {

    /**
     * StethIOManagerImpl creates a new one of these in initialize and in each clearBuffer, and
     * hands it to the listener for rendering.
     */
    public static native long glsteth_NEW();

    /**
     * StethIOManagerImpl calls this only 500 ms after swapping in a new handle, so the renderer
     * has switched before the old buffer is freed.
     */
    public static native void glsteth_FREE(long handle);

    public static native void glsteth_addToSoundBuffer(long handle, float[] arr, long start, long len);

    public static native void glsteth_clearBuffer(long handle);

    public static native void glsteth_drawSignalLine(long handle, double startTimeSeconds, double endTimeSeconds);

    public static native void glsteth_renderPowerSpectrumColours(long handle, double fLow, double fHi,int glTextureID);

    public static native void glsteth_setVerticalZoom(long handle, float gain);

    public static native void glsteth_prepare_to_draw(long handle);

    public static native void glsteth_setViewPort(long handle, int x, int y);

    /**
     * The manager makes a new handle of this kind when the exam type changes or none exists yet;
     * FilterLoader then loads the coefficients into it.
     */
    public static native long glsteth_filter_NEW();

    public static native void glsteth_filter_clear(long handle);

    public static native void glsteth_filter_addBiquad(long handle, double a0, double a1, double a2, double b1, double b2);


    public static native void glsteth_setBackground(long handle, int bgcolor);

    public static native void processAudio(float[] buffer, int action, int numChannels, long handle);

    /**
     * isLungFilter is an int flag. StethIOManagerImpl passes 1 for exams other than HEART or
     * VASCULAR and 0 for those two, and adjusts the recorded samples before writing the WAV file.
     */
    public static native void processAudioAutoGainControl(float[] audioData, int length, int isLungFilter, long handle);

    public static native void recordRawAudio(float[] buffer, int numChannels);

    public static native void clearRecordedAudio();

    public static native float[] recordedSamples();

    /**
     * fs is the sample rate; StethIOManagerImpl passes 44100 once in initialize.
     */
    public static native void initializeAudioProcessing(int fs);


    public static native double[] calculateBiquadPeak(
            double fs,
            double f1,
            double f2,
            double q,
            double xMin,
            double xMax,
            double yMin,
            double yMax,
            double steps);

    public static native void calculateHP2(double fs, double f1, double q, double[] h);

    public static native void calculateLP2(double fs, double f1, double q, double[] h);

    public static native void calculateBP2(double fs, double f1, double q, double[] h);

    public static native double calculateQFromOctaveWidth(double octaveWidth);

    public static native void calculateBW4Section(double fs, double f1, int idx, double[] h);

    /**
     * Takes an int flag; the manager passes 1 or 0, and 1 in its constructor.
     */
    public static native void setActiveNoiseCancelState(int state);

    public static native void  stethFilter_setLungTargetLevel(double lungTargetLevel);

    public static native void  stethFilter_setHeartTargetLevel(double heartTargetLevel);

    public static native void  stethFilter_setHeartMinimumGain(double heartMinimumGain);

    public static native String getKey();

    public static native void enableDebugLog(int enabled);

    public static native double  glrate_currentHearRate(float[] audioData, int snrThreshold);

    public static native double  glsteth_getEndTime(long handle);

    static {
        // If the library cannot be loaded, class initialisation fails with UnsatisfiedLinkError,
        // and every native call in this class then fails.
        System.loadLibrary("GLStethView");
    }
}
