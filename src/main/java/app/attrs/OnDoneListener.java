/*
 * Single-method callback, called with no arguments when an operation is done.
 */
package app.attrs;

public interface OnDoneListener {

    void onDone();
}
