package app.util2;

import java.io.IOException;
import java.util.Locale;

import network.Call2;
import okhttp3.j_2;

public class HttpErrorException extends IOException {
    private final j_2 response;
    private final Call2 call;


    /**
     * Locale.US keeps the %d status in ASCII digits whatever the device locale is.
     */
    public HttpErrorException(Call2 call, j_2 response) {
        super(String.format(Locale.US, "Http Error %d while attempting %s/%s", response.k(), call.request().g(), call.request().j()));
        this.response = response;
        this.call = call;
    }

    public j_2 getResponse() {
        return response;
    }

}
