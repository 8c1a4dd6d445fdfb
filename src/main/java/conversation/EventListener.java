/*
 * Generic listener receiving events of type T; the client registers these.
 */
package conversation;

public interface EventListener<T> {
    void onEvent(T event);
}
