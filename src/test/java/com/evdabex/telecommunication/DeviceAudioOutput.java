package com.evdabex.telecommunication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;

/** The phone's primary audio output, which Robolectric's host lacks: 48 kHz in buffers of 256 frames. */
@Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
public class DeviceAudioOutput extends ShadowAudioSystem {
    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        return 48000;
    }

    @Implementation
    protected static int getPrimaryOutputFrameCount() {
        return 256;
    }
}
