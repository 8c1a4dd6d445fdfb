/*
 * getValue codes differ from the ordinals: LUNGS gives 0, HEART gives 1 and VASCULAR gives 2.
 */
package com.tallania.stethio.enums;

public enum ExamType {
    HEART,
    LUNGS,
    VASCULAR;

    public int getValue() {
        switch (this) {
            case LUNGS:
                return 0;
            case HEART:
                return 1;
            case VASCULAR:
            default:
                return 2;
        }
    }
}
