/*
 * Single-method callback that takes any number of untyped arguments.
 */
package app.socket;

public interface Callback2 {
  void call(Object... args);
}
