package conversation2;

/**
 * Hears every API error that a request's callback reports, before or beside the caller's own
 * handling.
 */
public interface ApiErrorHandler {
    void handleError(ConversationApiError error);
}
