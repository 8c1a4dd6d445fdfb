/*
 * Hands each incoming audio buffer to the device's processCallbackHandler, so processing runs
 * there rather than on the caller, and only while the device's capturing flag is set.
 */
package com.evdabex.universal_monitor.devices;

import com.evdabex.universal_monitor.audio.AudioBuffer;
import com.evdabex.universal_monitor.audio.AudioInputCallback;

class BLEDeviceAudioCallback extends AudioInputCallback {

    final BLEDevice device;

    BLEDeviceAudioCallback(BLEDevice device) {
        super();
        this.device = device;
    }

    @Override
    public void receivedAudioSamples(final AudioBuffer buffer) {
        this.device.processCallbackHandler.post(() -> {
            if (device.capturing) {
                device.processAudioSamples(buffer.samples, buffer.length);
            }
            // Recycled even when capture is off, so buffers that arrive while idle are still
            // returned.
            buffer.recycle();
        });
    }
}
