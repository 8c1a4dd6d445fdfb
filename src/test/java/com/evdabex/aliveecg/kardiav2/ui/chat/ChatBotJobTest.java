package com.evdabex.aliveecg.kardiav2.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.chat.ui.ChatBotActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.sync.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.attrs.ViewIds;

/** The home tab's Ask icon opens the chat bot, which answers a question with the web API stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class ChatBotJobTest {

    @Test
    public void aQuestionGetsTheServersAnswer() throws Exception {
        DiaryJob.signIn();
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"app_features\",\"value\":{\"ask_kardia_consumer\":true}}]}");
        DiaryJob.server("POST", "/cks/api/v1/ask/answers", "{\"question\":\"What is AFib?\",\"messages\":"
                + "[{\"contentType\":\"PlainText\",\"content\":\"An irregular heart rhythm.\",\"isFeedbackAllowed\":true}]}");
        ActivityController<MainActivity> main = DiaryJob.startMain();
        DiaryJob.diary(main);
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // Screens that the main screen opened on its own.
        }
        DiaryJob.home(main.get()).requireView().findViewById(ViewIds.ask_kardia_icon).performClick();
        Intent ask = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ChatBotActivity.class.getName(), ask.getComponent().getClassName());

        ActivityController<ChatBotActivity> chatting = Robolectric.buildActivity(ChatBotActivity.class, ask).setup();
        ChatBotActivity chat = chatting.get();
        DiaryJob.settle();
        String shown = Screens.texts(chat.getWindow().getDecorView()); // the host layout's button belongs to no screen of it
        assertFalse(shown, shown.contains("Enter manually"));
        ((EditText) chat.findViewById(ResourceIds.message_input)).setText("What is AFib?");
        chat.findViewById(ResourceIds.action_button).performClick();
        DiaryJob.settle();
        RecyclerView messages = chat.findViewById(ResourceIds.message_list);
        TextView answer = DiaryJob.row(messages, messages.getAdapter().getItemCount() - 1).findViewById(ResourceIds.typewriterText);
        assertEquals("An irregular heart rhythm.", answer.getText().toString());

        // The answer's feedback sheet, open when the screen turns, closes: the screen stays.
        Screens.tap(DiaryJob.row(messages, messages.getAdapter().getItemCount() - 1).findViewById(ResourceIds.thumbsUpImage));
        DiaryJob.settle();
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("ask_feedback_fragment"));
        chat = chatting.recreate().get();
        DiaryJob.settle();
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("ask_feedback_fragment"));
    }

    /** A member's home tab shows the published Ask pills; a tapped pill opens the Ask sheet, which asks its question and shows the answer. */
    @Test
    public void aTappedPillsQuestionGetsItsAnswer() throws Exception {
        DiaryJob.signIn();
        DiaryJob.member();
        DiaryJob.server("POST", "/api/v1/sync", "{\"user_changes\":[{\"field\":\"app_features\",\"value\":{\"ask_kardia_consumer\":true,\"ember_cards\":true}}]}");
        DiaryJob.server("PUT", "/cks/api/v1/notificationData", "{\"code\":200,\"data\":{\"messages\":[{\"contentType\":\"AskKardiaIngress\","
                + "\"notificationId\":\"p1\",\"module\":\"Home\",\"imageResponseCard\":{\"buttons\":[{\"text\":\"What is AFib?\",\"value\":\"What is AFib?\"}]}}]}}");
        DiaryJob.server("POST", "/cks/api/v1/ask/answers", "{\"question\":\"What is AFib?\",\"messages\":"
                + "[{\"contentType\":\"PlainText\",\"content\":\"An irregular heart rhythm.\"}]}");
        ActivityController<MainActivity> main = DiaryJob.startMainWithCampaigns();
        DiaryJob.diary(main);

        Screens.tap(Screens.row(DiaryJob.row(DiaryJob.list(main.get()), 5), "What is AFib?"));
        RecyclerView messages = Screens.await(() -> Screens.shownDialog().findViewById(ResourceIds.message_list));
        Screens.await(() -> Screens.texts(messages).endsWith("What is AFib?\nAn irregular heart rhythm.\n"));
        // Nothing loads now: no spinner lies on the sheet's title.
        assertFalse(Screens.shownDialog().findViewById(ResourceIds.loading_spinner).isShown());
    }
}
