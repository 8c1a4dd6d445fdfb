/*
 * Asynchronous result callback that delivers either a typed result or an API error.
 */
package conversation;

import conversation2.ConversationApiError;

public abstract class ApiCallback<T> {
    public abstract void onError(ConversationApiError error);
    public abstract void onSuccess(T result);
}
