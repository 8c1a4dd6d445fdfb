package callback;

/**
 * A state machine transition condition: evaluated with the event being handled and its
 * arguments, it decides whether the guarded transition is taken.
 */
public interface Guard {
    boolean evaluate(Object event, Object... args);
}
