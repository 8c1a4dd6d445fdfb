/*
 * Runs a text-chat consultation through a view model that logs in, joins a conversation and
 * exposes LiveData for state, events, typing, partner-left and keep-alive signals. onCreate
 * registers observers for these and calls createSession, which logs in with the request's API key
 * and registers a TeleCommChatSession. Once the state is CONNECTED, the conversation is joined and
 * the timers start. Each event emission rebuilds the events list that is shared with
 * MessageAdapter. Three Handler timers run side by side: a keep-alive every 25 s, an idle timeout
 * of 60 s that is reset by incoming activity, and a typing timeout of 10 s. Partner-left,
 * disconnect and idle timeout all end through endConsultation.
 */
package com.evdabex.telecommunication.chat;

import nexmo.SessionListener;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import session.SessionState;
import app.telecom.TelecomUtils;

import com.evdabex.telecommunication.ConsultationBaseActivity;
import com.evdabex.telecommunication.LayoutIds;
import com.evdabex.telecommunication.SessionRegistry;
import com.evdabex.telecommunication.StringIds;
import com.evdabex.telecommunication.ViewIds;
import com.evdabex.telecommunication.model.TeleCommBaseSession;
import com.evdabex.telecommunication.model.TeleCommChatSession;
import com.google.android.material.textfield.TextInputLayout;
import com.obrenor.client.NexmoCustomEvent;
import com.obrenor.client.NexmoEvent;
import com.obrenor.client.NexmoMemberEvent;
import com.obrenor.client.NexmoTextEvent;
import com.obrenor.client.MemberState;
import com.obrenor.client.NexmoClient;

import java.util.ArrayList;

public class TCChatActivity extends ConsultationBaseActivity implements MessageAdapter.LabelProvider {

    EditText messageInput;
    Button sendButton;
    TextView typingView;
    TextView subtitleView;
    TextView errorText;
    RecyclerView messageList;
    TextInputLayout inputLayout;
    private View errorContainer;
    private MessageAdapter adapter;
    /**
     * The same list object is passed to MessageAdapter in onCreate, so clearing and refilling it
     * here is what the adapter displays after each notify.
     */
    private ArrayList<NexmoEvent> events = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private TCChatViewModel viewModel;
    private boolean focused = false;
    private String partnerFirstName;
    /**
     * Set once the partner has left or the idle timeout has finished the session. It stops a later
     * DISCONNECTED event from ending the consultation a second time.
     */
    private boolean finished = false;
    private TeleCommChatSession chatSession;
    /**
     * On CONNECTED with a blank conversation id, the connection is retried. Otherwise the elapsed
     * timer starts from now, with a delay of 0 so it runs on the next loop pass, and the
     * conversation is joined. On DISCONNECTED, NETWORK_ERROR only shows the offline dialog and
     * leaves the timers running, UNKNOWN is ignored, and any other event cancels the timers and
     * ends the consultation with a dialog.
     */
    private Observer<SessionState> connectionObserver = new Observer<SessionState>() {
        @Override
        public void onChanged(SessionState connectionInfo) {
            if (connectionInfo.getConnectionState() == SessionListener.ConnectionState.CONNECTED) {
                String token = connectionRequest.getConversationId();
                if (token == null || token.trim().isEmpty()) {
                    retryConnection();
                } else {
                    startTime = System.currentTimeMillis();
                    handler.postDelayed(timerRunnable, 0);
                    viewModel.joinConversation(token);
                    startTimers();
                }
            } else if (connectionInfo.getConnectionState() == SessionListener.ConnectionState.DISCONNECTED) {
                if (connectionInfo.getSessionEvent() == SessionListener.SessionEvent.NETWORK_ERROR) {
                    showOfflineErrorDialog();
                } else if (connectionInfo.getSessionEvent() != SessionListener.SessionEvent.UNKNOWN) {
                    cancelTimers();
                    if (!finished) {
                        endConsultation(true);
                    }
                }
            }
        }
    };
    private Observer<ArrayList<NexmoEvent>> eventsObserver = new Observer<ArrayList<NexmoEvent>>() {
        @Override
        public void onChanged(ArrayList<NexmoEvent> nexmoEvents) {
            // Any event emission counts as partner activity and pushes the idle timeout back to a
            // full 60 s.
            resetIdleTimer();
            // Each emission replaces the shown list entirely with the filtered contents of the new
            // one.
            events.clear();
            dismissConnectingDialog();
            typingView.setText("");
            for (NexmoEvent nexmoEvent : nexmoEvents) {
                // Only text events with a sender, and member events with a member in
                // the JOINED state, are shown. All other events are dropped.
                if (nexmoEvent instanceof NexmoTextEvent) {
                    if (nexmoEvent.getFromMember() != null) {
                        events.add(nexmoEvent);
                        // adapter is null until onCreate builds it. Events are still added to the
                        // list but not announced.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            layoutManager.smoothScrollToPosition(messageList, null, adapter.getItemCount());
                            NexmoTextEvent textEvent = (NexmoTextEvent) nexmoEvent;
                            if (textEvent.getFromMember() != null) {
                                // Marks each shown text event as seen with our own member id and
                                // the current time, and this runs again on every emission.
                                textEvent.markSeen(nexmoEvent.getConversation().getMyMember().getMemberId(), TelecomUtils.currentTimestamp());
                            }
                        }
                    }
                } else if (nexmoEvent instanceof NexmoMemberEvent) {
                    NexmoMemberEvent memberEvent = (NexmoMemberEvent) nexmoEvent;
                    if (memberEvent.getMember() != null && memberEvent.getState() == MemberState.JOINED) {
                        events.add(nexmoEvent);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            layoutManager.smoothScrollToPosition(messageList, null, adapter.getItemCount());
                        }
                    }
                }
            }
        }
    };
    /**
     * Sets finished before ending, so the DISCONNECTED that may follow does not end the
     * consultation again.
     */
    private Observer<NexmoCustomEvent> endedObserver = new Observer<NexmoCustomEvent>() {
        @Override
        public void onChanged(NexmoCustomEvent nexmoCustomEvent) {
            cancelTimers();
            finished = true;
            endConsultation(true);
        }
    };
    private Observer<NexmoCustomEvent> typingObserver = new Observer<NexmoCustomEvent>() {
        @Override
        public void onChanged(NexmoCustomEvent nexmoCustomEvent) {
            resetIdleTimer();
            // Only the custom type doctor_start_typing shows the typing note with the partner's
            // first name. Any other typing signal clears the note.
            if (nexmoCustomEvent.getCustomType().equals("doctor_start_typing")) {
                String stringTyping = getString(StringIds.strCallWaitingNote, partnerFirstName);
                typingView.setText(stringTyping);
            } else {
                typingView.setText("");
            }
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                startTyping();
            } else {
                stopTyping();
            }
        }
    };

    /**
     * The dialog depends on networkLost: our own network issue, or otherwise the partner's. Timers
     * are cancelled and finished is set.
     */
    private void finishSession() {
        if (networkLost) {
            showMyTechIssueDialog();
        } else {
            showPartnerTechIssueDialog();
        }
        cancelTimers();
        finished = true;

    }

    // Sending Keep Alive
    private final Handler keepAliveHandler = new Handler();
    /**
     * Reposts itself every 25000 ms until cancelKeepAlive removes it.
     */
    private final Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            sendKeepAlive();
            keepAliveHandler.postDelayed(this, 25000);
        }
    };

    // Idle timeout
    private final Observer<NexmoCustomEvent> idleObserver = new Observer<NexmoCustomEvent>() {
        @Override
        public void onChanged(NexmoCustomEvent nexmoCustomEvent) {
            resetIdleTimer();
        }
    };
    private final Handler idleHandler = new Handler();
    /**
     * Runs after 60 s with no activity. It ends without the session-ended dialog and then shows
     * one of the technical-issue dialogs.
     */
    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            endConsultation(false);
            finishSession();
        }
    };

    final Handler typingHandler = new Handler();
    /**
     * Stops typing 10 s after the last startTyping, even if the field keeps focus.
     */
    final Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            stopTyping();
        }
    };

    private void sendKeepAlive() {
        viewModel.sendKeepAlive();
    }

    private void sendMessage(String text) {
        viewModel.sendMessage(text);
        // Restarting the keep-alive after a send delays the next ping to 25 s after this message.
        startKeepAlive();
    }

    /**
     * Called on every keystroke that leaves text in the field, so each keystroke restarts the 10 s
     * typing timeout and the keep-alive.
     */
    private void startTyping() {
        viewModel.startTyping();
        startKeepAlive();
        focused = true;
        startTypingTimeout();
    }

    /**
     * The stop runs 500 ms later through a separate runnable. cancelTypingTimeout removes only
     * typingRunnable, so this post is cleared only in onDestroy.
     */
    private void stopTyping() {
        Handler handler = typingHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focused = false;
                viewModel.stopTyping();
                startKeepAlive();
                // Cancel pending
                cancelTypingTimeout();
            }
        }, 500);
    }

    /**
     * Removing and then posting keeps at most one idle run pending. For example, activity at 0 s
     * and at 40 s makes it fire at 100 s.
     */
    private void resetIdleTimer() {
        cancelIdleTimer();
        idleHandler.postDelayed(idleRunnable, 60000);
    }

    /**
     * The first ping goes out 25 s after the most recent start, and then every 25 s.
     */
    private void startKeepAlive() {
        cancelKeepAlive();
        keepAliveHandler.postDelayed(keepAliveRunnable, 25000);
    }

    private void startTimers() {
        startKeepAlive();
        resetIdleTimer();
    }

    private void startTypingTimeout() {
        cancelTypingTimeout();
        typingHandler.postDelayed(typingRunnable, 10000);
    }

    private void cancelIdleTimer() {
        idleHandler.removeCallbacks(idleRunnable);
    }

    private void cancelKeepAlive() {
        keepAliveHandler.removeCallbacks(keepAliveRunnable);
    }

    private void cancelTimers() {
        cancelKeepAlive();
        cancelIdleTimer();
    }

    private void cancelTypingTimeout() {
        typingHandler.removeCallbacks(typingRunnable);
    }

    /**
     * Shows the elapsed consultation time in errorText and makes its container visible.
     */
    @Override
    protected void updateElapsedTime(String elapsed) {
        super.updateElapsedTime(elapsed);
        errorText.setText(elapsed);
        errorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Stops typing, unregisters the chat session and signals that we left before the optional
     * dialog. setSession(null) goes through the override below, which reads chatSession and not
     * its argument.
     */
    @Override
    protected void endConsultation(boolean showDialog) {
        viewModel.stopTyping();
        SessionRegistry.setChatSession(null);
        viewModel.sendLeftSignal();
        if (showDialog) {
            showSessionEndedDialog();
        }
        setSession(null);
    }

    /**
     * When nothing has focus, a new unattached View stands in. Its window token is null.
     */
    public void hideKeyboard() {
        InputMethodManager imm = ContextCompat.getSystemService(this, InputMethodManager.class);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Back is swallowed. Leaving goes through the end dialog or one of the end paths.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutConsultation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        // On resume, the partner's first name is not read from the intent. setSession copies it
        // from chatSession instead.
        resumeRequest = intent.getBooleanExtra("arg_tele_connect_communication_resume_request", false);
        if (!resumeRequest) {
            partnerFirstName = intent.getStringExtra("arg_tele_connect_session_chat_partner_first_name");
        }
        // The client is initialized before the view model is created and before createSession
        // triggers login.
        NexmoClient.NexmoClientInitializer manager = new NexmoClient.NexmoClientInitializer();
        manager.initialize(this);
        messageInput = findViewById(ViewIds.idMuteButton);
        sendButton = findViewById(ViewIds.idToolbar);
        typingView = findViewById(ViewIds.idAvatarView);
        subtitleView = findViewById(ViewIds.idImageView);
        messageList = findViewById(ViewIds.idDialogTitle);
        inputLayout = findViewById(ViewIds.idFooterText);
        errorText = findViewById(ViewIds.idPositiveButton);
        errorContainer = findViewById(ViewIds.idChatButton);
        // The observers are bound to this activity's lifecycle and receive updates only while it
        // is active.
        viewModel = new ViewModelProvider(this).get(TCChatViewModel.class);
        viewModel.state.observe(this, connectionObserver);
        viewModel.eventsLive.observe(this, eventsObserver);
        viewModel.doctorLeft.observe(this, endedObserver);
        viewModel.typing.observe(this, typingObserver);
        // Keep Alive flow
        viewModel.doctorKeepAlive.observe(this, idleObserver);
        subtitleView.setText(sessionDisplayName);
        // The connecting dialog stays until the first event emission or a retry outcome dismisses
        // it.
        showConnectingDialog();
        createSession();
        // The input's end icon acts as send. Blank text is ignored, but typing is stopped either
        // way.
        inputLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = messageInput.getText().toString();
                if (!value.trim().isEmpty()) {
                    sendMessage(value);
                    messageInput.setText("");
                    hideKeyboard();
                }
                stopTyping();
            }
        });
        // This button opens the end-consultation dialog and does not send anything.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndConnectDialog();
            }
        });
        // This activity is passed as the LabelProvider, so the adapter gets the self and partner
        // labels from getSelfLabel and getOtherLabel.
        adapter = new MessageAdapter(this, events, this);
        layoutManager = new LinearLayoutManager(this);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        messageList.setItemAnimator(animator);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);
        layoutManager.smoothScrollToPosition(messageList, null, adapter.getItemCount());
        messageInput.setTypeface(Typeface.DEFAULT);
        messageInput.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty change signals typing. afterTextChanged signals a stop once the
                // field is empty again.
                if (s.length() != 0) {
                    startTyping();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    stopTyping();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending typing timeout and any delayed stopTyping posts. The keep-alive and
        // idle timers were already cancelled in onStop.
        typingHandler.removeCallbacksAndMessages(null);
        cancelNotification();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, a notification shows the consultation title. onResume cancels it.
        showConsultationNotification(this, "ExampleHealth consultation", getConsultationTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancelNotification();
    }

    @Override
    protected void onStop() {
        // The keep-alive and idle timers stop here. They start again only through startTimers,
        // resetIdleTimer or startKeepAlive, for example when new events arrive.
        cancelTimers();
        super.onStop();
    }

    @Override
    public String getSelfLabel() {
        return myDisplayName;
    }

    /**
     * With a blank API key, the connection is retried but the chat session is still built and
     * registered. With no connection request, it only retries and chatSession stays unset.
     */
    @Override
    protected void createSession() {
        super.createSession();
        if (connectionRequest != null) {
            String apiKey = connectionRequest.getApiKey();
            if (apiKey != null && !apiKey.trim().isEmpty()) {
                viewModel.login(apiKey);
            } else {
                retryConnection();
            }
            chatSession = new TeleCommChatSession();
            setSession(chatSession);
            SessionRegistry.setChatSession(chatSession);
        } else {
            retryConnection();
        }
    }

    @Override
    public String getOtherLabel() {
        return sessionDisplayName;
    }

    /**
     * Uses the chatSession field, not the argument, so createSession must assign chatSession
     * before calling this. On resume it reads the partner's name from the session, and on a fresh
     * start it stores the name from the intent there.
     */
    @Override
    public void setSession(TeleCommBaseSession session) {
        super.setSession(session);
        if (resumeRequest) {
            partnerFirstName = chatSession.getChatPartnerFirstName();
        } else {
            chatSession.setChatPartnerFirstName(partnerFirstName);
        }
    }

}
