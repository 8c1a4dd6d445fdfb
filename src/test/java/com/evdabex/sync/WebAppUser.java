package com.evdabex.sync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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

import org.robolectric.RuntimeEnvironment;

import standin.web.WebAppStandIn;

/**
 * A user signed up on the web API stand-in and signed in on the app with that account's token,
 * its profile complete; {@link #call} reaches the stand-in as that account, as the service's back
 * end or its admin would.
 */
public final class WebAppUser {
    public final String id;
    private final String token;
    private final String url;

    private WebAppUser(WebAppStandIn web, JsonObject account) {
        id = account.get("public_id").getAsString();
        token = account.get("auth_token").getAsString();
        url = web.getUrl();
    }

    public static WebAppUser signIn(WebAppStandIn web, String email) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(web.getUrl() + "/api/v1/users")
                .post(new FormBody.Builder().add("email", email).add("password", "Secret123").add("country_code", "us").build()).build()).execute()) {
            WebAppUser user = new WebAppUser(web, JsonParser.parseString(response.body().string()).getAsJsonObject());
            UserProfile profile = new UserProfile().load2();
            profile.email = email;
            profile.save();
            AliveAccountActivity.createAccountIntent(app, email, "Secret123", user.id, user.token, new Intent());
            profile = new UserProfile().load2();
            profile.publicId = user.id;
            profile.country = "us";
            profile.firstName = "Ann";
            profile.lastName = "Lee";
            profile.dob = 0L;
            profile.height = 170f;
            profile.gender = 1;
            profile.save();
            return user;
        }
    }

    /** Sends a JSON body (or none, for null) to a path of the server, such as "/i/v1/products". */
    public String call(String method, String path, String json) throws IOException {
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url + path)
                .header("Authorization", token).method(method, body).build()).execute()) {
            return response.body().string();
        }
    }
}
