/*
 * Base for RTC events: it fixes the event type to RTC and passes every other argument straight to
 * Event.
 */
package com.obrenor.clientcore.model.events;

import com.obrenor.clientcore.model.enums.EventType;

public class RtcEvent extends Event {

  public RtcEvent(Integer id, String cid, String convId, String timestamp, EventEmbeddedInfo embeddedInfo) {
    super(EventType.RTC, id, cid, convId, timestamp, embeddedInfo);
  }
}
