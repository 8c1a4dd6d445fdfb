package app.messaging.info;

/**
 * Base of the event bodies posted to a conversation; Gson serializes each subclass's own fields.
 */
public abstract class MessageInfo {
}
