/*
 * Runs a custom encryption handshake with a device over BLE through a state machine, and
 * afterwards encrypts and decrypts WL service traffic through a native library. startEncryption
 * sends a command that moves the machine from IDLE into CUSTOM_PAIRING. There, each notification
 * from the command characteristic is checked and moves the handshake one step until ENCRYPTED is
 * reached. The device callback turns BLE notifications and write results into events, and the
 * nested handler classes do each step's work by calling native functions and writing the next
 * command. The handlers share the outer fields nativeHandle, ltk, pairingResult and
 * encryptionEnabled, and the final key or failure reaches the listener on a dedicated handler
 * thread.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import ble.Characteristic;
import ble.Descriptor;
import ble.Device;
import ble.Service;

import android.os.Handler;
import android.os.HandlerThread;

import callback.CharacteristicCipher;
import callback.DeviceCallback;

import java.util.UUID;

import result.ResultFactory;

import listener.NavGraphIds;

import statemachine.BranchState;
import statemachine.EndState;
import statemachine.State;
import statemachine.StateGroup;
import statemachine.StateMachine;

import event.EventCondition;
import event.EventHandler;
import event.ResultListener;

import status.EventResult;

import util.ByteUtils;
import ble.ieee.DebugLog;
import ble.ieee.DebugLog.Level;
import util.Reporter;
import util.Result;

import gatt.CommandUuids;
import gatt.ServiceUuids;

/**
 * Serves as the device's CharacteristicCipher, so every payload given to process goes through
 * encrypt, which leaves data unchanged until the handshake completes.
 */
public class OHQCustomPairing implements CharacteristicCipher {
   public Device device = null;
   public String logTag = "";
   public Handler callbackHandler;
   /**
    * Forwards notification-enable, notification and write results into the state machine as
    * events, with the arguments in callback order, for example (characteristic, data, result).
    * Connection and descriptor callbacks are ignored.
    */
   public final DeviceCallback characteristicCallback = new DeviceCallback() {
      @Override
      public final void onConnectionState(int newState, Result result) {
      }

      @Override
      public final void onNotificationSet(
              Characteristic characteristic, Result result) {
         OHQCustomPairing.this.dispatchEvent("EVT_ON_SET_NOTIFICATION", new Object[]{characteristic, result});
      }

      @Override
      public final void onCharacteristicChanged(
              Characteristic characteristic, byte[] data, Result result) {
         OHQCustomPairing.this.dispatchEvent("EVT_ON_CHARACTERISTIC_CHANGED", new Object[]{characteristic, data, result});
      }

      @Override
      public final void onCharacteristicWrite(
              Characteristic characteristic, Result result) {
         OHQCustomPairing.this.dispatchEvent("EVT_ON_WRITE_CHARACTERISTIC", new Object[]{characteristic, result});
      }

      @Override
      public final void onDescriptorWrite(Descriptor descriptor, Result result) {
      }

      @Override
      public final void onDescriptorRead(Descriptor descriptor, byte[] data, Result result) {
      }
   };
   public NavGraphIds listener = null;
   /**
    * Native session handle, where 0 means no session; this is why ResetCallback shuts it down only
    * when it is nonzero.
    */
   public long nativeHandle = 0L;
   /**
    * Set true only by EndEncryptionCallback and cleared by init and ResetCallback; while it is
    * false, encrypt and decrypt return their input unchanged.
    */
   public boolean encryptionEnabled = false;
   /**
    * When this is non-null at the start of a handshake, the pairing-request step is skipped (see
    * HasLtkCheck).
    */
   public byte[] ltk;
   /**
    * Holds whichever WL service UUID SelectCharacteristicCallback found, and is passed as the
    * first argument of every command write.
    */
   public UUID commandCharacteristicUuid = null;
   /**
    * Result delivered to the listener when the handshake is abandoned; it is reset to success by
    * the IDLE handler and overwritten by the error handlers.
    */
   public Result pairingResult = ResultFactory.success(0);
   public StateMachine stateMachine;
   public final ResetCallback resetCallback;
   public final SelectCharacteristicCallback selectCharacteristicCallback;
   public final SetListenerCallback setListenerCallback;
   public final SendPairingRequestCallback sendPairingRequestCallback;
   public final SendStartEncryptionCallback sendStartEncryptionCallback;
   public final SendChallengeCallback sendChallengeCallback;
   public final EndEncryptionCallback endEncryptionCallback;
   public final StoreStatusCallback storeStatusCallback;
   public final SetPairingErrorCallback setPairingErrorCallback;
   public final CancelCallback cancelCallback;
   public final WriteSuccessCheck writeSuccessCheck;
   public final ChangedResponseCheck changedResponseCheck;
   public final NotifySuccessCheck notifySuccessCheck;
   public final HasLtkCheck hasLtkCheck;
   public final TimeoutProvider timeoutProvider;
   public ResultListener stateListener;
   public Reporter logger;

   private native byte[] nativeOmsecAesDecrypt(
           long handle, byte[] data);

   private native byte[] nativeOmsecAesEncrypt(
           long handle, byte[] data);

   private native byte[] nativeOmsecGetPairingReq(
           long handle);

   private native byte[] nativeOmsecGetStartEncReq(
           long handle, byte[] challenge);

   private native byte[] nativeOmsecGetChallengeReq(
           long handle, byte[] key);

   private native byte[] nativeOmsecGetLtk(
           long handle, byte[] ltkResponse);

   private native void nativeOmsecShutdown(
           long handle);

   private native long nativeOmsecInitialize(byte[] ltk);

   private static native int nativeOmsecGetPacketHeaderSize();

   private static native int nativeOmsecGetMaxDataSize();

   private static native int nativeOmsecGetMaxCommandSize();

   /**
    * The copy keeps later changes to the caller's array from reaching this object. init must run
    * before the copy because it sets ltk to null, which would otherwise discard the key stored
    * below.
    */
   public OHQCustomPairing(Device device, byte[] ltk) {
      this.resetCallback = new ResetCallback();
      this.selectCharacteristicCallback = new SelectCharacteristicCallback();
      this.setListenerCallback = new SetListenerCallback();
      this.sendPairingRequestCallback = new SendPairingRequestCallback();
      this.sendStartEncryptionCallback = new SendStartEncryptionCallback();
      this.sendChallengeCallback = new SendChallengeCallback();
      this.endEncryptionCallback = new EndEncryptionCallback();
      this.storeStatusCallback = new StoreStatusCallback();
      this.setPairingErrorCallback = new SetPairingErrorCallback();
      this.cancelCallback = new CancelCallback();
      this.writeSuccessCheck = new WriteSuccessCheck();
      this.changedResponseCheck = new ChangedResponseCheck();
      this.notifySuccessCheck = new NotifySuccessCheck();
      this.hasLtkCheck = new HasLtkCheck();
      this.timeoutProvider = new TimeoutProvider();
      this.stateListener = new ResultListener() {
         @Override
         public final void onResult(Object sender, EventResult result) {
            EventResult state = EventResult.UNKNOWN;
            OHQCustomPairing.this.logger.getClass();
            Level level = Level.INFO;
            StateMachine machine = OHQCustomPairing.this.stateMachine;
         }
      };
      this.logger = new Reporter();
      this.init(device);
      if (ltk == null) {
         this.ltk = null;
      } else {
         byte[] pltk = new byte[ltk.length];
         System.arraycopy(ltk, 0, pltk, 0, pltk.length);
         this.ltk = pltk;
      }

   }

   /**
    * Resets the per-device fields; device must be non-null because its name goes into the log tag.
    */
   public final void init(Device device) {
      this.device = device;
      this.logTag = "OHQCustomPairing(" + device.getName() + ")";
      this.nativeHandle = 0L;
      this.ltk = null;
      this.encryptionEnabled = false;
   }

   @Override
   public byte[] process(Characteristic characteristic, byte[] data) {
      return this.encrypt(characteristic, data);
   }

   /**
    * Moves the listener call onto the handler thread created in getStateMachine, so it never runs
    * on the thread that delivered the BLE event. callbackHandler is null until getStateMachine has
    * run, and the state handlers that call this only exist after it has.
    */
   public final void postResult(final byte[] ltk, final Result result) {
      Level level = Level.INFO;
      this.callbackHandler.post(new Runnable() {
         public void run() {
            OHQCustomPairing.this.notifyListener(ltk, result);
         }
      });
   }

   private void notifyListener(byte[] ltk, Result result) {
      if (this.listener != null) {
         this.listener.onComplete(ltk, result);
      }

   }

   /**
    * The output differs from the input only after the handshake has finished and only for
    * characteristics in one of the two WL services; any other service, or any call before
    * ENCRYPTED, returns the same array.
    */
   public byte[] encrypt(Characteristic characteristic, byte[] data) {
      Level level = Level.INFO;
      Service service = characteristic.getService();
      byte[] result = data;
      if (this.encryptionEnabled && (service.getUuid().equalsIgnoreCase(ServiceUuids.WL_SERVICE.toString()) || service.getUuid().equalsIgnoreCase(ServiceUuids.WL_SERVICE_ALT.toString()))) {
         result = this.nativeOmsecAesEncrypt(this.nativeHandle, data);
         ByteUtils.clear(data);
      }

      return result;
   }

   /**
    * Mirrors encrypt with the native decrypt and applies under the same two conditions.
    */
   public byte[] decrypt(Characteristic characteristic, byte[] data) {
      Level level = Level.INFO;
      Service service = characteristic.getService();
      byte[] result = data;
      if (this.encryptionEnabled && (service.getUuid().equalsIgnoreCase(ServiceUuids.WL_SERVICE.toString()) || service.getUuid().equalsIgnoreCase(ServiceUuids.WL_SERVICE_ALT.toString()))) {
         result = this.nativeOmsecAesDecrypt(this.nativeHandle, data);
         ByteUtils.clear(data);
      }

      return result;
   }

   /**
    * This and the next two getters forward to the native library, so they need the library loaded
    * by the static block.
    */
   public static int getPacketHeaderSize() {
      Level level = Level.INFO;
      return nativeOmsecGetPacketHeaderSize();
   }

   public static int getMaxDataSize() {
      Level level = Level.INFO;
      return nativeOmsecGetMaxDataSize();
   }

   public static int getMaxCommandSize() {
      Level level = Level.INFO;
      return nativeOmsecGetMaxCommandSize();
   }

   /**
    * Fails with code 8 for a null listener. Only IDLE has a transition for CMD_START_ENCRYPTION,
    * so a call during a handshake or after ENCRYPTED is refused with code 12. The handshake itself
    * finishes later through listener.onComplete.
    */
   public Result startEncryption(NavGraphIds listener) {
      Level level = Level.INFO;
      Result pres = ResultFactory.success(0);
      if (listener == null) {
         return ResultFactory.failure(8, "CallbackIsNull OHQCustomPairing.startEncryption");
      } else if (!this.sendCommand("CMD_START_ENCRYPTION", new Object[]{listener})) {
         DebugLog.printLog("[OHQ]", this.logTag, Level.WARN, "can not call");
         return ResultFactory.failure(12, "EventCannotCall OHQCustomPairing.startEncryption");
      } else {
         return pres;
      }
   }

   /**
    * Accepted only in CUSTOM_PAIRING or ENCRYPTED. Those transitions go to IDLE without
    * CancelCallback, so the listener gets no result and the IDLE handler switches encryption off.
    */
   public Result cancelEncryption() {
      Level level = Level.INFO;
      Result pres = ResultFactory.success(0);
      if (!this.sendCommand("CMD_CANCEL_ENCRYPTION")) {
         DebugLog.printLog("[OHQ]", this.logTag, Level.WARN, "can not call");
         return ResultFactory.failure(12, "EventCannotCall OHQCustomPairing.cancelEncryption");
      }
      return pres;
   }

   /**
    * Used for BLE events and passes no result listener to the machine, unlike
    * dispatchEventWithListener, which the state handlers use for EVT_CRYPTO_ERROR.
    */
   public void dispatchEvent(Object event, Object... obj) {
      Level level = Level.INFO;
      Reporter reporter = this.logger;
      String className = String.valueOf(event);
      reporter.getClass();
      StateMachine machine = this.getStateMachine();
      machine.dispatch(event, (ResultListener)null, obj);
   }

   public void dispatchEventWithListener(Object event, Object... obj) {
      Level level = Level.INFO;
      Reporter reporter = this.logger;
      String className = String.valueOf(event);
      reporter.getClass();
      this.getStateMachine().dispatch(event, this.stateListener, obj);
   }

   /**
    * Returns true only when the machine reports EventResult.SUCCESS; every outcome is also passed
    * to stateListener with the command as the sender.
    */
   public Boolean sendCommand(Object command, Object... obj) {
      Level level = Level.INFO;
      EventResult result = this.getStateMachine().send(command, obj);
      Boolean value = result == EventResult.SUCCESS;
      this.stateListener.onResult(command, result);
      return value;
   }

   // Builds the pairing state machine and its callback thread on first use.
   public final synchronized StateMachine getStateMachine() {
      // Because the method is synchronized, concurrent first calls on one instance create only one
      // machine and one callback thread.
      if (this.stateMachine == null) {
         HandlerThread worker = new HandlerThread("OHQ_DEVICE_CALLBACK");
         worker.start();
         this.callbackHandler = new Handler(worker.getLooper());
         this.stateMachine = new StateMachine("OHQP:" + this.device.getName(), -4);
         // IDLE, CUSTOM_PAIRING and ENCRYPTED are top-level states, while the handshake steps
         // below belong to CUSTOM_PAIRING's group. As a result, transitions added to customxp
         // apply whichever step is active.
         State idle = new State(this.stateMachine, this.resetCallback, null, null, "IDLE");
         State customxp = new State(this.stateMachine, this.selectCharacteristicCallback, null, null, "CUSTOM_PAIRING");
         State encrypted = new State(this.stateMachine, this.endEncryptionCallback, null, null, "ENCRYPTED");
         StateGroup group = customxp.getGroup();
         BranchState customxpHasLtk = new BranchState(group, "BRANCH_HAS_LTK");
         State sendPairingRequest = new State(group, this.sendPairingRequestCallback, null, null, "SENDING_PAIRING_REQ");
         State sendStartEncryption = new State(group, this.sendStartEncryptionCallback, null, null, "SENDING_START_ENCRYPTION_REQ");
         State sendChallenge = new State(group, this.sendChallengeCallback, null, null, "SENDING_CHALLENGE_REQ");
         EndState endCustomxp = new EndState(group, "END_CUSTOM_PAIRING");
         // SetListenerCallback stores the listener carried as the command's argument.
         idle.addTransition("CMD_START_ENCRYPTION", null, customxp, this.setListenerCallback, null);
         customxp.addTransition("CMD_CANCEL_ENCRYPTION", null, idle, null, null);
         // Failure exits: a failed write, a rejected notification or a native error each record
         // pairingResult, and CancelCallback then posts it with a null key, ending in IDLE.
         customxp.addTransition("EVT_ON_WRITE_CHARACTERISTIC", this.writeSuccessCheck, idle, this.storeStatusCallback, null).setAction(this.cancelCallback);
         // NotifySuccessCheck and ChangedResponseCheck never both hold for one notification. The
         // first needs a failed result or a leading byte of -1; the second needs a successful
         // result with a leading byte of -16.
         customxp.addTransition("EVT_ON_CHARACTERISTIC_CHANGED", this.notifySuccessCheck, idle, this.setPairingErrorCallback, null).setAction(this.cancelCallback);
         customxp.addTransition("EVT_CRYPTO_ERROR", null, idle, this.storeStatusCallback, null).setAction(this.cancelCallback);
         // Once the group reaches END_CUSTOM_PAIRING, the machine moves on unconditionally to
         // ENCRYPTED, whose handler derives the key from the last notification.
         customxp.addRoute(null, encrypted, null, null);
         encrypted.addTransition("CMD_CANCEL_ENCRYPTION", null, idle, null, null);
         // With a stored key, the first step is the start-encryption request; without one, a
         // pairing request comes first. For example, a null constructor key gives
         // SENDING_PAIRING_REQ, then SENDING_START_ENCRYPTION_REQ, then SENDING_CHALLENGE_REQ,
         // then END_CUSTOM_PAIRING.
         customxpHasLtk.addRoute(this.hasLtkCheck, sendStartEncryption, null, null, sendPairingRequest, null, null);
         sendPairingRequest.addTransition("EVT_ON_CHARACTERISTIC_CHANGED", this.changedResponseCheck, sendStartEncryption, null, null);
         sendStartEncryption.addTransition("EVT_ON_CHARACTERISTIC_CHANGED", this.changedResponseCheck, sendChallenge, null, null);
         sendChallenge.addTransition("EVT_ON_CHARACTERISTIC_CHANGED", this.changedResponseCheck, endCustomxp, null, null);
         // Only the pairing-request step has a timeout, taken from TimeoutProvider. Its target is
         // the same state, so on expiry the step is entered again and its handler writes a new
         // pairing request.
         sendPairingRequest.setTimeout(null, sendPairingRequest, null, this.timeoutProvider, null, this.stateListener, "TIMEOUT_PAIRING_REQUEST");
         this.stateMachine.start();
      }

      return this.stateMachine;
   }

   private class SendChallengeCallback implements
           EventHandler {
      private SendChallengeCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         Result wres = null;
         // The length test runs only after the argument types match, because of the short-circuit,
         // so the cast only sees a byte array. An empty notification is rejected because dropping
         // its first byte would give a negative array size.
         if (!StateMachine.matchArgs(new Class[]{Characteristic.class, byte[].class, Result.class}, args) || ((byte[])args[1]).length == 0) {
            Object[] error = new Object[]{ResultFactory.failure(45, "EventArgsError OHQCustomPairing.sendChallengeRequest.callback")};
            OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", error);
         } else {
            // Skip the first byte of the notification.
            byte[] _response = (byte[])args[1];
            byte[] response = new byte[_response.length - 1];
            System.arraycopy(_response, 1, response, 0, response.length);
            // The native call returns null on failure, which is reported as code 41.
            byte[] cmd = OHQCustomPairing.this.nativeOmsecGetChallengeReq(OHQCustomPairing.this.nativeHandle, response);
            if (cmd == null) {
               Object[] error = new Object[]{ResultFactory.failure(41, "NativeOmsecGetChallengeReqError OHQCustomPairing.sendChallengeRequest.callback")};
               OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", error);
            } else {
               // The output is one byte longer than the input; for example, a 16-byte native
               // command becomes a 17-byte write with the prefix at index 0.
               byte[] wcmd = new byte[cmd.length + 1];
               wcmd[0] = 112;
               System.arraycopy(cmd, 0, wcmd, 1, cmd.length);
               wres = OHQCustomPairing.this.device.writeCharacteristic(OHQCustomPairing.this.commandCharacteristicUuid, CommandUuids.COMMAND_UUID, wcmd, 0);
               if (!wres.isSuccess()) {
                  // wres is passed directly, so the error event's argument list is that single
                  // Result.
                  OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", wres);
               }

               String exitTag = OHQCustomPairing.this.logTag;
            }
         }
      }
   }

   /**
    * Entered either after the response to a pairing request or directly from the HAS_LTK branch
    * when a key is stored.
    */
   private class SendStartEncryptionCallback implements
           EventHandler {
      private SendStartEncryptionCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         Result wres = null;
         byte[] challenge = null;
         // Notification-shaped arguments: the response minus its first byte becomes the challenge,
         // so a 17-byte notification gives a 16-byte challenge.
         if (StateMachine.matchArgs(new Class[]{Characteristic.class, byte[].class, Result.class}, args)) {
            byte[] _response = (byte[])args[1];
            if (_response.length == 0) {
               Object[] error = new Object[]{ResultFactory.failure(45, "EventArgsError OHQCustomPairing.sendStartEncRequest.callback")};
               OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", error);
               return;
            }
            byte[] response = new byte[_response.length - 1];
            System.arraycopy(_response, 1, response, 0, response.length);
            challenge = response;
         } else if (!StateMachine.matchArgs(new Class[]{NavGraphIds.class}, args)) {
            Object[] error = new Object[]{ResultFactory.failure(45, "EventArgsError OHQCustomPairing.sendStartEncRequest.callback")};
            OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", error);
            return;
         }

         // A null result from the native call is reported as code 40.
         byte[] cmd = OHQCustomPairing.this.nativeOmsecGetStartEncReq(OHQCustomPairing.this.nativeHandle, (byte[])challenge);
         if (cmd == null) {
            Object[] error = new Object[]{ResultFactory.failure(40, "NativeOmsecGetStartEncReqError OHQCustomPairing.sendStartEncRequest.callback")};
            OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", error);
         } else {
            byte[] wcmd = new byte[cmd.length + 1];
            wcmd[0] = 112;
            System.arraycopy(cmd, 0, wcmd, 1, cmd.length);
            wres = OHQCustomPairing.this.device.writeCharacteristic(OHQCustomPairing.this.commandCharacteristicUuid, CommandUuids.COMMAND_UUID, wcmd, 0);
            if (!wres.isSuccess()) {
               OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", wres);
            }

            String exitTag = OHQCustomPairing.this.logTag;
         }
      }
   }

   private class SendPairingRequestCallback implements
           EventHandler {
      private SendPairingRequestCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         Result wres = null;
         // Takes no arguments from the event and builds the first request from the native session
         // alone; a null result is reported as code 39.
         byte[] cmd = OHQCustomPairing.this.nativeOmsecGetPairingReq(OHQCustomPairing.this.nativeHandle);
         if (cmd == null) {
            Object[] error = new Object[]{ResultFactory.failure(39, "NativeOmsecGetPairingReqError OHQCustomPairing.sendPairingRequest.callback")};
            OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", error);
         } else {
            // Commands are written with a leading 0x70 byte.
            byte[] wcmd = new byte[cmd.length + 1];
            wcmd[0] = 112;
            System.arraycopy(cmd, 0, wcmd, 1, cmd.length);
            wres = OHQCustomPairing.this.device.writeCharacteristic(OHQCustomPairing.this.commandCharacteristicUuid, CommandUuids.COMMAND_UUID, wcmd, 0);
            if (!wres.isSuccess()) {
               OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", wres);
            }

            String exitTag = OHQCustomPairing.this.logTag;
         }
      }
   }

   private class EndEncryptionCallback implements EventHandler {
      private EndEncryptionCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         Result presult = ResultFactory.success(0);
         // Handles the last handshake notification; as in the challenge step, empty or wrongly
         // shaped arguments become code 45.
         if (!StateMachine.matchArgs(new Class[]{Characteristic.class, byte[].class, Result.class}, args) || ((byte[])args[1]).length == 0) {
            Object[] error = new Object[]{ResultFactory.failure(45, "EventArgsError OHQCustomPairing.endEncryption.callback")};
            OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", error);
         } else {
            byte[] _response = (byte[])args[1];
            byte[] response = new byte[_response.length - 1];
            System.arraycopy(_response, 1, response, 0, response.length);
            // A null key from the native call is reported as code 42.
            byte[] key = OHQCustomPairing.this.nativeOmsecGetLtk(OHQCustomPairing.this.nativeHandle, response);
            if (key == null) {
               Object[] error = new Object[]{ResultFactory.failure(42, "NativeOmsecGetLtkError OHQCustomPairing.endEncryption.callback")};
               OHQCustomPairing.this.dispatchEventWithListener("EVT_CRYPTO_ERROR", error);
            } else {
               byte[] pltk = null;
               // An empty key leaves ltk as it was, so a key given to the constructor is the one
               // reported.
               if (key.length > 0) {
                  pltk = new byte[key.length];
                  System.arraycopy(key, 0, pltk, 0, pltk.length);
                  OHQCustomPairing.this.ltk = pltk;
               }

               // From here on, encrypt and decrypt use the native session for WL services.
               OHQCustomPairing.this.encryptionEnabled = true;
               String tag = OHQCustomPairing.this.logTag;
               ByteUtils.clear(key);
               // After the callback is detached, later notifications no longer reach the machine,
               // so it stays in ENCRYPTED until CMD_CANCEL_ENCRYPTION.
               OHQCustomPairing.this.device.setCharacteristicCallback((DeviceCallback)null);
               OHQCustomPairing.this.postResult(OHQCustomPairing.this.ltk, presult);
               String exitTag = OHQCustomPairing.this.logTag;
            }
         }
      }
   }

   /**
    * Runs on the notification that NotifySuccessCheck flagged, and turns it into pairingResult
    * before CancelCallback posts it.
    */
   private class SetPairingErrorCallback implements
           EventHandler {
      private SetPairingErrorCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         Result ares = null;
         if (StateMachine.matchArgs(new Class[]{Characteristic.class, byte[].class, Result.class}, args)) {
            byte[] rbuf = (byte[])args[1];
            ares = (Result)args[2];
            // A null result leaves pairingResult as it was.
            if (ares != null) {
               if (ares.isSuccess()) {
                  // For successful notifications, {-1, 5} gives code 48 with
                  // "CustomPairingFault(5)", {-1, 38} gives code 49, and a one-byte {-1} gives
                  // plain code 48.
                  if (rbuf.length < 2) {
                     OHQCustomPairing.this.pairingResult = ResultFactory.failure(48, "CustomPairingFault OHQCustomPairing.setPairingError.callback");
                  } else if (rbuf[1] == 38) {
                     OHQCustomPairing.this.pairingResult = ResultFactory.failure(49, "AlreadyJustWorks OHQCustomPairing.setPairingError.callback");
                  } else {
                     OHQCustomPairing.this.pairingResult = ResultFactory.failure(48, "CustomPairingFault(" + rbuf[1] + ")" + " OHQCustomPairing.setPairingError.callback");
                  }
               } else {
                  // A failed BLE result is reported as it is.
                  OHQCustomPairing.this.pairingResult = ares;
               }
            }

            String exitTag = OHQCustomPairing.this.logTag;
         }
      }
   }

   /**
    * Stores the Result of a write-shaped event (Characteristic, Result); argument lists of any
    * other shape leave pairingResult unchanged.
    */
   private class StoreStatusCallback implements EventHandler {
      private StoreStatusCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         Result presult = null;
         if (StateMachine.matchArgs(new Class[]{Characteristic.class, Result.class}, args)) {
            presult = (Result)args[1];
            if (presult != null) {
               OHQCustomPairing.this.pairingResult = presult;
            }

            String exitTag = OHQCustomPairing.this.logTag;
         }
      }
   }

   private class HasLtkCheck implements
           EventCondition {
      private HasLtkCheck() {
      }

      @Override
      public boolean test(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         // True whenever ltk is non-null, even if the array is empty.
         return OHQCustomPairing.this.ltk != null ? true : false;
      }
   }

   private class NotifySuccessCheck implements
           EventCondition {
      private NotifySuccessCheck() {
      }

      /**
       * Returns true when a notification should abort the handshake. That is either a null or
       * failed result, or a successful notification from the command characteristic whose first
       * byte is -1. A successful {-16, ...} returns false.
       */
      @Override
      public boolean test(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         if (!StateMachine.matchArgs(new Class[]{Characteristic.class, byte[].class, Result.class}, args)) {
            return false;
         } else {
            Characteristic characteristic = (Characteristic)args[0];
            byte[] rbuf = (byte[])args[1];
            Result ares = (Result)args[2];
            boolean result = ares == null || !ares.isSuccess() ? true : false;
            if (!result && characteristic.getUuid().compareToIgnoreCase(CommandUuids.COMMAND_UUID.toString()) == 0 && rbuf.length > 0 && -1 == rbuf[0]) {
               result = true;
               String matchTag = OHQCustomPairing.this.logTag;
            }

            String exitTag = OHQCustomPairing.this.logTag;
            return result;
         }
      }
   }

   private class ChangedResponseCheck implements
           EventCondition {
      private ChangedResponseCheck() {
      }

      /**
       * True only for a successful notification from the command characteristic whose first byte
       * is -16. A different characteristic, empty data or any other leading byte gives false, so
       * the current step keeps waiting.
       */
      @Override
      public boolean test(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         if (!StateMachine.matchArgs(new Class[]{Characteristic.class, byte[].class, Result.class}, args)) {
            return false;
         } else {
            Characteristic characteristic = (Characteristic)args[0];
            byte[] rbuf = (byte[])args[1];
            Result ares = (Result)args[2];
            boolean result = ares != null && ares.isSuccess() ? true : false;
            if (result && (characteristic.getUuid().compareToIgnoreCase(CommandUuids.COMMAND_UUID.toString()) != 0 || rbuf.length == 0 || -16 != rbuf[0])) {
               result = false;
            }

            String exitTag = OHQCustomPairing.this.logTag;
            return result;
         }
      }
   }

   private class WriteSuccessCheck implements
           EventCondition {
      private WriteSuccessCheck() {
      }

      /**
       * True on a failed or null write result, so the group transition fires only for failed
       * writes; successful writes leave the step waiting for its notification.
       */
      @Override
      public boolean test(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         if (!StateMachine.matchArgs(new Class[]{Characteristic.class, Result.class}, args)) {
            return false;
         } else {
            Result result = (Result)args[1];
            boolean wrfail = result == null || !result.isSuccess() ? true : false;
            String exitTag = OHQCustomPairing.this.logTag;
            return wrfail;
         }
      }
   }

   /**
    * Attached as the action of every failure exit: it stops event delivery and posts pairingResult
    * with a null key.
    */
   private class CancelCallback implements
           EventHandler {
      private CancelCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         OHQCustomPairing.this.device.setCharacteristicCallback((DeviceCallback)null);
         OHQCustomPairing.this.postResult((byte[])null, OHQCustomPairing.this.pairingResult);
         String exitTag = OHQCustomPairing.this.logTag;
      }
   }

   private class SetListenerCallback implements
           EventHandler {
      private SetListenerCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         // Stores the listener only when the arguments are exactly one NavGraphIds.
         if (StateMachine.matchArgs(new Class[]{NavGraphIds.class}, args)) {
            OHQCustomPairing.this.listener = (NavGraphIds)args[0];
         }
      }
   }

   private class SelectCharacteristicCallback implements
           EventHandler {
      private SelectCharacteristicCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         ByteUtils.clear(OHQCustomPairing.this.ltk);
         // Opens a native session with the stored key, or with null when there is none; the handle
         // is released when IDLE's handler runs again.
         OHQCustomPairing.this.nativeHandle = OHQCustomPairing.this.nativeOmsecInitialize(OHQCustomPairing.this.ltk);
         Service[] cmdService = OHQCustomPairing.this.device.findServices(new UUID[]{ServiceUuids.WL_SERVICE, ServiceUuids.WL_SERVICE_ALT});
         // Exactly one of the two services must be found. With none or both,
         // commandCharacteristicUuid keeps its earlier value and only a warning is logged.
         if (cmdService != null && cmdService.length == 1) {
            if (cmdService[0].getUuid().compareToIgnoreCase(ServiceUuids.WL_SERVICE.toString()) == 0) {
               OHQCustomPairing.this.commandCharacteristicUuid = ServiceUuids.WL_SERVICE;
            } else {
               OHQCustomPairing.this.commandCharacteristicUuid = ServiceUuids.WL_SERVICE_ALT;
            }
         } else {
            DebugLog.logMessage("[OHQ]", OHQCustomPairing.this.logTag, "selectWLCommandCharacteristic", Level.WARN, "no wl services");
         }

         // Registration comes last, so events reach the machine only after the session and the
         // UUID are set.
         OHQCustomPairing.this.device.setCharacteristicCallback(OHQCustomPairing.this.characteristicCallback);
         String exitTag = OHQCustomPairing.this.logTag;
      }
   }

   private class ResetCallback implements
           EventHandler {
      private ResetCallback() {
      }

      @Override
      public void handle(Object sender, Object... args) {
         String className = OHQCustomPairing.this.logTag;
         Level level = Level.INFO;
         // Resetting here keeps a failure from an earlier handshake from being reported by the
         // next one.
         OHQCustomPairing.this.pairingResult = ResultFactory.success(0);
         if (OHQCustomPairing.this.nativeHandle != 0L) {
            OHQCustomPairing.this.nativeOmsecShutdown(OHQCustomPairing.this.nativeHandle);
            OHQCustomPairing.this.nativeHandle = 0L;
         }

         OHQCustomPairing.this.encryptionEnabled = false;
         String exitTag = OHQCustomPairing.this.logTag;
      }
   }

   static {
      // If loading fails, only a warning is logged, and any later call to a native method throws
      // UnsatisfiedLinkError.
      try {
         System.loadLibrary("nativeOmsec");
      } catch (UnsatisfiedLinkError e) {
         Object[] logArgs = new Object[1];
         Level level = Level.WARN;
         logArgs[0] = "Omsec System.loadLibrary error" + e;
         DebugLog.logWithArgs("[OHQ]", "OHQCustomPairing", level, logArgs);
      }

   }
}
