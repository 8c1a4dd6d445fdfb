/*
 * Connects the telecommunication module to the appointment backend. The constructor registers the
 * instance as the SessionRegistry signal callback. startConnection reads the channel type and
 * appointment id from the extras, picks the chat or audio/video path, and calls the matching
 * CallRepository method while a loading dialog is shown. On success it passes a
 * TeleCommConnectionRequest to the ConnectCallback; on failure it shows an ErrorDialogHandler
 * chosen by exception type. The remaining callbacks send connection info to the backend, store the
 * call-in-progress flag and forward signals to the event tracker, each using the current session
 * from AppointmentManager.
 */
package app.attrs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import app.api.AppointmentApi;
import app.api.ChatSessionCallback;
import app.api.CommunicationApi;
import app.api.GenericCallback;
import app.appointment.api.AppointmentApiClient;
import app.appointment.api.CallRepository;
import app.appointment.api.ServiceAccessor;

import com.evdabex.telecommunication.ConnectCallback;
import com.evdabex.telecommunication.ConsultationListener;
import com.evdabex.telecommunication.SessionRegistry;
import com.evdabex.telecommunication.SignalCallback;
import com.evdabex.telecommunication.model.TeleCommConnectionRequest;
import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.TKPushNotificationManagerActivity;
import com.evdabex.telekardia.TKWaitingRoomActivity;
import com.evdabex.telekardia.models.network.CommunicationChatSessionResult;
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo;
import com.evdabex.telekardia.utils.ApiErrorException;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.EncryptedPreferences;
import com.evdabex.telekardia.utils.ErrorDialogHandler;
import com.evdabex.telekardia.utils.EventTracker;

import timber.log.Timber;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import retrofit2.HttpException;

public class TeleCallSessionHandler implements ConsultationListener, SignalCallback {

  /**
   * Created eagerly during class initialization, so the signal callback is registered on the first
   * use of the class, for example through getInstance.
   */
  private static final TeleCallSessionHandler instance = new TeleCallSessionHandler();

  public TeleCallSessionHandler() {
    // Registration happens in the constructor, so any instance built directly with new also passes
    // itself to setSignalCallback.
    SessionRegistry.setSignalCallback(this);
  }

  /**
   * Maps failures to dialogs: an HttpException of any status (400 and 500 alike) or an
   * unrecognised throwable gives a generic EXCEPTION dialog with an empty message. An unknown host
   * or socket timeout gives HTTP_NO_CONNECTION_EXIT, and an ApiErrorException gives CUSTOM_ERROR
   * carrying its message.
   */
  private void handleCallError(Throwable t, Context context) {
    ErrorDialogHandler errorHandler = null;
    if (t instanceof HttpException) {
      int code = ((HttpException) t).code();
      if (code == 400) {
        errorHandler = new ErrorDialogHandler(ErrorDialogHandler.ErrorType.EXCEPTION, "");
      } else {
        errorHandler = new ErrorDialogHandler(ErrorDialogHandler.ErrorType.EXCEPTION, "");
      }
    } else if (t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
      errorHandler = new ErrorDialogHandler(ErrorDialogHandler.ErrorType.HTTP_NO_CONNECTION_EXIT, "");
    } else {
      if (t instanceof ApiErrorException) {
        errorHandler = new ErrorDialogHandler(ErrorDialogHandler.ErrorType.CUSTOM_ERROR, t.getMessage());
      } else {
        errorHandler = new ErrorDialogHandler(ErrorDialogHandler.ErrorType.EXCEPTION, "");
      }
    }
    errorHandler.show(context);
  }

  public static TeleCallSessionHandler getInstance() {
    return instance;
  }

  @Override
  public void onConnectionInfo(HashMap<String, String> value) {
    SessionInfo sessionInfo = AppointmentManager.getInstance().getSession();
    AppointmentApi consultService = new ServiceAccessor(sessionInfo).getConsultService();
    AppointmentApiClient apiClient = new AppointmentApiClient(consultService);
    // The appointment id arrives under the same extras key that startConnection reads.
    String appointmentId = value.get("arg_tele_connect_information_appointment_id");
    Timber.d("onSessionConnected %s", appointmentId);
    // Without an appointment id, no backend request is sent.
    if (appointmentId == null) return;
    // The returned result is only logged, and the error callback does nothing.
    apiClient.getDefaultResult(
        sessionInfo.getAccessToken(),
        appointmentId,
        new GenericCallback<TeleKardiaApiDefaultResultInfo>() {
          @Override
          public void onSuccess(TeleKardiaApiDefaultResultInfo result) {
            Timber.d("onSessionConnected %s", result.getResult());
          }
          @Override
          public void onError(Throwable error) {
          }
        });
  }

  @Override
  public void onStateChanged(boolean state) {
    // Stores the in-progress state reported by the consultation module in encrypted preferences.
    EncryptedPreferences.setAvcInProgress(state);
  }

  @Override
  public void onSignal(String s, HashMap<String, Object> value) {
    // The signal name becomes the tracked event name, and its map becomes the event attributes.
    EventTracker.trackEvent(s, value);
  }

  @Override
  public void startConnection(
      Context context,
      HashMap<String, String> extras,
      ConnectCallback connectCallback) {
    AppUtils.CommunicationType communicationType = null;
    String communicationTypeStr = extras.get("arg_tele_connect_information_channel_type");
    String appointmentId = extras.get("arg_tele_connect_information_appointment_id");

    // The channel type is sent as a numeric string; a non-numeric value makes parseInt throw here,
    // and it is not caught. If the type is absent, communicationType stays null and nothing
    // starts.
    if (communicationTypeStr != null) {
      communicationType = AppUtils.CommunicationType.fromId(Integer.parseInt(communicationTypeStr));
    }
    if (communicationType != null && appointmentId != null) {
      // Types not handled by the cases below start nothing and leave the connect callback
      // uncalled.
      switch (communicationType) {
        case CHAT:
          startChatCall(appointmentId, context, connectCallback);
          break;
        case AUDIO:
        case VIDEO:
          startAudioVideoCall(appointmentId, context, connectCallback);
          break;
      }
    }
  }

  public void startAudioVideoCall(String appointmentId, Context context, ConnectCallback connectCallback) {
    SessionInfo session = AppointmentManager.getInstance().getSession();
    CommunicationApi communicationService = new ServiceAccessor(session).getCommunicationService();
    CallRepository repository = new CallRepository(communicationService);
    // The context must be an Activity, or this cast throws before any dialog or request is made.
    AlertDialog dialog = AppUtils.createLoadingDialog(((Activity) context), context.getResources().getString(StringResIds.stringIdLowerD4));
    dialog.show();
    // The audio/video path joins an existing session, while the chat path below creates one.
    repository.joinChatSession(session.getAccessToken(), appointmentId, new ChatSessionCallback() {
      @Override
      public void onError(Throwable error) {
        if (dialog.isShowing()) dialog.dismiss();
        handleCallError(error, context);
      }

      @Override
      public void onChatSession(CommunicationChatSessionResult value) {
        if (dialog.isShowing()) dialog.dismiss();
        // A null result is treated as a generic failure and shows an EXCEPTION dialog instead of
        // calling the connect callback.
        if (value != null) {
          CommunicationChatSessionResult.CommunicationChatSessionResponse response = value.getResponse();
          // The request's readers take its first value as the participant's token, then the
          // video project's key and the session (ConsultationActivity, TCChatActivity).
          TeleCommConnectionRequest connectionRequest =
              new TeleCommConnectionRequest(response.getTokenId(), response.getApiKey(), response.getSessionId());
          // The third argument to onCompletion is true when the call was started from the waiting
          // room or the push-notification activity.
          boolean fromWaitingRoom = context instanceof TKWaitingRoomActivity;
          boolean fromPushNotification = context instanceof TKPushNotificationManagerActivity;
          connectCallback.onCompletion(context, connectionRequest, fromWaitingRoom || fromPushNotification);
        } else {
          if (dialog.isShowing()) dialog.dismiss();
          ErrorDialogHandler handler = new ErrorDialogHandler(ErrorDialogHandler.ErrorType.EXCEPTION, "");
          handler.show(context);
        }
      }
    });
  }

  public void startChatCall(String appointmentId, Context context, ConnectCallback connectCallback) {
    SessionInfo session = AppointmentManager.getInstance().getSession();
    CommunicationApi communicationService = new ServiceAccessor(session).getCommunicationService();
    CallRepository repository = new CallRepository(communicationService);
    AlertDialog dialog = AppUtils.createLoadingDialog(((Activity) context), context.getResources().getString(StringResIds.stringIdLowerD4));
    dialog.show();
    repository.createChatSession(
        session.getAccessToken(), appointmentId, new ChatSessionCallback() {
          @Override
          public void onChatSession(CommunicationChatSessionResult value) {
            if (dialog.isShowing()) dialog.dismiss();
            if (value != null) {
              CommunicationChatSessionResult.CommunicationChatSessionResponse response = value.getResponse();
              // Unlike the audio/video request, the chat request also carries the conversation id
              // as a fourth value.
              TeleCommConnectionRequest connectionRequest =
                  new TeleCommConnectionRequest(
                      response.getTokenId(),
                      response.getApiKey(),
                      response.getSessionId(),
                      response.getConversationId());
              boolean fromWaitingRoom = context instanceof TKWaitingRoomActivity;
              boolean fromPush = context instanceof TKPushNotificationManagerActivity;
              connectCallback.onCompletion(context, connectionRequest, fromWaitingRoom || fromPush);
            } else {
              if (dialog.isShowing()) dialog.dismiss();
              ErrorDialogHandler handler = new ErrorDialogHandler(ErrorDialogHandler.ErrorType.EXCEPTION, "");
              handler.show(context);
            }
          }

          @Override
          public void onError(Throwable error) {
            // The loading dialog is closed before the error dialog appears, so the two never show
            // together.
            if (dialog.isShowing()) dialog.dismiss();
            handleCallError(error, context);
          }
        });
  }
}
