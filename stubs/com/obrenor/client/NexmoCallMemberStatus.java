// Stand-in for the messaging client SDK (not served): where a member is in a call.
package com.obrenor.client;

public enum NexmoCallMemberStatus {
    STARTED, RINGING, ANSWERED, COMPLETED
}
