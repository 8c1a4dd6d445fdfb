package com.evdabex.sync;

import android.content.Context;
import android.content.Intent;

import com.evdabex.aliveecg.UserProfile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import standin.web.WebAppStandIn;

/** A user who signed up on the web API stand-in and signed in on this device, as the log-in screen leaves them. */
public final class StandInUser {
    private StandInUser() {}

    /** Signs up on the stand-in (with the e-mail and any other account fields given as name, value pairs), then stores the account and the profile that the server answered. */
    public static JsonObject signIn(Context context, WebAppStandIn web, String email, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("email", email).add("password", "Secret123")
                .add("first_name", "Ann").add("last_name", "Lee").add("patient_dob", "1970-01-01").add("height", "170").add("male", "false");
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        JsonObject account;
        try (Response answer = new OkHttpClient().newCall(new Request.Builder().url(web.getUrl() + "/api/v1/users").post(form.build()).build()).execute()) {
            account = JsonParser.parseString(answer.body().string()).getAsJsonObject();
        }
        new UserProfile().load2().updateFromJson(account).save();
        AliveAccountActivity.createAccountIntent(context, email, "Secret123",
                account.get("public_id").getAsString(), account.get("auth_token").getAsString(), new Intent());
        return account;
    }
}
