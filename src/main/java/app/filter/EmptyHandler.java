/*
 * Implements ActivityDevice but declares no fields or methods of its own.
 */
package app.filter;

public final class EmptyHandler implements ActivityDevice {

}
