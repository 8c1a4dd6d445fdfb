// Stand-in for the messaging client SDK's media layer (not served): which conversation, media session
// and member a media request is for.
package com.obrenor.minirtcsdk;

public class MediaInfo {

    private final String conversationId;
    private final String mediaId;
    private final String memberId;

    public MediaInfo(String conversationId, String mediaId, String memberId) {
        this.conversationId = conversationId;
        this.mediaId = mediaId;
        this.memberId = memberId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMemberId() {
        return memberId;
    }

    @Override
    public String toString() {
        return "MediaInfo{conversationId='" + conversationId + "', mediaId='" + mediaId + "', memberId='" + memberId + "'}";
    }
}
