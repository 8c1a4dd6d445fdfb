/*
 * Single-method callback that receives the new boolean value after a toggle.
 */
package app.attrs;

public interface ToggleListener {

    void onToggled(boolean value);
}
