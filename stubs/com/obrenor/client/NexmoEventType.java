// Stand-in for the messaging client SDK (not served): the kinds of conversation event handed to the app.
package com.obrenor.client;

public enum NexmoEventType {
    TEXT, ATTACHMENT, EVENT_SEEN, EVENT_DELIVERED, EVENT_DELETED, MEMBER, TYPING, MEDIA, MEDIA_ACTION, LEG_STATUS,
    CUSTOM, DTMF, UNKNOWN
}
