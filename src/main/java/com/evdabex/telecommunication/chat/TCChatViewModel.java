/*
 * Backs a chat screen: it logs in, joins one conversation, loads its full history, keeps that
 * history current and exposes results and errors as LiveData. login comes first; joinConversation
 * then stores the conversation, starts history paging, attaches the message and custom-event
 * listeners and sends the joined signal. Every send or typing method except sendMessage uses the
 * stored conversation without a check, so it needs a successful join first. All updates use
 * postValue, so they arrive on the main thread, and several posts made before it runs collapse to
 * the last value.
 */
package com.evdabex.telecommunication.chat;


import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obrenor.client.NexmoAttachmentEvent;
import com.obrenor.client.NexmoConversation;
import com.obrenor.client.NexmoCustomEvent;
import com.obrenor.client.NexmoDeletedEvent;
import com.obrenor.client.NexmoDeliveredEvent;
import com.obrenor.client.NexmoEvent;
import com.obrenor.client.NexmoSeenEvent;
import com.obrenor.client.NexmoTextEvent;
import com.obrenor.client.NexmoClient;
import com.obrenor.client.NexmoCustomEventListener;
import com.obrenor.client.NexmoEventPage;
import com.obrenor.client.NexmoMessageListener;
import com.obrenor.client.NexmoPageOrder;

import nexmo.Callback2;
import nexmo.NexmoApiError;
import nexmo.SessionListener;

import session.SessionState;

import java.util.ArrayList;
import java.util.HashMap;

public class TCChatViewModel extends ViewModel {

    private NexmoClient client = NexmoClient.getInstance();
    private NexmoConversation conversation;
    private ArrayList<NexmoEvent> events = new ArrayList<>();

    /**
     * Each private MutableLiveData is written only in this class and is exposed through a public
     * read-only LiveData field that views observe.
     */
    private MutableLiveData<SessionState> stateData = new MutableLiveData<>();
    public LiveData<SessionState> state = stateData;

    private MutableLiveData<ArrayList<NexmoEvent>> eventsData = new MutableLiveData<>();
    public LiveData<ArrayList<NexmoEvent>> eventsLive = eventsData;

    private MutableLiveData<NexmoCustomEvent> doctorLeftData = new MutableLiveData<>();
    public LiveData<NexmoCustomEvent> doctorLeft = doctorLeftData;

    private MutableLiveData<NexmoCustomEvent> typingData = new MutableLiveData<>();
    public LiveData<NexmoCustomEvent> typing = typingData;

    private MutableLiveData<NexmoCustomEvent> keepAliveData = new MutableLiveData<>();
    public LiveData<NexmoCustomEvent> doctorKeepAlive = keepAliveData;

    private MutableLiveData<String> errorData = new MutableLiveData<>();
    public LiveData<String> error = errorData;

    /**
     * These literals are final with constant initializers, which makes them constant expressions
     * that the switch in customEventListener can use as case labels.
     */
    private final String patientLeftSignal = "patient_left";
    private final String patientJoinedSignal = "patient_joined";
    private final String doctorLeftSignal = "doctor_left";
    private final String doctorStartTypingSignal = "doctor_start_typing";
    private final String doctorStopTypingSignal = "doctor_stop_typing";
    private final String patientKeepAliveSignal = "patient_keep_alive";
    private final String doctorKeepAliveSignal = "doctor_keep_alive";

    // Collects every page of the history, then publishes the whole list
    private Callback2<NexmoEventPage> historyCallback = new Callback2<NexmoEventPage>() {
        @Override
        public void onError(NexmoApiError apiError) {
            // An error on a later page stops paging; pages already appended stay in the list, but
            // this callback does not post them.
            errorData.postValue(apiError.getMessage());
        }

        @Override
        public void onSuccess(NexmoEventPage events) {
            // A null page ends paging without posting anything.
            if (events != null) {
                // Each page's events are appended to the shared list, and the callback passes
                // itself to fetchNextPage until a page reports no next page. For example, 250
                // events at a page size of 100 arrive as 100, 100 and 50, and the list is posted
                // once, after the third page.
                TCChatViewModel.this.events.addAll(events.getPage().getData());
                if (events.hasNextPage()) {
                    events.fetchNextPage(historyCallback);
                }
                else {
                    eventsData.postValue(TCChatViewModel.this.events);
                }
            }
        }
    };

    /**
     * Only text events change the list; delivered, seen, deleted and attachment events are
     * ignored.
     */
    private NexmoMessageListener messageListener = new NexmoMessageListener() {
        @Override
        public void onDelivered(NexmoDeliveredEvent event) {

        }

        @Override
        public void onAttachment(NexmoAttachmentEvent event) {

        }

        @Override
        public void onDeleted(NexmoDeletedEvent event) {

        }

        @Override
        public void onText(NexmoTextEvent event) {
            addTextEvent(event);
        }

        @Override
        public void onSeen(NexmoSeenEvent event) {

        }
    };


    private NexmoCustomEventListener customEventListener = new NexmoCustomEventListener() {
        @Override
        public void onEvent(NexmoCustomEvent event) {
            // Only the doctor signal types are routed, and any other type, including the patient
            // signals this class sends, is dropped. Start and stop typing share one LiveData, so
            // observers read getCustomType to tell them apart.
            switch (event.getCustomType()) {
                case doctorLeftSignal:
                    doctorLeftData.postValue(event);
                    break;
                case doctorStartTypingSignal:
                case doctorStopTypingSignal:
                    typingData.postValue(event);
                    break;
                case doctorKeepAliveSignal:
                    keepAliveData.postValue(event);
                    break;
                    default:
                        break;
            }
        }
    };

    public TCChatViewModel() {}

    private void loadHistory(NexmoConversation conversation) {
        // Each load starts a fresh list, so joining again does not mix histories, while lists
        // posted earlier keep their contents.
        events = new ArrayList<>();
        // first page of 100 events, oldest first
        conversation.getEvents(100, NexmoPageOrder.NexmoMPageOrderAsc, null, historyCallback);
    }

    private void addTextEvent(NexmoTextEvent event) {
        // Appends to the same list that history paging fills, so a text event that arrives
        // before history is published is kept when the history list is posted.
        ArrayList<NexmoEvent> events = this.events;
        if (events == null) {
            events = new ArrayList<>();
        }
        // The same list object is posted again after being changed, so observers receive the
        // instance they already hold with one more item.
        events.add(event);
        eventsData.postValue(events);
    }

    public void joinConversation(String conversationId) {
        client.getConversation(conversationId, new Callback2<NexmoConversation>() {
            @Override
            public void onError(NexmoApiError apiError) {
                errorData.postValue(apiError.getMessage());
            }

            @Override
            public void onSuccess(NexmoConversation result) {
                // The field is assigned before the null check, so a null result also replaces any
                // earlier conversation.
                conversation = result;
                if (conversation != null) {
                    // History is requested before the listeners are attached, and
                    // sendPatientJoined runs last because it reads the conversation field set just
                    // above.
                    loadHistory(conversation);
                    conversation.addMessageEventListener(messageListener);
                    conversation.addCustomEventListener(customEventListener);
                    sendPatientJoined();
                }
            }
        });
    }

    public void login(String authToken) {
        client.login(authToken);
        // Each call registers a new connection listener, and every state change is wrapped in a
        // SessionState and posted to state.
        client.setConnectionListener(new SessionListener() {
            @Override
            public void dispatch(SessionListener.ConnectionState state, SessionListener.SessionEvent event) {
                SessionState sessionState = new SessionState(state, event);
                stateData.postValue(sessionState);
            }
        });
    }

    public void sendLeftSignal() {
        // Logout happens only after the left signal is accepted; on failure the client stays
        // logged in and the error is posted.
        conversation.sendCustomEvent(patientLeftSignal, new HashMap<>(), new Callback2<Void>() {
            @Override
            public void onError(NexmoApiError apiError) {
                errorData.postValue(apiError.getMessage());
            }

            @Override
            public void onSuccess(Void result) {
                client.logout();
            }
        });
    }

    public void sendMessage(String msg) {
        // Returns silently when not joined. Send failures are published to error.
        if (conversation == null) return;
        // This is the same stopTyping call that stopTyping makes, done before every message.
        conversation.stopTyping();
        // Success changes nothing here, since the message list grows only through onText.
        conversation.sendText(msg, new Callback2<Void>() {
            @Override
            public void onError(NexmoApiError apiError) {
                errorData.postValue(apiError.getMessage());
            }

            @Override
            public void onSuccess(Void result) {

            }
        });
    }

    public void shutdown() {
        // Stops further message and signal updates from this conversation, while the conversation
        // itself stays stored.
        conversation.removeAllListeners();
    }

    public void startTyping() {
        conversation.startTyping();
    }

    public void stopTyping() {
        conversation.stopTyping();
    }

    public void sendKeepAlive() {
        conversation.sendCustomEvent(patientKeepAliveSignal, new HashMap<>(), new Callback2<Void>() {
            @Override
            public void onError(NexmoApiError apiError) { errorData.postValue(apiError.getMessage()); }

            @Override
            public void onSuccess(Void result) {

            }
        });
    }

    public void sendPatientJoined() {
        conversation.sendCustomEvent(patientJoinedSignal, new HashMap<>(), new Callback2<Void>() {
            @Override
            public void onError(NexmoApiError apiError) {
                errorData.postValue(apiError.getMessage());
            }

            @Override
            public void onSuccess(Void result) {

            }
        });
    }

}
