package apikey.verify;

/**
 * Receives the outcome of an SDK key verification.
 */
public interface ApiKeyCallback {
    void onSuccess();

    void onError(Error error);
}
