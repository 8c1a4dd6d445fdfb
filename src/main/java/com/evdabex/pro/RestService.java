package com.evdabex.pro;

import com.evdabex.rest.RestController;
import com.google.gson.Gson;

import java.util.List;

/**
 * Adds nothing to RestController. The interceptors are handed through as given.
 */
class RestService extends RestController {
    RestService(
            AuthApi api,
            Gson gson,
            List<Ec.r_2> interceptors) {
        super(api, gson, interceptors);
    }
}
