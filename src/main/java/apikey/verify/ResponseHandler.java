package apikey.verify;

/**
 * Receives the parsed body of a verification reply.
 */
public interface ResponseHandler {
    void handleResponse(Object response);
}
