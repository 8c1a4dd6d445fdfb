package com.evdabex.sync;

import android.content.Context;
import android.content.Intent;

import com.evdabex.aliveecg.UserProfile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import standin.web.WebAppStandIn;

/**
 * Ann Lee's account, with a complete profile, signed up on the web API stand-in and stored the way
 * the sign-in screen stores it once the server has accepted the user; the server's data for the
 * account is put through it.
 */
public final class StandInAccount {
    private final WebAppStandIn web;
    private final String token;

    private StandInAccount(WebAppStandIn web, String token) {
        this.web = web;
        this.token = token;
    }

    /** Signs up with the e-mail and the other account fields given as name, value pairs. */
    public static StandInAccount signIn(Context context, WebAppStandIn web, String email, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("email", email).add("password", "Secret123")
                .add("first_name", "Ann").add("last_name", "Lee").add("patient_dob", "1970-01-01").add("height", "170").add("male", "false");
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        JsonObject account = JsonParser.parseString(call(new Request.Builder().url(web.getUrl() + "/api/v1/users")
                .post(form.build()))).getAsJsonObject();
        UserProfile profile = new UserProfile().load2();
        profile.email = email;
        profile.firstName = "Ann";
        profile.lastName = "Lee";
        profile.dob = 0L;
        profile.height = 170f;
        profile.gender = 1;
        profile.publicId = account.get("public_id").getAsString();
        profile.save();
        String token = account.get("auth_token").getAsString();
        AliveAccountActivity.createAccountIntent(context, email, "Secret123", profile.publicId, token, new Intent());
        return new StandInAccount(web, token);
    }

    /** Puts the JSON at the server's path (such as "/i/v3/products") as the account's data there. */
    public void put(String path, String json) throws IOException {
        call(new Request.Builder().url(web.getUrl() + path).header("Authorization", token)
                .put(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    /** Adds the JSON to the account's collection at the server's path. */
    public void post(String path, String json) throws IOException {
        call(new Request.Builder().url(web.getUrl() + path).header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    private static String call(Request.Builder request) throws IOException {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}
