// Stand-in for the messaging client SDK (not served): the media actions: earmuff (not hearing) and suspend (muted).
package com.obrenor.clientcore.model.enums;

public enum MediaActionEventType {
    EARMUFF, SUSPEND
}
