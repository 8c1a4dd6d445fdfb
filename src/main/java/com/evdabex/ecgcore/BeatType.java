package com.evdabex.ecgcore;

public enum BeatType {
    NORMAL(0),
    SUPRAVENTRICULAR_ECTOPIC(1),
    VENTRICULAR_ECTOPIC(2),
    UNKNOWN(3);

    public int code;

    BeatType(int code) {
        this.code = code;
    }

    public static BeatType fromInt(int value) {
        for (BeatType beatType : values()) {
            if (beatType.code == value) {
                return beatType;
            }
        }
        return UNKNOWN;
    }
}
