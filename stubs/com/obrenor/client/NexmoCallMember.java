// Stand-in for the messaging client SDK (not served): a conversation member seen as a call party,
// with a call status worked out from its latest leg, or from its membership when it has no leg.
package com.obrenor.client;

import com.obrenor.clientcore.model.enums.LegStatus;

public class NexmoCallMember {

    private final NexmoMember member;
    private NexmoCallMemberStatus callStatus;

    NexmoCallMember(NexmoMember member) {
        this.member = member;
        refreshStatus();
    }

    public NexmoMember getMember() {
        return member;
    }

    public String getMemberId() {
        return member.getMemberId();
    }

    public NexmoUser getUser() {
        return member.getUser();
    }

    public MemberState getMemberState() {
        return member.getCurrentState();
    }

    public NexmoCallMemberStatus getCallStatus() {
        return callStatus;
    }

    void refreshStatus() {
        NexmoLeg leg = member.getChannel() != null ? member.getChannel().getLastLeg() : null;
        if (leg != null && leg.getStatus() != LegStatus.UNKNOWN) {
            callStatus = NexmoCallMemberStatus.valueOf(leg.getStatus().name());
        } else if (getMemberState() == MemberState.LEFT) {
            callStatus = NexmoCallMemberStatus.COMPLETED;
        } else if (getMemberState() == MemberState.JOINED) {
            callStatus = NexmoCallMemberStatus.ANSWERED;
        } else if (getMemberState() == MemberState.INVITED) {
            callStatus = NexmoCallMemberStatus.RINGING;
        } else {
            callStatus = NexmoCallMemberStatus.STARTED;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NexmoCallMember && getMemberId().equals(((NexmoCallMember) o).getMemberId());
    }

    @Override
    public int hashCode() {
        return getMemberId().hashCode();
    }
}
