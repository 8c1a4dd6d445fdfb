/*
 * Maps an int flag to its opposite, returning 0 or 1.
 */
package app.pattern;

public class ValueInverter {

    /**
     * The input 1 yields 0, and any other input yields 1; for example, 0 gives 1 and 5 gives 1.
     * Assigning to the parameter has no effect on the caller.
     */
    public static int invert(int gnssFlagId) {
        if (gnssFlagId == 1) {
            return (gnssFlagId = 0);
        }
        return (gnssFlagId = 1);
    }
}
