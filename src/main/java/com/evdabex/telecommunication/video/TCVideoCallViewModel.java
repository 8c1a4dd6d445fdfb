/*
 * View model holding a call's state flags: connection status starts with no value, audio and video
 * start unmuted (false), and the speaker starts on (true); the three mute and speaker holders are
 * private and assigned once in the constructor.
 */
package com.evdabex.telecommunication.video;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.L_2;

public class TCVideoCallViewModel extends AndroidViewModel {

    public L_2<Boolean> isConnected = new L_2<>();

    private final L_2<Boolean> isAudioMuted;
    private final L_2<Boolean> isVideoMuted;
    private final L_2<Boolean> isSpeakerOn;

    public TCVideoCallViewModel(@NonNull Application application) {
        super(application);

        isAudioMuted = new L_2<>(false);
        isVideoMuted = new L_2<>(false);
        isSpeakerOn = new L_2<>(true);
    }
}
