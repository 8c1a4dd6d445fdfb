package com.evdabex.sync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;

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

    /** Signs up in the United States, with any other account fields given as name, value pairs. */
    public static WebAppUser signIn(WebAppStandIn web, String email, String... fields) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String[] all = Arrays.copyOf(fields, fields.length + 2);
        all[fields.length] = "country_code";
        all[fields.length + 1] = "us";
        return new WebAppUser(web, StandInUser.signIn(app, web, email, all));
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
