/*
 * View model holding a call's state flags: connection status starts with no value, audio and video
 * start unmuted (false), and the speaker starts on (true); the three mute and speaker holders are
 * private and assigned once in the constructor.
 */
package com.evdabex.telecommunication.video;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class TCVideoCallViewModel extends AndroidViewModel {

    public MutableLiveData<Boolean> isConnected = new MutableLiveData<>();

    private final MutableLiveData<Boolean> isAudioMuted;
    private final MutableLiveData<Boolean> isVideoMuted;
    private final MutableLiveData<Boolean> isSpeakerOn;

    public TCVideoCallViewModel(@NonNull Application application) {
        super(application);

        isAudioMuted = new MutableLiveData<>(false);
        isVideoMuted = new MutableLiveData<>(false);
        isSpeakerOn = new MutableLiveData<>(true);
    }
}
