/*
 * IOException for an HTTP error response that keeps the OkHttp response and call. Its message
 * names the status code, method and URL.
 */
package app.util2;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class HttpErrorException extends IOException {
    private final Response response;
    private final Call call;


    public HttpErrorException(Call call, Response response) {
        // For example, "Http Error 404 while attempting GET/" followed by the URL. Locale.US keeps
        // the digits ASCII.
        super(String.format(Locale.US, "Http Error %d while attempting %s/%s", response.code(), call.request().method(), call.request().url()));
        this.response = response;
        this.call = call;
    }

    public Response getResponse() {
        return response;
    }

}
