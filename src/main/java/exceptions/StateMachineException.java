package exceptions;

/**
 * Thrown when a state machine is built or driven against its rules, such as a second history
 * state in one region or more than one held transition list.
 */
public class StateMachineException extends RuntimeException {
    public StateMachineException(String message) {
        super(message);
    }
}
