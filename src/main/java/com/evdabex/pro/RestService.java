/*
 * RestController subtype that passes its auth client, Gson and interceptors straight to the parent
 * constructor.
 */
package com.evdabex.pro;

import com.evdabex.rest.RestController;
import com.google.gson.Gson;

import java.util.List;
import okhttp3.Interceptor;

class RestService extends RestController {
    RestService(
            AuthClient api,
            Gson gson,
            List<Interceptor> interceptors) {
        super(api, gson, interceptors);
    }
}
