/*
 * Implements RestClientConfig but declares no fields or methods of its own.
 */
package app.filter;

public final class EmptyFilter implements RestClientConfig {

}
