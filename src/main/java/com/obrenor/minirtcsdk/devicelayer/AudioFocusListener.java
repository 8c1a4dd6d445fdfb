/*
 * Logs each audio focus change code under this class's name and takes no other action on focus
 * gain or loss.
 */
package com.obrenor.minirtcsdk.devicelayer;

import android.media.AudioManager;
import android.util.Log;

public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {


    private static final String TAG = AudioFocusListener.class.getName();

    @Override
    public void onAudioFocusChange(int focusChange) {

        Log.d(TAG,"onAudioFocusChange: "+focusChange);
    }
}
