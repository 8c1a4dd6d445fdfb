/*
 * Generic callback that receives either a typed result or a NexmoApiError.
 */
package nexmo;

public interface Callback2<T> {
    void onSuccess(T result);

    void onError(NexmoApiError error);
}
