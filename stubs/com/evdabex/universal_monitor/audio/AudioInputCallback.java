// Stand-in for the recording device library (the recorder can't be had): receives microphone
// samples.
package com.evdabex.universal_monitor.audio;

public abstract class AudioInputCallback {
    public abstract void receivedAudioSamples(AudioBuffer buffer);
}
