/*
 * Empty token type that carries no state and offers no cancelling.
 */
package tasks;

public class CancellationToken {
}
