package com.obrenor.client;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * Give information about one of the members of a conversation in the context of
 * that conversation.
 */
public interface NexmoMemberSummary extends Serializable, Parcelable {

    /**
     * Fetch the state of the member within the conversation.
     *
     * The state is relative to the Nexmo Client API. The state reflects the user joining, leaving
     * or being in various state in the conversation and is different from the media state which deals with
     * media connection for the user.
     *
     * @see NexmoMedia
     *
     * @return the state of this member within the conversation.
     */
    MemberState getState();

    /**
     * Get the member id.
     */
    String getMemberId();
}
