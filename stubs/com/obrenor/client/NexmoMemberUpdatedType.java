// Stand-in for the messaging client SDK (not served): what changed about a member.
package com.obrenor.client;

public enum NexmoMemberUpdatedType {
    State, Media, Leg
}
