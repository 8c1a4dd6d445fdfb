/*
 * Public member state derived from the core MemberStatus: INVITED, JOINED and LEFT map by name,
 * and every other status becomes UNKNOWN.
 */
package com.obrenor.client;

import com.obrenor.clientcore.model.enums.MemberStatus;

public enum MemberState {
    JOINED, INVITED, LEFT, UNKNOWN;

    static MemberState fromMemberStatus(MemberStatus memberState) {
        switch (memberState) {
            case INVITED: return INVITED;
            case JOINED: return JOINED;
            case LEFT: return LEFT;
            default: return UNKNOWN;
        }
    }
}
