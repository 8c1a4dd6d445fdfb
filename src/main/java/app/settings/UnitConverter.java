/*
 * Converts a value between numeric unit codes, supporting two one-way conversions and returning
 * null for every other pair of different codes.
 */
package app.settings;

public class UnitConverter {
    public static Long convertUnits(long val, int current_unit, int new_unit) {
        if (current_unit == new_unit) {
            return val;
        } else if (current_unit == 8208) {
            if (new_unit != 8195) {
                return null;
            }
            // The cast truncates toward zero, so 100 gives 45 (from 45.36).
            return (long)(val * 0.4536);
        } else if (current_unit == 4144) {
            if (new_unit != 4098) {
                return null;
            }
            return (long)(val * 2.54);
        }
        return null;
    }
}
