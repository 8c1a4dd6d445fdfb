// Stand-in for the messaging client SDK (not served): told of a call member's status, media and DTMF tones.
package com.obrenor.client;

public interface NexmoCallEventListener {

    void onStatusChanged(NexmoCallMemberStatus status, NexmoCallMember member);

    void onMediaChanged(NexmoMediaActionState mediaState, NexmoCallMember member);

    void onDtmf(String digit, NexmoCallMember member);
}
