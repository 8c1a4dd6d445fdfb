/*
 * Gives an app one shared object for device services: connectivity, audio focus, phone call state
 * and runtime permission checks. getInstance builds it once from the application context. The
 * constructor registers a connectivity broadcast receiver and a call-state listener, and release
 * unregisters both. Network changes go from NetworkReceiver to an inner listener, which forwards
 * them to whatever caller listener setNetworkListener last installed. Audio focus is requested and
 * abandoned with voice-communication attributes, and focus changes reach AudioFocusListener on the
 * supplied Handler.
 */
package com.obrenor.minirtcsdk.devicelayer;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Device Layer - all access to hardware should active via this class
 */
public class DeviceLayer {



    private static final String TAG = DeviceLayer.class.getName();

    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static DeviceLayer deviceLayerInstance;

    private DeviceLayerPermissionManager deviceLayerPermissionManager;

    private ConnectivityManager connectivityManager;

    /**
     * The app's listener. It is still null when the constructor builds the inner listener, so
     * setNetworkListener must push it into innerNetworkListener afterwards.
     */
    private INetworkConnectionChangedStatusListener callerNetworkListener;

    /**
     * This is the listener NetworkReceiver calls. It exists only when a ConnectivityManager was
     * found, so setNetworkListener depends on that.
     */
    private OnNetworkConnectionStateChangedListener innerNetworkListener;

    private NetworkReceiver networkReceiver;

    /**
     * Starts as null and is handed to NetworkReceiver at construction; nothing in this class
     * updates it.
     */
    private NetworkInfo currentNetworkInfo;

    private TelephonyPhoneStateListener telephonyPhoneStateListener;

    private AudioManager audioManager;

    private TelephonyManager telephonyManager;

    private final AudioFocusListener focusListener;

    /** Required permissions to perform the basic functions of the sdk and the app may use */
    public static DeviceLayerPermissionResult checkEssentialPermissions(Context context)
    {
        // Static so the essential check can run before any instance exists.
        return DeviceLayerPermissionManager.checkEssentialPermissions(context);
    }


    /**
     * Private, so instances come only from getInstance, which passes the application context.
     */
    private DeviceLayer(Context context)
    {
        this.currentNetworkInfo = null;
        this.focusListener = new AudioFocusListener();
        this.telephonyPhoneStateListener = new TelephonyPhoneStateListener();


        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is unavailable, no receiver is registered and networkReceiver stays null,
        // so release skips unregistering it.
        if (connectivityManager!=null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            innerNetworkListener = new OnNetworkConnectionStateChangedListener(callerNetworkListener);
            networkReceiver = new NetworkReceiver(currentNetworkInfo, innerNetworkListener);
            // Registered on the application context that getInstance supplies, which matches
            // release unregistering through context.getApplicationContext().
            context.registerReceiver(networkReceiver, intentFilter);
        }

        // setup the AudioManager
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // instance of the permission manager
        deviceLayerPermissionManager = new DeviceLayerPermissionManager(context);


        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null) {
            // Subscribes to call-state changes so getCurrentCallState tracks them. Without a
            // TelephonyManager, the state stays at its initial idle value.
            telephonyManager.listen(telephonyPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    public static DeviceLayer getInstance(Context context)
    {
        if (deviceLayerInstance==null) {
            // Uses the application context so the singleton does not keep the caller's own
            // context, such as an activity, alive.
            deviceLayerInstance = new DeviceLayer(context.getApplicationContext());
        }
        return deviceLayerInstance;
    }

    /** Listening to the call state, see TelephonyPhoneStateListener */
    public int getCurrentCallState()
    {
        // Returns the last TelephonyManager call-state code the listener received, or
        // CALL_STATE_IDLE before any callback.
        return telephonyPhoneStateListener.getState();
    }


    /** listener for network changes (connected, disconnected) */
    public void setNetworkListener(INetworkConnectionChangedStatusListener networkListener) {
        this.callerNetworkListener = networkListener;
        // Forwards the listener to the inner listener, which the receiver actually invokes.
        // Calling this before a listener is set leaves network events with no caller to reach.
        this.innerNetworkListener.setCallerNetworkListener(networkListener);
    }

    /** return the current active network state */
    public String getCurrentNetworkState(){

        if (connectivityManager==null) return "disconnected";

        // Asks the ConnectivityManager afresh each time rather than using currentNetworkInfo. No
        // active network means "disconnected".
        if (connectivityManager.getActiveNetworkInfo() == null) return "disconnected";

        // Only State.CONNECTED gives "connected"; states such as CONNECTING or SUSPENDED fall
        // through to "disconnected".
        if (connectivityManager.getActiveNetworkInfo().getState()== NetworkInfo.State.CONNECTED) return "connected";

        return "disconnected";
    }


    /** Querying for permissions which may be required by the app for optional features */
    public DeviceLayerPermissionResult hasPermissions(boolean audio, boolean video)
    {
        DeviceLayerPermissionResult audioPermissionResult = new DeviceLayerPermissionResult();
        // Each requested type is combined into the running result with and(). With both flags
        // false, the fresh result is returned unchanged. The video result also goes into
        // audioPermissionResult.
        if (audio) audioPermissionResult = audioPermissionResult.and(deviceLayerPermissionManager.hasPermissions(EPermissionType.AUDIO_PERMISSION));

        if (video) audioPermissionResult = audioPermissionResult.and(deviceLayerPermissionManager.hasPermissions(EPermissionType.VIDEO_PERMISSION));

        return audioPermissionResult;

    }

    /** call on exit to clean up and deregister listeners, receivers etc */
    public void release(Context context) {

        if (networkReceiver!=null) {
            context.getApplicationContext().unregisterReceiver(networkReceiver);
            // Setting the field to null makes a second release skip unregistering, since the
            // receiver is already gone.
            this.networkReceiver = null;
        }

        if ((telephonyPhoneStateListener!=null) && (telephonyManager!=null)) {
            // LISTEN_NONE stops call-state callbacks, so getCurrentCallState keeps the last state
            // it saw.
            telephonyManager.listen(telephonyPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }


    /**
     * Requests full focus for speech in voice communication. Delayed gain is refused, so the
     * request is granted or fails at once. Focus changes are posted on the given handler to
     * focusListener, and the result code is only logged.
     */
    public void requestAudioFocus(Handler handler)
    {

        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        AudioFocusRequest focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(false)
                        .setOnAudioFocusChangeListener(focusListener,handler)
                        .build();
        int res = audioManager.requestAudioFocus(focusRequest);

        Log.d(TAG,"requestAudioFocus: "+res);

    }

    public void releaseAudioFocus(Handler handler)
    {
        AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();


        AudioFocusRequest focusRequest =
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(false)
                        .setOnAudioFocusChangeListener(focusListener,handler)
                        .build();
        // Abandons focus using a request built with the same attributes, listener and handler as
        // requestAudioFocus.
        int res = audioManager.abandonAudioFocusRequest(focusRequest);
        Log.d(TAG,"requestAudioFocus: "+res);
    }
}
