package com.evdabex.telecommunication.chat;

import U7.g_2;
import U7.u_2;
import U7.v_2;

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
import com.obrenor.client.b_2;
import com.obrenor.client.l_2;

import session.SessionState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one chat conversation for the UI and publishes its state, history, signals and errors
 * through the LiveData fields below.
 */
public class TCChatViewModel extends ViewModel {

    private b_2 client = b_2.n();
    private NexmoConversation conversation;
    /**
     * Replaced by loadHistory before each join. After history is published, eventsData holds this
     * same list instance, so addTextEvent appends to it directly.
     */
    private ArrayList<NexmoEvent> events = new ArrayList<>();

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
     * These must stay final with literal values. That makes them compile-time constants, which the
     * switch in customEventListener needs as case labels.
     */
    private final String patientLeftSignal = "patient_left";
    private final String patientJoinedSignal = "patient_joined";
    private final String doctorLeftSignal = "doctor_left";
    private final String doctorStartTypingSignal = "doctor_start_typing";
    private final String doctorStopTypingSignal = "doctor_stop_typing";
    private final String patientKeepAliveSignal = "patient_keep_alive";
    private final String doctorKeepAliveSignal = "doctor_keep_alive";

    // Collects every page of the history, then publishes the whole list
    private V7.c_2<l_2> historyCallback = new V7.c_2<l_2>() {
        @Override
        public void a(V7.a_2 apiError) {
            errorData.m(apiError.b());
        }

        @Override
        public void onSuccess(l_2 events) {
            if (events != null) {
                TCChatViewModel.this.events.addAll(events.c().c());
                if (events.d()) {
                    // Passes this same callback again, so addAll keeps accumulating into the
                    // events field until d() returns false.
                    events.g(historyCallback);
                }
                else {
                    // Publishes the field itself, not a copy, and only after the last page has
                    // been added.
                    eventsData.m(TCChatViewModel.this.events);
                }
            }
        }
    };

    private u_2 messageListener = new u_2() {
        @Override
        public void a(NexmoDeliveredEvent event) {

        }

        @Override
        public void b(NexmoAttachmentEvent event) {

        }

        @Override
        public void c(NexmoDeletedEvent event) {

        }

        @Override
        public void d(NexmoTextEvent event) {
            addTextEvent(event);
        }

        @Override
        public void e(NexmoSeenEvent event) {

        }
    };


    private g_2 customEventListener = new g_2() {
        @Override
        public void a(NexmoCustomEvent event) {
            // Start and stop typing share typingData, so observers must inspect the event to tell
            // them apart. Any other signal is dropped, including the patient signals.
            switch (event.i()) {
                case doctorLeftSignal:
                    doctorLeftData.m(event);
                    break;
                case doctorStartTypingSignal:
                case doctorStopTypingSignal:
                    typingData.m(event);
                    break;
                case doctorKeepAliveSignal:
                    keepAliveData.m(event);
                    break;
                    default:
                        break;
            }
        }
    };

    public TCChatViewModel() {}

    private void loadHistory(NexmoConversation conversation) {
        // A fresh list keeps a second join from appending onto the previous history.
        events = new ArrayList<>();
        // first page of 100 events, oldest first
        conversation.J(100, v_2.NexmoMPageOrderAsc, null, historyCallback);
    }

    private void addTextEvent(NexmoTextEvent event) {
        // If a text event arrives before history is published, this starts its own list. The
        // history list replaces it once paging finishes.
        ArrayList<NexmoEvent> events = eventsData.getValue();
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(event);
        eventsData.m(events);
    }

    public void joinConversation(String conversationId) {
        client.o(conversationId, new V7.c_2<NexmoConversation>() {
            @Override
            public void a(V7.a_2 apiError) {
                errorData.m(apiError.b());
            }

            @Override
            public void onSuccess(NexmoConversation result) {
                conversation = result;
                // sendPatientJoined needs a non-null conversation, so it is only called inside
                // this check.
                if (conversation != null) {
                    loadHistory(conversation);
                    conversation.x(messageListener);
                    conversation.u(customEventListener);
                    sendPatientJoined();
                }
            }
        });
    }

    public void login(String authToken) {
        // Each state callback is wrapped in a new SessionState and published. Nothing is filtered.
        client.u(authToken);
        client.y(new V7.b_2() {
            @Override
            public void a(V7.b_2.b_3 state, V7.b_2.c_2 event) {
                SessionState sessionState = new SessionState(state, event);
                stateData.m(sessionState);
            }
        });
    }

    public void sendLeftSignal() {
        // Requires a joined conversation, because conversation is null until joinConversation
        // succeeds. The same applies to shutdown, stopTyping, sendKeepAlive and sendPatientJoined.
        conversation.O(patientLeftSignal, new HashMap<>(), new V7.c_2<Void>() {
            @Override
            public void a(V7.a_2 apiError) {
                errorData.m(apiError.b());
            }

            @Override
            public void onSuccess(Void result) {
                client.v();
            }
        });
    }

    public void sendMessage(String msg) {
        // Returns silently when not joined. Send failures are not published to error.
        if (conversation == null) return;
        // This is the same T() call that stopTyping makes, done before every message.
        conversation.T();
        conversation.Q(msg, new V7.c_2<Void>() {
            @Override
            public void a(V7.a_2 apiError) {

            }

            @Override
            public void onSuccess(Void result) {

            }
        });
    }

    public void shutdown() {
        conversation.R();
    }

    public void stopTyping() {
        conversation.T();
    }

    public void sendKeepAlive() {
        conversation.O(patientKeepAliveSignal, new HashMap<>(), new V7.c_2<Void>() {
            @Override
            public void a(V7.a_2 apiError) { errorData.m(apiError.b()); }

            @Override
            public void onSuccess(Void result) {

            }
        });
    }

    public void sendPatientJoined() {
        conversation.O(patientJoinedSignal, new HashMap<>(), new V7.c_2<Void>() {
            @Override
            public void a(V7.a_2 apiError) {
                errorData.m(apiError.b());
            }

            @Override
            public void onSuccess(Void result) {

            }
        });
    }

}
