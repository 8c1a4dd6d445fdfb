// Stand-in for the recording device library (the recorder can't be had): one block of microphone
// samples.
package com.evdabex.universal_monitor.audio;

public class AudioBuffer {
    public final float[] samples;
    public int length;

    public AudioBuffer(int capacity) {
        samples = new float[capacity];
    }

    public void recycle() {
        length = 0;
    }
}
