package com.evdabex.api;

/**
 * Thrown when an API key does not validate.
 */
public class ApiKeyException extends RuntimeException {
    private ApiKeyException(String message) {
        super(message);
    }

    public static ApiKeyException create(String apiKey) {
        return new ApiKeyException("Invalid API key: " + apiKey);
    }
}
