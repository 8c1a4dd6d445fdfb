/*
 * Offers one boolean check, isEnabled, for an on or off state.
 */
package flags;

public interface Toggle {
    boolean isEnabled();
}
