package com.obrenor.client;

public enum MemberState {
    JOINED, INVITED, LEFT, UNKNOWN;

    /**
     * Statuses not listed map to UNKNOWN. A null argument throws NullPointerException from the
     * switch.
     */
    static MemberState fromMemberStatus(members.MemberState memberState) {
        switch (memberState) {
            case INVITED: return INVITED;
            case JOINED: return JOINED;
            case LEFT: return LEFT;
            default: return UNKNOWN;
        }
    }
}
