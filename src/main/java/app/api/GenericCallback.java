/*
 * Typed listener: onSuccess receives a T result, onError any failure.
 */
package app.api;

public interface GenericCallback<T> extends ErrorCallback {
    void onSuccess(T result);
}
