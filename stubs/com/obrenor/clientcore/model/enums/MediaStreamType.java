// Stand-in for the messaging client SDK (not served): which way a media stream flows.
package com.obrenor.clientcore.model.enums;

public enum MediaStreamType {
    NONE, SEND_RECEIVE
}
