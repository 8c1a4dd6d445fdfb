package com.evdabex.telecommunication.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.StartedAliveECGApp;
import com.evdabex.telecommunication.ViewIds;
import com.evdabex.telecommunication.model.TeleCommConnectionRequest;
import com.google.gson.JsonObject;
import com.google.android.material.textfield.TextInputLayout;
import com.obrenor.client.MessagingClientSetting;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.messaging.MessagingStandIn;

/** The consultation chat: a message typed and sent comes back as the conversation's event and shows, and so does the clinician's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class TCChatActivityTest {

    @Test
    public void sentAndReceivedMessagesShowInTheChat() throws Exception {
        try (MessagingStandIn server = new MessagingStandIn()) {
            String patient = server.addUser("ann", "Ann Lee");
            String clinician = server.addUser("kim", "Dr. Kim");
            String conversation = server.createConversation("appointment-a1", "Consultation");
            server.join(conversation, clinician);
            server.join(conversation, patient);
            Application app = RuntimeEnvironment.getApplication();
            MessagingClientSetting.pointAt(app, server.getUrl());

            // As SessionRegistry opens the chat once the chat session is created.
            Intent intent = new Intent(app, TCChatActivity.class);
            intent.putExtra("arg_tele_connect_communication_connection_request", new TeleCommConnectionRequest(patient, "s1", "t1", conversation));
            intent.putExtra("arg_tele_connect_additional_information", new HashMap<String, String>());
            intent.putExtra("arg_tele_connect_session_display_name", "Dr. Kim");
            intent.putExtra("arg_tele_connect_session_my_display_name", "Ann");
            intent.putExtra("arg_tele_connect_session_chat_partner_first_name", "Kim");
            TCChatActivity chat = Robolectric.buildActivity(TCChatActivity.class, intent).setup().get();
            RecyclerView list = chat.findViewById(ViewIds.idDialogTitle);
            waitFor(() -> list.getChildCount() > 0); // the members who joined

            String before = DateFormat.getTimeFormat(app).format(new Date());
            ((TextView) chat.findViewById(ViewIds.idMuteButton)).setText("Hello doctor");
            TextInputLayout input = chat.findViewById(ViewIds.idFooterText);
            input.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
            waitFor(() -> texts(list).contains("Hello doctor"));
            // The message shows the time it was sent at.
            String after = DateFormat.getTimeFormat(app).format(new Date());
            assertTrue(texts(list).contains(before) || texts(list).contains(after));

            JsonObject reply = new JsonObject();
            reply.addProperty("text", "Hi Ann");
            server.post(conversation, clinician, "text", reply);
            waitFor(() -> texts(list).contains("Hi Ann"));
            assertTrue(texts(list).containsAll(List.of("Hello doctor", "Hi Ann")));
        }
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
