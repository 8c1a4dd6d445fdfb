/*
 * Java front end over a native media engine. The static initialize method must run first: it sets
 * up ContextUtils, loads the native library through the shared loader, caches the AssetManager and
 * passes the application context to native code. The constructor then obtains an MRTCMediaNative
 * from nativeCreateRTCMedia and hands it the callback and assets. Each public media operation logs
 * and forwards to that native object, turning EnumSet media types into audio/video booleans and
 * stream types into int values. Only enableMedia first passes through checkPermission, which also
 * lazily wires network state changes into the shared networkTargets set.
 */
package com.obrenor.minirtcsdk;

import android.content.Context;
import android.content.res.AssetManager;

import com.obrenor.minirtcsdk.devicelayer.DeviceLayer;
import com.obrenor.minirtcsdk.devicelayer.DeviceLayerPermissionResult;
import com.obrenor.minirtcsdk.devicelayer.ENetworkState;
import com.obrenor.minirtcsdk.devicelayer.INetworkConnectionChangedStatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import logging.DebugLogger;
import app.log.Logger2;

import org.webrtc.ContextUtils;

public class MRTCMedia {
  private static final String TAG = "MRTCMedia";

  /**
   * Static, so it is set once by initialize and stays null before that; each new instance passes
   * it to its native object.
   */
  private static AssetManager assetManager = null;
  private MRTCMediaNative mrtcMediaNative = null;
  private static final MiniRTCNativeLibraryLoader miniRTCNativeLibraryLoader = new MiniRTCNativeLibrary.DefaultLoader();
  /**
   * Per instance and null until the first checkPermission call, which is reached only through
   * enableMedia.
   */
  private DeviceLayer deviceLayer;
  /**
   * Weak keys let a native object drop out of the set once nothing else references it, with no
   * explicit removal. The set itself is not synchronized, so every access locks on it.
   */
  private static final Set<MRTCMediaNative> networkTargets =
      Collections.newSetFromMap(new WeakHashMap<MRTCMediaNative, Boolean>());

  /**
   * The log level travels to native code as its int value; urls and isCustomIceConfig are passed
   * through unchanged.
   */
  public MRTCMedia(final MRTCMediaCallback mrtcMediaCallback, Logger2.LogLevel logLevel, long userCitizenId, String[] urls, boolean isCustomIceConfig) {
    DebugLogger.debug(TAG, "MRTCMedia cont");
    
    // Both conditions are set up by initialize: the loaded native library and the ContextUtils
    // application context.
    if (!MiniRTCNativeLibrary.isLoaded() || ContextUtils.getApplicationContext() == null) {
      throw new IllegalStateException(
          "MRTCMedia.initialize was not called before creating a MRTCMedia.");
    }
    
    // The native factory returns a plain Object, so it is cast here; null means native creation
    // failed and the instance is unusable.
    mrtcMediaNative = (MRTCMediaNative)nativeCreateRTCMedia(logLevel.getValue(), userCitizenId, urls, isCustomIceConfig);
    if (mrtcMediaNative == null) {
      throw new RuntimeException("Failed to initialize MRTCMedia!");
    }

    // Uses whatever AssetManager the most recent initialize call stored.
    mrtcMediaNative.initialized(mrtcMediaCallback, assetManager);
  }

  private static native Object nativeCreateRTCMedia(int logLevel, long userCitizenId, String[] urls, boolean isCustomIceConfig);
  private static native void nativeInitializeAndroidGlobals(Context applicationContext);
  
  /**
   * This method will initialize MRTCMedia, it should be called before creating new MRTCMedia instance.
   */
  public static void initialize(Context applicationContext) {
    ContextUtils.initialize(applicationContext);
    MiniRTCNativeLibrary.initialize(miniRTCNativeLibraryLoader);
    assetManager = applicationContext.getAssets();
    nativeInitializeAndroidGlobals(applicationContext);
  }

  /**
   * On first use, creates the DeviceLayer and registers a listener that forwards network state
   * changes to the native object of every live instance. The essential-permission result is only logged and
   * never blocks. Returns whether the permissions for the requested streams are granted.
   */
  private boolean checkPermission(boolean audioEnabled, boolean videoEnabled) {
    // Since deviceLayer is per instance, this block runs once per MRTCMedia, registering its
    // native object and installing a listener on its first permission check.
    if (deviceLayer == null) {
      // The result of this essential-permission check is only logged; the code continues whatever
      // it reports.
      DeviceLayerPermissionResult result = DeviceLayer.checkEssentialPermissions(ContextUtils.getApplicationContext());
      if (!result.isSuccess()) {
        DebugLogger.info(TAG, "missing permissions:" + result.getMissingPermissions());
      }
      deviceLayer = DeviceLayer.getInstance(ContextUtils.getApplicationContext());
      synchronized (networkTargets) {
        networkTargets.add(mrtcMediaNative);
      }
      deviceLayer.setNetworkListener(new INetworkConnectionChangedStatusListener() {
        @Override
        public void OnNetworkConnectionStatusChanged(ENetworkState networkState) {
          // Copies the set under the lock and iterates the copy outside it. This keeps the lock
          // free during native calls and avoids ConcurrentModificationException if another thread
          // changes the set meanwhile.
          List<MRTCMediaNative> targets;
          synchronized (networkTargets) {
            targets = new ArrayList<MRTCMediaNative>(networkTargets);
          }
          for (MRTCMediaNative target : targets) {
            target.onNetworkChanged(networkState);
          }
        }
      });
    }
    // This check is limited to the streams actually requested and runs on every call.
    DeviceLayerPermissionResult result = deviceLayer.hasPermissions(audioEnabled, videoEnabled);
    if (!result.isSuccess()) {
      DebugLogger.info(TAG, "missing permissions:" + result.getMissingPermissions());
    }
    return result.isSuccess();

  }
  

  public void answerReceived(String mediaId, String sdp, String rtcId, String uuid) {
    DebugLogger.debug(TAG, "mmediaId=" + mediaId + " rtcId=" + rtcId + " sdp=" + sdp + " uuid = " + uuid);
    mrtcMediaNative.answerReceived(mediaId, sdp, rtcId, uuid);
  }

  public void enableMedia(MediaInfo mediaInfo, EMRTCStreamType enableAudio, EMRTCStreamType enableVideo, String uuid) {
    DebugLogger.debug(TAG, mediaInfo.toString()
        + " enableAudio=" + enableAudio
        + " enableVideo=" + enableVideo
        + " uuid = " + uuid);

    // A stream type whose value is 0 counts as not requested; any other value requires the
    // matching permission. If a permission is missing, the request is dropped with only a log line
    // and no callback is raised here.
    if (checkPermission(enableAudio.getValue() != 0, enableVideo.getValue() != 0)) {
      mrtcMediaNative.enableMedia(mediaInfo, enableAudio.getValue(), enableVideo.getValue(), uuid);
    } else {
      DebugLogger.debug(TAG, "enableMedia() missing permissions");
    }
  }

  public void disableMedia(String mediaId, String uuid) {
    DebugLogger.debug(TAG, "mediaId=" + mediaId + " uuid = " + uuid);
    
    mrtcMediaNative.disableMedia(mediaId, uuid);
  }

  public void holdMedia(String mediaId, EnumSet<EMRTCMediaType> mediaTypes, String uuid) {
    DebugLogger.debug(TAG, "holdMedia() mediaId=" + mediaId + " mediaTypes=" + mediaTypes + " uuid = " + uuid);

    // Only AUDIO and VIDEO membership is passed on; an empty set sends false for both.
    mrtcMediaNative.holdMedia(mediaId,
        mediaTypes.contains(EMRTCMediaType.AUDIO),
        mediaTypes.contains(EMRTCMediaType.VIDEO),
        uuid);
  }

  public void unholdMedia(String mediaId, EnumSet<EMRTCMediaType> mediaTypes, String uuid) {
    DebugLogger.debug(TAG, "holdMedia() mediaId=" + mediaId + " mediaTypes=" + mediaTypes +  " uuid = " + uuid);

    mrtcMediaNative.unholdMedia(mediaId,
        mediaTypes.contains(EMRTCMediaType.AUDIO),
        mediaTypes.contains(EMRTCMediaType.VIDEO),
        uuid);
  }

  public void suspendMedia(String mediaId, EnumSet<EMRTCMediaType> mediaTypes, String uuid) {
    DebugLogger.debug(TAG, "suspendMedia() mediaId=" + mediaId + " mediaTypes=" + mediaTypes + " uuid = " + uuid);

    mrtcMediaNative.suspendMedia(mediaId,
        mediaTypes.contains(EMRTCMediaType.AUDIO),
        mediaTypes.contains(EMRTCMediaType.VIDEO),
        uuid);
  }

  public void resumeMedia(String mediaId, EnumSet<EMRTCMediaType> mediaTypes, String uuid) {
    DebugLogger.debug(TAG, "resumeMedia() mediaId=" + mediaId + " mediaTypes=" + mediaTypes + " uuid = " + uuid);

    mrtcMediaNative.resumeMedia(mediaId,
        mediaTypes.contains(EMRTCMediaType.AUDIO),
        mediaTypes.contains(EMRTCMediaType.VIDEO),
        uuid);
  }

  public void earmuffMedia(String mediaId, EnumSet<EMRTCMediaType> mediaTypes, String uuid) {
    DebugLogger.debug(TAG, "earmuffMedia() mediaId=" + mediaId + " mediaTypes=" + mediaTypes + " uuid = " + uuid);

    mrtcMediaNative.earmuffMedia(mediaId,
        mediaTypes.contains(EMRTCMediaType.AUDIO),
        mediaTypes.contains(EMRTCMediaType.VIDEO),
        uuid);
  }

  public void unearmuffMedia(String mediaId, EnumSet<EMRTCMediaType> mediaTypes, String uuid) {
    DebugLogger.debug(TAG, "unearmuffMedia() mediaId=" + mediaId + " mediaTypes=" + mediaTypes + " uuid = " + uuid);

    mrtcMediaNative.unearmuffMedia(mediaId,
        mediaTypes.contains(EMRTCMediaType.AUDIO),
        mediaTypes.contains(EMRTCMediaType.VIDEO),
        uuid);
  }
  
  public void sendDTMFDigits(String mediaId, String digits, int duration, int gap, String uuid) {
    DebugLogger.debug(TAG, "sendDTMFDigits mediaId=" + mediaId + " digits=" + digits + " duration=" + duration + " gap=" + gap);
    // Digits, duration and gap are forwarded with no validation or range check on this side.
    mrtcMediaNative.sendDTMFDigits(mediaId, digits, duration, gap, uuid);
  }
}
