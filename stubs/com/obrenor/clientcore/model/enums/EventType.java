// Stand-in for the messaging client SDK (not served): the kinds of event the core client reads from the server.
package com.obrenor.clientcore.model.enums;

public enum EventType {
    MESSAGE, MEMBER, MEMBER_MESSAGE_STATUS, MEDIA, MEDIA_ACTION, TYPING, SIP, DTMF, RTC, RTC_ANSWERED,
    LEG_STATUS_UPDATE, CUSTOM, UNKNOWN
}
