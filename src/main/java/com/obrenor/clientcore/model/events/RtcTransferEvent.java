/*
 * Describes an RTC transfer on top of the common RTC event fields: the target, the transfer id,
 * the original and current channel ids, and the transfer type. All values are set once in the
 * constructor and only read afterwards.
 */
package com.obrenor.clientcore.model.events;

public class RtcTransferEvent extends RtcEvent {
    private final String targetId;
    private final String transferId;
    private final String originalChannel;
    private final String channelId;
    private final String transferType;

    /**
     * The arguments come in a different order from the fields: original channel, channel id,
     * transfer type, target, then transfer id. Callers must follow this order, not the order of
     * the getters.
     */
    public RtcTransferEvent(Integer id, String from, String conversationId, String timestamp,
                            EventEmbeddedInfo embeddedInfo, String originalChannel, String channelId,
                            String transferType, String targetId, String transferId) {

        super(id, from, conversationId, timestamp, embeddedInfo);
        this.targetId = targetId;
        this.transferId = transferId;
        this.originalChannel = originalChannel;
        this.channelId = channelId;
        this.transferType = transferType;
    }

    public String getTransferType() {
        return transferType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTransferId() {
        return transferId;
    }

    public String getOriginalChannel() {
        return originalChannel;
    }

    public String getChannelId() {
        return channelId;
    }
}
