package com.evdabex.sync.api.interfaces;

import com.evdabex.data.models.KeyCodeStatusResponse;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * The app's calls to the SDK service, installed at ServerUrls.getKardiaServerUrl.
 */
public interface ISdkWebapp {
    @GET("sdk/keycodes/{keycode}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Flowable<KeyCodeStatusResponse> checkKeyCodeStatus(@Header("Authorization") String authorization, @Path("keycode") String keyCode);
}
