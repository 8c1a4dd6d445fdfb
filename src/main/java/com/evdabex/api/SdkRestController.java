/*
 * Builds a RestController with an SdkAuthHandler for the partner credentials, a new Gson instance
 * and the optional logging interceptor.
 */
package com.evdabex.api;

import com.evdabex.rest.RestController;
import com.google.gson.Gson;

import kotlin.collections.CollectionsKt;

import okhttp3.logging.HttpLoggingInterceptor;

public final class SdkRestController extends RestController {

    public SdkRestController(String partnerName,
                             String partnerId,
                             String apiKey,
                             boolean isPermissive,
                             HttpLoggingInterceptor interceptor) {
        // SdkAuthHandler takes isPermissive second, before partnerId and apiKey. A null
        // interceptor is passed as null rather than as an empty list.
        super(
                new SdkAuthHandler(partnerName, isPermissive, partnerId, apiKey),
                new Gson(),
                interceptor != null ? CollectionsKt.listOf(interceptor) : null
        );
    }

}
