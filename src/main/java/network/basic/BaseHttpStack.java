package network.basic;

import java.io.IOException;
import java.util.Map;

import m3.n_2;

/**
 * An HTTP stack abstraction.
 */
public abstract class BaseHttpStack implements HttpStack {

    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request the request to perform
     * @param additionalHeaders additional headers to be sent
     * @return the HTTP response
     */
    public abstract HttpResponse performRequest(n_2<?> request,
            Map<String, String> additionalHeaders)
            throws IOException, m3.a_2;

}
