/*
 * Network state constants whose int values match their ordinals 0 to 2. getState maps an int back
 * to a constant, and values above 2 give NONE.
 */
package com.obrenor.minirtcsdk.devicelayer;

public enum ENetworkState {
    CONNECTED(0), DISCONNECTED(1), NONE(2);

    private final int value;
    private ENetworkState(int value){this.value = value;}

    ENetworkState getState(int value)
    {
        ENetworkState res = NONE;

        if (value <= res.getValue())
        {
            res = ENetworkState.values()[value];
        }
        return res;
    }


    public final int getValue() {
        return value;
    }
}
