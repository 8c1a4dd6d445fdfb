/*
 * Carries an SDP answer for an RTC session, together with its RTC and session ids, on top of the
 * common RTC event fields.
 */
package com.obrenor.clientcore.model.events;

import logging.DebugLogger;

public class RtcAnswerEvent extends RtcEvent {
  private final String sdpAnswer;
  private final String rtcId;
  private final String sessionId;
  private static final String TAG = "RtcAnswerEvent";

  public RtcAnswerEvent(String cid, String convId, String timestamp, String sdpAnswer, String rtcId, String sessionId, EventEmbeddedInfo embeddedInfo) {
    // Every answer event is built with -1 as its event id.
    super(-1, cid, convId, timestamp, embeddedInfo);
    // Logs every argument, including the full SDP answer, before the fields are set.
    DebugLogger.log(TAG, TAG + ":" + "RtcAnswerEvent with " + "fromMemberId: " + cid + "conversationId: " + convId
            + " timestamp: " + timestamp + " answer: " + sdpAnswer + " rtcId: " + rtcId + " sessionId: " + sessionId);
    this.sdpAnswer = sdpAnswer;
    this.rtcId = rtcId;
    this.sessionId = sessionId;
  }

  public String getRtcId() {
    return rtcId;
  }

  public String getSdpAnswer() {
    return sdpAnswer;
  }

  @Override
  public String toString() {
    return "RtcAnswerEvent{" +
            "sdpAnswer='" + sdpAnswer + '\'' +
            ", rtcId='" + rtcId + '\'' +
            ", sessionId='" + sessionId + '\'' +
            '}';
  }
}
