/*
 * Builds a BaseValue from an int, always passing 0L first.
 */
package app.pattern;

import ble.ieee.BaseValue;

public class ValueFactory {

    public static BaseValue create(int value) {
        return new BaseValue(0L, value);
    }

}
