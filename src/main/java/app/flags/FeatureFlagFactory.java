/*
 * Creates a BaseValue from a bit index, using the same fixed first argument that FeatureFlags
 * passes to combine.
 */
package app.flags;

import ble.ieee.BaseValue;

import ble.BigQueryLogger;

public class FeatureFlagFactory {
    public static BaseValue create(int bit){
        return new BigQueryLogger(8589934592L, bit);
    }
}
