/*
 * Captures mono 44.1 kHz microphone audio on a background thread and reports elapsed time through
 * callbacks. start() spawns a thread running runRecording(), which sets recordingState to 2,
 * builds the recorder and an optional Bluetooth playback track, and loops until another thread
 * changes recordingState. Each float block goes to NativeBridge for raw or processed recording,
 * filtering, buffering and heart-rate estimation, driven by the ManagerAudioCallback's manager
 * settings. The volatile recordingState and paused fields are the only coordination between the
 * controlling thread and the loop. After the loop, the recorder and track are stopped and
 * released.
 */
package app.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import app.log.DebugLog;

import com.tallania.stethio.ManagerAudioCallback;
import com.tallania.stethio.NativeBridge;
import com.tallania.stethio.enums.AudioSampleType;
import com.tallania.stethio.enums.ExamType;

public final class AudioCapture {
    public static AudioCapture instance;
    public final boolean legacyMode = false;
    public final Context context;
    public Thread recordingThread = null;
    public AudioRecord recorder = null;
    public AudioTrack playbackTrack = null;
    public AudioManager audioManager = null;
    /**
     * Set once per runRecording(); every reported duration is the current time minus this value,
     * so time spent paused is still counted.
     */
    public long startTimeMillis;
    public long lastTimeMillis;
    // 2 while recording; 1 when stopped or cancelled
    public volatile int recordingState = 1;
    /**
     * A value of zero or less is replaced by the platform minimum at setup, while a positive value
     * set beforehand is kept. In the float path it is also the number of floats requested per
     * read.
     */
    public int bufferSize;
    /**
     * While true, the capture loop spins without reading or reporting anything.
     */
    public volatile boolean paused = false;
    public AudioEventCallback callback;

    public AudioCapture(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true as soon as any A2DP output is found. Other Bluetooth profiles do not count.
     */
    public boolean hasBluetoothOutput() {
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any wired, USB or analog line output is currently attached. This is used to pick
     * the input microphone.
     */
    public boolean hasWiredHeadset(){
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    device.getType()==AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    device.getType()==AudioDeviceInfo.TYPE_USB_HEADSET ||
                    device.getType()==AudioDeviceInfo.TYPE_LINE_ANALOG ||
                    device.getType()==AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                return true;
            }
        }
        return false;
    }

    private void setupAudioRecorder() {
        // Without the record permission this only logs, leaving recorder and playbackTrack as they
        // were.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
            Throwable error = new Error("Permission required");
            DebugLog.error("StethIO-Manager", error.getLocalizedMessage());
        } else {
            if (legacyMode) {

                if (bufferSize <= 0)
                    bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // only route audio buffer playback over BT if a BT output is present
                if (hasBluetoothOutput()) {
                    // Static-mode track sized by the same bufferSize as the recorder.
                    playbackTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STATIC);
                    playbackTrack.setPlaybackRate(44100);
                }
            } else {
                if (bufferSize <= 0)
                    bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT, bufferSize);

                // only route audio buffer playback over BT if a BT output is present
                if (hasBluetoothOutput()) {
                    playbackTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_FLOAT, bufferSize, AudioTrack.MODE_STATIC);
                    playbackTrack.setPlaybackRate(44100);
                }
            }
            // Pick the input device and route playback to Bluetooth
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            // Each matching device overrides the preference set by an earlier one, so the last
            // match in the list wins. hasWiredHeadset() re-queries the outputs on every iteration.
            for (AudioDeviceInfo device : devices) {
                if(hasWiredHeadset()){
                    if(device.getType()== AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                            device.getType()==AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        recorder.setPreferredDevice(device);
                    }
                }else {
                    if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                        recorder.setPreferredDevice(device);
                    }
                }

                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    // A playback preference is only set when a track was created, which requires a
                    // Bluetooth output.
                    if (playbackTrack != null)
                        playbackTrack.setPreferredDevice(device);
                }
            }
        }
    }

    public void runRecording() {
        // Set before setup so the loop below runs until another thread writes a different value.
        recordingState = 2;
        startTimeMillis = System.currentTimeMillis();
        // Applies to the calling thread, which is the recording thread when started via start().
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        setupAudioRecorder();

        if (legacyMode) {
            recorder.startRecording();

            //playback
            if(playbackTrack !=null){
                playbackTrack.play();
            }

            //process
            while (recordingState == 2) {
                if (paused) {
                    continue;
                }
                // Holds 1920 bytes, which is 960 16-bit samples per block.
                byte byteBuf[] = new byte[1920];
                int nMinSize = byteBuf.length;
                int offset = 0;
                // keep reading until the buffer is full
                while (nMinSize > 0) {
                    // read() may return fewer bytes than asked, so offset and the remaining count
                    // advance until the block is full. A negative result is an error code and
                    // aborts the thread.
                    int op = recorder.read(byteBuf, offset, nMinSize);
                    if (op < 0) {
                        throw new RuntimeException("recorder.read() returned error " + op);
                    }
                    nMinSize -= op;
                    offset += op;
                }

                long millis = System.currentTimeMillis() - startTimeMillis;
                callback.onReceivedDuration(millis);
            }
        } else {
            recorder.startRecording();

            //playback
            if(playbackTrack!=null){
                playbackTrack.play();
            }
            //process
            while (recordingState == 2) {
                if (paused) {
                    continue;
                }

                float byteBuf[] = new float[bufferSize];
                // Blocking mode waits until the whole array has been filled.
                recorder.read(byteBuf, 0, byteBuf.length, AudioRecord.READ_BLOCKING);

                long millis = System.currentTimeMillis() - startTimeMillis;
                ManagerAudioCallback manaCb = (ManagerAudioCallback)(callback);

                // Heart and vascular exams select sound-buffer mode 0 and enable heart-rate
                // reporting. All other exams use mode 1.
                boolean is_heart_sound = (manaCb.manager.examType == ExamType.HEART || manaCb.manager.examType == ExamType.VASCULAR);

                //this is where NativeBridge goes straight to filters
                long in_buffer_size = byteBuf.length;
                // Raw and auto-gain sample types record the block before processing, while
                // processed-audio recording runs after processAudio and sees what it left in the
                // array.
                if(manaCb.manager.sampleType == AudioSampleType.RAW_AUDIO || manaCb.manager.sampleType == AudioSampleType.AUTO_GAIN){
                    NativeBridge.recordRawAudio(byteBuf, (int)in_buffer_size);
                }
                NativeBridge.processAudio(byteBuf, (int)in_buffer_size, manaCb.manager.examType.getValue(), manaCb.manager.filterHandle);
                if(manaCb.manager.sampleType == AudioSampleType.PROCESSED_AUDIO){
                    NativeBridge.recordRawAudio(byteBuf, (int)in_buffer_size);
                }

                NativeBridge.glsteth_addToSoundBuffer(manaCb.manager.bufferHandle, byteBuf, (int)in_buffer_size, is_heart_sound ? 0 : 1);

                // The millis > 0 guard skips a zero duration when the first block arrives within
                // the starting millisecond.
                if (manaCb.manager.listener != null && millis > 0) manaCb.manager.listener.onReceivedDuration(millis);
                if (is_heart_sound && manaCb.manager.bpmListener != null) {
                    // Calculate current heart rate
                    double rate = NativeBridge.glrate_currentHearRate(byteBuf, (int)in_buffer_size);
                    manaCb.manager.bpmListener.onBPMChanged(rate);
                }
            }
        }

        //cleanup
        if(recordingState == 1) {
            // state 1 after recording means it was cancelled
            ManagerAudioCallback manaCb = (ManagerAudioCallback)(callback);
            DebugLog.info("StethIO-Manager", "onRecordingCancelled ");
            if(manaCb.manager.listener!= null){
                manaCb.manager.listener.onCancelled();
            }
        } else {
            // The loop ended with a state other than 1 or 2.
            DebugLog.info("StethIO-Manager", "onRecordingComplete " + ((ManagerAudioCallback)(callback)).manager.sampleType);
        }
        // Cleared so the next session starts unpaused.
        paused = false;

        // Stop and release only run on a recorder that initialized successfully. The field itself
        // is not cleared.
        if(AudioRecord.STATE_INITIALIZED == recorder.getState()) {
            recorder.stop();
            recorder.release();
        }

        if(playbackTrack!=null && AudioTrack.STATE_INITIALIZED == playbackTrack.getState()){
            // The track is stopped only if it is not already stopped.
            if (playbackTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                playbackTrack.stop();
            playbackTrack.release();

            // The audio mode is restored only when a playback track existed.
            if (audioManager != null) audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // Cleared so the next setup decides again whether a Bluetooth track is needed.
        playbackTrack = null;
        // When run through start(), this interrupts the current thread just before it exits.
        recordingThread.interrupt();
    }

    public void start() {
        // A new thread is created on each call, replacing the previous reference.
        recordingThread = new Thread(this::runRecording);

        // This raises the caller's priority, not the new thread's. runRecording() sets its own.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        recordingThread.start();
    }
}
