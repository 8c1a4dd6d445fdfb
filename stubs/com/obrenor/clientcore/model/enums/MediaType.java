// Stand-in for the messaging client SDK (not served): the media a media event concerns.
package com.obrenor.clientcore.model.enums;

public enum MediaType {
    AUDIO, VIDEO, NONE
}
