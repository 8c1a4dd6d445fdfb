// Stand-in for the recording device library (the recorder can't be had): the recorder that sends
// its signal as sound, read through the microphone. Its decoding is native and not here.
package com.evdabex.universal_monitor.devices;

import com.evdabex.universal_monitor.Device;
import com.evdabex.universal_monitor.audio.AudioBuffer;
import com.evdabex.universal_monitor.audio.AudioInput;
import com.evdabex.universal_monitor.audio.AudioInputCallback;

public class KardiaMobileDevice extends Device {
    private final AudioInput audioInput = new AudioInput(new AudioInputCallback() {
        @Override
        public void receivedAudioSamples(AudioBuffer buffer) {
            buffer.recycle();
        }
    });

    public KardiaMobileDevice() {
        setRecorderHardware("kardia_mobile");
    }

    @Override
    public void startCapturing() {
        audioInput.start();
    }

    @Override
    public void stopCapturing() {
        audioInput.stop();
    }
}
