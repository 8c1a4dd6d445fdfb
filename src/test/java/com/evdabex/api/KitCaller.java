package com.evdabex.api;

import android.content.Context;
import android.content.Intent;

import com.evdabex.ecg.record.EvdaBexDefaultActivity;
import com.evdabex.ecg.record.RecordedEkgs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * What an app that uses the recording kit does itself: it signs its member in on its server (the
 * one that the host's app_server setting names), keeps the member with their team and token where
 * the kit's pro repository reads them (its preferences, as the app's sign-in writes them), and
 * initializes the kit with the member's token. It then opens the kit's ready recording screen for a
 * patient of the team and finds the upload on its server.
 */
public final class KitCaller {
    public static final String TEAM = "cardiology";

    private KitCaller() {
    }

    /** Signs the member up on the server and keeps them, a member of TEAM; returns their token. */
    public static String signIn(Context context, String email) throws IOException {
        JsonObject account;
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("app_server") + "/api/v1/users")
                .post(new FormBody.Builder().add("email", email).add("password", "Secret123").build()).build()).execute()) {
            account = JsonParser.parseString(answer.body().string()).getAsJsonObject();
        }
        String token = account.get("auth_token").getAsString();
        String member = "{\"profile\":{\"id\":\"" + account.get("public_id").getAsString() + "\",\"email\":\"" + email
                + "\"},\"teams\":[{\"id\":\"" + TEAM + "\",\"name\":\"Cardiology\"}]}";
        context.getSharedPreferences("kardia_public_auth.prefs", Context.MODE_PRIVATE).edit()
                .putString("kardia_public_auth.prefsauthtoken", token).putString("team_member_json", member).commit();
        return token;
    }

    /** Initializes the kit with the member's token, and waits until it reports back. */
    public static void initialize(Context context, String token) throws InterruptedException {
        Throwable[] error = new Throwable[1];
        boolean[] done = new boolean[1];
        EvdaBexKit.initialize(context, token, new InitListener() {
            @Override
            public void onInitComplete() {
                done[0] = true;
            }

            @Override
            public void onInitError(Throwable e) {
                error[0] = e;
                done[0] = true;
            }
        }, "Cardiology clinic", "clinic-device-key", "1.0", true);
        for (int i = 0; i < 100 && !done[0]; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        if (error[0] != null || !done[0]) {
            throw new IllegalStateException("The kit did not initialize", error[0]);
        }
    }

    /** Opens the kit's ready recording screen for the team's patient; returns the patient's recordings once one is uploaded. */
    public static JsonArray recordFor(Context context, String token, String patientId) throws IOException, InterruptedException {
        Robolectric.buildActivity(EvdaBexDefaultActivity.class, new Intent(context, EvdaBexDefaultActivity.class).putExtra("patientId", patientId)).setup();
        JsonArray uploaded = new JsonArray();
        for (int i = 0; i < 45 && uploaded.isEmpty(); i++) {
            RecordedEkgs.idle(1);
            uploaded = uploads(token, patientId);
        }
        RecordedEkgs.idle(1); // the kit's own answer to the upload comes on the main thread's next turns
        return uploaded;
    }

    /** The recordings uploaded for the team's patient. */
    public static JsonArray uploads(String token, String patientId) throws IOException {
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().header("Authorization", token)
                .url(System.getProperty("app_server") + "/i/v1/teams/" + TEAM + "/participants/" + patientId + "/recordings").build()).execute()) {
            return JsonParser.parseString(answer.body().string()).getAsJsonArray();
        }
    }
}
