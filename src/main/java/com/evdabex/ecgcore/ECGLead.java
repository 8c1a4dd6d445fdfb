package com.evdabex.ecgcore;

public enum ECGLead {
    LEAD_I(0),
    LEAD_II(1),
    LEAD_III(2),
    LEAD_AVR(3),
    LEAD_AVL(4),
    LEAD_AVF(5);

    public int code;

    ECGLead(int code) {
        this.code = code;
    }
}
