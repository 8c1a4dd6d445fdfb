package com.obrenor.client;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evdabex.aliveecg.Settle;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import nexmo.Callback2;
import nexmo.NexmoApiError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.messaging.MessagingStandIn;

/** A call over a conversation: its listeners hear a member's media update, with the flags the event carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class NexmoCallTest {

    @Test
    public void listenersHearAMembersMediaUpdate() throws Exception {
        try (MessagingStandIn server = new MessagingStandIn()) {
            String patient = server.addUser("ann", "Ann Lee");
            String clinician = server.addUser("kim", "Dr. Kim");
            String id = server.createConversation("call-c1", "Call");
            server.join(id, clinician);
            server.join(id, patient);
            MessagingClientSetting.pointAt(RuntimeEnvironment.getApplication(), server.getUrl());
            NexmoClient client = NexmoClient.getInstance();
            client.login(patient);
            Settle.until(client::isConnected);
            List<NexmoConversation> got = new ArrayList<>();
            client.getConversation(id, new Callback2<NexmoConversation>() {
                @Override
                public void onError(NexmoApiError error) {
                }

                @Override
                public void onSuccess(NexmoConversation conversation) {
                    got.add(conversation);
                }
            });
            Settle.until(() -> !got.isEmpty());

            NexmoCall call = new NexmoCall(got.get(0));
            List<String> heard = new ArrayList<>();
            call.addCallEventListener(new NexmoCallEventListener() {
                @Override
                public void onStatusChanged(NexmoCallMemberStatus status, NexmoCallMember member) {
                }

                @Override
                public void onMediaChanged(NexmoMediaActionState state, NexmoCallMember member) {
                    NexmoMedia media = member.getMember().getMedia();
                    heard.add(member.getUser().getName() + " " + state + " muted=" + media.isMuted() + " earmuffed=" + media.isEarmuffed());
                }

                @Override
                public void onDtmf(String digit, NexmoCallMember member) {
                }
            });
            JsonObject settings = new JsonObject();
            settings.addProperty("muted", true);
            settings.addProperty("earmuffed", false);
            JsonObject media = new JsonObject();
            media.add("audio_settings", settings);
            JsonObject body = new JsonObject();
            body.addProperty("audio", true);
            body.add("media", media);
            server.post(id, clinician, "member:media", body);
            Settle.until(() -> !heard.isEmpty());
            assertEquals(List.of("kim ON muted=true earmuffed=false"), heard);
        }
    }
}
