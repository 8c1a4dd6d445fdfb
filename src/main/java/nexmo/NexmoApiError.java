/*
 * Immutable error value that holds a type, message, tid and conversation id. It is built from a
 * ConversationApiError or by a subclass, and is compared and hashed on all four fields.
 */
package nexmo;

import conversation2.ConversationApiError;

import java.util.Objects;

public class NexmoApiError {
    private static final String LOG_TAG = "V7.a";
    private final String type;
    private final String message;
    private final String tid;
    private final String conversationId;

    /**
     * Protected, so outside this package only subclasses call it, and other code uses
     * fromException.
     */
    protected NexmoApiError(String type, String message, String tid, String conversationId) {
        // Logs every field on construction; a null field shows as the text "null".
        logging.DebugLogger.debug(LOG_TAG, "NexmoApiError ctr with type: " + type + " message: " + message + " tid: " + tid + " conversationId: " + conversationId);
        this.type = type;
        this.message = message;
        this.tid = tid;
        this.conversationId = conversationId;
    }

    /**
     * Maps getType to type, getMessage to message, getTid to tid and getConversationId to
     * conversationId.
     */
    public static NexmoApiError fromException(ConversationApiError e) {
        return new NexmoApiError(e.getType(), e.getMessage(), e.getTid(), e.getConversationId());
    }

    public String getMessage() {
        return message;
    }

    /**
     * Needs the exact same runtime class, so a subclass instance never equals a base instance with
     * the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NexmoApiError that = (NexmoApiError) o;
        if (!Objects.equals(tid, that.tid)) return false;
        if (!Objects.equals(conversationId, that.conversationId))
            return false;
        if (!Objects.equals(type, that.type)) return false;
        return Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, with multiplier 31, and a null field
        // adds 0. For example, when all four fields are null the result is 0.
        int result = tid != null ? tid.hashCode() : 0;
        result = 31 * result + (conversationId != null ? conversationId.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
