package callback;

/**
 * A state machine action: run on entering or leaving a state, or while a transition is taken,
 * with the event being handled and its arguments.
 */
public interface Action {
    void perform(Object event, Object... args);
}
