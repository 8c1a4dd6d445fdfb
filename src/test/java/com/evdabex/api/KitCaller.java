package com.evdabex.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.shadows.ShadowLooper;

/**
 * What an app that uses the recording kit does itself: it signs its member in on its server (the
 * one that the host's app_server setting names), keeps the member with their team and token where
 * the kit's pro repository reads them (its preferences, as the app's sign-in writes them), and
 * initializes the kit with the member's token. The kit's start asks its licence server, which
 * refuses here, so a caller's recording flows stop there.
 */
public final class KitCaller {
    private static final String TEAM = "cardiology";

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

    /** Initializes the kit with the member's token and waits until it reports back: the error of its start, or null. */
    public static Throwable initialize(Context context, String token) throws InterruptedException {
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
        if (!done[0]) {
            throw new IllegalStateException("The kit's start did not report back");
        }
        return error[0];
    }
}
