package request;

import conversation.ApiCallback;

/**
 * A request emitted on the socket under its event name; the response event carrying its tid is
 * handed to the callback.
 */
public interface SocketRequest<C extends ApiCallback, T> {
    String getTid();

    String getEventName();

    Object[] getArgs();

    String getResponseEvent();

    C getCallback();
}
